/*
 * Loads the single Logi row with fiLog_Ind = 1 into a TabLogi, or returns null when that row is
 * absent.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.TabLogi;

public class GestorLogi {

	private SQLiteDatabase bd;

	public GestorLogi(SQLiteDatabase bd) {
		this.bd = bd;
	}

	public TabLogi leelogi() {
		String cQuery = "SELECT * FROM Logi " +
				"WHERE logi.fiLog_Ind = 1";
		Cursor rdr = bd.rawQuery(cQuery, null);
		if (rdr.moveToFirst()) {
			// All 33 columns are read by position, so the table's column order must match the
			// TabLogi constructor's parameters, floats and strings alike.
			TabLogi tablogi = new TabLogi(
					rdr.getInt(0),
					rdr.getString(1),
					rdr.getString(2),
					rdr.getFloat(3),
					rdr.getFloat(4),
					rdr.getFloat(5),
					rdr.getFloat(6),
					rdr.getFloat(7),
					rdr.getFloat(8),
					rdr.getFloat(9),
					rdr.getFloat(10),
					rdr.getFloat(11),
					rdr.getFloat(12),
					rdr.getString(13),
					rdr.getString(14),
					rdr.getString(15),
					rdr.getString(16),
					rdr.getString(17),
					rdr.getString(18),
					rdr.getString(19),
					rdr.getString(20),
					rdr.getString(21),
					rdr.getString(22),
					rdr.getFloat(23),
					rdr.getFloat(24),
					rdr.getFloat(25),
					rdr.getFloat(26),
					rdr.getFloat(27),
					rdr.getFloat(28),
					rdr.getFloat(29),
					rdr.getFloat(30),
					rdr.getFloat(31),
					rdr.getFloat(32)
			);
			rdr.close();
			return tablogi;
		}
		rdr.close();
		return null;
	}
	
}
