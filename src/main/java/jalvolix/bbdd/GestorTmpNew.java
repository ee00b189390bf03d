/*
 * Manages a temporary table of article lines, TmpNewArt, grouped by an integer type fiTmpTip.
 * Callers use siguienteID to get a new index, then insert with GrabaTmp or GrabaTmpDtoMer, rewrite
 * with ReGrabaTmp, and look rows up by key (lee) or by article and presentation (leePlus). Other
 * methods delete single lines, all lines of an article, or all lines of a type. Integers are
 * formatted into the SQL text, while text values are bound as parameters.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpNewArt;

public class GestorTmpNew 
{
	private SQLiteDatabase bd;
	
	public GestorTmpNew(SQLiteDatabase db) 
	{
		bd = db;
	}

	/**
	 * Removes every line of type iTipo. Errors are printed, not rethrown.
	 */
	public void Acerado(int iTipo) throws SQLException {

	    String cQ;
	    
	    try 
	    {
	    	cQ = "DELETE FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + 
			 String.format(Locale.getDefault(),"%d", iTipo);

	    	bd.execSQL(cQ);
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
	}
    
    /**
     * Deletes lines matching the type, the text type, the article and the presentation. All four
     * conditions must hold for a line to be deleted.
     */
    public void Borrar(int iTip, String cTip, String cArt, int iPre) throws SQLException {
        
        String cQuery;
 
        cQuery = "DELETE FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip) +
        		 " AND TmpNewArt.fcTmpTip = ? " +
        		 " AND TmpNewArt.fcTmpArt = ?" +
        		 " AND TmpNewArt.fiTmpPres = " + String.format(Locale.getDefault(),"%d", iPre);

        bd.execSQL(cQuery, new Object[] { cTip, cArt });
    }
    
	/**
	 * Returns the highest fiTmp_Ind plus one. On an empty table MAX yields NULL, getInt reads it
	 * as 0, and the result is 1.
	 */
	public int siguienteID() throws SQLException 
	{
		int ultimoPed = 0;
		
	    Cursor c = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpNewArt", null);

        if (c.moveToFirst()) 
        {
        	ultimoPed = c.getInt(0);
            c.close();
        }
        
        return ultimoPed + 1;
        
	}

	/**
	 * Finds the first line with the given type, text type and key, builds a TmpNewArt from columns
	 * 0 to 10, and returns null when there is no match.
	 */
	public TmpNewArt lee(int iTip, String cTip, String cClave) throws SQLException {
		
	    String cQuery = null;
	    
	    cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip) +
	      		 " AND TmpNewArt.fcTmpTip = ? AND TmpNewArt.fcTmpCla = ?";	  
	    
	    Cursor crCalNew = bd.rawQuery(cQuery, new String[] { String.valueOf(cTip), String.valueOf(cClave) });

	    if (crCalNew.moveToFirst()) 
	    {

	    	TmpNewArt tmpnewart = new TmpNewArt(crCalNew.getInt(0), crCalNew.getInt(1), crCalNew.getString(2), crCalNew.getString(3), 
	    			crCalNew.getString(4), crCalNew.getString(5), crCalNew.getInt(6), crCalNew.getInt(7), crCalNew.getInt(8), 
	    			crCalNew.getFloat(9), crCalNew.getFloat(10) );
	    	
	        crCalNew.close();
	                    
	        return tmpnewart;
	    }
	    else            
	    {
	        crCalNew.close();
	        return null;
	    }
	}

	/**
	 * Counts the lines of type iTip by stepping through every row of the result.
	 */
	public int lee12(int iTip) throws SQLException {
		
	    String cQuery = null;
	    int iRes = 0;
	    
	    cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip);
	    
	    Cursor crCalNew = bd.rawQuery(cQuery, null);

	    if (crCalNew.moveToFirst()) 
	    {
	    	do
	    	{
	    		iRes = iRes + 1;
	    	} while (crCalNew.moveToNext());
	    }
	    
	    crCalNew.close();
	    
        return iRes;

	}

	/**
	 * Performs the same count as lee12.
	 */
	public int lee17(int iTip) throws SQLException {
		
	    String cQuery = null;
	    int iRes = 0;
	    
	    cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip);
	    
	    Cursor crCalNew = bd.rawQuery(cQuery, null);

	    if (crCalNew.moveToFirst()) 
	    {
	    	do
	    	{
	    		iRes			= iRes + 1;
	    	} while (crCalNew.moveToNext());
	    }
	    
	    crCalNew.close();
	    
        return iRes;

	}
	
	/**
	 * Finds a line by type, text type, article and presentation instead of by key. It returns null
	 * when nothing matches.
	 */
	public TmpNewArt leePlus(int iTip, String cTip, String cArt, int iPre) throws SQLException {
		
	    String cQuery = null;
	    
	    cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip) +
	      		 " AND TmpNewArt.fcTmpTip = ? " +
	      		 " AND TmpNewArt.fcTmpArt = ?" +
	      		 " AND TmpNewArt.fiTmpPres = " + String.format(Locale.getDefault(),"%d", iPre);
	    
	    Cursor crCalNew = bd.rawQuery(cQuery, new String[] { String.valueOf(cTip), String.valueOf(cArt) });

	    if (crCalNew.moveToFirst()) 
	    {

	    	TmpNewArt tmpnewart = new TmpNewArt(crCalNew.getInt(0), crCalNew.getInt(1), crCalNew.getString(2), crCalNew.getString(3), 
	    			crCalNew.getString(4), crCalNew.getString(5), crCalNew.getInt(6), crCalNew.getInt(7), crCalNew.getInt(8), 
	    			crCalNew.getFloat(9), crCalNew.getFloat(10) );
	    	
	        crCalNew.close();
	                    
	        return tmpnewart;
	    }
	    else            
	    {
	        crCalNew.close();
	        return null;
	    }
	}

    /**
     * Rewrites the article, presentation, description and quantity of one line. The line is chosen
     * by index, type, text type and key together. %f writes six decimals, for example 2.5 becomes
     * 2.500000, and a comma from the locale is swapped for a dot.
     */
    public void ReGrabaTmp(int iInd, int iTip, String cTip, String cDes, String cClave, String cArt, int iPres, int iLin, int iSul, float dCan ) throws SQLException
    {
		String cQ = null;
		
		cQ = "UPDATE TmpNewArt SET fcTmpArt = ?, fiTmpPres = " + String.format(Locale.getDefault(),"%03d", iPres) + 
			 " , fcTmpDes = ? , fdTmpCan = " + String.format(Locale.getDefault(),"%f", dCan).replace(",", ".") +
		     " WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip) + " AND TmpNewArt.fcTmpTip = ?" + 
		     " AND TmpNewArt.fcTmpCla = ?" + " AND fiTmp_Ind = " + String.format(Locale.getDefault(),"%d", iInd);

		bd.execSQL(cQ, new Object[] { cArt, cDes, cTip, cClave });
    }
    

   /**
    * Inserts a new line with the given index, which is normally taken from siguienteID. The four
    * text values are bound in the order text type, description, key, article, matching the column
    * list.
    */
   public void GrabaTmp(int iInd, int iTip, String cTip, String cDes, String cClave, String cArt, int iPres, int iLin, int iSul, float dCan ) throws SQLException
   {
		String cQuery = null;
		
		cQuery = "INSERT INTO TmpNewArt(fiTmp_Ind, fiTmpTip, fcTmpTip, fcTmpDes, fcTmpCla, fcTmpArt, fiTmpPres, fiTmpLin, fiTmpSul, fdTmpCan) VALUES (" +
				 String.format(Locale.getDefault(),"%d", iInd) + "," + String.format(Locale.getDefault(),"%d", iTip) + 
				 ",?" + ",?" + ",?" + ",?," + 
				 String.format(Locale.getDefault(),"%03d", iPres) + "," + String.format(Locale.getDefault(),"%03d", iLin) +
				 "," + String.format(Locale.getDefault(),"%03d", iSul) + 
		                   "," + String.format(Locale.getDefault(),"%f", dCan).replace(",", ".") + ")";
				 
		bd.execSQL(cQuery, new Object[] { cTip, cDes, cClave, cArt });
   }
   
   /**
    * Inserts a line like GrabaTmp does, and also stores a price in fdTmpPrecio, formatted the same
    * way as the quantity.
    */
   public void GrabaTmpDtoMer(int iInd, int iTip, String cTip, String cDes, String cClave, String cArt, int iPres, int iLin, int iSul, float dCan, float dPrecio ) throws SQLException
   {
		String cQuery = null;
		
		cQuery = "INSERT INTO TmpNewArt(fiTmp_Ind, fiTmpTip, fcTmpTip, fcTmpDes, fcTmpCla, fcTmpArt, fiTmpPres, fiTmpLin, fiTmpSul, fdTmpCan, fdTmpPrecio) VALUES (" +
				 String.format(Locale.getDefault(),"%d", iInd) + "," + String.format(Locale.getDefault(),"%d", iTip) + 
				 ",?" + ",?" + ",?" + ",?," + 
				 String.format(Locale.getDefault(),"%03d", iPres) + "," + String.format(Locale.getDefault(),"%03d", iLin) +
				 "," + String.format(Locale.getDefault(),"%03d", iSul) + 
		                   "," + String.format(Locale.getDefault(),"%f", dCan).replace(",", ".") + "," + 
		                   String.format(Locale.getDefault(),"%f", dPrecio).replace(",", ".") + ")";
				 
		bd.execSQL(cQuery, new Object[] { cTip, cDes, cClave, cArt }); 
   }
   
   /**
    * Deletes lines with the given type, article and presentation, whatever their text type, so it
    * can remove more lines than Borrar.
    */
   public void BorrarART(int iTip, String cArt, int iPre) throws SQLException {
       
       String cQuery;

       cQuery = "DELETE FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = " + String.format(Locale.getDefault(),"%d", iTip) +
       		 " AND TmpNewArt.fcTmpArt = ?" +
       		 " AND TmpNewArt.fiTmpPres = " + String.format(Locale.getDefault(),"%d", iPre);

       bd.execSQL(cQuery, new Object[] { cArt });
   }   
	
}
