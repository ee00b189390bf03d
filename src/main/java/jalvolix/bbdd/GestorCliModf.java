/*
 * Stores and reads local edits of client data in CLIMODF, with lookups in CLIMAIL and CLIENTES,
 * all through the SQLiteDatabase given to the constructor. Grabar appends a new CLIMODF row under
 * the next id, and UpdateDatos rewrites the row matching code and DE. LeeCliM, DatosModificados,
 * LeeEmail and TipoCliente read back by the same code and DE pair. Both writers stamp the row with
 * today's date as dd/MM/yyyy, recreating the shared sdf field on each call. Both also store an
 * empty fcMCliEmail and bind the email argument to fcMCliOKMail.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.beans.ClienteEmail;
import jalvolix.beans.ClienteModif;

public class GestorCliModf 
{
    private SQLiteDatabase bd;
    /**
     * Created afresh at the start of Grabar and UpdateDatos, so it stays null until one of them
     * runs.
     */
    SimpleDateFormat sdf;
    
    public GestorCliModf(SQLiteDatabase bd) 
    {
    	this.bd = bd;
    }

		// Insertar cliente modificado
	    public void Grabar( String Clicod,         int CliDE,        String CliNomFis ,     String CliNomCom ,       String CliPers , 
	    		            String CliCif,         String CliSig,    String CliNum,         String CliDom,           String CliCodPos ,
	    		            String CliPob,         String CliPro,    String CliEmail,       String CliTlf,
	    		            String CliSitu,        Float CliLat,     Float CliLon,          String CliMotivo, int iRutaMov, int iRutaRep, int iAgente, 
	    		            String cDias,          String cFreq, int iEstb, String cMCliMAper,    String cMCliMCier,      String cMCliTAper,        String cMCliTCier) throws SQLException 
	    {   
	    	int iNum = 0;
	    	sdf = new SimpleDateFormat("dd/MM/yyyy");
	    	
	    	// MAX yields one row, so a stored maximum of 41 makes the new id 42 after the
	    	// increment below.
	    	Cursor c  = bd.rawQuery("SELECT MAX(fiMCli_Ind) FROM CLIMODF", null);
	      	 if (c.moveToFirst())
	      	 {
	      		 iNum = c.getInt(0);
	      		 c.close();
	      	 }
	      	
	      	 iNum += 1;	      	 
	      	 
	      	 // The column list and the values must stay aligned. DE is padded to three digits,
	      	 // latitude and longitude are spliced in through Float's string form, and the date
	      	 // literal comes from sdf. The array below fills the question marks from left to
	      	 // right.
	      	 String cQuery = "INSERT INTO CLIMODF(" +
	    	        		"fiMCli_Ind, fcMCliCod, fiMCliDE, fcMCliNomFis, fcMCliNomCom,fcMCliPers,fcMCliCif,fcMCliSig,fcMCliNum,fcMCliDom,fcMCliCodPos,fcMCliPob,fcMCliProv," +
	    	        		"fcMCliEmail,fcMCliTf1,fcMCliSitu,fdMCliGPSLatEnt,fdMCliGPSLonEnt,fcMCliMotivo," +
	    	        		"fcMCliFecha,fiMCliRutMov,fiMCliRutRep,fiMCliAgente,fcMCliDias,fcMCliFreq,fiMCliEstab," +
	    	        		"fcMCliOKMail, " +
	    	        		" fcMCliMAper ,fcMCliMCier , fcMCliTAper, fcMCliTCier " + 
	    				    ") VALUES (" + 
	    				    String.format(Locale.getDefault(),"%d",iNum) +
	    				    ",?"+
	    				    ","+String.format(Locale.getDefault(),"%03d",CliDE)+
	    				    ",?,?,?,?,?,"+
	    				    "?,?,?,?,?,"+
	    			        "'',?,"+
	    			        "?,"+CliLat+","+CliLon+",? , '"+ sdf.format(new Date()) + "' ,"+iRutaMov+","+iRutaRep+","+iAgente+","+
	    			        "?,?,"+iEstb+ ", " + 
	    			        "?, " +
	    			        "?,?,?,?)";
	    			        						 			                                    
	        // CliEmail sits after cFreq in the array because it fills fcMCliOKMail, while
	        // fcMCliEmail itself gets an empty literal in the SQL.
	        bd.execSQL(cQuery, new Object[]{Clicod, CliNomFis, CliNomCom, CliPers, CliCif, CliSig,
	        		CliNum, CliDom, CliCodPos, CliPob, CliPro,
	        		CliTlf,
	        		CliSitu, CliMotivo,
	        		cDias, cFreq,
	        		CliEmail,
	        		cMCliMAper, cMCliMCier, cMCliTAper, cMCliTCier});
	    }
	    
	    // Leer una referencia especifica del cliente modificado
	    public ClienteModif LeeCliM(String cCli, int iDe) throws SQLException 
	    {	   
	  	     ClienteModif Cli;	
	         // SELECT * is read by position 1 to 30 and column 0 is skipped, so the ClienteModif
	         // fields follow the physical column order of CLIMODF. Only the first row for the code
	         // and DE is returned, or null if there is none.
	         String cQuery = "SELECT * FROM CLIMODF WHERE fcMCliCod = ? and fiMCliDE="+iDe;	         
	         Cursor crCli =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
	         if (crCli.moveToFirst()) 
	         {
	        	Cli = new ClienteModif(crCli.getString(1),
	        			                crCli.getInt(2), 
	         		                    crCli.getString(3), 
	        		                    crCli.getString(4), 
	        		                    crCli.getString(5),
	        		                    crCli.getString(6),
	        		                    crCli.getString(7),
	        		                    crCli.getString(8),
	        		                    crCli.getString(9),
	        		                    crCli.getString(10),
	        		                    crCli.getString(11),
	        		                    crCli.getString(12),
	        		                    crCli.getString(13),
	        		                    crCli.getString(14),
	        		                    crCli.getString(15),
	        		                    crCli.getFloat(16),
	        		                    crCli.getFloat(17),
	        		                    crCli.getString(18),
	        		                    crCli.getString(19),
	        		                    crCli.getString(20),
	        		                    crCli.getInt(21),
	        		                    crCli.getInt(22),
	        		                    crCli.getString(23),
	        		                    crCli.getString(24),
	        		                    crCli.getInt(25),
	        		                    crCli.getString(26),
	        		                    crCli.getString(27),
	        		                    crCli.getString(28),
	        		                    crCli.getString(29),
	        		                    crCli.getString(30)
	        		                    );	       
	           crCli.close();
               return Cli;		  
	         }
	         else {
	           crCli.close();
 		       return null;
 	         }
	    }
	    
	    // Leer una referencia especifica del email
	    public ClienteEmail LeeEmail(String cCli, int iDe) throws SQLException {	   
	  	     ClienteEmail mail;	
	         // Columns 1 to 3 of the first CLIMAIL row go to ClienteEmail, and column 0 is not
	         // read.
	         String cQuery = "SELECT * FROM CLIMAIL WHERE fcEMCod = ? and fiEMDE="+iDe;
	         Cursor crCli =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
	         if (crCli.moveToFirst()) {
	        	mail = new ClienteEmail(crCli.getString(1),  
	         		                    crCli.getInt(2),
	        		                    crCli.getString(3));	       
	           crCli.close();
               return mail;		  
	         }
	         else {
	           crCli.close();
 		       return null;
 	         }
		}
	    
	    // Actualizar registros de cliente
	    public void UpdateDatos( String Clicod,         int CliDE,        String CliNomFis ,     String CliNomCom ,   String cCif,       String CliPers , 
                String CliSig,    String CliNum,         String CliDom,           String CliCodPos ,
                String CliPob,         String CliPro,    String CliEmail,       String CliTlf,
                String CliSitu,        Float CliLat,     Float CliLon,          String CliMotivo, int iRutaMov, int iRutaRep,
                String cDias,          String cFreq, int iEstab, String cMCliMAper,    String cMCliMCier,      String cMCliTAper,        String  cMCliTCier) throws SQLException 
		{   sdf = new SimpleDateFormat("dd/MM/yyyy");

			// Placeholders are listed in SET order and matched by the array below. fcMCliEmail is
			// set to '' while the CliEmail argument fills fcMCliOKMail. Coordinates, routes and
			// estab are spliced in as text, and fiMCliAgente is not changed.
			String cQuery = "UPDATE CLIMODF SET  fcMCliNomFis = ?, "+
				                             "fcMCliNomCom = ?, "+
				                             "fcMCliPers = ?, "+
				                             "fcMCliCif = ?, "+
				                             "fcMCliSig = ?, "+
				                             "fcMCliNum = ?, "+
				                             "fcMCliDom = ?, "+
				                             "fcMCliCodPos = ?, "+
				                             "fcMCliPob = ?, "+
				                             "fcMCliProv = ?, "+
				                             "fcMCliEmail = '', "+
				                             "fcMCliTf1 = ?, "+				
				                             "fcMCliSitu = ?, "+
				                             "fdMCliGPSLatEnt = "+CliLat+" , "+
				                             "fdMCliGPSLonEnt = "+CliLon+" , "+
				                             "fcMCliMotivo = ?, "+
				                             "fcMCliFecha = '"+ sdf.format(new Date()) + "', "+
				                             "fiMCliRutMov = " + iRutaMov + " , " +
				                             "fiMCliRutRep = " + iRutaRep + " , " +
				                             "fcMCliDias = ?, " + 
				                             "fcMCliFreq = ?, " + 
				                             "fiMCliEstab = "  + iEstab+ " , " + 
				                             "fcMCliOKMail = ?, " +
				                             "fcMCliMAper  = ?, "+
				                             "fcMCliMCier = ?, " + 
				                             "fcMCliTAper = ?, " +
				                             "fcMCliTCier = ? " +
				                         "WHERE fcMCliCod = ? "+
				                         "and fiMCliDE = "+CliDE;
		
			// Clicod comes last because it fills the WHERE placeholder. A code and DE pair with no
			// row updates nothing.
			bd.execSQL(cQuery, new Object[]{CliNomFis, CliNomCom, CliPers, cCif, CliSig, CliNum, CliDom, CliCodPos,
					CliPob, CliPro, CliTlf, CliSitu, CliMotivo, cDias, cFreq, CliEmail,
					cMCliMAper, cMCliMCier, cMCliTAper, cMCliTCier, Clicod});
		}// Fin UpdateDatos
	    
	    // Consultar ultimos datos modificados del cliente
	    public ClienteModif DatosModificados(String cCodigo, int iDE) {		
			ClienteModif cli;	
			// Only the fiscal name and CIF are read, through the two-argument ClienteModif
			// constructor.
			String cQuery = "SELECT fcMCliNomFis, fcMCliCif FROM CLIMODF WHERE fcMCliCod = ? AND fiMCliDE = "+iDE;
			Cursor crCli =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
			if (crCli.moveToFirst()) {
				cli = new ClienteModif(crCli.getString(0),			                        
				                    crCli.getString(1));														                     
			  crCli.close();
				return cli;		  
			 }
			else {
			  crCli.close();
				return null;
			}
	   }	    
	   
	   
	   /**
	    * Reads fiCliTipo from CLIENTES rather than CLIMODF, and returns 0 when no client matches
	    * the code and DE.
	    */
	   public int TipoCliente(String cCli, int iDe)
	   {
		   String cQ = " Select fiCliTipo From CLIENTES where fcCliCod = ? and fiCliDE = "+iDe;
		   
		   int iRes;
		   
		   Cursor c =  bd.rawQuery(cQ, new String[]{String.valueOf(cCli)});
           if (c.moveToFirst()) 
           {					
        	   iRes=c.getInt(0);
           }
           else
           {
        	   iRes= 0;
           }
           c.close();
           
           return iRes;
	   }
	   
}
