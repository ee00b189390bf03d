/*
 * Deletes the EnvaseLin rows of one six-field key, and siguienteID gives the next free fiLev_Ind
 * as the stored maximum plus one.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorPedENV
{
    /**
     * Supplied by the caller; nothing here closes it.
     */
    private final SQLiteDatabase bd;

    public GestorPedENV(SQLiteDatabase db)
    {
        this.bd = db;
    }


    public int siguienteID() throws SQLException
    {
        int ultimoPed = 0;

        String cQuery = "SELECT MAX(fiLev_Ind) FROM EnvaseLin";

        Cursor c = bd.rawQuery(cQuery,null);

        if (c.moveToFirst())
        {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }

    public void BorraLineas( String cPedido, int iEje, String cSer,int iCen, int iTer, float dNum ) throws SQLException
    {
        String cQuery = "";

        // pedido and serie are bound, while the numbers are written inline: ejercicio is padded to
        // four digits and terminal to two, which SQLite still reads as integers, and número is
        // printed with six decimals and a dot, so 15.0 becomes 15.000000.
        cQuery = "DELETE FROM EnvaseLin  WHERE EnvaseLin.fcLevPedido = ?" +
                " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND EnvaseLin.fcLevSerie = ?"+
                " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".");


        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});

    }
}
