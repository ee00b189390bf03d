/*
 * Accumulates lot totals in a scratch table, TmpTRZ. Each call either adds a quantity and units to
 * the rows already holding that lot or creates a new row for it. New rows get the next free index
 * and fixed placeholder values for line, sub, order, code and the other text fields.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpTrz {
    private SQLiteDatabase bd;

    /**
     * Constructor de la clase.
     *
     * @param bd
     */
    public GestorTmpTrz(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Vacia completamente la tabla TmpTRZ.
     *
     * @throws SQLException
     */
    public void Acerado() throws SQLException {
        try { bd.delete("TmpTRZ",null,null); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Suma cantidad y unidades al lote si ya existe; si no, lo inserta como registro nuevo.
     */
    public void ActuUsoLis(String cLoteTRZ, float dCanti, float dUnd, String cFecCad, String cFecCon, String cFecEnv, String cFecFab, int iDeciCan )
            throws SQLException {
        boolean lExiste = false;
        // Units are truncated to an integer, so 2.9 counts as 2.
        int iUnd = (int) dUnd;
        String cQuery = "SELECT fdTmpTRZCan, fiTmpTRZUnd FROM TmpTRZ WHERE TmpTRZ.fcTmpTRZLote = ?";
        Cursor rdr = bd.rawQuery(cQuery, new String[]{cLoteTRZ});
        if (rdr.moveToFirst()) {
            lExiste = true;
            // Every row with this lot is set to the first found row's values plus the new amounts;
            // e.g. a stored 4.5 with 3 units, plus dCanti 1.5 and 2 units, gives 6.000000 and
            // 00005.
            cQuery = "UPDATE TmpTRZ SET fdTmpTRZCan = " + String.format(Locale.getDefault(),  "%f",(rdr.getFloat(0) + dCanti)).replace(",", ".") +
                    ", fiTmpTRZUnd = " + String.format(Locale.getDefault(),  "%05d",(rdr.getInt(1) + iUnd)) + " WHERE TmpTRZ.fcTmpTRZLote = ?";
            bd.execSQL(cQuery, new Object[]{cLoteTRZ});
        }
        rdr.close();
        if (!lExiste) {
            // The next index is the current maximum plus one, or 1 for an empty table.
            int ultimoPed = 0;
            String cSelect = "SELECT MAX(fiTmpTRZ_Ind) FROM TmpTRZ";
            Cursor c = bd.rawQuery(cSelect, null);
            if (c.moveToFirst()) {
                ultimoPed = c.getInt(0);
                c.close();
            }
            ultimoPed++;
            // The five ? markers take cLoteTRZ, cFecCad, cFecCon, cFecEnv and cFecFab in that
            // order; fiTmpTRZLin is 1, while fiTmpTRZSub, fiTmpTRZOrden and fiTmpTRZSin are 0.
            cQuery = "INSERT INTO TmpTRZ(fiTmpTRZ_ind, fiTmpTRZLin, fiTmpTRZSub, fiTmpTRZOrden, fcTmpTRZCod, " +
                    "fcTmpTRZFea, fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, fcTmpTRZFecFab, " +
                    "fcTmpTRZOtros, fcTmpTRZInt, fdTmpTRZCan, fiTmpTRZUnd, fiTmpTRZSin ) " +
                    "VALUES (" +
                    String.format(Locale.getDefault(), "%d", ultimoPed) + "," + "1,0,0,'','',?,?,?,?,?,'','0'," +
                    String.format(Locale.getDefault(),  "%f",dCanti).replace(",", ".") + "," +
                    String.format(Locale.getDefault(),  "%05d",iUnd) + ",0)";
            bd.execSQL(cQuery, new Object[]{cLoteTRZ, cFecCad, cFecCon, cFecEnv, cFecFab});
        }

    }
}
