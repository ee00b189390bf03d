/*
 * Reads and updates survey answer rows in EncuestasResp, each identified by code, route, client
 * and DE. lee loads the first matching row into an EncuestasResp bean or returns null. graba
 * overwrites the fifteen answer columns of the matching rows and sets fiEncRActualizada to 1. Both
 * trim the client on each side of the comparison, so padding on the stored or the passed value
 * does not prevent a match.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.EncuestasResp;

/**
 * GESTOR DE ENCUESTAS RESPUESTAS
 *
 */
public class GestorEncuestaResp {
    private final SQLiteDatabase bd;
    public GestorEncuestaResp(SQLiteDatabase bd)
    {
        this.bd = bd;
    }
    public EncuestasResp lee(String cCodigo, String cRuta, String cCliente, String cDE){
        Cursor crENT;
        String cQuery;

        cQuery = "Select fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, ";
        cQuery = cQuery + "fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, ";
        cQuery = cQuery + "fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, ";
        cQuery = cQuery + "fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  ";
        // Positional reads below follow this SELECT list. Indices 0 to 4 are code, name, route,
        // client and DE, then come the answers for questions 1, 2 and 3 at 5–9, 10–14 and 15–19.
        cQuery = cQuery + "From EncuestasResp where fiEncRCodigo = ? AND fiEncRRuta = ? AND trim(fcEncRCliente) = ? and fiEncRDE = ?";

        // cCliente must be non-null, because it is trimmed here before the query runs.
        crENT = bd.rawQuery(cQuery, new String[]{cCodigo, cRuta, cCliente.trim(), cDE});

        if (crENT.moveToFirst()) {
            EncuestasResp EncuestaResp = new EncuestasResp(crENT.getInt(0),crENT.getString(1),crENT.getInt(2),crENT.getString(3),
                    crENT.getInt(4), crENT.getString(5),crENT.getString(6),
                    crENT.getString(7), crENT.getString(8),crENT.getString(9),
                    crENT.getString(10),crENT.getString(11),
                    crENT.getString(12), crENT.getString(13),crENT.getString(14), crENT.getString(15),
                    crENT.getString(16), crENT.getString(17), crENT.getString(18), crENT.getString(19));
            crENT.close();
            return EncuestaResp;
        }else
            crENT.close();

        return null;
    }

    public void graba(String cCodigo, String cRuta, String cCliente, String cDE, String p1r1, String p1r2,String p1r3, String p1r4,String p1r5,
                         String p2r1,String p2r2,String p2r3,String p2r4,String p2r5,
                         String p3r1,String p3r2,String p3r3,String p3r4,String p3r5){
        String cQuery;

        // An UPDATE never inserts. When no row matches the four keys, nothing is written and no
        // error is raised.
        cQuery = "UPDATE EncuestasResp SET  fiEncRActualizada = 1, ";
        cQuery = cQuery + " fcEncRPreg1Resp1 = ?, fcEncRPreg1Resp2 = ?, fcEncRPreg1Resp3 = ?,";
        cQuery = cQuery + " fcEncRPreg1Resp4 = ?, fcEncRPreg1Resp5 = ?,";
        cQuery = cQuery + " fcEncRPreg2Resp1 = ?, fcEncRPreg2Resp2 = ?, fcEncRPreg2Resp3 = ?,";
        cQuery = cQuery + " fcEncRPreg2Resp4 = ?, fcEncRPreg2Resp5 = ?,";
        cQuery = cQuery + " fcEncRPreg3Resp1 = ?, fcEncRPreg3Resp2 = ?, fcEncRPreg3Resp3 = ?,";
        cQuery = cQuery + " fcEncRPreg3Resp4 = ?, fcEncRPreg3Resp5 = ?";
        cQuery = cQuery + " where fiEncRCodigo = ? AND fiEncRRuta = ? AND trim(fcEncRCliente) = ? and fiEncRDE = ?";
        // Argument order must follow placeholder order: the fifteen answers first, then the four
        // WHERE keys. cCliente is trimmed here, outside the try, so a null client throws instead
        // of being logged.
        Object[] aArgs = new Object[]{p1r1, p1r2, p1r3, p1r4, p1r5,
                p2r1, p2r2, p2r3, p2r4, p2r5,
                p3r1, p3r2, p3r3, p3r4, p3r5,
                cCodigo, cRuta, cCliente.trim(), cDE};
        // SQL errors are printed and swallowed, so callers cannot tell whether the update
        // succeeded.
        try {
            this.bd.execSQL(cQuery, aArgs);
        } catch (Exception sqe) {
            System.err.println("Error occured: "+sqe.getMessage());
            sqe.printStackTrace();
        }
    }
}
