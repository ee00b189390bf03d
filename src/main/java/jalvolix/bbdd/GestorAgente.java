/*
 * Reads and updates rows of the AGENTES table through a SQLiteDatabase that the caller supplies
 * and keeps. leeAgente maps one row, found by its code, into an Agente. GrabaAgeCen and
 * GrabaAgeSecc each set one column on the rows with a given code.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Agente;

public class GestorAgente {

    private SQLiteDatabase bd;

    public GestorAgente(SQLiteDatabase bd){

        this.bd = bd;
    }

    /**
     * Looks up the row whose fiAgeCod equals iAge and returns null when no row matches; the cursor
     * is closed on both paths.
     */
    public Agente leeAgente(int iAge) throws SQLException {

        String cQuery = "Select * From AGENTES where fiAgeCod = " + iAge;

        Cursor crAGE = bd.rawQuery(cQuery,null);

        if (crAGE.moveToFirst()) {

            // The constructor takes all 46 columns by position, so a change to the column order or
            // count of AGENTES must be mirrored here. Columns 0, 13, 14, 18, 19, 22, 24, 26 and 32
            // to 38 are read as int, column 44 as float, and the rest as text.
            Agente agente = new Agente(crAGE.getInt(0),crAGE.getString(1),crAGE.getString(2),crAGE.getString(3),
                    crAGE.getString(4),crAGE.getString(5),crAGE.getString(6),crAGE.getString(7),
                    crAGE.getString(8),crAGE.getString(9),crAGE.getString(10),crAGE.getString(11),
                    crAGE.getString(12),crAGE.getInt(13),crAGE.getInt(14),crAGE.getString(15),
                    crAGE.getString(16),crAGE.getString(17),crAGE.getInt(18),crAGE.getInt(19),
                    crAGE.getString(20),crAGE.getString(21),crAGE.getInt(22),crAGE.getString(23),
                    crAGE.getInt(24),crAGE.getString(25),crAGE.getInt(26),crAGE.getString(27),
                    crAGE.getString(28),crAGE.getString(29),crAGE.getString(30),crAGE.getString(31),
                    crAGE.getInt(32),crAGE.getInt(33),crAGE.getInt(34),crAGE.getInt(35),
                    crAGE.getInt(36),crAGE.getInt(37),crAGE.getInt(38),crAGE.getString(39),
                    crAGE.getString(40),crAGE.getString(41),crAGE.getString(42),crAGE.getString(43),
                    crAGE.getFloat(44),crAGE.getString(45));

            crAGE.close();

            return agente;

        } else {
            crAGE.close();
            return null;
        }

    }

    /**
     * Sets fiAgeCentro to cCen on the rows whose fiAgeCod equals cAge, with both values bound as
     * parameters; nothing changes when the code matches no row.
     */
    public void GrabaAgeCen(String cAge, String cCen) throws SQLException {

        String cQuery = "UPDATE AGENTES SET  fiAgeCentro = ? WHERE fiAgeCod = ?";

        bd.execSQL(cQuery, new Object[]{cCen, cAge});

    }

    /**
     * Works like GrabaAgeCen but writes fiAgeSecc.
     */
    public void GrabaAgeSecc(String cAge, String cSecc) throws SQLException {

        String cQuery = "UPDATE AGENTES SET  fiAgeSecc = ? WHERE fiAgeCod = ?";

        bd.execSQL(cQuery, new Object[]{cSecc, cAge});

    }

}
