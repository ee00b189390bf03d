/*
 * Looks up one DIVISIONES row by its integer code and wraps its first two columns in a Divisiones
 * bean, returning null when no row matches.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Divisiones;

public class GestorDivisiones {
    //Referencia a la base de datos
    private SQLiteDatabase bd;

    public GestorDivisiones(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    public Divisiones leeDiv(int iCodigo){

        Cursor crART;
        String cQuery="";
        cQuery = "SELECT * FROM DIVISIONES where fiDivCod= " + iCodigo;

        crART = bd.rawQuery(cQuery, null);

        // Only the first matching row is used, and the cursor is closed on both branches.
        if (crART.moveToFirst()) {
            Divisiones oDiv = new Divisiones(crART.getInt(0), crART.getString(1));
            crART.close();
            return oDiv;
        }else
            crART.close();
        return null;
    }


}
