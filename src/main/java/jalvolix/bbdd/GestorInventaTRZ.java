/*
 * Queries the InvTRZ table by article code and presentation. siguienteID gives the next global
 * fiITrz_Ind, LineaNEXT gives the next line number fiTrzNum for the pair, and HayTRZ tells whether
 * the pair has any rows.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorInventaTRZ {
	private SQLiteDatabase bd;

	public GestorInventaTRZ(SQLiteDatabase bd) {
		this.bd = bd;
	}

	public int siguienteID() throws SQLException {
		int ultimaReca = 0;

		// An empty table gives NULL, which the cursor reads as 0, so numbering starts at 1.
		Cursor c = bd.rawQuery("SELECT MAX(fiITrz_Ind) FROM InvTRZ", null);

		if(c.moveToFirst()) {
			ultimaReca = c.getInt(0);
			c.close();
		}

		return ultimaReca + 1;

	}

	/**
	 * Rows are sorted descending, so the first holds the largest fiTrzNum. The result is that
	 * value plus one, or 1 when nothing matches.
	 */
	public int LineaNEXT(String cCod, int iPress) throws SQLException{
		int iNextLin = 0;
		String cQuery = "SELECT fiTrzNum FROM INVTRZ " +
				"WHERE INVTRZ.fcTrzCodigo = ? " +
				"AND INVTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
				"ORDER BY fcTrzCodigo , fiTrzPress, fiTrzNum DESC ";

		Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
		if (c.moveToFirst()) {
			iNextLin = c.getInt(0);
		}
		c.close();

		return iNextLin + 1 ;
	}

	public boolean HayTRZ(String cCod, int iPress) throws SQLException{
		boolean lRes = false;

		String cQuery = "SELECT fdTrzCan FROM INVTRZ " +
				"WHERE INVTRZ.fcTrzCodigo = ? " +
				"AND INVTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", iPress);

		Cursor cursor = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});

		// The loop only walks the rows. lRes becomes true on the first row, so the result means at
		// least one match.
		if (cursor.moveToFirst()) {
			do {
				lRes = true;
			} while(cursor.moveToNext());
		}
		cursor.close();
		return lRes;
	}

}
