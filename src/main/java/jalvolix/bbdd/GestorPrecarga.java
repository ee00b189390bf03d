/*
 * Reads and flags rows of the Precarga table through the SQLiteDatabase given to the constructor,
 * which every method uses and none closes. siguienteID gives the next free fiPre_Ind, leeLin loads
 * one line by article and presentation, and HayLineas tells whether the table holds anything. The
 * fcPreEnviado column acts as a table-wide status: MarcaGenerado writes '1' to all rows, and
 * MarcaEnviado later turns them to '2' only if PreGenerado still finds a '1'. So MarcaGenerado
 * must run before MarcaEnviado, or the send mark is never written.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.Precarga;

public class GestorPrecarga {

    // PROPERTIES ///////////////////////////////

    private SQLiteDatabase bd;

    // CONSTRUCTOR //////////////////////////////

    public GestorPrecarga(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The next index is one more than the highest fiPre_Ind. MAX with no GROUP BY always returns
     * one row, so moveToFirst succeeds even on an empty table. Example: if the highest index is
     * 41, the result is 42.
     */
    public int siguienteID () throws SQLException {
        int ultimoPed=0;
        Cursor c = bd.rawQuery("SELECT MAX(fiPre_Ind) FROM Precarga", null);
        if (c.moveToFirst()) {
            ultimoPed=c.getInt(0);
            c.close();
        }
        return ultimoPed+1;
    }

    /**
     * The article is bound as a parameter, while the presentation is written into the SQL text.
     * With "%03d", 7 becomes 007, which SQL still reads as the number 7. A null article goes
     * through String.valueOf as the text "null", so it cannot match a NULL column.
     */
    public Precarga leeLin(String cArt, int iPress) {
        String cQuery = "SELECT * FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%03d", iPress);
        Cursor crLIN = bd.rawQuery(cQuery, new String[]{String.valueOf(cArt)});
        if (crLIN.moveToFirst()) {
            // The columns are read by position from SELECT *, so the constructor arguments follow
            // the table's column order from 0 to 54. Adding or reordering columns in Precarga
            // shifts every value. Only the first matching row is used.
            Precarga precarga = new Precarga(
                    crLIN.getInt(0),
                    crLIN.getString(1),
                    crLIN.getInt(2),
                    crLIN.getString(3),
                    crLIN.getFloat(4),
                    crLIN.getFloat(5),
                    crLIN.getInt(6),
                    crLIN.getFloat(7),
                    crLIN.getFloat(8),
                    crLIN.getFloat(9),
                    crLIN.getFloat(10),
                    crLIN.getFloat(11),
                    crLIN.getFloat(12),
                    crLIN.getFloat(13),
                    crLIN.getFloat(14),
                    crLIN.getFloat(15),
                    crLIN.getFloat(16),
                    crLIN.getFloat(17),
                    crLIN.getFloat(18),
                    crLIN.getFloat(19),
                    crLIN.getFloat(20),
                    crLIN.getFloat(21),
                    crLIN.getFloat(22),
                    crLIN.getString(23),
                    crLIN.getString(24),
                    crLIN.getInt(25),
                    crLIN.getFloat(26),
                    crLIN.getString(27),
                    crLIN.getFloat(28),
                    crLIN.getString(29),
                    crLIN.getInt(30),
                    crLIN.getFloat(31),
                    crLIN.getString(32),
                    crLIN.getFloat(33),
                    crLIN.getString(34),
                    crLIN.getInt(35),
                    crLIN.getFloat(36),
                    crLIN.getString(37),
                    crLIN.getFloat(38),
                    crLIN.getString(39),
                    crLIN.getInt(40),
                    crLIN.getFloat(41),
                    crLIN.getString(42),
                    crLIN.getFloat(43),
                    crLIN.getString(44),
                    crLIN.getInt(45),
                    crLIN.getFloat(46),
                    crLIN.getString(47),
                    crLIN.getFloat(48),
                    crLIN.getString(49),
                    crLIN.getInt(50),
                    crLIN.getFloat(51),
                    crLIN.getString(52),
                    crLIN.getFloat(53),
                    crLIN.getString(54));
            // Ahora Cierro.
            crLIN.close();
            return precarga;
        }
        crLIN.close();
        return null;
    }

    // Comprobamos si hay parte en Precarga
    public boolean HayLineas() throws SQLException {
        boolean lRes = false;
        // Only the first row is checked, so the result is true as soon as Precarga holds any row,
        // whatever its content.
        String cQuery = "SELECT fcPreArti FROM Precarga";
        Cursor c = bd.rawQuery(cQuery, null);
        // Buscamos si existe alguna línea en la base de datos mediante Cursor.
        if (c.moveToFirst()) { //Hay líneas de parte de precarga.
            lRes = true;
        }
        // Cerrar el cursor.
        c.close();
        return lRes;
    }

    // Indicar que se ha enviado los datos de precarga.
    public void MarcaEnviado() {
        try {
            // The UPDATE has no WHERE clause, so it flags every row with '2', and it runs only
            // while some row still carries '1'. Any exception is caught and dropped, so callers
            // get no sign of failure.
            if (PreGenerado()) {
                String cQ = "UPDATE Precarga SET fcPreEnviado = '2'";
                // Lo ejecuto.
                bd.execSQL(cQ);
            }
        } catch (Exception e) {
        }
    }

    // Indicar que se ha generado parte de precarga.
    public void MarcaGenerado() {
        try {
            // This marks every row of Precarga as generated and swallows any error. MarcaEnviado
            // depends on this '1' state being present.
            String cQ = "UPDATE Precarga SET fcPreEnviado = '1'";
            // Lo ejecuto.
            bd.execSQL(cQ);
        } catch (Exception e) {
        }
    }

    // Comprobamos si la precarga ya se ha enviado
    public boolean PreEnviada () {
        boolean lRes = false;
        // The loop only walks the cursor. The result is true whenever at least one row is flagged
        // '2'.
        String cQ = "Select fcPreEnviado FROM  Precarga WHERE fcPreEnviado = '2'";
        Cursor c = bd.rawQuery(cQ, null);
        // Buscamos si se ha enviado precarga.
        if (c.moveToFirst()) {
            // Rellenar datos.
            do {
                lRes = true;
                // Se ha enviado Precarga.
            } while (c.moveToNext());
        }
        c.close();
        return lRes;
    }

    // Comprobamos si la precarga se ha generado
    public boolean PreGenerado () {
        boolean lRes = false;
        // This mirrors PreEnviada for the '1' state. It is the guard MarcaEnviado checks before
        // flagging rows as sent.
        String cQ = "Select fcPreEnviado FROM  Precarga WHERE fcPreEnviado = '1'";
        Cursor c = bd.rawQuery(cQ, null);
        // Buscamos si se ha generado precarga.
        if (c.moveToFirst()) {
            // Rellenar datos.
            do {
                lRes = true;
                // Se ha generado Precarga.
            } while (c.moveToNext());
        }
        c.close();
        return lRes;
    }

}
