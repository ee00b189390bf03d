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

public class FrmRenta  extends Activity {

    //region Variables

    private SQLiteDatabase db;

    private PedidosCab oPedidosCab;
    private Cliente oCliente;
    private General oGeneral;

    private GestorPromExt gestorPROMEXT;
    private PromExt oPromExt;
	
	private String pcCodArt;
	private int piPress;

	private int piPolTip;
	private String pcPolCla;

    private int piFactura = 1;

    private String pcClasesCLI;

    //endregion


    //region LeeCondicionesPREX
    private void LeeCondicionesPREX()
    {
        boolean lOK;
        String cVacio = "";
        int iSec;
        int iFam = 0 ;
        int iSubf = 0;
        int iGru = 0;
        int iMarca = 0;
        int iFab = 0;
        String cCli;
        String lcxArt;
        String lcxCli;
        String lcxTig;
        String cQuery1 = "";
        String cQuery2 = "";
        String cQuery = "";
        int iDE;
        int iZon;
        int iCan;
        int iEstab;
        int iRutaRep;
        int iRutaMov;
        int iVend;
        int iFide;
        int iNivel;
        String cFecha;
        String cFecha1;
        String cTipologia;
        String cClaA = "";
        String cClaC = "";
        int iAgencia;
        int iApliFra = 0;
        String cApliFra = "";
        String lcClaEx = "";
        String lcCla = "";
        int iDivi = 0;
        int iNum;
        int iNum1;

        Cursor rdr;

        cCli = oPedidosCab.getCliente();
        iDE = oPedidosCab.getDE();
        iZon = oCliente.getZona();
        iCan = oPedidosCab.getCanal();
        iEstab = oPedidosCab.getEstab();
        iRutaRep = oPedidosCab.getRutRepa();
        iRutaMov = oPedidosCab.getRutMov();
        iAgencia = oPedidosCab.getAgencia();
        iVend = oPedidosCab.getVen();
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        iFide = oPedidosCab.getFide();
        // The article and presentation are cleared, so no specific article or presentation feeds
        // the article filter.
        pcCodArt = "";
        piPress = 0;
        lcxArt = pcCodArt;
        iFam = 0;
        iSubf = 0;
        iSec = 0;
        iDivi = 0;
        cClaC = "";
        cClaA = "";
        iGru = 0;
        iFab = 0;
        iMarca = 0;
        // This starts above any expected level, so the first surviving row sets it. Because the
        // test below is a strict "<", a tie keeps the row that came first in the cursor, and a
        // level of 999999 or more is never chosen.
        iNivel = 999999;
        lcClaEx = "";

        cFecha = oPedidosCab.getFecha();
        // This reorders a dd/MM/yyyy date into yyyyMMdd so the text comparisons with
        // ffPromFechaIni/Fin sort by date. It runs before the try, so a date shorter than 10
        // characters throws to the caller and never reaches AvisoSale.
        cFecha1 = cFecha.substring(6, 6 + 4) + cFecha.substring(3, 3 + 2) + cFecha.substring(0, 0 + 2);

        try
        {

            cQuery = "SELECT * FROM PromExt WHERE ";
            cQuery += "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + cFecha1 + "' ";
            cQuery += "                       AND PromExt.ffPromFechaFin >= '" + cFecha1 + "')) AND ";
            // A presentation of 1000, like a delivery address of 1000 below, matches any value for
            // the given article or client. Because pcCodArt was cleared above, only the empty code
            // matches here.
            cQuery += " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(lcxArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '" + MdShared.LPAD(lcxArt, 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";
            // %3d pads with spaces, for example 5 becomes "  5". SQLite still compares this as a
            // number because it is not quoted.
            cQuery += "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            cQuery += "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            cQuery += "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            cQuery += "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            cQuery += "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '" + cCli + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";
            cQuery += "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            cQuery += "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            cQuery += "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            cQuery += "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            cQuery += "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            cQuery += "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            cQuery += "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            cQuery += "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + cTipologia + "') AND ";
            cQuery += "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            cQuery += "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            cQuery += "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSec) + ") AND ";
            cQuery += "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") ";
            // Only order-12 promotions are read, and the same 12 is passed to LeePromExt below.
            cQuery += "AND (PromExt.fiPromOrden = 12)";
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Vemos las clases
                    cClaA = rdr.getString(35);
                    cClaC = rdr.getString(36);
                    // This is reset for each row, so one rejected row does not affect the next.
                    lOK = true;

                    // Only class C is filtered here. pcClasesCLI must be non-null and list each
                    // class followed by ";". A blank class C passes.
                    if ( lOK && ! cClaC.trim().equals(cVacio)) {
                        if ( ! pcClasesCLI.contains(cClaC.trim() + ";") ) { lOK = false; }
                    }
                    if (lOK) {
                        lcxArt = MdShared.LPAD(rdr.getString(1), 15);
                        lcxCli = MdShared.LPAD(rdr.getString(10), 10);
                        lcxTig = MdShared.LPAD(rdr.getString(32), 3);

                        cClaA = MdShared.RPAD(cClaA.trim(), 5);
                        cClaC = MdShared.RPAD(cClaC.trim(), 5);

                        // This key is fixed-width, and the parsing below depends on it: article
                        // 0-15, eight numbers to 41, client 41-51, numbers to 76, typology 76-79,
                        // two numbers to 85, class A 85-90, class C 90-95. A number too wide for
                        // its %0Nd width would shift every later offset.
                        lcClaEx = lcxArt +
                                String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                lcxCli +
                                String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                lcxTig +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                cClaA +
                                cClaC;

                        // This is an exclusion by client: the key with prefix 'C', the client
                        // padded to 15, and the delivery address. A non-zero result drops the row.
                        cQuery1 = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C" + lcClaEx + "' ";
                        cQuery1 +=  "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli, 15) + "' ";
                        cQuery1 +=  "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
                        iNum = ExecuteScalar(cQuery1);
                        if (iNum == 0) {
                            // This is an exclusion by article: prefix 'A', the article code padded
                            // to 15, and the presentation in the address column.
                            cQuery2 =  "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "' ";
                            cQuery2 += "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt, 15) + "' ";
                            cQuery2 += "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                            iNum1 = ExecuteScalar(cQuery2);
                            if (iNum1 == 0) {
                                if (rdr.getInt(23) < iNivel) {
                                    iNivel = rdr.getInt(23);
                                    // This is the same key as lcClaEx plus six zeros, so it is 101
                                    // characters long. Column 14 comes before column 13 here and
                                    // in the key, and the LeePromExt arguments follow that key
                                    // order.
                                    lcCla = lcxArt +
                                            String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                            String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                            lcxCli +
                                            String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                            lcxTig +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                            cClaA +
                                            cClaC +
                                            String.format(Locale.getDefault(), "%06d", 0);
                                    cApliFra = rdr.getString(24);
                                    iApliFra = rdr.getInt(18);
                                }
                            }
                        }

                    }
                } while (rdr.moveToNext());
                rdr.close();
            }

            // piFactura 0 keeps any winner. ApliFra 7 or 12 covers both cases. Otherwise cApliFra
            // "0" drops the winner when piFactura is 1, and "1" drops it when piFactura is 2.
            if ( ! lcCla.trim().equals(cVacio))
            {
                if (piFactura != 0 && iApliFra != 7 && iApliFra != 12)
                {
                    // iApliFra = 7,12 Aplica a Facturación y Garantía
                    if (piFactura == 1 && cApliFra.trim().equals("0")) { lcCla = cVacio; } // No aplica a Factura
                    if (piFactura == 2 && cApliFra.trim().equals("1")) { lcCla = cVacio; }
                }
            }

            if ( ! lcCla.trim().equals(cVacio))
            {
                // A blank field becomes all spaces. A value that starts with a space keeps its
                // padding, while one that starts with a character is trimmed.
                lcxArt = lcCla.substring(0, 0 + 15);
                if (lcxArt.trim().equals(cVacio)) {
                    lcxArt = "               ";
                } else {
                    if ( ! lcxArt.substring(0, 0 + 1).trim().equals(cVacio)) {
                        lcxArt = lcxArt.trim();
                    }
                }

                lcxCli = lcCla.substring(41, 41 + 10);
                if (lcxCli.trim().equals(cVacio))
                {
                    lcxCli = "          ";
                }
                else
                {
                    if ( ! lcxCli.substring(0, 0 + 1).trim().equals(cVacio))
                    {
                        lcxCli = lcxCli.trim();
                    }
                }

                lcxTig = MdShared.LPAD(lcCla.substring(76, 76 + 3), 3);

                if (lcxTig.trim().equals(cVacio))
                {
                    lcxTig = "   ";
                } else {
                    if ( ! lcxTig.substring(0, 0 + 1).trim().equals(cVacio)) {
                        lcxTig = lcxTig.trim();
                    }
                }

                cClaA = lcCla.substring(85, 85 + 5);
                cClaC = lcCla.substring(90, 90 + 5);

                oPromExt = gestorPROMEXT.LeePromExt(
                				lcxArt,
                				StringToInteger(lcCla.substring(15, 15 + 4)),
                				StringToInteger(lcCla.substring(19, 19 + 3)),
                				StringToInteger(lcCla.substring(22, 22 + 4)),
                				StringToInteger(lcCla.substring(26, 26 + 3)),
                				StringToInteger(lcCla.substring(29, 29 + 3)),
                				StringToInteger(lcCla.substring(32, 32 + 3)),
                				StringToInteger(lcCla.substring(35, 35 + 3)),
                				StringToInteger(lcCla.substring(38, 38 + 3)),
                				lcxCli,
                				StringToInteger(lcCla.substring(51, 51 + 4)),
                				StringToInteger(lcCla.substring(55, 55 + 3)),
                				StringToInteger(lcCla.substring(58, 58 + 3)),
                				StringToInteger(lcCla.substring(61, 61 + 3)),
                				StringToInteger(lcCla.substring(64, 64 + 3)),
                				StringToInteger(lcCla.substring(67, 67 + 3)),
                				StringToInteger(lcCla.substring(70, 70 + 3)),
                				StringToInteger(lcCla.substring(73, 73 + 3)),
                				lcxTig,
                				StringToInteger(lcCla.substring(79, 79 + 3)),
                				StringToInteger(lcCla.substring(82, 82 + 3)),
                				cClaA,
                				cClaC,
                				12);

                // When no promotion is found, piPolTip and pcPolCla keep their earlier values.
                if (oPromExt != null)
                {
                    piPolTip = oPromExt.getTipo();
                    pcPolCla = lcCla;
                    // This appends 15 more characters, either the article code or spaces, so
                    // pcPolCla is 116 characters long.
                    if (oPromExt.getUnico().trim().equals("1"))
                    {
                        pcPolCla +=  MdShared.LPAD(pcCodArt, 15);
                    } else {
                        pcPolCla += "               ";
                    }
                }

            }

        }
        catch(Exception e)
        {
            // Any failure after the date step, such as a short substring or a bad column, ends
            // here and leaves pcPolCla unchanged.
            AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), cVacio);
        }
    }
    //endregion


}
