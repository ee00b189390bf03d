/*
 * Counts NEARTICULOS rows that link a provider to an article code, passed through MdShared.LPAD
 * with width 15, and a presentation.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.MdShared;

public class GestorNEArt {

	private SQLiteDatabase bd;
	
	public GestorNEArt(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	public int VinculadoProd (String cProv, String cCodigo, String cDE) {
		int iRes = 0;
		String cQuery="Select fcNEArtProv From NEARTICULOS where fcNEArtProv = ? AND fcNEArtCod = ? and fiNEArtPres = "+
				(MdShared.isNumerico(cDE,0) ? cDE : "000");
		Cursor crNEArt = bd.rawQuery(cQuery, new String[]{String.valueOf(cProv), String.valueOf(MdShared.LPAD(cCodigo,15))});
		while (crNEArt.moveToNext()){
			iRes++;
		}
		crNEArt.close();
		return iRes;
	}
	
}
