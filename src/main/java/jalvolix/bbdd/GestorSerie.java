/*
 * Reads and updates rows of the Series table, keyed by a centre number and a series code. LeeSerie
 * returns the first matching row as a Series bean, and LeeSimpliDefecto returns only that row's
 * code. The two ActuContador methods each overwrite one counter column for a given centre and
 * series.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.Series;

public class GestorSerie {
    private SQLiteDatabase bd;

    public GestorSerie(SQLiteDatabase bd) {
        this.bd = bd;
    }


    /*
        Recibe la Serie que se busca
     */
    public Series LeeSerie(int iCentro, String cCod) throws SQLException {
        String cQuery;
        Series S;
        cQuery = "SELECT * FROM Series WHERE Series.fiSerCentro = " + iCentro + " AND Series.fcSerie = ?";
        Cursor crSER = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        if (crSER.moveToFirst()) {
            // Columns 0 to 8 are mapped by position; the last constructor argument is always the
            // literal "0", not a column value.
            S = new Series(
                    crSER.getInt(0),
                    crSER.getInt(1),
                    crSER.getString(2),
                    crSER.getString(3),
                    crSER.getString(4),
                    crSER.getString(5),
                    crSER.getString(6),
                    crSER.getFloat(7),
                    crSER.getFloat(8),
                    "0"
            );
            crSER.close();
            return S;
        } else {
            crSER.close();
            return null;
        }
    }


    /*
        Recibe el punto de venta y devuelve el código
        de la serie por defecto (simplificada = '1')
     */
    public String LeeSimpliDefecto(int iCentro) {
        String cQuery;
        String cSer = "";
        cQuery = "SELECT * FROM Series WHERE Series.fiSerCentro = " + iCentro + " AND Series.fcSerSimpli = '1'";
        Cursor crSER = bd.rawQuery(cQuery, null);
        if (crSER.moveToFirst()) {
            // Column 2 is returned as the series code. When the centre has no row flagged
            // fcSerSimpli = '1', the empty string set above is returned.
            cSer = crSER.getString(2);
        }
        crSER.close();
        return cSer;
    }


    public void ActuContadorA(int iCen,String cSerie,float dContaA) throws SQLException {
        String cQuery;
        // With the default locale, %f may use a comma, as in 12,000000 under a Spanish locale.
        // Replacing it with a dot gives 12.000000, which SQLite reads as a number instead of
        // breaking the SET clause.
        cQuery = "UPDATE Series SET fdSerConta = " + String.format(Locale.getDefault(),"%f",dContaA).replace(",", ".") + " WHERE Series.fiSerCentro = " + String.format(Locale.getDefault(),"%d",iCen) + " AND Series.fcSerie = ?";
        bd.execSQL(cQuery, new Object[]{String.valueOf(cSerie)});
    }


    public void ActuContadorB(int iCen,String cSerie,float dContaB) throws SQLException {
        String cQuery;
        // Same formatting as ActuContadorA, but the value is written to fdSerReci instead of
        // fdSerConta.
        cQuery = "UPDATE Series SET fdSerReci = " + String.format(Locale.getDefault(),"%f",dContaB).replace(",", ".") + " WHERE Series.fiSerCentro = " + String.format(Locale.getDefault(),"%d",iCen) + " AND Series.fcSerie = ?";
        bd.execSQL(cQuery, new Object[]{String.valueOf(cSerie)});
    }
}
