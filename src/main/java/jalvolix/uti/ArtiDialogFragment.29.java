package jalvolix.uti;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromExt;

/**
 * Dialog fragment that works on one article of an order and listens to the TRZ, text, EAN and
 * Previ dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener
{
    public SQLiteDatabase db;
    private GestorArt gestorArt;
    private GestorCliente gestorCli;
    public GestorPromExt gestorPROMEXT;
    public Articulo oArticulo;
    public Cliente oCliente;
    public General oGeneral;
    public PedidosCab oPedidosCab;
    private PromExt oPromExt;
    public String pcCodArt;
    private float pdPrePor;
    private float pdPreVal;
    private int piPreTip;
    public int piPress;
    private String pcPreCla = "";
    private String pcPreDes = "";
    private String pcKeyTab = "";
    private String pcPreApliFra = "";
    private int piFactura = 0;
    public boolean plYabtnTrz = false;

    public interface onSubmitListener
    {
        /**
         * Hands the article code and order line back to the caller, together with the plFreeZ and
         * plComer flags.
         */
        void setOnSubmitListener(String pcCodArt, PedidosLin oPedidosLin, boolean plFreeZ, boolean plComer);
    }


    /**
     * Finds the promotion that applies to oArticulo for the order in oPedidosCab. It leaves the
     * key in pcPreCla, the type in piPreTip, the amounts in pdPreVal and pdPrePor, the invoice
     * flag in pcPreApliFra and the display text in pcPreDes. db, the gestor objects, oArticulo,
     * oCliente, oGeneral and oPedidosCab must be set first.
     */
    private void LeeCondicionesPRE()
    {
        String lcCla = "", cApliFra = "";
        String cWF1, cWF2, cWF3;
        int iDE, iZon, iCan, iEstab, iRutaRep, iRutaMov, iAgencia, iVend, iFam, iSubf, iGru, iMarca, iFab, iDivi, iFide, iSecc, iNivel = 999999;
        int iNum, iNum1;
        String cCli, cQuery, cClaA, cClaC;
        String cTipologia = "", lcxCli, lcxTig, lcClaEx, lcxArt;
        String cFecha, cFecha1;
        String cClaTabla;
        int liNumTab;

        cCli = oPedidosCab.getCliente();
        iDE = oPedidosCab.getDE();
        iZon = oCliente.getZona();
        iCan = oPedidosCab.getCanal();
        iEstab = oPedidosCab.getEstab();
        iRutaRep = oPedidosCab.getRutRepa();
        iRutaMov = oPedidosCab.getRutMov();
        iAgencia = oPedidosCab.getAgencia();
        iVend = oPedidosCab.getVen();
        cWF1 = "";
        // Padded to 3 so it compares with the 3-char fcPromTipologia, where '   ' is the wildcard.
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        iFide = oPedidosCab.getFide();
        iDivi = oArticulo.getDiv();
        iFam = oArticulo.getfam();
        iSubf = oArticulo.getSubf();
        iGru = oArticulo.getGru();
        iMarca = oArticulo.getMar();
        iFab = oArticulo.getFab();
        iSecc = oArticulo.getSecc();
        iNivel = 999999;

        cFecha = oPedidosCab.getFecha();
        // Turns dd/mm/yyyy into yyyymmdd so the date compares as text against ffPromFechaIni and
        // ffPromFechaFin. getFecha() must have at least 10 chars, otherwise substring throws and
        // the catch below handles it.
        cFecha1 = cFecha.substring(6 , 10) + cFecha.substring(3 , 5) + cFecha.substring(0 , 2);
        try
        {
            // Each block accepts either the wildcard (0 for numbers, all blanks for text) or the
            // order's own value, so a promotion may be generic or restricted on any mix of
            // dimensions. Only rows with fiPromOrden = 0 are read.
            cQuery = "SELECT * FROM PromExt WHERE ";
            cQuery += "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?                        AND PromExt.ffPromFechaFin >= ?)) AND ";
            // An article-specific row matches with presentation 1000 or with the current piPress.
            // Client rows follow the same pattern, matching with 1000 or iDE.
            cQuery += " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ? AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";
            cQuery += "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            cQuery += "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            cQuery += "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            cQuery += "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            cQuery += "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";
            cQuery += "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            cQuery += "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            cQuery += "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            cQuery += "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            cQuery += "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            cQuery += "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            cQuery += "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            cQuery += "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
            cQuery += "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            cQuery += "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            cQuery += "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";
            cQuery += "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") AND ";
            cQuery += "( PromExt.fiPromOrden = 0)";

            // Parameters bind in order: date twice, padded article twice, client twice, typology.
            Cursor rdr = db.rawQuery(cQuery, new String[]{cFecha1, cFecha1,
                    MdShared.LPAD(pcCodArt, 15), MdShared.LPAD(pcCodArt, 15),
                    cCli, cCli, cTipologia});
            if (rdr.moveToFirst()) {
                do
                {
                    // Columns 35 and 36 hold the article and client class restrictions, and a
                    // blank value means no restriction. The client class is only checked when the
                    // article class passed.
                    cClaA = rdr.getString(35);
                    cClaC = rdr.getString(36);
                    boolean lOK = true;

                    // Busca en las claves de A
                    if (!cClaA.trim().equals(cWF1)) {
                        if (!gestorArt.TieneClase(pcCodArt, piPress, cClaA.trim())) {
                            lOK = false;
                        }
                    }

                    // Busca en las claves de C
                    if (lOK && !cClaC.trim().equals(cWF1)) {
                        if (!gestorCli.TieneClase(cCli, iDE, cClaC.trim())) {
                            lOK = false;
                        }
                    }
                    if (lOK) {
                        lcxArt = MdShared.LPAD(rdr.getString(1), 15);
                        lcxCli = MdShared.LPAD(rdr.getString(10), 10);
                        lcxTig = MdShared.LPAD(rdr.getString(32), 3);
                        cClaA = MdShared.RPAD(cClaA.trim(), 5);
                        cClaC = MdShared.RPAD(cClaC.trim(), 5);
                        // Builds the 95-char candidate key used for the exclusion lookups. The
                        // layout is article 15, then eight numeric fields of widths
                        // 4,3,4,3,3,3,3,3 ending at 41, client 10 ending at 51, eight more of
                        // widths 4,3,3,3,3,3,3,3 ending at 76, typology 3 ending at 79, two 3-wide
                        // fields ending at 85, then class A and class C at 5 each. Columns 14 and
                        // 13 go in this order. Keep both builders and the substring offsets used
                        // when the key is read back in step. A value wider than its field, e.g.
                        // 1234 under %03d, lengthens the key and shifts every later offset.
                        lcClaEx = lcxArt
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) + lcxTig
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA + cClaC;

                        cQuery = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaEx) + " AND PromocionesExc.fcPromExcCodigo = "
                                + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cCli, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
                        // A row is discarded when an exclusion exists for its key. Prefix C is
                        // checked with the client padded to 15 and the delivery address. Prefix A
                        // is checked with the article and its presentation, stored in
                        // fiPromExcDirEnvio. Only when both lookups return 0 does the row compete
                        // on level.
                        iNum = ExecuteScalar(cQuery);
                        if (iNum == 0) {
                            cQuery = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaEx) + " AND PromocionesExc.fcPromExcCodigo = "
                                    + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                            iNum1 = ExecuteScalar(cQuery);
                            if (iNum1 == 0) {
                                // Keeps the row with the lowest level in column 23. iNivel starts
                                // at 999999, so a row at that level or above is never chosen. With
                                // equal levels the first row read wins because the comparison is
                                // strict.
                                if (rdr.getInt(23) < iNivel) {

                                    iNivel = rdr.getInt(23);

                                    // Same layout as lcClaEx plus six zeros, so the chosen key is
                                    // 101 chars. It is kept apart from lcClaEx because lcClaEx is
                                    // rebuilt for every row while lcCla holds only the winning
                                    // one.
                                    lcCla = lcxArt
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) + lcxTig
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA + cClaC
                                            + String.format(Locale.getDefault(), "%06d", 0);
                                    cApliFra = rdr.getString(24);
                                    rdr.getInt(18);
                                    pcPreApliFra = cApliFra;
                                }
                            }
                        }

                    }
                } while (rdr.moveToNext());
                rdr.close();

                // Chequea si se aplica en facturas
                if (!lcCla.trim().equals(cWF1)) {
                    if (piFactura != 0) {
                        // piFactura 1 drops a promotion whose apply-to-invoice flag is '0', and
                        // piFactura 2 drops one flagged '1'. With 0 nothing is filtered. The flag
                        // used is the winning row's.
                        if (piFactura == 1 && cApliFra.trim().equals("0")) {
                            lcCla = cWF1;
                        }

                        if (piFactura == 2 && cApliFra.trim().equals("1")) {
                            lcCla = cWF1;
                        }
                    }
                }

                // CAPTURA LA CLAVE DE PROMOCIONES SEGUN SU PRIORIDAD
                if (!lcCla.trim().equals(cWF1)) {
                    // Reads the winning key back into the fields LeePromExt expects. A blank field
                    // is passed as exact spaces, matching the blank wildcard stored in PromExt. A
                    // value starting with a space keeps its padding, while one starting with a
                    // non-blank is trimmed.
                    lcxArt = lcCla.substring(0, 15);

                    if (lcxArt.trim().equals(cWF1)) {
                        lcxArt = "               ";
                    } else {
                        if (!lcxArt.substring(0, 1).trim().equals(cWF1)) {
                            lcxArt = lcxArt.trim();
                        }
                    }

                    lcxCli = lcCla.substring(41, 51);

                    if (lcxCli.trim().equals(cWF1)) {
                        lcxCli = "          ";
                    } else {
                        if (!lcxCli.substring(0, 1).trim().equals(cWF1)) {
                            lcxCli = lcxCli.trim();
                        }
                    }

                    lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);

                    if (lcxTig.trim().equals(cWF1)) {
                        lcxTig = "   ";
                    } else {
                        if (!lcxTig.substring(0, 1).trim().equals(cWF1)) {
                            lcxTig = lcxTig.trim();
                        }
                    }

                    cClaA = lcCla.substring(85, 90);
                    cClaC = lcCla.substring(90, 95);
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)),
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
                            0);
                    if (oPromExt != null) {
                        piPreTip = oPromExt.getTipo();
                        pcPreCla = lcCla;
                        // pcPreCla is the 101-char key plus 15 chars, giving 116 either way. Those
                        // 15 chars hold the article when Unico is '1' and blanks otherwise.
                        if (oPromExt.getUnico().trim().equals("1")) {
                            pcPreCla += MdShared.LPAD(pcCodArt, 15);
                        } else {
                            pcPreCla += "               ";
                        }
                        switch (piPreTip) {
                            case 2:
                                //A+B
                                pdPreVal = oPromExt.getCan1();
                                pdPrePor = oPromExt.getCan2();
                                break;
                            case 3:
                                //Obsequio
                                pdPreVal = oPromExt.getCan1();
                                pdPrePor = oPromExt.getCan2();
                                break;

                            case 4:
                                //% de descuento
                                pdPreVal = oPromExt.getVal();
                                break;
                            case 7:
                                //A+B con escala
                                cClaTabla = lcCla.substring(0, lcCla.length() - 6);
                                // Scale-table key is lcCla without its six-zero suffix (95 chars)
                                // padded with spaces to 120, i.e. 95 + 25 blanks. The seventh
                                // character of getPlus() selects a right-padded article part, so
                                // getPlus() needs at least 7 chars.
                                cClaTabla = cClaTabla + MdShared.Repite(" ", 120 - cClaTabla.length());
                                if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                    String lcArtAlf = lcCla.substring(0, 15);
                                    lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                                    cClaTabla = lcArtAlf + cClaTabla.substring(15, cClaTabla.length());

                                }
                                //Buscar una tabla para la clave cClaTabla
                                cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
                                liNumTab = 0;
                                Cursor rdr2 = db.rawQuery(cQuery, new String[]{cClaTabla});
                                if (rdr2.moveToFirst()) {
                                    do {
                                        pcKeyTab = cClaTabla;
                                        if (rdr2.getString(22).trim().equals("1")) {
                                            // When column 22 is '1', lcCla keeps its first 84
                                            // chars plus the article (99 chars). pcPreCla keeps
                                            // its first 91 plus the article and the 3-digit
                                            // presentation (109 chars).
                                            lcCla = lcCla.substring(0, 84) + MdShared.LPAD(pcCodArt, 15);
                                        }
                                        if (rdr2.getString(22).trim().equals("1")) {
                                            pcPreCla = pcPreCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15)
                                                    + String.format(Locale.getDefault(), "%03d", piPress);
                                        }
                                        // Counts the scale steps whose pair (column 2-11 with its
                                        // partner 12-21) is fully non-zero. liNumTab is not reset
                                        // per row, so it totals across every row of the table. The
                                        // amounts are taken from the first pair only when the
                                        // total is exactly 1; with no step at all, lcCla is
                                        // cleared.
                                        if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                                            liNumTab++;
                                        }
                                        if (liNumTab == 1) {
                                            pdPreVal = rdr2.getFloat(2);
                                            pdPrePor = rdr2.getFloat(12);
                                        }

                                        if (liNumTab == 0) {
                                            lcCla = cWF1;
                                        }
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();
                                break;

                            case 8:
                                //Dto. en valor
                                pdPreVal = oPromExt.getVal();
                                break;

                            case 9:
                                pdPreVal = oPromExt.getVal();
                                break;

                            default:
                                break;
                        }
                        if (piPreTip == 9) {
                            // Si la tabla de oferta tiene alguna linea marcada pasa a tipo 10
                            cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) oPromExt.getVal());
                            Cursor rdr3 = db.rawQuery(cQuery, null);
                            if (rdr3.moveToFirst()) {
                                do {
                                    if (rdr3.getString(22).trim().equals("1")) {
                                        piPreTip = 10;
                                    }
                                } while (rdr3.moveToNext());
                            }
                            rdr3.close();
                        }

                        // pcPreDes is appended to and never cleared here. Each call adds
                        // description 30 and date range 30, then three 40-wide lines for the
                        // listed types, 180 chars in all. Other types add only the first 60.
                        pcPreDes += MdShared.RPAD(oPromExt.getDesc(), 30);
                        if (oPromExt.getSiFec().trim().equals("1")) {
                            cWF3 = oPromExt.getDeFec();
                            // getDeFec() and getHaFec() are yyyymmdd and are shown as dd/mm/yyyy,
                            // so each needs at least 8 chars.
                            cWF3 = cWF3.substring(6, 8) + "/" + cWF3.substring(4, 6) + "/" + cWF3.substring(0, 4);
                            cWF2 = oPromExt.getHaFec();
                            cWF2 = cWF2.substring(6, 8) + "/" + cWF2.substring(4, 6) + "/" + cWF2.substring(0, 4);
                            pcPreDes += MdShared.RPAD(cWF3 + "-" + cWF2, 30);
                        } else {
                            pcPreDes += MdShared.RPAD(cWF1, 30);
                        }


                        switch (piPreTip) {
                            case 2:
                                pcPreDes += MdShared.RPAD("Promocion A x B " , 40);
                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 3:
                                pcPreDes += MdShared.RPAD("Obsequio de articulo " + "(" + oPromExt.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPromExt.getPres()) + ")", 40);
                                cQuery = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "
                                        + String.format(Locale.getDefault(), "%03d", oPromExt.getObsPres());
                                Cursor rdr4 = db.rawQuery(cQuery, new String[]{oPromExt.getObs()});
                                if (rdr4.moveToFirst()) {
                                    do {
                                        // From here cWF1 no longer means empty: it holds the gift
                                        // article's description, taken from the last row if there
                                        // are several. If no article is found it stays empty and a
                                        // blank line is written.
                                        cWF1 = rdr4.getString(0);
                                    } while (rdr4.moveToNext());
                                }
                                rdr4.close();
                                pcPreDes += MdShared.RPAD(cWF1, 40);

                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()), 40);
                                break;
                            case 4:
                                pcPreDes += MdShared.RPAD("Descuento en %", 40);
                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, 2).trim(), 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 7:
                                pcPreDes += MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                                if (pdPreVal != 0 && pdPrePor != 0) {
                                    pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40);
                                } else {
                                    pcPreDes += MdShared.RPAD("PROM. A + B", 40);
                                }
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 8:
                                pcPreDes += MdShared.RPAD("Descuento en Importe", 40);
                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciPre()).trim(), 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 9:
                                pcPreDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                pcPreDes += MdShared.RPAD("Tabla a aplicar ("
                                        + MdShared.fFormataVer(pdPreVal, 2).trim() + ")", 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 10:
                                pcPreDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                pcPreDes += MdShared.RPAD("Tabla a aplicar ("
                                        + MdShared.fFormataVer(pdPreVal, 2).trim() + ")", 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including short date strings or missing columns, resets plYabtnTrz and
            // shows the message. Fields already set before the failure keep their new values.
            plYabtnTrz = false;

            AvisoYN("ERROR (LeeCondionesPRE)", e.getMessage(), getActivity());
        }
    }

}
