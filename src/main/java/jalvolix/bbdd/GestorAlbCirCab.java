/*
 * Works on the ALBCIRCAB header table of a caller-owned SQLiteDatabase: it hands out the next
 * index value and reads one header row by its code.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.AlbCirCab;

public class GestorAlbCirCab {

    private SQLiteDatabase bd;

    public GestorAlbCirCab(SQLiteDatabase bd){

        this.bd = bd;
    }

    /**
     * MAX over an empty table gives NULL, which getInt reads as 0, so the first ID is 1; with a
     * current maximum of 41 the result is 42.
     */
    public int siguienteID() throws SQLException {

        int ultimoPed = 0;

        Cursor c = bd.rawQuery("SELECT MAX(fiAbc_Ind) FROM ALBCIRCAB", null);

        if (c.moveToFirst()) {

            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }

    /**
     * Binds cCodigo against fcAbcCod and maps the first nine columns of the first matching row, or
     * returns null when none matches.
     */
    public AlbCirCab leer (String cCodigo){

        String cQuery = "SELECT * FROM ALBCIRCAB WHERE ALBCIRCAB.fcAbcCod = ?";

        Cursor crART  = bd.rawQuery(cQuery, new String[]{cCodigo});

        if (crART.moveToFirst()) {

            AlbCirCab albcircab = new AlbCirCab(crART.getInt(0), crART.getString(1), crART.getInt(2), crART.getInt(3), crART.getFloat(4),
                    crART.getString(5), crART.getInt(6), crART.getString(7), crART.getFloat(8));

            crART.close();

            return albcircab;

        } else {
            crART.close();
            return null;
        }

    }

}
