/*
 * Stores and looks up rows of the TmpAntesArti table, each keyed by fcTmpAAOp, fcTmpAANeg,
 * fcTmpAALin, fiTmpAATip and fcTmpAACla. GrabaTmp inserts a row with an index supplied by the
 * caller, such as one from siguienteID. lee returns the first row matching all five keys, and
 * Acerado empties the table.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpAntesArti;

public class GestorTmpAntesArti {
    private SQLiteDatabase bd;

    public GestorTmpAntesArti(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int ultimoId = 0;
        // The aggregate query yields one row, and the result is the highest fiTmpAA_ind plus one,
        // so 12 gives 13.
        Cursor c = bd.rawQuery("SELECT MAX(fiTmpAA_ind) FROM TmpAntesArti", null);
        if (c.moveToFirst()) {
            ultimoId = c.getInt(0);
            c.close();
        }
        ultimoId = ultimoId + 1;
        return ultimoId;
    }

    public TmpAntesArti lee(String cOP, String cNeg, String cLin, int iTip, String cCla) throws SQLException {
        String cQuery;
        cQuery = "SELECT * FROM TmpAntesArti WHERE TmpAntesArti.fcTmpAAOp = ?" +
                 " AND TmpAntesArti.fcTmpAANeg = ?" +
                 " AND TmpAntesArti.fcTmpAALin = ?" +
                 " AND TmpAntesArti.fiTmpAATip = " + iTip +
                 " AND TmpAntesArti.fcTmpAACla = ?";
        // The four text keys are bound as parameters, while iTip is embedded as a number. No row
        // gives null, and with several matches only the first is mapped.
        Cursor crAA = bd.rawQuery(cQuery, new String[]{String.valueOf(cOP), String.valueOf(cNeg), String.valueOf(cLin), String.valueOf(cCla)});
        if(crAA.moveToFirst()){
            // Columns map by position: 0, 4 and 7 are read as ints, and 1 to 3, 5 and 6 as
            // strings.
            TmpAntesArti tmpantesarti =  new TmpAntesArti (
                    crAA.getInt(0),
                    crAA.getString(1),
                    crAA.getString(2),
                    crAA.getString(3),
                    crAA.getInt(4),
                    crAA.getString(5),
                    crAA.getString(6),
                    crAA.getInt(7)
            );
            crAA.close();
            return tmpantesarti;
        }else{
            crAA.close();
            return null;
        }
    }

    public void Acerado() throws SQLException {
        /* Borrado de la tabla de la AntesArti */
        String cQ = "";
        try {
            cQ = "DELETE FROM TmpAntesArti";
            bd.execSQL(cQ);
        } catch (Exception e) {
            // Errors from the delete are printed and not passed on.
            e.printStackTrace();
        }
    }

    public void GrabaTmp(int iInd, String cOP, String cNeg, String cLin, int iTipo, String cClave, String cArt, int iPre) throws SQLException {
        String cQuery;
        // The presentation goes into fiTmpAPPress padded as text with %03d, so 7 is written as
        // 007, which SQLite reads as 7. iInd and iTipo go in as plain integers.
        cQuery = "INSERT INTO TmpAntesArti(fiTmpAA_ind, fcTmpAAOP, fcTmpAANeg, fcTmpAALin, fiTmpAATip, fcTmpAACla, fcTmpAAArt, fiTmpAPPress) VALUES (" +
                 String.format(Locale.getDefault(),"%d",iInd)+",?,?,?,"+
                 String.format(Locale.getDefault(),"%d",iTipo)+",?,?,"+
                 String.format(Locale.getDefault(),"%03d",iPre)+")";
        // The placeholders are bound in column order: cOP, cNeg, cLin, cClave, cArt.
        bd.execSQL(cQuery, new Object[]{String.valueOf(cOP), String.valueOf(cNeg), String.valueOf(cLin), String.valueOf(cClave), String.valueOf(cArt)});
    }
}
