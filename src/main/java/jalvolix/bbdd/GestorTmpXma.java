/*
 * Wraps a SQLiteDatabase handle to read and change two parallel tables, TmpXma and TmpXma2, whose
 * rows are keyed by an article code and a presentation number. ReGrabaXma and AnulaXma apply each
 * update or delete to both tables in turn. Lee reads from TmpXma and Lee2 from TmpXma2. The code
 * is bound as a query parameter, while the presentation is written into the SQL text.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpXma;

public class GestorTmpXma {

    private SQLiteDatabase bd;

    public GestorTmpXma(SQLiteDatabase creaBD) {
        this.bd = creaBD;
    }

    /**
     * Empties TmpXma. Any failure is printed and swallowed, so the caller never sees the declared
     * SQLException.
     */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpXma", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as Acerado, but for TmpXma2 only.
     */
    public void Acerado2() throws SQLException {
        try {
            bd.delete("TmpXma2", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
// SACAR ULTIMO ID

    public int siguienteID() throws SQLException {
        // MAX over an empty table still returns one row holding NULL, which reads as 0, so the
        // first ID handed out is 1. With IDs 1 to 4 present, the result is 5.
        int ultimo = 0;
        String cQuery = "SELECT MAX(fiXma_Ind) FROM TmpXma";
        Cursor c = bd.rawQuery(cQuery, null);

        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
            c.close();
        }
        return ultimo + 1;
    }

    public TmpXma Lee(String cCod, int iPres) throws SQLException {

        // Presentation 7 is written as 007, which SQL reads as the integer 7, so the padding does
        // not change which rows match.
        String cQuery = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? "
                + "AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPres);
        Cursor crW = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        TmpXma tmpxa;
        // Only the first matching row is used, and null is returned when none matches. Columns are
        // read by position, so the TmpXma column order must fit the constructor arguments.
        if (crW.moveToFirst()) {
            tmpxa = new TmpXma(crW.getInt(0), crW.getString(1), crW.getInt(2),
                    crW.getFloat(3), crW.getFloat(4), crW.getInt(5));
            crW.close();
            return tmpxa;
        } else {
            crW.close();
            return null;
        } 
    }

    public TmpXma Lee2(String cCod, int iPres) throws SQLException {

        String cQuery = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? "
                + "AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPres);
        Cursor crW = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        TmpXma tmpxa;
        if (crW.moveToFirst()) {
            tmpxa = new TmpXma(crW.getInt(0), crW.getString(1), crW.getInt(2),
                    crW.getFloat(3), crW.getFloat(4), crW.getInt(5));
            crW.close();
            return tmpxa;
        } else {
            crW.close();
            return null;
        } 
    }

    /**
     * Overwrites, rather than adds to, units, quantity and fdXmaSin for the key in both tables.
     * Units are written with no decimals (3.0 becomes 3), while quantity and fdXmaSin get iDeciCan
     * decimals.
     */
    public void ReGrabaXma(String cCod, int iPres, float dUnd, float dCanti, float dSin, int iDeciCan) throws SQLException {

        String cQ2 = "UPDATE TmpXma SET fdXmaUnd = " + FloatToString(dUnd, 0)
                + " ,fdXmaCan = " + FloatToString(dCanti, iDeciCan)
                + " ,fdXmaSin = " + FloatToString(dSin, iDeciCan)
                + " WHERE TmpXma.fcXmaCodigo = ? "
                + "AND TmpXma.fiXmaPres = "
                + String.format(Locale.getDefault(), "%03d", iPres);
        bd.execSQL(cQ2, new Object[]{String.valueOf(cCod)});
        String cQ3 = "UPDATE TmpXma2 SET fdXmaUnd = " + FloatToString(dUnd, 0)
                + " ,fdXmaCan = " + FloatToString(dCanti, iDeciCan)
                + " ,fdXmaSin = " + FloatToString(dSin, iDeciCan)
                + " WHERE TmpXma2.fcXmaCodigo = ? "
                + "AND TmpXma2.fiXmaPres = "
                + String.format(Locale.getDefault(), "%03d", iPres);
        bd.execSQL(cQ3, new Object[]{String.valueOf(cCod)});
    }

    /**
     * Removes the key from both tables, TmpXma first.
     */
    public void AnulaXma(String cCod, int iPres) throws SQLException {

        String cQuery = "DELETE FROM TmpXma WHERE TmpXma.fcXmaCodigo = ? "
                + "AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPres);
        bd.execSQL(cQuery, new Object[]{String.valueOf(cCod)});
        String cQuery2 = "DELETE FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo = ? "
                + "AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPres);
        bd.execSQL(cQuery2, new Object[]{String.valueOf(cCod)});
    }

    private String FloatToString(float dValor, int iDeci) {
        String cFor = "%." + iDeci;
        // Formats with iDeci decimals, and turns a comma separator into a dot so
        // SQLite reads a number. In a Spanish locale, 2.5 with three decimals gives "2,500",
        // which becomes "2.500".
        return String.format(Locale.getDefault(), cFor + "f", dValor).replace(",", ".");
    }

    /**
     * Deletes only from TmpXma2 and appends iPress as a plain number. Any error is dropped without
     * a trace.
     */
    public void BorrarNOpendientes(String cArt, int iPress) {
        try {
            String cQuery = "DELETE FROM TmpXma2 WHERE fcXmaCodigo = ? AND fiXmaPres = " + iPress;
            bd.execSQL(cQuery, new Object[]{String.valueOf(cArt)});
        } catch (Exception ee) {
        } 
    }
}
