package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PromExt;

/**
 * Working state for choosing an extended promotion for the current order header.
 */
public class FrmTotales extends Activity {

    //region PROPIEDADES
    //###### DE TRABAJO ##########

    private String pcCodArt;             //// Codigo de Articulo en turno

    private String pcPolCla;             //// Clave Validacion de la promocion
    private int piPolTip;                //// Tipo de la promocion
    private String pcClasesCLI;          //// Clases del cliente
    private int piPress;                 //// Presentacion
    /**
     * 0 skips the invoice filter. 1 drops promotions whose cApliFra is "0", and 2 drops those
     * whose cApliFra is "1".
     */
    private int piFactura=1;

    private Cliente oCliente;
    private General oGeneral;

    private SQLiteDatabase db;
    private PedidosCab oPedidosCab;

    private GestorPromExt gestorPROMEXT;

    private PromExt oPromExt;
    //endregion

    /**********************************************************************************************/ //region FUNCION LeeCondicionesPREX()
    private void LeeCondicionesPREX ()
    {
        // Picks the promotion of order 12 that applies to the current order and sets piPolTip and
        // pcPolCla from it. Rows are narrowed by the query, then by client class, then by the
        // exclusion lists. Among the rows left, the one with the lowest column 23 wins.
        String lcCla="",lcClaEx="",lcxArt="";
        String cApliFra="";
        int iApliFra=0;

        // Sentinel for the lowest column 23 value. A row is taken only when its value is below
        // 999999. Because the comparison is strict, the first row read wins a tie.
        int piCon=999999;

        String cCli = oPedidosCab.getCliente();
        int iDE = oPedidosCab.getDE();
        int iZon = oCliente.getZona();
        int iCan = oPedidosCab.getCanal();
        int iEstab = oPedidosCab.getEstab();
        int iRutaRep = oPedidosCab.getRutRepa();
        int iRutaMov = oPedidosCab.getRutMov();
        int iAgencia = oPedidosCab.getAgencia();
        int iVend = oPedidosCab.getVen();
        // Padded to 3 to compare with fcPromTipologia, whose blank value of three spaces means any
        // tipologia.
        String cTipologia=MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
        int iFide = oPedidosCab.getFide();

        // These start empty or at zero, so the article, presentation and hierarchy conditions of
        // the query compare against those values.
        pcCodArt="";
        piPress=0;
        int iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;

        // Fecha del pedido (dd/MM/yyyy) pasada a yyyyMMdd
        String cFecha = oPedidosCab.getFecha();
        // yyyyMMdd makes the text comparison with ffPromFechaIni and ffPromFechaFin follow
        // calendar order. The date needs at least 10 characters. This line runs before the try, so
        // a shorter date throws out of the method.
        cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

        try
        {
            // Every criterion accepts either a zero or blank value, meaning any, or the order's
            // own value. fcPromFecha '0' means no date limit, and '1' means an inclusive date
            // range. Only rows with fiPromOrden 12 are read.
            String cQuery= (
            "SELECT * " +
            "FROM PromExt " +
            "WHERE " +
            "(PromExt.fcPromFecha = '0' " +
            "OR (PromExt.fcPromFecha = '1' " +
            "AND PromExt.ffPromFechaIni <= '" + cFecha+"' "+
            "AND PromExt.ffPromFechaFin >= '" + cFecha+"')) AND " +

            " (PromExt.fcPromArticulo = '               ' " +
            "OR (PromExt.fcPromArticulo = '" +  MdShared.LPAD(pcCodArt,15) +"' " +
            "AND PromExt.fiPromPrese = 1000 ) " +
            "OR (PromExt.fcPromArticulo  = '" +  MdShared.LPAD(pcCodArt,15) +"' " +
            "AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) +" ) ) " +
            " AND " +

            "( PromExt.fiPromDiv = 0 " +
            "OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi)+") AND "+

