/*
 * Reads and updates the TmpEnvase table, whose rows are matched by fcEnvCod and fiEnvPres. lee
 * fetches one row into a TmpEnvase bean after passing the code through MdShared.LPAD with width
 * 15. ActuEntradas adds a quantity to fdEnvEnt on matching rows, using the code exactly as given.
 * siguienteID gives the next fiEnv_Ind.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpEnvase;

public class GestorTmpEnv {

    private SQLiteDatabase bd;

    public GestorTmpEnv(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException{

        Cursor c;
        int ultimo=0;

        // The next index is the current maximum of fiEnv_Ind plus one; no row is written here.
        c = bd.rawQuery("SELECT MAX(fiEnv_Ind) FROM TmpEnvase",null);
        if (c.moveToFirst()){
            ultimo=c.getInt(0);
            c.close();
        }

        return ultimo +1;
    }

    public TmpEnvase lee(String cCodigo,int iPresentacion) {
        // A row matches only if its fcEnvCod equals the LPAD result for width 15, not the raw
        // code.
        String cCodigo1 = MdShared.LPAD(cCodigo, 15);
        try {
            String cQuery = "SELECT * FROM TmpEnvase " +
                    "WHERE fcEnvCod = ? " +
                    "and fiEnvPres = " + iPresentacion;
            TmpEnvase tmpEnv;
            Cursor crENV = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo1)});
            if (crENV.moveToFirst()) {
                // Positions 0 to 15 of SELECT * map in order to the constructor arguments noted
                // beside each read.
                tmpEnv = new TmpEnvase(
                        crENV.getInt(0), //ind,
                        crENV.getString(1),   //cod,
                        crENV.getInt(2),     //pres,
                        crENV.getString(3),   //envase,
                        crENV.getString(4),   //des,
                        crENV.getString(5),   //cod1,
                        crENV.getString(6),   //cod2,
                        crENV.getFloat(7),  //entrada,
                        crENV.getFloat(8),  //salida,
                        crENV.getFloat(9),  //devolucion,
                        crENV.getFloat(10),  //historico,
                        crENV.getFloat(11),  //actu,
                        crENV.getFloat(12),  //can,
                        crENV.getFloat(13),  //habitual,
                        crENV.getFloat(14),  //habitual1,
                        crENV.getFloat(15));  //habitual2,
                crENV.close();
                return tmpEnv;
            } else
                crENV.close();
            return null;
        }catch(Exception e){
            // Any failure, such as a bad query or read, also yields null, so null does not
            // distinguish a missing row from an error.
            return null;
        }
    }

    public void ActuEntradas(String cArti,int iPres,float dCanti,int iDeciCan) throws SQLException {
        String cQuery,cQ;
        // The code is bound without padding here, unlike in lee. The presentation is a zero-padded
        // literal, 5 as "005", which SQLite reads as 5.
        cQuery = "SELECT * FROM TmpEnvase WHERE TmpEnvase.fcEnvCod = ? AND TmpEnvase.fiEnvPres = "+String.format(Locale.getDefault(), "%03d",iPres);
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{String.valueOf(cArti)});
        float dCanActu;
        try {
            if (rdr1.moveToFirst()) {
                do {
                    // Column 7 is the value the UPDATE writes back to fdEnvEnt. For example, a
                    // stored 4.0 plus a dCanti of 2.5 writes 6.5, as "6.500000".
                    dCanActu = rdr1.getFloat(7);
                    dCanActu = dCanActu + dCanti;

                    cQ = "UPDATE TmpEnvase SET fdEnvEnt = "+FloatToString(dCanActu,iDeciCan)+" WHERE fcEnvCod = ? AND fiEnvPres = "+String.format(Locale.getDefault(), "%03d",iPres);
                    bd.execSQL(cQ, new Object[]{String.valueOf(cArti)});

                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }catch(Exception e){
            // Errors are swallowed after closing the cursor, so the caller never learns that an
            // update failed.
            rdr1.close();
        }
    }

    /**
     * Gives six decimals with a dot separator whatever the locale, e.g. 6.5 as "6.500000".
     */
    private String FloatToString(float dValor,int iDeci){

        return String.format(Locale.getDefault(), "%f",dValor).replace(",", ".");
    }

}
