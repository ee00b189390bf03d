package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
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

/**
 * Activity that builds an inventory PDF from the TmpImp table and opens it once written.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

    private android.app.ProgressDialog progress;

    private String pcNomFac;
    private String pcNomLogo;

    public int piNumCamposMinimo;

    private com.itextpdf.text.Font arial,arial15,arial20, arialSmall;

    private final String[] listaCampos;

    /**
     * Runs off the UI thread. Every exception is caught and null is returned, so onPostExecute
     * always runs, even when the PDF was left unfinished.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            // The dialog cannot be dismissed, so the user waits until onPostExecute closes it.
            progress.setCancelable(false); // disable dismiss by back button or tapping outside
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... deviceName) {

            Cursor FACTURASCursor;
            Cursor LINEASCursor;

            boolean lInicio = true;

            // The break check runs after a line is added, so a page holds 41 lines: the 41st makes
            // iLin 41, which exceeds 40.
            int iMaxLin = 40;
            int iLin;
            int iPag;
            int i=0;

            // Slot 0 is never used; slots 1 to 8 feed c1 to c8. Because lista[i] and
            // listaCampos[i] are indexed up to piNumCamposMinimo, that value must not exceed 8.
            // Below 4, columns 4 to 8 stay blank.
            String lista[] = new String[9];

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

                Document documento = new Document(PageSize.LETTER);
                documento.setMargins(36,36,36,36);

                FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);

                PdfWriter.getInstance(documento, ficheroPdf);

                documento.open();

                documento.newPage();
                // A missing logo is ignored and the page continues without it. 540 points is the
                // LETTER width of 612 less the two 36-point margins, so the logo spans the full
                // text width.
                try {
                    Image foto = Image.getInstance(pcNomLogo);
                    foto.scaleAbsolute(540f, 75);
                    documento.add(foto);
                } catch (FileNotFoundException e) {

                }
                Paragraph p = new Paragraph("     ");
                documento.add(p);

                String SQL;
                SQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
                SQL = SQL + " FROM TmpImp";
                SQL = SQL + " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'";
                // Sorting by type first puts every 'L' row before any 'M' row.
                SQL = SQL + " ORDER BY fcImpTip, fiImpLin";

                iLin = 0;
                iPag = 0;
                FACTURASCursor =  dbb.rawQuery(SQL, null);
                if (FACTURASCursor.moveToFirst()){
                    do {

                        // Only the first page gets its header here; later pages get it at the page
                        // break. With no rows, no header is printed.
                        if (lInicio) {
                            lInicio=false;
                            iPag = iPag + 1;
                            Element CabeceraPDF = CABPDF(iPag);
                            documento.add(CabeceraPDF);
                        }
                        String c1;
                        String c2;
                        String c3;

                        // Getter indexes follow the SELECT order, so the T3 gap shifts everything:
                        // 6 is fcImpT4 and 10 and 11 are fcImpT8 and fcImpT9. Every text column is
                        // trimmed, so a null value ends generation through the generic catch.
                        if (FACTURASCursor.getString(2).trim().equals("TZ")) {
                            c1 = "";
                            c2 = "LOTE:" + FACTURASCursor.getString(3).trim();
                            // Empty parts are left out of the lot text together with their labels.
                            if (FACTURASCursor.getString(4).trim().equals("")) {
                            } else {
                                c2 = c2 + " Cad:" + FACTURASCursor.getString(4).trim();
                            }
                            if (FACTURASCursor.getString(5).trim().equals("")) {
                            } else {
                                c2 = c2 + " Con:" + FACTURASCursor.getString(5).trim();
                            }
                            if (FACTURASCursor.getString(10).trim().equals("")) {
                            } else {
                                c2 = c2 + " Env:" + FACTURASCursor.getString(10).trim();
                            }
                            if (FACTURASCursor.getString(11).trim().equals("")) {
                            } else {
                                c2 = c2 + " Fab:" + FACTURASCursor.getString(11).trim();
                            }

                            c3 = FACTURASCursor.getString(6).trim();

                            // Columns 4 to 8 are cleared on every row because lista is reused.
                            // Otherwise a column that no label matches would keep the previous
                            // row's value.
                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // In this branch T8 and T9 already went into the lot text, so " Valor"
                            // and " Importe" stay blank. Labels must match exactly, including the
                            // leading space.
                            for (i = 4; i <= piNumCamposMinimo; i++ ){
                                if (listaCampos[i].equals("")) {
                                } else {
                                    if (listaCampos[i].equals(" Agrupaci\u00f3n")) {
                                        lista[i] = FACTURASCursor.getString(8).trim();
                                    }
                                    if (listaCampos[i].equals(" Resto")) {
                                        lista[i] = FACTURASCursor.getString(9).trim();
                                    }
                                    if (listaCampos[i].equals(" Unid.")) {
                                        lista[i] = FACTURASCursor.getString(7).trim();
                                    }
                                }
                            }
                        } else {
                            c1 = FACTURASCursor.getString(4).trim();
                            c2 = FACTURASCursor.getString(5).trim();
                            c3 = FACTURASCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            for (i = 4; i <= piNumCamposMinimo; i++ ){
                                if (listaCampos[i].equals("")) {
                                } else {
                                    if (listaCampos[i].equals(" Agrupaci\u00f3n")) {
                                        lista[i] = FACTURASCursor.getString(8).trim();
                                    }
                                    if (listaCampos[i].equals(" Resto")) {
                                        lista[i] = FACTURASCursor.getString(9).trim();
                                    }
                                    if (listaCampos[i].equals(" Valor")) {
                                        lista[i] = FACTURASCursor.getString(10).trim();
                                    }
                                    if (listaCampos[i].equals(" Importe")) {
                                        lista[i] = FACTURASCursor.getString(11).trim();
                                    }
                                    if (listaCampos[i].equals(" Unid.")) {
                                        lista[i] = FACTURASCursor.getString(7).trim();
                                    }
                                }
                            }
                        }

                        String c4 = lista[4].trim();
                        String c5 = lista[5].trim();
                        String c6 = lista[6].trim();
                        String c7 = lista[7].trim();
                        String c8 = lista[8].trim();

                        Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
                        documento.add(LineaPDF);
                        iLin = iLin + 1;

                        if (iLin > iMaxLin){
                            // The page number is incremented before the header is built, so the
                            // new header shows it.
                            iPag = iPag + 1;
                            documento.newPage();
                            try {
                                Image foto = Image.getInstance(pcNomLogo);
                                foto.scaleAbsolute(540f, 75);
                                documento.add(foto);
                            } catch (FileNotFoundException e) {

                            }
                            Element CabeceraPDF = CABPDF(iPag);
                            documento.add(CabeceraPDF);
                            iLin = 0;
                        }
                    } while (FACTURASCursor.moveToNext());
                }
                FACTURASCursor.close();

                // This condition is never true, so the footer query always runs.
                if ("1".trim().equals("0")){
                } else {
                    SQL = "SELECT fcImpTx";
                    SQL = SQL + " FROM TmpImp";
                    // Only type 'T' rows with line number 1 go into the footer. Each one is
                    // preceded by a blank paragraph.
                    SQL = SQL + " WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";

                    LINEASCursor =  dbb.rawQuery(SQL, null);
                    if (LINEASCursor.moveToFirst()){
                        do {
                            Paragraph blancos = new Paragraph(" ");
                            documento.add(blancos);

                            String c1 = LINEASCursor.getString(0).trim();
                            String c2 = "";
                            String c3 = "";
                            String c4 = "";
                            String c5 = "";
                            String c6 = "";
                            String c7 = "";
                            String c8 = "";
                            Element PiePDF = PIEPDF(c1, c2, c3, c4,c5,c6,c7,c8);

                            documento.add(PiePDF);
                        } while (LINEASCursor.moveToNext());
                    }
                    LINEASCursor.close();
                }

                // Closing the document finishes writing the file. On any exception this is
                // skipped.
                documento.close();

                return null;
            } catch(FileNotFoundException e) {
                Aviso(e.getMessage());
                return null;
            } catch (DocumentException e) {
                Aviso(e.getMessage());
                return null;
            } catch (Exception e) {
                Aviso(e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            // The database is closed here rather than in the background, after both cursors are
            // already closed.
            dbb.close();

            AbrirPDF();
        }
    }
}
