/*
 * Reads the ReguLin table through the SQLiteDatabase passed in at construction. It offers two ways
 * to get a next number: siguienteID from the largest fiRegu_Ind, and LineaNEXT from the largest
 * line number fiReguLin. leeReguLin loads a line by its number, and HayLineas reports whether any
 * line exists.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.ReguLin;

public class GestorReguLIN {

    // PROPERTIES ///////////////////////////////

    private SQLiteDatabase bd;

    // CONSTRUCTOR //////////////////////////////

    public GestorReguLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    // Función para obtener el siguiente ID de Regularización de Inventario
    public int siguienteID () throws SQLException {
        int ultimoPed=0;
        // MAX returns a single row even for an empty table. With a highest index of 9, the method
        // returns 10.
        Cursor c = bd.rawQuery("SELECT MAX(fiRegu_Ind) FROM ReguLin", null);
        if (c.moveToFirst()) {
            ultimoPed=c.getInt(0);
            c.close();
        }
        return ultimoPed+1;
    }

    // Función para leer una ReguLin.
    public ReguLin leeReguLin(int iLinea) {
        String cQuery = "SELECT * FROM ReguLin WHERE ReguLin.fiReguLin = " + String.format(Locale.getDefault(), "%03d", iLinea);
        Cursor crLIN = bd.rawQuery(cQuery, null);
        // The 60 columns are read by position from SELECT *, so constructor arguments follow the
        // table's column order. Only the first matching row is used; otherwise null is returned.
        if (crLIN.moveToFirst()) {
            // Recupero la primera línea.
            ReguLin reguLin = new ReguLin(crLIN.getInt(0), crLIN.getInt(1), crLIN.getInt(2), crLIN.getString(3), crLIN.getInt(4), crLIN.getString(5), crLIN.getFloat(6), crLIN.getFloat(7),
                crLIN.getInt(8), crLIN.getFloat(9), crLIN.getFloat(10),
            crLIN.getFloat(11), crLIN.getFloat(12), crLIN.getFloat(13), crLIN.getFloat(14), crLIN.getFloat(15),
            crLIN.getFloat(16), crLIN.getFloat(17), crLIN.getFloat(18), crLIN.getFloat(19), crLIN.getFloat(20),
            crLIN.getFloat(21), crLIN.getFloat(22), crLIN.getFloat(23), crLIN.getFloat(24), crLIN.getString(25), crLIN.getString(26), crLIN.getInt(27), crLIN.getFloat(28), crLIN.getString(29), crLIN.getFloat(30),
            crLIN.getString(31), crLIN.getInt(32), crLIN.getFloat(33), crLIN.getString(34), crLIN.getFloat(35), crLIN.getString(36), crLIN.getInt(37), crLIN.getFloat(38), crLIN.getString(39),
            crLIN.getFloat(40), crLIN.getString(41), crLIN.getInt(42), crLIN.getFloat(43), crLIN.getString(44), crLIN.getFloat(45), crLIN.getString(46), crLIN.getInt(47), crLIN.getFloat(48),
            crLIN.getString(49), crLIN.getFloat(50), crLIN.getString(51), crLIN.getInt(52), crLIN.getFloat(53), crLIN.getString(54), crLIN.getFloat(55), crLIN.getString(56),
            crLIN.getInt(57), crLIN.getString(58), crLIN.getString(59));
            // Ahora Cierro.
            crLIN.close();
            return reguLin;
        }
        crLIN.close();
        return null;
    }

    // Obtengo la siguiente línea de una REGULIN
    public int LineaNEXT () throws SQLException {
        int iLinea = 0;
        String cQuery = "SELECT fiReguLin FROM ReguLin ORDER BY fiReguLin ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            // Rellenar datos.
            do {
                iLinea = c.getInt(0);
            } while (c.moveToNext());
        }
        // Cerrar el cursor.
        c.close();
        // Salida.
        return iLinea + 1;
    }

    // Comprobamos si hay líneas en Regularización.
    public boolean HayLineas() throws SQLException {
        boolean lRes = false;
        // The answer depends only on whether the first row exists, not on its values.
        String cQuery = "SELECT fiReguLin FROM ReguLin";
        Cursor c = bd.rawQuery(cQuery, null);
        // Buscamos si existe alguna línea en la base de datos mediante Cursor.
        if (c.moveToFirst()) { //Hay líneas de regularización.
            lRes = true;
        }
        // Cerrar el cursor.
        c.close();
        return lRes;
    }



}
