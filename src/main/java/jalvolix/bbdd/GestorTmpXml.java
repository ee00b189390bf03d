/*
 * Keeps TmpXml lines, one per article code, presentation and lot, each with units, quantity,
 * fdXmlSin and four date-like text fields. GuardaCopiaX snapshots every TmpXml row into TmpXXml;
 * HayCopia tells whether a snapshot exists, and AceraCopia discards it. Recupera walks the TmpXma
 * lines and merges each article's snapshot rows back into TmpXml, either adding to a matching lot
 * or inserting a new line. It then subtracts what it merged from the TmpXma line and deletes that
 * line when its quantity reaches zero. Columns are read by position throughout, so the table
 * layouts must fit the indexes used.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpXml;

public class GestorTmpXml {

    private SQLiteDatabase bd;

    public GestorTmpXml(SQLiteDatabase creaBD) {
        this.bd = creaBD;
    }

    /**
     * Empties TmpXml. Errors are printed, not thrown.
     */
    public void Acerado() throws SQLException { 
        try {

            bd.delete("TmpXml", null, null);

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public int siguienteID() throws SQLException { 

        // An empty table gives NULL from MAX, which reads as 0, so numbering starts at 1.
        int ultimo = 0;
        String cQuery;
        cQuery = "SELECT MAX(fiXml_Ind) FROM TmpXml";
        Cursor c = bd.rawQuery(cQuery, null); 
        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
            c.close();
        } 
        return ultimo + 1;
    }

    public int NumLineaXml(String cCod, int iPres) throws SQLException { 
        // Counts the lines already stored for the code and presentation and returns one more, the
        // number for the next line. With two lines present it returns 3; with none it returns 1.
        int iRes = 0;
        String cQuery = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  "
                + "AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", iPres);

        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)}); 
        if (c.moveToFirst()) {
            do {
                iRes++;
            } while (c.moveToNext()); 
        } 
        c.close();
        return iRes + 1;
    }

    /**
     * True when at least one line exists for that code, presentation and lot.
     */
    public boolean HayLote(String cCod, int iPres, String cLote) throws SQLException { 
        String cQuery = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  "
                + "AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", iPres)
                + " AND TmpXml.fcXmlLote = ?";
        Cursor crW = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod), String.valueOf(cLote)}); 
        if (crW.moveToFirst()) {
            crW.close();
            return true;
        } else {
            crW.close();
            return false;
        } 
    }

    /**
     * Adds the given deltas to the stored units, quantity and fdXmlSin of the matching lot line
     * instead of replacing them; a stored quantity of 2.5 plus dCanti 1.0 ends at 3.5. Nothing is
     * written when no line matches, so callers must insert the line first; HayLote tells them
     * whether one exists.
     */
    public void ReGrabaXmlTrz(String cArti, int iPres, float dUnd, float dCanti, String cLote, float dSin, int iDeciCan) throws SQLException { 
        String cQuery = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo = ? "
                + "AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", iPres)
                + " AND TmpXml.fcXmlLote = ?";
        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cArti), String.valueOf(cLote)}); 
        if (c.moveToFirst()) { 
            do {
                // Indexes 4, 5 and 11 are units, quantity and fdXmlSin, the same positions the
                // INSERT statements below give those columns.
                float dUndActu = c.getFloat(4);
                float dCanActu = c.getFloat(5);
                float dSinActu = c.getFloat(11);
                dUndActu += dUnd;
                dCanActu += dCanti;
                dSinActu += dSin;
                // The select matched the padded presentation and this UPDATE matches the plain
                // one; SQL reads both as the same integer.
                String cQ2 = "UPDATE TmpXml SET fdXmlUnd = " + FloatToString(dUndActu, 0)
                        + ", fdXmlCan = " + FloatToString(dCanActu, iDeciCan)
                        + ", fdXmlSin = " + FloatToString(dSinActu, iDeciCan)
                        + " WHERE TmpXml.fcXmlCodigo = ? "
                        + " AND TmpXml.fiXmlPres = " + iPres
                        + " AND TmpXml.fcXmlLote = ?";
                bd.execSQL(cQ2, new Object[]{String.valueOf(cArti), String.valueOf(cLote)});
            } while (c.moveToNext()); 
        } 
        c.close();
    }

    /**
     * Uses the %f default of six decimals, so 2.5 becomes 2.500000, and swaps a locale's decimal
     * comma for a dot so that SQLite reads a number.
     */
    private String FloatToString(float dValor, int iDeci) {
        String cFor = "%";
        return String.format(Locale.getDefault(), cFor + "f", dValor).replace(",", ".");
    }

    /**
     * Replaces the whole snapshot. TmpXXml is cleared first, then every TmpXml row is copied
     * column for column, keeping its index and line number. Text fields are wrapped in single
     * quotes inside the statement. Any failure stops the copy part way through and is only
     * printed.
     */
    public void GuardaCopiaX(int iDeciCan) throws SQLException {
        try {
            bd.delete("TmpXXml", null, null);

            String cQuery = "SELECT * FROM TmpXml ";
            Cursor c = bd.rawQuery(cQuery, null);
            if (c.moveToFirst()) { 
                do {
                    String cQ = "INSERT INTO TmpXXml(fiXXml_Ind, "
                            + "fcXXmlCodigo, "
                            + "fiXXmlPres, "
                            + "fiXXmlNum, "
                            + "fdXXmlUnd, "
                            + "fdXXmlCan, "
                            + "fcXXmlLote, "
                            + "fcXXmlFecCad, "
                            + "fcXXmlFecCon, "
                            + "fcXXmlFecEnv, "
                            + "fcXXmlFecFab, "
                            + "fdXXmlSin) VALUES ("
                            + String.format(Locale.getDefault(), "%d", c.getInt(0)) + ", '"
                            + c.getString(1) + "',"
                            + c.getInt(2) + ","
                            + c.getInt(3) + ","
                            + FloatToString(c.getFloat(4), 0) + ","
                            + FloatToString(c.getFloat(5), iDeciCan) + ",'"
                            + c.getString(6) + "','"
                            + c.getString(7) + "','"
                            + c.getString(8) + "','"
                            + c.getString(9) + "','"
                            + c.getString(10) + "',"
                            + FloatToString(c.getFloat(11), iDeciCan) + ")";
                    bd.execSQL(cQ); 
                } while (c.moveToNext());
            } 
            c.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        } 
    }

    /**
     * True as soon as TmpXXml holds any row; only the first row is checked.
     */
    public boolean HayCopia() throws SQLException { 
        boolean lRes = false;
        String cQuery = "SELECT fcXXmlCodigo FROM TmpXXml";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lRes = true;
        } 
        c.close();
        return lRes;
    }

    /**
     * Discards the snapshot. Errors are printed, not thrown.
     */
    public void AceraCopia() throws SQLException { 
        try {
            bd.delete("TmpXXml", null, null);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Expects GuardaCopiaX to have filled TmpXXml. For every TmpXma line, each snapshot row with
     * the same code and presentation is folded into TmpXml, and its units, quantity and fdXmlSin
     * are totalled. The totals are then taken off the TmpXma line. The snapshot itself is not
     * cleared here; AceraCopia does that.
     */
    public void Recupera(int iDeciCan) throws SQLException {
        float dCanActu;
        float dUndActu;
        float dSinActu;
        float dUndSUM;
        float dCanSUM;
        float dSinSUM;
        String cQuery = "SELECT * FROM TmpXma ";
        int iPress;
        int iNum;
        int iInd = 0;
        String cArticulo;
        String cQN;
        String cQA;
        String cQuery1;
        String cComm1;

        // Opening of the TmpXml lookup by code. For each snapshot row, the code is closed with a
        // quote and the presentation is appended.
        String sqlInicio = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = '";
        String separador = "','";

        // Everything runs inside one try, so an exception ends the pass where it is and is only
        // printed; statements that already ran stay applied.
        try {
            Cursor c = bd.rawQuery(cQuery, null);
            if (c.moveToFirst()) { 
                do {
                    cArticulo = c.getString(1);
                    iPress = c.getInt(2);
                    dCanSUM = 0;
                    dUndSUM = 0;
                    dSinSUM = 0;
                    // Snapshot rows are matched on this TmpXma line's code and presentation, with
                    // both values placed directly into the SQL text.
                    cQA = "SELECT * FROM TmpXXml WHERE TmpXXml.fcXXmlCodigo = '"
                            + cArticulo + "' "
                            + "AND TmpXXml.fiXXmlPres = " + iPress;
                    Cursor cA = bd.rawQuery(cQA, null); 
                    if (cA.moveToFirst()) { 
                        do {
                            // The line number for a possible insert is the current count of TmpXml
                            // lines for this code and presentation, plus one. It is recomputed for
                            // each snapshot row, so two new lots inserted after two existing lines
                            // get 3 and then 4.
                            iNum = 0;
                            cQN = sqlInicio + cA.getString(1)
                                    + "'  AND TmpXml.fiXmlPres = "
                                    + String.format(Locale.getDefault(), "%03d", cA.getInt(2));
                            Cursor cN = bd.rawQuery(cQN, null); 
                            if (cN.moveToFirst()) { 
                                do { 
                                    iNum++;
                                } while (cN.moveToNext());
                            } 
                            cN.close();
                            iNum++;
                            // The new index is the highest fiXml_Ind plus one. It is also
                            // recomputed each time, so successive inserts get distinct indexes.
                            cQuery1 = "SELECT MAX(fiXml_Ind) FROM TmpXml";
                            Cursor cN1 = bd.rawQuery(cQuery1, null); 
                            if (cN1.moveToFirst()) {
                                iInd = cN1.getInt(0);
                            } 
                            cN1.close();
                            iInd++;
                            cQuery1 = sqlInicio + cA.getString(1)
                                    + "'  AND TmpXml.fiXmlPres = "
                                    + String.format(Locale.getDefault(), "%03d", cA.getInt(2))
                                    + " AND TmpXml.fcXmlLote = '" + cA.getString(6) + "'";

                            // When the lot already has a line, the snapshot amounts are added to
                            // it. Otherwise a new line is inserted with the fresh index and number
                            // and the snapshot row's lot and text fields.
                            Cursor crW = bd.rawQuery(cQuery1, null); 
                            if (crW.moveToFirst()) { 
                                dUndActu = crW.getFloat(4);
                                dCanActu = crW.getFloat(5);
                                dSinActu = crW.getFloat(11);
                                dUndActu += cA.getFloat(4);
                                dCanActu += cA.getFloat(5);
                                dSinActu += cA.getFloat(11);
                                cComm1 = "UPDATE TmpXml SET fdXmlUnd = " + FloatToString(dUndActu, 0)
                                        + ", fdXmlCan = " + FloatToString(dCanActu, iDeciCan)
                                        + ", fdXmlSin = " + FloatToString(dSinActu, iDeciCan)
                                        + " WHERE TmpXml.fcXmlCodigo = '" + cA.getString(1) + "' "
                                        + " AND TmpXml.fiXmlPres = " + cA.getInt(2)
                                        + " AND TmpXml.fcXmlLote = '" + cA.getString(6) + "'";
                                bd.execSQL(cComm1);
                            } else { 

                                cComm1 = "INSERT INTO TmpXml(fiXml_Ind, "
                                        + "fcXmlCodigo, "
                                        + "fiXmlPres, "
                                        + "fiXmlNum, "
                                        + "fdXmlUnd, "
                                        + "fdXmlCan, "
                                        + "fcXmlLote, "
                                        + "fcXmlFecCad, "
                                        + "fcXmlFecCon, "
                                        + "fcXmlFecEnv, "
                                        + "fcXmlFecFab, "
                                        + "fdXmlSin) VALUES ("
                                        + String.format(Locale.getDefault(), "%d", iInd) + ", '"
                                        + cA.getString(1) + "',"
                                        + cA.getInt(2) + ","
                                        + iNum + ","
                                        + FloatToString(cA.getFloat(4), 0) + ","
                                        + FloatToString(cA.getFloat(5), iDeciCan) + ",'"
                                        + cA.getString(6) + separador
                                        + cA.getString(7) + separador
                                        + cA.getString(8) + separador
                                        + cA.getString(9) + separador
                                        + cA.getString(10) + "',"
                                        + FloatToString(cA.getFloat(11), iDeciCan) + ")";
                                bd.execSQL(cComm1);
                            } 
                            // The totals take the snapshot row's values whichever branch ran, so
                            // they equal what this TmpXma line gives up.
                            dUndSUM += cA.getFloat(4);
                            dCanSUM += cA.getFloat(5);
                            dSinSUM += cA.getFloat(11);
                            crW.close();
                        } while (cA.moveToNext());
                    } 
                    cA.close();
                    // A zero quantity total, which includes having no snapshot rows at all, leaves
                    // the TmpXma line unchanged, even if the units or fdXmlSin totals are
                    // non-zero.
                    if (dCanSUM == 0) { 
                        // ------------------------------------------------------------------------------------------- Nada en la pedida
                    } else { 
                        // TmpXma holds units, quantity and fdXmlSin at indexes 3, 4 and 5. With a
                        // quantity of 10 and snapshot rows of 4 and 6, the remainder is 0 and the
                        // line is deleted. With only the row of 4, the line is updated to 6.
                        dCanActu = c.getFloat(4) - dCanSUM;
                        dUndActu = c.getFloat(3) - dUndSUM;
                        dSinActu = c.getFloat(5) - dSinSUM;
                        if (dCanActu == 0) { 
                            // ------------------------------------------------------------- Ea del todo
                            cComm1 = "DELETE FROM TmpXma WHERE TmpXma.fcXmaCodigo = '" + c.getString(1) + "' "
                                    + "AND TmpXma.fiXmaPres = "
                                    + String.format(Locale.getDefault(), "%03d", c.getInt(2));
                            bd.execSQL(cComm1);
                        } else { 
                            // ------------------------------------------------------------- Update
                            cComm1 = "UPDATE TmpXma SET fdXmaUnd = " + FloatToString(dUndActu, 0)
                                    + " ,fdXmaCan = " + FloatToString(dCanActu, iDeciCan)
                                    + " ,fdXmaSin = " + FloatToString(dSinActu, iDeciCan)
                                    + " WHERE TmpXma.fcXmaCodigo = '" + c.getString(1) + "' "
                                    + "AND TmpXma.fiXmaPres = "
                                    + String.format(Locale.getDefault(), "%03d", c.getInt(2));
                            bd.execSQL(cComm1);
                        } 
                    } 
                } while (c.moveToNext()); 
            } 
            c.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        } 
    }

    /**
     * Reads a lot line whose quantity is summed over every line sharing that code, presentation
     * and lot; the other columns come from one of those lines. The code is passed through
     * MdShared.LPAD with width 15 and the lot is trimmed before matching, so stored values must be
     * in those forms.
     */
    public TmpXml leeTmpxml(String cCodigo, int iPress, String cLote) throws SQLException {

        String cCodigo1 = MdShared.LPAD(cCodigo, 15);

        String cQuery = "SELECT fiXml_Ind, fcXmlCodigo , fiXmlPres , fiXmlNum, fdXmlUnd ,  SUM(fdXmlCan) "
                + ",fcXmlLote , fcXmlFecCad , fcXmlFecCon ,  fcXmlFecEnv ,fcXmlFecFab , fdXmlSin  "
                + "FROM TmpXml WHERE fcXmlCodigo= ? AND fiXmlPres = " + iPress
                + " AND fcXmlLote = ?"; 
        Cursor crALM = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo1), cLote.trim()});
        TmpXml almaww;
        if (crALM.moveToFirst()) {
            // Column 5 here is the SUM result, not a single stored quantity.
            almaww = new TmpXml(crALM.getInt(0), crALM.getString(1), crALM.getInt(2),
                    crALM.getInt(3), crALM.getFloat(4), crALM.getFloat(5),
                    crALM.getString(6), crALM.getString(7), crALM.getString(8),
                    crALM.getString(9), crALM.getString(10), crALM.getFloat(11));
            crALM.close();
        } else {
            almaww = null;
            crALM.close();
        } 
        return almaww;
    }
}
