/*
 * Loads the single GesFac row with fiGes_Ind = 1 into a TabGesFac bean, or returns null when that
 * row is missing.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.TabGesFac;

/**
 * Gestion de Facturacion
 */
public class GestorGesFac {
    private SQLiteDatabase bd;
    public GestorGesFac(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    public TabGesFac leeGesFac(){
        Cursor rdr;
        String cQuery;
        cQuery = "SELECT * FROM GesFac WHERE GesFac.fiGes_Ind = 1";
        rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            // Column 0 is read as an integer and columns 1 to 20 as floats, in table order under
            // SELECT *, matching the TabGesFac constructor. Reordering or adding columns shifts
            // every value.
            TabGesFac tabgesfac = new TabGesFac(rdr.getInt(0),rdr.getFloat(1),rdr.getFloat(2),rdr.getFloat(3),
                    rdr.getFloat(4), rdr.getFloat(5),rdr.getFloat(6),
                    rdr.getFloat(7), rdr.getFloat(8),rdr.getFloat(9),
                    rdr.getFloat(10),rdr.getFloat(11),rdr.getFloat(12),
                    rdr.getFloat(13),rdr.getFloat(14),
                    rdr.getFloat(15), rdr.getFloat(16),rdr.getFloat(17), rdr.getFloat(18),
                    rdr.getFloat(19),rdr.getFloat(20));
            rdr.close();
            return tabgesfac;
        }
        else
        {
            rdr.close();
            return null;
        }
    }
}
