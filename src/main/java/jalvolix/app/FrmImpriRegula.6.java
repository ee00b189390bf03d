package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import jalvolix.bbdd.GestorBD;

public class FrmImpriRegula extends Activity {

	// Variables globales de campo
	//
	private Font    arial;
	private Font    arial15;
	private Font    arial20;
	private Font    arialSmall;
	private String  pcNomFac;
	private String  pcFValorada         = "1";
	private String  pcNomLogo;

	// Dialogo de progreso
	private ProgressDialog progress;
	//********GRUPOS CAMPOS
	private String[] listaCampos  = new String[9];

	public int piNumCamposMinimo =  0;    

	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			progress.setTitle(  "Generando pdf....");
			progress.setMessage("Por favor espere.......");
			// The dialog is modal and cannot be cancelled. progress must exist before the task
			// runs.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			//Variables 
			//
			String 		valor1				= "";
			String 		dato2				= "";
			String 		dato3				= "";
			String 		c4					= "";
			String 		c5					= "";
			String 		c6					= "";
			String 		c7					= "";
			String 		c8					= "";
			String 		col1				= "";
			String 		cQuery				= "";
			String 		texto				= "";
			int    		iLin         		= 0;
			int    		iPag         		= 0;
			int    		iMaxLin      		= 40;
			boolean 	lInicio      		= true;

			String[] lista = new String[9];

			Document document;
			Cursor cursorLin;
			Cursor cursorPie;

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();

			// Proceso
			//
			try {

				// Generando el PDF
				//
				//Tipos fuentes
				//
				arial       = FontFactory.getFont("Arial",  8);
				arial.setStyle(Font.BOLD);
				arialSmall  = FontFactory.getFont("Arial",  6);
				arialSmall.setStyle(Font.BOLD);
				arial15     = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20     = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);

				document = new Document(PageSize.LETTER);

