/*
 * Builds and fills a temporary tax table, TmpIvas, with one row per tax type, holding its rates
 * and running totals. IniIVAS seeds the table for a given date and regime: it reads the regime's
 * setting, inserts the rates in force on that date with zeroed totals, and adds a type 0 row. The
 * Acumula* methods then overwrite chosen total columns of one type's row, and LeeTmpIvas reads the
 * row back. Acerado empties the table so a new seeding can start from nothing.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jalvolix.beans.TmpIvas;

public class GestorTmpIvas {

    /**
     * Database handle passed in by the caller; every query in this class runs on it.
     */
    private SQLiteDatabase bd;
    
    public GestorTmpIvas(SQLiteDatabase db) {
        
    	bd = db;
    
    }
    
    /**
     * Returns the first TmpIvas row whose type equals iTipo, or null if there is none. Columns 0
     * to 17 are passed to the bean constructor in table order: the type as an int, then seventeen
     * floats.
     */
    public TmpIvas LeeTmpIvas(int iTipo) throws SQLException {
        
        String cQuery = null;
        
        cQuery = "SELECT * FROM TmpIVAS WHERE TmpIVAS.fiTmpTip = " + iTipo;
        
        Cursor crIVA = bd.rawQuery(cQuery, null);
        
        if (crIVA.moveToFirst()) 
        {
        	TmpIvas tmpivas = new TmpIvas( crIVA.getInt(0), crIVA.getFloat(1), crIVA.getFloat(2),crIVA.getFloat(3),
        			crIVA.getFloat(4), crIVA.getFloat(5),crIVA.getFloat(6), crIVA.getFloat(7),crIVA.getFloat(8), 
        			crIVA.getFloat(9), crIVA.getFloat(10),crIVA.getFloat(11), crIVA.getFloat(12), crIVA.getFloat(13),
        			crIVA.getFloat(14),crIVA.getFloat(15),crIVA.getFloat(16),crIVA.getFloat(17));
            crIVA.close();
            
            return tmpivas;
        }
        else
        {
        	crIVA.close();
        	return null;
        }        
    }
    
    /**
     * Returns the regime's value and seeds TmpIvas as a side effect. The result is -1 if no
     * Regimen row matches iReg, and 0 if any step throws. cFecha must be in dd/MM/yyyy form,
     * because fixed character positions are cut from it.
     */
    public int IniIVAS(String cFecha, int iReg ) throws SQLException {
        
    	String cQuery, cFecha1, cFeIva;
        float dIva, dReq;
        int iCuantos, iTipo;
        // Stays -1 unless a Regimen row sets it.
        int iTivCli = -1;

        try {        
                	
        	cQuery = "SELECT * FROM Regimen WHERE Regimen.fiRegCod = " + String.format(Locale.getDefault(),"%d", iReg);        
            Cursor c = bd.rawQuery(cQuery, null);
            if (c.moveToFirst()) 
            {
                // Every matching Regimen row is visited, so with several rows the last one whose
                // column 3 is "1" or "2" decides the value.
                do 
                {
                	// A flag of "1" gives 0. A flag of "2" takes the int in column 2.
                	if (c.getString(3).trim().equals("1"))
                	{
             		   iTivCli = 0;
                	}

                   if (c.getString(3).trim().equals("2"))
                   {
            		   iTivCli = c.getInt(2);
                   }                			
                } while (c.moveToNext());
            }
           
            c.close();
                        
            // dd/MM/yyyy -> yyyyMMdd
            cFecha1 = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
                        
            // Newest rates come first, so for each type the first row on or before the date is the
            // one that gets inserted.
            cQuery = "SELECT * FROM Ivas ORDER BY Ivas.fcIvaFec DESC";
            
            Cursor rdr = bd.rawQuery(cQuery, null);
            try {

            if (rdr.moveToFirst()) 
            {
                do
                {            	
                	boolean lFechaOK = false;
                	           	            	
                    iTipo = rdr.getInt(0);
                    dIva = rdr.getFloat(1); 
                    dReq = rdr.getFloat(2);
                    cFeIva = rdr.getString(3);
                    
                    // True when the rate's date is on or before the requested date.
                    if(cFecha1.compareTo(cFeIva)>0  || cFecha1.compareTo(cFeIva) == 0) 
                    {
                    	lFechaOK = true;
                    }
                    
                    String cQueryX = "Select fiTmpTip from TmpIvas WHERE TmpIvas.fiTmpTip = " + String.format(Locale.getDefault(), "%d", iTipo);
                    // ExecuteScalar returns -1 when the query yields no row, so a negative count
                    // means this type has no TmpIvas row yet. Once a type has been inserted, its
                    // older Ivas rows are skipped.
                    iCuantos = ExecuteScalar(cQueryX);
                                        
                    if (iCuantos < 0) 
                    {
                    	if(lFechaOK)
                    	{
                       		String cComm1 = "INSERT INTO TmpIvas(fiTmpTip, fdTmpIva, fdTmpReq, fdTmpSub, fdTmpBaD, fdTmpDto, " +
                       				"fdTmpBas, fdTmpBasPV, fdTmpBasTR, fdTmpCiva, fdTmpCivaPV, fdTmpCivaTR, fdTmpCreq, fdTmpCreqPV, fdTmpCreqTR, " +
                       				"fdTmpBasProm, fdTmpCivaSC, fdTmpCreqSC) VALUES (";
                       		// Formats the type, the two rates and fifteen zero totals.
                       		// Locale.getDefault may write a comma as the decimal separator, so
                       		// each comma is replaced with a dot to keep the SQL numeric literals
                       		// valid.
                       		String cComm2 = 
                       		    String.format(Locale.getDefault(), "%d",iTipo) + "," + 
                       			String.format(Locale.getDefault(),"%.2f", dIva).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", dReq).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
                       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + ")";
                       			
                           	bd.execSQL(cComm1 + cComm2);                    			
                    	}

                    }
                } while (rdr.moveToNext());
                
            }

            } finally {
                rdr.close();
            }

            // After the loop, a type 0 row with all columns zero is inserted unconditionally.
            String cComm1 = "INSERT INTO TmpIvas(fiTmpTip, fdTmpIva, fdTmpReq, fdTmpSub, fdTmpBaD, fdTmpDto, " +
            "fdTmpBas, fdTmpBasPV, fdTmpBasTR, fdTmpCiva, fdTmpCivaPV, fdTmpCivaTR, fdTmpCreq, fdTmpCreqPV, fdTmpCreqTR, " +
            "fdTmpBasProm, fdTmpCivaSC, fdTmpCreqSC) VALUES (";
    		String cComm2 = 
       		    String.format(Locale.getDefault(), "%d",0) + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," + 
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") + "," +
       			String.format(Locale.getDefault(),"%.2f", 0.00F).replace(",", ".") +  ")";

           	bd.execSQL(cComm1 + cComm2);
                    			
        }   
        catch (Exception ex) 
        {           	 
        	return 0;                	
        }           	
        
        return iTivCli;
        
    }
    
    /**
     * Runs the query and returns column 0 of the first row as an int. It returns -1 when reading
     * fails, for example on an empty result, where getInt on a cursor with no current row throws.
     */
    public int ExecuteScalar(String cQuery) {
        
        Cursor cursor = bd.rawQuery(cQuery, null);
        try {
            cursor.moveToNext();    	
            int val = cursor.getInt(0);
            cursor.close();
            return val;
        }
        catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
        
    /**
     * Accepts only text that parses strictly as dd/MM/yyyy. The length check rejects forms such as
     * a one-digit day, which a non-strict parse would allow. setLenient(false) rejects impossible
     * days, such as day 31 in a 30-day month.
     */
    public boolean isValidDate( String cFecha ) {	
    	
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));        

        dateFormat.setLenient(false);
        
        if(cFecha.trim().length() != dateFormat.toPattern().length()) return false;        
        	
        try {	
              dateFormat.parse(cFecha.trim());	
        } catch (ParseException pe) {	
             return false;	
        }	
        return true;	
   }	

    /**
     * Deletes every TmpIvas row. Errors are printed and not passed on.
     */
    public void Acerado() throws SQLException {

    	try 
    	{
    		bd.delete("TmpIvas", null, null);
    	}
      	catch(Exception e) 
      	{
      		e.printStackTrace();
      	}
    }
    
    /**
     * Replaces, not adds to, the five base total columns of type iTipo, so callers must pass
     * totals they have already summed. String.valueOf on a float always writes a dot decimal
     * separator.
     */
    public void Acumula(int iTipo, float dSub, float dBaD, float dBasPV, float dBasTR, float dBasProm) throws SQLException {
    	
        String cQuery;
        
        try {
                
                cQuery = "UPDATE TmpIVAS SET fdTmpSub = " + String.valueOf(dSub) + ", fdTmpBaD = " + String.valueOf(dBaD)  + 
                	", fdTmpBasPV = " + String.valueOf(dBasPV) + ", fdTmpBasTR = " + String.valueOf(dBasTR) + 
                	", fdTmpBasProm = " + String.valueOf(dBasProm) + " WHERE TmpIVAS.fiTmpTip = " + iTipo + ";";
                
                bd.execSQL(cQuery);               
        } catch(Exception e) 
          { 
                e.printStackTrace();
          }

    }

    /**
     * Replaces the tax and surcharge amount columns of type iTipo with the given totals.
     */
    public void AcumulaIVAS(int iTipo, float dCIVA, float dCIVASc, float dCIVAPV, float dCIVATR, float dCREQ, float dCREQSc, 
    		float dCREQPV, float dCREQTR) throws SQLException {
   
        String cQuery = "UPDATE TmpIVAS SET fdTmpCiva = " + String.valueOf(dCIVA) + 
        	", fdTmpCivaSC = " + String.valueOf(dCIVASc) + 
        	", fdTmpCivaPV = " + String.valueOf(dCIVAPV) + 
        	", fdTmpCivaTR = " + String.valueOf(dCIVATR) + 
       	    ", fdTmpCreq = " + String.valueOf(dCREQ) + ",fdTmpCreqPV = " + String.valueOf(dCREQPV) + ",fdTmpCreqTR = " + String.valueOf(dCREQTR) + 
       		" WHERE TmpIVAS.fiTmpTip = " + iTipo;
        
        bd.execSQL(cQuery);
      
    }

    /**
     * Replaces the discount and base columns of one type's row.
     */
    public void AcumulaI(int iTipo, float dDto, float dBas) throws SQLException {
    	
        String cQuery = "UPDATE TmpIVAS SET fdTmpDto = " + String.valueOf(dDto) + ", fdTmpBas = " + String.valueOf(dBas) + 
        	" WHERE TmpIVAS.fiTmpTip = " + iTipo;
        
        bd.execSQL(cQuery);
       
    }

    /**
     * Replaces only the base column of one type's row.
     */
    public void AcumulaBas(int iTipo, float dBas) throws SQLException {
    	
        String cQuery = "UPDATE TmpIVAS SET fdTmpBas = " + String.valueOf(dBas) + " WHERE TmpIVAS.fiTmpTip = " + iTipo;

        bd.execSQL(cQuery);
        
    }

    /**
     * Replaces the subtotal and the column beside it for one type's row.
     */
    public void AcumulaSubBas(int iTipo, float dSub, float dBaD) throws SQLException {
    	
        String cQuery = "UPDATE TmpIVAS SET fdTmpSub = " + String.valueOf(dSub) + ", fdTmpBaD = " + String.valueOf(dBaD) + 
        	" WHERE TmpIVAS.fiTmpTip = " + iTipo;

        bd.execSQL(cQuery);
        
    }
}
