/*
 * Manages the TmpINV table, whose rows are keyed by INVArt and INVPress. Acerado empties it, while
 * Hay, HayART and contarReg report whether rows exist and how many. HayFalta describes the first
 * row as text. ActuTmp adds an article with its description once, GrabarLin increments INVCan or
 * inserts a row with 1, and BorrarArt deletes one article and presentation.
 */
package jalvolix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

public class GestorTmpInv {

    private SQLiteDatabase bd;

    public GestorTmpInv(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Clears every TmpINV row; failures are printed and not thrown.
     */
    public void Acerado() throws SQLException{ // Borra la tabla TmpINV
        try{
            bd.delete("TmpINV", null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean Hay() throws SQLException{ // Hay datos en TmpINV
        String cQuery;
        Cursor c;
        boolean lRes=false;
        cQuery = "SELECT INVArt FROM TmpINV";
        c = bd.rawQuery(cQuery,null);

        // Returns true as soon as one row exists; the row values are not read.
        if (c.moveToFirst()) {
            lRes = true;
        }
        c.close();
        return lRes;
    }

    public String HayFalta() throws SQLException{
        String cQuery;
        Cursor c;
        String cRes="";
        cQuery = "SELECT INVArt, INVPress, INVDes FROM TmpINV";
        c = bd.rawQuery(cQuery,null);

        if (c.moveToFirst()) {
            // Formats the first row as article, slash, three-digit presentation, four spaces and
            // trimmed description. For example, "A1", 7 and " Box " give "A1/007    Box". With no
            // rows the result stays empty.
            cRes = c.getString(0) + "/" + String.format(Locale.getDefault(), "%03d", c.getInt(1))+"    "+c.getString(2).trim();
        }
        c.close();
        return cRes;
    }

    public void ActuTmp(String cArti,int iPres,String cDes) throws SQLException {
        String cQuery,cQ;
        // The presentation goes in as a zero-padded literal, 7 as "007", which compares equal to a
        // stored 7.
        cQuery = "SELECT * FROM TmpINV WHERE TmpINV.INVArt = ? AND TmpINV.INVPress = "+String.format(Locale.getDefault(), "%03d",iPres);
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{String.valueOf(cArti)});
        boolean lYa=false;
        try {
            if (rdr1.moveToFirst()) {
                do {
                    lYa = true;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Inserts only when no row for this article and presentation was found, so repeated
            // calls keep a single row and never change its description.
            if (!lYa) {
                cQ = "INSERT INTO TmpINV(INVArt, INVPress, INVDes) VALUES (?," + String.format(Locale.getDefault(), "%03d", iPres) + ", ?)";
                bd.execSQL(cQ, new Object[]{String.valueOf(cArti), String.valueOf(cDes)});
            }

        }catch(Exception e){
            // Any error is swallowed after the cursor is closed.
            rdr1.close();
        }
    }

    /**
     * iCant is the stored quantity plus one. With no row for the article and presentation it is 1,
     * so a new row is inserted.
     */
    public void GrabarLin(String cArti,int iPres,Activity activity) throws SQLException{
        String cQ,cQ1,cQu;
        Cursor cq1;
        int iCant;
        try{
            // iPres is appended unpadded here and padded in the insert; SQL reads both as the same
            // integer.
            cQ1 = "Select INVCan FROM TmpINV WHERE INVArt = ? AND INVPress = "+iPres;
            cq1 = bd.rawQuery(cQ1,new String[]{String.valueOf(cArti)});
            if (cq1.moveToFirst()){
                iCant=cq1.getInt(0);
                iCant = iCant+1;
            }else{
                iCant = 1;
            }
            cq1.close();

            if (iCant!=1){
                // INVCan is written as a quoted text literal, e.g. '4' after a stored 3, while the
                // insert below uses a bare number.
                cQu = "UPDATE TmpINV SET  INVCan = '"+String.valueOf(iCant)+"' WHERE INVArt = ? AND INVPress = "+iPres;
                bd.execSQL(cQu,new Object[]{String.valueOf(cArti)});
            }else{
                cQ = "INSERT INTO TmpINV(INVArt, INVPress, INVCan) VALUES (?,"+String.format(Locale.getDefault(),"%03d",iPres)+","+iCant+")";
                bd.execSQL(cQ,new Object[]{String.valueOf(cArti)});
            }
        }catch(Exception e){
            // On any failure the user only sees a short "GrabarLin" toast on the given activity,
            // and nothing is thrown.
            Toast.makeText(activity,"GrabarLin",Toast.LENGTH_SHORT).show();
        }
    }

    public boolean HayART() throws SQLException{ // Hay datos en TmpINV
        String cQuery;
        Cursor c;
        boolean lRes=false;

        // Performs the same test as Hay, but selects all columns.
        cQuery = "SELECT * FROM TmpINV";
        c = bd.rawQuery(cQuery,null);
        if (c.moveToFirst()) {
            lRes = true;
        }
        c.close();
        return lRes;
    }

    public void BorrarArt(String cArti,int iPres){
        String cComm1;

        // Both sides are trimmed, so "A1 " and " A1" match the same row. cArti must not be null,
        // because trim is called on it.
        cComm1 = "DELETE FROM TmpINV WHERE TRIM(INVArt) = ? AND INVPress = "+iPres;
        bd.execSQL(cComm1, new Object[]{cArti.trim()});
    }

    public int contarReg(){
        Cursor c;
        String cQuery;
        int iTotal;

        cQuery="SELECT INVArt FROM TmpINV";
        c = bd.rawQuery(cQuery, null);
        // Cursor.getCount gives the number of rows without stepping through them.
        iTotal=c.getCount();
        c.close();

        return iTotal;
    }
}
