package jalvolix.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.MdShared;

public class FrmImpriPendCobro extends Activity implements ReceiveListener {
    private GestorTmpImp gestorIMP;
    /**
     * Static, so the base name is kept across instances of this activity within the process.
     */
    private static String pcNomFichero;
    private Font arial;
    private Font arial20;
    private LinearLayout lyEmail;
    private EditText etReceptor;
    private EditText etAsunto;
    private EditText etMensaje;
    private SQLiteDatabase db;
    private Cliente oCliente;
    private Agente oAgente;
    private String pcCodCli;
    private String pcTXTCAB1 = "";              //Configuracion impresion
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
    private String pcShLicencia;
    private int piDE;
    /**
     * Two passes. First, code unit 165 becomes "N". Second, grave and acute vowels lose their
     * accent and an apostrophe becomes a period; anything else is copied as is. For example, "José
     * Ávila's" gives "Jose Avila.s". An empty string returns empty and null throws.
     */
    private String Filtro(String cDato) {
        //limpiar de caracteres raros
        String cRes = "";
        for (int n = 0; n < cDato.length(); n++) {
            if (cDato.charAt(n) == 165) {   //Caracter 165 se sustituye por N
                cRes = cRes + "N";
            } else {
                cRes = cRes + cDato.substring(n, n + 1);
            }
        }
        //caracteres acentuados
        String cNuevaLetra = "";
        cDato = cRes;
        cRes = "";
        for (int n = 0; n < cDato.length(); n++) {
            cNuevaLetra = "";
            String cLetra = cDato.substring(n, n + 1);
            if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {
                cNuevaLetra = "a";
            }
            if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {
                cNuevaLetra = "e";
            }
            if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {
                cNuevaLetra = "i";
            }
            if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {
                cNuevaLetra = "o";
            }
            if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {
                cNuevaLetra = "u";
            }
            if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {
                cNuevaLetra = "A";
            }
            if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {
                cNuevaLetra = "E";
            }
            if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {
                cNuevaLetra = "I";
            }
            if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {
                cNuevaLetra = "O";
            }
            if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {
                cNuevaLetra = "U";
            }

            if (cLetra.trim().equals("'")) {
                cNuevaLetra = ".";
            }
            // An empty cNuevaLetra means no mapping applies. A space also lands here, since trim()
            // turns it into "", so it is copied unchanged.
            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            } else {
                cRes = cRes + cDato.substring(n, n + 1);
            }
        }
        return cRes;
    }
    /**
     * True for space (32) through tilde (126), false for control characters and DEL (127).
     */
    public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }
    /**
     * Shows the email panel and fills it in. If several CLIMAIL rows match, the last one's column
     * 3 wins; if none, the recipient is empty. Column 3 depends on the CLIMAIL column order
     * because of SELECT *. The subject takes the fiscal name from GENERAL row 1.
     */
    private void EnviarEmail() {
        String cEmail = "";
        String cEmpresa = "";
        lyEmail.setVisibility(LinearLayout.VISIBLE);
        String cQuery = "SELECT * From CLIMAIL where fcEMCod = ? AND fiEMDE = " + piDE;
        Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
        if (rdr1.moveToFirst()) {
            do {
                cEmail = rdr1.getString(3);
            } while (rdr1.moveToNext());
        }
        rdr1.close();
        cQuery = "SELECT fcGenNomFiscal From GENERAL WHERE fiGenCod = 1";
        Cursor rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                cEmpresa = rdr.getString(0);
            } while (rdr.moveToNext());
        }
        rdr.close();
        etReceptor.setText(cEmail.trim());
        etAsunto.setText("Recibo de Cobro " + cEmpresa.trim());
        etMensaje.setText("Documento contenido en fichero adjunto.");
    }
    protected void SendEmail() {
        final String[] recipients = {etReceptor.getText().toString()};
        // setType clears the mailto: data given to the constructor, so the chooser matches apps on
        // the MIME type alone.
        final Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        // Lets the chosen mail app read the attached content URI.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

        File f = new File(pcNomFac);
        // The authority string must match the FileProvider declared for this app, and the file
        // must lie under a path that provider exposes, or getUriForFile throws
        // IllegalArgumentException. pcNomFac must already be set by CargaPath; a null path throws
        // at new File.
        Uri contentUri = FileProvider.getUriForFile(FrmImpriPendCobro.this, "jalvolix.app.provider", f);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FrmImpriPendCobro.this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Full PDF path, set by CargaPath and read by SendEmail.
     */
    private String pcNomFac;
    private String pcNomLogo;
    /**
     * Page header. Cells fill left to right, so document type and client share the first row, then
     * the agent row and the column titles each span both columns.
     */
    private Element CABPDF(int iPag) {
        int numColumns = 2;
        PdfPCell cell;
        //Tabla de datos
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        table.getDefaultCell().setBorderWidth(0.5f);
        Element element;
        //Tipo documento
        element = TipoDocu();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        //Datos cliente
        element = DatosCli();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        //Agente
        element = Agente(iPag);
        PdfPCell cell3 = createCell(2, 1);
        cell3.addElement(element);
        table.addCell(cell3);
        //Titulo
        PdfPTable wTable = (PdfPTable) TituLin();
        // Wrapping the five-column title table in a cell keeps its widths independent of the outer
        // two columns.
        cell3 = new PdfPCell(wTable);
        cell3.setColspan(2);
        cell3.setBorderWidth(0.3f);
        table.addCell(cell3);
        return table;
    }
    /**
     * One detail row, no borders. Relative widths 35:12:12:12:12 must match TituLin so values sit
     * under their titles: of 83 units the document gets about 42% of the page and each amount
     * about 14.5%.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5) {
        PdfPCell cell;
        //Linea
        float[] colWidth = new float[]{35f, 12f, 12f, 12f, 12f};
        PdfPTable table = new PdfPTable(colWidth);
        table.setWidthPercentage(100f);
        //documento
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        //importe
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //cobrado
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //efectivo
        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Pendiente
        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }
    private Font arialSmall;
    /**
     * The fixed height of 72 keeps both header boxes aligned. c2 and c3 are empty lines so the
     * date falls on the fourth line. The date and time are taken when the PDF is built.
     */
    private Element TipoDocu() {
        int numColumns = 1;
        PdfPCell cell;
        //Tabla de documento
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        //Titulo tipo de documento
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);
        String c1 = "Recibo de cobro";
        String c2 = "";
        String c3 = "";
        String c4 = "Fecha:    " + getFechaActual() + " " + getHoraActual();
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    private Element DatosCli() {
        int numColumns = 1;
        PdfPCell cell;
        //Tabla de cliente
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        //Titulo datos cliente
        cell = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(137);
        String c1 = oCliente.getNomFis();
        String c2 = oCliente.getNomCom();
        String c3 = oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
        String c4 = oCliente.getCodPos() + " " + oCliente.getPoblacion() + "   Tlf:" + oCliente.getTelefono1();
        String c5 = oCliente.getProvincia();
        // %3d pads with spaces, so DE 5 prints as "  5", unlike the zero-padded "%03d" used in the
        // print table.
        String c6 = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE());
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        p.add(new Phrase(c5 + "\n", arial));
        p.add(new Phrase(c6 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * The name is right-padded to 193 characters to push the page number toward the right edge.
     * Leading 9 keeps the line inside the fixed 16-point height.
     */
    private Element Agente(int iPag) {
        float fontSize = (float) 9;
        int numColumns = 1;
        PdfPCell cell;
        //Tabla de agente
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        cell = new PdfPCell();
        cell.setPadding(2);
        cell.setBorderWidth(0f);
        cell.setFixedHeight(16);
        String c1 = MdShared.RPAD(String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom(), 193);
        String c2 = "Página: " + String.format(Locale.getDefault(), "%3d", iPag);
        Paragraph info = new Paragraph(c1 + c2, arial);
        info.setLeading(fontSize);
        cell.addElement(info);
        table.addCell(cell);
        return table;
    }
    /**
     * Column title row. Its widths must stay equal to those in LINEAPDF.
     */
    private Element TituLin() {
        //Linea titulo
        float[] colWidth = new float[]{35f, 12f, 12f, 12f, 12f};
        PdfPTable table = new PdfPTable(colWidth);
        table.setWidthPercentage(100f);
        PdfPCell cell;
        cell = new PdfPCell(new Paragraph(" Documento", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        //Importe
        cell = new PdfPCell(new Paragraph(" Importe", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Cobrado
        cell = new PdfPCell(new Paragraph(" Cobrado", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Efectivo
        cell = new PdfPCell(new Paragraph(" Efectivo", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Pendiente
        cell = new PdfPCell(new Paragraph(" Pendiente", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }
    /**
     * Zero padding lets nested tables fill the cell edge to edge.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);

        return cell;
    }
    /**
     * Builds the PDF path as pcNomFichero + "-yyyy_MM_dd" + ".pdf" in MiBaseDeDatos under the
     * app's external files dir, and the logo path in the same folder. Two runs on the same day
     * with the same base name give the same path. Returns false only if building the paths throws.
     */
    private boolean CargaPath() {
        String pcNomFich;
        pcNomFichero.trim();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            Date now = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch (Exception e) {
            pcNomFich = pcNomFichero.trim();
        }
        boolean lRes = false;
        try {
            File direct = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!direct.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                direct.mkdirs();
            }
            pcNomFac = direct.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = direct.getAbsolutePath() + "/logo.jpg";
            lRes = true;
        } catch (Exception e) {
        }
        return lRes;
    }
    private boolean CargaCABE1() {
        boolean lRes = true;
        try {
            if (!pcTXTCAB1.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB2.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB3.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB4.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB5.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0);
            }
            // These licences get two blank 60-space header lines, both stored with number 5, the
            // same number as pcTXTCAB5.
            if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            //Fecha
            String cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // Left padding to 60 puts the date at the right edge of the line.
            String cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            //Titulo
            String cDato2 = MdShared.Repite(" ", 22) + "RECIBO DE COBRO" + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("C", 7, "s", cDato2, "", "", "", "", "", "", "", "", "", 0);
            //Cliente
            String cDato3 = Filtro(oCliente.getNomFis());
            gestorIMP.GrabaTmp("D", 1, "", cDato3, "", "", "", "", "", "", "", "", "", 0);
            String cDato4 = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            gestorIMP.GrabaTmp("D", 2, "", cDato4, "", "", "", "", "", "", "", "", "", 0);
            String cDato5 = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
            gestorIMP.GrabaTmp("D", 3, "", cDato5, "", "", "", "", "", "", "", "", "", 0);
            String cDato6 = "     " + oCliente.getCodigo();
            // The suffix is zero padded to three digits, e.g. piDE 7 gives "/007"; with piDE 0 no
            // suffix is added.
            if (piDE != 0) { //Hay delegacion
                cDato6 = cDato6 + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }
            // trim() removes the five leading spaces of cDato6, so only the code and any
            // delegation suffix follow "Cod:".
            String cDato7 = Filtro(oCliente.getProvincia()) + " Cod:" + cDato6.trim() + "  CIF:" + oCliente.getCif();
            gestorIMP.GrabaTmp("D", 4, "", cDato7, "", "", "", "", "", "", "", "", "", 0);
            String cNomComImp = MdShared.RPAD(oCliente.getNomCom(), 40);
            String cDato8 = MdShared.Repite(" ", 20) + cNomComImp;
            gestorIMP.GrabaTmp("D", 5, "s", cDato8, "", "", "", "", "", "", "", "", "", 0);
            //Agente
            String cDato9 = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            String cDato10 = MdShared.RPAD(cDato9, 60);
            gestorIMP.GrabaTmp("D", 6, "s", cDato10, "", "", "", "", "", "", "", "", "", 0);
            //Titulo
            String cDato11 = "        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato11, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

}
