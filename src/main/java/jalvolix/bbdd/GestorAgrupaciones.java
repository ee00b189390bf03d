/*
 * Reads one Agrupaciones record, by its code, from the Agrupaciones table of a caller-supplied
 * database.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Agrupaciones;

public class GestorAgrupaciones {

    private SQLiteDatabase bd;

    public GestorAgrupaciones(SQLiteDatabase bd){        this.bd = bd;    }

    /**
     * Returns null when no row has fiAgrCodigo equal to iCodigo; only the first three columns are
     * mapped.
     */
    public Agrupaciones Lee (int iCodigo){

        String cQuery = "SELECT * FROM Agrupaciones where fiAgrCodigo = " + iCodigo;


        Cursor cr  = bd.rawQuery(cQuery,null);

        if (cr.moveToFirst()) {

            Agrupaciones Agru = new Agrupaciones(cr.getInt(0),cr.getString(1),cr.getString(2));

            cr.close();

            return Agru;

        } else {
            cr.close();
            return null;
        }

    }

}
