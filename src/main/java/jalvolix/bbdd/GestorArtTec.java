/*
 * Looks up a technical-sheet row in ARTTEC by article code, division, family and subfamily and
 * returns it as an ArtTec. A flag can require the row's eighth column to mention "pdf".
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.ArtTec;

/**
 *
 * Gestor de las consultas a la BBDD
 *
 */
public class GestorArtTec {

    private SQLiteDatabase bd;

    public GestorArtTec(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns null when no row matches. With lPDF false the first row is taken. With lPDF true the
     * first row whose eighth column contains "pdf" is taken, and null comes back if none does. The
     * test is case-sensitive, so "PDF" does not count.
     */
    public ArtTec leerFicha(String cCodigo,int iPrese, int iFamilia,int iSubf,int iDivision, boolean lPDF)
    {
        String cQuery = "SELECT * FROM ARTTEC where fcArtImtCod= ? and fiArtImtDiv=" + iDivision + " and fiArtImtFam=" + iFamilia + " and fiArtImtSubf= " + iSubf;
        Cursor crART = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cCodigo)});
        if (crART.moveToFirst()) 
        {
            ArtTec arttec;
            arttec = null;
            do
            {
                if (lPDF)
                {
                    //llamamos al metodo contains para identificar si el fichero contiene la palabra pdf
                    if (crART.getString(7).toString().contains("pdf"))
                    {
                        arttec = new ArtTec(crART.getInt(0),
                                crART.getString(1),
                                crART.getInt(2),
                                crART.getInt(3),
                                crART.getInt(4),
                                crART.getInt(5),
                                crART.getString(6),
                                crART.getString(7));
                        // Moving to the last row makes the next moveToNext return false, which
                        // ends the loop after the first hit.
                        crART.moveToLast();
                    }
                }
                else
                {
                    arttec = new ArtTec(crART.getInt(0),
                            crART.getString(1),
                            crART.getInt(2),
                            crART.getInt(3),
                            crART.getInt(4),
                            crART.getInt(5),
                            crART.getString(6),
                            crART.getString(7));
                    crART.moveToLast();
                }
            }while (crART.moveToNext()); //Recorremos con el While hasta que llegue al final.
            crART.close();
            return arttec;
        } 
        else
        {
            crART.close();
            return null;
        }
    }
}
