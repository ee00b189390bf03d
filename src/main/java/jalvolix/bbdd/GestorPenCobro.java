package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.PenCobro;

/**
 * Reads and updates the pending collections table Pcob. Every query picks one document by the same
 * nine-part key.
 */
public class GestorPenCobro {

    // ATRIBUTOS /////////////////////////////////

    // Referencia a la BBDD que se le pasa al objeto al instanciar.

    private SQLiteDatabase bd;

    // CONSTRUCTOR ///////////////////////////////

    // No se instanciará sin pasarle una conexión a la BBDD.

    public GestorPenCobro(SQLiteDatabase bd) {
        this.bd = bd;
    }

    // FUNCIONES PUBLICAS /////////////////////////

    public PenCobro Lee(String cCli, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto, String cDoc, int iDevo) throws SQLException {
        PenCobro pencobro;
        String cQuery;
        // Only the three text keys are bound as parameters, and the numbers are written into the
        // SQL. "%f" gives six decimals, so 12.5 becomes 12.500000. Any comma the locale writes is
        // turned into a dot so SQLite reads a single number.
        cQuery = "SELECT * FROM Pcob WHERE fcPcoCod = ? AND fiPcoEje = " + String.format(Locale.getDefault(), "%04d", iEje) + "  AND fcPcoSer = ?" +
                " AND fiPcoCen = " + String.format(Locale.getDefault(), "%d", iCen) + " AND fiPcoTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                " AND fdPcoNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + " AND fiPcoVto = " + String.format(Locale.getDefault(), "%d", iVto) +
                " AND fcPcoDocum = ? AND fiPcoNumDevo = " + String.format(Locale.getDefault(), "%d", iDevo);
        // String.valueOf on a null key gives the text "null", so it matches that text instead of
        // failing.
        Cursor crPC = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli), String.valueOf(cSer), String.valueOf(cDoc)});
        // Returns the first matching row or null. Arguments are read by position from SELECT *, so
        // a change in column order shifts every index.
        if (crPC.moveToFirst()) { //Solo habré una.
            // Recupero la primera línea.
            pencobro = new PenCobro(crPC.getInt(0), crPC.getString(1), crPC.getInt(2), crPC.getString(3), crPC.getInt(4), crPC.getInt(5), crPC.getFloat(6), crPC.getString(7), crPC.getString(8), crPC.getFloat(9),
                    crPC.getInt(10), crPC.getFloat(11), crPC.getFloat(12), crPC.getString(13), crPC.getString(14), crPC.getInt(15), crPC.getString(16), crPC.getString(17), crPC.getInt(18));
            // Ahora Cierro.
            crPC.close();
            return pencobro;
        }
        crPC.close();
        return null;
    }

    // Si no queda resto se elimina el registro; si queda, se actualiza el debe.
    public void ActuCobroEnv(String cCli, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto, String cDoc, float dResto, int iDevo) throws SQLException {
        String cQuery;
        // This is an exact float test. Only a remainder of exactly 0 deletes the row, and any
        // other value, however small, is written back.
        if (dResto == 0) {
            cQuery = "DELETE FROM Pcob WHERE fcPcoCod = ? AND fiPcoEje = " + String.format(Locale.getDefault(), "%04d", iEje) + "  AND fcPcoSer = ?" +
                    " AND fiPcoCen = " + String.format(Locale.getDefault(), "%d", iCen) + " AND fiPcoTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                    " AND fdPcoNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + " AND fiPcoVto = " + String.format(Locale.getDefault(), "%d", iVto) +
                    " AND fcPcoDocum = ? AND fiPcoNumDevo = " + String.format(Locale.getDefault(), "%d", iDevo);
            // Lo ejecuto.
            bd.execSQL(cQuery, new Object[]{String.valueOf(cCli), String.valueOf(cSer), String.valueOf(cDoc)});
        } else {
            // The remaining debt is rounded to two decimals, so 25.456 is stored as 25.46. The
            // credit column is reset to 0.00.
            cQuery = "UPDATE Pcob SET fdPcoDeb = " + String.format(Locale.getDefault(), "%.2f", dResto).replace(",", ".") + ", fdPcoHab = " +
                    String.format(Locale.getDefault(), "%.2f", 0.0f).replace(",", ".") + " WHERE fcPcoCod = ? AND fiPcoEje = " + String.format(Locale.getDefault(), "%04d", iEje)
                    + "  AND fcPcoSer = ? AND fiPcoCen = " + String.format(Locale.getDefault(), "%d", iCen) + " AND fiPcoTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                    " AND fdPcoNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + " AND fiPcoVto = " + String.format(Locale.getDefault(), "%d", iVto) +
                    " AND fcPcoDocum = ? AND fiPcoNumDevo = " + String.format(Locale.getDefault(), "%d", iDevo);
            // Lo ejecuto.
            bd.execSQL(cQuery, new Object[]{String.valueOf(cCli), String.valueOf(cSer), String.valueOf(cDoc)});
        }
    }

    // Función para totalizar todo el pendiente de cobro.
    public float TotalPendCob () {
        // Sums column 9 of Pcob and subtracts column 12 of Cobros. For example, 150.00 pending
        // minus 40.00 collected gives 110.00. The result can go below zero.
        float dTotPen = 0;
        float dTotCobrado = 0;
        try {
            // Totalizo la tabla de pendiente de cobro.
            String cQuery = "SELECT * FROM Pcob";
            Cursor  cur = bd.rawQuery(cQuery, null);
            if (cur.moveToFirst()) {
                do {
                    dTotPen += cur.getFloat(9);
                } while (cur.moveToNext());
            }
            // Cierro el cursor.
            cur.close();
            // Recorro la tabla de cobros pendientes de enviar para restarlos.
            String cQ = "SELECT * FROM Cobros ";
            Cursor rdr2 = bd.rawQuery(cQ, null);
            if (rdr2.moveToFirst()) {
                // Recorremos el cursor hasta que no haya más registros
                do {
                    dTotCobrado += rdr2.getFloat(12);
                } while(rdr2.moveToNext());
            }
            // Cerrar el cursor.
            rdr2.close();
            // Al final resto. Sino habrá nada pendiente de enviar y no descuento nada.
            dTotPen -= dTotCobrado;
        } catch (Exception e) {
            // Any failure returns 0, so callers cannot tell an error from nothing pending.
            dTotPen = 0;
        }
        return dTotPen;
    }

}
