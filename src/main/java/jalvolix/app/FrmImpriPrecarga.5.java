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

public class FrmImpriPrecarga extends Activity
{
   private String pcNomFac;
   private String pcNomLogo;
   public int piNumCamposMinimo = 0;

    private String pcFValorada = "1";

   /**
    * Only indices 4 to 8 are read, as column labels for the optional columns.
    */
   private String[] listaCampos = new String[9];

    private ProgressDialog progress;

   private Font arial;
   private Font arial15;
   private Font arialSmall;
   private Font arial20;

    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            // The dialog cannot be dismissed while the file is being written.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            String lcSql = "";
            Cursor miCursor;

            int iMaxLin = 40;
            int iLin = 0;
            int iPag = 0;
            boolean lInicio = true;
            int j;

            String c1 = "";
            String c2 = "";
            String c3 = "";
            String c4 = "";
            String c5 = "";
            String c6 = "";
            String c7 = "";
            String c8 = "";

            // Index 0 is unused. Indices 1 to 8 become c1 to c8.
            String[] lista = new String[9];

            myBBDAdapter = new GestorBD(getApplicationContext());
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

                com.itextpdf.text.Document document = new Document(PageSize.LETTER);

                document.setMargins(36, 36, 36, 36);

                FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);

                PdfWriter.getInstance(document, ficheroPdf);

                document.open();
                document.newPage();

                try {
                    Image jpg3 = Image.getInstance(pcNomLogo);
                    // With LETTER at 612 points wide and 36-point margins on each side, 540 points
                    // is exactly the text width.
                    jpg3.scaleAbsolute(540,75);
                    document.add(jpg3);
                }
                catch(FileNotFoundException ex){}

                document.add(new Paragraph("     "));

                // Sorting by fcImpTip prints every 'L' row before any 'M' row. Within each type,
                // fiImpLin must place each lot row directly after the line it belongs to.
                lcSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";

                iLin = 0;
                iPag = 0;
                miCursor = dbb.rawQuery(lcSql, null);
                if (miCursor.moveToFirst()) {
                    do {
                        // The first header is added only when the query returns a row. An empty
                        // result gives a page with just the logo and a blank paragraph.
                        if (lInicio) {
                            lInicio=false;
                            iPag++;
                            Element CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);
                        }

                        // A fcImpCond of "TZ" marks a lot row. Any other value prints as an
                        // article line, and a null value throws.
                        if (! miCursor.getString(2).trim().equals("TZ")){
                            c1 = miCursor.getString(4).trim();
                            c2 = miCursor.getString(5).trim();
                            c3 = miCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // Slots 4 up to piNumCamposMinimo are filled by matching listaCampos
                            // labels to query columns. piNumCamposMinimo must not exceed 8, since
                            // both arrays have 9 slots, and every listaCampos entry in that range
                            // must be non-null. Labels match exactly, including the leading space.
                            // Slots past piNumCamposMinimo stay blank.
                            for (j = 4; j <= piNumCamposMinimo; j++) {

                                if (! listaCampos[j].equals("")) {
                                    if (listaCampos[j].equals(" Agrupación")) {
                                        lista[j] = miCursor.getString(8).trim();
                                    }

                                    if (listaCampos[j].equals(" Resto")) {
                                        lista[j] = miCursor.getString(9).trim();
                                    }

                                    if (listaCampos[j].equals(" Valor")) {
                                        lista[j] = miCursor.getString(10).trim();
                                    }

                                    if (listaCampos[j].equals(" Importe")) {
                                        lista[j] = miCursor.getString(11).trim();
                                    }

                                    if (listaCampos[j].equals(" Unid.")) {
                                        lista[j] = miCursor.getString(7).trim();
                                    }
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();

                            Element LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);
                            iLin = iLin + 1;
                        }else{
                            // Línea de lote: lote, caducidad, consumo, envasado y fabricación
                            c1 = "" ;

                            c2 = "LOTE:" + miCursor.getString(3).trim();
                            if (! miCursor.getString(4).trim().equals("")) {
                                c2 = c2 + " Cad:" + miCursor.getString(4).trim();
                            }
                            if (! miCursor.getString(5).trim().equals("")) {
                                c2 = c2 + " Con:" + miCursor.getString(5).trim();
                            }
                            if (! miCursor.getString(10).trim().equals("")) {
                                c2 = c2 + " Env:" + miCursor.getString(10).trim();
                            }
                            if (! miCursor.getString(11).trim().equals("")) {
                                c2 = c2 + " Fab:" + miCursor.getString(11).trim();
                            }

                            c3 = miCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // In lot rows, columns 10 and 11 already went into the Env and Fab
                            // text. Only Agrupación, Resto and Unid. are filled here, so the Valor
                            // and Importe columns print blank.
                            for (j = 4; j <= piNumCamposMinimo; j++) {

                                if (! listaCampos[j].equals("")) {
                                    if (listaCampos[j].equals(" Agrupación")) {
                                        lista[j] = miCursor.getString(8).trim();
                                    }

                                    if (listaCampos[j].equals(" Resto")) {
                                        lista[j] = miCursor.getString(9).trim();
                                    }

                                    if (listaCampos[j].equals(" Unid.")) {
                                        lista[j] = miCursor.getString(7).trim();
                                    }
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();


                            Element LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);
                            iLin = iLin + 1;
                        }

                        // A page holds 41 rows, because iLin starts at 0 and the break fires only
                        // once it exceeds 40. The new page gets its logo and header right away, so
                        // if the last row fills a page, the document ends with a page showing only
                        // the logo and header.
                        if (iLin > iMaxLin) {
                            iPag++;
                            document.newPage();

                            try {
                                Image jpg4 = Image.getInstance(pcNomLogo);
                                jpg4.scaleAbsolute(540,75);
                                document.add(jpg4);
                            }
                            catch(FileNotFoundException ex){}

                            Element CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);

                            iLin = 0;
                        }

                    } while (miCursor.moveToNext());
                }
                miCursor.close();

                // A value of "0" suppresses the total footer. Any other value, including the
                // default "1", prints it.
                if (! pcFValorada.trim().equals("0")) {

                    // Only 'T' rows with fiImpLin = 1 go into the footer, and each one gets its
                    // own paragraph.
                    lcSql = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";

                    miCursor = dbb.rawQuery(lcSql, null);
                    if (miCursor.moveToFirst()) {
                        do {
                            document.add(new Paragraph(" "));

                            c1 = miCursor.getString(0).trim();

                            Element PiePDF = PIEPDF(c1,"","","","","","","");
                            document.add(PiePDF);
                        } while (miCursor.moveToNext());
                    }

                    miCursor.close();
                }

                document.close();

            } catch (FileNotFoundException fileException) {
                Aviso(fileException.getMessage());
                return null;
            } catch (DocumentException documentException) {
                Aviso(documentException.getMessage());
                return null;
            } catch (Exception e) {
                Aviso(e.getMessage());
                return null;
            }

            return null;
        }

        /**
         * This runs for every outcome, because doInBackground always returns null.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            // The database opened in doInBackground is closed here, after the last query.
            dbb.close();

            AbrirPDF();
        }
    }

}
