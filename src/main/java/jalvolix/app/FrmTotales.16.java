package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorNECli;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.NEClientes;
import jalvolix.beans.PedidosCab;

public class FrmTotales extends Activity {

	private boolean plSWFR = false;
	private String pcCli, pcClasesCLI;
	private int piDE = 0;
	private PedidosCab oPedidosCab;
	private Entrega oEntrega;

	private GestorCliente gestorCLI;
	private Cliente oCliente;
	private NEClientes oNECli;
	private GestorNECli gestorNECLI;
	private GestorEntrega gestorENT;

	private String pcNomFac = "";
	private String pcNomLogo = "";
	
	private ProgressDialog progress;
	private Font arial, arial15, arial20, arialSmall;
	private int piLinYaImp, piXXLin;
	private String pcFValorada = "1"; // "0" oculta el título del pie de totales

	/**
	 * Converts a quantity into whole packing units of dMulti * iUndCom * iUndLo, rounded to
	 * nearest. The sign is kept. Example: 25 with units 1, 12, 1 gives 25 / 12 ≈ 2.08, so 2; -25
	 * gives -2. A unit size of 0, or a quantity below one unit, returns 0.
	 */
	private int Agrupacion(float dCan, float dMulti,
			float iUndCom, float iUndLo) {
		float dCanAux, dUnilog;
		boolean lNeg = false;
		int iRes = 0;

		dUnilog = dMulti * iUndCom * iUndLo;
		if (dCan < 0) {
			lNeg = true;
			dCan = 0 - dCan;
		}
		if (dCan >= dUnilog && dUnilog != 0) {
			dCanAux = dCan / dUnilog;
			try {
				iRes = Math.round(dCanAux);
			} catch (Exception e) {
				Toast.makeText(this, "Error en Agrupacion", Toast.LENGTH_SHORT)
						.show();
				return (iRes);
			}
			dCanAux = dCan - iRes * dUnilog;
		}

		if (lNeg) {
			iRes = 0 - iRes;
		}

		return (iRes);
	}

	private boolean CargaCliente() {
		Cliente FilaMem;

		// When plSWFR is set, no lookup is done and the call reports success with the current
		// oCliente.
		if (plSWFR)
			return true;

		try {
			FilaMem = gestorCLI.leeCliente(this.pcCli, String.format(Locale.getDefault(), "%d", piDE));
			if (FilaMem != null) {
				oCliente = FilaMem;
				// The delivery record is loaded only when the customer exists.
				oEntrega = gestorENT.lee(this.pcCli, String.format(Locale.getDefault(), "%d", piDE));
				return true;
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return false;
	}

	private boolean CargaCliNE() {
		NEClientes filaMem;

		// With a blank provider, no lookup is made and the call counts as success.
		if (oPedidosCab.getProveedor().trim().equals(""))
			return true;

		try {
			filaMem = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli,
					String.format(Locale.getDefault(), "%d", piDE));
			// Assigned before the null check, so a failed lookup leaves oNECli null and returns
			// false.
			oNECli = filaMem;
			if (filaMem != null) {
				return true;
			}

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;

		}
		return false;
	}

    private void CargaClasesCLI() {
      this.pcClasesCLI = this.gestorCLI.ClasesCliStringBuscar(this.gestorCLI.ClasesCliente(this.pcCli, this.piDE));
    }

	// Definir AsycTask para generar PDF
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			// The indeterminate, non-cancelable dialog stays up until onPostExecute dismisses it.
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String c1, c2, c3, c4, c5, c6, c7, c8, cTotal = "", cQuery;
			Element CabeceraPDF, LineaPDF, TituPiePDF, PiePDF;
			
			int iLin, iPag = 0, iLin1, iPaginas, iResto, iMaxLin = 20;

			myBBDAdapter = new GestorBD(getApplicationContext());
			// This database is opened here and closed in onPostExecute, after every query above
			// has finished.
			dbb = myBBDAdapter.getWritableDatabase();

			try {
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);
				// Definimos tamaño de pagina (A4, A5, HOJAA...)
				// + margenes
				Document document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);
				// Fichero de escritura (ruta y nombre de fichero)
				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				// Se recoge el objeto para escribir (PdfWriter)
				PdfWriter.getInstance(document, ficheroPdf);
				document.open();
				document.newPage();
				
				// coloco la imagen logo
				try {
					Image imgLno = Image.getInstance(pcNomLogo);
					// 540 wide is the LETTER page width (612) minus the 36 + 36 side margins.
					imgLno.scaleAbsolute(540, 75);
					document.add(imgLno);
				} catch (FileNotFoundException h) {
				}

				document.add(new Paragraph("     "));

				// Pages hold iMaxLin lines, with the remainder on a final page. With 45 lines:
				// iPaginas = 3 and iResto = 5, so the loop writes two full pages and the block
				// below writes 5 lines. With 40 lines: iPaginas = 3 and iResto = 0, so the loop
				// runs twice and the footer goes on page 2.
				iPaginas = (piXXLin / iMaxLin) + 1;
				iResto = piXXLin % iMaxLin;
				// Counts lines already written, starting at 1. Each page re-reads the table from
				// the first row and skips rows whose fiImpLin is below this counter.
				piLinYaImp = 1;

