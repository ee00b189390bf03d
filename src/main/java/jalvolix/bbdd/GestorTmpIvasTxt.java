package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Tabla de trabajo TmpIvasTxt: las lineas de IVA leidas de un fichero enviado (FrmVerReenvio),
 * para totalizar cada documento del fichero igual que GestorPedIVA lo hace con PedidosIVA.
 */
public class GestorTmpIvasTxt {

    private SQLiteDatabase bd;

    public GestorTmpIvasTxt(SQLiteDatabase db) {
        bd = db;
    }

    public void GrabaLinea(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iTipo,
                           float dIVA, float dREQ, float dSub, float dBaD, float dDto, float dBas, float dBasPV,
                           float dBasTR, float dCIVA, float dCIVAPV, float dCIVATR, float dCREQ, float dCREQPV,
                           float dCREQTR, float dBasProm, float dCIVASC, float dCREQSC) throws SQLException {
        String cQuery = "INSERT INTO TmpIvasTxt(fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, " +
                "fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, " +
                "fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        bd.execSQL(cQuery, new Object[]{cPedido, iEje, cSer, iCen, iTer, dNum, iTipo, dIVA, dREQ, dSub, dBaD, dDto,
                dBas, dBasPV, dBasTR, dCIVA, dCIVAPV, dCIVATR, dCREQ, dCREQPV, dCREQTR, dBasProm, dCIVASC, dCREQSC});
    }

    /**
     * Total del documento: base, IVA y recargo de sus lineas de IVA, mas la financiacion (importe,
     * IVA y recargo) y la fianza.
     */
    public float TOTALIZA(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum,
                          float dFinImp, float dFinCiva, float dFinCreq, float dFianza) throws SQLException {
        float dTOTAL = 0;
        String cQuery = "SELECT fdIvBas, fdIvCiva, fdIvCreq FROM TmpIvasTxt WHERE fcIvPed = ? AND fiIvEje = ? " +
                "AND fcIvSer = ? AND fiIvCen = ? AND fiIvTer = ? AND fdIvNum = ?";
        Cursor rdr = bd.rawQuery(cQuery, new String[]{cPedido, String.valueOf(iEje), cSer, String.valueOf(iCen),
                String.valueOf(iTer), String.valueOf(dNum)});
        while (rdr.moveToNext()) {
            dTOTAL = dTOTAL + rdr.getFloat(0) + rdr.getFloat(1) + rdr.getFloat(2);
        }
        rdr.close();
        return dTOTAL + dFinImp + dFinCiva + dFinCreq + dFianza;
    }
}
