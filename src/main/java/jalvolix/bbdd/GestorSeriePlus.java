/*
 * Keeps one float counter per fcSePrie code in the SeriesPlus table. LeeSerie returns the whole
 * row, LeeNext proposes the next counter value and ActuContadorA stores a value back, all matched
 * on that code.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.SeriesPlus;

public class GestorSeriePlus {
    private SQLiteDatabase bd;

    public GestorSeriePlus(SQLiteDatabase bd) {
        this.bd = bd;
    }


    public SeriesPlus LeeSerie(String cCod) throws SQLException {
        String cQuery;
        SeriesPlus S;
        cQuery = "SELECT * FROM SeriesPlus WHERE SeriesPlus.fcSePrie = ?";
        Cursor crSER = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        if (crSER.moveToFirst()) {
            S = new SeriesPlus(
                    crSER.getInt(0),
                    crSER.getString(1),
                    crSER.getFloat(2)
            );
            crSER.close();
            return S;
        } else {
            crSER.close();
            return null;
        }
    }

    public float LeeNext(String cCod) throws SQLException {
        String cQuery;
        float dRes = 0f;
        cQuery = "SELECT * FROM SeriesPlus WHERE SeriesPlus.fcSePrie = ?";
        Cursor crSER = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        if (crSER.moveToFirst()) {
            // The next value is the stored counter plus one, so 41 gives 42. An unknown code
            // leaves dRes at 0, so the result is 0, not 1.
            dRes = crSER.getFloat(2) + 1;
            crSER.close();
        }else{
            crSER.close();
        }
        return dRes;
    }


    public void ActuContadorA(String cSerie,float dContaA) throws SQLException {
        String cQuery;
        // The counter goes through %f with commas turned into dots, so a comma-decimal locale
        // still yields a valid numeric literal: 42,000000 becomes 42.000000.
        cQuery = "UPDATE SeriesPlus SET fdSerPConta = " + String.format(Locale.getDefault(),"%f",dContaA).replace(",", ".") + " WHERE SeriesPlus.fcSePrie = ?";
        bd.execSQL(cQuery, new Object[]{String.valueOf(cSerie)});
    }
}
