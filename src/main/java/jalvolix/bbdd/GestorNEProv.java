/*
 * Reads NEPROVEEDORES. ProvCliNE joins providers to the NECLIENTES rows of one client and address.
 * LeeNEProv loads a single provider, found by its fcNEProProv code, into an NEProveedores.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.NEProveedores;

public class GestorNEProv {

	private SQLiteDatabase bd;
	
	public GestorNEProv(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	public Cursor ProvCliNE (String cCodigo, String cDE) throws SQLException {
		Cursor crProNE;
		String cQuery = "Select * from NEPROVEEDORES, NECLIENTES where "+
				" NECLIENTES.fcNECliProv = NEPROVEEDORES.fcNEProProv and "+
				" NECLIENTES.fcNECliCod =?"+
				" and "+" NECLIENTES.fiNECliDir = ?";
		// The cursor is returned open and unread, so the caller must iterate and close it. The
		// code and address are bound as given, with no padding or numeric check.
		crProNE = bd.rawQuery (cQuery, new String[]{String.valueOf(cCodigo), String.valueOf(cDE)});
		return crProNE;
	}
	
	public NEProveedores LeeNEProv (String cCodigo) throws SQLException {
		String cQuery = "SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
		
		Cursor crPNE = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
		if (crPNE.moveToFirst()){
			// Fifteen columns are mapped by position. The method returns null when the provider
			// code is not found.
			NEProveedores neproveedores = new NEProveedores(
					crPNE.getInt(0),//I0
					crPNE.getString(1),//c1
					crPNE.getString(2),//c2
					crPNE.getString(3),//c3
					crPNE.getString(4),//c4
					crPNE.getString(5),//c5
					crPNE.getString(6),//c6
					crPNE.getString(7),//c7
					crPNE.getString(8),//c8
					crPNE.getString(9),//c9
					crPNE.getString(10),//c10
					crPNE.getString(11),//c11
					crPNE.getString(12),//c12
					crPNE.getString(13),//c13
					crPNE.getString(14));//c14
			crPNE.close();
			return neproveedores;
		}
		crPNE.close();
		return null;
	}		

}
