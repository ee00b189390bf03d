package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

public class FrmImpriEntInv extends Activity {
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    private boolean plSD, plUSUImpPress;
    private ProgressDialog progress;
    private boolean plEmpieza = false;
    private Handler handler = null;
    private Agente oAgente;
    private int piUSUCod;
    /**
     * Static, so these names and flags are shared by every instance of this activity while the
     * process lives.
     */
    private static String pcNomFichero, pcICod, pcIDes, pcIExi, pcIAgr, pcIRes
            , pcITar, pcIImp, pcIUnd;
    private String pcNomFac, pcNomLogo;
    /**************************************************************************************/

    // Anchos y separadores de las columnas de la línea.
    private int[] piWLIN = new int[50];
    private String pcWTITU = "";
    private Font arialSmall, arial, arial15;
    private String[] listaCampos = new String[9];
    /**
     * Number of line fields to print. Values 4 to 8 add columns, and anything else prints three.
     */
    public int piNumCamposMinimo = 0;

    /**
     * Set by the worker loop and from outside to stop it. It is volatile so the loop sees a change
     * made on another thread.
     */
    volatile boolean stopWorker;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;

    /**
     * Reads mmInputStream on a worker thread and collects bytes up to each newline (10). The
     * collected line is then dropped, and only an empty task is posted. When nothing is waiting
     * and plEmpieza is set, the loop ends, flushes mmOutputStream and closes the progress dialog.
     * It must be called on a thread with a Looper, since new Handler() needs one; otherwise the
     * catch below swallows the error and no worker starts.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; // This is the ASCII code for a newline

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()
                            && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);

                                        // Resetting the position starts the next line at the start
                                        // of readBuffer. The newline byte itself is never stored.
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // While plEmpieza is still false, an empty stream just loops
                                // again. The worker keeps running until data arrives, stopWorker
                                // is set or the thread is interrupted.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }

                        } catch (IOException ex) {
                            // Any read or flush error stops the worker, and nothing is reported.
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
     * Blocks the calling thread. An interruption ends the wait early and is swallowed.
     */
    public void Retardo(int milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (Exception ex) {
        }
    }

    /**
     * pcNomFac must already hold the path set by CargaPath. The authority must match the provider
     * declared for the app, and the file must lie under one of its configured paths, or
     * getUriForFile throws.
     */
    private void AbrirPDF() {
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the viewer app read the content URI without its own storage permission.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);
        // El fichero se comparte mediante el FileProvider de la aplicación
        Uri contentUri = FileProvider.getUriForFile(
                FrmImpriEntInv.this,
                "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        // Throws ActivityNotFoundException when no installed app can view PDFs.
        startActivity(AbrePDF);
    }

    /**
     * Page header: a one-column table holding the document-type block for page iPag and, below it,
     * the column titles.
     */
    private Element CABPDF(int iPag) {

        // Creamos la tabla
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);

