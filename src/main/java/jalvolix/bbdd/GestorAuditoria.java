/*
 * Appends one row to the Auditoria table for a client, document and route position. The row is
 * stamped with the device's current date and time and carries zero GPS coordinates.
 */
package jalvolix.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GestorAuditoria {
    private SQLiteDatabase bd;

    public GestorAuditoria(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The four ? markers take cCli, cDocu, cSer and cCom in that order. Integers are zero-padded
     * to three digits, which SQLite still reads as numbers, e.g. 007 as 7. dNum is written with
     * three decimals and a point, e.g. 12.5 as 12.500.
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
            String cCom
    ) throws SQLException
    {
        // Date as dd/MM/yyyy and time as HH:mm:ss are stored as text in fcAudFecha and fcAudHora,
        // both taken from the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cfecha = sdf.format(new Date());
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        String cHora = formateador.format(ahora);
        String cQuery = "INSERT INTO Auditoria(fiAudCodigo, fcAudCliente, fiAudDirecc, fiAudRuta, fiAudOrden, fcAudDocu, fcAudSer, " +
                "fiAudCen, fiAudTer, fdAudNum, fiAudAge, fcAudFecha, fcAudHora, fdAudImp, fcAudCom, fdAudGPSLat, fdAudGPSLong) VALUES (" +
		        iInc + ",?," + String.format(Locale.getDefault(),"%03d",iDE) + "," + String.format(Locale.getDefault(),"%03d",iRuta) +
		        "," + String.format(Locale.getDefault(),"%03d",iOrden) +  ",?,?," + String.format(Locale.getDefault(),"%03d",iCen) +
		        "," + String.format(Locale.getDefault(),"%03d",iTer) + "," + String.format(Locale.getDefault(),"%.3f",dNum).replace(",",".") +
		        "," + String.format(Locale.getDefault(),"%03d",iAge) + ",'" + cfecha +
                "','" + cHora + "'" + ", 0,?, 0.0, 0.0)";
        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cCli), String.valueOf(cDocu), String.valueOf(cSer), String.valueOf(cCom)});
    }

}
