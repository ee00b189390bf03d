/*
 * Handles the TmpCalProm table the same way GestorTmpCalOfe handles TmpCalOfe, with its own fcTmpp
 * column names and the key triple fcTmppDos, fcTmppClave, fcTmppNeg. siguienteID supplies the next
 * fiTmp_Ind for GrabaTmp, and lee returns the matching row or null. ReGrabaTmp overwrites the four
 * numeric columns and fcTmppRecu for an existing key.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpCalProm;

public class GestorTmpCalProm {

    private SQLiteDatabase bd;

    public GestorTmpCalProm(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException{

        Cursor c;
        int ultimoPed=0;

        // The result is the stored maximum plus one, e.g. 9 gives 10. The number only becomes
        // taken once GrabaTmp inserts a row with it.
        c = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCalProm",null);
        if (c.moveToFirst()){
            ultimoPed=c.getInt(0);
            c.close();
        }

        return ultimoPed +1;
    }

    /**
     * Arguments come in the order dos, clave, neg, unlike lee in GestorTmpCalOfe, which takes cNeg
     * first.
     */
    public TmpCalProm lee(String cDos,String cClave,String cNeg) throws  SQLException {
        String cQuery;
        cQuery = "SELECT * FROM TmpCalProm WHERE TmpCalProm.fcTmppDos = ? AND TmpCalProm.fcTmppClave = ? AND TmpCalProm.fcTmppNeg = ?";
        Cursor crCalProm = bd.rawQuery(cQuery,new String[]{String.valueOf(cDos),String.valueOf(cClave),String.valueOf(cNeg)});
        TmpCalProm tmpcalprom;

        if(crCalProm.moveToFirst()){
            // Positions 0 to 9 of SELECT * feed the constructor, so adding or reordering table
            // columns shifts this mapping.
            tmpcalprom = new TmpCalProm(crCalProm.getInt(0),crCalProm.getString(1),crCalProm.getString(2),crCalProm.getInt(3),crCalProm.getFloat(4),crCalProm.getFloat(5),crCalProm.getInt(6),crCalProm.getFloat(7),crCalProm.getString(8),crCalProm.getString(9));
            crCalProm.close();
            return tmpcalprom;
        }
        else
            crCalProm.close();
        return null;
    }

    public void GrabaTmp(int iInd,String cDos,String cClave,int iTipo,float dCanti,float dImpor,int iUltil,float dUltiPre,String cNeg,String cRecu) throws SQLException {
        String cQuery;
        // fdTmppImp is rounded to two decimals (3.456 becomes "3.46") and the other floats get
        // six. Replacing commas keeps a decimal-comma locale from splitting one number into two
        // SQL values.
        cQuery = "INSERT INTO TmpCalProm(fiTmp_Ind, fcTmppDos, fcTmppClave, fiTmppTipo, fdTmppCan, fdTmppImp, fiTmppUltiL, fdTmppUltiP, fcTmppNeg, fcTmppRecu) VALUES ("
                +String.format(Locale.getDefault(), "%d",iInd)+",?,?,"+String.format(Locale.getDefault(), "%d",iTipo)+","+String.format(Locale.getDefault(), "%f",dCanti).replace(",",".")+","+String.format(Locale.getDefault(), "%.2f",dImpor).replace(",",".")+","+String.format(Locale.getDefault(), "%03d",iUltil)+","+String.format(Locale.getDefault(), "%f",dUltiPre).replace(",",".")+",?,?)";
        bd.execSQL(cQuery,new Object[]{String.valueOf(cDos),String.valueOf(cClave),String.valueOf(cNeg),String.valueOf(cRecu)});
    }

    public void ReGrabaTmp(String cDos,String cClave,int iTipo,float dCanti,float dImpor,int iUltil,float dUltiPre,String cNeg,String cRecu) throws SQLException{
        String cQuery;
        // fiTmp_Ind and fiTmppTipo stay unchanged, and every row with the key triple receives the
        // new values.
        cQuery = "UPDATE TmpCalProm SET fdTmppCan = "+String.valueOf(dCanti)+", fdTmppImp = "+String.valueOf(dImpor)+", fiTmppUltiL = "+String.valueOf(iUltil)+", fdTmppUltiP = "+String.valueOf(dUltiPre)+", fcTmppRecu = ? WHERE TmpCalProm.fcTmppClave  = ? AND TmpCalProm.fcTmppDos = ? AND TmpCalProm.fcTmppNeg = ?";
        bd.execSQL(cQuery,new Object[]{String.valueOf(cRecu),String.valueOf(cClave),String.valueOf(cDos),String.valueOf(cNeg)});

    }

}
