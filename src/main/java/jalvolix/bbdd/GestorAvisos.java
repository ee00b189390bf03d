/*
 * Reads, deletes, updates and inserts rows of the AVISOS table through the SQLiteDatabase handed
 * to the constructor, which every method shares and none opens or closes. LeeAviso joins CLIENTES
 * to add the client's fiscal name to the aviso. The write methods bind the text fields as
 * parameters and splice the integer ids and the zero-padded DE straight into the SQL. Dates arrive
 * as DD/MM/YYYY and are stored as YYYYMMDD by CambiarFecha. GrabaNuevo picks its own id as the
 * current maximum plus one.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.AvisosWeb;

// Descripcion : Clase que permite la gestion de los avisos recibidos de la web
//               Acceso a la tabla AVISOS
public class GestorAvisos {
  private final SQLiteDatabase bd;
	
	public GestorAvisos(SQLiteDatabase bd) {
	  this.bd = bd;
	}	

	//
	// Name        : LeeAviso
	// Description : Lee un aviso concreto
	//
	public AvisosWeb LeeAviso(int iOrd) throws SQLException {

		// The LEFT OUTER JOIN keeps avisos whose client is absent from CLIENTES, in which case
		// column 4 comes back null. Only the first matching row is turned into an AvisosWeb, and
		// an unknown id returns null.
		String cQuery = "SELECT AV.fiAvi_Ind, AV.fcAviUsu, AV.fcAviCli, AV.fiAviDE, C.FCCLINOMFIS, AV.fcAviFecha, AV.FCSIAVISO, AV.fcAviTexto, AV.fiAviRegistro " +
				        " FROM AVISOS AV " +
					    " LEFT OUTER JOIN CLIENTES C ON (AV.FCAVICLI = C.FCCLICOD AND AV.FIAVIDE = C.FICLIDE) " +
					    " WHERE AV.fiAvi_Ind = "+iOrd;
		Cursor crAVI =  bd.rawQuery(cQuery, null);		
		if (crAVI.moveToFirst()) {			 
		  AvisosWeb aviso = new AvisosWeb(
		         		 crAVI.getInt(0), 
		                 crAVI.getString(1), 
		                 crAVI.getString(2),
		                 crAVI.getInt(3), 
		                 crAVI.getString(4), 
		                 crAVI.getString(5), 
		                 crAVI.getString(6),
		                 crAVI.getString(7),
		                 crAVI.getInt(8));
		  crAVI.close();
		  return aviso;		  
		}
		else {
		  crAVI.close();
		  return null;
		}
	}
	
	//
	// Name        : Borrar
	// Description : Borrar un aviso determinado
	//
	public void Borrar(int iInc) throws SQLException {

		String cQuery = "DELETE FROM AVISOS WHERE fiAvi_Ind = "+iInc;
		bd.execSQL(cQuery);
	}

	//
	// Name        : GrabaModificacion
	// Description : Grabar modificacion de un aviso determinado
	//
	public void GrabaModificacion(int iInc, String cUsu, String cCli, int iDE, String cFecha, String cSiAviso, String cAviTexto) throws SQLException {

		// DE goes into the SQL text as an unquoted number of at least three digits, so iDE 7 is
		// written as 007. The other values are bound in the same order as the question marks.
		String cFechaAux = CambiarFecha(cFecha);
		String cQuery = "UPDATE AVISOS SET fcAviUsu = ?"+
				                         ",fcAviCli = ?"+
				                         ",fiAviDE = "+String.format(Locale.getDefault(),"%03d",iDE)+
				                         ",fcAviFecha = ?"+
				                         ",fcSiAviso = ?"+
				                         ",fcAviTexto = ?"+
				        " WHERE fiAvi_Ind = "+iInc;
		bd.execSQL(cQuery, new Object[]{cUsu, cCli, cFechaAux, cSiAviso, cAviTexto});
	}
	
	//
	// Name        : GrabaNuevo
	// Description : Insertar nuevo aviso
	//
	public void GrabaNuevo(String cUsu, String cCli, int iDE, String cFecha, String cSiAviso, String cAviTexto) throws SQLException {
		int iSize = 0;
		String cQuery = "SELECT MAX(fiAvi_Ind) FROM AVISOS order by fiAvi_Ind;";
		try {
			Cursor c =  bd.rawQuery(cQuery, null);
			if (c.moveToFirst()) {
				do {
					// MAX returns a single row, so the loop body runs once: a stored maximum of 41
					// gives the new id 42. If the query throws, the error is only printed and
					// iSize stays 0.
					iSize = (c.getInt(0) + 1);
				} while(c.moveToNext());		
			}
			c.close();	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		

		String cFechaAux = CambiarFecha(cFecha);
		// fiAviRegistro is not set by this insert, and DE is padded the same way as in
		// GrabaModificacion.
		cQuery = "INSERT INTO AVISOS(fiAvi_Ind, fcAviUsu, fcAviCli, fiAviDE, fcAviFecha, fcSiAviso, fcAviTexto) " +
				 "VALUES ("+String.valueOf(iSize)+
						 ",?"+
						 ",?"+
						 ","+String.format(Locale.getDefault(),"%03d",iDE)+
						 ",?"+
						 ",?"+
						 ",?)";
		bd.execSQL(cQuery, new Object[]{cUsu, cCli, cFechaAux, cSiAviso, cAviTexto});
	}
	
	
	/**
	 * Turns DD/MM/YYYY into YYYYMMDD by slicing positions 6-10, 3-5 and 0-2. Blank input yields an
	 * empty string, non-blank input needs at least 10 characters, and null fails on trim.
	 */
	private String CambiarFecha(String cFecha){
		String lcRes = "";
		
		if (!cFecha.trim().equals("")) {
		  lcRes = cFecha.substring(6, 10)+
					cFecha.substring(3, 5)+
					cFecha.substring(0, 2);
		 }
		
		return lcRes;
	}

}// Fin Clase