				document.setMargins(36, 36, 36, 36);

				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac );
				PdfWriter.getInstance(document, ficheroPdf);

				document.open();
				document.newPage();

				// Agregando la Cabecera Logo
				//
				try {
					Image logo = Image.getInstance ( pcNomLogo );
					// 540 points is the Letter width (612) less the two 36-point margins, so the
					// logo spans the printable width.
					logo.scaleAbsolute(540, 75);
					document.add(    logo );
				} catch (FileNotFoundException e) {
				}

				document.add( new Paragraph("     ") );
				
				//Cursor
				//
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo" +
						" FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				cursorLin = dbb.rawQuery(cQuery, null);

				if (cursorLin.moveToFirst()) {

					do {

						// The header is only added once the first row is read, so an empty result
						// gives a PDF with just the logo.
						if (lInicio == true){
							lInicio = false;
							iPag = iPag + 1;
							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);
						}

						// Rows with condition "TZ" carry lot data and print as a lot line under
						// the previous line. Every other row prints as a normal line.
						if (!cursorLin.getString(2).trim().equals("TZ")){
							// **** Linea normal
							valor1   = cursorLin.getString(4).trim();
							dato2    = cursorLin.getString(5).trim();
							dato3    = cursorLin.getString(6).trim();
							lista[1] = valor1;
							lista[2] = dato2;
							lista[3] = dato3;
							// Limpia el resto
							lista[4]="";
							lista[5]="";
							lista[6]="";
							lista[7]="";
							lista[8]="";

							//********GRUPOS CAMPOS
							for (int iV = 4; iV <= piNumCamposMinimo; iV++) {
								if (!listaCampos[iV].equals("")) {
									// Campo seleccionado
									if (listaCampos[iV].equals(" Agrupaci\u00f3n"))  lista[iV] = cursorLin.getString(8).trim();
									if (listaCampos[iV].equals(" Resto"))  lista[iV] = cursorLin.getString(9).trim();
									if (listaCampos[iV].equals(" Valor"))  lista[iV] = cursorLin.getString(10).trim();
									if (listaCampos[iV].equals(" Unid."))  lista[iV] = cursorLin.getString(7).trim();
									if (listaCampos[iV].equals(" Importe"))  lista[iV] = cursorLin.getString(11).trim();
								} 
							}
							//**************************************************************************************
							c4     = lista[4].trim();
							c5     = lista[5].trim();
							c6     = lista[6].trim();
							c7     = lista[7].trim();
							c8     = lista[8].trim();
							Element LineaPDF = LINEAPDF(valor1, dato2, dato3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin = iLin + 1;

						} else {
							// **** Linea con datos de lote
							col1 = "";
							dato2 = "LOTE:"+cursorLin.getString(3).trim();
							if (!cursorLin.getString(4).trim().equals("")) dato2 = dato2 + " Cad:"+cursorLin.getString(4).trim();
							if (!cursorLin.getString(5).trim().equals("")) dato2 = dato2 + " Con:"+cursorLin.getString(5).trim();
							if (!cursorLin.getString(10).trim().equals("")) dato2 = dato2 + " Env:"+cursorLin.getString(10).trim();
							if (!cursorLin.getString(11).trim().equals("")) dato2 = dato2 + " Fab:"+cursorLin.getString(11).trim();
							dato3    = cursorLin.getString(6).trim();
							lista[1] = col1;
							lista[2] = dato2;
							lista[3] = dato3;
							// Limpia el resto
							lista[4]="";
							lista[5]="";
							lista[6]="";
							lista[7]="";
							lista[8]="";

							// Lot rows only take Agrupación, Resto and Unid. Indexes 10 and 11
							// already feed Env and Fab here, so Valor and Importe stay blank.
							for (int iV = 4; iV <= piNumCamposMinimo; iV++) {
								if (!listaCampos[iV].equals("")) {
									// Campo seleccionado
									if (listaCampos[iV].equals(" Agrupaci\u00f3n"))  lista[iV] = cursorLin.getString(8).trim();
									if (listaCampos[iV].equals(" Resto"))  lista[iV] = cursorLin.getString(9).trim();
									if (listaCampos[iV].equals(" Unid."))  lista[iV] = cursorLin.getString(7).trim();
								}
							}
							//**************************************************************************************
							c4     = lista[4].trim();
							c5     = lista[5].trim();
							c6     = lista[6].trim();
							c7     = lista[7].trim();
							c8     = lista[8].trim();
							Element LineaPDF = LINEAPDF(col1, dato2, dato3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin = iLin + 1;
						}

						// The break comes when iLin passes 40, so each page holds 41 lines. The
						// new page repeats the logo and header, and the count starts again from
						// zero.
						if (iLin > iMaxLin){

							iPag =iPag +1;
							document.newPage();					

							// Agregando la Cabecera Logo
							//
							try {
								Image logo = Image.getInstance ( pcNomLogo );
								logo.scaleAbsolute(540, 75);
								document.add(    logo );
							} catch (FileNotFoundException e) {
							}

							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);

							iLin   = 0;
						}

					} while (cursorLin.moveToNext());
					
				}

				cursorLin.close();
				
				// "0" leaves out the footer. Any other value, including the default "1", prints
				// it.
				if (pcFValorada.trim().equals("0")){
					//No se imprime el PIE
				} else {
					
					cQuery = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
					cursorPie = dbb.rawQuery(cQuery, null);
					
					if (cursorPie.moveToFirst()) {

						do {

							// A blank paragraph goes before each footer text.
							document.add( new Paragraph(" ") );

							texto   = cursorPie.getString(0).trim();
							Element PiePDF = PIEPDF(texto, "", "", "", "", "", "", "");
							document.add( PiePDF) ;

						} while (cursorPie.moveToNext());

					}
					cursorPie.close();
				}

				document.close();

			} catch (FileNotFoundException e) {

				Aviso(e.getMessage());
				return null;

			} catch (DocumentException e) {

				Aviso(e.getMessage());
				return null;

			} catch (Exception e) {

				Aviso(e.getMessage());
				return null;
			}

			// The result is always null, so onPostExecute runs the same way after success or
			// error.
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			progress.dismiss();
			// The database opened in doInBackground is only closed here, after the PDF is done.
			dbb.close();

			AbrirPDF();

		}
	}
}
