/*
 * Looks up FAMILIAS rows by integer family code, either within one division or across all of them.
 * The first three columns of the first match are mapped into a Familias bean, or null is returned.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Familias;

public class GestorFamilia {
    //Referencia a la base de datos
    private SQLiteDatabase bd;

    public GestorFamilia(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    public Familias leeFam(int iCodigo, int iDivision){

        Cursor crART;
        String cQuery="";
        // The code is compared as a quoted literal such as '12', while the division is an unquoted
        // number.
        cQuery = "SELECT * FROM FAMILIAS where fiFamCod= '" + iCodigo + "' and fiFamDiv="+iDivision;

        crART = bd.rawQuery(cQuery, null);

        if (crART.moveToFirst()) {
            Familias familia = new Familias(crART.getInt(0), crART.getInt(1), crART.getString(2));
            crART.close();
            return familia;
        }else
            crART.close();
        return null;
    }
    /**
     * There is no division filter, so when several divisions share the code, the row returned is
     * whichever SQLite yields first.
     */
    public Familias leeFam1(int iCodigo){

        Cursor crART;
        String cQuery="";
        cQuery = "SELECT * FROM FAMILIAS where fiFamCod= '" + iCodigo +"'";

        crART = bd.rawQuery(cQuery, null);

        if (crART.moveToFirst()) {
            Familias familia = new Familias(crART.getInt(0), crART.getInt(1), crART.getString(2));
            crART.close();
            return familia;
        }else
            crART.close();
        return null;
    }
}
