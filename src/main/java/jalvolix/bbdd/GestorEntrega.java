/*
 * Fetches one ENTREGA row by code and DE and maps its first fifteen columns, by position, into an
 * Entrega bean, returning null when no row matches.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Entrega;
import jalvolix.beans.MdShared;

public class GestorEntrega {
    //Referencia a la base de datos
    private SQLiteDatabase bd;

    public GestorEntrega(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    public Entrega lee(String cCodigo, String cDE){
        Entrega entrega;
        Cursor crENT;
        String cQuery;
        // The code passes through MdShared.LPAD with width 10 before binding. A cDE that
        // MdShared.isNumerico rejects becomes "000", so only an accepted value is written into the
        // SQL text.
        cCodigo = MdShared.LPAD(cCodigo,10);
        if (!MdShared.isNumerico(cDE,0))
            cDE = "000";
        cQuery = "Select * From ENTREGA where fcETCod = ? and fiETDE = "+cDE;

        crENT = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});

        if (crENT.moveToFirst()) {
            entrega = new Entrega(crENT.getInt(0),crENT.getString(1),crENT.getInt(2),crENT.getString(3),
                    crENT.getString(4), crENT.getString(5),crENT.getString(6),
                    crENT.getString(7), crENT.getString(8),crENT.getString(9),
                    crENT.getString(10),crENT.getString(11),crENT.getString(12),
                    crENT.getString(13),crENT.getString(14));
            crENT.close();
            return entrega;
        }else
            crENT.close();
        return null;
    }

}
