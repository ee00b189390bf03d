package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TmpIvas;

public class FrmRenta extends Activity {

    private int piShCentro, piShEjer;
    private String pcShSerie, pcShPedido, pcShEmisor;
    private float pdShNumero;
    
    private PedidosCab oPedidosCab;
    private TabLogi oTabLogi;
    private TabGesFac oTabGesFac;
    
    private General oGeneral;
    private GestorTmpIvas gestorTMPIVAS;
    
    private int piDeciLin;
    
    private int piTivCli, piPieLogTiva, piPieGesTiva;
    
    private String pcDos;
    
    private float pdFinan, pdPivaFin, pdCIVAFin, pdPreqFin, pdCREQFin, pdTOTAL, pdTOTALBases;
    private float pdPieFianza, pdPieLogPes, pdPieLogVol, pdPieLogImp, pdPieLogi, pdPieGesFac;

    private SQLiteDatabase db;
    private TmpIvas oTmpIvas;


    private void fxOrdena () {
        //---------------------------------------------------------------
        // Ordena los importes de las líneas para acumularlos luego en
        // sus correspondientes campos y tipos de I.V.A.
        //---------------------------------------------------------------
        String cQuery;
        float dImp, dImp1, dCantidad;
        boolean lFianza;



        // These totals are reset on every call because they are only ever added to below.
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;

        try {
            // The TmpIvas rows must be prepared before any line is distributed. piTivCli is -1
            // when the client has no IVA type of its own; otherwise it overrides the logistics and
            // gestión types.
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) { Aviso("ERROR (fxOrdena(1))"); }


        try {

            // Columns are read by position below, up to 47 for fcArticulo. Adding or reordering a
            // column here shifts every getX index.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt," +
                    " fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm," +
                    " fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan," +
                    " fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";
            Cursor rdr2 = db.rawQuery(cQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
            if (rdr2.moveToFirst()) {
                do {
                    // Solo líneas con fcTeleventa = '0'
                    if (!rdr2.getString(0).trim().equals("0")) {
                        continue;
                    }

                    // Lines with article "***" are not added to any total.
                    if (!rdr2.getString(47).trim().equals("***")) {

                        dCantidad = rdr2.getFloat(1); // decim. cantidad

                        // Neto de línea . Redondeo inmediato

                        dImp = MdShared.bMultiplica(dCantidad, rdr2.getFloat(2));   //decim. precio

                        // fcTDto "%" means a percentage off the net; anything else is an amount
                        // per unit. For example, 10 × 2.50 = 25.00, and 10% gives 22.50 while 0.20
                        // per unit gives 23.00.
                        if (rdr2.getFloat(3) != 0) {
                            if (rdr2.getString(4).trim().equals("%")) {
                                dImp = MdShared.bResta(dImp,MdShared.bPorcen (dImp,rdr2.getFloat(3)));
                            } else {
                                dImp = MdShared.bResta(dImp, MdShared.bMultiplica(dCantidad, rdr2.getFloat(3)));
                            }
                        }

                        // Rounding once to piDeciLin here keeps fianza, logistics and IVA totals
                        // consistent with each other.
                        dImp1 = MdShared.Redondea(dImp, piDeciLin);

                        if (rdr2.getString(8).trim().equals("0")) {
                            lFianza = false;
                        } else {
                            lFianza = true;
                            pdPieFianza += dImp1;
                        }

                        // Column 6 is passed both as foot-discount flag and pronto-pago flag.
                        fxOrdenaDiva(
                                lFianza,
                                dImp1,                      // Importe base precio . dto.
                                rdr2.getString(46),         // Tipos de IVA de la línea
                                rdr2.getString(6),
                                dCantidad,
                                rdr2.getFloat(7),
                                rdr2.getString(6),
                                rdr2.getString(8),
                                rdr2.getInt(9),
                                rdr2.getFloat(10),
                                rdr2.getFloat(2),
                                rdr2.getFloat(11));

                        if (oPedidosCab.getFacLog().trim().equals("1")) {
                            // Article type "2" uses the line quantity directly with consumption
                            // weight and volume.
                            if (rdr2.getString(12).trim().equals("2")) {
                                pdPieLogPes += dCantidad * rdr2.getFloat(13);
                                pdPieLogVol += dCantidad * rdr2.getFloat(14);
                                pdPieLogImp += dImp1;
                            } else {
                                // Weight and volume come from the first non-zero quantity among
                                // almacén, logística and comercial, falling back to the
                                // consumption quantity with consumption weight and volume.
                                if (rdr2.getFloat(15) != 0) {
                                    pdPieLogPes += rdr2.getFloat(15) * rdr2.getFloat(16);
                                    pdPieLogVol += rdr2.getFloat(15) * rdr2.getFloat(17);
                                } else if (rdr2.getFloat(18) != 0) {
                                    pdPieLogPes += rdr2.getFloat(18) * rdr2.getFloat(19);
                                    pdPieLogVol += rdr2.getFloat(18) * rdr2.getFloat(20);
                                } else if (rdr2.getFloat(21) != 0) {
                                    pdPieLogPes += rdr2.getFloat(21) * rdr2.getFloat(22);
                                    pdPieLogVol += rdr2.getFloat(21) * rdr2.getFloat(23);
                                } else {
                                    pdPieLogPes += rdr2.getFloat(24) * rdr2.getFloat(13);
                                    pdPieLogVol += rdr2.getFloat(24) * rdr2.getFloat(14);
                                }
                                pdPieLogImp += dImp1;
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception e) { Aviso("ERROR (fxOrdena(2))"); }
    }

    private void fxOrdenaT () {
        //---------------------------------------------------------------
        // Calcula todos los importes por tipo de I.V.A.
        //---------------------------------------------------------------

        String cQuery;

        float dDto;
        float dBas;
        float dBasProm;

        float dPorIva;
        float dCIVA, dCIVASc, dCIVAPV, dCIVATR, dPorReq, dCREQ, dCREQSc, dCREQPV, dCREQTR;
        float dTot, dBas1;
        int iPan;

        dBas1 = 0;     // Base global
        dCIVA = 0;
        dCIVASc = 0;
        dCREQ = 0;
        dCREQSc = 0;
        dCREQPV = 0;
        dCREQTR = 0;
        dTot = 0;
        iPan = 0;

        try {

            cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // TIPOS DE IVA
                    dDto = 0;

                    // First pass: the taxable base per type is subtotal + quantity discount + P.V.
                    // (Verde 1 or 2) + R.T.
                    dBas = MdShared.Redondea(rdr1.getFloat(1), 2);                   // Sumamos base

                    // The quantity discount is a percentage of the discountable base (BaD),
                    // rounded to 2 and added to the base. Its sign comes from getDtoQto.
                    if (oPedidosCab.getDtoQto() != 0) {
                        dDto = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(2),oPedidosCab.getDtoQto()),2);
                        dBas = MdShared.bSuma(dBas, dDto);
                    }

                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) { // Sumamos P.V.
                        dBas = MdShared.bSuma(dBas, rdr1.getFloat(3));
                    }

                    dBas = MdShared.bSuma(dBas, rdr1.getFloat(4));       // Sumamos R.T.

                    dBas1 = MdShared.bSuma(dBas1, dBas);

                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
                } while (rdr1.moveToNext());
            }
            rdr1.close();


            // Si existe logística calculo el importe

            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // When position 3 of Plus is "0" and the order has no base, no logistics charge is
                // made.
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else if (oTabLogi != null) {
                    pdPieLogi    = CalcuLogi();
                    piPieLogTiva = oGeneral.getTivaLog();
                    if (piTivCli != -1) {
                        piPieLogTiva = piTivCli;
                    }
                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                            piPieLogTiva = 0;
                        }
                    }
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                    dBas = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);
                    gestorTMPIVAS.AcumulaBas( piPieLogTiva, dBas);
                    // The logistics amount joins the global base before the gestión fee, so CalGes
                    // is computed on goods plus logistics.
                    dBas1 = MdShared.bSuma(dBas1, pdPieLogi);
                }
            }

            // The gestión fee is never charged on a "Pedido" document.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        pdPieGesFac = CalGes (dBas1);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1) {
                            piPieGesTiva = piTivCli;
                        }
                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
                                piPieGesTiva = 0;
                            }
                        }
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBas = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);
                        gestorTMPIVAS.AcumulaBas( piPieGesTiva, dBas);

                        dBas1 = MdShared.bSuma(dBas1, pdPieGesFac);
                    }
                }
            }

            pdTOTALBases = 0;

            cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // TIPOS DE IVA
                    if (rdr1.getInt(0) != 0) {

                        dDto = MdShared.Redondea(rdr1.getFloat(7), 2);

                        dBas = MdShared.Redondea(rdr1.getFloat(1), 2);
                        dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);

                        dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

                        // Cuota is base times rate, rounded to 2. For example, 100.00 at 21% gives
                        // 21.00.
                        dCIVA   = MdShared.Redondea(MdShared.bPorcen (dBas, dPorIva) , 2);

                        if (dBasProm != 0) {
                            // With TivaProm 2 the promotional IVA joins the main cuota; with 1 it
                            // is kept apart in dCIVASc.
                            if (oGeneral.getTivaProm() == 2) {
                                dCIVA = MdShared.bSuma(dCIVA, MdShared.Redondea(MdShared.bPorcen (dBasProm, dPorIva), 2));
                            }

                            if (oGeneral.getTivaProm() == 1) {
                                dCIVASc = MdShared.Redondea(MdShared.bPorcen (dBasProm, dPorIva), 2);
                            }
                        }

                        dCIVAPV= MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(4), rdr1.getFloat(2)), 2);
                        dCIVATR= MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                        // Recargo de equivalencia is only computed for fiscal regimes flagged "1".
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            dPorReq = rdr1.getFloat(6);
                            dCREQ = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(1), dPorReq) , 2);
                            if (rdr1.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    dCREQ = MdShared.bSuma(dCREQ, MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(3), rdr1.getFloat(6)), 2));
                                }
                                if (oGeneral.getTivaProm() == 1) {
                                    dCREQSc = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(3), rdr1.getFloat(6)), 2);
                                }
                            }

                            dCREQPV = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(4), rdr1.getFloat(6)),2);
                            dCREQTR = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(5), rdr1.getFloat(6)),2);

                        }

                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);


                        if (++iPan > 3) {
                            iPan = 3;
                        }
                    }

                    // dTot sums base, IVA and RE per type. P.V. and R.T. cuotas are stored but not
                    // added here.
                    dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ;            // Sumamos base

                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, rdr1.getFloat(1));
                } while (rdr1.moveToNext());
            }
            rdr1.close();


            // Calcula total financiación
            if (oPedidosCab.getFinPorce() != 0) {
                // Financing is a percentage of the invoice total including taxes. For example,
                // 121.00 at 2% gives 2.42, and its IVA at 21% is 0.51, for a total of 123.93.
                pdFinan = MdShared.Redondea(MdShared.bPorcen (dTot,oPedidosCab.getFinPorce()),2);
            }

            // A negative financing percentage never reduces the total.
            if (pdFinan < 0) {
                pdFinan = 0;
            }

            if (pdFinan != 0 ) {
                if (oPedidosCab.getFinIVA() != 0) {

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();

                    pdCIVAFin = MdShared.Redondea(MdShared.bPorcen (pdFinan, oTmpIvas.getIVA()),2);
                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        // RE on financing is only computed when its rate is non-zero.
                        if (pdPreqFin != 0) {
                            pdCREQFin = MdShared.Redondea(MdShared.bPorcen (pdFinan, oTmpIvas.getREQ()),2);
                        }
                    }
                }
            }



            pdTOTAL = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin, 2);

            // pdTOTALBases includes financing but not its IVA or RE.
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);

        } catch (Exception e) { Aviso("ERROR (fxOrdenaT)"); }
    }

    /**
     * cTiV holds up to five 8-character slots: 2 digits of IVA type, then 6 digits of share in
     * thousandths of a percent. For example, "21050000" gives type 21 with 50.000% of ldImp. Each
     * slot's share is added to that type's TmpIvas row.
     */
    private void fxOrdenaDiva (boolean lFianza, float ldImp, String cTiV, String cDtoPie, float dCantidad, float dValPV, String cDtopp, String cFianza, int iTipTR, float dValTR, float dPre, float dPRTar ) {
        //---------------------------------------------------------------
        // Ordena un importe dentro de su correspondiente IVA
        //---------------------------------------------------------------

        float ldP;
        float ldS, ldD, ldVal, ldVal1, ldVal2, ldVal3;
        float TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
        int liI, liTiVL, liIF;

        liI = 0;
        ldS = 0;


        TmpBaD 		= 0;
        TmpBasPV 	= 0;
        TmpBasTR 	= 0;
        TmpBasProm	= 0;

        try {

            // Si es fianza - Obtenemos su IVA

            if (lFianza) {
                liIF = StringToInteger(oGeneral.getVarios().substring(48, 50));
                if (liIF >= 0) {
                    // A fianza line ignores its own IVA string and puts 100% of the amount on the
                    // type taken from Varios. For example, 7 becomes "07100000", padded to 40
                    // characters. A negative value keeps the line's own string.
                    cTiV = String.valueOf((String.format(Locale.getDefault(), "%02d", liIF)) + "100000");
                    cTiV = MdShared.RPAD (cTiV,40);
                }
            }

            do {
                // SUMA DE BASES

                String cVal = cTiV.substring((liI * 8), ((liI * 8) + 2));
                liTiVL = StringToInteger(cVal);

                String cVal1 = cTiV.substring((liI * 8) + 2, ((liI * 8) + 8));
                ldP = MdShared.bDivisionD(StringTofloat(cVal1), 1000, 3);

                ldD = MdShared.Redondea(MdShared.bPorcen (ldImp,ldP),piDeciLin);

                if (ldD == 0) {
                    // Tramo sin importe: pasamos al siguiente
                    liI++;
                    // Inside do/while, continue still runs the liI < 5 test, so a zero slot cannot
                    // loop past the fifth.
                    continue;
                }
                ldS = MdShared.bSuma(ldS, ldD);

                // When the following slot is blank, this is the last slot, so the rounding
                // leftover goes here and the shares add up exactly to ldImp. For example, 10.00
                // split 33.333% three ways gives 3.33 + 3.33 + 3.34.
                String cVal2 = cTiV.substring(((liI + 1) * 8), (((liI + 1) * 8) + 8));
                if (cVal2.trim().equals("")) {
                    if (ldS != ldImp) {
                        ldD = MdShared.bSuma(ldD,MdShared.bResta(ldImp, ldS));
                    }
                }

                // With DOS active and position 1 of GesDOS at "0", every slot goes to type 0.
                if (pcDos.trim().equals("1")) {
                    if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                        liTiVL = 0;
                    }
                }


                    // Si el código IVA no está en la tabla de IVAS, sumamos su base
                    // al tipo 0

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);

                    // The values passed to Acumula are the row's current totals plus this slot's
                    // share, not just the share.
                    if (oTmpIvas != null) {
                        TmpSub = oTmpIvas.getSub();
                        TmpBaD = oTmpIvas.getBaD();
                        TmpBasPV = oTmpIvas.getBasPV();
                        TmpBasTR = oTmpIvas.getBasTR();
                        TmpBasProm = oTmpIvas.getBasProm();
                    } else {
                        liTiVL = 0;
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);
                    }

                    TmpSub = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(), ldD), piDeciLin);

                    if (cDtoPie.trim().equals("1")) {
                        if (cFianza.trim().equals("0")) {
                            TmpBaD = MdShared.Redondea(MdShared.bSuma( oTmpIvas.getBaD(), ldD), piDeciLin);
                        }
                    }

                    // P.V.
                    if (!oGeneral.getVerde().trim().equals("0")) {
                        if (oPedidosCab.getPV().trim().equals("1")) {
                            ldVal  = MdShared.Redondea(MdShared.bMultiplica (dCantidad,dValPV), 2);
                            ldVal  = MdShared.Redondea(MdShared.bPorcen (ldVal,ldP),piDeciLin);
                            TmpBasPV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(), ldVal),piDeciLin);

                            // With Verde "2" the P.V. is part of the price, so it is taken out of
                            // the subtotal here. fxOrdenaT adds it back to the base.
                            if (oGeneral.getVerde().trim().equals("2")) {
                                TmpSub   = MdShared.Redondea(MdShared.bResta(TmpSub,   ldVal),piDeciLin);

                                if (cDtopp.trim().equals("1")) {
                                    if (cFianza.trim().equals("0")) {
                                        TmpBaD = MdShared.Redondea(MdShared.bResta(TmpBaD, ldVal),piDeciLin);
                                    }
                                }
                            }
                        }
                    }

                    // R.T.

                    if (!oGeneral.getResiduos().trim().equals("0")) {
                        if (iTipTR != 0) {
                            if (oPedidosCab.getTR().trim().equals("1")) {
                                if (iTipTR == 1) {
                                    if (!oGeneral.getResiduos().trim().equals("1")) {
                                        // A residuos setting other than "1" means the percentage
                                        // is already inside the price, so it is extracted: with
                                        // 110.00 at 10%, 110 / 1.10 = 100.00 and the R.T. part is
                                        // 10.00. Setting "1" applies the percentage on top.
                                        ldVal1 = MdShared.bSuma(100,dValTR);
                                        ldVal2 = MdShared.bDivisionD(ldVal1, 100,piDeciLin);
                                        ldVal3 = MdShared.bDivisionD(ldImp ,ldVal2,piDeciLin);
                                        ldVal  = MdShared.bResta(ldImp, ldVal3);
                                    } else {
                                        ldVal = MdShared.Redondea(MdShared.bPorcen (ldImp,dValTR),piDeciLin);
                                    }
                                } else {
                                    // Any other TR type is an amount per unit times quantity. It
                                    // is forced to zero when the line amount is zero.
                                    ldVal = MdShared.Redondea(MdShared.bMultiplica (dCantidad,dValTR),piDeciLin);
                                    if (ldImp == 0) {
                                        ldVal = 0;
                                    }
                                }

                                ldVal = MdShared.Redondea(MdShared.bPorcen (ldVal,ldP),piDeciLin);

                                TmpBasTR = MdShared.bSuma(oTmpIvas.getBasTR(), ldVal);
                                TmpBasTR = MdShared.Redondea(TmpBasTR, piDeciLin);


                                // Residuos "2" likewise removes the R.T. from the subtotal, and
                                // from the discountable base when the line takes pronto pago.
                                if (oGeneral.getResiduos().trim().equals("2")) {
                                    TmpSub = MdShared.bResta(TmpSub, ldVal);
                                    TmpSub = MdShared.Redondea(TmpSub, piDeciLin);

                                    if (cDtopp.trim().equals("1")) {
                                        if (cFianza.trim().equals("0")) {
                                            TmpBaD =MdShared.bResta( TmpBaD, ldVal);
                                            TmpBaD = MdShared.Redondea(TmpBaD,piDeciLin);
                                        }
                                    }
                                }
                            }
                        }
                    }


                   // Promocional

                    if (oPedidosCab.getIvaProm() != 0) {
                        // The promotional base only applies to lines with zero price. It is valued
                        // at the tariff price times quantity, split by the same share.
                        if (dPre == 0) {
                            ldVal = MdShared.bMultiplica(dCantidad, dPRTar);
                            ldVal = MdShared.Redondea(ldVal, piDeciLin);

                            ldVal = MdShared.bPorcen (ldVal,ldP);
                            ldVal = MdShared.Redondea(ldVal, piDeciLin);

                            TmpBasProm = MdShared.bSuma(oTmpIvas.getBasProm(), ldVal);
                        }
                    }
                gestorTMPIVAS.Acumula(liTiVL, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                // At most five slots are read.
                if (++liI >= 5) {
                    break;
                }
            } while ( liI < 5 );

        } catch (Exception e) {
            Aviso ("ERROR (fxOrdenaDiva)");
            return;
        }

    }

}
