/*
 * Reads and clears a scratch table, TmpPagares. It tells whether the table has any rows or holds a
 * given pagare, hands out the next free index and adds up the stored amounts.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.MdShared;

public class GestorTmpPagares {
    private SQLiteDatabase bd;

    /**
     * Constructor de la clase.
     *
     * @param bd
     */
    public GestorTmpPagares(SQLiteDatabase bd) {
        this.bd = bd;
    }


    /**
     * Vacia completamente la tabla TmpPagares.
     * @throws SQLException
     */
    public void Acerado() throws SQLException {
        // Deletes every row, printing and swallowing any error.
        try { bd.delete("TmpPagares",null,null); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * MAX of an empty table comes back as 0, so the first index is 1.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        String cSelect = "SELECT MAX(fiTPTmp_Ind) FROM TmpPagares" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        return ultimoPed + 1;
    }

    public boolean Hay()
            throws SQLException {
        boolean lRes = false;
        String cQuery = "SELECT fcTPPagare FROM TmpPagares";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lRes = true;
            c.close();
        }
        return lRes;
    }

    public boolean Existe(String cPagare)
            throws SQLException {
        boolean lRes = false;
        // Matches the pagare text exactly as given, bound as a parameter.
        String cQuery = "SELECT * FROM TmpPagares WHERE TmpPagares.fcTPPagare = ?";
        Cursor crCob = bd.rawQuery(cQuery, new String[]{cPagare});
        if (crCob.moveToFirst()) {
            lRes = true;
            crCob.close();
        } else {
            crCob.close();
        }
        return lRes;
    }

    /**
     * Sums the fourth column of each row, passing each value and then the running total through
     * MdShared.Redondea with 2; with rows 1.50 and 2.25 the result is 3.75, and an empty table
     * gives 0.
     */
    public float Acumulado() throws SQLException {
        float dValor = 0f;
        String cQuery = "SELECT * FROM TmpPagares";
        Cursor crCob = bd.rawQuery(cQuery, null);
        if (crCob.moveToFirst()) {
            do {
                dValor = MdShared.Redondea(dValor + MdShared.Redondea(crCob.getFloat(3),2),2);
            } while (crCob.moveToNext());
        }
        crCob.close();
        return dValor;
    }
}
