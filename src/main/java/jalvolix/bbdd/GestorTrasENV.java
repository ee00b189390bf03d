/*
 * Deletes the TrasEnv lines of one transfer number, matched on fiTravNum. The number goes into the
 * SQL text as a plain integer, and SQL errors reach the caller.
 */
package jalvolix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTrasENV {

    private final SQLiteDatabase bd;

    public GestorTrasENV (SQLiteDatabase creaBD) {
        this.bd = creaBD;
    }

    public void BorraLineas (int  iRecarga) throws SQLException {
        String cQuery;
        cQuery = "DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + 
        String.format(Locale.getDefault(),  "%d", iRecarga);
        bd.execSQL(cQuery);
       
    }


}
