/*
 * Looks up NECLIENTES rows, which tie a client code and address number (fiNECliDir) to providers.
 * Every method passes the client code through MdShared.LPAD with width 10 and turns an address
 * that MdShared.isNumerico rejects into 000. LeeNECli returns the whole row, VinculadoCli the
 * number of linked providers and TabNego one field.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.MdShared;
import jalvolix.beans.NEClientes;

public class GestorNECli {

	private SQLiteDatabase bd;
	
	public GestorNECli(SQLiteDatabase bd) {
		this.bd = bd;
	}
	public NEClientes LeeNECli (String  cProv, String  cCodigo, String  cDE) throws SQLException{
		String  cQuery = "";
		String cCodigo1 = MdShared.LPAD(cCodigo, 10);
		if (!MdShared.isNumerico(cDE, 0)){
			cDE = "000";
		}
		cQuery="Select * From NECLIENTES where fcNECliCod = ?"+
				" and fiNECliDir = "+cDE+" and fcNECliProv = ?";
		Cursor crNEC = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo1), String.valueOf(cProv)});
		if (crNEC.moveToFirst()){
			// The 14 columns are mapped by position to the NEClientes constructor. Null is
			// returned when no row matches.
			NEClientes neclientes = new NEClientes(
							crNEC.getInt(0),//I0
							crNEC.getString(1),//c1
							crNEC.getString(2),//c2
							crNEC.getInt(3),//i3
							crNEC.getString(4),//c4
							crNEC.getString(5),//c5
							crNEC.getString(6),//c6
							crNEC.getString(7),//c7
							crNEC.getString(8),//c8
							crNEC.getInt(9),//i9
							crNEC.getString(10),//c10
							crNEC.getString(11),//c11
							crNEC.getString(12),//c12
							crNEC.getString(13));//c13
			crNEC.close();
			return neclientes;
		}
		crNEC.close();
		return null;
	}
	
	public int VinculadoCli (String cCodigo,String cDE) {
		int iRes=0;
		String cQuery = "Select fcNECliProv From NECLIENTES where fcNECliCod = ? and fiNECliDir = "+
						(MdShared.isNumerico(cDE, 0) ? cDE : "000");
		Cursor crNECli = bd.rawQuery(cQuery, new String[]{String.valueOf(MdShared.LPAD(cCodigo,10))});
		// The cursor starts before the first row, so moveToNext visits every row. A client linked
		// to two providers gives 2, and one linked to none gives 0.
		while (crNECli.moveToNext()){
			iRes++;
		}
		crNECli.close();
		return iRes;
	}
	
	public int TabNego (String cProv, String  cCodigo,String cDE ) {
		int iRes=0;
		String cQuery = "Select fiNECliTabNeg From NECLIENTES where fcNECliCod = ? and fiNECliDir = "+
						(MdShared.isNumerico(cDE, 0) ? cDE : "000")+
						" and fcNECliProv = ?";
		Cursor crNECli = bd.rawQuery(cQuery, new String[]{String.valueOf(MdShared.LPAD(cCodigo,10)), String.valueOf(cProv)});
		if (crNECli.moveToFirst()){
			// Returns fiNECliTabNeg of the first match, or 0 when nothing matches.
			iRes = crNECli.getInt(0);
		}
		crNECli.close();
		return iRes;
	}

}
