/*
 * Reads and updates recharge lines in the TrasLin table through the SQLiteDatabase passed to the
 * constructor. Each query is keyed by recharge number fiTralNum and, where needed, line number
 * fiTralLin. Lookups open a cursor with rawQuery, read the first row or every row, and close it;
 * updates go straight through execSQL. Callers get numbers for new rows from siguienteID or
 * LineaNEXT, inspect a recharge with HayLineas and SignoRecarga, load one line with leeTrasLin,
 * and mark lines as prepared with Preparar or PreparadoTRZ.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TrasLin;

public class GestorTrasLIN {
    private SQLiteDatabase bd;

    public GestorTrasLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns the highest fiTral_Ind in the table plus one, so a maximum of 41 gives 42.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTral_Ind) FROM TrasLin", null);
        if (c.moveToFirst()) {
            ultimoPed = (c.getInt(0));
            c.close();
        }
        return ultimoPed + 1;
    }

    public TrasLin leeTrasLin(int iNum, int iLinea) {
        String cQuery = "SELECT * FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iNum)
                + " AND TrasLin.fiTralLin = " + String.format(Locale.getDefault(), "%03d", iLinea);

        Cursor crLIN = bd.rawQuery(cQuery, null);
        if (crLIN.moveToFirst()) {
            // Columns are read by position from SELECT *, so the order of these 58 getters must
            // match both the table's column order and the TrasLin constructor. Only the first
            // matching row is used, and null is returned when no row matches.
            TrasLin trasLin = new TrasLin(crLIN.getInt(0), crLIN.getInt(1), crLIN.getInt(2),
                    crLIN.getString(3),   crLIN.getInt(4),     crLIN.getString(5),    crLIN.getFloat(6),
                    crLIN.getFloat(7),    crLIN.getInt(8),     crLIN.getFloat(9),      crLIN.getFloat(10),
                    crLIN.getFloat(11),   crLIN.getFloat(12),   crLIN.getFloat(13),     crLIN.getFloat(14),
                    crLIN.getFloat(15),   crLIN.getFloat(16),   crLIN.getFloat(17),     crLIN.getFloat(18),
                    crLIN.getFloat(19),   crLIN.getFloat(20),   crLIN.getFloat(21),     crLIN.getFloat(22),
                    crLIN.getFloat(23),   crLIN.getFloat(24),   crLIN.getString(25),     crLIN.getString(26),
                    crLIN.getInt(27),   crLIN.getFloat(28),   crLIN.getString(29),     crLIN.getFloat(30),
                    crLIN.getString(31),   crLIN.getInt(32),   crLIN.getFloat(33),     crLIN.getString(34),
                    crLIN.getFloat(35),    crLIN.getString(36),   crLIN.getInt(37),     crLIN.getFloat(38),
                    crLIN.getString(39),    crLIN.getFloat(40),  crLIN.getString(41),   crLIN.getInt(42),
                    crLIN.getFloat(43),    crLIN.getString(44),   crLIN.getFloat(45),    crLIN.getString(46),
                    crLIN.getInt(47),   crLIN.getFloat(48),    crLIN.getString(49),   crLIN.getFloat(50),
                    crLIN.getString(51),   crLIN.getInt(52),    crLIN.getFloat(53),    crLIN.getString(54),
                    crLIN.getFloat(55),   crLIN.getString(56),   crLIN.getString(57));

            crLIN.close();
            return trasLin;
        }
        crLIN.close();
        return null;
    }

    /**
     * Walks the recharge's rows in fiTralLin order, keeps column 0 of the last row and adds one to
     * it. A recharge with no rows gives 1.
     */
    public int LineaNEXT(int iRecarga) throws SQLException {
        int iLinea = 0;
        String cQuery = "SELECT * FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iRecarga)
                + " ORDER BY fiTralLin ";

        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do{
                iLinea=c.getInt(0);
            }while (c.moveToNext());
        }
        c.close();
        return iLinea + 1;
    }

    /**
     * True as soon as the recharge has at least one line.
     */
    public boolean HayLineas(int iNum) throws SQLException {
        boolean lRes = false;
        String cQuery = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = "
                + String.format(Locale.getDefault(), "%d", iNum);
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lRes= true;
        }
        c.close();
        return lRes;
    }

    /**
     * Only the first row's fdTralCan decides the sign: above zero gives "+", while zero or a
     * negative value gives "-" (for example, -2.5 gives "-"). A recharge with no lines gives an
     * empty string.
     */
    public String SignoRecarga(int iNum) throws SQLException {
        String cRes = "";
        String cQuery = "SELECT fdTralCan FROM TrasLin WHERE TrasLin.fiTralNum = "
                + String.format(Locale.getDefault(), "%d", iNum);

                Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            if(c.getFloat(0)>0)
                cRes="+";
            else
                cRes = "-";
        }
        c.close ();
        return cRes;
     }

     public void Preparar(int iNumRec, int iLin) {

         // Marks one line, found by recharge and line number, as prepared by setting
         // fcTralPreparada to '1'.
         String cQuery ="UPDATE TRASLIN SET fcTralPreparada = '1' WHERE fiTralNum = "+  iNumRec  + " AND  fiTralLin = "+  iLin ;
         bd.execSQL(cQuery);
     }

    public void PreparadoTRZ(int iNumRec, String cArt, int iPres) {

        // Marks every line of the recharge that has this article and fiTralPress value, not just
        // one line. The article is bound as a parameter, while the numbers are concatenated into
        // the SQL.
        String cQuery ="UPDATE TRASLIN SET fcTralPreparada = '1' WHERE fcTralArti = ? AND  fiTralPress = "+  iPres +" AND fiTralNum = "+ iNumRec ;
        bd.execSQL(cQuery, new Object[]{cArt});
    }
}
