/*
 * Appends one line per call to TMPREENVIO, holding an order reference, three amounts and a type.
 */
package jalvolix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpReenvios {
    private SQLiteDatabase bd;

    /**
     * Constructor de la clase.
     *
     * @param bd
     */
    public GestorTmpReenvios(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void GrabaLinea(String cPedido, float dTotal, float dCobrado, float dEfectivo, String cTipo)
            throws SQLException {
        // Each amount is written with two decimals and any locale decimal comma turned into a
        // point, so 3.456 becomes 3.46 in the SQL; cPedido and cTipo are bound to the two ?
        // markers.
        String cQuery = "INSERT INTO TMPREENVIO(fcPedido, fdTotal, fdCobrado, fdEfectivo," +
                "fcTipo ) VALUES (?," +
                String.format(Locale.getDefault(),  "%.2f",dTotal).replace(",", ".") + "," +
                String.format(Locale.getDefault(),  "%.2f",dCobrado).replace(",", ".") + "," +
                String.format(Locale.getDefault(),  "%.2f",dEfectivo).replace(",", ".") + ",?)";
        bd.execSQL(cQuery, new Object[]{cPedido, cTipo});
    }

}
