/*
 * Answers existence and lookup questions about promotion lots. It tells whether LOTESPROM has any
 * rows or any rows flagged fcLPAviso = '1', and finds a lot's default image file in LPIMG and its
 * name. It also checks whether an AGPROMOS grouping exists. Failures fall back to false or an
 * empty string.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GestorLotProm {
	private SQLiteDatabase bd;

	public GestorLotProm(SQLiteDatabase bd) {
		this.bd = bd;
	}

	public boolean HayLotProm (String cCli, int iDE) {
		boolean lRes = false;
		int iNum = 0;
		String cQuery = "SELECT * FROM LOTESPROM ";
		Cursor cursor = bd.rawQuery(cQuery, null);
		// Rows are counted one by one, and only a nonzero count matters. If iteration throws, the
		// cursor is closed and the rows counted so far decide the result.
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum = iNum + 1;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		if (iNum != 0) {
			lRes = true;
		}
		return lRes;
	}
	
	public boolean HayLotPromAviso (String cCli, int iDE) {
		boolean lRes = false;
		int iNum = 0;
		// Counts the same way as HayLotProm, but only rows whose fcLPAviso is the text '1'.
		String cQuery = "SELECT * FROM LOTESPROM WHERE fcLPAviso = '1' ";
		Cursor cursor = bd.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum = iNum + 1;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		if (iNum != 0) {
			lRes = true;
		}
		return lRes;
	}
	
	public String ImagenLote (int iLote) {
		String cImagen = "";
		try {
			String cQuery = "SELECT fcLotImgFich FROM LPIMG where fiLotImgNum = "+ iLote +
												" and fcAgImgPredet = 1";
			Cursor cursor = bd.rawQuery(cQuery, null);
	    	if ( cursor.moveToFirst()) {
	    		cImagen = cursor.getString(0);
			}
		    cursor.close(); 
		} catch(Exception e) {
			cImagen = "";
		}
		return cImagen;
	}
	
	public String DescripcionLote (int iLote) {
		String cDes= "";
		try {
			String cQuery = "SELECT fcLPNom FROM LOTESPROM where fiLPNum = "+ iLote;
			Cursor cursor = bd.rawQuery(cQuery, null);
	    	if ( cursor.moveToFirst()) {
	    		cDes = cursor.getString(0);
			}
		    cursor.close(); 
		} catch(Exception e) {
			cDes = "";
		}
		return cDes;
	}
	
	public boolean ExisteLote (int iLote) {
		boolean lRes= false;
		try {
			// Uses the same query as DescripcionLote but only checks that a row exists.
			String cQuery = "SELECT fcLPNom FROM LOTESPROM where fiLPNum = "+ iLote;
			Cursor cursor = bd.rawQuery(cQuery, null);
	    	if ( cursor.moveToFirst()) {
	    		lRes = true;
			}
		    cursor.close(); 
		} catch(Exception e) {
			lRes = false;
		}
		return lRes;
	}
	
	public boolean ExisteAgruProm (String cAgru) {
		boolean lRes = false;
		try {
			String cQ = "SELECT fcAgPNombre FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";	
			// Both the stored and the given grouping are trimmed before comparing, so ' A1 '
			// matches 'A1'. A null cAgru throws inside the try and yields false.
			Cursor cur = bd.rawQuery(cQ, new String[]{cAgru.trim()});
			if (cur.moveToFirst()){
				lRes = true;
			}	
			cur.close();
		} catch (Exception e) {
			lRes = false;
		}
		return lRes;
	}
	
}
