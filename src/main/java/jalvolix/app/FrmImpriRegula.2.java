package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/**
 * Activity that prints a regularization report to PDF.
 */
public class FrmImpriRegula extends Activity {

    private Agente oAgente;
    private boolean plUSUImpPress;
    private boolean plSD;
    private int piUSUCod;
    /**
     * This is static, so every instance of the activity shares the same base file name.
     */
    private static String pcNomFichero;
    private String pcNomFac;
    private String pcFechaRegularizacion;

    private String pcIUnd;

    private String pcNomLogo;

    private SQLiteDatabase db;

    private Font arial;
    private Font arial15;
    private Font arialSmall;

    int piRegularizacion;
    private String pcIRes;
    private String pcIImp;
    private String pcITar;
    private String pcIExi;
    private String pcIAgr;
    private String pcIDes;
    private String pcICod;
    private String pcWTITU = "";

    private int piWLIN[] = new int[50];

    private String[] listaCampos = new String[9];
    /**
     * This value picks the column layout in both TituLin and LINEAPDF; values 1 to 8 are
     * recognised.
     */
    public int piNumCamposMinimo = 0;


    /**
     * Blocks the calling thread. An interruption is swallowed and the pause simply ends early.
     */
    public void Retardo(int milisegundos) {//---> Esto es multiuso
        try {
            Thread.sleep(milisegundos);//equivale a sleep o pausa
        } catch (Exception e) {

        }
    }

    /**
     * pcNomFac must already be set by CargaPath. The authority must match the FileProvider
     * declared for the app, and the file must sit in one of its configured paths, or getUriForFile
     * throws. The read grant lets the viewer open the content URI.
     */
    private void AbrirPDF(){
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

    protected void SendEmail() {
    }

    /**
     * This is the per-page header: the document title block on top, then the column headings.
     */
    private Element CABPDF(int iPag) {
        PdfPTable table;
        PdfPCell cell;
        PdfPTable wTablaWTIT;

        table = new PdfPTable(1);
        table.setWidthPercentage(100F);
        table.getDefaultCell().setBorderWidth(0.5f);

        // Zero padding lets the nested title table fill the cell edge to edge.
        cell = createCell(1, 1);
        Element elemCAB = TipoDocu(iPag);
        cell.addElement(elemCAB);
        table.addCell(cell);

        wTablaWTIT = (PdfPTable) TituLin();
        cell = new PdfPCell(wTablaWTIT);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);


        return table;
    }

