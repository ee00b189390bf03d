/*
 * Appends one row to Auditoria in the same way as GestorAuditoria, but stores the given latitude
 * and longitude instead of zeros.
 */
package jalvolix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class  GestorAuditoriaGPS {

    private final SQLiteDatabase bd;

    public GestorAuditoriaGPS(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The four ? markers take cCli, cDocu, cSer and cCom in order. iDE, iRuta, iOrden, iCen, iTer
     * and iAge are zero-padded to three digits, and dNum gets three decimals and a point.
     */
    public void Graba(
            int iInc,
            String cCli,
            int iDE,
            int iRuta,
            int iOrden,
            String cDocu,
            String cSer,
            int iCen,
            int iTer,
            float dNum,
            int iAge,
            float dImporte,
            String cCom,
            double dLatGPS,
            double dLongGPS
    ) throws SQLException
    {
        // The date goes into fcAudFecha as dd/MM/yyyy text and the time into fcAudHora as HH:mm:ss
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cfecha = sdf.format(new Date());
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        String cHora = formateador.format(ahora);
        // Coordinates are written with eight decimals and a point under any default locale, e.g.
        // 40.4167754 becomes 40.41677540, so SQLite reads them as numbers.
        String cQuery = "INSERT INTO Auditoria(fiAudCodigo, fcAudCliente, fiAudDirecc, fiAudRuta, fiAudOrden, fcAudDocu, fcAudSer, " +
                "fiAudCen, fiAudTer, fdAudNum, fiAudAge, fcAudFecha, fcAudHora, fdAudImp, fcAudCom, fdAudGPSLat, fdAudGPSLong) VALUES (" +
		        iInc + ",?," + String.format(Locale.getDefault(),"%03d",iDE) + "," + String.format(Locale.getDefault(),"%03d",iRuta) +
		        "," + String.format(Locale.getDefault(),"%03d",iOrden) +  ",?,?," + String.format(Locale.getDefault(),"%03d",iCen) +
		        "," + String.format(Locale.getDefault(),"%03d",iTer) + "," + String.format(Locale.getDefault(),"%.3f",dNum).replace(",",".") +
		        "," + String.format(Locale.getDefault(),"%03d",iAge) + ",'" + cfecha +
                "','" + cHora + "'" + ", 0,?,"+ String.format(Locale.getDefault(),"%.8f",dLatGPS).replace(",",".") + ","
                + String.format(Locale.getDefault(),"%.8f",dLongGPS).replace(",",".") + ")" ;
        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cCli), String.valueOf(cDocu), String.valueOf(cSer), String.valueOf(cCom)});
    }

}
