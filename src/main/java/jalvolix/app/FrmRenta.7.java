package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.TmpSelAs;

public class FrmRenta extends Activity {

    private SQLiteDatabase db;
    // Declaraciones del BEAN con los datos del GENERAL.
    private General oGeneral;
    // Declaraciones del BEAN con los datos de las tablas temporales TmpSelAs.
    private TmpSelAs oTmpSelAs;

    // Declaraciones gestores
    private GestorTmpSel gestorTmpSel;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpNew gestorTmpNew;

    // Declaraciones del BEAN con los datos del Cliente.
    private Cliente oCliente;


    private float pdShNumero;
    private String pcShSerie, pcShPedido;
    private int piShEjer, piShCentro;
    private String pcShEmisor;

    // Condiciones Presupuesto Rebajado.
    private float pdTOTALREGA = (float) 0;
    /**
     * piSigTramo is 0 when there is no further tier with a base, and 1 when no article was loaded.
     */
    private int piSigTramo = 0, piOkTramo = 0, piNumArtOkTramo = 0;
    private String pcClaTramo, pcProvNota, pcPolCla;
    private int piPolTip;
    private float pdTOTALBases;
    private float pdPieLogi, pdPieGesFac;
    private int piPieLogTiva, piPieGesTiva;

    /**
     * The int cast truncates toward zero, so 3.7 gives 3.0 and -3.7 gives -3.0. Values outside the
     * int range become Integer.MAX_VALUE or Integer.MIN_VALUE, and NaN gives 0.
     */
    public float TruncaENT(float decimal) {
        int x = (int) decimal;
        float dRes = (float) x;
        return dRes;
    }

