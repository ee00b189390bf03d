package jalvolix.uti;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * Receives the submit callbacks of DialogoTRZ, DialogoTexto, DialogoEAN and DialogoPrevi. Its own
 * listener reports cExit and a PedidosLin.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    public SQLiteDatabase db;
    public boolean plYabtnTrz = false;
    public String pcCodArt;
    /**
     * Results of LeeCondiciones; an empty pcCECla means no condition applies.
     */
    private String pcCECla = "", pcCoeDes = "";
    public Articulo oArticulo;
    public Cliente oCliente;
    public PedidosCab oPedidosCab;
    public General oGeneral;
    private float pdCEVal;
    private int piCEApl, piCETip;
    /**
     * Used both as the presentation in CondiLin and as the DE value in the article's CondiExc
     * lookup.
     */
    public int piPress;

    public interface onSubmitListener {
        void setOnSubmitListener(String cExit, PedidosLin oPedidosLin, boolean lpCerrado, boolean lpAntesForzar);
    }

    /**
     * Picks the customer's condition table, which is the lowest level among CondiAsig matches
     * without a CondiExc exception. Then it finds the article's line in that table for the order
     * date and fills pcCECla, pdCEVal, piCEApl, piCETip and pcCoeDes. db, oPedidosCab, oCliente,
     * oArticulo, oGeneral, pcCodArt and piPress must be set first.
     */
    private void LeeCondiciones() {
        String cQuery, cCli, cFecha, lcxCli, lcxTig,
                cTipologia, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c21, c31, c41, c51, c61, c71,
                c81, c91, c101, c111, c121, c131, cClave = "";

        cCli = oPedidosCab.getCliente();
        int iDE = oPedidosCab.getDE();
        int iZon = oCliente.getZona();
        int iCan = oPedidosCab.getCanal();
        int iEstab = oPedidosCab.getEstab();
        int iRutaRep = oPedidosCab.getRutRepa();
        int iRutaMov = oPedidosCab.getRutMov();
        int iAge = oPedidosCab.getAge();
        int iAgencia = oPedidosCab.getAgencia();
        int iVend = oPedidosCab.getVen();
        // Passed through MdShared.LPAD to width 3, like each row's tipología before it goes into
        // the key.
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        int iFide = oPedidosCab.getFide();
        int liFecha, liTip = 0, liNumCon = 0, iNumTab = 0, iNivel = 999, iNivel1 = 999, iNumCon, iNivelLee, iDivi, iFam, iSubf, iGru, iMarca, iFab, iSecc, iExc, iNum;

        cQuery = "";
        // Runs before the first query on db.
        Reabre();

        cFecha = oPedidosCab.getFecha();
        // año mes día
        cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
        // getFecha must be two digits, separator, two digits, separator, four digits. It is
        // reordered from DD/MM/YYYY to YYYYMMDD, so its integer value compares in date order with
        // the period columns.
        liFecha = StringToInteger(cFecha);
        try {
            // TABLAS PARA DESCUENTOS AL CLIENTE

            c1 = "SELECT * FROM CondiAsig WHERE (";
            //--------------------------------------------------- Cliente
            c2 = "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = ? AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = " + iDE + ") ) OR ";
            //--------------------------------------------------- Zonas
            c3 = "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = " + iZon + ") OR ";
            //--------------------------------------------------- Canal
            c4 = "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = " + iCan + ") OR ";
            //--------------------------------------------------- Estab
            c5 = "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = " + iEstab + ") OR ";
            //--------------------------------------------------- Ruta Repar
            c6 = "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = " + iRutaRep + ") OR ";
            //--------------------------------------------------- Ruta Movil
            c7 = "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = " + iRutaMov + ") OR ";
            //--------------------------------------------------- Age
            c8 = "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = " + iAge + ") OR ";
            //--------------------------------------------------- Agencia
            c9 = "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = " + iAgencia + ") OR ";
            //--------------------------------------------------- Tipologia
            c10 = "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            //--------------------------------------------------- Fidelizado
            c11 = "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = " + iFide + ") OR ";
            //--------------------------------------------------- Vendedor
            c12 = "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = " + iVend + ") OR ";
            //--------------------------------------------------- Todos
            c13 = "CondiAsig.fiCondiNiv = 0 )";

            cQuery = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8 + c9 + c10 + c11 + c12 + c13;
            // The two arguments bind in text order: cCli to the Cliente clause and cTipologia to
            // the Tipologia clause. Reordering the clauses requires reordering this array.
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCli, cTipologia});
            if (rdr.moveToFirst()) {
                do {
                    lcxCli = MdShared.LPAD(rdr.getString(3), 10);
                    lcxTig = MdShared.LPAD(rdr.getString(12), 3);
                    cClave = "               ";
                    // Customer exception key: 15 spaces, eight zero fields of 4,3,4,3,3,3,3,3
                    // digits, the customer padded to 10, then the row's columns 4-11, the
                    // tipología and columns 13-14. The lookup prefixes it with "C", and it must
                    // keep this exact layout to match fcCondiExcClave.
                    cClave += String.format(Locale.getDefault(), "%04d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%04d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0)
                            + lcxCli
                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(9))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(10))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(11))
                            + lcxTig
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(14));
                    // A matching CondiExc row excludes this table for this customer and DE. Only
                    // tables without one compete for the best level.
                    cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%04d", rdr.getInt(0)) + " AND CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("C" + cClave) + " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cCli, 15)) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%d", iDE);

                    // Buscamos si hay excepción.
                    iExc = ExecuteScalar(cQuery);

                    // Si hay excepción no hay que mirar esta tabla para el cliente.
                    if (iExc == 0) {
                        iNivelLee = rdr.getInt(2);
                        // Level 0 is the catch-all row. Turning it into 99 lets any specific level
                        // win. The comparison is strict, so the first row read at the best level
                        // is kept. iNivel starts at 999, so any row without an exception beats it.
                        if (iNivelLee == 0) iNivelLee = 99;
                        if (iNivelLee < iNivel) {
                            iNivel = iNivelLee;
                            iNumTab = rdr.getInt(0);
                        }
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // TABLAS PARA DESCUENTOS EN ARTICULOS
            if (iNumTab != 0) {
                iDivi = oArticulo.getDiv();
                iFam = oArticulo.getfam();
                iSubf = oArticulo.getSubf();
                iGru = oArticulo.getGru();
                iMarca = oArticulo.getMar();
                iFab = oArticulo.getFab();
                iSecc = oArticulo.getSecc();
                cClave = "";

                cQuery = "SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%5d", iNumTab) + " AND (";

                // A Prese of 1000 applies to any presentation; otherwise it must equal piPress, as
                // DE 1000 does for the customer.
                c21 = "(CondiLin.fiCondiLNiv = 1 AND CondiLin.fcCondiLArt = ? AND (CondiLin.fiCondiLPrese = 1000 OR CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + ")) OR ";

                // Estudiamos división.
                c31 = "(CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", iDivi) + ") OR ";

                // Estudiamos familia y subfamilia a la vez.
                c41 = "(CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", iFam) + " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", iSubf) + ") OR ";

                // Estudiamos familia.
                c51 = "(CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", iFam) + ") OR ";

                // Estudiamos grupo.
                c61 = "(CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", iGru) + ") OR ";

                // Estudiamos sección.
                c71 = "(CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") OR ";

                // Estudiamos fabricante.
                c81 = "(CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") OR ";

                // Estudiamos marca.
                c91 = "(CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", iMarca) + ") OR ";

                //--------------------------------------------------- Todos.
                c101 = "CondiLin.fiCondiLNiv = 0 )";

                cQuery = cQuery + c21 + c31 + c41 + c51 + c61 + c71 + c81 + c91 + c101;

                // The only placeholder is the article code padded to 15, the width the key slices
                // expect for fcCondiLArt.
                Cursor rdr2 = db.rawQuery(cQuery, new String[]{MdShared.LPAD(pcCodArt, 15)});
                if (rdr2.moveToFirst()) {
                    do {
                        iNumCon = 0;
                        // Each row has twelve periods: start dates in columns 12-23, end dates in
                        // 24-35 and type in 36-47. All are compared as yyyymmdd integers, so
                        // numeric order is date order. iNumCon is 0 at every test, so each
                        // covering period overwrites the previous one and the highest-numbered one
                        // sets liTip and liNumCon.
                        if ((StringToInteger(rdr2.getString(12)) <= liFecha) &&
                                (StringToInteger(rdr2.getString(24)) >= liFecha) && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(36));
                            liNumCon = 1;
                        }
                        if (StringToInteger(rdr2.getString(13)) <= liFecha &&
                                StringToInteger(rdr2.getString(25)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(37));
                            liNumCon = 2;
                        }
                        if (StringToInteger(rdr2.getString(14)) <= liFecha &&
                                StringToInteger(rdr2.getString(26)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(38));
                            liNumCon = 3;
                        }
                        if (StringToInteger(rdr2.getString(15)) <= liFecha &&
                                StringToInteger(rdr2.getString(27)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(39));
                            liNumCon = 4;
                        }
                        if (StringToInteger(rdr2.getString(16)) <= liFecha &&
                                StringToInteger(rdr2.getString(28)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(40));
                            liNumCon = 5;
                        }
                        if (StringToInteger(rdr2.getString(17)) <= liFecha &&
                                StringToInteger(rdr2.getString(29)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(41));
                            liNumCon = 6;
                        }
                        if (StringToInteger(rdr2.getString(18)) <= liFecha &&
                                StringToInteger(rdr2.getString(30)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(42));
                            liNumCon = 7;
                        }
                        if (StringToInteger(rdr2.getString(19)) <= liFecha &&
                                StringToInteger(rdr2.getString(31)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(43));
                            liNumCon = 8;
                        }
                        if (StringToInteger(rdr2.getString(20)) <= liFecha &&
                                StringToInteger(rdr2.getString(32)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(44));
                            liNumCon = 9;
                        }
                        if (StringToInteger(rdr2.getString(21)) <= liFecha &&
                                StringToInteger(rdr2.getString(33)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(45));
                            liNumCon = 10;
                        }
                        if (StringToInteger(rdr2.getString(22)) <= liFecha &&
                                StringToInteger(rdr2.getString(34)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(46));
                            liNumCon = 11;
                        }
                        if (StringToInteger(rdr2.getString(23)) <= liFecha &&
                                StringToInteger(rdr2.getString(35)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(47));
                            liNumCon = 12;
                        }

                        if (liNumCon != 0) {
                            iNivelLee = rdr2.getInt(1);
                            // Same ranking as for customer tables: 0 becomes 99, the lower level
                            // wins, and ties keep the first row read.
                            if (iNivelLee == 0) iNivelLee = 99;
                            // Con esto nos quedamos con el nivel que tiene más peso.
                            if (iNivelLee < iNivel1) {
                                iNivel1 = iNivelLee;

                                piCETip = liTip;
                                // Fixed-width key that later lookups cut apart by offset: article
                                // code 0-15, Prese 15-19, Div 19-22, Fam 22-26, Sub 26-29, Gru
                                // 29-32, Secc 32-35, Fab 35-38, Mar 38-41, period 41-43. Columns
                                // are read as 3, 7, 5, 6, 4 to follow that field order. Column 2
                                // must be 15 characters and each number must fit its width, or
                                // every later substring shifts.
                                cClave = rdr2.getString(2) +
                                        String.format(Locale.getDefault(), "%04d", rdr2.getInt(3)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(7)) +
                                        String.format(Locale.getDefault(), "%04d", rdr2.getInt(5)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(6)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(4)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(8)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(9)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(10)) +
                                        String.format(Locale.getDefault(), "%02d", liNumCon);
                            }
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // cClave is filled only when some row had a period covering the order date.
                if (!cClave.trim().equals("")) {
                    // Undo the 99 mapping so the query matches the level as stored.
                    if (iNivel1 == 99) iNivel1 = 0;

                    // Re-reads the chosen row by every field of the key. Only a positive result
                    // from ExecuteScalar lets the lookup continue.
                    cQuery = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%6d", iNumTab) +
                            " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(), "%01d", iNivel1) +
                            " AND CondiLin.fcCondiLArt = " + DatabaseUtils.sqlEscapeString(cClave.substring(0, 15)) + " AND CondiLin.fiCondiLPrese = " +
                            String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(15, 19))) +
                            " AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(19, 22))) +
                            " AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", StringToInteger(cClave.substring(22, 26))) +
                            " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(26, 29))) +
                            " AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(29, 32))) +
                            " AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(32, 35))) +
                            " AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(35, 38))) +
                            " AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(38, 41)));

                    // Aquí la clave siempre está completada con campos LPAD, valores 0 o código de artículo.
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        // Article exception key: "A", then the key without its two-digit period,
                        // then 44 spaces. Here fiCondiExcDE is compared with piPress, not with the
                        // order's DE.
                        cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("A" + cClave.substring(0, cClave.length() - 2) + "                                            ") + " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%03d", piPress) + " AND CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%05d", iNumTab);
                        iExc = ExecuteScalar(cQuery);

                        // Buscamos si hay excepcion y seguimos la busqueda.
                        if (iExc == 0) {
                            c14 = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
                            c21 = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(), "%05d", iNumTab) + " AND ";
                            c31 = "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(), "%01d", iNivel1) + " AND ";
                            c41 = "CondiSLin.fcCondiSArt = ? AND ";
                            // Values are pasted unquoted from the key, so "0012" reaches SQL as
                            // the number 12. The period comes from the last two characters of the
                            // key.
                            c51 = "CondiSLin.fiCondiSPrese = " + cClave.substring(15, 19) + " AND ";
                            c61 = "CondiSLin.fiCondiSGru = " + cClave.substring(29, 32) + " AND ";
                            c71 = "CondiSLin.fiCondiSFam = " + cClave.substring(22, 26) + " AND ";
                            c81 = "CondiSLin.fiCondiSSub = " + cClave.substring(26, 29) + " AND ";
                            c91 = "CondiSLin.fiCondiSDiv = " + cClave.substring(19, 22) + " AND ";
                            c101 = "CondiSLin.fiCondiSSecc = " + cClave.substring(32, 35) + " AND ";
                            c111 = "CondiSLin.fiCondiSFab = " + cClave.substring(35, 38) + " AND ";
                            c121 = "CondiSLin.fiCondiSMar = " + cClave.substring(38, 41) + " AND ";
                            c131 = "CondiSLin.fiCondiSPer = " + cClave.substring(41, 43);

                            cQuery = c14 + c21 + c31 + c41 + c51 + c61 + c71 + c81 + c91 + c101 + c111 + c121 + c131;

                            Cursor rdr3 = db.rawQuery(cQuery, new String[]{cClave.substring(0, 15)});

                            // With several matching rows, the last one read sets pdCEVal and
                            // piCEApl.
                            if (rdr3.moveToFirst()) {
                                do {
                                    // Stored key: the 43-character cClave, the level in 2 digits
                                    // and the table in 5, 50 characters in all.
                                    pcCECla = cClave + String.format(Locale.getDefault(), "%02d", iNivel1) + String.format(Locale.getDefault(), "%05d", iNumTab);
                                    pdCEVal = rdr3.getFloat(0);
                                    piCEApl = rdr3.getInt(1);
                                } while (rdr3.moveToNext());
                            }
                            rdr3.close();
                        }
                    }

                    // The description is built in fixed blocks: 30 for the table label, 30 blank,
                    // then 40 for the heading, 40 for the value and 40 blank. With iNumTab 12 the
                    // label is "TABLA(000012)" padded to 30.
                    pcCoeDes = MdShared.RPAD("TABLA(" + String.format(Locale.getDefault(), "%06d", iNumTab) + ")", 30);
                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 30);
                    // piCETip comes from the type column of the chosen period. Any value other
                    // than 1-4 leaves only the first 60 characters.
                    switch (piCETip) {
                        case 1:
                            // Porcentaje
                            if (pdCEVal >= 0) {
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Descuento en PVP", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim() + "%", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            } else {
                                // A negative value is shown with its sign removed, under the
                                // Quebranto heading.
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Quebranto en PVP", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal, 2).trim() + "%", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            }
                            break;
                        case 2:
                            // Importe
                            if (pdCEVal >= 0) {
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Descuento", 40);
                                // Amounts and PVP use the decimals from oGeneral.getDeciPre();
                                // percentages and Tarifa always show 2.
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            } else {
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Quebranto", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            }
                            break;
                        case 3:
                            // PVP
                            pcCoeDes = pcCoeDes + MdShared.RPAD("PVP", 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            break;
                        case 4:
                            // Tarifa
                            pcCoeDes = pcCoeDes + MdShared.RPAD("Tarifa", 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim(), 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            break;
                    }
                }
            }

            // Conditions apply only to articles whose SiCE is "1". For any other article the key
            // is dropped, whatever was found.
            if (!oArticulo.getSiCE().trim().equals("1")) pcCECla = "";
            // An empty key resets type, value and apply fields to zero, so no value from an
            // earlier call or a partial match survives.
            if (pcCECla.trim().equals("")) {
                piCETip = 0;
                pdCEVal = 0;
                piCEApl = 0;
            }
        } catch (Exception e) {
            // Any exception ends the lookup, clears plYabtnTrz and shows the message. Fields set
            // before the failure keep their values.
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondiones)", e.getMessage(), getActivity());
        }
    }

}
