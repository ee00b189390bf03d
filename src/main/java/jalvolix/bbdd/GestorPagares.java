/*
 * Copies the TmpPagCob rows of one apunte into Pagares under a new apunte, numbering each copy
 * with MAX(fiPG_Ind) plus one, which is the rule that both siguienteID and IndPlus compute.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorPagares
{
    private SQLiteDatabase bd;

    public GestorPagares(SQLiteDatabase db)
    {
        this.bd = db;
    }

    /**
     * MAX always returns one row, so the result is the highest index plus one; for example, 41
     * gives 42.
     */
    public int siguienteID() throws SQLException
    {
        int ultimoPed = 0;

        String cQuery = "SELECT MAX(fiPG_Ind) FROM Pagares";

        Cursor c = bd.rawQuery(cQuery,null);

        if (c.moveToFirst())
        {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }

    public void GrabaPagares(int iYaApunte, int iNewApunte ) throws SQLException
    {
        String cQuery = "";

        cQuery = "SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte  = " + String.format(Locale.getDefault(),"%d",iYaApunte);

        Cursor crCob = bd.rawQuery(cQuery,null);

        // IndPlus re-reads the maximum after each insert, so the copies get consecutive indexes
        // such as 42 and 43.
        if (crCob.moveToFirst()) {
            do
            {
                // Asignaciones
                cQuery = "INSERT INTO Pagares(fiPG_Ind, fiPGApunte, fcPGPagare, fcPGFecha, fdPGImp) VALUES (" + String.format(Locale.getDefault(),"%d",IndPlus())
                        + "," + String.format(Locale.getDefault(),"%d",iNewApunte)
                        + ",?"
                        + ",?"
                        + "," + String.format(Locale.getDefault(),"%.2f",crCob.getFloat(4)).replace(",",".")
                        + ")";
                // The amount in column 4 gets two decimals and a dot separator, so 12.5 under a
                // comma locale becomes 12.50 rather than 12,50, which would split the VALUES list.
                bd.execSQL(cQuery, new Object[]{String.valueOf(crCob.getString(2)), String.valueOf(crCob.getString(3))});
            } while (crCob.moveToNext());
        }

        crCob.close();
    }
    private int IndPlus() throws SQLException
    {
        int ultimoPed = 0;
        String cQuery = "SELECT MAX(fiPG_Ind) FROM Pagares";
        Cursor c = bd.rawQuery(cQuery,null);

        if (c.moveToFirst())
        {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }

}
