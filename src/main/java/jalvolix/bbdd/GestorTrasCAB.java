/*
 * Reads transfer headers from TrasCab by their number, fiTrasNum. It can give the next free
 * number, a full header, or just the header's fiTrasAlmaD value.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TrasCab;

public class GestorTrasCAB {

    private SQLiteDatabase bd;

    public GestorTrasCAB(SQLiteDatabase creaBD) {
        this.bd = creaBD;
    }
// SACAR ULTIMO ID

    public int siguienteID() throws SQLException { 
        // The next number is the highest stored one plus one. An empty table gives NULL, which
        // reads as 0, so the first number is 1.
        int ultimaReca = 0;
        String cQuery;
        cQuery = "SELECT MAX(fiTrasNum) FROM TrasCab";
        Cursor c = bd.rawQuery(cQuery, null);

        if (c.moveToFirst()) {
            ultimaReca = c.getInt(0);
            c.close();
        } 
        return ultimaReca + 1;
    }

    public TrasCab leeCabReca(int iNum) throws SQLException {

        // Locale.US keeps the digits ASCII. Number 7 is written as 007, which SQL reads as 7.
        String cQuery = "SELECT * FROM TrasCab WHERE TrasCab.fiTrasNum = "
                + String.format(Locale.US, "%03d", iNum);

        Cursor crCAB = bd.rawQuery(cQuery, null);
        TrasCab trascab;
        // Only the first row with that number is used, and null is returned when there is none.
        if (crCAB.moveToFirst()) {
            trascab = new TrasCab(crCAB.getInt(0), crCAB.getString(1), crCAB.getInt(2),
                    crCAB.getInt(3), crCAB.getString(4));
            crCAB.close();
            return trascab;
        } else {
            crCAB.close();
            return null;
        } 
    }
// -------------------------------- CABECERA RECARGA

    public int leeAlamacen(int iNum) throws SQLException {
        // Returns 0 when no header has that number, so callers cannot tell a missing header from a
        // stored 0.
        int iRes;
        String cQuery = "SELECT fiTrasAlmaD FROM TrasCab WHERE TrasCab.fiTrasNum = "
                + String.format(Locale.US, "%03d", iNum);

        Cursor crCAB = bd.rawQuery(cQuery, null); 
        if (crCAB.moveToFirst()) { 
            iRes = crCAB.getInt(0);
        } else { 
            iRes = 0;
        } 
        crCAB.close();
        return iRes;
    }
}
