/*
 * Keeps the AlmacenTRZ table in step with order and transfer lines; each of its rows holds a
 * quantity triple (fdTRZCanti, fdTRZUnd, fdTRZSinMulti) per article code, presentation and lot.
 * ActuAlmaTRZ applies one line's movement directly from its arguments. SubLineas, AnulaLineaLotes,
 * BorraTodo and AnuLinLotesTras walk lot rows in PedLinTRZ or TrasLinTRZ and fetch the article,
 * presentation and flag from PedidosLin or TrasLin. For each lot they then add or subtract the
 * quantities on the matching AlmacenTRZ row. A row whose fdTRZCanti reaches exactly zero is
 * deleted, and new rows get their key from siguienteID. leeAlmacenTRZ reads one row back as an
 * AlmacenTRZ bean.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.AlmacenTRZ;
import jalvolix.beans.MdShared;

public class GestorAlmacenTRZ {
    /**
     * Database handle supplied by the caller and used by every method. No method here opens a
     * transaction, so the SELECT, then UPDATE/DELETE/INSERT sequences are only atomic if the
     * caller wraps them in one.
     */
    private SQLiteDatabase bd;
    public GestorAlmacenTRZ(SQLiteDatabase db){
        this.bd = db;
    }

    /**
     * Returns the next key for fiTRZ_Ind as the current maximum plus one. For example, with a
     * highest stored value of 41 it returns 42. The value is read here but written by the caller's
     * INSERT, so two inserts with no write in between would get the same number.
     */
    public int siguienteID() throws SQLException {
        int ultimaReca = 0;
        // An aggregate without GROUP BY yields one row even on an empty table, with a NULL that
        // getInt reads as 0, so an empty table gives 1.
        Cursor c = bd.rawQuery("SELECT MAX(fiTRZ_Ind) FROM AlmacenTRZ", null);
        if (c.moveToFirst()) {
            ultimaReca = c.getInt(0);
            c.close();
        }
        return ultimaReca + 1;
    }

    /**
     * Reports whether at least one AlmacenTRZ row matches the article code and presentation,
     * across all lots. The code is compared exactly as passed, with no padding applied, unlike
     * leeAlmacenTRZ.
     */
    public boolean HayTRZ(String cArti, int iPres) throws SQLException {
        boolean lRes = false;
        // The presentation is written as a zero-padded numeric literal: 7 becomes 007, which
        // SQLite still reads as the number 7, so the padding does not change the match.
        String cQuery = "SELECT fcTRZCodigo " +
                "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArti + "' " +
                "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres);
        Cursor cursor = bd.rawQuery(cQuery, null);
        if (cursor.moveToFirst()) {
            do {
                lRes = true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lRes;
    }

    /**
     * Applies one line's movement to the stock row for article, presentation and lot. It reads the
     * current quantities, or starts from zero if no row exists, and adjusts them by the salida and
     * entrada triples according to cRecu, cRecuAntes and cTipo. It then updates, deletes or
     * inserts the row. The four date strings are written on update and insert. cAnula is not read.
     */
    public void ActuAlmaTRZ(String cArti, int iPres, String cLote, String cFecCad, String cFecCon, String cFecEnv, String cFecFab, float dCanSalida, float dUniSalida, float dSinSalida, String cRecu, float dCanEntrada, float dUniEntrada, float dSinEntrada, String cTipo, String cRecuAntes, int iDeciCan, String cAnula) throws SQLException {
        // A blank or all-space lot means the line carries no lot, and the method returns without
        // touching the table.
        if (!cLote.trim().equals("")) {
            // Every lookup, update, delete and insert below uses this LPAD form of the lot with
            // width 20. The stored fcTRZLote values must be in the same form to match.
            String cLote1 = MdShared.LPAD(cLote, 20);
            float dCanYa = 0, dUniYa = 0, dSinYa = 0;
            boolean lYa = false;
            int iNum = 0;
            String cQuery = "SELECT fcTRZCodigo " +
                    "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArti + "' " +
                    "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " " +
                    "AND AlmacenTRZ.fcTRZLote = '" + cLote1 + "'";
            // Only counts the matching rows; any count above zero sets lYa and decides later
            // between update or delete and insert.
            Cursor cursor = bd.rawQuery(cQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (iNum != 0) {
                lYa = true;
                String cQuery1 = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti " +
                        "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArti + "' " +
                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " " +
                        "AND AlmacenTRZ.fcTRZLote = '" + cLote1 + "'";
                // If several rows share the key, the loop keeps the last row's values. The UPDATE
                // or DELETE below then affects all of them.
                Cursor cursor1 = bd.rawQuery(cQuery1, null);
                if (cursor1.moveToFirst()) {
                    do {
                        dCanYa = cursor1.getFloat(0);
                        dUniYa = cursor1.getFloat(1);
                        dSinYa = cursor1.getFloat(2);
                    } while (cursor1.moveToNext());
                }
                cursor1.close();

            }
            // With cRecu "R", type "D" adds the salida triple and any other type subtracts it. For
            // example, a stock of 10 with type "A" and dCanSalida 3 becomes 7.
            if (cRecu.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dSinYa = dSinYa + dSinSalida;
                    dCanYa = dCanYa + dCanSalida;
                    dUniYa = dUniYa + dUniSalida;
                } else {
                    dSinYa = dSinYa - dSinSalida;
                    dCanYa = dCanYa - dCanSalida;
                    dUniYa = dUniYa - dUniSalida;
                }
            }
            // Applied after the cRecu step and with the opposite signs, adding back entrada
            // quantities for types other than "D". Continuing the example, with cRecuAntes "R" and
            // dCanEntrada 2 the stock becomes 7 + 2 = 9. If neither flag is "R" the quantities are
            // left as read.
            if (cRecuAntes.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dCanYa = dCanYa - dCanEntrada;
                    dUniYa = dUniYa - dUniEntrada;
                    dSinYa = dSinYa - dSinEntrada;
                } else {
                    dCanYa = dCanYa + dCanEntrada;
                    dUniYa = dUniYa + dUniEntrada;
                    dSinYa = dSinYa + dSinEntrada;
                }
            }
            if (lYa) {
                String cQuery1;
                // Only fdTRZCanti decides deletion, with an exact float comparison, so a residue
                // such as 0.0001 from float arithmetic keeps the row.
                if (dCanYa == 0) {
                    cQuery1 = "DELETE FROM AlmacenTRZ " +
                            " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArti + "' " +
                            "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " " +
                            "AND AlmacenTRZ.fcTRZLote = '" + cLote1 + "'";
                } else {
                    // fdTRZCanti keeps iDeciCan decimals, while units and sin-multi are rounded to
                    // whole numbers by FloatToString. For example, dUniYa 2.6 is written as 3.
                    cQuery1 = "UPDATE AlmacenTRZ SET " +
                            "fdTRZCanti = " + FloatToString(dCanYa, iDeciCan) + ", fdTRZUnd = " + FloatToString(dUniYa, 0) + ", fdTRZSinMulti = " + FloatToString(dSinYa, 0) + ", " +
                            "fcTRZFecCad = '" + cFecCad + "',fcTRZFecCon = '" + cFecCon + "',fcTRZFecEnv = '" + cFecEnv + "',fcTRZFecFab = '" + cFecFab + "' " +
                            "WHERE AlmacenTRZ.fcTRZCodigo = '" + cArti + "' " +
                            "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " " +
                            "AND AlmacenTRZ.fcTRZLote = '" + cLote1 + "'";
                }
                bd.execSQL(cQuery1);
            } else {
                // No row existed, so the quantities started from zero. A movement of 3 subtracted
                // under cRecu "R" is therefore inserted as -3. fcTRZOtros, fcTRZLoteInt and
                // fcTRZFecAlta are stored empty.
                int iInd = siguienteID();
                String cQ = "INSERT INTO AlmacenTRZ( fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti, fcTRZLoteInt, fcTRZFecAlta) " +
                        "VALUES (" + String.format(Locale.getDefault(), "%d", iInd) + ",'" + cArti + "'," + String.format(Locale.getDefault(), "%03d", iPres) + ",'" + cLote1 + "','" + cFecCad + "','" + cFecCon + "','" + cFecEnv + "','" + cFecFab + "','',"
                        + FloatToString(dUniYa, 0) + "," + FloatToString(dSinYa, 0) + "," + FloatToString(dCanYa, iDeciCan) + ",'','')";
                bd.execSQL(cQ);
            }
        }
    }

    /**
     * Reapplies the stock effect of all lot rows of one order, as given by the order key fields,
     * whose fiTRZSub differs from the literal '  0'. cAccion "+" combined with cTipo picks the
     * sign. Only existing AlmacenTRZ rows are changed: a lot with no stock row is skipped, unlike
     * in AnulaLineaLotes and BorraTodo. cDOS is not read.
     */
    public void SubLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cAccion, String cTipo, String cDOS, int iDeciCan) throws SQLException {
        int iPress = 0, iLin, iSubLin;
        float dCan, dUnd, dSin;
        String cLote, cAnula, cCAduca, cEnvase, cFabricacion;
        String cArticulo = "";
        String cRecupe = "";
        // These formats are repeated in the PedidosLin query. The year has four digits, the
        // terminal has two and the centre has no padding. %f gives six decimals, so dNum 12
        // becomes 12.000000.
        String sEje = String.format(Locale.getDefault(), "%04d", iEje);
        String sCen = String.format(Locale.getDefault(), "%d", iCen);
        String sTer = String.format(Locale.getDefault(), "%02d", iTer);
        String sNum = String.format(Locale.getDefault(), "%f", dNum);
        String sComa = ",";
        // The comma replacement matters only in locales whose decimal separator is a comma. There
        // %f would give 12,000000, which would break the SQL.
        String cQuery = "SELECT * FROM PedLinTRZ " +
                "WHERE PedLinTRZ.fcTRZPedido = '" + cPedido + "' AND PedLinTRZ.fiTRZEje = " + sEje + " " +
                " AND PedLinTRZ.fcTRZSerie = '" + cSer + "' AND PedLinTRZ.fiTRZCentro = " + sCen + "  AND PedLinTRZ.fiTRZTermi = " + sTer + " " +
                " AND PedLinTRZ.fdTRZNumero = " + sNum.replace(",", ".") + " " +
                " AND PedLinTRZ.fiTRZSub <> '  0'";
        Cursor rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                // Fixed positions in SELECT * of PedLinTRZ: 7 and 8 are the line and subline,
                // which identify the PedidosLin row. Reordering that table's columns would shift
                // every getX index below.
                iLin = rdr.getInt(7);
                iSubLin = rdr.getInt(8);

                String cQ = "SELECT fcArticulo, fiPress, fcRecu " +
                        "FROM PedidosLin WHERE PedidosLin.fcPed = '" + cPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) + " " +
                        " AND PedidosLin.fcSer = '" + cSer + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen) + " " +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) + " " +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(sComa, ".") + " " +
                        " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", iLin) + " " +
                        " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", iSubLin);

                Cursor c1 = bd.rawQuery(cQ, null);
                // If no PedidosLin row matches, cArticulo, iPress and cRecupe keep the values from
                // the previous trz row. They start as empty strings and zero, so an unmatched
                // first row fails the "R" check and is skipped.
                if (c1.moveToFirst()) {
                    do {
                        cArticulo = c1.getString(0);
                        iPress = c1.getInt(1);
                        cRecupe = c1.getString(2);
                    } while (c1.moveToNext());
                }
                c1.close();

                // Positions 10, 11 and 12 are units, sin-multi and quantity, and 13 is the lot.
                // The lot goes through the same LPAD(…, 20) form used by ActuAlmaTRZ, so the stock
                // lookup keys match. Columns 14 to 17 are read but not used.
                dCan = rdr.getFloat(12);
                dUnd = rdr.getFloat(10);
                dSin = rdr.getFloat(11);
                cLote = rdr.getString(13);
                cLote = MdShared.LPAD(cLote, 20);
                cCAduca = rdr.getString(14);
                cEnvase = rdr.getString(15);
                cFabricacion = rdr.getString(16);
                cAnula = rdr.getString(17);
                // Only lines flagged "R" and whose article is not "***" move stock.
                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    String cQuery1 = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti " +
                            "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                            "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                            "AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                    Cursor c11 = bd.rawQuery(cQuery1, null);
                    if (c11.moveToFirst()) {
                        do {
                            float dCanActu = c11.getFloat(0);
                            float dUndActu = c11.getFloat(1);
                            float dSinActu = c11.getFloat(2);
                            // Sign table: "+" with "V" subtracts, "+" with another type adds, and
                            // any other action reverses both. For example, a stock of 10 and a
                            // line of 4 gives 6 for "+"/"V" and 14 for "-"/"V".
                            if (cAccion.trim().equals("+")) {
                                if (cTipo.trim().equals("V")) {
                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                    dSinActu = dSinActu - dSin;
                                } else {
                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                    dSinActu = dSinActu + dSin;
                                }
                            } else {
                                if (cTipo.trim().equals("V")) {
                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                    dSinActu = dSinActu + dSin;
                                } else {
                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                    dSinActu = dSinActu - dSin;
                                }
                            }
                            String cQuery2;
                            // The write uses the same key as the read, so a zero result removes
                            // every duplicate row for that lot, not just the one being iterated.
                            if (dCanActu == 0) {
                                cQuery2 = "DELETE FROM AlmacenTRZ " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            } else {
                                cQuery2 = "UPDATE AlmacenTRZ SET " +
                                        "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan) + ", fdTRZUnd = " + FloatToString(dUndActu, 0) + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0) + " " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            }
                            bd.execSQL(cQuery2);
                        } while (c11.moveToNext());
                    }
                    c11.close();
                }

            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Reverses the stock effect of one order line and subline. Type "V" adds the quantities back
     * and any other type subtracts them. When no stock row exists for the lot, it inserts one that
     * starts from zero, with the dates left empty. Rows are processed in fiTRZNum order.
     */
    public void AnulaLineaLotes(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cTipo, int iLin, int iSubLin, int iDeciCan) throws SQLException {
        int iPress = 0, iLin1, iSubLin1;
        float dCan, dUnd, dSin;
        String cLote, cAnula, cCAduca, cEnvase, cFabricacion;
        String cArticulo = "";
        String cRecupe = "";
        String sEje = String.format(Locale.getDefault(), "%04d", iEje);
        String sCen = String.format(Locale.getDefault(), "%d", iCen);
        String sTer = String.format(Locale.getDefault(), "%02d", iTer);
        String sNum = String.format(Locale.getDefault(), "%f", dNum);
        String sLin = String.format(Locale.getDefault(), "%03d", iLin);
        String sSubLin = String.format(Locale.getDefault(), "%03d", iSubLin);
        String sComa = ",";
        // Unlike SubLineas, this query filters on one specific line and subline and puts no
        // condition on the literal '  0'.
        String cQuery = "SELECT * FROM PedLinTRZ " +
                " WHERE PedLinTRZ.fcTRZPedido = '" + cPedido + "' " +
                " AND PedLinTRZ.fiTRZEje = " + sEje + " " +
                " AND PedLinTRZ.fcTRZSerie = '" + cSer + "' " +
                " AND PedLinTRZ.fiTRZCentro = " + sCen + " " +
                " AND PedLinTRZ.fiTRZTermi = " + sTer + " " +
                " AND PedLinTRZ.fdTRZNumero = " + sNum.replace(",", ".") + " " +
                " AND PedLinTRZ.fiTRZLin = " + sLin + " " +
                " AND PedLinTRZ.fiTRZSub = " + sSubLin +
                " ORDER BY fiTRZNum ";
        Cursor rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                iLin1 = rdr.getInt(7);
                iSubLin1 = rdr.getInt(8);

                String cQ = "SELECT fcArticulo, fiPress, fcRecu " +
                        "FROM PedidosLin WHERE PedidosLin.fcPed = '" + cPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) + " " +
                        " AND PedidosLin.fcSer = '" + cSer + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen) + " " +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) + " " +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(sComa, ".") + " " +
                        " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", iLin1) + " " +
                        " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", iSubLin1);

                Cursor c1 = bd.rawQuery(cQ, null);
                if (c1.moveToFirst()) {
                    do {
                        cArticulo = c1.getString(0);
                        iPress = c1.getInt(1);
                        cRecupe = c1.getString(2);
                    } while (c1.moveToNext());
                }
                c1.close();

                dCan = rdr.getFloat(12);
                dUnd = rdr.getFloat(10);
                dSin = rdr.getFloat(11);
                cLote = rdr.getString(13);
                cLote = MdShared.LPAD(cLote, 20);
                cCAduca = rdr.getString(14);
                cEnvase = rdr.getString(15);
                cFabricacion = rdr.getString(16);
                cAnula = rdr.getString(17);
                String cQuery2;
                // Same article and flag check as SubLineas, with the same carry-over of values
                // when the PedidosLin lookup finds nothing.
                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    String cQuery1 = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti " +
                            "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                            "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                            "AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                    Cursor c11 = bd.rawQuery(cQuery1, null);
                    if (c11.moveToFirst()) {
                        do {
                            float dCanActu = c11.getFloat(0);
                            float dUndActu = c11.getFloat(1);
                            float dSinActu = c11.getFloat(2);
                            // This is the "-" branch of SubLineas: "V" increases stock and other
                            // types decrease it. For example, a stock of 10 and a line of 4 of
                            // type "V" gives 14.
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUndActu + dUnd;
                                dCanActu = dCanActu + dCan;
                                dSinActu = dSinActu + dSin;
                            } else {
                                dUndActu = dUndActu - dUnd;
                                dCanActu = dCanActu - dCan;
                                dSinActu = dSinActu - dSin;
                            }
                            if (dCanActu == 0) {
                                cQuery2 = "DELETE FROM AlmacenTRZ " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            } else {
                                cQuery2 = "UPDATE AlmacenTRZ SET " +
                                        "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan) + ", fdTRZUnd = " + FloatToString(dUndActu, 0) + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0) + " " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            }
                            bd.execSQL(cQuery2);
                        } while (c11.moveToNext());
                    } else {
                        // No stock row for this lot yet: create it with the line's quantities
                        if (!cTipo.trim().equals("V")) {
                            // Negating the line quantities makes the inserted row equal what a
                            // subtraction from zero would give. For example, a non-"V" line of 5
                            // is inserted as -5, and a "V" line of 5 as +5.
                            dUnd = 0 - dUnd;
                            dCan = 0 - dCan;
                            dSin = 0 - dSin;
                        }
                        // A zero line quantity produces no insert, so empty stock rows are not
                        // created.
                        if (dCan != 0) {
                            // The key is taken just before the insert. An earlier insert in the
                            // same loop has already been written, so MAX picks it up and the next
                            // key is one higher.
                            int iInd = siguienteID();
                            cQuery2 = "INSERT INTO AlmacenTRZ( fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti, fcTRZLoteInt, fcTRZFecAlta) " +
                                    "VALUES (" + String.format(Locale.getDefault(), "%d", iInd) + ",'" + cArticulo + "'," + String.format(Locale.getDefault(), "%03d", iPress) + ",'" + cLote + "','','','','',''," +
                                    FloatToString(dUnd, 0) + "," + FloatToString(dSin, 0) + "," + FloatToString(dCan, iDeciCan) + ",'','')";
                            bd.execSQL(cQuery2);
                        }
                    }
                    c11.close();
                }

            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Reverses the stock effect of every lot row of an order, for all lines and sublines with no
     * fiTRZSub filter, in fiTRZNum order. It applies the same sign rules, zero-delete and
     * insert-if-missing logic as AnulaLineaLotes.
     */
    public void BorraTodo(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cTipo, int iDeciCan) throws SQLException {
        int iPress = 0, iLin, iSubLin;
        float dCan, dUnd, dSin;
        String cLote, cAnula, cCAduca, cEnvase, cFabricacion;
        String cArticulo = "";
        String cRecupe = "";
        String sEje = String.format(Locale.getDefault(), "%04d", iEje);
        String sCen = String.format(Locale.getDefault(), "%d", iCen);
        String sTer = String.format(Locale.getDefault(), "%02d", iTer);
        String sNum = String.format(Locale.getDefault(), "%f", dNum);
        String sComa = ",";
        // Only the six order key fields restrict this query, so sublines with the value 0 are
        // included too, whereas SubLineas leaves them out.
        String cQuery = "SELECT * FROM PedLinTRZ " +
                " WHERE PedLinTRZ.fcTRZPedido = '" + cPedido + "' " +
                " AND PedLinTRZ.fiTRZEje = " + sEje + " " +
                " AND PedLinTRZ.fcTRZSerie = '" + cSer + "' " +
                " AND PedLinTRZ.fiTRZCentro = " + sCen + " " +
                " AND PedLinTRZ.fiTRZTermi = " + sTer + " " +
                " AND PedLinTRZ.fdTRZNumero = " + sNum.replace(",", ".") +
                " ORDER BY fiTRZNum ";
        Cursor rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                iLin = rdr.getInt(7);
                iSubLin = rdr.getInt(8);

                String cQ = "SELECT fcArticulo, fiPress, fcRecu " +
                        "FROM PedidosLin WHERE PedidosLin.fcPed = '" + cPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) + " " +
                        " AND PedidosLin.fcSer = '" + cSer + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen) + " " +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) + " " +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(sComa, ".") + " " +
                        " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", iLin) + " " +
                        " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", iSubLin);

                Cursor c1 = bd.rawQuery(cQ, null);
                if (c1.moveToFirst()) {
                    do {
                        cArticulo = c1.getString(0);
                        iPress = c1.getInt(1);
                        cRecupe = c1.getString(2);
                    } while (c1.moveToNext());
                }
                c1.close();

                dCan = rdr.getFloat(12);
                dUnd = rdr.getFloat(10);
                dSin = rdr.getFloat(11);
                cLote = rdr.getString(13);
                cLote = MdShared.LPAD(cLote, 20);
                cCAduca = rdr.getString(14);
                cEnvase = rdr.getString(15);
                cFabricacion = rdr.getString(16);
                cAnula = rdr.getString(17);

                // Lines whose PedidosLin flag is not "R", or whose article is "***", are skipped.
                // A lookup that finds no row reuses the previous row's values.
                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    String cQuery1 = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti " +
                            "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                            "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                            "AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                    Cursor c11 = bd.rawQuery(cQuery1, null);
                    if (c11.moveToFirst()) {
                        do {
                            float dCanActu = c11.getFloat(0);
                            float dUndActu = c11.getFloat(1);
                            float dSinActu = c11.getFloat(2);
                            // For example, a stock of 3 with a "V" line of 2 becomes 5. A non-"V"
                            // line of 3 brings it to 0, which deletes the row.
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUndActu + dUnd;
                                dCanActu = dCanActu + dCan;
                                dSinActu = dSinActu + dSin;
                            } else {
                                dUndActu = dUndActu - dUnd;
                                dCanActu = dCanActu - dCan;
                                dSinActu = dSinActu - dSin;
                            }
                            String cQuery2;
                            if (dCanActu == 0) {
                                cQuery2 = "DELETE FROM AlmacenTRZ " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            } else {
                                cQuery2 = "UPDATE AlmacenTRZ SET " +
                                        "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan) + ", fdTRZUnd = " + FloatToString(dUndActu, 0) + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0) + " " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            }
                            bd.execSQL(cQuery2);
                        } while (c11.moveToNext());
                    } else {
                        // No stock row for this lot yet: create it with the line's quantities
                        if (!cTipo.trim().equals("V")) {
                            dUnd = 0 - dUnd;
                            dCan = 0 - dCan;
                            dSin = 0 - dSin;
                        }
                        // Here the quantity has already been negated for non-"V" types. A line of
                        // 0 produces nothing, and a non-zero one creates the lot with empty dates.
                        if (dCan != 0) {
                            int iInd = siguienteID();
                            String cQuery2 = "INSERT INTO AlmacenTRZ( fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti, fcTRZLoteInt, fcTRZFecAlta) " +
                                    "VALUES (" + String.format(Locale.getDefault(), "%d", iInd) + ",'" + cArticulo + "'," + String.format(Locale.getDefault(), "%03d", iPress) + ",'" + cLote + "','','','','',''," +
                                    FloatToString(dUnd, 0) + sComa + FloatToString(dSin, 0) + sComa + FloatToString(dCan, iDeciCan) + ",'','')";
                            bd.execSQL(cQuery2);
                        }
                    }
                    c11.close();
                }

            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Reverses stock for one line of a transfer document, identified by iRecarga, using the lot
     * rows in TrasLinTRZ ordered by fiTrzlNum. The article and presentation come from TrasLin.
     * Only existing AlmacenTRZ rows are updated or deleted; a lot with no stock row is left as is.
     */
    public void AnuLinLotesTras(int iRecarga, String cTipo, int iLin, int iDeciCan) throws SQLException {
        int iPress = 0, iLin1;
        float dCan, dUnd, dSin;
        String cLote, cAnula, cCAduca, cEnvase, cFabricacion;
        String cArticulo = "";
        String cRecupe = "";
        // Both numbers are written with %d. In the TrasLin lookup the line uses %03d, which is the
        // same numeric value, for example 5 versus 005.
        String cQuery = "SELECT * FROM TrasLinTRZ " +
                " WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) + " " +
                " AND TrasLinTRZ.fiTrzlLin  = " + String.format(Locale.getDefault(), "%d", iLin) +
                " ORDER BY fiTrzlNum ";
        Cursor rdr = bd.rawQuery(cQuery, null);

        if (rdr.moveToFirst()) {
            do {
                // TrasLinTRZ positions: 1 is the line, 3, 4 and 5 are units, sin-multi and
                // quantity, and 6 is the lot. These indexes depend on the table's column order.
                iLin1 = rdr.getInt(1);

                String cQ = "SELECT fcTralArti, fiTralPress " +
                        "FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iRecarga) + " AND TrasLin.fiTralLin = " + String.format(Locale.getDefault(), "%03d", iLin1);

                Cursor c1 = bd.rawQuery(cQ, null);
                if (c1.moveToFirst()) {
                    do {
                        cArticulo = c1.getString(0);
                        iPress = c1.getInt(1);
                        // TrasLin has no flag column in this query, so any row found is treated as
                        // "R". If no row is found, cRecupe and cArticulo keep their earlier
                        // values, and for the first row those are empty, so that row is skipped.
                        cRecupe = "R";
                    } while (c1.moveToNext());
                }
                c1.close();

                dCan = rdr.getFloat(5);
                dUnd = rdr.getFloat(3);
                dSin = rdr.getFloat(4);
                cLote = rdr.getString(6);
                cLote = MdShared.LPAD(cLote, 20);
                cCAduca = rdr.getString(7);
                cEnvase = rdr.getString(8);
                cFabricacion = rdr.getString(9);
                cAnula = rdr.getString(10);
                String cQuery2;
                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {

                    String cQuery1 = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti " +
                            "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                            "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                            "AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                    Cursor c11 = bd.rawQuery(cQuery1, null);
                    if (c11.moveToFirst()) {
                        do {
                            float dCanActu = c11.getFloat(0);
                            float dUndActu = c11.getFloat(1);
                            float dSinActu = c11.getFloat(2);
                            // "V" adds the transfer quantities back and any other type subtracts
                            // them. For example, a stock of 8 with a non-"V" line of 8 reaches 0
                            // and the row is deleted.
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUndActu + dUnd;
                                dCanActu = dCanActu + dCan;
                                dSinActu = dSinActu + dSin;
                            } else {
                                dUndActu = dUndActu - dUnd;
                                dCanActu = dCanActu - dCan;
                                dSinActu = dSinActu - dSin;
                            }
                            if (dCanActu == 0) {
                                cQuery2 = "DELETE FROM AlmacenTRZ " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            } else {
                                cQuery2 = "UPDATE AlmacenTRZ SET " +
                                        "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan) + ", fdTRZUnd = " + FloatToString(dUndActu, 0) + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0) + " " +
                                        " WHERE AlmacenTRZ.fcTRZCodigo = '" + cArticulo + "' " +
                                        "AND AlmacenTRZ.fiTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                        " AND AlmacenTRZ.fcTRZLote = '" + cLote + "'";
                            }
                            bd.execSQL(cQuery2);
                        } while (c11.moveToNext());
                    }
                    c11.close();
                }

            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Formats with the requested number of decimals, rounding half up, then turns a locale's
     * decimal comma into a dot so the text is a valid SQL number. For example, 1.235 with 2
     * decimals gives 1.24, and 1.5 with 0 gives 2.
     */
    private String FloatToString(float dValor, int iDeci) {
        return String.format(Locale.getDefault(), "%." + iDeci + "f", dValor).replace(",", ".");
    }

    /**
     * Returns the stock row for an article code, presentation and lot as an AlmacenTRZ bean, or
     * null when none matches. The code is padded with LPAD to width 15 and the lot to width 20
     * before matching, so callers pass the values unpadded.
     */
    public AlmacenTRZ leeAlmacenTRZ(String cCodigo, int iPress, String cLote) throws SQLException {
        cCodigo = MdShared.LPAD(cCodigo, 15);
        cLote = MdShared.LPAD(cLote, 20);
        // GROUP BY merges duplicate rows for the key. Only fdTRZCanti is summed, so two rows of 3
        // and 4 give 7. The other selected columns are bare columns, and SQLite takes each from
        // one row of the group.
        String cQuery = "SELECT fiTRZ_Ind , " +
                        "fcTRZCodigo , " +
                        "fiTrzPres , " +
                        "fcTRZLote ,  " +
                        "fcTRZFecCad , " +
                        "fcTRZFecCon , " +
                        "fcTRZFecEnv , " +
                        "fcTRZFecFab , " +
                        "fcTRZOtros , " +
                        "fdTRZUnd , " +
                        "fdTRZSinMulti , " +
                        "SUM(fdTRZCanti) , " +
                        "fcTRZLoteInt , " +
                        "fcTRZFecAlta " +
                        " FROM ALMACENTRZ WHERE " +
                        "fcTRZCodigo= '" + cCodigo + "' AND " +
                        "fiTrzPres = " + iPress + " AND  " +
                        "fcTRZLote = '" + cLote + "' " +
                        "GROUP BY fcTRZCodigo, fiTrzPres, fcTRZLote";
        Cursor crALM = bd.rawQuery(cQuery, null);
        // The bean gets its arguments in select-list order: the summed quantity at index 11 sits
        // between fdTRZSinMulti and fcTRZLoteInt.
        if (crALM.moveToFirst()) {
            AlmacenTRZ almacen = new AlmacenTRZ(crALM.getInt(0), crALM.getString(1), crALM.getInt(2), crALM.getString(3), crALM.getString(4), crALM.getString(5), crALM.getString(6), crALM.getString(7),
                    crALM.getString(8), crALM.getFloat(9), crALM.getFloat(10), crALM.getFloat(11), crALM.getString(12), crALM.getString(13));
            crALM.close();
            return almacen;

        }
        // Reached when no row matches. The cursor is closed here too, because the early return
        // above only closes it on a match.
        crALM.close();
        return null;
    }
}
