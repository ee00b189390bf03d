/*
 * Reads the ForPago row whose fiFopCodigo equals the given type and copies its first six columns,
 * by position and type, into a ForPago bean. Returns null when no row has that code.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.ForPago;

public class GestorForPago {
    private SQLiteDatabase bd;
    public GestorForPago(SQLiteDatabase bd)
    {
        this.bd = bd;
    }


    public ForPago LeeForPago(int iTipo)throws SQLException
    {
        Cursor crFP;
        String cQuery;

        cQuery = "SELECT * FROM ForPago WHERE ForPago.fiFopCodigo = "+iTipo;
        crFP = bd.rawQuery(cQuery, null);

        if (crFP.moveToFirst()) {
            ForPago forpago = new ForPago(crFP.getInt(0), crFP.getString(1), crFP.getInt(2), crFP.getInt(3),
                    crFP.getInt(4), crFP.getString(5));
            crFP.close();
            return forpago;
        }else
            crFP.close();
        return null;
    }


}
