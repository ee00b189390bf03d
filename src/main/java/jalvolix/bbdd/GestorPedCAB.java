/*
 * Reads and writes order headers in the PedidosCab table, the order lines in PedidosLin and the
 * per-invoice QR URLs in QRTBAI, all through one SQLiteDatabase handed in by the caller. Most
 * methods pick a single header by a six-part key: fcPedido and fcSerie are bound as ? parameters,
 * while the exercise, centre, terminal and fdNumero are printed into the SQL text. Header rows
 * whose fcPedido is still '' act as pending rows. GrabaCabeOK stamps the order number and payment
 * onto those rows, and LimpiaBlanco deletes any that are left. New IDs for headers and QR rows are
 * computed as the current maximum plus one.
 */
package jalvolix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

import jalvolix.beans.PedidosCab;

public class GestorPedCAB {

    /**
     * The handle is only stored. No method here opens, closes or replaces it, so the caller keeps
     * ownership and must keep it open while this object is in use.
     */
    private SQLiteDatabase bd;

    public GestorPedCAB(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    /**
     * Returns the next header ID as the highest fiPedCab_Ind plus one. Nothing is reserved, so
     * repeated calls return the same number until a row with that ID is inserted.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiPedCab_Ind) FROM PedidosCab", null);

        // MAX over an empty table still yields one row holding NULL, so moveToFirst succeeds. The
        // platform SQLite cursor reads that NULL as 0, which makes the first ID 1.
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }
    /**
     * Removes pending header rows, meaning those whose fcPedido is exactly the empty string. The
     * SELECT only decides whether the DELETE runs, and it is closed on both branches before the
     * delete.
     */
    public void LimpiaBlanco() throws SQLException {
        String cQuery;
        boolean lExiste;
        // The comparison is exact, so a fcPedido made only of spaces is not treated as blank here,
        // although ContarReg's TRIM does exclude it.
        cQuery = "SELECT fcPedido FROM PedidosCab WHERE fcPedido =''";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst())
        {
            lExiste=true;
            c.close();
        }
        else
        {
            lExiste=false;
            c.close();
        }

        if(lExiste)
            bd.execSQL("DELETE FROM PedidosCab WHERE fcPedido = ''");
    }
    /**
     * Loads the header matching the six-part key into a PedidosCab bean and returns null when
     * nothing matches. If several rows match, only the first one the cursor returns is used.
     */
    public PedidosCab leePedido(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery;

        // Each numeric key part is printed into the SQL with the default locale. For example, iEje
        // 2024 gives 2024, iTer 3 gives 03 (the same number once SQLite parses it), and dNum 125
        // gives 125,000000 in a comma-decimal locale. The replace turns that into 125.000000, so a
        // row matches only if its stored fdNumero equals that six-decimal value.
        cQuery = "SELECT * FROM PedidosCab" + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        // The two strings fill the two ? marks in order, pedido first and then serie.
        // String.valueOf on a null String yields the text "null", so a null argument searches for
        // that literal word rather than for SQL NULL.
        Cursor crCAB = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});

        if (crCAB.moveToFirst())
        {
            // Arguments are read by column position from SELECT *, so they depend on the table's
            // declared column order. Positions 92, 93 and 96 to 101 are not read. Adding, removing
            // or reordering columns in PedidosCab shifts every index after the change and must be
            // mirrored here and in the constructor.
            PedidosCab pedidoscab = new PedidosCab(
                    crCAB.getInt(0),
                    crCAB.getString(1),
                    crCAB.getInt(2),
                    crCAB.getString(3),
                    crCAB.getInt(4),
                    crCAB.getInt(5),
                    crCAB.getFloat(6),
                    crCAB.getString(7),
                    crCAB.getString(8),
                    crCAB.getString(9),
                    crCAB.getString(10),
                    crCAB.getInt(11),
                    crCAB.getString(12),
                    crCAB.getString(13),
                    crCAB.getString(14),
                    crCAB.getString(15),
                    crCAB.getString(16),
                    crCAB.getString(17),
                    crCAB.getFloat(18),
                    crCAB.getFloat(19),
                    crCAB.getFloat(20),
                    crCAB.getString(21),
                    crCAB.getFloat(22),
                    crCAB.getFloat(23),
                    crCAB.getFloat(24),
                    crCAB.getFloat(25),
                    crCAB.getInt(26),
                    crCAB.getFloat(27),
                    crCAB.getFloat(28),
                    crCAB.getInt(29),
                    crCAB.getFloat(30),
                    crCAB.getFloat(31),
                    crCAB.getFloat(32),
                    crCAB.getFloat(33),
                    crCAB.getFloat(34),
                    crCAB.getFloat(35),
                    crCAB.getInt(36),
                    crCAB.getInt(37),
                    crCAB.getInt(38),
                    crCAB.getInt(39),
                    crCAB.getInt(40),
                    crCAB.getInt(41),
                    crCAB.getInt(42),
                    crCAB.getString(43),
                    crCAB.getInt(44),
                    crCAB.getInt(45),
                    crCAB.getString(46),
                    crCAB.getFloat(47),
                    crCAB.getInt(48),
                    crCAB.getInt(49),
                    crCAB.getInt(50),
                    crCAB.getFloat(51),
                    crCAB.getString(52),
                    crCAB.getString(53),
                    crCAB.getInt(54),
                    crCAB.getInt(55),
                    crCAB.getInt(56),
                    crCAB.getInt(57),
                    crCAB.getString(58),
                    crCAB.getString(59),
                    crCAB.getString(60),
                    crCAB.getString(61),
                    crCAB.getString(62),
                    crCAB.getString(63),
                    crCAB.getString(64),
                    crCAB.getInt(65),
                    crCAB.getInt(66),
                    crCAB.getFloat(67),
                    crCAB.getFloat(68),
                    crCAB.getString(69),
                    crCAB.getFloat(70),
                    crCAB.getInt(71),
                    crCAB.getInt(72),
                    crCAB.getInt(73),
                    crCAB.getInt(74),
                    crCAB.getFloat(75),
                    crCAB.getFloat(76),
                    crCAB.getString(77),
                    crCAB.getString(78),
                    crCAB.getString(79),
                    crCAB.getString(80),
                    crCAB.getString(81),
                    crCAB.getString(82),
                    crCAB.getFloat(83),
                    crCAB.getFloat(84),
                    crCAB.getString(85),
                    crCAB.getString(86),
                    crCAB.getString(87),
                    crCAB.getString(88),
                    crCAB.getString(89),
                    crCAB.getString(90),
                    crCAB.getString(91),
                    crCAB.getString(94),
                    crCAB.getString(95),
                    crCAB.getString(102),
                    crCAB.getFloat(103),
                    crCAB.getString(104),
                    crCAB.getFloat(105),
                    crCAB.getFloat(106),
                    crCAB.getFloat(107),
                    crCAB.getFloat(108),
                    crCAB.getFloat(109),
                    crCAB.getFloat(110),
                    crCAB.getFloat(111),
                    crCAB.getString(112),
                    crCAB.getString(113),
                    crCAB.getInt(114),
                    crCAB.getString(115));

            crCAB.close();
            return pedidoscab;
        }
        else
        {
            crCAB.close();
            return null;// se comprueba así: if (objMiObjeto == null)
        }
    }
    /**
     * Returns the fcFacPenTRZ value of the matching header. When no header matches, it returns
     * "0", so callers cannot tell a missing order from one whose state is "0".
     */
    public String leeEstado(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery;
        String cRes = "0";
        cQuery = "SELECT fcFacPenTRZ FROM PedidosCab" + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");
        Cursor crCAB = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});

        if (crCAB.moveToFirst())
        {
            // If the stored column is NULL, getString returns null, so the result can be null even
            // though the default is "0".
            cRes = crCAB.getString(0);
        }
        crCAB.close();
        return cRes;
    }
    /**
     * Deletes only the header row for the key. Its lines in PedidosLin are removed separately by
     * BorraLineas.
     */
    public void BorraPedidosCab(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery = "";

        cQuery = "DELETE FROM PedidosCab" + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        // execSQL binds these objects to the ? marks from left to right, which is the same order
        // as pedido and serie in the WHERE clause.
        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});


    }
    /**
     * Marks the header as cancelled by writing the padded literal 'Anulado   ' into fcDocDoc,
     * trailing spaces included. It also sets fcFacPenTRZ to '0', so leeEstado reports "0"
     * afterwards.
     */
    public void MarcaAnulada(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET fcDocDoc = 'Anulado   '" + ", fcFacPenTRZ = '0'" + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Turns every pending header (fcPedido = '') into a numbered order in one UPDATE. It writes
     * the number, fdNumero, the payment split and the promissory-note data. Any row still pending
     * when this runs is stamped, so more than one blank row would all receive the same values.
     */
    public void GrabaCabeOK(String cNumPedido, float dNum, String cFormaNum, float dPagado, float dEfec, String cQuin, String cHoja, float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagareVto) throws SQLException {
        String cQuery;

        // Three number formats are mixed here. fdNumero uses six decimals, fdPagado and fdEfec are
        // rounded to two decimals (10.5 becomes 10.50), and the fdFac amounts are joined with
        // Float.toString. That form always uses a dot, for example 12.5, but switches to exponent
        // form such as 1.0E7 for large values, which SQLite still reads as a number.
        cQuery = "UPDATE PedidosCab SET fcPedido = ?" +
                ", fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".") + ", fcFormaNum = ?" +
                ", fdPagado = " + String.format(Locale.getDefault(),"%.2f",dPagado).replace(",", ".") + ", fdEfec = " + String.format(Locale.getDefault(),"%.2f",dEfec).replace(",", ".") +
                ",fcQuin = ?, fcHR = ?" +
                ", fdFacAppsMovil = " + dAppsMovil + ", fdFacTarjeta = " + dTarjeta + ", fdFacTalon = " + dTalon +
                ", fdFacPagare = " + dPagare + ", fdFacTransferencia = " + dTransferencia +
                ", fdFacPicos = " + dPicos + ", fdFacOtros = " + dOtros +
                ", fcFacPagareNum = ?, fcFacPagaeVto = ?" +
                " WHERE fcPedido = ''";

        // These six values fill the six ? marks in the order they appear in the SET list: number,
        // forma, quin, hoja, note number and note due date.
        bd.execSQL(cQuery, new Object[]{String.valueOf(cNumPedido), String.valueOf(cFormaNum), String.valueOf(cQuin),
                String.valueOf(cHoja), String.valueOf(cPagareNum), String.valueOf(cPagareVto)});
    }
    /**
     * Sets fcFacRepYaServida for the keyed header. The new value is bound first because its ?
     * comes before the two key placeholders in the text.
     */
    public void GrabaCabeServido(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cServido) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET fcFacRepYaServida = ? " + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cServido), String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Writes fcFacPenTRZ, the same column that leeEstado reads and that CerrarFactura and
     * MarcaAnulada reset to '0'.
     */
    public void GrabaEstado(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cAbierta) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET fcFacPenTRZ = ? " + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cAbierta), String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Stores the given text in fcComodin for the keyed header, binding it ahead of pedido and
     * serie to match the placeholder order.
     */
    public void GrabaCabeCash(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cCash) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET fcComodin = ? " + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cCash), String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Writes the three NE fields (albaran, pedido, fecha) in one statement. Five values are bound:
     * the three new values first, then pedido and serie.
     */
    public void GrabaCabeNE(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cAlbaNE, String cPediNE, String cFecNE) throws SQLException {

        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET fcAlbaranNE = ?, fcPedidoNE = ?, fcFechaNE = ? " + " WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cAlbaNE), String.valueOf(cPediNE), String.valueOf(cFecNE),
                String.valueOf(cPedido), String.valueOf(cSer)});
    }

    /**
     * Has no throws clause, but android.database.SQLException is unchecked, so a failing statement
     * still propagates to the caller exactly as in the other methods.
     */
    public void GrabaTOTALES(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, float dBasIVA, float dCuoIVA, float dCuoREQ, float dBasesPV, float dBruto, float dLogPes, float dLogVol, float dLogImp, float dImpLog, float dFinan, float dPorIvaFin, float dFinCiva, float dPorReqFin, float dFinReq, float dGesImp, float dFianza) {


        String cQuery = "";

        // Every total is rounded to two decimals in the default locale, and the comma is swapped
        // for a dot. For example, 1234.5 in a comma-decimal locale prints as 1234,50 and is stored
        // as 1234.50. Only the two key strings are bound.
        cQuery = "UPDATE PedidosCab SET fdBasesIVA = " + String.format(Locale.getDefault(),"%.2f",dBasIVA).replace(",", ".")
                + ",fdCuotasIVA = " + String.format(Locale.getDefault(),"%.2f",dCuoIVA).replace(",", ".")
                + ",fdCuotasREQ = " + String.format(Locale.getDefault(),"%.2f",dCuoREQ).replace(",", ".")
                + ",fdPVBases = " + String.format(Locale.getDefault(),"%.2f",dBasesPV).replace(",", ".")
                + ",fdBruto = " + String.format(Locale.getDefault(),"%.2f",dBruto).replace(",", ".")
                + ",fdLogCPeso = " + String.format(Locale.getDefault(),"%.2f",dLogPes).replace(",", ".")
                + ",fdLogCVolumen = " + String.format(Locale.getDefault(),"%.2f",dLogVol).replace(",", ".")
                + ",fdLogCImporte = " + String.format(Locale.getDefault(),"%.2f",dLogImp).replace(",", ".")
                + ",fdLogImporte = " + String.format(Locale.getDefault(),"%.2f",dImpLog).replace(",", ".")
                + ",fdFinImp = " + String.format(Locale.getDefault(),"%.2f",dFinan).replace(",", ".")
                + ",fdFinPorIva = " + String.format(Locale.getDefault(),"%.2f",dPorIvaFin).replace(",", ".")
                + ",fdFinCiva = " + String.format(Locale.getDefault(),"%.2f",dFinCiva).replace(",", ".")
                + ",fdFinPorReq = " + String.format(Locale.getDefault(),"%.2f",dPorReqFin).replace(",", ".")
                + ",fdFinCreq = " + String.format(Locale.getDefault(),"%.2f",dFinReq).replace(",", ".")
                + ",fdGesFacImp = " + String.format(Locale.getDefault(),"%.2f",dGesImp).replace(",", ".")
                + ",fdFianza = " + String.format(Locale.getDefault(),"%.2f",dFianza).replace(",", ".")
                + " WHERE fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) + " AND PedidosCab.fiTermi = " +
                String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});

    }
    /**
     * Rewrites the payment split of an already numbered header found by its key. It uses the same
     * formats as GrabaCabeOK: two decimals for fdPagado and fdEfec, and Float.toString for the
     * fdFac amounts.
     */
    public void GrabaCabePagado(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, float dPagado, float dEfectivo, float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagareVto) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab SET " +
                "fdPagado = " + String.format(Locale.getDefault(),"%.2f",dPagado).replace(",", ".") +
                ", fdEfec = " + String.format(Locale.getDefault(),"%.2f",dEfectivo).replace(",", ".") +
                ", fdFacAppsMovil = " + dAppsMovil + ", fdFacTarjeta = " + dTarjeta + ", fdFacTalon = " + dTalon +
                ", fdFacPagare = " + dPagare + ", fdFacTransferencia = " + dTransferencia + ", fdFacPicos = " + dPicos + ", fdFacOtros = " + dOtros +
                ", fcFacPagareNum = ?, fcFacPagaeVto = ?" +
                " WHERE fcPedido = ? AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        // The note number and due date come first because their placeholders sit in the SET part,
        // before the pedido and serie placeholders of the WHERE.
        bd.execSQL(cQuery, new Object[]{String.valueOf(cPagareNum), String.valueOf(cPagareVto),
                String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Deletes the lines of one order from PedidosLin. That table names its key columns fcPed,
     * fcSer, fiCen, fiTer and fdNum, but they are formatted the same way as the header key.
     */
    public void BorraLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery = "";

        cQuery = "DELETE FROM PedidosLin" + " WHERE PedidosLin.fcPed = ?" + "  AND PedidosLin.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosLin.fcSer = ?" +
                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Closes the invoice by setting fcFacPenTRZ to '0'. It touches no other column.
     */
    public void CerrarFactura(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET  fcFacPenTRZ = '0' WHERE PedidosCab.fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " +
                String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Returns true when at least one header already carries this fcQuin value, and false
     * otherwise. The cursor is closed on both branches before the result is returned.
     */
    public boolean Repetida(String cQuin) throws SQLException {

        String cQuery = "";
        cQuery = "SELECT fcQuin FROM PedidosCab" + " WHERE PedidosCab.fcQuin = ?";
        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cQuin)});

        boolean lRes;
        if (c.moveToFirst())
        {
            lRes = true;
            c.close();
        }
        else
        {
            lRes = false;
            c.close();
        }
        return lRes;
    }
    /**
     * Overwrites fcHR for the keyed header, the same column that GrabaCabeOK fills from cHoja.
     */
    public void GrabaAlbCir(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cAlbCir) throws SQLException {
        String cQuery = "";

        cQuery = "UPDATE PedidosCab" + " SET fcHR = ? WHERE fcPedido = ?" + " AND PedidosCab.fiEje = " +
                String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" + " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) + " AND PedidosCab.fdNumero = " +
                String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cAlbCir), String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * The payment-form code is an int joined straight into the text, so it becomes a plain integer
     * literal with no locale formatting.
     */
    public void ActuFormaPago(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iFormPago) throws SQLException {
        String cQuery;

        cQuery = "UPDATE PedidosCab" + " SET fiForPago = " + iFormPago + " WHERE fcPedido = ?" +
                "  AND PedidosCab.fiEje = " + String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                "  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");


        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Counts the headers whose fcPedido is not blank after trimming, so pending rows with '' or
     * only spaces are left out. The rows are fetched and counted through getCount rather than with
     * COUNT.
     */
    public int ContarReg()
    {
        String cQuery;

        cQuery = "SELECT fcPedido FROM PedidosCab where TRIM(fcPedido) <> ''";
        Cursor c = bd.rawQuery(cQuery, null);
        int iTotal = c.getCount();
        c.close();
        return iTotal;
    }
    /**
     * Sets fiPedEnviado to 1 for the keyed header. MarcarNOEnviada writes 0 through the same key.
     */
    public void MarcarEnviada(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        String cQuery;

        cQuery = "UPDATE PedidosCab" + " SET fiPedEnviado = 1 WHERE fcPedido = ?" +
                "  AND PedidosCab.fiEje = " + String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                "  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }
    /**
     * Resets fiPedEnviado to 0, reversing MarcarEnviada for the same key.
     */
    public void MarcarNOEnviada(String cPedido, int iEje, String cSer, int iCen , int iTer , float dNum) throws SQLException {
        String cQuery;

        cQuery = "UPDATE PedidosCab" + " SET fiPedEnviado = 0 WHERE fcPedido = ?" +
                "  AND PedidosCab.fiEje = " + String.format(Locale.getDefault(),"%04d",iEje ) + " AND PedidosCab.fcSerie = ?" +
                "  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }

    //TBAI
    public void GrabaTBAI(int iEje, String cSer, int iCen, int iTer, float dNum, String cTBAI) {
        String cQuery = "";
        // The WHERE clause has no fcPedido condition, so every header matching exercise, series,
        // centre, terminal and number receives this fcTBAI value. Only the TBAI text and the serie
        // are bound.
        cQuery = "UPDATE PedidosCab SET fcTBAI = ? WHERE " +
                " PedidosCab.fiEje = " + String.format(Locale.getDefault(),"%04d",iEje ) +
                " AND PedidosCab.fcSerie = ?" +
                "  AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",iCen ) +
                " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",iTer ) +
                " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",", ".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cTBAI), String.valueOf(cSer)});
    }
    /**
     * Appends a QR row whose ID comes from siguienteIDQR. No existing row is checked first, so
     * calling it twice for the same invoice stores two rows, and ExisteQR returns whichever one
     * the cursor yields first.
     */
    public void GrabarURLQR(int iEje, String cSer, int iCen, int iTer, float dNum, String cURLTBAI) {
        int iUltimoID = siguienteIDQR();

        // Exercise, centre and terminal go in as plain integers, and dNum goes in through
        // Float.toString, for example 125.0. ExisteQR builds its filter the same way, so a value
        // written here is compared in the same textual form.
        String cQuery = "INSERT INTO QRTBAI(fi_ind ,fiEjer ,fcSerie ,fiCentro ,fiTerminal ,fdNumero,fcURL\t) " +
                "VALUES (" + iUltimoID + "," + iEje + ",?" +
                "," + iCen + "," + iTer + "," + dNum +
                ",?)";

        bd.execSQL(cQuery, new Object[]{String.valueOf(cSer), String.valueOf(cURLTBAI)});
    }
    /**
     * Same maximum-plus-one scheme as siguienteID, applied to the fi_ind column of QRTBAI.
     */
    public int siguienteIDQR() throws SQLException {
        int ultimoPed = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fi_ind) FROM QRTBAI", null);

        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }
    /**
     * Returns the stored QR URL for the invoice key, or "" when no row matches. Any exception is
     * caught and shown to the user as a long Toast on the given activity, which also leaves the
     * result "". So an empty string can mean either "not found" or "failed".
     */
    public String ExisteQR(int iEje, String cSer, int iCen, int iTer, float dNum, Activity activity) {
        String cQR = "";
        try {
            String cQ = "SELECT * FROM QRTBAI WHERE fiEjer = " + iEje + " AND fcSerie = ? AND fiCentro = " + iCen +
                    " AND fiTerminal = " + iTer + " AND fdNumero = " + dNum;
            Cursor cur = bd.rawQuery(cQ, new String[]{String.valueOf(cSer)});

            if (cur.moveToFirst()) {
                // Reads position 6 of SELECT *. That is fcURL if the table declares its columns in
                // the order GrabarURLQR lists them.
                cQR = cur.getString(6);
            } else {
                cQR = "";
            }
            cur.close();
        } catch (Exception e) {
            // The activity is needed only here, as the context for the Toast. The message is built
            // from the exception's text.
            Toast.makeText(activity, "ERROR (EcisteQR) " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return cQR;
    }
}