        // Definimos las cabeceras
        Element element = TipoDocu(iPag);
        PdfPCell cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);

        // Titulo de la línea
        PdfPTable wTable = (PdfPTable) TituLin();
        cell = new PdfPCell(wTable);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        // Devolver el documento
        return table;
    }

    /**
     * Builds one detail line. The width array here must match the one in TituLin so titles and
     * values line up. Cells c4 to c8 are added only when piNumCamposMinimo reaches their position.
     * Values 1 to 3, and any value outside 1 to 8, give just code, description and quantity.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5
            , String c6, String c7, String c8) {
        Image img = null;
        Element element = null;

        // Creamos la tabla
        PdfPTable table;
        float[] piFloat;

        // Anchos de columna según el número de campos
        switch (piNumCamposMinimo) {
            case 1:
                piFloat = new float[]{9, 35, 6};
                break;
            case 2:
                piFloat = new float[]{9, 35, 6};
                break;
            case 3:
                piFloat = new float[]{9, 35, 6};
                break;
            case 4:
                piFloat = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piFloat = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piFloat = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                // Por defecto
                piFloat = new float[]{9, 35, 6};
                break;
        }
        table = new PdfPTable(piFloat);

        table.setWidthPercentage(100);

        // Código
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Descripción
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        // Cantidad
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Cuarto campo
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        // Quinto campo
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // Sexto campo
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // Imagen
        if (piNumCamposMinimo >= 7) {

            String pcNomImagen = "";

            // La imagen se busca en la carpeta de imágenes del almacenamiento externo
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
            pcNomImagen = dir.getAbsolutePath() + "/" + c7;

            // Generamos la imagen para añadirla al documento en el lugar indicado.
            try {

                // Any load failure leaves img null, and the file name is then printed as text
                // instead.
                img = Image.getInstance(pcNomImagen);

            } catch (BadElementException e) {
                // Si se produce un error aquí ponemos el nombre de la imagen
                e.printStackTrace();
            } catch (MalformedURLException e) {
                // Si se produce un error aquí ponemos el nombre de la imagen
                e.printStackTrace();
            } catch (IOException e) {
                // Si se produce un error aquí ponemos el nombre de la imagen
                e.printStackTrace();
            }

            // Comprobamos que la imagen haya sido generada
            // para añadir la imagen al documento PDF o texto con el nombre de la imagen.
            if (img != null) {
                // The image goes in as a chunk shifted 5 right and 5 down from the text position.
                cell.addElement(new Chunk(img, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(c7, arial));
                cell.setBorderWidth(0.0f);
                cell.setBorderWidthLeft(0.0f);
                cell.setBorderWidthRight(0.0f);
                cell.setBorderWidthTop(0.0f);
                cell.setBorderWidthBottom(0.0f);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            table.addCell(cell);
        }

        // Octavo campo
        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(c8, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // Añadimos la tabla a la variable element para devolver el elemento de la tabla
        element = table;

        // Devolver el documento
        return element;
    }

    /**
     * A framed block of fixed height 72 pt with a grey "Tipo documento" caption, followed by the
     * title with date, the agent and the page number. oAgente must be set before this is called.
     */
    private Element TipoDocu(int iPag) {
        String c1  = "";
        String c2  = "";
        String c3  = "";
        PdfPCell cell;

        // Creamos la tabla
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        // Tipo documento
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2f);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        // Añadir el resto de bloques del documento
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72f);

        // Asignación de variables a mostrar
        c1 = "Listado de Entrada Inventario del " + getFechaActual();
        // %3d right-aligns to three places: agent 7 gives "  7" and page 12 gives " 12". Wider
        // numbers are not cut.
        c2 = MdShared.RPAD("Agente: "
                + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - "
                + oAgente.getNom(), 195);
        c3 = "Página: " + String.format(Locale.getDefault(), "%3d", iPag);

        // Generamos el párrafo con los datos para poderlo introducir en la celda
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial15));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));

        // Añadimos el párrafo a la celda.
        cell.addElement(p);

        // Añadimos la celda a la tabla
        table.addCell(cell);

        // Devolver el documento
        return table;
    }

    private Element TituLin() {
        PdfPCell cell;
        PdfPTable table;

        // Fijamos el ancho de columnas de la tabla de detalle
        float[] piFloat;

        // Must stay the same as the widths in LINEAPDF so each title sits over its value.
        switch (piNumCamposMinimo) {
            case 1:
                piFloat = new float[]{9, 35, 6};
                break;
            case 2:
                piFloat = new float[]{9, 35, 6};
                break;
            case 3:
                piFloat = new float[]{9, 35, 6};
                break;
            case 4:
                piFloat = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piFloat = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piFloat = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                // Por defecto
                piFloat = new float[]{9, 35, 6};
                break;
        }
        table = new PdfPTable(piFloat);

        table.setWidthPercentage(100);

        // Titulos (listaCampos): los cuatro primeros siempre, el resto hasta piNumCamposMinimo
        for (int p = 1; p <= Math.max(4, piNumCamposMinimo); p++) {
            switch (p) {
                case 1:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(cell);
                    break;
                case 2:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(cell);
                    break;
                case 3:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(cell);
                    break;
                case 4:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(cell);
                    break;
                default:
                    if (!listaCampos[p].equals("")) {
                        cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                        cell.setPadding(2f);
                        cell.setBorderWidth(0.3f);
                        cell.setGrayFill(0.85f);
                        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(cell);
                    }
                    break;
            }
        }

        // Devolver las cabeceras
        return table;
    }

    /**
     * Footer with a single right-aligned cell holding c1; c2 to c8 are not printed.
     */
    private Element PIEPDF(String c1, String c2, String c3, String c4, String c5
            , String c6, String c7, String c8) {
        PdfPCell cell;

        // Creamos la tabla
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        // Código
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Devolver el documento
        return table;
    }

    /**
     * Zero padding lets a nested element fill the whole cell, with only the border drawn around
     * it.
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
     * Sets pcNomFac and pcNomLogo from pcNomFichero. It returns true once both are set and false
     * if building the paths throws. pcNomFichero must not be null, because its first trim runs
     * outside any try.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        String pcNomFich = pcNomFichero.trim();
        try {
            // Al nombre del fichero le añadimos la fecha
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date now = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch (Exception ignored) {
        }

        try {

            // When plSD is set, the files go in MiBaseDeDatos under the app's external files
            // directory, created with its parents. Otherwise they go in the databases directory
            // beside the app's files directory.
            if (plSD) {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: MiBaseDeDatos");
                    dir.mkdirs();

                }

                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;

            } else {

                File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");

                if (!dir.exists()) {
                    System.out.println("creando directorio: databases");
                    // mkdir creates only the last level; its parent is the app's data directory.
                    dir.mkdir();
                }

                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;
            }

        } catch (Exception ignored) {
        }
        return lRes;
    }

    /**
     * Builds pcWTITU, a text title, and the column layout in piWLIN. Each column uses an even slot
     * for its width and the next odd slot as a 1-character separator. Each pcI flag turns its
     * column on only when it is "1" after trimming.
     */
    private void CargaCABEBT() {

        pcWTITU = ""; // Cadena con la cabecera de la opción seleccionada.
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        // Cargamos el código pero se admite una cantidad de digitos libremente y por el usuario
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
        }

        String cVar;

        if (piWLIN[0] != 0) {
            cVar = "CODIGO";

            // With a width of 6 or less the title is cut, so a width of 4 gives "CODI". A wider
            // code column pads the title to its width.
            if (piWLIN[0] > 6) // Ampliamos el tamaño del campo en caso de ser mayor tamaño del código
            {
                cVar = MdShared.RPAD(cVar, piWLIN[0]);
            } else {
                cVar = cVar.substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            cVar = "DESCRIPCION";
            cVar = MdShared.RPAD(cVar, piWLIN[2]);
            piWLIN[3] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            cVar = "CANTIDAD";
            cVar = MdShared.RPAD(cVar, piWLIN[4]);
            piWLIN[5] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            cVar = "AGRU";
            cVar = MdShared.RPAD(cVar, piWLIN[6]);
            piWLIN[7] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            cVar = "RESTO ";
            cVar = MdShared.RPAD(cVar, piWLIN[8]);
            piWLIN[9] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            cVar = "TARIFA";
            cVar = MdShared.RPAD(cVar, piWLIN[10]);
            piWLIN[11] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            cVar = "IMPORTE ";
            cVar = MdShared.RPAD(cVar, piWLIN[12]);
            piWLIN[13] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            cVar = "UND";
            cVar = MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        // Realizamos el ajuste de la cadena a 60 caracteres
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }
}
