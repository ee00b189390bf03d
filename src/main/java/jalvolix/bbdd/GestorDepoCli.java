/*
 * Queries, inserts and deletes rows of the DepoCli table, keyed by client code and the integer DE,
 * through one SQLiteDatabase handle given at construction. LeeInventario and YaExiste only read,
 * and report whether a row matched as a boolean. GrabaNuevo works out the next fiDep_Ind itself
 * before inserting, and BorrarDepo removes rows with an empty article code. Client, article, name,
 * date and exclusivity values are bound as parameters, while the integer and float values are
 * written into the SQL text.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Locale;

public class GestorDepoCli {
    private final SQLiteDatabase bd;
    public GestorDepoCli(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    /**
     * Every exception inside is caught and printed, so a failed query returns false instead of
     * throwing. The finally closes the cursor when the normal close was skipped.
     */
    public boolean LeeInventario(String cCli, int iDE)throws SQLException
    {
        Cursor c = null;
        String cQuery;
        boolean lRes = false;

        // Solo cuenta si el deposito no tiene fecha de movimiento.
        cQuery =  "SELECT * FROM DepoCli WHERE fcDepCli = ? and fiDepDE = "+iDE+" and fiDepInventario == 1";
        try {
            c = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
            if (c.moveToFirst()) {
                do {
                    // Index 10 follows the column order of DepoCli under SELECT *, so adding or
                    // reordering table columns moves it. A NULL date counts as blank.
                    String cFechaMov = c.getString(10);
                    if ( cFechaMov == null || cFechaMov.trim().equals("") )
                    {
                        lRes = true;
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return lRes;
    }

    /**
     * Returns true when at least one row matches client, DE, article, iPre and the exclusivity
     * value. No match, or any exception, gives false.
     */
    public boolean YaExiste(String cCli, int iDE, String cArt, int iPre,String cExclusivo) {
        Cursor c;
        String cQuery;
        boolean lRes = false;

        cQuery =  "SELECT * FROM DepoCli WHERE fcDepCli = ? AND fiDepDE = "+iDE+" AND fcDepArt = ? AND fiDepPress = "+iPre+"  AND fcDepExclusivo = ?" ;
        try {
            c = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli), String.valueOf(cArt), String.valueOf(cExclusivo)});
            if (c.moveToFirst()) {
                do {
                    lRes = true;
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return lRes;
    }


    public void GrabaNuevo(String cCli, int iDE, String cArt, int iPre, String cNomArt, float dCant, float dFianza, float dCantAnt, int iRegu, String cFecha,
                           int iDepEnviado, int iDepAgente, int iDepInventario,String cExclusivo)throws SQLException
    {
        Cursor c;
        String cQuery;
        int iSize = 0;

        // MAX over an empty table returns one NULL row, which getInt reads as 0, so the first row
        // gets index 1. If this query throws, iSize stays 0 and the insert still runs.
        cQuery = "SELECT MAX(fiDep_Ind) FROM DepoCli order by fiDep_Ind;";
        try {
             c = bd.rawQuery(cQuery,null);
            if(c.moveToFirst())
            {
                do {
                    iSize = c.getInt(0)+1;
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception ee)
        {
            ee.printStackTrace();
        }

        String cQuery1 = "INSERT INTO DEPOCLI(fiDep_Ind, fcDepCli, fiDepDE, fcDepArt, fiDepPress, fcDepNom, fdDepCan, fdDepFia, fdDepCanAnt, fiDepRegularizado, ";
               cQuery1 = cQuery1 + "fcDepFecMov, fiDepEnviado, fiDepAgente, fiDepInventario, fcDepAltaTerminal, fcDepExclusivo) VALUES ("+iSize+",";
               // iDE and iPre are written as three-digit zero-padded numbers, so 7 becomes 007.
               // fcDepAltaTerminal is always set to '1'.
               cQuery1 = cQuery1 + "?," + String.format(Locale.US,"%03d",iDE) + ",";
               cQuery1 = cQuery1 + "?,"+String.format(Locale.US,"%03d",iPre) +",?," ;
               cQuery1 = cQuery1 + dCant + "," + dFianza + "," + dCantAnt + "," + iRegu + ",";
               cQuery1 = cQuery1 + "?," + iDepEnviado + "," + iDepAgente + "," + iDepInventario + ",'1',?)";
        bd.execSQL(cQuery1, new Object[]{cCli, cArt, cNomArt, cFecha, cExclusivo});
    }
    public void BorrarDepo(String cCli, int iDE)throws SQLException
    {
        String cQuery;

        try {
             // Removes only rows whose article code is the empty string for this client and DE.
             // Failures are printed and swallowed.
             cQuery = "DELETE FROM DEPOCLI WHERE fcDepArt = '' and fcDepCli = ? AND fiDepDE = "+iDE;
            bd.execSQL(cQuery, new Object[]{cCli});
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
