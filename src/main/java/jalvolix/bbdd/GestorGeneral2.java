/*
 * Reads the GENERAL2 row with fiGen2Cod = 1 and returns its first two columns, an integer and a
 * string, as a General2 bean, or null when that row is absent. The cursor is closed on both paths.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.General2;

public class GestorGeneral2 {
    //Referencia a la base de datos
    private SQLiteDatabase bd;

    public GestorGeneral2(SQLiteDatabase bd)
    {
        this.bd = bd;
    }


    public General2 leeGeneral() throws SQLException {
        Cursor crGEN;
        String cQuery;

        cQuery = "Select * From GENERAL2 where fiGen2Cod = 1" ;

        crGEN = bd.rawQuery(cQuery, null);

        if (crGEN.moveToFirst()) {
            General2 general = new General2(crGEN.getInt(0),crGEN.getString(1));
            crGEN.close();
            return general;
        }else
            crGEN.close();
        return null;
    }
}