    private void fxPxE() {
        String cQuery;
        int liTramo, liNumArt;

        BaseTOTAL();
        BaseTOTALT();
        pdPieLogi = (float) 0;
        piPieLogTiva = 0;
        pdPieGesFac = (float) 0;
        piPieGesTiva = 0;
        pdTOTALBases = (float) 0;

        liTramo = 0;
        liNumArt = 0;

        float dTOTAL = pdTOTALREGA;

        // Index 7 of getPlus() and index 21 of getCliSW() must both be "1", pcProvNota must be
        // blank, and the total must be positive. The two strings need at least 8 and 22
        // characters, or substring throws before the try is reached.
        if ((oGeneral.getPlus().substring(7, 8).trim().equals("1")) && (pcProvNota.trim().equals("")) && (oCliente.getCliSW().substring(21, 22).trim().equals("1")) && (dTOTAL > (float) 0))

        {
            // These are reset before LeeCondicionesPREX, so values left from an earlier call
            // cannot start the tier search.
            piPolTip = 0;
            pcPolCla = "";
            int liO = 0;
            gestorTmpSel.Acerado();

            LeeCondicionesPREX();

            // Only a non-blank key with policy type 12 goes on to the tier table.
            if ((!(pcPolCla.trim().equals(""))) && (piPolTip == 12))
            {
                try {
                    // pcPolCla must be at least 85 characters long. If it is shorter, substring
                    // throws, the empty catch takes it, and no tier is set.
                    cQuery = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0, 85) + "'";
                    Cursor rdr2 = db.rawQuery(cQuery, null);

                    if (rdr2.moveToFirst()) {
                        // Columns 2 to 6 hold the base amounts for tiers 1 to 5. Climbing stops at
                        // the first base that is zero or above dTOTAL, so a zero base ends the
                        // tier list. Tier n takes its four article codes from columns 4n+3 to
                        // 4n+6, the matching ints from 4n+23 to 4n+26, the quantities from 4n+43
                        // to 4n+46 and the article count from column 66+n. For example, tier 3
                        // uses codes 15 to 18, ints 35 to 38, quantities 55 to 58 and count 69.
                        do {
                            // Se busca el tramo más alto cuya base (columnas 2..6) alcanza el total.
                            if ((rdr2.getFloat(2) != (float) 0) && (dTOTAL >= rdr2.getFloat(2)))
                            {
                                if ((rdr2.getFloat(3) != (float) 0) && (dTOTAL >= rdr2.getFloat(3)))
                                {
                                    if (((float) rdr2.getFloat(4) != (float) 0) && (dTOTAL >= rdr2.getFloat(4)))
                                    {
                                        if (((float) rdr2.getFloat(5) != (float) 0) && (dTOTAL >= rdr2.getFloat(5)))
                                        {
                                            if (((float) rdr2.getFloat(6) != (float) 0) && (dTOTAL >= rdr2.getFloat(6)))
                                            {
                                                liTramo = 5;
                                                liNumArt = rdr2.getInt(71);
                                                // Carga Tabla Temporal TmpSelAs.
                                                if (((rdr2.getString(23).trim().equals("")) == false) && ((rdr2.getFloat(63)) != (float) 0))
                                                {
                                                    // liO numbers the TmpSelAs entries 1, 2, 3 and so on
                                                    // across every row read. NuevaPrEX fetches them by
                                                    // counting up from 1, so the numbering must stay
                                                    // consecutive.
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(23), rdr2.getInt(43), rdr2.getFloat(63));
                                                }
                                                if (((rdr2.getString(24).trim().equals("")) == false) && ((rdr2.getFloat(64)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(24), rdr2.getInt(44), rdr2.getFloat(64));
                                                }
                                                if (((rdr2.getString(25).trim().equals("")) == false) && ((rdr2.getFloat(65)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(25), rdr2.getInt(45), rdr2.getFloat(65));
                                                }
                                                if (((rdr2.getString(26).trim().equals("")) == false) && ((rdr2.getFloat(66)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(26), rdr2.getInt(46), rdr2.getFloat(66));
                                                }
                                            }
                                            else
                                            {
                                                liTramo = 4;
                                                liNumArt = rdr2.getInt(70);
                                                // Carga Tabla Temporal TmpSelAs.
                                                if (((rdr2.getString(19).trim().equals("")) == false) && ((rdr2.getFloat(59)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(19), rdr2.getInt(39), rdr2.getFloat(59));
                                                }
                                                if (((rdr2.getString(20).trim().equals("")) == false) && ((rdr2.getFloat(60)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(20), rdr2.getInt(40), rdr2.getFloat(60));
                                                }
                                                if (((rdr2.getString(21).trim().equals("")) == false) && ((rdr2.getFloat(61)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(21), rdr2.getInt(41), rdr2.getFloat(61));
                                                }
                                                if (((rdr2.getString(22).trim().equals("")) == false) && ((rdr2.getFloat(62)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(22), rdr2.getInt(42), rdr2.getFloat(62));
                                                }
                                            }
                                        }
                                        else
                                        {
                                            liTramo = 3;
                                            liNumArt = rdr2.getInt(69);
                                            // Carga Tabla Temporal TmpSelAs.
                                            if (((rdr2.getString(15).trim().equals("")) == false) && ((rdr2.getFloat(55)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(15), rdr2.getInt(35), rdr2.getFloat(55));
                                            }
                                            if (((rdr2.getString(16).trim().equals("")) == false) && ((rdr2.getFloat(56)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(16), rdr2.getInt(36), rdr2.getFloat(56));
                                            }
                                            if (((rdr2.getString(17).trim().equals("")) == false) && ((rdr2.getFloat(57)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(17), rdr2.getInt(37), rdr2.getFloat(57));
                                            }
                                            if (((rdr2.getString(18).trim().equals("")) == false) && ((rdr2.getFloat(58)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(18), rdr2.getInt(38), rdr2.getFloat(58));
                                            }
                                        }
                                    }
                                    else
                                    {
                                        liTramo = 2;
                                        liNumArt = rdr2.getInt(68);
                                        // Carga Tabla Temporal TmpSelAs.
                                        if (((rdr2.getString(11).trim().equals("")) == false) && ((rdr2.getFloat(51)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(11), rdr2.getInt(31), rdr2.getFloat(51));
                                        }
                                        if (((rdr2.getString(12).trim().equals("")) == false) && ((rdr2.getFloat(52)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(12), rdr2.getInt(32), rdr2.getFloat(52));
                                        }
                                        if (((rdr2.getString(13).trim().equals("")) == false) && ((rdr2.getFloat(53)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(13), rdr2.getInt(33), rdr2.getFloat(53));
                                        }
                                        if (((rdr2.getString(14).trim().equals("")) == false) && ((rdr2.getFloat(54)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(14), rdr2.getInt(34), rdr2.getFloat(54));
                                        }
                                    }
                                }
                                else
                                {
                                    liTramo = 1;
                                    liNumArt = rdr2.getInt(67);
                                    // Carga Tabla Temporal TmpSelAs.
                                    if (((rdr2.getString(7).trim().equals("")) == false) && ((rdr2.getFloat(47)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(7), rdr2.getInt(27), rdr2.getFloat(47));
                                    }
                                    if (((rdr2.getString(8).trim().equals("")) == false) && ((rdr2.getFloat(48)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(8), rdr2.getInt(28), rdr2.getFloat(48));
                                    }
                                    if (((rdr2.getString(9).trim().equals("")) == false) && ((rdr2.getFloat(49)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(9), rdr2.getInt(29), rdr2.getFloat(49));
                                    }
                                    if (((rdr2.getString(10).trim().equals("")) == false) && ((rdr2.getFloat(50)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(10), rdr2.getInt(30), rdr2.getFloat(50));
                                    }
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                    // The query text is kept so the same row set can be read again, as NexTramo
                    // does just below.
                    pcClaTramo = cQuery;

                    // The tier is accepted only if at least one article with a non-blank code and
                    // a non-zero quantity was written.
                    if (liO != 0)
                    {
                        // Guardar variables compartidas.
                        piOkTramo = liTramo;
                        piNumArtOkTramo = liNumArt;

                        // NexTramo looks only at the first row of the query, while the loop above
                        // may have taken liTramo and liNumArt from a later row. When several rows
                        // match, the last matching row sets them.
                        piSigTramo = NexTramo(cQuery, dTOTAL, liTramo);
                        NuevaPrEX();
                    }
                    else // Ningún artículo cargado en el tramo.
                    {
                        // When no article was loaded, the next tier to aim for is the first one.
                        piSigTramo = 1;
                        piNumArtOkTramo = 0;
                        piOkTramo = 0;
                    }
                } catch (Exception ex) {
                }
            }
        }

    }

    // Devuelve el siguiente tramo con base definida, o 0 si no lo hay.
    private int NexTramo(String cQuery, float dDtoTot, int iTramo) {
        // The result is 0 when iTramo is 0 or 5, when the next base is zero, when the query
        // returns no rows, or when it throws.
        int iRes = 0;

        try {
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                if (iTramo == 1) {
                    if (rdr2.getFloat(3) != (float) 0) {
                        iRes = 2;
                    }
                }
                if (iTramo == 2) {
                    if (rdr2.getFloat(4) != (float) 0) {
                        iRes = 3;
                    }
                }
                if (iTramo == 3) {
                    if (rdr2.getFloat(5) != (float) 0) {
                        iRes = 4;
                    }
                }
                if (iTramo == 4) {
                    if (rdr2.getFloat(6) != (float) 0) {
                        iRes = 5;
                    }
                }
            }
            rdr2.close();
        } catch (Exception ex) {
            iRes = 0;
        }
        return iRes;
    }

    // Crea una línea de pedido por cada artículo del tramo alcanzado.
    private void NuevaPrEX() {

        int liObsPrs = 0;
        int liLin, liSul;
        int iNumArt = 0;
        String  lcObsArt = "";
        float ldCalCanPrE = (float) 0;

        boolean lOK;

        // When lee12(12) returns 0, the articles come from TmpSelAs. Otherwise they come from the
        // TmpNewArt rows with fiTmpTip 12 and fcTmpTip 'P'.
        if (gestorTmpNew.lee12(12) == 0) {

            // This is a do-while, so it runs at least once. With piNumArtOkTramo at 0 it still
            // reads entry 1. The bound is piNumArtOkTramo, not the number of entries written. An
            // entry that is missing or fails to read only skips that line.
            do {
                lOK = true;
                // Lineas existentes en este pedido.
                liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                // SubLineas de Línea Principal de ese Articulo.
                liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                iNumArt++;

                // Leo Artículo de Temporal TmpSelAs.
                try {
                    oTmpSelAs = gestorTmpSel.lee(iNumArt);
                    if (oTmpSelAs != null) {
                        lcObsArt = oTmpSelAs.getCod();
                        liObsPrs = oTmpSelAs.getPres();
                        ldCalCanPrE = oTmpSelAs.getCan();
                    } else {
                        lOK = false;
                    }
                } catch (Exception e) {
                    lOK = false;
                }

                if (lOK) {
                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                }
            } while (iNumArt < piNumArtOkTramo);
        } else {

            String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12"
                    + "  " + "AND TmpNewArt.fcTmpTip = 'P'";

            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst()) {
                do {

                    liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                    // Columns 5, 6 and 9 play the same roles as getCod, getPres and getCan in the
                    // TmpSelAs branch.
                    lcObsArt = rdr1.getString(5);
                    liObsPrs = rdr1.getInt(6);
                    ldCalCanPrE = rdr1.getFloat(9);

                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }

    }

}
