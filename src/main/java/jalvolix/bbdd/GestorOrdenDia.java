/*
 * Deletes and inserts rows of the OrdenDia table through the SQLiteDatabase given to the
 * constructor. borraRuta removes every row of one route and day, and GrabaOrdenRuta adds one row
 * per call. Integers go straight into the SQL text; strings are bound as ? parameters.
 */
package jalvolix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.MdShared;

public class GestorOrdenDia {

    private SQLiteDatabase bd;

    public GestorOrdenDia(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * cDia must match fcOrdDiaDia exactly as text. A null cDia is bound as the text null through
     * String.valueOf.
     */
    public void borraRuta(int iRuta, String cDia) throws SQLException {
        String cQuery = "DELETE FROM OrdenDia WHERE fiOrdDiaRuta = " + iRuta + " and fcOrdDiaDia = ?";
        bd.execSQL(cQuery, new Object[]{String.valueOf(cDia)});
    }

    public void GrabaOrdenRuta(int iOrdDiaRuta, String cOrdDiaDia, int iOrdDiaOrden, String cOrdDiaCliente, int iOrdDiaDirEnvio, String cOrdDiaModificado) throws SQLException {
        // The client code goes through MdShared.LPAD with 10, as in Frecuencia. Any exception is
        // passed on to the caller, so a failed insert does not return normally.
        try {
            String cQuery = "INSERT INTO OrdenDia( fiOrdDiaRuta,fcOrdDiaDia,fiOrdDiaOrden, fcOrdDiaCliente,fiOrdDiaDirEnvio," +
                    "fcOrdDiaModificado) VALUES ("
                    + iOrdDiaRuta +
                    ",?," + iOrdDiaOrden +
                    " ,?," + iOrdDiaDirEnvio +
                    ",?)";
            bd.execSQL(cQuery, new Object[]{String.valueOf(cOrdDiaDia),
                    String.valueOf(MdShared.LPAD(cOrdDiaCliente, 10)),
                    String.valueOf(cOrdDiaModificado)});
        }
        catch (Exception ex)
        {
            throw ex;
        }

    }
}
