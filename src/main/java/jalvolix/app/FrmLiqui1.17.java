package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.MdShared;

public class FrmLiqui1 extends Fragment {

	private GestorTmpImp gestorIMP;


	private int piInd;

	// Variables de la base de Datos
	private SQLiteDatabase db;

	private void rellenaDatos(String cCod, int iPres, String cDescripcion, float dCarga, float dVenta,
							  float dStock, float dImporte, boolean lPrimero) {
		String cEnvio;

		// The title and column header are written only when the caller flags the first item.
		if (lPrimero) {
			cEnvio = MdShared.Repite("=", 18) + "(LISTADO DE EXISTENCIAS)" + MdShared.Repite("=", 18);

			// piInd is raised before each GrabaTmp so every temp line gets the next sequence
			// number.
			piInd++;
			gestorIMP.GrabaTmp("N", piInd, "", cEnvio, "T", "lISTADO DE EXISTENCIAS",
					"", "", "", "", "", "", "", 0.0F);

			String cCodTIT = MdShared.RPAD("CODIGO ", 7);
			String cNomTIT = "DESCRIPCION";

			if (cNomTIT.length() > 19) {
				cNomTIT = cNomTIT.substring(0, 19);
			} else {
				cNomTIT = cNomTIT.trim() + MdShared.Repite(" ", 19 - cNomTIT.length());
			}

			String cCarga = "   CARGA";
			String cVenta = "   VENTA";
			String cStock = "   STOCK";
			String cImporte = "  IMPORTE";

			cEnvio = cCodTIT + cNomTIT + cCarga + cVenta + cStock + cImporte;

			if (cEnvio.length() > 60) {
				cEnvio = cEnvio.substring(0, 60);
			}

			piInd++;
			gestorIMP.GrabaTmp("N", piInd, "s", cEnvio, cCodTIT + " " + cNomTIT, cCarga, cVenta, cStock,
					cImporte, "", "", "", "", 0.0F);
		}

		String cCod1 = cCod.trim();

		if (cCod1.length() > 6) {
			cCod1 = cCod1.substring(0, 6);
		}

		cCod1 = MdShared.LPAD(cCod1, 6) + " ";

		String cDescripcion1 = cDescripcion.trim();

		// Cut to 18, then padded to 19, so at least one space separates the description from the
		// numbers.
		if (cDescripcion1.length() > 18) {
			cDescripcion1 = cDescripcion1.substring(0, 18);
		}

		cDescripcion1 = MdShared.RPAD(cDescripcion1, 19);

		String cCarga1 = String.valueOf(dCarga).trim();

		// Float text longer than 8 characters is cut, not rounded: 123456.78 becomes "123456.7".
		if (cCarga1.length() > 8) {
			cCarga1 = cCarga1.substring(0, 8);
		}

		cCarga1 = MdShared.LPAD(cCarga1, 8);

		String cVenta1 = String.valueOf(dVenta).trim();

		if (cVenta1.length() > 8) {
			cVenta1 = cVenta1.substring(0, 8);
		}

		cVenta1 = MdShared.LPAD(cVenta1, 8);

		String cStock1 = String.valueOf(dStock).trim();

		if (cStock1.length() > 8) {
			cStock1 = cStock1.substring(0, 8);
		}

		cStock1 = MdShared.LPAD(cStock1, 8);

		String cImporte1 = String.valueOf(dImporte).trim();


		if (cImporte1.length() > 8) {
			cImporte1 = cImporte1.substring(0, 8);
		}

		cImporte1 = MdShared.LPAD(cImporte1, 8);

		// Row width is 7 + 19 + 4 x 8 = 58 characters, inside the 60 limit checked below.
		cEnvio = cCod1 + cDescripcion1 + cCarga1 + cVenta1 + cStock1 + cImporte1;

		if (cEnvio.length() > 60) {
			cEnvio = cEnvio.substring(0, 60);
		}

		piInd++;
		gestorIMP.GrabaTmp("N", piInd, "", cEnvio, cCod1 + " " + cDescripcion1, String.valueOf(dCarga),
				String.valueOf(dVenta), String.valueOf(dStock), String.valueOf(dImporte), "", "", "", "",
				0.0F);
	}

	private float stockActual(String cCodigo, int iPres) {
		float n = 0;

		String cQuery = "SELECT  fdAlmCan FROM Almacen WHERE fcAlmCod = ? AND fiAlmPres = " + iPres;
		Cursor cAml = db.rawQuery(cQuery, new String[]{cCodigo});

		// Only the first matching row is read; no row gives 0.
		if (cAml.moveToFirst()) {
			n = cAml.getFloat(0);
		}

		cAml.close();

		return n;
	}

	private float buscarVenta(String cCodigo, int iPres) {

		float n = 0;

		String cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult"
				+ ", fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW WHERE fcWCod = ?" + " AND fiWPrese = " + iPres;

		Cursor rdr1 = db.rawQuery(cQuery, new String[]{cCodigo});

		if (rdr1.moveToFirst()) {
			// Column 3 is fdWCanVen; no match gives 0.
			n = rdr1.getFloat(3);
		}

		rdr1.close();

		return n;
	}


	private float buscarCargado(String cCodigo, int iPres) {

		String cComm1;
		float dcan = 0;

		try {
			cComm1 = "SELECT fdTralCan FROM TrasLin WHERE  TrasLin.fcTralArti = ? AND TrasLin.fiTralPress = " + iPres;

			Cursor rdrArt = db.rawQuery(cComm1, new String[]{cCodigo});

			if (rdrArt.moveToFirst()) {
				do {
					// Adds up every transfer line for this code and presentation, not only the
					// first.
					dcan = dcan + rdrArt.getFloat(0);
				} while (rdrArt.moveToNext());
			}

			rdrArt.close();
		} catch (Exception e)
		{
			// On failure, whatever was summed before the error is returned.
			Toast.makeText(getActivity(), "Burcarcargado()", Toast.LENGTH_SHORT).show();
		}

		return dcan;
	}

}
