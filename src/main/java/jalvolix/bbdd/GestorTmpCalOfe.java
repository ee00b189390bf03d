/*
 * Stores and updates rows of the TmpCalOfe table, each identified by the text triple fcTmpNeg,
 * fcTmpDos and fcTmpClave, through the database handle passed to the constructor. A caller reads a
 * key with lee. On null it inserts with GrabaTmp, taking the index from siguienteID, and otherwise
 * rewrites the figures with ReGrabaTmp. Text values are bound as parameters, while numbers are
 * written into the SQL text.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpCalOfe;

public class GestorTmpCalOfe {
    private SQLiteDatabase bd;

    public GestorTmpCalOfe(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Gives the highest fiTmp_Ind plus one, e.g. 41 gives 42. Nothing is reserved, so repeated
     * calls before an insert return the same number.
     */
    public int siguienteID() throws SQLException{

        Cursor c;
        int ultimoPed=0;

        c = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCalOfe",null);
        if (c.moveToFirst()){
            ultimoPed=c.getInt(0);
            c.close();
        }

        return ultimoPed +1;
    }

    public TmpCalOfe lee(String cNeg,String cDos,String cClave) throws  SQLException {
        String cQuery;
        cQuery = "SELECT * FROM TmpCalOfe WHERE TmpCalOfe.fcTmpNeg = ? AND TmpCalOfe.fcTmpDos = ? AND TmpCalOfe.fcTmpClave = ?";
        Cursor crCalOfe = bd.rawQuery(cQuery,new String[]{String.valueOf(cNeg),String.valueOf(cDos),String.valueOf(cClave)});
        TmpCalOfe tmpcalofe;

        if(crCalOfe.moveToFirst()){
            // Columns are taken by position from SELECT *, so this order must follow the table's
            // column order. Only the first matching row is returned, and null means no row
            // matched.
            tmpcalofe = new TmpCalOfe(crCalOfe.getInt(0),crCalOfe.getString(1),crCalOfe.getString(2),crCalOfe.getInt(3),crCalOfe.getFloat(4),crCalOfe.getFloat(5),crCalOfe.getInt(6),crCalOfe.getFloat(7),crCalOfe.getString(8),crCalOfe.getString(9));
            crCalOfe.close();
            return tmpcalofe;
        }
        else
            crCalOfe.close();
        return null;
    }

    public void GrabaTmp(int iInd,String cDos,String cClave,int iTipo,float dCanti,float dImpor,int iUltil,float dUltiPre,String cNeg,String cRecu) throws SQLException {
        String cQuery;
        // Numbers formatted with the default locale get commas swapped for dots, so 1.5 is written
        // as "1.500000" even on a decimal-comma locale, where a comma would split one value into
        // two. dImpor keeps two decimals (3.456 gives "3.46"), and iUltil is zero-padded, 7 as
        // "007", which SQLite still reads as 7.
        cQuery = "INSERT INTO TmpCalOfe(fiTmp_Ind, fcTmpDos, fcTmpClave, fiTmpTipo, fdTmpCan, fdTmpImp, fiTmpUltiL, fdTmpUltiP, fcTmpNeg, fcTmpRecu) VALUES ("
                +String.format(Locale.getDefault(), "%d",iInd)+",?,?,"+String.format(Locale.getDefault(), "%d",iTipo)+","+String.format(Locale.getDefault(), "%f",dCanti).replace(",",".")+","+String.format(Locale.getDefault(), "%.2f",dImpor).replace(",",".")+","+String.format(Locale.getDefault(), "%03d",iUltil)+","+String.format(Locale.getDefault(), "%f",dUltiPre).replace(",",".")+",?,?)";
        // String.valueOf turns a null argument into the text "null", and that text is what gets
        // stored.
        bd.execSQL(cQuery,new Object[]{String.valueOf(cDos),String.valueOf(cClave),String.valueOf(cNeg),String.valueOf(cRecu)});
    }

    public void ReGrabaTmp(String cDos,String cClave,int iTipo,float dCanti,float dImpor,int iUltil,float dUltiPre,String cNeg,String cRecu) throws SQLException{
        String cQuery;
        // String.valueOf(float) always uses a dot, so no comma replacement is needed. Every row
        // matching the key triple is updated, while fiTmp_Ind and fiTmpTipo keep their values.
        cQuery = "UPDATE TmpCalOfe SET fdTmpCan = "+String.valueOf(dCanti)+", fdTmpImp = "+String.valueOf(dImpor)+", fiTmpUltiL = "+String.valueOf(iUltil)+", fdTmpUltiP = "+String.valueOf(dUltiPre)+", fcTmpRecu = ? WHERE TmpCalOfe.fcTmpClave  = ? AND TmpCalOfe.fcTmpDos = ? AND TmpCalOfe.fcTmpNeg = ?";
        bd.execSQL(cQuery,new Object[]{String.valueOf(cRecu),String.valueOf(cClave),String.valueOf(cDos),String.valueOf(cNeg)});
    }


}
