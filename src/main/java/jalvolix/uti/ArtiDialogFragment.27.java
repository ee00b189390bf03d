package jalvolix.uti;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * LeeCondicionesOFE leaves the chosen offer in pcOfCla, piOfTip, piOfApl, pdOfVal and pdOfPor, and
 * appends its text to pcOfDes.
 */
public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener {
    public interface onSubmitListener {
        void setOnSubmitListener(String archivo,
                                 PedidosLin oPedidosLin, boolean changed,
                                 boolean lnGrabarLinea);
    }

    private CheckBox chkCoe;
    public SQLiteDatabase db;
    public GestorOfertas gestorOFERTA;
    public Articulo oArticulo;
    public Cliente oCliente;
    public General oGeneral;
    private Ofertas oOferta;
    public PedidosCab oPedidosCab;
    public String pcCodArt;
    private float pdCoePreAJU;
    private float pdOfPor;
    private float pdOfVal;
    private int piOfApl;
    private int piOfTip;
    public int piPress;
    private String pcCECla = "";
    /**
     * Blank means no offer applies. When set, it holds the 91-character condition key plus a
     * 15-character article slot.
     */
    private String pcOfCla = "";
    private String pcOfDes = "";
    /**
     * Holds the 120-character key used to look up OfeTabProCan for type 7 offers.
     */
    private String pcKeyOTab = "";
    public boolean plYabtnTrz = false;

    private void LeeCondicionesOFE() {
        String lcCli, lcxArt, lcxCli, lcClaEx, cQuery, cQuery1,
                cQuery2, lcCla, cComm1, cClaTabla, lcArtAlf;
        String cWF, cWF1;
        int iNivel, iOfeTipo, iNum, liNumTab;
        float dDto = 0, dTar = 0;
        float dImpo, dPrecio;
        int iDE, iZon, iCan,
                iEstab, iRutRep, iRutMov, iAgencia, iVend,
                iFide,
                iDivi,iFam, iSubf,iGru,iMarca,iFab, iSecc;
        String lcxTig, cTipologia;
        String cFecha, cFecha1;
        float dBasFra, dDtosPor, dDtosPre;

        Cursor rdr;

        dDtosPor = 0;
        dDtosPre = 0;
        lcCla = "";
        iOfeTipo = 0;
        iNivel = 999999;

        lcCli = oPedidosCab.getCliente();
        iDE = oPedidosCab.getDE();
        iZon = oCliente.getZona();
        iCan = oPedidosCab.getCanal();
        iEstab = oPedidosCab.getEstab();
        iRutRep = oPedidosCab.getRutRepa();
        iRutMov = oPedidosCab.getRutMov();
        iAgencia = oPedidosCab.getAgencia();
        iVend = oPedidosCab.getVen();
        // Padded to 3 for the key, but trimmed when bound, because the query compares against
        // trim(fcOfeTipolo).
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        iFide = oPedidosCab.getFide();
        iDivi = oArticulo.getDiv();
        iFam = oArticulo.getfam();
        iSubf = oArticulo.getSubf();
        iGru = oArticulo.getGru();
        iMarca = oArticulo.getMar();
        iFab = oArticulo.getFab();
        iSecc = oArticulo.getSecc();

        cFecha = oPedidosCab.getFecha();
        // Turns the order date from dd/mm/yyyy into yyyymmdd so it compares as text against
        // fOfeDeFec and fOfeHaFec. The date must be at least 10 characters. This runs before the
        // try block.
        cFecha1 = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

        // Tariffs 1 to 6 select the matching article price. Any other tariff leaves dTar at 0.
        if (oCliente.getTarifa() == 1) dTar = oArticulo.getTar1();
        if (oCliente.getTarifa() == 2) dTar = oArticulo.getTar2();
        if (oCliente.getTarifa() == 3) dTar = oArticulo.getTar3();
        if (oCliente.getTarifa() == 4) dTar = oArticulo.getTar4();
        if (oCliente.getTarifa() == 5) dTar = oArticulo.getTar5();
        if (oCliente.getTarifa() == 6) dTar = oArticulo.getTar6();

        // Coeficiente de precio
        if(!(pcCECla.trim().equals(""))) {
            if(chkCoe.isChecked()) dTar = pdCoePreAJU;
        }

        try {
            Reabre();
            // TmpDto is emptied first, so only the discounts gathered in this call are chained in
            // case 4.
            db.execSQL("DELETE FROM TmpDto");

            AceraOfertas();

            // Every condition column follows one rule: 0, or all blanks for text columns, means
            // the offer applies to any value. Otherwise the value must equal the order's. SELECT *
            // is used, so the column indexes read below depend on the Ofertas column order.
            cQuery = "SELECT * FROM Ofertas WHERE ";

            // Dates are compared as yyyymmdd text, which sorts the same as the dates. fcOfeFecha
            // '0' means the offer has no date range.
            cQuery = cQuery + "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' " +
                    "AND Ofertas.fOfeDeFec <= ?" +
                    "                        AND Ofertas.fOfeHaFec >= ?)) AND ";
            // A blank 15-space article matches every article. An article offer with presentation 0
            // applies only when piPress is 0. Presentation 1000 matches any presentation of that
            // article.
            cQuery = cQuery + "(Ofertas.fcOfeArt = '               ' OR (Ofertas.fcOfeArt = ?" +
                    " AND " +
                    "Ofertas.fiOfePres = 0 AND " + String.valueOf(piPress) + " = 0) OR (Ofertas.fcOfeArt  = ? AND (Ofertas.fiOfePres = " + String.format(Locale.getDefault(), "%03d", piPress) + " OR Ofertas.fiOfePres = 1000 ) )   " +
                    ") AND ";

            // Condicionantes o filtros
            cQuery = cQuery + "( Ofertas.fiOfeDiv = 0 " +
                    "OR Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) +
                    ") AND ";
            // Family 0 matches all. A family with subfamily 0 matches the whole family. Otherwise
            // both must match.
            cQuery = cQuery + "( Ofertas.fiOfeFam = 0 " +
                    "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) +
                    " AND Ofertas.fiOfeSub = 0 ) " +
                    "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) +
                    " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") " +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeGru = 0 " +
                    "OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(), "%3d", iGru) +
                    ")  AND ";
            cQuery = cQuery + "( Ofertas.fiOfeMar = 0 " +
                    "OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(), "%3d", iMarca) +
                    ") AND ";

            // Cliente primero y luego zona
            cQuery = cQuery + "( Ofertas.fcOfeCli = '          '  " +
                    "OR ( Ofertas.fcOfeCli = ? AND  " +
                    "( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(), "%04d", iDE) +
                    " OR Ofertas.fiOfeDE = 1000 ) ) ) AND ";
            cQuery = cQuery + "( Ofertas.fiOfeZon = 0 " +
                    "OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(), "%3d", iZon) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeCanal = 0 " +
                    "OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(), "%3d", iCan) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeEstab = 0 " +
                    "OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeRutRep = 0 " +
                    "OR Ofertas.fiOfeRutRep = " + String.format(Locale.getDefault(), "%3d", iRutRep) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeAge = 0 " +
                    "OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeRutMov = 0 " +
                    "OR Ofertas.fiOfeRutMov = " + String.format(Locale.getDefault(), "%3d", iRutMov) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeAgencia = 0 " +
                    "OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) +
                    ") AND ";
            cQuery = cQuery + "( trim(Ofertas.fcOfeTipolo) = '' " +
                    "OR trim(Ofertas.fcOfeTipolo) = ?) AND ";
            cQuery = cQuery + "( Ofertas.fiOfeFide = 0 " +
                    "OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(), "%3d", iFide) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeVendedor = 0 " +
                    "OR Ofertas.fiOfeVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeSecc = 0 " +
                    "OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(), "%3d", iSecc) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeFab = 0 " +
                    "OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(), "%3d", iFab) +
                    ")";

            // The six ? markers are bound in order: start date, end date, article, article,
            // client, tipology. Adding or moving a ? in the text above means reordering this
            // array.
            rdr = db.rawQuery(cQuery, new String[]{
                    cFecha1,
                    cFecha1,
                    MdShared.LPAD(pcCodArt, 15),
                    MdShared.LPAD(pcCodArt, 15),
                    lcCli,
                    cTipologia.trim()});

            /*
             * Bucle de Gestion de condiciones especiales
             */
            if (rdr.moveToFirst()) {
                do {
                    lcxArt = MdShared.LPAD(rdr.getString(1), 15);
                    lcxCli = MdShared.LPAD(rdr.getString(10), 10);
                    // Tipology is right-padded, unlike article and client, which are left-padded.
                    lcxTig = MdShared.RPAD(rdr.getString(47), 3);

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
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) +
                            lcxTig +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(49));

                    // Condicion de Exclusion (Cliente
                    cQuery1 = "SELECT fcOfeExcClave FROM OfertasExc" +
                            " WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaEx) +
                            " AND OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCli, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", iDE);
                    // An offer survives only when both exclusion lookups return 0. The client
                    // exclusion is keyed by "C" plus the condition key, the client padded to 15
                    // and the DE. The article exclusion uses "A", the article and the
                    // presentation.
                    iNum = ExecuteScalar(cQuery1);
                    if (iNum == 0) {
                        // Condicion EXclusion (Articulo
                        cQuery2 = "SELECT fcOfeExcClave FROM OfertasExc" +
                                " WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaEx) +
                                " AND OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", piPress);

                        iNum = ExecuteScalar(cQuery2);
                        if (iNum == 0) {
                            // Condicion Valida valores de mayor nivel
                            if (rdr.getInt(20) < iNivel) {
                                iNivel = rdr.getInt(20);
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
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) +
                                        lcxTig +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(49)) +
                                        String.format(Locale.getDefault(), "%06d", rdr.getInt(0));

                                iOfeTipo = rdr.getInt(19);

                                // When the fifth character of Plus is "1", TmpDto is emptied each
                                // time a better type-4 offer is found. Only that offer's discount
                                // is left.
                                if (iOfeTipo == 4 && oGeneral.getPlus().substring(4, 5).equals("1")) {

                                    db.execSQL("DELETE FROM TmpDto");

                                    dDto = 0;
                                    if (oCliente.getTarifa() == 1) dDto = rdr.getFloat(29);
                                    if (oCliente.getTarifa() == 2) dDto = rdr.getFloat(30);
                                    if (oCliente.getTarifa() == 3) dDto = rdr.getFloat(31);
                                    if (oCliente.getTarifa() == 4) dDto = rdr.getFloat(32);
                                    if (oCliente.getTarifa() == 5) dDto = rdr.getFloat(33);
                                    if (oCliente.getTarifa() == 6) dDto = rdr.getFloat(34);

                                    cComm1 = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl)" +
                                            " VALUES (" +
                                            String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," +
                                            String.valueOf(dDto) + "," +
                                            String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," +
                                            String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," +
                                            String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                    db.execSQL(cComm1);
                                }
                            }

                            // Otherwise, every surviving row is added to TmpDto while iOfeTipo,
                            // the type of the best row so far, is 4. The discounts then pile up
                            // and are chained in case 4.
                            if (iOfeTipo == 4 && !oGeneral.getPlus().substring(4, 5).equals("1")) {
                                dDto = 0;
                                if (oCliente.getTarifa() == 1) dDto = rdr.getFloat(29);
                                if (oCliente.getTarifa() == 2) dDto = rdr.getFloat(30);
                                if (oCliente.getTarifa() == 3) dDto = rdr.getFloat(31);
                                if (oCliente.getTarifa() == 4) dDto = rdr.getFloat(32);
                                if (oCliente.getTarifa() == 5) dDto = rdr.getFloat(33);
                                if (oCliente.getTarifa() == 6) dDto = rdr.getFloat(34);

                                cComm1 = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl)" +
                                        " VALUES (" +
                                        String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," +
                                        String.valueOf(dDto) + "," +
                                        String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," +
                                        String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," +
                                        String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                db.execSQL(cComm1);
                            }

                        }
                    }
                } while (rdr.moveToNext());
            }

            rdr.close();

            if (!lcCla.trim().equals("")) {
                // Text fields are rebuilt the way LeeOferta expects. A blank field stays all
                // spaces. A value filling the field from its first character is trimmed. A
                // left-padded value keeps its padding.
                lcxArt = lcCla.substring(0, 15);
                if (lcxArt.trim().equals(""))
                    lcxArt = "               ";
                else {
                    if (!lcxArt.substring(0, 1).trim().equals("")) lcxArt = lcxArt.trim();
                }
                lcxCli = lcCla.substring(41, 51);
                if (lcxCli.trim().equals(""))
                    lcxCli = "          ";
                else {
                    if (!lcxCli.substring(0, 1).trim().equals("")) lcxCli = lcxCli.trim();
                }

                lcxTig = lcCla.substring(76, 79);
                if (lcxTig.trim().equals(""))
                    lcxTig = "   ";
                else {
                    if (!lcxTig.substring(0, 1).trim().equals("")) lcxTig = lcxTig.trim();
                }

                oOferta = gestorOFERTA.LeeOferta(StringToInteger(lcCla.substring(85, 91)),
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
                        StringToInteger(lcCla.substring(82, 85)));

                if (oOferta != null) {
                    pdOfVal = 0;
                    pdOfPor = 0;
                    piOfTip = oOferta.getTipo();
                    piOfApl = oOferta.getApli();
                    pcOfCla = lcCla;

                    // A "1" from getUnico ties the key to this article's code. Otherwise 15 spaces
                    // are appended, so pcOfCla is always 106 characters long when set.
                    if (oOferta.getUnico().trim().equals("1"))
                        pcOfCla = pcOfCla + MdShared.LPAD(pcCodArt, 15);
                    else
                        pcOfCla = pcOfCla + "               ";

                    switch (piOfTip) {
                        case 1:
                            if (oCliente.getTarifa() == 1) pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2) pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3) pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4) pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5) pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6) pdOfVal = oOferta.getPre6();
                            break;
                        case 2:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 3:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 4:
                            // Discounts are chained over a running base dBasFra that starts at the
                            // rounded tariff. A row with tmpiCas 1 takes its percentage of the
                            // unrounded tariff instead. With tmpiApl 2 the new price is rounded to
                            // DeciPre minus tmpiRed decimals, and the discount is made to land
                            // exactly on it. For tariff 10.00 with 2 decimals, a 10% row with
                            // tmpiApl 1 gives 1.00 and base 9.00. A following 5% row with tmpiApl
                            // 2 and tmpiRed 0 gives 0.45 and base 8.55. Result: pdOfVal = 10 -
                            // 0.45 = 9.55 and pdOfPor = 100 * 1 / 9.55, about 10.47.
                            dBasFra = MdShared.Redondea(dTar, oGeneral.getDeciPre());
                            cQuery1 = "SELECT * FROM TmpDto ORDER BY tmpiOrd";
                            rdr = db.rawQuery(cQuery1, null);

                            if (rdr.moveToFirst()) {
                                do {
                                    // TmpDto is read by position, so its columns must stay in the
                                    // order tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl used by
                                    // the inserts.
                                    if (rdr.getInt(2) == 1)
                                        dImpo = rdr.getFloat(1) * dTar / 100;
                                    else
                                        dImpo = rdr.getFloat(1) * dBasFra / 100;

                                    if (rdr.getInt(4) == 2) {
                                        dPrecio = MdShared.Redondea(dBasFra - dImpo, oGeneral.getDeciPre() - rdr.getInt(3));
                                        dImpo = dBasFra - dPrecio;
                                    }
                                    dBasFra = dBasFra - dImpo;

                                    if (rdr.getInt(4) == 1)
                                        dDtosPor = dDtosPor + dImpo;
                                    else
                                        dDtosPre = dDtosPre + dImpo;

                                } while (rdr.moveToNext());
                            }

                            rdr.close();

                            pdOfVal = dTar - dDtosPre;
                            // If no TmpDto rows exist, pdOfVal stays the full tariff and pdOfPor
                            // stays 0. A zero price skips the division, so pdOfPor is never
                            // infinite or NaN.
                            if (pdOfVal != 0)
                                pdOfPor = 100 * dDtosPor / (float) pdOfVal;

                            break;
                        case 5:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 6:
                            if (oOferta.getTari() == 1) pdOfVal = oArticulo.getTar1();
                            if (oOferta.getTari() == 2) pdOfVal = oArticulo.getTar2();
                            if (oOferta.getTari() == 3) pdOfVal = oArticulo.getTar3();
                            if (oOferta.getTari() == 4) pdOfVal = oArticulo.getTar4();
                            if (oOferta.getTari() == 5) pdOfVal = oArticulo.getTar5();
                            if (oOferta.getTari() == 6) pdOfVal = oArticulo.getTar6();
                            // For type 6, pdOfPor holds the tariff number, shown later as "Tarifa
                            // (n)".
                            pdOfPor = oOferta.getTari();
                            break;

                        case 7:
                            // liNumTab is not reset per row, so the counts of quantity/value pairs
                            // (columns 2-11 paired with 12-21) add up across all matching rows.
                            // Only a total of exactly one takes the first pair.
                            liNumTab = 0;

                            // The table key is the 85-character condition key without the offer
                            // number, padded with 35 spaces to 120. It is looked up with a leading
                            // space.
                            cClaTabla = lcCla.substring(0, 85) + MdShared.Repite(" ", 35);
                            // The seventh character of Plus is read here, so Plus must be at least
                            // 7 characters long on this path.
                            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                lcArtAlf = cClaTabla.substring(0, 15);
                                lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                                cClaTabla = lcArtAlf + cClaTabla.substring(15, cClaTabla.length());
                            }

                            cQuery1 = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                            rdr = db.rawQuery(cQuery1, new String[]{" " + cClaTabla});

                            if (rdr.moveToFirst()) {
                                do {
                                    pcKeyOTab = cClaTabla;

                                    // A "1" in column 22 makes lcCla specific to this article by
                                    // replacing its tail after character 91.
                                    if (rdr.getString(22).trim().equals("1"))
                                        lcCla = lcCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15);

                                    if (rdr.getFloat(2) != 0 && rdr.getFloat(12) != 0) liNumTab++;
                                    if (rdr.getFloat(3) != 0 && rdr.getFloat(13) != 0) liNumTab++;
                                    if (rdr.getFloat(4) != 0 && rdr.getFloat(14) != 0) liNumTab++;
                                    if (rdr.getFloat(5) != 0 && rdr.getFloat(15) != 0) liNumTab++;
                                    if (rdr.getFloat(6) != 0 && rdr.getFloat(16) != 0) liNumTab++;
                                    if (rdr.getFloat(7) != 0 && rdr.getFloat(17) != 0) liNumTab++;
                                    if (rdr.getFloat(8) != 0 && rdr.getFloat(18) != 0) liNumTab++;
                                    if (rdr.getFloat(9) != 0 && rdr.getFloat(19) != 0) liNumTab++;
                                    if (rdr.getFloat(10) != 0 && rdr.getFloat(20) != 0) liNumTab++;
                                    if (rdr.getFloat(11) != 0 && rdr.getFloat(21) != 0) liNumTab++;

                                    if (liNumTab == 1) {
                                        pdOfVal = rdr.getFloat(2);
                                        pdOfPor = rdr.getFloat(12);
                                    }
                                    if (liNumTab == 0)
                                        lcCla = "";

                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            break;
                        case 8:
                            if (oCliente.getTarifa() == 1) pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2) pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3) pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4) pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5) pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6) pdOfVal = oOferta.getPre6();
                            break;
                        case 9:
                            // For type 9, getTari holds a table number, not a percentage. Zero
                            // cancels the offer.
                            pdOfPor = oOferta.getTari();
                            if (pdOfPor == 0) pcOfCla = "";
                            break;

                        case 11:
                            pdOfVal = oOferta.getDto1();
                            break;
                    }


                    // Oferta tipo 9: segun su tabla pasa a tipo 10 o 12
                    if (!pcOfCla.trim().equals("") && piOfTip == 9) {
                        // A matching OfertasTab row flagged "1" in column 22 turns type 9 into
                        // type 10, or into 12 when its apply code is 3. The last flagged row
                        // decides.
                        cQuery1 = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                        rdr = db.rawQuery(cQuery1, null);
                        if (rdr.moveToFirst()) {
                            do {
                                if (rdr.getString(22).trim().equals("1")) {
                                    piOfTip = 10;
                                    piOfApl = rdr.getInt(1);
                                    if (piOfApl == 3) piOfTip = 12;
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                    }

                    // pcOfDes is only appended to here, never cleared. Each call adds a
                    // 30-character description, a 30-character date range and then the
                    // 40-character fields written for the type.
                    pcOfDes = pcOfDes + MdShared.RPAD(oOferta.getDesc(), 30);

                    // Insertar en pcOfDes la descripcion de la condicion.
                    if (oOferta.getSiFec().trim().equals("1")) {
                        cWF = oOferta.getDeFec();
                        // getDeFec and getHaFec are yyyymmdd and are shown as dd/mm/yyyy.
                        cWF = cWF.substring(6, 8) + "/" + cWF.substring(4, 6) + "/" + cWF.substring(0, 4);

                        cWF1 = oOferta.getHaFec();
                        cWF1 = cWF1.substring(6, 8) + "/" + cWF1.substring(4, 6) + "/" + cWF1.substring(0, 4);
                        pcOfDes = pcOfDes + MdShared.RPAD(cWF + "-" + cWF1, 30);
                    } else {
                        pcOfDes = pcOfDes + MdShared.RPAD("", 30);
                    }

                    switch (piOfTip) {
                        case 1:
                            pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 2:
                            pcOfDes = pcOfDes + MdShared.RPAD("Promocion A x B ", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 3:
                            pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de articulo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres()) + ")", 40);
                            cWF = "";

                            cQuery1 = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ?" +
                                    " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                            rdr = db.rawQuery(cQuery1, new String[]{oOferta.getObs()});
                            if (rdr.moveToFirst()) {
                                do {
                                    cWF = rdr.getString(0);
                                } while (rdr.moveToNext());
                            } else
                                pcOfCla = "";

                            rdr.close();

                            pcOfDes = pcOfDes + MdShared.RPAD(cWF, 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                            break;

                        case 4:
                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                            // Without the cascade flag, the percentage shown is dDto from the last
                            // discount row read. With the flag, it is the combined pdOfPor.
                            if (!oGeneral.getPlus().substring(4, 5).equals("1"))
                                pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(dDto, 2).trim(), 40);
                            else
                                pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 5:
                            pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 6:
                            pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 7:
                            pcOfDes = pcOfDes + MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 8:
                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 9:
                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;

                        case 10:
                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;
                        case 11:
                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2 Unidad", 40);

                            if (piOfApl == 1)
                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                            if (piOfApl == 2)
                                pcOfDes = pcOfDes + "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            if (piOfApl == 3)
                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;

                        case 12:
                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;
                        default:
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                    }

                }

                // Si siOfe no es "1" no se aplica ninguna
                if (!oArticulo.getSiOfe().trim().equals("1")) pcOfCla = "";

                // A blank key clears type, value and apply code but leaves pdOfPor as set. When no
                // offer row survives at all, this branch is skipped and these fields are not
                // touched.
                if (pcOfCla.trim().equals("")) {
                    piOfTip = 0;
                    pdOfVal = 0;
                    piOfApl = 0;
                    return;
                }

            }

        } catch (Exception e) {
            // Any failure in the lookup clears plYabtnTrz and reports the message in a dialog
            // instead of propagating.
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondionesOFE)", e.getMessage(), getActivity());
        }
    }

}
