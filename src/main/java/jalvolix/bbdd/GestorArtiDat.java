/*
 * Reads one ARTIDAT row for an article code and presentation and returns it as an ArtiDat bean, or
 * null when nothing matches.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.ArtiDat;
import jalvolix.beans.MdShared;

/**
 *
 * Gestor de las consultas a la BBDD
 *
 */
public class GestorArtiDat {

    private SQLiteDatabase bd;

    public GestorArtiDat(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public ArtiDat leer(String cCodigo,String cPresentacion)
    {
        // The code is padded with MdShared.LPAD to width 15 before it is bound.
        String cCodigo1 = MdShared.LPAD(cCodigo,15);
        // A presentation that MdShared.isNumerico rejects is replaced by "000", so only accepted
        // values are pasted unquoted into the SQL.
        if (!MdShared.isNumerico(cPresentacion,0))
        {
            cPresentacion = "000";
        }
        String cQuery = "SELECT * FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + cPresentacion;
        Cursor crART = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cCodigo1)});
        if (crART.moveToFirst()) 
        {
            // Columns 0 to 8 are mapped by position, so the table's column order must match the
            // constructor's parameter order.
            ArtiDat arttec = new ArtiDat(crART.getInt(0),crART.getString(1),crART.getInt(2),crART.getString(3),crART.getFloat(4),crART.getFloat(5),crART.getFloat(6),crART.getFloat(7),crART.getFloat(8));
            crART.close();
            return arttec;
        } 
        else
        {
            crART.close();
            return null;
        }
    }
}
