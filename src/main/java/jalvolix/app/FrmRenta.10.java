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

    private SQLiteDatabase db;
    private String pcDos, pcShEmisor, pcShSerie, pcShPedido;
    private int piTivCli, piShCentro, piShEjer, piDeciLin, piPieLogTiva, piPieGesTiva;
    private float pdShNumero, pdPieLogi, pdTOTALBases, pdCREQFin, pdCIVAFin, pdPivaFin, pdPreqFin, pdFinan, pdPieGesFac;
    private float pdPieFianza = 0f, pdPieLogPes = 0f, pdPieLogVol = 0f, pdPieLogImp = 0f, pdTOTALREGA = 0f;

    private PedidosCab oPedidosCab ;
    private TmpIvas oTmpIvas ;
    private TabGesFac oTabGesFac ;
    private General oGeneral ;
    private GestorTmpIvas gestorTMPIVAS;
    private TabLogi oTabLogi ;

    /**
     * First pass over the order lines. It fills TmpIvas per tax type plus the fianza and logistics
     * accumulators, and must run before BaseTOTALT.
     */
    private void BaseTOTAL() {
        // NECESITA -> piTivCli. La asigna.

        pdPieFianza = 0f;
        pdPieLogPes = 0f;
        pdPieLogVol = 0f;
        pdPieLogImp = 0f;
        // -1 means IniIVAS did not run; BaseTOTALT uses the client type only when it is not -1.
        piTivCli = -1;
        float dxCan;

        try
        {
            dxCan = 0f;
            String cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(dxCan, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        }
        catch (Exception e)
        {
            // A failure here is reported, and the line pass still runs.
            AvisoSale("ERROR (BaseTOTAL(1))", e.getMessage(), "");
        }

        try
        {
            // The getX indexes used below follow the order of this SELECT list; adding or moving a
            // column shifts every index after it, up to fcArticulo (46) and fiPress (47).
            String cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, " +
                            "fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, " +
                            "fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, " +
                            "fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress " +
                            "FROM PedidosLin " +
                            " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                            " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                            " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                            " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") +
                            " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            Cursor rdr2 = db.rawQuery(cQuery, new String[] { pcShPedido, pcShSerie });
            float dBas1 = 0f, dCantidad, dImp, dImp1, TmpSub, dBaDForm = -1f, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
            int iTivaAcum = 0;

            if (rdr2.moveToFirst())
            {
                do
                {
                    if (rdr2.getString(0).trim().equals("0"))
                    {
                        // Solo se computan los articulos con fcArtGrefu = '1'
                        cQuery = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '"
                                + MdShared.LPAD(rdr2.getString(46), 15).replace("'", "''") + "' AND Articulos.fiArtPrese = "
                                + rdr2.getInt(47) + " AND Articulos.fcArtGrefu = '1'"; // fcArticulo fiPress
                        int iNum = ExecuteScalar(cQuery);
                        // Only lines whose article has fcArtGrefu = '1' are counted; any other
                        // line adds nothing.
                        if (iNum != 0)
                        {
                            dBas1 = 0f;
                            dCantidad = rdr2.getFloat(1); // fdCan
                            // Example: 3 units at 2.50 gives 7.50. A 10 % discount gives 6.75, and
                            // a 0.20 per-unit discount gives 6.90.
                            dImp = dCantidad * rdr2.getFloat(2); //fdPrecio;
                            dImp1 = MdShared.Redondea(dImp, piDeciLin);

                            if (rdr2.getFloat(3) != 0)   // fdDto
                            {
                                if (rdr2.getString(4).trim().equals("%"))   // fcTDto
                                {
                                    dImp1 -= (rdr2.getFloat(3)) * dImp1 / 100.0f; // fdDto
                                }
                                else
                                {
                                    dImp1 -= (rdr2.getFloat(3)) * dCantidad; // fdDto
                                }
                            }
                            dImp1 = MdShared.Redondea(dImp1, piDeciLin);
                            iTivaAcum = rdr2.getInt(5);
                            if (pcDos.trim().equals("1"))
                            {
                                // In DOS mode, a '0' as the second character of GesDOS sends the
                                // line to tax type 0.
                                if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                                {
                                    iTivaAcum = 0;
                                }
                            }

                            TmpBaD = 0f;
                            TmpBasPV = 0f;
                            TmpBasTR = 0f;
                            TmpBasProm = 0f;
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivaAcum);  // fiTIVA
                            if (oTmpIvas != null)
                            {
                                TmpSub = oTmpIvas.getSub();
                                TmpBaD = oTmpIvas.getBaD();
                                TmpBasPV = oTmpIvas.getBasPV();
                                TmpBasTR = oTmpIvas.getBasTR();
                                TmpBasProm = oTmpIvas.getBasProm();
                            }
                            else
                            {
                                iTivaAcum = 0;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                                TmpSub = oTmpIvas.getSub();
                            }
                            TmpSub += dImp1;
                            if (rdr2.getString(6).trim().equals("1"))
                            {
                                TmpBaD = oTmpIvas.getBaD() + dImp1; //fcDtoPP
                            }

                            if (!oGeneral.getVerde().trim().equals("0") && oPedidosCab.getPV().trim().equals("1"))
                            {
                                dBas1 = MdShared.Redondea(rdr2.getFloat(7) * dCantidad, piDeciLin); // fdIPV
                                TmpBasPV = oTmpIvas.getBasPV() + dBas1;
                                if (oGeneral.getVerde().trim().equals("2"))
                                {
                                    // In Verde mode 2 the PV amount is taken out of the subtotal,
                                    // and out of TmpBaD only for DtoPP lines that are not fianza,
                                    // because it is carried separately in BasPV.
                                    TmpSub -= dBas1;
                                    if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0"))  //fcFia
                                    {
                                        TmpBaD -= dBas1;
                                    }
                                }
                            }

                            if (!oGeneral.getResiduos().trim().equals("0"))
                            {
                                if (rdr2.getInt(9) != 0 && oPedidosCab.getTR().trim().equals("1")) // fiTR
                                {
                                    if (rdr2.getInt(9) == 1) // fiTR
                                    {
                                        if (oGeneral.getResiduos().trim().equals("1"))
                                        {
                                            dBas1 = MdShared.Redondea(rdr2.getFloat(10) * dImp1 / 100.0f, 2); // fdItr
                                        }
                                        else
                                        {
                                            // Percentage mode other than 1 treats the fee as
                                            // already inside the line amount and extracts it:
                                            // 121.00 with fdItr 21 gives a net of 100.00, so dBas1
                                            // = 21.00. Mode 1 adds it on top: 10 % of 100.00 gives
                                            // 10.00.
                                            dBaDForm = dImp1 / ((100.0f + rdr2.getFloat(10)) / 100.0f); //fdItr
                                            dBas1 = MdShared.Redondea(dImp1 - dBaDForm, 2);
                                        }
                                    }
                                    else
                                    {
                                        // fiTR values other than 1 are a per-unit amount, rounded
                                        // to piDeciLin instead of 2 decimals.
                                        dBas1 = MdShared.Redondea(rdr2.getFloat(10) * dCantidad, piDeciLin); //fdItr
                                    }

                                    TmpBasTR = oTmpIvas.getBasTR() + dBas1;
                                    if (oGeneral.getResiduos().trim().equals("2"))
                                    {
                                        TmpSub -= dBas1;
                                        if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0"))
                                        {
                                            TmpBaD -= dBas1;
                                        }
                                    }
                                }
                            }
                            if (oPedidosCab.getIvaProm() != 0)
                            {
                                //No computa si su precio es 0
                                if (rdr2.getFloat(2) != 0) // fdPrecio
                                {
                                }
                                else
                                {
                                    TmpBasProm = oTmpIvas.getBasProm() + MdShared.Redondea(rdr2.getFloat(11) * dCantidad, 2); // fdPrTarifa
                                }
                            }
                            if (rdr2.getString(8).trim().equals("1")) //fcFia
                            {
                                // Fianza lines are still counted in the subtotal; pdPieFianza only
                                // keeps their sum apart.
                                pdPieFianza += dImp1;
                            }
                            if (oPedidosCab.getFacLog().trim().equals("1"))
                            {
                                // Type '2' articles use consumption weight and volume per unit
                                // times quantity. Other articles use the first non-zero quantity
                                // among Alm, Log and Com, and otherwise CANCsm with the
                                // consumption weights.
                                if (rdr2.getString(12).trim().equals("2"))  //fcTipArt
                                {
                                    pdPieLogPes += rdr2.getFloat(13) * dCantidad; // fdPesCsm
                                    pdPieLogVol += rdr2.getFloat(14) * dCantidad; // fdVolCsm
                                    pdPieLogImp += dImp1;
                                }
                                else
                                {
                                    if (rdr2.getFloat(15) != 0) // fdCANAlm
                                    {
                                        pdPieLogPes += rdr2.getFloat(15) * rdr2.getFloat(16); // fdPesAlm
                                        pdPieLogVol += rdr2.getFloat(15) * rdr2.getFloat(17); // fdVolAlm
                                    }
                                    else
                                    {
                                        if (rdr2.getFloat(18) != 0) // fdCANLog
                                        {
                                            pdPieLogPes += rdr2.getFloat(18) * rdr2.getFloat(19); // fdPesLog
                                            pdPieLogVol += rdr2.getFloat(18) * rdr2.getFloat(20); // fdVolLog
                                        }
                                        else
                                        {
                                            if (rdr2.getFloat(21) != 0) // fdCANCom
                                            {
                                                pdPieLogPes += rdr2.getFloat(21) * rdr2.getFloat(22); // fdPesCom
                                                pdPieLogVol += rdr2.getFloat(21) * rdr2.getFloat(23);  // fdVolCom
                                            }
                                            else
                                            {
                                                pdPieLogPes += rdr2.getFloat(24) * rdr2.getFloat(13);
                                                pdPieLogVol += rdr2.getFloat(24) * rdr2.getFloat(14);
                                            }
                                        }
                                    }
                                    pdPieLogImp += dImp1;
                                }

                            }

                            // The values passed are each stored total from TmpIvas plus this
                            // line's share, so the row for iTivaAcum keeps a running sum across
                            // lines.
                            gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        catch (Exception e)
        {
            AvisoSale("ERROR (BaseTOTAL(2))", e.getMessage(), "");
        }
    }

    /**
     * Second pass over TmpIvas. It sets the bases per type, adds logistics and management fees,
     * then computes IVA, REQ, financing and pdTOTALREGA.
     */
    private void BaseTOTALT()
    {
        float dBas1 = 0f;
        float dCIVA = 0f, dCIVASc = 0f, dCREQ = 0f, dCREQSc = 0f, dCREQPV = 0f, dCREQTR = 0f, dTot = 0f, dBas = 0f;

        try
        {
            String cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";

            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst())
            {
                do
                {
                    float dDto = 0;
                    dBas = rdr1.getFloat(1);  // fdTmpSub

                    if (oPedidosCab.getDtoQto() != 0)
                    {
                        // dDto is added, not subtracted, so a negative DtoQto lowers the base:
                        // TmpBaD 200.00 with DtoQto -5 gives dDto -10.00 and a base of 190.00.
                        dDto = MdShared.Redondea(rdr1.getFloat(2) * oPedidosCab.getDtoQto() / 100.0f, 2); // fdTmpBaD
                        dBas = rdr1.getFloat(1) + dDto;
                    }

                    // The PV base joins the taxable base only in Verde modes 1 and 2. The TR base
                    // is always added and stays zero when no residue fee was taken.
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                    {
                        dBas += rdr1.getFloat(3);  // fdTmpBasPV
                    }

                    dBas += rdr1.getFloat(4); // fdTmpBasTR
                    dBas1 += dBas;

                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);  // fiTmpTip

                } while (rdr1.moveToNext());
            }

            rdr1.close();


            if (oPedidosCab.getFacLog().trim().equals("1"))
            {
                // No logistics charge when the fourth character of Plus is '0' and the goods base
                // is zero.
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1==0f)
                {
                    pdPieLogi = 0f;
                    piPieLogTiva = 0;
                }
                else if (oTabLogi != null)
                {
                    pdPieLogi = CalcuLogi();
                    piPieLogTiva = oGeneral.getTivaLog();

                    // The client's tax type from IniIVAS overrides the general logistics type.
                    if (piTivCli != -1)
                    {
                        piPieLogTiva = piTivCli;
                    }
                    if (pcDos.trim().equals("1"))
                    {
                        if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                        {
                            piPieLogTiva = 0;
                        }
                    }
                    // LeeTmpIvas must find a row for this type; it is used without a null check.
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                    dBas = oTmpIvas.getBas() + pdPieLogi;
                    gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
                    dBas1 += pdPieLogi;
                }
            }

            // The management fee applies to every document except "Pedido".
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
            {
                if (oPedidosCab.getGesFac().trim().equals("1"))
                {
                    if (oTabGesFac != null)
                    {
                        // CalGes gets the goods base plus any logistics charge, so logistics must
                        // be added before this step.
                        pdPieGesFac = CalGes(dBas1);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1)
                        {
                            piPieGesTiva = piTivCli;
                        }
                        if (pcDos.trim().equals("1"))
                        {
                            // The third character of GesDOS controls this fee; logistics uses the
                            // second.
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0"))
                            {
                                piPieGesTiva = 0;
                            }
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBas = oTmpIvas.getBas() + pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
                        dBas1 += pdPieGesFac;
                    }
                }
            }

            // TOTALIZADOS
            pdTOTALBases = 0f;

            // Read again, because the fees above changed fdTmpBas.
            cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";

            rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst())
            {
                do
                {
                    dCIVASc = 0f;
                    dCREQSc = 0f;

                    // Type 0 rows skip the tax calculation, but their base still enters dTot and
                    // pdTOTALBases.
                    if (rdr1.getInt(0) != 0)  // fiTmpTip
                    {
                        float dBasProm, dPorIva, dCIVAPV, dCIVATR;
                        dBas = MdShared.Redondea(rdr1.getFloat(1), 2); // fdTmpBas
                        dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2); // fdTmpBasProm
                        dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2); // fdTmpIva
                        // Example: a base of 100.00 at 21 gives 21.00.
                        dCIVA = MdShared.Redondea(dBas * dPorIva / 100.0f, 2);// Impuesto sobre las bases.

                        // TivaProm 2 adds promotional tax to dCIVA, TivaProm 1 keeps it apart in
                        // dCIVASc, and any other value adds none.
                        if (dBasProm != 0)
                        {
                            if (oGeneral.getTivaProm() == 2)
                            {
                                dCIVA += MdShared.Redondea(dBasProm * dPorIva / 100.0f, 2);
                            }
                            if (oGeneral.getTivaProm() == 1)
                            {
                                dCIVASc = MdShared.Redondea(dBasProm * dPorIva / 100.0f, 2);
                            }
                        }
                        dCIVAPV = MdShared.Redondea(rdr1.getFloat(4) * rdr1.getFloat(2) / 100.0f, 2); // fdTmpBasPV
                        dCIVATR = MdShared.Redondea(rdr1.getFloat(5) * rdr1.getFloat(2) / 100.0f, 2);  // fdTmpBasTR

                        // Si es de REQFis, calculo el recargo.
                        if (oPedidosCab.getRegFisReq().trim().equals("1"))
                        {
                            dCREQ = MdShared.Redondea((rdr1.getFloat(1) * rdr1.getFloat(6) / 100.0f), 2); // fdTmpBas fdTmpReq
                            if (rdr1.getFloat(3) != 0)
                            {
                                if (oGeneral.getTivaProm() == 2)
                                {
                                    dCREQ += MdShared.Redondea(rdr1.getFloat(3) * rdr1.getFloat(6) / 100.0f, 2); // fdTmpBasProm fdTmpReq
                                }
                                if (oGeneral.getTivaProm() == 1)
                                {
                                    dCREQSc = MdShared.Redondea(rdr1.getFloat(3) * rdr1.getFloat(6) / 100.0f, 2);
                                }
                            }
                            dCREQPV = MdShared.Redondea(rdr1.getFloat(4) * rdr1.getFloat(6) / 100.0f, 2); // fdTmpBasPV fdTmpReq
                            dCREQTR = MdShared.Redondea(rdr1.getFloat(5) * rdr1.getFloat(6) / 100.0f, 2); // fdTmpBasTR fdTmpReq
                        }
                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR );
                    }
                    // dTot sums base, IVA and REQ per row. PV, TR and the separate Sc amounts are
                    // stored through AcumulaIVAS but do not enter dTot.
                    dTot = rdr1.getFloat(1) + dTot + dCIVA + dCREQ;  // fdTmpBas
                    pdTOTALBases += rdr1.getFloat(1);  // fdTmpBas
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            if (oPedidosCab.getFinPorce() != 0)
            {
                // Example: 2 % of a dTot of 500.00 gives 10.00.
                pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * dTot / 100.0f, 2);
            }

            // A negative financing amount is clamped to zero.
            if (pdFinan < 0)
            {
                pdFinan = 0f;
            }

            if (pdFinan != 0)
            {
                if (oPedidosCab.getFinIVA() != 0)
                {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100.0f, 2);
                    // The REQ on financing needs the REQ regime and a non-zero REQ rate for the
                    // FinIVA type.
                    if (oPedidosCab.getRegFisReq().trim().equals("1"))
                    {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0)
                        {
                            pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100.0f, 2);
                        }
                    }
                }
            }

            // The grand total is the financing plus its IVA and REQ plus dTot, rounded to 2
            // decimals.
            pdTOTALREGA = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin, 2);
        }
        catch (Exception e)
        {
            AvisoSale("ERROR (fxOrdenaT)", e.getMessage(), "");
        }
    }

}