            "( PromExt.fiPromFam = 0 " +
            "OR ( PromExt.fiPromFam = " +  String.format(Locale.getDefault(), "%4d", iFam) + " " +
            "AND PromExt.fiPromSubfa = 0 ) " +
            "OR ( PromExt.fiPromFam = " +  String.format(Locale.getDefault(), "%4d", iFam) + " " +
            "AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) +") ) AND " +

            "( PromExt.fiPromGru = 0 " +
            "OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru)+")  AND " +

            "( PromExt.fiPromMarca = 0 " +
            "OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca)+") AND " +

            "( PromExt.fcPromCliente = '          ' " +
            "OR ( PromExt.fcPromCliente = '" +  cCli + "' " +
            "AND PromExt.fiPromDirEnvio = 1000 ) " +
            "OR ( PromExt.fcPromCliente = '" +  cCli + "' " +
            "AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE)+" ) ) " +
            " AND " +


            "( PromExt.fiPromZona = 0 " +
            "OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon)+") AND "+

            "( PromExt.fiPromCanal = 0 " +
            "OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan)+") AND " +

            "( PromExt.fiPromEstab = 0 " +
            "OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab)+") AND "+

            "( PromExt.fiPromRutRep = 0 " +
            "OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep)+") AND "+

            "( PromExt.fiPromAge = 0 " +
            "OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge())+") AND "+

            "( PromExt.fiPromRutMov = 0 " +
            "OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov)+") AND "+

            "( PromExt.fiPromAgencia = 0 " +
            "OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia)+") AND "+

            "( PromExt.fcPromTipologia = '   ' " +
            "OR PromExt.fcPromTipologia = '" + cTipologia + "') AND " +

            "( PromExt.fiPromFide = 0 " +
            "OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide)+") AND "+

            "( PromExt.fiPromVendedor = 0 " +
            "OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend)+") AND "+

            "( PromExt.fiPromSecc = 0 " +
            "OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND "+

            "( PromExt.fiPromFab = 0 " +
            "OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) +
                ") AND (PromExt.fiPromOrden = 12)" );

            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst())
            {
                do
                {
                    // Columns are read by position from SELECT *, so the column order of PromExt
                    // must not change.
                    String cClaA = rdr.getString(35);
                    String cClaC = rdr.getString(36);
                    boolean lOK = true;

                    // A row with class C set passes only if that class followed by ";" occurs in
                    // pcClasesCLI. For example, "B2" passes for "A1;B2;". Class A is not checked
                    // here.
                    if (lOK && !(cClaC.trim().equals(""))) {
                        if (!(pcClasesCLI.contains(cClaC.trim() + ";"))) lOK = false;
                    }

                    if(lOK)
                    {
                        lcxArt = MdShared.LPAD(rdr.getString(1),15);
                        String lcxCli = MdShared.LPAD(rdr.getString(10),10);
                        String lcxTig = MdShared.LPAD(rdr.getString(32),3);
                        cClaA = MdShared.RPAD(cClaA.trim(),5);
                        cClaC = MdShared.RPAD(cClaC.trim(),5);

                        // Fixed-width key of the row, 95 characters: article 15, eight numeric
                        // fields, client 10, then eight more numeric fields with columns 14 and 13
                        // in that order, tipologia 3, two numeric fields, and classes A and C at 5
                        // each. The substring offsets used with LeePromExt below depend on this
                        // exact layout.
                        lcClaEx = lcxArt
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(9))
                                + lcxCli
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(28))
                                + lcxTig
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(34))
                                + cClaA
                                + cClaC;

                        // Exclusion by client: the key is prefixed with "C", and the client padded
                        // to 15 and the delivery address are matched. Any count other than zero
                        // discards the row.
                        String cQuery1 =
                                "SELECT * FROM PromocionesExc " +
                                        "WHERE PromocionesExc.fcPromExcClave = 'C" + lcClaEx + "' " +
                                        "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli,15) + "' " +
                                        "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);

                        int iNum = ExecuteScalar(cQuery1);

                        if(iNum==0)
                        {
                            // Exclusion by article: the key is prefixed with "A". Here
                            // fiPromExcDirEnvio is compared with the presentation, not with a
                            // delivery address.
                            String cQuery2 =
                                    "SELECT fcPromExcClave FROM PromocionesExc " +
                                            "WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "' " +
                                            "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt,15) + "' " +
                                            "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);

                            iNum = ExecuteScalar(cQuery2);

                            if(iNum==0)
                                if(rdr.getInt(23) < piCon)
                                {
                                    piCon = rdr.getInt(23);

                                    // Same key as lcClaEx plus six zeros, 101 characters in all.
                                    lcCla = lcxArt
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(9))
                                            + lcxCli
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(28))
                                            + lcxTig
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(34))
                                            + cClaA
                                            + cClaC
                                            + String.format(Locale.getDefault(), "%06d", 0);

                                    // Kept from the winning row for the invoice filter after the
                                    // loop.
                                    cApliFra=rdr.getString(24);
                                    iApliFra=rdr.getInt(18);
                                }
                        }
                    }
                } while (rdr.moveToNext());

                rdr.close();                    //// CERRAMOS CURSOR

                // Invoice filter, applied to the winner only. With piFactura 1 a winner whose
                // cApliFra is "0" is dropped; with 2, one whose cApliFra is "1". An iApliFra of 7
                // or 12 is never dropped. A dropped winner leaves no promotion, and the next best
                // row is not tried.
                if (!lcCla.trim().equals("")) {
                    if (piFactura != 0) {
                        if (!(iApliFra == 7) && !(iApliFra==12)) {
                            if (piFactura == 1 && cApliFra.trim().equals("0"))
                                lcCla = "";

                            if (piFactura == 2 && cApliFra.trim().equals("1"))
                                lcCla = "";
                        }
                    }
                }

                /*** Tratamos la Clave de la promocion***/
                if (!(lcCla.trim().equals(""))) {
                    // Each text field of the key is kept at full width when it is blank or starts
                    // with a space. Otherwise it is trimmed.
                    lcxArt = (lcCla.substring(0, 15));
                    if (lcxArt.trim().equals(""))
                        lcxArt = "               ";
                    else if (!(lcxArt.substring(0, 1).trim().equals("")))
                        lcxArt = lcxArt.trim();

                    String lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals(""))
                        lcxCli = "          ";
                    else if (!(lcxCli.substring(0, 1).trim().equals("")))
                        lcxCli = lcxCli.trim();

                    String lcxTig = lcCla.substring(76, 79);
                    lcxTig = MdShared.LPAD(lcxTig, 3);
                    if (lcxTig.trim().equals(""))
                        lcxTig = "   ";
                    else if (!(lcxTig.substring(0, 1).trim().equals("")))
                        lcxTig = lcxTig.trim();

                    String cClaA = lcCla.substring(85, 90);
                    String cClaC = lcCla.substring(90, 95);

                    // The offsets cut back the key built in the loop. For example, 41 to 51 is the
                    // 10-character client and 85 to 95 holds the two classes. Changing one field
                    // width shifts every later offset. The final 12 matches the fiPromOrden filter
                    // of the query.
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt,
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
                                    StringToInteger(lcCla.substring(82, 85)),
                                    cClaA,
                                    cClaC,
                                    12);

                    // When no record is found, piPolTip and pcPolCla keep whatever they held
                    // before.
                    if(oPromExt!=null)
                    {
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lcCla;

                        // Unico "1" appends the article code after the 101-character key;
                        // otherwise 15 spaces are appended.
                        if(oPromExt.getUnico().trim().equals("1"))
                            pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt,15);
                        else
                            pcPolCla = pcPolCla + "               ";
                    }
                }
            }
        }
        catch (Exception e) {

            // Any failure in the query or in reading the result ends up here. The fields keep
            // their earlier values.
            AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), "");
        }
    }
    //endregion
}
