package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

@SuppressWarnings("all")

public class FrmImpriInven extends Activity implements ReceiveListener {
	OutputStream mmOutputStream;
	BluetoothSocket mmSocket;
	private ProgressDialog progress;

	/**
	 * Pairs of settings for the eight columns: each even index is a column width and a nonzero odd
	 * index adds one separator space after that column. For example, {6,1,...} prints a
	 * 6-character code plus a space.
	 */
	private final int[] piWLIN;

	private String pcIExi;
	private String pcIDes;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;

		private String pcAdemas="";
		private String pcWTITU;

	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";

	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);

			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			String cLinea;
			String c1, c2, c3, c4, c5, c6, c7, c8;
			Cursor rdr1;
			boolean lYa = false;
			float dSumSig = 0;
			int iRegLeido = 0, iLin = 0;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
			// Printing runs only while no earlier error message is set.
			if (pcERROR_MENS.trim().equals("")){
				Retardo(piRetardoBT);

				boolean lInicio = true;
				CargaCABEBT2();
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, " +
						"fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR " +
						"TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
				rdr1 = dbT.rawQuery(cQuery,null);

				if (rdr1.moveToFirst()) {
				do {
					// The header is written once, before the first row, so an empty query prints
					// no header.
					if (lInicio==true){
						lInicio = false;

							c1 = MdShared.Repite(" ",15)+"LISTADO INVENTARIO"+MdShared.Repite(" ",15);

							mmOutputStream.write(c1.getBytes());
							iLin=iLin+1;

							c1 = "Fecha :"+getFechaActual()+"  "+getHoraActual();

							// 47 characters plus one space gives the 48-character line width used
							// throughout.
							c1 = MdShared.LPAD(c1, 47)+" ";
							mmOutputStream.write(c1.getBytes());
							iLin=iLin+1;

						c1 = " " + MdShared.Repite("-", 46) + " ";
						mmOutputStream.write(c1.getBytes());
						c1 = pcWTITU;
						mmOutputStream.write(c1.getBytes());
						c1 = " " + MdShared.Repite("-", 46) + " ";
						mmOutputStream.write(c1.getBytes());
						iLin = iLin + 1;
						if (piRetardoBTli != 0){
							Retardo(piRetardoBTli);
						}
					}
					c1="";
					c2="";
					c3="";
					c4="";
					c5="";
					c6="";
					c7="";
					c8="";

					// Rows whose fcImpCond is "TZ" carry lot details in place of a code and
					// description, built from the query's fcImpTx, fcImpT1, fcImpT2, fcImpT8 and
					// fcImpT9.
					if (rdr1.getString(2).trim().equals("TZ")){
						if (piWLIN[0] != 0){
							// The code column is left blank with spaces so the lot text lines up
							// under the description column.
							c1= MdShared.Repite(" ", piWLIN[0]);
						}
						if (piWLIN[1] != 0){
							c1 = c1+ " ";
						}
						c2 = "LOTE:"+rdr1.getString(3).trim();
						if (!rdr1.getString(4).trim().equals("")){
							c2 = c2 + " Cad:"+rdr1.getString(4).trim();
						}
						if (!rdr1.getString(5).trim().equals("")){
							c2 = c2 + " Con:"+rdr1.getString(5).trim();
						}
						if (!rdr1.getString(10).trim().equals("")){
							c2 = c2 + " Env:"+rdr1.getString(10).trim();
						}
						if (!rdr1.getString(11).trim().equals("")){
							c2 = c2 + " Fab:"+rdr1.getString(11).trim();
						}

						if (c2.length()> piWLIN[2]){
							c2 = c2.substring(0, piWLIN[2]);
						}else{
							c2 = MdShared.RPAD(c2, piWLIN[2]);
						}
						if (piWLIN[3] != 0){
							c2= c2 + " ";
						}
					}else {

						if (piWLIN[0] != 0) {
							c1 = rdr1.getString(4).trim();
							if (c1.length() > piWLIN[0]) {
								c1 = c1.substring(0, piWLIN[0]);
							} else {
								c1 = MdShared.RPAD(c1, piWLIN[0]);
							}
						}
						if (piWLIN[1] != 0) {
							c1 = c1 + " ";
						}
						if (pcIDes.trim().equals("1")) {
							c2 = rdr1.getString(5).trim();
							if (c2.length() > piWLIN[2]) {
								c2 = c2.substring(0, piWLIN[2]);
							} else {
								c2 = MdShared.RPAD(c2, piWLIN[2]);
							}
							if (piWLIN[3] != 0) {
								c2 = c2 + " ";
							}
						}
					}

					if (pcIExi.trim().equals("1")){
						c3 = rdr1.getString(6).trim();
						// Numeric columns are cut or left-padded so they align to the right; text
						// columns use RPAD and align to the left.
						if (c3.length()>piWLIN[4]){
							c3=c3.substring(0,piWLIN[4]);
						}else{
							c3 = MdShared.LPAD(c3, piWLIN[4]);
						}
						if (piWLIN[5]!=0){
							c3= c3+" ";
						}
					}

					if (pcIAgr.trim().equals("1")){
						c4 = rdr1.getString(8).trim();
						if (c4.length()>piWLIN[6]){
							c4=c4.substring(0,piWLIN[6]);
						}else{
							c4 = MdShared.LPAD(c4, piWLIN[6]);
						}
						if (piWLIN[7]!=0){
							c4= c4+" ";
						}
					}

					if (pcIRes.trim().equals("1")){
						c5 = rdr1.getString(9).trim();
						if (c5.length()>piWLIN[8]){
							c5=c5.substring(0,piWLIN[8]);
						}else{
							c5 = MdShared.LPAD(c5, piWLIN[8]);
						}
						if (piWLIN[9]!=0){
							c5= c5+" ";
						}
					}

					if (pcITar.trim().equals("1")){
						c6 = rdr1.getString(10).trim();
						if (c6.length()>piWLIN[10]){
							c6=c6.substring(0,piWLIN[10]);
						}else{
							c6 = MdShared.LPAD(c6, piWLIN[10]);
						}
						if (piWLIN[11]!=0){
							c6 = c6+" ";
						}
					}

					if (pcIImp.trim().equals("1")){
						c7 = rdr1.getString(11).trim();
						if (c7.length()>piWLIN[12]){
							c7=c7.substring(0,piWLIN[12]);
						}else{
							c7 = MdShared.LPAD(c7, piWLIN[12]);
						}
						if (piWLIN[13]!=0){
							c7= c7+" ";
						}
					}

					if (pcIUnd.trim().equals("1")){
						c8 = rdr1.getString(7).trim();
						if (c8.length()>piWLIN[14]){
							c8=c8.substring(0,piWLIN[14]);
						}else{
							c8 = MdShared.LPAD(c8, piWLIN[14]);
						}
						if (piWLIN[15]!=0){
							c8= c8+" ";
						}
					}

					cLinea = pcAdemas+c1+c2+c3+c4+c5+c6+c7+c8;
					// Every printed row is forced to exactly 48 characters, cut or right-padded,
					// so each write fills one printer line whatever the column settings.
					if (cLinea.length()>48){
						cLinea = cLinea.substring(0,48);
					}else{
						cLinea = MdShared.RPAD(cLinea,48);
					}
					try {
						mmOutputStream.write(cLinea.getBytes());

						pcAdemas = "";
						// Keeps fiImpLin of the last row written, which is the reference used
						// after a reconnect.
						iRegLeido= rdr1.getInt(1);
					} catch (Exception e) {
						// Write failed: reconnect and re-run the query looking for the last printed record
						pcAdemas = "Reconnect";
						mmSocket.connect();

						rdr1.close();
						rdr1 = dbT.rawQuery(cQuery,null);

						if (rdr1.moveToFirst()) {
							do {
								// lYa marks that the re-read data holds the row numbered three
								// below the last one printed; while it is set, the current row
								// adds neither to the line count nor to the total.
								if (rdr1.getInt(1)==iRegLeido-3){
									lYa = true;
								}
							} while (rdr1.moveToNext());
						}
					}
					if (lYa==false){
						iLin = iLin + 1;
						dSumSig = dSumSig+ rdr1.getFloat(12);
						if (piRetardoBTli!=0){
							Retardo(piRetardoBTli);
						}
					}

					lYa = false;
				} while (rdr1.moveToNext());
				}

				rdr1.close();

				// A zero sum of fdImpo leaves out the TOTAL line.
				if (dSumSig != 0){
					c1= " TOTAL INVENTARIO "+fFormataImp(dSumSig, piUSUImp, 2);
					c1 = MdShared.LPAD(c1,47)+" ";
					mmOutputStream.write(c1.getBytes());
					iLin= iLin + 1;
				}

				if (piRetardoBTli!=0){
					Retardo(piRetardoBTli);
				}

				// Three blank full-width lines follow the listing.
				c1=MdShared.LPAD(" ",47)+" ";
				mmOutputStream.write(c1.getBytes());
				c1=MdShared.LPAD(" ",47)+" ";
				mmOutputStream.write(c1.getBytes());
				c1=MdShared.LPAD(" ",47)+" ";
				mmOutputStream.write(c1.getBytes());

				plEmpieza= true;

				plImprimiendo = true;

			}
			}
			catch (NullPointerException e) {
				// Codes 7 and 8 are shown by onPostExecute as "(Imprimiendo en dispositivo)".
				piERROR_CODE = 7;
				pcERROR_MENS ="Imprimiendo "+e.getMessage();
			}catch(Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS ="Imprimiendo "+e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {

			String cAux = "";
			String cMensa = "";
			String cMensa1 = "";


			Retardo(piRetardoBT);

			cMensa=pcERROR_MENS;
			switch (piERROR_CODE) {
				case 0: break;
				case 1:
				case 2: break;
				case 3:
				case 4: cAux= "(Buscando dispositivo)"; break;
				case 5:
				case 6: cAux= "(Abriendo dispositivo)"; break;
				case 7:
				case 8: cAux= "(Imprimiendo en dispositivo)"; break;
				case 9: cAux= "(Cerrando dispositivo)"; break;
				case 10: break;
			}

			// Any error text opens the error dialog; otherwise the user is asked to confirm the
			// print finished.
			if (!cMensa.trim().equals("")){
				cMensa1=cAux;
				AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
			} else {
				DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
			}

		}


	}

	private boolean plEmpieza= false;
	private boolean plImprimiendo = false;

	private int piRetardoBT;
	private int piRetardoBTli;
	private int piUSUImp;
}
