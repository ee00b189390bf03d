/*
 * Writes to the same TmpImp table as GestorTmpImp but uses a wider column set: thirteen text
 * columns fcImpT1 to fcImpT13 plus fiAgru, fiDecican and fcAgru. Acera clears the table, and
 * GrabaTmp appends one row at MAX(fiImp_Ind) + 1. GrabaLote adds one placeholder row per fcImpTip
 * value, and CuentaLotes counts all rows. Both handlers clear and index the same table, so rows
 * written by one share numbering with the other.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpImpInv {

    private SQLiteDatabase bd;

    public GestorTmpImpInv(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Deletes all TmpImp rows, including any written through GestorTmpImp. Errors are printed and
     * not thrown.
     */
    public void Acera() throws SQLException{
        try{
            bd.delete("TmpImp", null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void GrabaTmp(String cTip,int iLin,String cCond,String cTx,String cT1,String cT2,String cT3,String cT4,String cT5,String cT6,String cT7,String cT8,String cT9,String cT10,String cT11,String cT12,String cT13,float dImp,int iAgru,int idecican,String pcAgru) throws SQLException{
        String cQuery;
        Cursor c;
        int iNum=0;

        //Busco su ind
        c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
        if (c.moveToFirst()){
            iNum=c.getInt(0);
            c.close();
        }
        iNum = iNum+1;

        // Seventeen placeholders take, in order, cTip, cCond, cTx, cT1 to cT13 and pcAgru. The
        // line is zero-padded (3 as "003") and the amount has six decimals with a dot. iAgru and
        // idecican go in through String.valueOf, which uses no locale.
        cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fcImpT10, fcImpT11, fcImpT12, fcImpT13, fdImpo, fiAgru, fiDecican, fcAgru) VALUES ("
                +String.format(Locale.getDefault(), "%d",iNum)+",?,"+String.format(Locale.getDefault(), "%03d",iLin)+",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+String.format(Locale.getDefault(), "%f",dImp).replace(",", ".")+","+String.valueOf(iAgru)+","+String.valueOf(idecican)+",?)";
        bd.execSQL(cQuery,new Object[]{String.valueOf(cTip),String.valueOf(cCond),String.valueOf(cTx),String.valueOf(cT1),String.valueOf(cT2),String.valueOf(cT3),String.valueOf(cT4),String.valueOf(cT5),String.valueOf(cT6),String.valueOf(cT7),String.valueOf(cT8),String.valueOf(cT9),String.valueOf(cT10),String.valueOf(cT11),String.valueOf(cT12),String.valueOf(cT13),String.valueOf(pcAgru)});
    }

    public void GrabaLote(String cLote) throws SQLException{
        String cQuery;
        Cursor rdr,c;
        int iNum=0;
        float dImp = 0;

        //Busco su ind
        rdr = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp WHERE fcImpTip = ?",new String[]{String.valueOf(cLote)});
        if (rdr.moveToFirst()){
            iNum=rdr.getInt(0);
            rdr.close();
        }

        if(iNum==0){
            c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
            if (c.moveToFirst()){
                iNum=c.getInt(0);
                c.close();
            }

            iNum = iNum+1;

            cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fcImpT10, fcImpT11, fcImpT12, fcImpT13, fdImpo, fiAgru, fiDecican, fcAgru) VALUES ("
                    +String.format(Locale.getDefault(), "%d",iNum)+",?,"+ String.format(Locale.getDefault(), "%03d",0)+",'','','','','','','','','','','','','','','',"+String.format(Locale.getDefault(), "%f",dImp).replace(",", ".")+",0,0,'')";
            bd.execSQL(cQuery,new Object[]{String.valueOf(cLote)});
        }
    }

    public int CuentaLotes() throws SQLException{
        Cursor c;
        int iRes=0;

        // Counts all rows, whatever their fcImpTip, by walking the cursor; the result is 0 when
        // the table is empty.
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
