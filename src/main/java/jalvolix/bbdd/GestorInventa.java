/*
 * Reads and writes inventory lines in the Inventa table, looked up by article code and
 * presentation (fiInvPress). Lookups build an Inventa from the row's seven columns by position, or
 * return null. InsertInventa takes its fiInv_Ind from siguienteID. Inserts and updates report
 * failure with a Toast instead of throwing.
 */
package jalvolix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

import jalvolix.beans.Inventa;
import jalvolix.beans.MdShared;

public class GestorInventa {

	private SQLiteDatabase bd;
	/**
	 * Only the two-argument constructor sets this. InsertInventa and UpdateInventa pass it to
	 * Toast.makeText as the context, so they need an instance built with it.
	 */
	Activity activity;
	
	public GestorInventa(SQLiteDatabase bd) {
		this.bd = bd;
	}
	public GestorInventa(SQLiteDatabase bd, Activity activity) {
		this.bd = bd;
		this.activity = activity;
	}

	public int siguienteID() throws SQLException {
		int ultimoPed = 0;

		Cursor c = bd.rawQuery("SELECT MAX(fiInv_Ind) FROM Inventa", null);

		if (c.moveToFirst()) {
			ultimoPed = c.getInt(0);
			c.close();
		}
		//Devolvemos el siguiente al último.
		return ultimoPed + 1;
	}

	public Inventa leeInventa(String cCodigo, int iPress) throws SQLException {
		Inventa pResult = null;

		String cQuery = "SELECT * FROM INVENTA " +
				"WHERE fcInvArti = ? "+
				"AND fiInvPress = "+iPress;

		// The code goes through MdShared.LPAD with width 15 before binding. ExisteLin binds it
		// unchanged, so callers of that method supply the stored form.
		Cursor crINV = bd.rawQuery(cQuery, new String[]{String.valueOf(MdShared.LPAD(cCodigo, 15))});
		if (crINV.moveToFirst()) {
			Inventa oInventa = new Inventa(
					crINV.getInt(0),//I0
					crINV.getString(1),//c1
					crINV.getInt(2),//i2
					crINV.getFloat(3),//d3
					crINV.getFloat(4),//d4
					crINV.getString(5),//c5
					crINV.getInt(6));
			crINV.close();
			return oInventa;
		}
		crINV.close();
		return pResult;
	}

	public boolean HayLineas() throws SQLException {
		boolean lRes = false;
		String cQuery = "SELECT fcInvArti FROM Inventa";

		Cursor c = bd.rawQuery(cQuery, null);
		if (c.moveToFirst()) {
			lRes = true;
		}

		//Cerramos el cursor y liberamos sus recursos.
		c.close();

		return lRes;
	}

	public Inventa ExisteLin(String cCodigo, int iPress) {
		Inventa oInventa = null;
		String cQuery = "SELECT * FROM INVENTA " +
				"WHERE fcInvArti = ? "+
				"AND fiInvPress = "+iPress;
		Cursor cCur = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
		if (cCur.moveToFirst()) {
			oInventa = new Inventa(
					cCur.getInt(0),
					cCur.getString(1),
					cCur.getInt(2),
					cCur.getFloat(3),
					cCur.getFloat(4),
					cCur.getString(5),
					cCur.getInt(6));
		}
		cCur.close();
		return oInventa;
	}

	public void InsertInventa(String cArt, int iPres, float dUnd, float dCan, String cFecha, int iDeciCan, int iSiInven) {

		try {
			String cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha,fiSiInven ) VALUES (";
			// The next index is the current MAX(fiInv_Ind) plus one: a highest index of 12 gives
			// 13.
			int iID = siguienteID();
			String cComm2 =
					String.format(Locale.getDefault(), "%d", iID) + "," +//INVENTA.fiInv_Ind
							"?," +//INVENTA.fcInvArti
							iPres + "," +//INVENTA.fiInvPress
							MdShared.floatToString(dUnd, 0) + "," +//INVENTA.fdInvUnd
							MdShared.floatToString(dCan, iDeciCan) + "," +//INVENTA.fdInvCan
							"?," +//INVENTA.fcInvFecha
							iSiInven + ")";

			String cCommand = cComm1 + cComm2;

			bd.execSQL(cCommand, new Object[]{String.valueOf(cArt), String.valueOf(cFecha)});
		} catch (Exception e) {
			Toast.makeText(this.activity, "Error insertando linea de inventario", Toast.LENGTH_SHORT).show();
		}
	}//InsertInventa

	public void UpdateInventa(int iInventa, String cArt, int iPres) {
		try {
			// Sets fiSiInven on every row that matches the article and presentation, not just one
			// row.
			String cCommand = "UPDATE Inventa " +
					"SET fiSiInven = " + iInventa + " " +
					"WHERE fcInvArti = ? " +
					"AND fiInvPress = " + iPres;
			bd.execSQL(cCommand, new Object[]{String.valueOf(cArt)});
		} catch (Exception e) {
			Toast.makeText(this.activity, "Error Actualizando tabla inventa", Toast.LENGTH_SHORT).show();
		}

	}


}
