/*
 * Looks up a single Ofertas row that matches all 22 key columns at once: order, article,
 * presentation, classification, client, DE, zone, channel, routes, agents, tipology, fide and
 * vendor. Numeric keys are written into the SQL text, and the article, client and tipology are
 * bound as parameters. The first matching row is mapped by column position into an Ofertas, or
 * null is returned.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.Ofertas;

public class GestorOfertas {

	private final SQLiteDatabase bd;

	public GestorOfertas(SQLiteDatabase bd) {
		this.bd = bd;
	}


	/**
	 * Every criterion is an equality test, so there is no fallback to broader offers; a caller
	 * wanting a generic match must pass the generic key values itself.
	 */
	public Ofertas LeeOferta(int iOrd, String cArt, int iPres, int iDiv, int iFam, int iSub, int iGru, int iSecc,
							 int iFab, int iMar, String cCli, int iDE, int iZon, int iCanal, int iEstab, int iRutRep, int iRutMov,
							 int iAge, int iAgencia, String cTipologia, int iFide, int iVendedor) throws SQLException
	{

		// Formatting only pads: %06d turns 42 into 000042 and %3d turns 7 into two spaces and 7.
		// SQLite still reads these as the plain numbers 42 and 7, so the comparison stays numeric.
		// Locale.ROOT keeps the digits ASCII on any device locale.
		String cQuery = "SELECT * FROM Ofertas WHERE Ofertas.fiOfeOrd = " + String.format(Locale.ROOT,"%06d", iOrd) +
				" AND Ofertas.fcOfeArt = ?" +
				" AND Ofertas.fiOfePres = " + String.format(Locale.ROOT,"%04d", iPres) +
				" AND Ofertas.fiOfeDiv = " + String.format(Locale.ROOT,"%3d", iDiv) +
				" AND Ofertas.fiOfeFam = " + String.format(Locale.ROOT,"%4d", iFam) +
				" AND Ofertas.fiOfeSub = " + String.format(Locale.ROOT,"%3d", iSub) +
				" AND Ofertas.fiOfeGru = " + String.format(Locale.ROOT,"%3d", iGru) +
				" AND Ofertas.fiOfeSecc = " + String.format(Locale.ROOT,"%3d", iSecc) +
				" AND Ofertas.fiOfeFab = " + String.format(Locale.ROOT,"%3d", iFab) +
				" AND Ofertas.fiOfeMar = " + String.format(Locale.ROOT,"%3d", iMar) +
				" AND Ofertas.fcOfeCli = ?" +
				" AND Ofertas.fiOfeDE = " + String.format(Locale.ROOT,"%04d", iDE) +
				" AND Ofertas.fiOfeZon = " + String.format(Locale.ROOT,"%3d", iZon) +
				" AND Ofertas.fiOfeCanal = " + String.format(Locale.ROOT,"%3d", iCanal) +
				" AND Ofertas.fiOfeEstab = " + String.format(Locale.ROOT,"%3d", iEstab) +
				" AND Ofertas.fiOfeRutRep = " + String.format(Locale.ROOT,"%3d", iRutRep) +
				" AND Ofertas.fiOfeRutMov = " + String.format(Locale.ROOT,"%3d", iRutMov) +
				" AND Ofertas.fiOfeAge = " + String.format(Locale.ROOT,"%3d", iAge) +
				" AND Ofertas.fiOfeAgencia = " + String.format(Locale.ROOT,"%3d", iAgencia) +
				" AND Ofertas.fcOfeTipolo = ?" +
				" AND Ofertas.fiOfeFide = " + String.format(Locale.ROOT,"%3d", iFide) +
				" AND Ofertas.fiOfeVendedor = " + String.format(Locale.ROOT,"%3d", iVendedor);

		// Every ordered column is fixed by the WHERE clause, so the order only decides which of
		// several duplicate rows is read first.
		cQuery = cQuery +  " ORDER BY fiOfeOrd ASC, fcOfeArt ASC, fiOfePres ASC, " +
						   "fiOfeDiv ASC, fiOfeFam ASC, fiOfeSub ASC, fiOfeGru ASC, fiOfeSecc ASC, fiOfeFab ASC, fiOfeMar ASC, fcOfeCli ASC, " +
						   "fiOfeDE ASC, fiOfeZon ASC, fiOfeCanal ASC, fiOfeEstab ASC, fiOfeRutRep ASC, fiOfeRutMov ASC, fiOfeAge ASC, fiOfeAgencia ASC, " +
						   "fcOfeTipolo ASC, fiOfeFide ASC, fiOfeVendedor ASC ";

			
		// Values bind in placeholder order: article, client, then tipology padded to width 3.
		// String.valueOf turns a null article or client into the text "null" rather than binding a
		// null.
		Cursor crOFE = bd.rawQuery(cQuery, new String[]{String.valueOf(cArt), String.valueOf(cCli),
				MdShared.LPAD(cTipologia,3)});
		
		if (crOFE.moveToFirst())
		{
			// Reads columns 0 to 49 by position, so the Ofertas table's column order must match
			// this constructor's argument order.
			Ofertas oOFE = new Ofertas(crOFE.getInt(0), crOFE.getString(1), crOFE.getInt(2), crOFE.getInt(3), crOFE.getInt(4),
									   crOFE.getInt(5), crOFE.getInt(6), crOFE.getInt(7), crOFE.getInt(8), crOFE.getInt(9), crOFE.getString(10),
							           crOFE.getInt(11),crOFE.getInt(12),crOFE.getInt(13),crOFE.getInt(14),crOFE.getInt(15),crOFE.getInt(16),
									   crOFE.getInt(17), crOFE.getInt(18),crOFE.getInt(19),crOFE.getInt(20),crOFE.getString(21),crOFE.getString(22),
						               crOFE.getString(23), crOFE.getString(24),crOFE.getString(25),crOFE.getInt(26),crOFE.getFloat(27),crOFE.getFloat(28),
									   crOFE.getFloat(29), crOFE.getFloat(30), crOFE.getFloat(31),crOFE.getFloat(32),crOFE.getFloat(33),crOFE.getFloat(34),
									   crOFE.getInt(35), crOFE.getFloat(36),crOFE.getFloat(37),crOFE.getFloat(38),crOFE.getFloat(39),crOFE.getFloat(40),
									   crOFE.getFloat(41), crOFE.getInt(42),crOFE.getString(43),crOFE.getString(44),crOFE.getInt(45),crOFE.getInt(46),
									   crOFE.getString(47), crOFE.getInt(48),crOFE.getInt(49));

			crOFE.close();
			return oOFE;
		}
		else
		{
			crOFE.close();
			return null;
		}
	}



}
