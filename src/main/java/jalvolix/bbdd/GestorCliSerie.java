/*
 * Looks up a client's series row in CLISERIE and a Regimen row by its code. Each builds its result
 * from the first match of a SELECT * by column position, or returns null. Both therefore depend on
 * the column order of their tables.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.CliSerie;
import jalvolix.beans.MdShared;
import jalvolix.beans.Regimen;

// Descripcion : Clase que permite la gestion de las series de clientes
//               Acceso a la tabla CliSerie
public class GestorCliSerie {
	
  private SQLiteDatabase bd;
	
  public GestorCliSerie(SQLiteDatabase bd) {	
    this.bd = bd;	
  }	
  
  public CliSerie leeSerie(String cCodigo, String cDE) {
	  
	// The code is passed through MdShared.LPAD with width 10 before it is bound.
	cCodigo = MdShared.LPAD(cCodigo, 10);
	// Si la delegación no es numerica, la buscamos como 0
	if ( !MdShared.isNumerico(cDE, 0) )
		cDE = "000";
	 	  
	// cDE is spliced into the SQL unquoted, which is why a non-numeric value is replaced first.
	String cQuery = "Select * From CLISERIE where fcCliSCodigo = ? and fiCliSDE = "+cDE;
	
	Cursor crSERC =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
	if (crSERC.moveToFirst()) {
	  // Columns 0 to 10 map by position: 0 and 2 are read as integers and the rest as strings.
	  CliSerie cliserie = new CliSerie(crSERC.getInt(0),
			                             crSERC.getString(1), 
			                             crSERC.getInt(2),
			                             crSERC.getString(3),
			                             crSERC.getString(4), 
			                             crSERC.getString(5),
			                             crSERC.getString(6),
			                             crSERC.getString(7),
			                             crSERC.getString(8),
			                             crSERC.getString(9),
			                             crSERC.getString(10));
	  
	  crSERC.close();
	  return cliserie;		  
	 }
	else {
	  crSERC.close();
	  return null;
	}
  }
  public Regimen leeRegimen(int iRegi) {
	  
	 // Columns 0 and 2 are read as integers and column 4 as a float. An unknown iRegi returns
	 // null.
	 String cQuery = "Select * From Regimen where fiRegCod = "+iRegi; 
	 Cursor crREGI =  bd.rawQuery(cQuery, null);
	 if (crREGI.moveToFirst()) {
	   Regimen regimen = new Regimen(crREGI.getInt(0), 
			                           crREGI.getString(1),
			                           crREGI.getInt(2), 
			                           crREGI.getString(3),
			                           crREGI.getFloat(4),
			                           crREGI.getString(5),
			                           crREGI.getString(6));
       crREGI.close();
	   return regimen;	  
	 }
	else {
	  crREGI.close();
	  return null;
	}	 
	
  }
}
