/*
 * Fetches one SUBFAMILIAS row by subfamily code and family code and maps its first three columns
 * into a Subfamilia bean. It returns null when that pair has no row, and only the first match is
 * used.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Subfamilia;

public class GestorSubFam {
    private SQLiteDatabase bd;

    public GestorSubFam(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Subfamilia leeSubf(int iCodigo, int iFamilia) {
        String cQuery;
        cQuery="SELECT * FROM SUBFAMILIAS where fiSSubfCod= " + iCodigo
                + " and fiSFamCod=" + iFamilia ;

        Cursor crART=bd.rawQuery(cQuery,null);
         if(crART.moveToFirst()){
             Subfamilia   subfam =  new Subfamilia (crART.getInt(0),crART.getInt(1), crART.getString(2));
             crART.close();
             return subfam ;
        }else{
            crART.close();
            return null;
        }
    }
}
