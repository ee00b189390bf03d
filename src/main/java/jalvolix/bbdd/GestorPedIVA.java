/*
 * Maintains the PedidosIVA rows of one six-field key. Acera deletes them, and GrabaLinea inserts
 * one row under an index the caller supplies, which siguienteID can produce as MAX plus one.
 * TOTALIZA reads the same key back and adds fdIvBas, fdIvCiva and fdIvCreq of every row to four
 * extra amounts. Every query writes the numeric key fields in the same format, so rows written by
 * GrabaLinea are matched by the deletes and the sums.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorPedIVA
{
    private SQLiteDatabase bd;

    public GestorPedIVA(SQLiteDatabase db) {
        this.bd = db;
    }

    /**
     * Same MAX plus one rule as for the other tables: a stored maximum of 7 gives 8.
     */
    public int siguienteID() throws SQLException
    {
        int ultimoPed = 0;

        String cQuery = "SELECT MAX(fiPedIvas_Ind) FROM PedidosIva";

        Cursor c = bd.rawQuery(cQuery,null);

        if (c.moveToFirst())
        {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }


    /**
     * Removes every PedidosIVA row of the key; calling it before GrabaLinea keeps the key from
     * holding old and new rows at once.
     */
    public void Acera(  String cPedido, int iEje, String cSer,int iCen, int iTer, float dNum ) throws SQLException
    {
        String cQuery = "";

        // fdIvNum is compared with dNum printed to six decimals, so 3.0 becomes 3.000000, and a
        // comma produced by the locale is turned into a dot so the number stays one SQL token.
        cQuery = "DELETE FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ?" +
                " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND PedidosIVA.fcIvSer = ?"+
                " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".");


        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});

    }
    /**
     * iInd is stored as fiPedIvas_Ind unchanged; pedido and serie are the only bound values, and
     * every other value is written into the SQL text.
     */
    public void GrabaLinea( int iInd, 	        String cPedido,    int iEje, 	String cSer,
                            int iCen, 	        int iTer,	        float dNum, 	int iTipo,
                            float dIVA, 	    float dREQ,	        float dSub, 	float dBaD,
                            float dDto, 	    float dBas,	        float dBasPV, 	float dBasTR,
                            float dCIVA, 	    float dCIVAPV,	    float dCIVATR, 	float dCREq,
                            float dCREqPV, 	    float dCREqTR, 	 	float dBasProm, float dCIVASC,
                            float dCREQSC

    ) throws SQLException
    {
        String cQuery = "";

        // Asignaciones
        cQuery = "INSERT INTO PedidosIVA(fiPedIvas_Ind, fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, fdIvCreq , fdIvCreqPV, fdIvCreqTR,fdIvBasProm, fdIvCivaSC, fdIvCreqSC ) VALUES ("
        + String.format(Locale.getDefault(),"%d",iInd)
        + ",?,"
        + String.format(Locale.getDefault(),"%04d",iEje) + ",?,"
        + String.format(Locale.getDefault(),"%d",iCen) + ","
        + String.format(Locale.getDefault(),"%02d",iTer)+ ","
        + String.format(Locale.getDefault(),"%f",dNum).replace(",",".")+","
        + String.format(Locale.getDefault(),"%d",iTipo)+","
        + String.format(Locale.getDefault(),"%.2f",dIVA).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dREQ).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dSub).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dBaD).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dDto).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dBas).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dBasPV).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dBasTR).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCIVA).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCIVAPV).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCIVATR).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCREq).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCREqPV).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCREqTR).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dBasProm).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCIVASC).replace(",",".")+","
        + String.format(Locale.getDefault(),"%.2f",dCREQSC).replace(",",".")+")";


        // The first placeholder is fcIvPed and the second is fcIvSer, so the array must keep
        // pedido before serie.
        bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});

    }

    /**
     * When the key has no rows, the result is just dFinImp + dFinCiva + dFinCreq + dFianza.
     */
    public float TOTALIZA ( String cPedido, 	int iEje, 		String cSer,
                            int iCen, 	int iTer,	float dNum, float dFinImp, float dFinCiva, float dFinCreq, float dFianza ) throws SQLException
    {
        String cQuery = "";
        float dTOTAL = 0;
        float dRes=0;
        float dBase = 0;
        float dCiva = 0;
        float dCreq = 0;

        cQuery =  "SELECT fdIvBas, fdIvCiva, fdIvCreq FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ?" +
                " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                " AND PedidosIVA.fcIvSer = ?"+
                " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d", iCen)+
                " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d", iTer ) +
                " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".");

        Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});

        while (rdr.moveToNext())
        {
            dBase = rdr.getFloat(0);
            dCiva = rdr.getFloat(1);
            dCreq = rdr.getFloat(2);

            // Example: rows (100, 21, 5.2) and (50, 10.5, 0) sum to 186.7; adding the extras 10,
            // 2.1, 0 and 3 returns 201.8, subject to float rounding.
            dTOTAL = dTOTAL + dBase + dCiva + dCreq;
        }

        rdr.close();

        dRes = dTOTAL + dFinImp + dFinCiva + dFinCreq + dFianza;

        return dRes;
    }
}
