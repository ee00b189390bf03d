/*
 * Fills a scratch table, TmpPagCob, with note entries, each row carrying its own index fiTPCmp_Ind
 * and an entry number fiTPCApunte that groups several rows. Both numbers are handed out as the
 * current maximum plus one, by siguienteID and sigApunteID. Rows come either one at a time from
 * GrabaTmp or in bulk from the Pagares table through GrabaPagares, while BorraApunte and
 * SiHayApunte work on a whole entry.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpPagCob {
    private SQLiteDatabase bd;

    /**
     * Constructor de la clase.
     *
     * @param bd
     */
    public GestorTmpPagCob(SQLiteDatabase bd) {
        this.bd = bd;
    }


    /**
     * Vacia completamente la tabla TmpPagCob.
     * @throws SQLException
     */
    public void Acerado() throws SQLException {
        // Deletes every row; errors are printed and swallowed.
        try { bd.delete("TmpPagCob",null,null); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * On an empty table MAX is NULL, read as 0, so numbering starts at 1.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        String cSelect = "SELECT MAX(fiTPCmp_Ind) FROM TmpPagCob" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        return ultimoPed + 1;
    }

    /**
     * Removes every row of that entry; failures are printed, not thrown.
     */
    public void BorraApunte(int iApunte) throws SQLException  {
        try {
            String cQuery = "DELETE FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = " + iApunte;
            bd.execSQL(cQuery);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Next entry number, counted separately from the row index; with entries 1 and 3 present it
     * returns 4.
     */
    public int sigApunteID() throws SQLException {
        int ultimoPed = 0;
        String cSelect = "SELECT MAX(fiTPCApunte) FROM TmpPagCob" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        return ultimoPed + 1;
    }

    public boolean SiHayApunte(int iApunte)
            throws SQLException {
        boolean lRes = false;
        String cQuery = "SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte  = " + String.format(Locale.getDefault(), "%d", iApunte);
        Cursor crCob = bd.rawQuery(cQuery, null);
        if (crCob.moveToFirst()) {
            lRes = true;
            crCob.close();
        } else {
            crCob.close();
        }
        return lRes;
    }

    /**
     * The amount is written with two decimals and a point separator, e.g. 15.5 prints as 15,50 in
     * a decimal-comma locale and is stored as 15.50.
     */
    public void GrabaTmp(int iInd, int iApunte, String cPagare, String cFecha, float dImpPag) throws SQLException {
        String cQuery = "INSERT INTO TmpPagCob(fiTPCmp_Ind, fiTPCApunte, fcTPCPagare, " +
                "fcTPCFecha, fdTPCImp) " +
                "VALUES (" +
                String.format(Locale.getDefault(),  "%d",iInd) + "," +
                String.format(Locale.getDefault(),  "%d",iApunte) + ",?,?," +
                String.format(Locale.getDefault(),  "%.2f",dImpPag).replace(",", ".") + ")";
        bd.execSQL(cQuery, new Object[]{cPagare, cFecha});
    }

    /**
     * Copia a TmpPagCob los pagares del apunte indicado.
     */
    public void GrabaPagares(int iApunte) throws SQLException {
        // Starts from the current highest index and counts up once per copied row, so with a
        // maximum of 5 and two matching rows in Pagares the new rows get 6 and 7.
        int iInd = 0;
        String cSelect = "SELECT MAX(fiTPCmp_Ind) FROM TmpPagCob" ;
        Cursor c = bd.rawQuery(cSelect, null);
        if (c.moveToFirst()) {
            iInd = c.getInt(0);
            c.close();
        }
        String cQuery = "SELECT * FROM Pagares WHERE Pagares.fiPGApunte  = " + String.format(Locale.getDefault(), "%d", iApunte);
        Cursor crCob = bd.rawQuery(cQuery, null);
        if (crCob.moveToFirst()) {
            do {
                iInd++;
                cQuery = "INSERT INTO TmpPagCob(fiTPCmp_Ind, fiTPCApunte, fcTPCPagare, " +
                    "fcTPCFecha, fdTPCImp) " +
                    "VALUES (" +
                    String.format(Locale.getDefault(),  "%d",iInd) + "," +
                    String.format(Locale.getDefault(),  "%d",iApunte) + ",?,?," +
                    String.format(Locale.getDefault(),  "%.2f",crCob.getFloat(4)).replace(",", ".") + ")";
                // Pagares columns 2, 3 and 4, taken by position, fill fcTPCPagare, fcTPCFecha and
                // fdTPCImp; the entry number is the one passed in.
                bd.execSQL(cQuery, new Object[]{crCob.getString(2), crCob.getString(3)});
            } while (crCob.moveToNext());
        }
        crCob.close();
    }

}
