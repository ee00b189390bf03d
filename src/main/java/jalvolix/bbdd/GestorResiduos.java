/*
 * Looks up one GruposTR row by its fiGTRGrupo code and maps its first four columns (int, two
 * strings, float) into a Residuos bean. It returns null when no row matches, and uses only the
 * first matching row.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.Residuos;

public class GestorResiduos {
    private SQLiteDatabase bd;

    public GestorResiduos(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Residuos leeGrupoTR(int iCodigo) {
        String cQuery;
        cQuery="SELECT * FROM GruposTR WHERE GruposTR.fiGTRGrupo = '"+ iCodigo +"'";
        Cursor rdr=bd.rawQuery(cQuery,null);
        if(rdr.moveToFirst()){
            Residuos   resi =  new Residuos (rdr.getInt(0),rdr.getString(1),rdr.getString(2), rdr.getFloat(3));
            rdr.close();
            return resi ;
        }else{
            rdr.close();
            return null;
        }
    }
}
