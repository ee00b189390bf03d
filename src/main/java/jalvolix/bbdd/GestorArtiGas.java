/*
 * Reads one ARTIGAS row for an article code and presentation into an ArtiGas bean, or returns null
 * when nothing matches. Only the first matching row is used.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.ArtiGas;
import jalvolix.beans.MdShared;

/**
 *
 * Gestor de las consultas a la BBDD
 *
 */

public class GestorArtiGas {

    private SQLiteDatabase bd;

    public GestorArtiGas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public ArtiGas leer(String cCodigo,String cPresentacion)
    {
        // The code is padded with MdShared.LPAD to width 15 before it is bound.
        String cCodigo1 = MdShared.LPAD(cCodigo,15);
        // A presentation that MdShared.isNumerico rejects is replaced by "000", so only accepted
        // values are pasted unquoted into the SQL.
        if (!MdShared.isNumerico(cPresentacion,0))
        {
            cPresentacion = "000";
        }
        String cQuery = "SELECT * FROM ARTIGAS WHERE ARTIGAS.fcArtGCod = ? AND ARTIGAS.fiARTGPres = " + cPresentacion;
        Cursor crART = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cCodigo1)});

        if (crART.moveToFirst())
        {
            // Columns 0 to 13 are mapped by position, with strings in 1 and 3 to 6 and 13 and
            // floats in 7 to 12, so the table's column order must match the constructor's.
            ArtiGas artiGas = new ArtiGas(crART.getInt(0),
                    crART.getString(1),
                    crART.getInt(2),
                    crART.getString(3),
                    crART.getString(4),
                    crART.getString(5),
                    crART.getString(6),
                    crART.getFloat(7),
                    crART.getFloat(8),
                    crART.getFloat(9),
                    crART.getFloat(10),
                    crART.getFloat(11),
                    crART.getFloat(12),
                    crART.getString(13));
            crART.close();
            return artiGas;
        } 
        else
        {
            crART.close();
            return null;
        }
    }
}