    private Element LINEAPDF(String cPVar_1, String cPVar_2, String cPVar_3, String clPVar_4, String clPVar_5, String clPVar_6, String clPVar_7, String cPVar_8) {
        PdfPTable table;
        PdfPCell cell;
        float columnas[]= null;


        // The number of relative widths must equal the number of cells added below, or the row
        // never completes. Values 1 to 3, and anything outside 1 to 8, give three columns. With 8
        // columns the widths total 90, so the description takes 35/90 of the page width.
        switch (piNumCamposMinimo) {
            case 1:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 2:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 3:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 4:
                columnas = new float[]{9F, 35F, 6F, 16F};
                break;
            case 5:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F};
                break;
            case 6:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F};
                break;
            case 7:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F};
                break;
            case 8:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F, 6F};
                break;
            default:
                columnas = new float[]{9F, 35F, 6F};
                break;
        }

        table = new PdfPTable(columnas);
        table.setWidthPercentage(100F);
        cell = new PdfPCell(new Paragraph(cPVar_1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell( cell);
        cell = new PdfPCell(new Paragraph(cPVar_2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell( cell);
        cell = new PdfPCell(new Paragraph(cPVar_3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell( cell);
        if (piNumCamposMinimo>=4) {
            cell = new PdfPCell(new Paragraph(clPVar_4,arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }
        if (piNumCamposMinimo>=5) {
            cell = new PdfPCell(new Paragraph(clPVar_5, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if (piNumCamposMinimo>=6 ) {
            cell = new PdfPCell(new Paragraph(clPVar_6, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // The seventh field is a file name looked up under the Pictures folder. If the image
        // cannot be loaded, the name is printed as text instead.
        if (piNumCamposMinimo>=7 ) {
            Image imagenProducto = null;

            try {

                File folder = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
                String pcNomImagen = folder.getAbsolutePath() + "/" + clPVar_7;

                imagenProducto = Image.getInstance(pcNomImagen);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The previous cell was already copied into the table, so it is reused to hold the image
            if (imagenProducto != null) {
                cell.addElement(new Chunk(imagenProducto, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(clPVar_7, arial));
                cell.setBorderWidth(0f);
                cell.setBorderWidthLeft(0f);
                cell.setBorderWidthRight(0f);
                cell.setBorderWidthTop(0f);
                cell.setBorderWidthBottom(0f);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            }
            table.addCell(cell);

        }
        if (piNumCamposMinimo>=8 ) {
            cell = new PdfPCell(new Paragraph(cPVar_8,arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell( cell );

        }

        return table;
    }

    private Element TipoDocu(int iPag) {
        String c1;
        String c2;
        String c3;

        PdfPTable table;
        PdfPCell cell;

        table = new PdfPTable(1);
        table.setWidthPercentage(100F);

        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        // The fixed height keeps the title block the same size on every page, whatever the agent
        // name's length.
        cell.setFixedHeight(72);

        c1 = "Listado de Regularización del " + getFechaActual();
        // The agent line is padded to 195 characters. The agent code and the page number are
        // right-aligned to width 3, so page 7 prints as "  7".
        c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) + " - " + oAgente.getNom(), 195);
        c3 = "Página: " + String.format(Locale.getDefault(),"%3d",iPag);

        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial15));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        cell.addElement(p);

        table.addCell(cell);

        return table;
    }

    private Element TituLin() {
        PdfPTable table;
        PdfPCell cell;

        float columnas[] = null;

        // This must stay in step with the width table in LINEAPDF so that headings line up with
        // the detail columns.
        switch (piNumCamposMinimo) {
            case 1:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 2:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 3:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 4:
                columnas = new float[]{9F, 35F, 6F, 16F};
                break;
            case 5:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F};
                break;
            case 6:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F};
                break;
            case 7:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F};
                break;
            case 8:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F, 6F};
                break;
            default:
                columnas = new float[]{9F, 35F, 6F};
                break;
        }

        table = new PdfPTable(columnas);
        table.setWidthPercentage(100F);


        // Headings start at listaCampos[1]; index 0 is never read. The first four headings are
        // always added, whatever the column count.
        int iIndex = 1;
        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        iIndex++;

        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        iIndex++;

        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        iIndex++;
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        iIndex++;

        // Headings from index 5 up to piNumCamposMinimo must be non-null, since each one is
        // compared with "".
        for (int i=5;i <= piNumCamposMinimo;i++) {

            if (!listaCampos[i].equals(""))
            {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2);
                cell.setBorderWidth(0.3f);
                cell.setGrayFill(0.85f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
            }

        }



        return table;
    }


    /**
     * Only the first argument is printed, in one right-aligned cell with no border.
     */
    private Element PIEPDF(String cPVar_1, String cPVar_2, String cPVar_3, String clPVar_4, String clPVar_5, String clPVar_6, String clPVar_7, String cPVar_8) {
        PdfPTable table;
        PdfPCell cell;
        table = new PdfPTable(1);
        table.setWidthPercentage(100F);
        cell = new PdfPCell(new Paragraph(cPVar_1, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell( cell );
        return table;
    }

    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);

        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }



    /**
     * Builds the PDF path as the trimmed base name plus "-yyyy_MM_dd.pdf". If the date cannot be
     * formatted, only the base name is used. Returns false if any step throws.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        String pcNomFich;

        pcNomFichero.trim();
        try {
            SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date now = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch (Exception e) {
            pcNomFich = pcNomFichero.trim();
        }

        try {
            // With plSD the files go under the app's external files folder, creating intermediate
            // folders. Otherwise they go in the app's databases folder, created one level only.
            if (plSD) {
                File folder = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");


                if (!folder.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    folder.mkdirs();
                }
                pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                // The logo is expected in the same folder as the generated PDF.
                pcNomLogo = folder.getAbsolutePath() + "/" + "logo.jpg";
                lRes = true;
            } else {
                File folder = new File(getFilesDir().getParentFile().getPath() + "/databases/");

                if (!folder.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    folder.mkdir();
                }
                pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = folder.getAbsolutePath() + "/" + "logo.jpg";
                lRes = true;

            }
        } catch (Exception e) {
            lRes = false;
        }

        return lRes;

    }

    private void CargaCABEBT() {
        Cursor rdr;
        String cQuery;


        // LIMIT 1 means the loop runs at most once. If no line matches, pcFechaRegularizacion
        // keeps its previous value.
        cQuery = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = "
                + String.valueOf(piRegularizacion) + " LIMIT 1";


        rdr = db.rawQuery(cQuery, null);


        if (rdr.moveToFirst()) {
            do {
                pcFechaRegularizacion = rdr.getString(0);
            } while (rdr.moveToNext());
        }

        rdr.close();


        // piWLIN holds pairs: an even index is a column width and the next odd index is 1 when a
        // separating space follows. Only the first pair is reset here. The other pairs are set
        // only when their flag is "1".
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;


        // The code column shows only when the code flag is "1" and the character at index 11 of
        // the agent's IMP string is "1". That string must be at least 12 characters long, or
        // substring throws. The column width is piUSUCod, plus 4 when plUSUImpPress is set.
        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;

                if (plUSUImpPress) {
                    piWLIN[0] += 4;
                }
            }
        }


        if (piWLIN[0] != 0)
        {
            pcWTITU = "CODIGO";

            // The heading is forced to exactly the code width: a width of 4 gives "CODI", a width
            // of 10 pads "CODIGO" with spaces to 10.
            if (piWLIN[0] > pcWTITU.length()) {
                pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0,piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIDes.trim().equals("1")) {
            String cVar;
            piWLIN[2] = 25 ;
            cVar = "DESCRIPCION";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }




        if (pcIExi.trim().equals("1")) {
            String cVar;
            piWLIN[4] = 7 ;
            cVar = "CANTIDAD";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            String cVar;
            piWLIN[6] = 4 ;
            cVar = "AGRU";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIRes.trim().equals("1")) {
            String cVar;
            piWLIN[8] = 6 ;
            cVar = "RESTO ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcITar.trim().equals("1")) {
            String cVar;
            piWLIN[10] = 6 ;
            cVar = "TARIFA";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }


        if (pcIImp.trim().equals("1")) {
            String cVar;
            piWLIN[12] = 7 ;
            cVar = "IMPORTE ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIUnd.trim().equals("1")) {
            String cVar;
            piWLIN[14] = 3 ;
            cVar = "UND";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }


        // The heading is always exactly 60 characters. With every column on and a code width of 6,
        // the widths add up to 72 (6+1+25+1+7+1+4+1+6+1+6+1+7+1+3+1), so the last 12 characters,
        // part of IMPORTE and all of UND, are cut off.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0,60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU,60);
        }


    }//Fin CargaCABEBT

}//FIN
