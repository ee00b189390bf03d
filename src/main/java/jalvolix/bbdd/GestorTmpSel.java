/*
 * Stores and reads a scratch selection list, TmpSelAs, where each row holds an order number, an
 * article code, a press and a quantity. Graba adds a row under an order number chosen by the
 * caller, and lee returns the bean for one order number. Hay tells whether the list has any row,
 * and Acerado empties it.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpSelAs;

/**
 * Esta clase crea las consultas necesarias para realizar las operaciones
 */
public class GestorTmpSel {
    private SQLiteDatabase bd;

    /**
     * Constructor de la clase.
     *
     * @param bd
     */
    public GestorTmpSel(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Vacia completamente la tabla TmpSelAs.
     *
     * @throws SQLException
     */
    public void Acerado() throws SQLException {
        // Errors from the delete are printed and swallowed.
        try { bd.delete("TmpSelAs",null,null); } catch (Exception e) { e.printStackTrace(); }
    }

    public void Graba(int iOrd, String cCod, int iPres, float dCan)
            throws SQLException {
        // The press is padded to three digits and the quantity printed with six decimals, its
        // decimal comma replaced by a point; only the code is bound as a parameter.
        String cQuery = "INSERT INTO TmpSelAs(fiSelOrd, fcSelArt, fiSelPres, " +
                "fdSelCan) " +
                "VALUES (" +
                String.format(Locale.getDefault(),  "%d",iOrd) + ",?," +
                String.format(Locale.getDefault(), "%03d",iPres) + "," +
                String.format(Locale.getDefault(), "%f",dCan).replace(",", ".") + ")";
        bd.execSQL(cQuery, new Object[]{cCod});
    }

    /**
     * Columns 0 to 3 of SELECT * go by position into TmpSelAs; returns null when no row has that
     * order number.
     */
    public TmpSelAs lee(int iOrd)
            throws SQLException {
        String cQuery = "SELECT * FROM TmpSelAs WHERE TmpSelAs.fiSelOrd = " + String.format(Locale.getDefault(), "%d", iOrd);
        Cursor crSelAs = bd.rawQuery(cQuery, null);
        if (crSelAs.moveToFirst()) {
            TmpSelAs tmpsel = new TmpSelAs(crSelAs.getInt(0), crSelAs.getString(1), crSelAs.getInt(2), crSelAs.getFloat(3));
            crSelAs.close();
            return tmpsel;
        } else {
            crSelAs.close();
        }
        return null;
    }

    /**
     * Becomes true as soon as a first row exists; the loop walks the remaining rows without
     * changing the result.
     */
    public boolean Hay() {
        boolean lRes = false;
        String cQuery = "SELECT * FROM TmpSelAs ";
        Cursor crCalNew = bd.rawQuery(cQuery, null);
        if (crCalNew.moveToFirst()) {
            do {
                lRes = true;
            } while (crCalNew.moveToNext());
        }
        crCalNew.close();
        return lRes;
    }
}
