/*
 * Loads the EncuestasPreg row selected by code into an EncuestasPreg bean, or returns null when
 * none matches. The query names its 29 columns explicitly. After the first three come three
 * blocks, one for each question number N. Each block holds fcEncPPregN, fiEncPNumResPregN,
 * fiEncPTipoResPregN and five fcEncPPregNRespM columns. The second and third blocks are preceded
 * by fiEncPRespEnlace2 and fiEncPRespEnlace3.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.EncuestasPreg;

/**
 * GESTOR DE ENCUESTAS PREGUNTAS
 *
 */
public class GestorEncuestaPreg {
    private final SQLiteDatabase bd;
    public GestorEncuestaPreg(SQLiteDatabase bd)
    {
        this.bd = bd;
    }
    public EncuestasPreg lee(String cCodigo){
        Cursor crENT;
        String cQuery;

        // The positional getters below depend on this column order, with indices 0 to 28 following
        // the SELECT list. getInt or getString must match each constructor parameter, so adding or
        // moving a column means changing both lists together.
        cQuery = "Select fiEncPCodigo, fcEncPNombre, fiEncPNumNivel,fcEncPPreg1,fiEncPNumResPreg1,fiEncPTipoResPreg1,fcEncPPreg1Resp1,fcEncPPreg1Resp2,";
        cQuery = cQuery + "fcEncPPreg1Resp3,fcEncPPreg1Resp4,fcEncPPreg1Resp5,fiEncPRespEnlace2,fcEncPPreg2,fiEncPNumResPreg2,fiEncPTipoResPreg2,";
        cQuery = cQuery + "fcEncPPreg2Resp1,fcEncPPreg2Resp2,fcEncPPreg2Resp3,fcEncPPreg2Resp4,fcEncPPreg2Resp5,fiEncPRespEnlace3,fcEncPPreg3,";
        cQuery = cQuery + "fiEncPNumResPreg3,fiEncPTipoResPreg3,fcEncPPreg3Resp1,fcEncPPreg3Resp2,fcEncPPreg3Resp3,fcEncPPreg3Resp4,fcEncPPreg3Resp5 ";
        cQuery = cQuery + "From EncuestasPreg where fiEncPCodigo = ?";

        crENT = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});

        if (crENT.moveToFirst()) {
            EncuestasPreg EncuestaPreg = new EncuestasPreg(crENT.getInt(0),crENT.getString(1),crENT.getInt(2),crENT.getString(3),
                                          crENT.getInt(4), crENT.getInt(5), crENT.getString(6),crENT.getString(7),
                                          crENT.getString(8), crENT.getString(9),crENT.getString(10), crENT.getInt(11),
                                          crENT.getString(12),crENT.getInt(13), crENT.getInt(14), crENT.getString(15),
                                          crENT.getString(16), crENT.getString(17),crENT.getString(18), crENT.getString(19),
                                          crENT.getInt(20), crENT.getString(21), crENT.getInt(22), crENT.getInt(23),
                                          crENT.getString(24),crENT.getString(25), crENT.getString(26), crENT.getString(27),
                                          crENT.getString(28));
            crENT.close();
            return EncuestaPreg;
        }else
            crENT.close();

        return null;
    }

}
