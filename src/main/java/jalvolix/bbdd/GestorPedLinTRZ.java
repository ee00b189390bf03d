/*
 * Manages traceability rows for order lines in the PedLinTRZ table, and imported rows in TMPIMTRZ,
 * through the one SQLite handle given to the constructor. It finds the next index or line number,
 * deletes rows for an order, a line or a subline, gives rows with a blank order to an order, looks
 * up blocked lots in Bloqueo, and checks whether lot quantities cover a line's totals. Most
 * statements match an order on its code, year, series, centre, terminal and number. The code and
 * series are bound parameters, while the other values are formatted into the SQL text. The
 * database handle is the only state the methods share.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpByRef;

public class GestorPedLinTRZ {

	// atributos de instancia
	private SQLiteDatabase bd;

	// Constructor con parametro
	public GestorPedLinTRZ(SQLiteDatabase bd)
	{
		this.bd = bd;
	}

	// devuelve el siguiente codigo al ultimo registro
	public int siguienteID() throws SQLException
	{
		// The query yields at most one row. A table whose highest fiTRZ_Ind is 41 gives 42.
		int ultimoPed = 0;
		// obtener el maximo indice de la tabla
		Cursor c = bd.rawQuery("SELECT MAX(fiTRZ_Ind) FROM PedLinTRZ", null);
		if (c.moveToFirst())
		{
			ultimoPed = c.getInt(0);
			c.close();
		}
		return ultimoPed+1;
	}

	// código de la siguiente línea al ultimo registro
	public int LineaNEXT(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
		throws SQLException
	{
		// Stays 0 when no row matches, so the first line of an order gets number 1.
		int iLinea = 0;

		// obtener el maximo codigo de la base de datos
		String cQuery = "SELECT fiTRZNum FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
								+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
								+ "  AND PedLinTRZ.fcTRZSerie = ?"
								+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
								+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
								+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
								+ " ORDER BY fiTRZNum ";
		// String.valueOf on a null order or series gives the text "null", not SQL NULL, so such a
		// call matches no blank rows.
		Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
		if (c.moveToFirst())
		{
			// The rows are sorted ascending by fiTRZNum, so the loop leaves the highest number in
			// iLinea. Numbers 1, 2 and 5 give 6.
			do {
				iLinea = c.getInt(0);
			} while (c.moveToNext());
		}
		c.close();

		return iLinea+1;
	}

	// anula una línea de pedido
	public void AnulaLinea(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iNumLin, int iSubLin)
		throws SQLException
	{
		// Removes only the rows whose line and subline both match, inside the order given by the
		// other six values.
		String cQuery = "DELETE FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
								+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
								+ "  AND PedLinTRZ.fcTRZSerie = ?"
								+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
								+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
								+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
								+ "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", iNumLin)
								+ "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%03d", iSubLin);
		bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
	}

	// Borra todas las lineas de un pedido
	public void BorraLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
			throws SQLException
	{
		// Same order key as AnulaLinea but with no line filter, so every traceability row of that
		// order is removed.
		String cQuery = "DELETE FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
				+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
				+ "  AND PedLinTRZ.fcTRZSerie = ?"
				+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
				+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
				+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");
		bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
	}

	// Borra todas las lineas de un importado
	public void BorraIMPLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
			throws SQLException
	{
		// Works like BorraLineas but on the import table TMPIMTRZ, whose columns use the
		// fcImT/fiImT/fdImT prefixes.
		String cQuery = "DELETE FROM TMPIMTRZ WHERE TMPIMTRZ.fcImTPedido = ?"
				+ " AND TMPIMTRZ.fiImTEje = " + String.format(Locale.getDefault(), "%04d", iEje)
				+ "  AND TMPIMTRZ.fcImTSerie = ?"
				+ " AND TMPIMTRZ.fiImTCentro = " + String.format(Locale.getDefault(), "%d", iCen)
				+ "  AND TMPIMTRZ.fiImTTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
				+ "  AND TMPIMTRZ.fdImTNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");
		bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
	}

	// Borra todas las sublineas de una linea
	public void BorraSubLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea)
		throws SQLException
	{
		int iLinAnu = 0;
		String cQuery;

		// 99999 indica todas las lineas del pedido
		if (iLinea == 99999) {
			cQuery = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ?"
					+ " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje)
					+ "  AND PedidosLin.fcSer = ?"
					+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen)
					+ "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer)
					+ "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
					+ "  AND PedidosLin.fiSubLinea <> 0 AND TRIM(PedidosLin.fcClaveLP) = ''";

			Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
			if (rdr.moveToFirst()) {
				do {
					// iLinAnu and iSubAnu come from PedidosLin and pick out the PedLinTRZ rows to
					// delete through fiTRZLin and fiTRZSub.
					iLinAnu = rdr.getInt(0);
					int iSubAnu = rdr.getInt(1);

					cQuery = "DELETE FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
							+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
							+ "  AND PedLinTRZ.fcTRZSerie = ?"
							+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
							+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
							+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
							+ "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", iLinAnu)
							+ "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%03d", iSubAnu);
					bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
				} while (rdr.moveToNext());
			}
			// The cursor is closed only after all the deletes, because each delete runs while the
			// cursor is still being read.
			rdr.close();
		}else{
			// Any other iLinea limits the delete to that single line number, with the subline
			// condition added below.
			cQuery = "DELETE FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
					+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
					+ "  AND PedLinTRZ.fcTRZSerie = ?"
					+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
					+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
					+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
					+ "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", iLinea)
					+ "  AND PedLinTRZ.fiTRZSub <> '  0'";
			bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
		}
	}

	// Borra todas las sublineas de escalado de un pedido
	public void BorraEscalado(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
			throws SQLException
	{
		// Borra del pedido
		String cQuery = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ?"
				+ " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje)
				+ "  AND PedidosLin.fcSer = ?"
				+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen)
				+ "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer)
				+ "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
				+ "  AND PedidosLin.fiSubLinea <> 0 AND TRIM(PedidosLin.fcClaveLP) = ''"
				+ "  AND fiPrETipo = 12  ";
		Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
		if (rdr.moveToFirst()) {
			do {
				int iLinAnu = rdr.getInt(0);
				int iSubAnu = rdr.getInt(1);

				// One DELETE for each selected line and subline pair, keyed the same way as in
				// AnulaLinea.
				cQuery = "DELETE FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
						+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
						+ "  AND PedLinTRZ.fcTRZSerie = ?"
						+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
						+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
						+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
						+ "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", iLinAnu)
						+ "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%03d", iSubAnu);
				bd.execSQL(cQuery, new Object[]{String.valueOf(cPedido), String.valueOf(cSer)});
			} while (rdr.moveToNext());
		}
		rdr.close();
	}

	// asigna el pedido a las lineas de trazabilidad que aun no tienen pedido
	public void GrabaLineasOK(String cNumPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
			throws SQLException
	{
		float dCantidad;
		int iNum;

		MdShared.Repite(" ", 40);
		// The selection does not filter on order code or number. It takes every row whose order is
		// blank after trimming, for the given year, series, centre and terminal.
		String cQuery = "SELECT fiTRZNum, fdTRZCan, fcTRZLote, fiTRZLin, fiTRZSub FROM PedLinTRZ WHERE TRIM(PedLinTRZ.fcTRZPedido) = ''"
								+ "  AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
								+ "  AND PedLinTRZ.fcTRZSerie = ?"
								+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
								+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer);
		// Only the series is bound here, because the order condition is the literal blank test.
		Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cSer)});
		if (rdr.moveToFirst()) {
			do {
				iNum = rdr.getInt(0);
				dCantidad = rdr.getFloat(1);
				String cLote = rdr.getString(2);
				// Rows with number 0, quantity 0 and a blank lot are skipped, so they keep their
				// blank order.
				if (iNum == 0 && dCantidad == 0 && cLote.trim().equals("")) {
					continue;
				}

				// The update matches on a blank order, the year, series, centre and terminal, the
				// line and the subline. Every unassigned row with that key gets this order and
				// number.
				cQuery = "UPDATE PedLinTRZ SET fcTRZPedido = ?,  fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
								+ " WHERE TRIM(fcTRZPedido) = ''"
								+ " AND fiTRZEje = ? AND fcTRZSerie = ? AND fiTRZCentro = ? AND fiTRZTermi = ?"
								+ " AND fiTRZLin  = " + String.format(Locale.getDefault(), "%d", rdr.getInt(3))
								+ " AND fiTRZSub = " + String.format(Locale.getDefault(), "%d", rdr.getInt(4));
				// The order code, year, series, centre and terminal are bound in this order,
				// matching the five placeholders. dNum is formatted into the SET clause.
				bd.execSQL(cQuery, new Object[]{String.valueOf(cNumPedido), iEje, String.valueOf(cSer), iCen, iTer});
			} while (rdr.moveToNext());
		}
		rdr.close();
	}

	// asigna el pedido a las lineas importadas que aun no tienen pedido
	public void GrabaLineasOKImp(String cNumPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
			throws SQLException
	{
		String cQAct;

		// Every TMPIMTRZ row whose fcImTPedido is blank after trimming gets this order code and
		// the formatted dNum.
		cQAct = "UPDATE TMPIMTRZ SET fcImTPedido = ?,  fdImTNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
						+ " WHERE TRIM(fcImTPedido) = ''";
		bd.execSQL(cQAct, new Object[]{String.valueOf(cNumPedido)});
	}

	// devuelve el lote bloqueado de la linea, o vacio si no hay ninguno
	public String LoteBloqueado(String cNumPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSubLinea, String cArt, int iPress)
	{
		// Returned unchanged when no row matches or no lot is found in Bloqueo.
		String cRes = "";
		String cQuery = "SELECT fcTRZLote FROM PedLinTRZ"
						+ "   WHERE PedLinTRZ.fcTRZPedido = ?"
						+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
						+ "  AND PedLinTRZ.fcTRZSerie = ?"
						+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
						+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
						+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
						+ "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", iLinea)
						+ "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", iSubLinea);
		Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cNumPedido), String.valueOf(cSer)});
		if (rdr.moveToFirst()) {
			do {
				String cLote = rdr.getString(0);
				// Rows with a blank lot are not looked up in Bloqueo.
				if (!cLote.trim().equals("")) {
					// iPress is concatenated straight into the query. The article and the lot are
					// bound, and the lot first goes through MdShared.LPAD with width 20 before
					// matching fcBloLote.
					String cQ = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress + " AND fcBloLote = ?";
					Cursor rdr1 = bd.rawQuery(cQ, new String[]{String.valueOf(cArt), String.valueOf(MdShared.LPAD(cLote, 20))});
					if (rdr1.moveToFirst()) {
						do {
							// Each match overwrites cRes. With several blocked lots on the line,
							// the one returned is the last found in cursor order.
							cRes = cLote;
						} while (rdr1.moveToNext());
					}
					rdr1.close();
				}
			} while( rdr.moveToNext());
		}
		rdr.close();
		return cRes;
	}

	// Comprobar si hay lineas para un pedido
	public boolean HayLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum)
			throws SQLException
	{
		boolean lRes = false;

		// Only the existence of a row matters, so the sort order and the selected column do not
		// change the result.
		String cQuery = "SELECT fiTRZLin FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
				+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
				+ " AND PedLinTRZ.fcTRZSerie = ?"
				+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
				+ " AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
				+ " AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
				+ " ORDER BY fiTRZLin ";
		Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
		if (c.moveToFirst())
		{
			// One matching row is enough to return true.
			lRes = true;
		}
		c.close();

		return lRes;
	}

	// cantidad y sin sobrantes que resta para completar la cantidad en una linea
	public TmpByRef LineaTRZCompleta(String cNumPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSubLinea
			, float dCantiTot, float dUndTot, float dSinTot, String cTipoArt, float dMulti, String cGesUnd
	) throws SQLException
	{
		// Becomes true only when the summed lot quantities, and the units, equal the totals passed
		// in.
		boolean lCompleta = false;

		float dCantiResto = 0;
		float dUndResto = 0;

		float dCantiResto1 = 0;
		float dSinResto1 = 0;
		float dUndResto1 = 0;

		// Describes the row with a blank lot. If several such rows exist, the last one read sets
		// all three values.
		float dCanSinLote = 0;
		float dUndSinLote = 0;
		int iNumSinLote = 0;

		String cQuery = "SELECT fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, "
								+ "fiTRZLin, fiTRZSub, "
								+ "fiTRZNum, "
								+ " fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab "
								+ " FROM PedLinTRZ"
								+ "   WHERE PedLinTRZ.fcTRZPedido = ?"
								+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
								+ "  AND PedLinTRZ.fcTRZSerie = ?"
								+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
								+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
								+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
								+ "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", iLinea)
								+ "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", iSubLinea);
		Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cNumPedido), String.valueOf(cSer)});
		if (rdr.moveToFirst()) {
			do {
				// Column 12 is fcTRZLot, 11 is fdTRZCan, 9 is fdTRZUnd and 8 is fiTRZNum,
				// following the order of the SELECT list.
				String cLoteLeido = rdr.getString(12);
				if (cLoteLeido.trim().equals("")) {
					dCanSinLote  = rdr.getFloat(11);
					// Units are read only when cGesUnd trimmed is "1". Otherwise the unit figures
					// stay 0.
					if (cGesUnd.trim().equals("1")) {
						dUndSinLote  = rdr.getFloat(9);
					}
					iNumSinLote = rdr.getInt(8);
				}else {
					// Quantities of rows that have a lot are added together through
					// MdShared.bSuma, and units are added too when units are managed.
					dCantiResto = MdShared.bSuma(dCantiResto, rdr.getFloat(11));
					if (cGesUnd.trim().equals("1")) {
						dUndResto = MdShared.bSuma(dUndResto, rdr.getFloat(9));
					}
				}
			} while( rdr.moveToNext());
		}
		rdr.close();

		// Lot quantities are summed in decimal, so lots in tenths add up to the total exactly. Without
		// unit management dUndResto stays 0, so the line only counts as complete when dUndTot is also 0.
		if (dCantiResto == dCantiTot && dUndResto == dUndTot) {
			// borra la nueva linea de lotes sin indicar
			if (dCantiResto  == dCanSinLote) {
				// The blank-lot row is removed by its fiTRZNum, together with the full order, line
				// and subline key.
				cQuery = "DELETE FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
								+ " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
								+ "  AND PedLinTRZ.fcTRZSerie = ?"
								+ " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
								+ "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
								+ "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
								+ "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", iLinea)
								+ "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", iSubLinea)
								+ "  AND PedLinTRZ.fiTRZNum = " + String.format(Locale.getDefault(), "%d", iNumSinLote);
				bd.execSQL(cQuery, new Object[]{String.valueOf(cNumPedido), String.valueOf(cSer)});
			}

			// A complete line reports zero remaining quantity, units and surplus.
			dCantiResto1 = 0;
			dSinResto1 = 0;
			dUndResto = 0;
			lCompleta = true;
		}else{
			// The remaining quantity is the total minus the lot sum. A total of 10 with lots of 4
			// and 3.5 leaves 2.5.
			dCantiResto1 = dCantiTot - dCantiResto;

			if (cGesUnd.trim().equals("1")) {
				// The remaining units are worked out only when units are managed. Otherwise they
				// are reported as 0.
				dUndResto1 = dUndTot - dUndResto;
			}
		}

		// The surplus remainder passed to TmpByRef is 0 on both paths, because dSinResto1 is never
		// assigned any other value.
		TmpByRef oByRef = new TmpByRef(lCompleta, dCantiResto1 , dUndResto1 , dSinResto1);
		return oByRef;
	}
}
