package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/**
 * Activity that builds the inventory listing both as a PDF with iText and as fixed-width title
 * lines for the BT printer.
 */
public class FrmImpriInven extends Activity  implements ReceiveListener {

    private Agente oAgente;
    private final String listaCampos[];
    private boolean plUSUImpPress;
    private int piUSUCod;
    public int piNumCamposMinimo;

    private Handler handler = null;
    private boolean plEmpieza=false;

    private String
            pcWTITU;
    private static String
            pcNomFichero;
    private String
            pcNomFac,
            pcNomLogo;
    private final int[] piWLIN;

    private Font arial;
    private Font arialSmall;
    private Font arial15;

    InputStream mmInputStream;
    OutputStream mmOutputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;
    private ProgressDialog progress;

    private String
            pcICod,
            pcIDes,
            pcIExi,
            pcIAgr,
            pcIUnd,
            pcIRes,
            pcITar,
            pcIImp;


    /**
     * Starts a worker thread that polls mmInputStream and splits incoming bytes into lines at
     * '\n'. The loop ends when stopWorker is set, when the thread is interrupted, or when a read
     * throws IOException. mmInputStream, mmOutputStream and progress must be set before this is
     * called.
     */
    void beginListenForData() {
        try {
            // This local Handler hides the field of the same name. It binds to the calling
            // thread's Looper, so this method has to be called from a thread that has one, such as
            // the UI thread.
            final Handler handler = new Handler();

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {
                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if ((b == '\n')) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        // The '\n' byte itself is never stored. The position goes
                                        // back to zero so the next line starts at the beginning of
                                        // readBuffer.
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {if (plEmpieza){
                                stopWorker = true;
                                mmOutputStream.flush();
                                // *************************************************************
                                // OK, listado mandado.
                                // *************************************************************

                                progress.dismiss();
                            }

                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Blocks the calling thread. An interruption is swallowed and ends the wait early.
     */
    public void Retardo(int milisegundos){
        try{
            Thread.sleep(milisegundos);
        }catch(Exception e){

        }
    }


    private void AbrirPDF() {
        Intent AbrePDF=new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the viewer app read the content URI without any storage permission of its own.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        // pcNomFac must already be set by CargaPath.
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri,"application/pdf");
        startActivity(AbrePDF);

    }
    protected void SendEmail() {

    }

    /**
     * The page header is a one-column table that holds the document block and, under it, the row
     * of column titles from TituLin.
     */
    private Element CABPDF(int iPag) {
        //crea tabla con una celda
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        table.getDefaultCell().setBorderWidth(0.5f);

        //Crea el bloque de Tipo Documento (Incluye Agente, Fecha y Pag)
        //crea celda

        Element TD=TipoDocu(iPag);

        PdfPCell cell = createCell(1,1);
        cell.addElement(TD);
        table.addCell(cell);

        //crea bloque con la tabla de titulos de columnas
        PdfPTable table2;
        table2 = (PdfPTable) TituLin();

        cell = new PdfPCell(table2);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);


        return  table;
    }


    /**
     * Builds one detail row. The column count follows piNumCamposMinimo: values 1 to 3, and
     * anything outside 1 to 8, give three columns. Each further field from c4 to c8 gets a cell
     * only when piNumCamposMinimo reaches its position, so the number of cells matches the number
     * of widths.
     */
    private Element LINEAPDF(String c1,String c2,String c3,String c4,String c5,String c6,String c7,String c8) {
        PdfPTable table;
        float[] columnDotWidths1;

        // These relative widths must stay identical to the ones in TituLin, or the titles will not
        // line up with the data. With 8 fields the total is 9+35+6*6=80, so the description takes
        // 35/80, about 44% of the page.
        switch (piNumCamposMinimo) {
            case 1:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 2:
                columnDotWidths1 = new float[] { 9F, 35F,6F};
                break;
            case 3:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 4:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F };
                break;
            case 5:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F };
                break;
            case 6:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F,6F };
                break;
            case 7:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F };
                break;
            case 8:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F,6F };
                break;
            default:
                columnDotWidths1 = new float[] { 9F, 35F, 6F };
        }

        table = new PdfPTable(columnDotWidths1);
        table.setWidthPercentage(100);

        //aramos cada linea en celdas
        PdfPCell cell= new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell=  new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell=  new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        if(piNumCamposMinimo>=4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=5) {
            cell =  new PdfPCell(new Paragraph(c5,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=6) {
            cell =  new PdfPCell(new Paragraph(c6,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=7) {
            cell =  new PdfPCell(new Paragraph(c7,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=8) {
            cell =  new PdfPCell(new Paragraph(c8,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        return  table;
    }

    //Bloque de tipo de documento: fecha, agente y pagina
    private Element TipoDocu(int iPag)
    {
        //crea tabla con una celda
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2f);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.30f);
        table.addCell(cell);

        //forma el bloque Fecha & Pag ...
        //crea celda
        cell = new PdfPCell();
        cell.setBorderWidth(0.30f);
        // A fixed height of 72 points holds the three lines: date, agent and page.
        cell.setFixedHeight(72f);

        String valor1= "Inventario a Fecha:" +"    " + getFechaActual();
        // "%3d" pads the number to three characters, so agent 7 prints as "  7". oAgente must not
        // be null.
        String valor2= "Agente: " + String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) + " - " + oAgente.getNom();
        String valor3= "Página: " + String.format(Locale.getDefault(),"%3d",iPag);

        String valor21=MdShared.RPAD(valor2,195);

        Paragraph p= new Paragraph();
        p.add(new Phrase( valor1 + "\n",arial15 ));
        p.add(new Phrase( valor21 + "\n",arial ));
        p.add(new Phrase( valor3 + "\n",arial ));

        cell.addElement(p);
        table.addCell(cell);

        return table;//RETORNA La TABLA...
    }


    private Element TituLin() {
        float[] columnDotWidths1;

        switch (piNumCamposMinimo) {
            case 1:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 2:
                columnDotWidths1 = new float[] { 9F, 35F,6F};
                break;
            case 3:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 4:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F };
                break;
            case 5:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F };
                break;
            case 6:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F,6F };
                break;
            case 7:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F };
                break;
            case 8:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F,6F };
                break;
            default:
                columnDotWidths1 = new float[] { 9F, 35F, 6F };
        }

        PdfPTable table = new PdfPTable(columnDotWidths1);
        table.setWidthPercentage(100);


        // listaCampos is read from index 1, and indices 1 to 3 are always read. The array
        // therefore needs at least max(4, piNumCamposMinimo+1) entries.
        PdfPCell cell= new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.30f);
        cell.setGrayFill((float) 0.85);

        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.30f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell=  new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.30f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        for (int i=4; i <= piNumCamposMinimo ; i++) {
            // From index 4 on, a label that is an empty string gets no cell. A null label throws
            // here.
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2f);
                cell.setBorderWidth(0.30f);
                cell.setGrayFill((float) 0.85);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
            }

        }
        return  table;
    }



    /**
     * The footer is one full-width, right-aligned, borderless cell that shows c1.
     */
    private Element PIEPDF(String c1,String c2,String c3,String c4,String c5,String c6,String c7,String c8) {
        PdfPTable table;

        table = new PdfPTable(1);
        table.setWidthPercentage(100);

        //aramos cada linea2
        PdfPCell cell= new PdfPCell(new Paragraph(c1, arial));//01
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return  table;
    }

    /**
     * Zero padding lets a nested table fill the cell edge to edge.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Sets pcNomFac and pcNomLogo under the app's external files directory, in MiBaseDeDatos. It
     * returns true once both paths are set.
     */
    private boolean CargaPath() {

        String
                pcNomFich;

        // A null pcNomFichero throws here, outside the try, so the exception escapes the method.
        pcNomFichero.trim();
        try {

            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy_MM_dd");
            java.util.Date now = new java.util.Date();

            // The file name is the trimmed base name, a dash and the date as year_month_day. A
            // base name "INV" gives "INV-" followed by that date. Two runs on the same day produce
            // the same path.
            pcNomFich= pcNomFichero.trim() + "-" + formatter.format(now);
        }catch(Exception e){
            pcNomFich= pcNomFichero.trim();
        }

        boolean lRes = false;

        try {
            File myDir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");//creo directorio sino existe
            if (!myDir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                myDir.mkdirs();
            }

            pcNomFac = myDir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = myDir.getAbsolutePath() + "/" + "logo.jpg";

            lRes = true;
        } catch (Exception e) {
        }

        return(lRes);
    }

    //Cabecera de columnas para la impresion BT, ajustada a 60 caracteres
    private void CargaCABEBT() {
        pcWTITU = "";

        // Only the code slots are cleared here. Every other slot keeps whatever it held before
        // when its flag is not "1".
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1")) {
            // Reads the twelfth character of the agent's IMP string, so IMP must be at least 12
            // characters long. The code column appears only when both this flag and pcICod are
            // "1".
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;

                // The width is piUSUCod, plus 4 when plUSUImpPress is set and the code is
                // non-zero. For example, 5 becomes 9.
                if (plUSUImpPress && piUSUCod != 0)
                    piWLIN[0] += 4;
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU  = "CODIGO";

            // Widths above 6 pad the title. Otherwise "CODIGO" is cut to the width, so width 4
            // gives "CODI". A negative piUSUCod would make substring throw.
            if (piWLIN[0] > 6)
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            else
                pcWTITU = "CODIGO".substring(0,piWLIN[0]);

            piWLIN[1] = 1;
            pcWTITU  += " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            pcWTITU  += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU  += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU  += MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU  += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU  += MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU  += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU  += MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU  += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;

            pcWTITU  += MdShared.RPAD("TARIFA", piWLIN[10]);

            piWLIN[11] = 1;
            pcWTITU  += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU  += MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU  += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU  += MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU  += " ";
        }

        // With every field on, the widths plus separators add up to 65 plus the code column. The
        // line is therefore cut at 60, and the last titles are lost.
        if (pcWTITU.length() > 60)
            pcWTITU = pcWTITU.substring(0,60);
        else
            pcWTITU = MdShared.RPAD(pcWTITU, 60);

    }



    //Cabecera de columnas para la impresion BT, ajustada a 48 caracteres
    private void CargaCABEBT2() {
        pcWTITU = "";

        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;

                if (plUSUImpPress && piUSUCod != 0)
                    piWLIN[0] += 4;
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU  = "CODIGO";

            if (piWLIN[0] > 6)
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            else
                pcWTITU = "CODIGO".substring(0,piWLIN[0]);

            piWLIN[1] = 1;
            pcWTITU  += " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            pcWTITU  += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU  += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU  += MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU  += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU  += MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU  += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU  += MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU  += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;

            pcWTITU  += MdShared.RPAD("TARIFA", piWLIN[10]);

            piWLIN[11] = 1;
            pcWTITU  += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU  += MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU  += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU  += MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU  += " ";
        }

        // The same layout as CargaCABEBT, but cut or padded to 48 characters.
        if (pcWTITU.length() > 48)
            pcWTITU = pcWTITU.substring(0,48);
        else
            pcWTITU = MdShared.RPAD(pcWTITU, 48);

    }
}
