/*
 * Keeps the WEBNOTAS table in step with notes received from the web, using the SQLiteDatabase
 * passed to the constructor. Borrar either flags an existing note or stores a note that is not yet
 * present, and GrabaModificacion rewrites the editable fields of a note found by fiWNRegistro.
 * GrabaNuevo inserts a note under a freshly computed id. Before storage, dates in DD/MM/YYYY
 * become YYYYMMDD and times lose their colons. A blank ffWNAFecha also blanks ffWNAHora.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

// Descripcion : Clase que permite la gestion de los avisos recibidos de la web
//               Acceso a la tabla WEBNOTAS
public class GestorAvisosWeb {
  private final SQLiteDatabase bd;
	
	public GestorAvisosWeb(SQLiteDatabase bd) {
	  this.bd = bd;
	}	

	/**
	 * Deletes nothing. When fiWNRegistro already exists it sets fcWNAnula to '1' and updates
	 * fiWNRegTera. Otherwise it inserts the complete note under the caller's fiWNRegistro, with
	 * the caller's own fcWNAnula value.
	 */
	public void Borrar(int fiWNRegistro, int fiWNEmpresa, int fiWNDelegacion, String fcWNUsuario, String ffWNFecha, String ffWNHora, String fcWNTexto,
    		                 String fcWNCliente, int fiWNDirEnvio, String fcWNColores, String fcWNAUsuario, String ffWNAFecha, String ffWNAHora, String fcWNAviso, 
    		                 String fcWNAdjunto, String fcWNLeido, String fcWNAnula, int fiWNRegTera) throws SQLException {
    	boolean lExiste = false;		
    	String cQuery = "SELECT fiWNRegistro FROM WEBNOTAS WHERE fiWNRegistro = "+fiWNRegistro;
		// A failed lookup is only printed and leaves lExiste false, which sends the call down the
		// insert path.
		try {
			Cursor c =  bd.rawQuery(cQuery, null);
			if (c.moveToFirst()) {
				do {
					lExiste=true;
		        } while(c.moveToNext());		
		     }
		     c.close();	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// The update statement has no placeholders, so an empty argument array is bound for it.
		Object[] aArgs = new Object[0];
		if (lExiste) {
    	  cQuery = "UPDATE WEBNOTAS SET fcWNAnula = '1', fiWNRegTera = "+fiWNRegTera+" WHERE fiWNRegistro = "+fiWNRegistro;
    	}
    	else {
    		String cfWNFecha = CambiarFecha(ffWNFecha);
    		String cfWNAFecha = CambiarFecha(ffWNAFecha);
    		String cfWNHora = CambiarHora(ffWNHora);
    		String cfWNAHora = CambiarHora(ffWNAHora);
    		// An empty ffWNAFecha also empties the stored ffWNAHora, so in this method a time is
    		// never stored without its date.
    		if (cfWNAFecha.trim().equals("")) cfWNAHora = "";
    		cQuery = "INSERT INTO WEBNOTAS(fiWNEmpresa, fiWNDelegacion, fcWNUsuario, ffWNFecha, ffWNHora, "+
                    "fcWNTexto, fcWNCliente, fiWNDirEnvio, fcWNColores, fcWNAUsuario, ffWNAFecha, "+
    				"ffWNAHora, fcWNAviso, fcWNAdjunto, fiWNRegistro, fcWNLeido, fcWNAnula, fiWNRegTera) "+
    				"VALUES ("+fiWNEmpresa+","+fiWNDelegacion+",?,?,?,"+
    				          "?,?,"+fiWNDirEnvio+",?,?,?,"+
    						  "?,?,?,"+fiWNRegistro+",?,?,"+fiWNRegTera+")";
    		aArgs = new Object[]{fcWNUsuario, cfWNFecha, cfWNHora, fcWNTexto, fcWNCliente, fcWNColores, fcWNAUsuario,
    				cfWNAFecha, cfWNAHora, fcWNAviso, fcWNAdjunto, fcWNLeido, fcWNAnula};
       	}
         bd.execSQL(cQuery, aArgs);
	}

	/**
	 * Leaves fiWNEmpresa, fiWNDelegacion, fcWNUsuario, ffWNFecha and ffWNHora unchanged. The bind
	 * array follows placeholder order, while fiWNDirEnvio and fiWNRegTera are spliced in as
	 * numbers. A fiWNRegistro with no row updates nothing.
	 */
	public void GrabaModificacion(int fiWNRegistro, String fcWNTexto, String fcWNCliente, int fiWNDirEnvio, String fcWNColores, 
			String fcWNAUsuario, String ffWNAFecha, String ffWNAHora, String fcWNAviso, String fcWNAdjunto, String fcWNLeido,
			String fcWNAnula, int fiWNRegTera) throws SQLException {
		
		String cfWNAFecha = CambiarFecha(ffWNAFecha);
		String cfWNAHora = CambiarHora(ffWNAHora);
		if (cfWNAFecha.trim().equals("")) cfWNAHora = "";
		String cQuery = "UPDATE WEBNOTAS SET fcWNTexto = ?"+
		                                  ", fcWNCliente =  ?"+
                                          ", fiWNDirEnvio = "+fiWNDirEnvio+
                                          ", fcWNColores = ?"+
                                          ", fcWNAUsuario = ?"+
                                          ", ffWNAFecha = ?"+
                                          ", ffWNAHora = ?"+
                                          ", fcWNAviso = ?"+
                                          ", fcWNAdjunto = ?"+
                                          ", fcWNLeido = ?"+
                                          ", fcWNAnula = ?"+
                                          ", fiWNRegTera = "+fiWNRegTera+				                         
				        " WHERE fiWNRegistro = "+fiWNRegistro;
		bd.execSQL(cQuery, new Object[]{fcWNTexto, fcWNCliente, fcWNColores, fcWNAUsuario, cfWNAFecha, cfWNAHora,
				fcWNAviso, fcWNAdjunto, fcWNLeido, fcWNAnula});	
	}
	
	public void GrabaNuevo(int fiWNEmpresa, int fiWNDelegacion, String fcWNUsuario, String ffWNFecha, String ffWNHora, String fcWNTexto,
			                 String fcWNCliente, int fiWNDirEnvio, String fcWNColores, String fcWNAUsuario, String ffWNAFecha, String ffWNAHora, String fcWNAviso, 
			                 String fcWNAdjunto, String fcWNLeido, String fcWNAnula, int fiWNRegTera) throws SQLException {
    	
    	int iSize = 0;
		String cQuery = "SELECT MAX(fiWNRegistro) FROM WEBNOTAS order by fiWNRegistro;";
		try {
			Cursor c =  bd.rawQuery(cQuery, null);
			if (c.moveToFirst()) {
				do {
					// The single MAX row gives the new id, so a maximum of 41 yields 42. A failed
					// query is printed and leaves the id at 0.
					iSize = (c.getInt(0) + 1);
		        } while(c.moveToNext());		
		     }
		     c.close();	
		}
		catch(Exception e){
			e.printStackTrace();
		}
    	
		String cfWNFecha = CambiarFecha(ffWNFecha);
		String cfWNAFecha = CambiarFecha(ffWNAFecha);
		String cfWNHora = CambiarHora(ffWNHora);
		String cfWNAHora = CambiarHora(ffWNAHora);		
		if (cfWNAFecha.trim().equals("")) cfWNAHora = "";
		String cQuery1 = "INSERT INTO WEBNOTAS(fiWNEmpresa, fiWNDelegacion, fcWNUsuario, ffWNFecha, ffWNHora, "+
				"fcWNTexto, fcWNCliente, fiWNDirEnvio, fcWNColores, fcWNAUsuario, ffWNAFecha, "+
				"ffWNAHora, fcWNAviso, fcWNAdjunto, fiWNRegistro, fcWNLeido, fcWNAnula, fiWNRegTera) "+
				"VALUES ("+fiWNEmpresa+","+fiWNDelegacion+",?,?,?,"+
				          "?,?,"+fiWNDirEnvio+",?,?,?,"+
						  "?,?,?,"+iSize+",?,?,"+fiWNRegTera+")";				
		// Insert errors are printed and passed on to the caller as SQLException.
		try{
			bd.execSQL(cQuery1, new Object[]{fcWNUsuario, cfWNFecha, cfWNHora, fcWNTexto, fcWNCliente, fcWNColores,
					fcWNAUsuario, cfWNAFecha, cfWNAHora, fcWNAviso, fcWNAdjunto, fcWNLeido, fcWNAnula});
		}
		catch(Exception e) { 
		    System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Removes every colon, so 09:30 becomes 0930. Blank input yields an empty string and null
	 * fails on trim.
	 */
	private String CambiarHora(String cHora){
		String lcRes = "";
		
		if (!cHora.trim().equals(""))
           lcRes = cHora.replace(":", ""); 
		
		return lcRes;
	}
	/**
	 * Slices the same way as in the AVISOS manager: DD/MM/YYYY becomes YYYYMMDD. Blank input gives
	 * an empty string, and non-blank input shorter than 10 characters throws.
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