				if (iPaginas > 1) {

					for (iLin1 = 0; iLin1 < iPaginas - 1; iLin1++) {
						
						iPag++;
						
						CabeceraPDF = CABPDF(iPag);
						document.add(CabeceraPDF);

						cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, "
								+ "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, "
								+ "fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' "
								+ "ORDER BY fcImpTip, fiImpLin";

						iLin = 0;

						Cursor rdr1 = dbb.rawQuery(cQuery, null);
						if (rdr1.moveToFirst()) {
							do {
								if (rdr1.getInt(1) >= piLinYaImp) {
									c1 = rdr1.getString(4).trim();
									c2 = rdr1.getString(5).trim();
									// fcImpT3 goes to LINEAPDF's fourth argument and fcImpT4 to
									// its third, here and on the last page.
									c8 = rdr1.getString(6).trim();
									c3 = rdr1.getString(7).trim();
									c4 = rdr1.getString(8).trim();
									c5 = rdr1.getString(9).trim();
									c6 = rdr1.getString(10).trim();
									c7 = rdr1.getString(11).trim();
									LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5,
											c6, c7);
									document.add(LineaPDF);
									piLinYaImp += 1;
									iLin += 1;
								}
							} while (rdr1.moveToNext() && iLin < iMaxLin + 1);
						}
						rdr1.close();
						
						// Only the last full page gets the footer when the lines divide evenly.
						// Otherwise a new page is started for the next batch.
						if (iResto == 0 && iPag == iPaginas - 1) {
							if (!pcFValorada.trim().equals("0")) {
								document.add(new Paragraph(" "));
								TituPiePDF = TITUPIEPDF();
								document.add(TituPiePDF);
							}

							cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND "
									+ "TmpImp.fiImpLin = 1";

							Cursor rdr2 = dbb.rawQuery(cQuery, null);
							if (rdr2.moveToFirst()) {
								do {
									// If several 'T' rows match, the last one read wins. With
									// none, cTotal keeps its previous value, initially "".
									cTotal = rdr2.getString(0).trim();
								} while (rdr2.moveToNext());
							}
							rdr2.close();

							cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, "
									+ "fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM "
									+ "TmpImp WHERE TmpImp.fcImpTip = 'Q'"
									+ "ORDER BY fcImpTip, fiImpLin";

							iLin = 0;

							Cursor rdr = dbb.rawQuery(cQuery, null);
							if (rdr.moveToFirst()) {
								do {
									c1 = rdr.getString(1).trim();
									c2 = rdr.getString(2).trim();
									c3 = rdr.getString(3).trim();
									c4 = rdr.getString(4).trim();
									c5 = rdr.getString(5).trim();
									c6 = rdr.getString(6).trim();
									c7 = rdr.getString(7).trim();
									// Only the first 'Q' footer row carries the total.
									if (iLin == 0)
										c8 = cTotal;
									else
										c8 = "";
									PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7,
											c8);
									document.add(PiePDF);
									iLin += 1;
								} while (rdr.moveToNext());
							}
							rdr.close();
						} else {
							document.newPage();
						}
					}

				}

				// Runs only for a partial last page. With zero lines and zero remainder, no
				// header, line or footer is written.
				if (iResto != 0) {

					iPag = iPag + 1;

					CabeceraPDF = CABPDF(iPag);
					document.add(CabeceraPDF);

					cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, "
							+ "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, "
							+ "fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' "
							+ "ORDER BY fcImpTip, fiImpLin";

					iLin = 0;

					Cursor rdr1 = dbb.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()) {
						do {
							if (rdr1.getInt(1) >= piLinYaImp) {
								c1 = rdr1.getString(4).trim();
								c2 = rdr1.getString(5).trim();
								c3 = rdr1.getString(7).trim();
								c8 = rdr1.getString(6).trim();
								c4 = rdr1.getString(8).trim();
								c5 = rdr1.getString(9).trim();
								c6 = rdr1.getString(10).trim();
								c7 = rdr1.getString(11).trim();
								LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5, c6,
										c7);
								document.add(LineaPDF);
								piLinYaImp += 1;
								iLin += 1;
							}
						} while (rdr1.moveToNext() && iLin < iResto + 1);
					}
					rdr1.close();

					// Blank paragraphs fill the unused line slots so the footer sits where it
					// would on a full page.
					for (int irr = 0; irr < (iMaxLin - iResto); irr++)
						document.add(new Paragraph(" "));

					if (!pcFValorada.trim().equals("0")) {
						TituPiePDF = TITUPIEPDF();
						document.add(TituPiePDF);
					}

					cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND "
							+ "TmpImp.fiImpLin = 1";

					Cursor rdr2 = dbb.rawQuery(cQuery, null);
					if (rdr2.moveToFirst()) {
						do {
							cTotal = rdr2.getString(0).trim();
						} while (rdr2.moveToNext());
					}
					rdr2.close();

					cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, "
							+ "fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM "
							+ "TmpImp WHERE TmpImp.fcImpTip = 'Q'"
							+ "ORDER BY fcImpTip, fiImpLin";

					iLin = 0;

					Cursor rdr = dbb.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do {
							c1 = rdr.getString(1).trim();
							c2 = rdr.getString(2).trim();
							c3 = rdr.getString(3).trim();
							c4 = rdr.getString(4).trim();
							c5 = rdr.getString(5).trim();
							c6 = rdr.getString(6).trim();
							c7 = rdr.getString(7).trim();
							if (iLin == 0)
								c8 = cTotal;
							else
								c8 = "";
							PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(PiePDF);
							iLin += 1;
						} while (rdr.moveToNext());
					}
					rdr.close();

				}
				document.close();


			} catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			}
			// Always returns null. Errors are only reported through Aviso, and onPostExecute still
			// runs.
			return null;
		}

		@Override
		protected void onPostExecute(final Integer bytes) {
			progress.dismiss();
			dbb.close();
			AbrirPDF();
		}
	}

}
