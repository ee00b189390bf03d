/*
 * Keeps a scratch SQLite table, TmpONE, of item lines, each keyed by the integer fiONE_ind and
 * holding a code, a press number, a lot and other text fields, a quantity, units and a grouping
 * text. Callers take a number from siguienteID and pass it to Graba. They then change single
 * columns of that row through the Regraba methods using the same number, and read rows back into
 * TmpONE beans by number or by code, press and lot. All methods share the one database handle
 * given to the constructor; string values are bound as parameters while numbers are formatted into
 * the SQL text.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpONE;

public class GestorTmpONE {
    /**
     * Handle passed in by the caller; nothing in this class opens or closes it.
     */
    private SQLiteDatabase bd;

    /**
     * Constructor de la clase.
     *
     * @param bd
     */
    public GestorTmpONE(SQLiteDatabase bd) {
        this.bd = bd;
    }


    /**
     * Vacia completamente la tabla TmpONE.
     * @throws SQLException
     */
    public void Acerado() throws SQLException {
        // Deletes every row; any exception is printed and swallowed, so callers get no error even
        // though the method declares SQLException.
        try { bd.delete("TmpONE",null,null); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * MAX over an empty table yields a single NULL row, read here as 0, so the first number handed
     * out is 1; with rows 1, 2 and 5 present it returns 6.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        String cSelect = "SELECT MAX(fiONE_Ind) FROM TmpONE" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        return ultimoPed + 1;
    }

    /**
     * Returns fiONE_ind of the first row the unordered query yields, or 0 when the table is empty;
     * no maximum is computed here.
     */
    public int UltimoID() throws SQLException {
        int iRes = 0;
        String cSelect = "SELECT fiONE_ind FROM TmpONE" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            iRes = c.getInt(0);
        }
        c.close();
        return iRes;
    }

    /**
     * True when the table has no rows, found by trying to move to the first row of a full scan.
     */
    public boolean Vacio() throws SQLException {
        boolean lRes = true;
        String cSelect = "SELECT fiONE_ind FROM TmpONE" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            lRes = false;
        }
        c.close();
        return lRes;
    }

    /**
     * Column positions 0 to 14 of SELECT * are passed straight to the TmpONE constructor, so they
     * must follow the table's column order; returns null when no row has that number.
     */
    public TmpONE leeInd(int iID)
            throws SQLException {
        String cQuery = "SELECT * FROM TmpONE WHERE TmpONE.fiONE_ind  = " + String.format(Locale.getDefault(), "%d", iID);
        Cursor crW = bd.rawQuery(cQuery, null);
        if (crW.moveToFirst()) {
            TmpONE tmpone = new TmpONE(crW.getInt(0), crW.getString(1), crW.getInt(2), crW.getString(3), crW.getString(4), crW.getString(5), crW.getString(6), crW.getString(7), crW.getString(8), crW.getString(9), crW.getString(10), crW.getFloat(11), crW.getInt(12), crW.getInt(13), crW.getString(14));
            crW.close();
            return tmpone;
        } else {
            crW.close();
        }
        return null;
    }

    public void Graba(int iInd, String cCod, int iPres, String cFea, String cLote,  String cFCad, String cFCon,
                      String cFEnv, String cFFab, String cOtros, String cInterno,  float dCan, int iUnd, int iSin, String cAgru) throws SQLException {
        // Locale.getDefault can print a decimal comma, so the quantity text has ',' replaced by
        // '.' to form a valid SQL number, e.g. 12,500000 becomes 12.500000; the press is
        // zero-padded to three digits, so 7 is written as 007.
        String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, " +
                "fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) " +
                "VALUES (" +
                String.format(Locale.getDefault(),  "%d",iInd) + ",?," +
                String.format(Locale.getDefault(), "%03d",iPres) + ",?,?,?,?,?,?,?,?," +
                String.format(Locale.getDefault(),  "%f",dCan).replace(",", ".") + "," +
                String.format(Locale.getDefault(),  "%d",iUnd) + "," +
                String.format(Locale.getDefault(),  "%d",iSin) + ",?)";
        // The ten ? markers take, in order, cCod, cFea, cLote, cFCad, cFCon, cFEnv, cFFab, cOtros,
        // cInterno and cAgru.
        bd.execSQL(cQuery, new Object[]{cCod, cFea, cLote, cFCad, cFCon, cFEnv, cFFab, cOtros, cInterno, cAgru});
    }

    /**
     * Changes code and press of the row numbered id; here the press goes into the SQL unpadded,
     * unlike in Graba.
     */
    public void RegrabaART(int id, String cArt, int iPress) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONECod = ?, " +
                " fiONEPress = " + iPress +
                " WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cArt});
    }
    /**
     * Replaces the quantity rather than adding to it, with the same comma-to-point conversion as
     * Graba.
     */
    public void RegrabaCAN(int id, float dCan) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fdONECan = " + String.format(Locale.getDefault(),  "%f",dCan).replace(",", ".") +
                " WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery);
    }
    public void RegrabaAGRU(int id, String cAgru) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONEAgru = ? WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cAgru});
    }
    public void RegrabaUND(int id, int iUnd) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fiONEUnd = " + String.format(Locale.getDefault(),  "%d",iUnd) +
                " WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery);
    }
    public void RegrabaLOTE(int id, String cLote) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONELote = ? WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cLote});
    }
    public void RegrabaFCAD(int id, String cCad) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONEFecCad = ? WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cCad});
    }
    public void RegrabaFCON(int id, String cCon) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONEFecCon = ? WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cCon});
    }
    public void RegrabaFENV(int id, String cEnv) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONEFecEnv = ? WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cEnv});
    }
    public void RegrabaFFAB(int id, String cFab) throws SQLException {
        String cQuery = "UPDATE TmpONE SET " +
                " fcONEFecFab = ? WHERE fiONE_ind = " + id;
        bd.execSQL(cQuery, new Object[]{cFab});
    }

    /**
     * No WHERE clause: sets fcONECodDes and the three-digit press on every row of the table.
     */
    public void GrabaART(String cArt, int iPress) throws SQLException {
        String cQuery = "UPDATE TmpONE SET fcONECodDes = ?, fiONEPress = " + String.format(Locale.getDefault(), "%03d", iPress);
        bd.execSQL(cQuery, new Object[]{cArt});
    }

    /**
     * The code is passed through MdShared.LPAD with width 15 and the lot is trimmed before
     * binding, so both are compared in that form. SUM makes the query an aggregate: the quantity
     * handed to the bean is the total over all rows matching code, press and lot, while the other
     * columns come from one of those rows.
     */
    public TmpONE leeTmpONE(String cCodigo, int iPress, String cLote)
            throws SQLException {

        cCodigo = MdShared.LPAD(cCodigo,15);
        String cQuery = "SELECT fiONE_ind  , fcONECod, fiONEPress, fcONEFea , fcONELote , fcONEFecCad ," +
                "fcONEFecCon , fcONEFecEnv , fcONEFecFab , fcONEOtros , fcONEInt, SUM(fdONECan) , fiONEUnd ," +
                "fiONESin , fcONEAgru  FROM TMPONE WHERE fcONECod= ? AND fiONEPress = " + iPress +
                " AND fcONELote = ?";
        Cursor crALM = bd.rawQuery(cQuery, new String[]{cCodigo, cLote.trim()});
        if (crALM.moveToFirst()) {
            TmpONE almaww = new TmpONE(crALM.getInt(0), crALM.getString(1), crALM.getInt(2), crALM.getString(3), crALM.getString(4), crALM.getString(5), crALM.getString(6), crALM.getString(7), crALM.getString(8), crALM.getString(9), crALM.getString(10), crALM.getFloat(11), crALM.getInt(12), crALM.getInt(13), crALM.getString(14));
            crALM.close();
            return almaww;
        } else {
            crALM.close();
        }
        return null;
    }

}
