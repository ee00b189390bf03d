/*
 * Reads the IncDay table through a SQLiteDatabase handed in by the caller. siguienteID proposes
 * the next fiDayOrd, HayInci tells whether any row exists, and leeIncDay maps the row found by
 * fiDayOrd into an IncDay, or returns null.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.IncDay;

public class GestorIncDay {

	private SQLiteDatabase bd;

	public GestorIncDay(SQLiteDatabase bd) {
		this.bd = bd;
	}

	public int siguienteID() throws SQLException{
		int ultimoPed = 0;

		// MAX over an empty table yields NULL, which the Android cursor reads as 0, so the first
		// ID is 1. If the highest fiDayOrd is 7, the result is 8.
		Cursor c = bd.rawQuery("SELECT MAX(fiDayOrd) FROM IncDay", null);

		if (c.moveToFirst()) {
			ultimoPed = c.getInt(0);
			c.close();
		}
		//Devolvemos el siguiente al último.
		return ultimoPed + 1;
	}

	public boolean HayInci() throws SQLException {
		boolean lRes = false;

		Cursor c = bd.rawQuery("SELECT fiDayOrd FROM IncDay", null);
		if (c.moveToFirst()) {
			lRes = true;
		}
		c.close();

		return lRes;
	}

	public IncDay  leeIncDay(int iNum) throws SQLException {

		String cQuery = "SELECT * FROM IncDay " +
				"WHERE IncDay.fiDayOrd  = "+iNum;
		Cursor crW = bd.rawQuery(cQuery, null);

		if ( crW.moveToFirst()) {
			IncDay ptrResult = new IncDay(
					crW.getInt(0),
					crW.getInt(1),
					crW.getString(2),
					crW.getString(3),
					crW.getFloat(4),
					crW.getFloat(5),
					crW.getString(6),
					crW.getString(7),
					crW.getInt(8)
			);
			crW.close();
			return ptrResult;
		}else{
			crW.close();
			return null;
		}
	}
	
}
