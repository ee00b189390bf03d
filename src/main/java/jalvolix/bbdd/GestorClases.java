/*
 * Reads class codes from the CLASES table and links a client to a class in VinClases, all through
 * the shared SQLiteDatabase. The single-row readers return the first match or null, and leerClases
 * gathers every CLI row into a list. Each Clases is built from columns 1 and 2 only, with the type
 * set by the method rather than read from the row.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvolix.beans.Clases;
import jalvolix.beans.MdShared;

// Descripcion : Clase que permite la gestion de las clases. Acceso a la tabla CLASES.
//               Clases tipo articulo (ART) y tipo cliente (CLI)
public class GestorClases {
	
  private SQLiteDatabase bd;
	
  public GestorClases(SQLiteDatabase bd) {

	this.bd = bd;
  }	

  /**
   * cTipoClase is placed into the SQL text without quotes. The Clases returned carries the type
   * ART whatever cTipoClase holds.
   */
  public Clases leeClase(String cTipoClase) {		
		
	String cQuery =  "SELECT fiClaInd, fcClaClase, fcClaNombre FROM Clases where fcClaTipo= "+cTipoClase; 
	Cursor crART =  bd.rawQuery(cQuery, null);
	if (crART.moveToFirst()) {
	  Clases clase = new Clases("ART", 
			                    crART.getString(1), 
			                    crART.getString(2));														                     
      crART.close();
	  return clase;		  
	 }
	else {
	  crART.close();
	  return null;
	}
  }
	
  // Leer la clase del articulo
  public Clases leeClaseArt() {		
		
	String cTipoClaseArt = "ART";
	String cQuery =  "SELECT fiClaInd, fcClaClase, fcClaNombre FROM Clases where fcClaTipo= ?"; 
	Cursor crART =  bd.rawQuery(cQuery, new String[]{cTipoClaseArt});
	if (crART.moveToFirst()) {
	  Clases clase = new Clases(cTipoClaseArt, 
			                    crART.getString(1), 
			                    crART.getString(2));														                     
      crART.close();
	  return clase;		  
	 }
	else {
	  crART.close();
	  return null;
	}
  }
  
  // Leer la clase del cliente
  public Clases leeClaseCli(String cClase) {		
		
	String cTipoClaseCli = "CLI";
	String cQuery =  "SELECT fiClaInd, fcClaClase, fcClaNombre FROM Clases "+							  
				     "where fcClaTipo= ? " +
	                 "AND fcClaClase = ?"; 
	// The client class code is passed through MdShared.RPAD with width 8 before being bound for
	// comparison.
	Cursor crART =  bd.rawQuery(cQuery, new String[]{cTipoClaseCli, String.valueOf(MdShared.RPAD(cClase,8))});
	if (crART.moveToFirst()) {
	  Clases clase = new Clases(cTipoClaseCli, 
			                    crART.getString(1), 
			                    crART.getString(2));														                     
      crART.close();
	  return clase;		  
	 }
	else {
	  crART.close();
	  return null;
	}
  } 
  
  // Leer las clases de tipo cliente
  public ArrayList<Clases> leerClases() {		

	// Returns an empty list, not null, when no CLI class exists.
	ArrayList<Clases> alClases = new ArrayList<>();
	String cQuery =  "SELECT fiClaInd, fcClaClase, fcClaNombre FROM Clases where fcClaTipo= 'CLI'"; 
	Cursor crART =  bd.rawQuery(cQuery, null);
	if (crART.moveToFirst()) {
	  do { 
	    Clases clase = new Clases("CLI", 
			                      crART.getString(1), 
			                      crART.getString(2));	
        alClases.add(clase);													                     
      } while(crART.moveToNext());
      crART.close();
	}
	else{
	  crART.close();
	}
	return alClases;
  }

  public void AgregarClaseCliente(Clases oClase, String pcCodigo, int piDE) {
    int iInd = 0;
    // COALESCE makes an empty VinClases yield 1, and otherwise the stored maximum plus one. iInd
    // stays 0 only if no row comes back, and then nothing is inserted.
    String cQuery = "SELECT COALESCE(MAX(fiVClaInd), 0) + 1 FROM VinClases ";
    Cursor crClase = bd.rawQuery(cQuery, null);
    if (crClase.moveToFirst()){
      iInd = crClase.getInt(0);
    }
    crClase.close();
    if (iInd != 0) {
		// The values are positional: id, the literal CLI, the class code, the client code and the
		// DE. They therefore depend on the column order of VinClases.
		cQuery = "INSERT INTO VinClases VALUES(" + iInd + ", 'CLI', ?, ?, " +
				piDE + ")";
		bd.execSQL(cQuery, new Object[]{oClase.getcClaClase(), pcCodigo});
    }
  }
  
}
