/*
 * Reads the current maximum of two numeric columns of Cobros through the shared SQLiteDatabase
 * handle, returning one as is and the other incremented by one.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GestorCobros {
    private SQLiteDatabase bd;
    public GestorCobros(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    /**
     * Returns MAX(fiCob_Ind) unchanged. On an empty table MAX yields one NULL row, which getInt
     * reads as 0.
     */
    public int siguienteID()throws SQLException {
        Cursor c;
        String cQuery;
        int ultimoPed = 0;

        cQuery = "SELECT MAX(fiCob_Ind) FROM Cobros";
        c = this.bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        return ultimoPed;                        // devolver un número ...
    }
    public int sigApunteID()throws SQLException {
        Cursor c;
        String cQuery;
        int ultimoPed = 0;

        cQuery = "SELECT MAX(fiCobApunte) FROM Cobros";
        c = this.bd.rawQuery(cQuery, null);
        if (c.moveToFirst()){
            ultimoPed = c.getInt(0);
            c.close();
        }
        // An empty table gives 0 + 1 = 1, and a maximum of 41 gives 42.
        return ultimoPed + 1;                        // devolver un número ...
    }
}
