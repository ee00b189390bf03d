/*
 * Reads and deletes the PEDIMPCAB header and PEDIMPLIN lines of one six-field key. leePedImp and
 * TienePedImp map the first matching header row into a PedImpCAB by column position and return
 * null when nothing matches. BorraPedido and BorraLineasPI each delete only from their own table,
 * so removing both needs both calls, and CanMax reads one line's fdPilCan. All key filters bind
 * pedido and serie and write the numeric fields with the same padding and dot decimal format.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.PedImpCAB;

public class GestorPedImpCab
{
    private SQLiteDatabase bd;

    public GestorPedImpCab(SQLiteDatabase db) {
        this.bd = db;
    }

    /**
     * If several rows match the key, only the first one returned is used.
     */
    public PedImpCAB leePedImp(	String cPedido, int iEje, 		String cSer,int iCen, int iTer,	float dNum )
    {
        PedImpCAB oPedImp;
        // SELECT * ties the mapping below to the table's column order: adding or moving a column
        // in PEDIMPCAB shifts every index.
        String cQuery =  "SELECT * FROM PEDIMPCAB WHERE PEDIMPCAB.fcPicPed = ?" +
                " AND PEDIMPCAB.fiPicEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND PEDIMPCAB.fcPicSerie = ?"+
                " AND PEDIMPCAB.fiPicCentro = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND PEDIMPCAB.fiPicTermi = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND PEDIMPCAB.fdPicNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".");

        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});

        if (c.moveToFirst())
        {
            // Columns 0 to 47 are passed in order, then a literal empty string fills the next
            // constructor argument and column 48 follows it, so that argument never comes from the
            // table.
            oPedImp = new PedImpCAB(c.getInt(0),    c.getString(1),     c.getInt(2),            c.getString(3),
                    c.getInt(4),    c.getInt(5),        c.getFloat(6),          c.getString(7),
                    c.getString(8), c.getString(9),     c.getInt(10),           c.getString(11),
                    c.getString(12),c.getString(13),    c.getString(14),        c.getString(15),
                    c.getString(16),c.getInt(17),       c.getFloat(18),         c.getInt(19),
                    c.getInt(20),   c.getInt(21),       c.getInt(22),           c.getInt(23),
                    c.getString(24),c.getInt(25),       c.getInt(26),           c.getString(27),
                    c.getFloat(28), c.getInt(29),       c.getInt(30),           c.getFloat(31),
                    c.getString(32),c.getString(33),    c.getInt(34),           c.getString(35),
                    c.getString(36),c.getString(37),    c.getString(38),        c.getString(39),
                    c.getString(40),c.getString(41),    c.getInt(42),           c.getInt(43),
                    c.getString(44),c.getString(45),    c.getString(46),        c.getInt(47),
                    "",             c.getFloat(48));
            c.close();
            return oPedImp;
        }
        else
        {
            c.close();
            // null means no header exists for the key, and callers must check for it before use.
            return null;
        }
    }
    /**
     * Finds a header by client and fiPicDE alone, without the six-field key. Both sides are
     * trimmed, so "C001  " matches a stored " C001", and a null cCliente throws
     * NullPointerException from trim() before any query runs.
     */
    public PedImpCAB TienePedImp(String cCliente, int iDE)
    {
        PedImpCAB oPedImp;
        String cQuery =  "SELECT * FROM PEDIMPCAB  WHERE TRIM(fcPicCliente) = ? AND fiPicDE = " + String.valueOf(iDE);

        Cursor c = bd.rawQuery(cQuery, new String[]{cCliente.trim()});

        if (c.moveToFirst()) {
            // Same positional mapping as leePedImp, including the empty string before column 48.
            oPedImp = new PedImpCAB(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5),c.getFloat(6), c.getString(7), c.getString(8),c.getString(9),c.getInt(10),c.getString(11),c.getString(12), c.getString(13),c.getString(14), c.getString(15),c.getString(16), c.getInt(17), c.getFloat(18), c.getInt(19),c.getInt(20),c.getInt(21),c.getInt(22),c.getInt(23),c.getString(24),c.getInt(25),c.getInt(26),c.getString(27),c.getFloat(28),c.getInt(29),c.getInt(30),c.getFloat(31),c.getString(32),c.getString(33),c.getInt(34),c.getString(35),c.getString(36),c.getString(37),c.getString(38),c.getString(39),c.getString(40),c.getString(41),c.getInt(42),c.getInt(43),c.getString(44),c.getString(45),c.getString(46), c.getInt(47),  "", c.getFloat(48));
            c.close();
            return oPedImp;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Deletes only the header; the PEDIMPLIN lines of the same key stay until BorraLineasPI is
     * called.
     */
    public void BorraPedido(String cPedido, int iEje,String cSer,int iCen, int iTer, float dNum) throws SQLException
    {
        String cQuery = "";

        cQuery =  "DELETE FROM PEDIMPCAB  WHERE PEDIMPCAB.fcPicPed = ?" +
                " AND PEDIMPCAB.fiPicEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND PEDIMPCAB.fcPicSerie = ?"+
                " AND PEDIMPCAB.fiPicCentro = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND PEDIMPCAB.fiPicTermi = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND PEDIMPCAB.fdPicNumero = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".");

        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }

    public void BorraLineasPI( String cPedido, int iEje, String cSer, int iCen, int iTer,float dNum ) throws SQLException
    {
        String cQuery = "";

        // The key format matches the header's, but PEDIMPLIN names its columns differently
        // (fcPilSer, fiPilCen, fiPilTer, fdPilNum), so the two filters cannot share one string.
        cQuery =  "DELETE FROM PEDIMPLIN  WHERE PEDIMPLIN.fcPilPed = ?" +
                " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND PEDIMPLIN.fcPilSer = ?"+
                " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".");




        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
    }


    /**
     * Narrows the key to one line and sub-line and returns its fdPilCan. When the row is missing
     * the result is 0, the same as a stored zero, so callers cannot tell the two apart.
     */
    public float CanMax(String  pPedido, int iEje, String cSer, int iCen, int iTer,	float dNum, int iLinea, int iSubli ) throws SQLException
    {
        float dCan = 0;
        String cQuery =  "SELECT fdPilCan" +
                " FROM PEDIMPLIN" +
                " WHERE PEDIMPLIN.fcPilPed = ?" +
                " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND PEDIMPLIN.fcPilSer = ?"+
                " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".")+
                " AND PEDIMPLIN.fiPilLinea = " + String.format(Locale.getDefault(),"%d", iLinea)+
                " AND PEDIMPLIN.fiPilSubLinea = " + String.format(Locale.getDefault(),"%d", iSubli);

        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(pPedido), String.valueOf(cSer)});
        if (c.moveToFirst())
            dCan = c.getFloat(0);
        c.close();
        return dCan;
    }

}
