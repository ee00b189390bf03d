/*
 * Maintains the TmpArt table of article and presentation entries per type and line. Acerado
 * empties it, GrabaART adds a row with a caller-supplied index, and Existe tells whether a given
 * type, line, article and presentation is already present.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;

public class GestorTmpART {
    private SQLiteDatabase bd;

    public GestorTmpART(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Acerado() throws SQLException {
        /* Borrado de la tabla TmpArt */
        String cQ = "";
        try {
            cQ = "DELETE FROM TmpArt";
            bd.execSQL(cQ);
        } catch (Exception e) {
            // Any error in the delete is printed and not passed on.
            e.printStackTrace();
        }
    }


    /*
        Verifica si existe el artículo/presentación en el tipo y línea indicados
     */
    public Boolean Existe(String cTiL, int iLin, String cArt, int iPress) throws SQLException {
        boolean lRes = false;
        String cQuery = "SELECT * FROM TmpArt WHERE trim(fcTmpATip) = ? AND fiTmpALin = " + iLin + " AND trim(fcTmpAArt) = ? AND fiTmpAPres = " + iPress;
        // The article is passed through MdShared.LPAD with 15, then trimmed, and compared with the
        // trimmed fcTmpAArt. Any single matching row makes the result true.
        Cursor cursor = bd.rawQuery(cQuery, new String[]{String.valueOf(cTiL), MdShared.LPAD(cArt, 15).trim()});
        if (cursor.moveToFirst()) {
            do {
                lRes = true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lRes;
    }

    public void GrabaART(int iInd,String cTip,int iLin,String cArt,int iPres,int iSul) throws SQLException {
        String cQuery;
        cQuery = "INSERT INTO TmpArt(fiTmpA_Ind, fcTmpATip, fiTmpALin, fcTmpAArt, fiTmpAPres, fiTmpASul) VALUES (" +
                String.format(Locale.getDefault(),"%d",iInd)+",?,"+
                String.format(Locale.getDefault(),"%03d",iLin)+",?,"+
                String.format(Locale.getDefault(),"%03d",iPres)+","+
                String.format(Locale.getDefault(),"%03d",iSul)+")";
        bd.execSQL(cQuery, new Object[]{String.valueOf(cTip), String.valueOf(cArt)});
    }
}
