/*
 * Fills the TmpImp table, whose rows carry an fiImp_Ind index, a type text, a line number, a
 * condition, a text, nine more text columns and an amount. Acera empties the table and GrabaTmp
 * appends one full row. GrabaLote adds a single placeholder row per fcImpTip value, and
 * CuentaLotes counts the rows present. Each insert computes its own index as MAX(fiImp_Ind) + 1
 * just before writing.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpImp {

    private SQLiteDatabase bd;

    public GestorTmpImp(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Removes every row; a failure is only printed, so callers cannot tell that it happened.
     */
    public void Acera() throws SQLException{ // Borra la tabla TmpImp
        try{
            bd.delete("TmpImp", null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void GrabaTmp(String cTip,int iLin,String cCond,String cTx,String cT1,String cT2,String cT3,String cT4,String cT5,String cT6,String cT7,String cT8,String cT9,float dImp) throws SQLException{
        String cQuery;
        Cursor c;
        int iNum=0;

        //Busco su ind
        c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
        if (c.moveToFirst()){
            iNum=c.getInt(0);
            c.close();
        }
        // The index is one above the current maximum, e.g. 12 becomes 13.
        iNum = iNum+1;

        // The line number is zero-padded, 4 as "004", which SQLite reads as 4. The amount gets six
        // decimals, with commas turned into dots for decimal-comma locales.
        cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo) VALUES ("
                +String.format(Locale.getDefault(), "%d",iNum)+",?,"+String.format(Locale.getDefault(), "%03d",iLin)+",?,?,?,?,?,?,?,?,?,?,?, "+String.format(Locale.getDefault(), "%f",dImp).replace(",", ".")+")";
        // Twelve values bind in order to the twelve placeholders: cTip, cCond, cTx, then cT1 to
        // cT9. A null becomes the text "null".
        bd.execSQL(cQuery,new Object[]{String.valueOf(cTip),String.valueOf(cCond),String.valueOf(cTx),String.valueOf(cT1),String.valueOf(cT2),String.valueOf(cT3),String.valueOf(cT4),String.valueOf(cT5),String.valueOf(cT6),String.valueOf(cT7),String.valueOf(cT8),String.valueOf(cT9)});
    }

    public void GrabaLote(String cLote) throws SQLException{
        String cQuery;
        Cursor rdr,c;
        int iNum=0;
        float dImp = (float) 0.00;

        //Busco su ind
        rdr = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp WHERE fcImpTip = ?",new String[]{String.valueOf(cLote)});
        if (rdr.moveToFirst()){
            iNum=rdr.getInt(0);
            rdr.close();
        }

        // Inserts only when no row with this fcImpTip was found, so calling again with the same
        // lote adds nothing.
        if(iNum==0){
            c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
            if (c.moveToFirst()){
                iNum=c.getInt(0);
                c.close();
            }

            iNum = iNum+1;

            cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo) VALUES ("
                    +String.format(Locale.getDefault(), "%d",iNum)+",?,"+ String.format(Locale.getDefault(), "%03d",0)+",'','','','','','','','','','','', "+String.format(Locale.getDefault(), "%f",dImp).replace(",", ".")+")";
            bd.execSQL(cQuery,new Object[]{String.valueOf(cLote)});
        }
    }

    public int CuentaLotes() throws SQLException{
        Cursor c;
        int iRes=0;

        // Counts every row in TmpImp by stepping the cursor, whatever its fcImpTip; an empty table
        // gives 0.
        c = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp",null);
        if (c.moveToFirst()) {
            do{
                iRes=iRes+1;
            }while(c.moveToNext());
        }
        c.close();

        return iRes;
    }


}
