/*
 * Computes the next fiHR_Ind for ALBCIRHIS as its current maximum plus one, so an empty table
 * gives 1 and a maximum of 7 gives 8.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GestorAlbCirHis {

    private SQLiteDatabase bd;

    public GestorAlbCirHis(SQLiteDatabase bd){

        this.bd = bd;
    }

    public int siguienteID() throws SQLException {

        int ultimoPed = 0;

        Cursor c = bd.rawQuery("SELECT MAX(fiHR_Ind) FROM ALBCIRHIS", null);

        if (c.moveToFirst()) {

            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }

}
