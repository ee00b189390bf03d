package jalvolix.app;

import android.app.Activity;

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

public class FrmImpriPrecarga extends Activity {
	private static String pcNomFichero;
	private String pcNomLogo;
	private Agente oAgente;
	private String pcIAgr;
	private String pcICod;
	private String pcIDes;
	private String pcIExi;
	private String pcIImp;
	private String pcIRes;
	private String pcITar;
	private String pcIUnd;
	private int piUSUCod;
	private boolean plUSUImpPress;
	private String pcWTITU = "";
	/**
	 * CargaCABEBT and CargaCABEBT2 use slots 0 to 15.
	 */
	private int[] piWLIN = new int[50];
	/**
	 * Index 0 is not read by TituLin; slots 1 to 8 hold the column titles.
	 */
	private String[] listaCampos = new String[9];
	private Font arial15;
	private Font arial;
	private Font arialSmall;
	private String pcNomFac;
    private boolean plSD;
	/**
	 * Must be set before any row or title is built, because it decides the column count in both
	 * LINEAPDF and TituLin.
	 */
	public int piNumCamposMinimo = 0;

	/**
	 * The page header is a one-column table: the document-type block, then the column-title row
	 * below it.
	 */
	private Element CABPDF(int iPag){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100.0f);
		table.getDefaultCell().setBorderWidth(0.5f);
		Element element;
		element = TipoDocu(iPag);
		PdfPCell cell = createCell(1, 1);
		cell.addElement(element);
		table.addCell(cell);
		PdfPTable wTable = (PdfPTable) TituLin();
		cell = new PdfPCell(wTable);
		cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
		return table;
	}

	private Element LINEAPDF(String c1, String c2, String c3, String c4,
							 String c5, String c6,
			String c7, String c8){
		float[] columnWidths = new float[]{9f, 35f, 6f };

        // The widths array length sets the number of columns. Values 1 to 3, and any value outside
        // 1 to 8, keep the three default columns. TituLin repeats this switch, so change both
        // together.
        switch (piNumCamposMinimo) {
            case 1: columnWidths = new float[]{9f, 35f, 6f };break;
            case 2: columnWidths = new float[]{9f, 35f, 6f };break;
            case 3: columnWidths = new float[]{9f, 35f, 6f };break;
            case 4: columnWidths = new float[]{9f, 35f, 6f, 16f };break;
            case 5: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f };break;
            case 6: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f };break;
            case 7: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f };break;
            case 8: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };break;
        }

        PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100.0f);

		PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cell);

        // Each optional cell is added only when piNumCamposMinimo reaches its position, so for 4
        // to 8 the cell count matches the widths array.
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            table.addCell(cell);
        }

		if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 7) {
            Image img = null;
            // The image file is looked up by the name in c7, under Pictures on external storage or
            // directly in the app's data folder.
            try {
                String pcNomImagen;
                if (plSD) {
                    File Dir1 = new File(getExternalFilesDir(null)+ "/MiBaseDeDatos/Pictures/");
                    pcNomImagen=Dir1.getAbsolutePath() + "/" + c7;
                } else {
                    File Dir1 = new File(getFilesDir().getParentFile().getPath() + "/");
                    pcNomImagen=Dir1.getAbsolutePath() + "/" + c7;
                }
                img = Image.getInstance(pcNomImagen);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If loading failed for any of the caught reasons, img stays null and c7 is printed as
            // plain text.
            if (img != null) {
                // The chunk offsets place the image 5 points right and 5 points down from the text
                // position.
                cell.addElement(new Chunk(img, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(c7, arial));
                cell.setBorderWidth(0.0f);
                cell.setBorderWidthLeft(0.0f);
                cell.setBorderWidthRight(0.0f);
                cell.setBorderWidthTop(0.0f);
                cell.setBorderWidthBottom(0.0f);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            }
            table.addCell(cell);
        }

		if (piNumCamposMinimo >= 8) {
			cell = new PdfPCell(new Paragraph(c8, arial));
			cell.setBorderWidth(0.0f);
			cell.setBorderWidthLeft(0.0f);
			cell.setBorderWidthRight(0.0f);
			cell.setBorderWidthTop(0.0f);
			cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			table.addCell(cell);
		}
        return table;
	}

	private Element TipoDocu(int iPag){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100.0f);

		PdfPCell cell;
		cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
		cell.setPadding(2f);
		cell.setGrayFill(0.85f);
		cell.setBorderWidth(0.3f);
		table.addCell(cell);

		cell = new PdfPCell();
		cell.setBorderWidth(0.3f);
		// 72 points keeps the header block the same height on every page.
		cell.setFixedHeight(72f);

		//De aqui apartir se informa la cabecera no la linea de tirular si la hubiera
		String c1;
		String c2;
		String c3;

		c1 = "Listado de Precarga del "+FrmImpriPrecarga.getFechaActual();
		// oAgente must be set before this runs. %3d right-aligns in three places, so code 7 prints
		// as "  7".
		c2 = "Agente: "+String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+
				" - "+oAgente.getNom();
		// The agent line is passed through RPAD with length 195.
		c2 = MdShared.RPAD(c2,195);
		// The page number uses the same three-place format as the agent code.
		c3 = "Página: "+String.format(Locale.getDefault(),"%3d",iPag);

		Paragraph p = new Paragraph();
		p.add(new Phrase(c1+"\n", arial15));
		p.add(new Phrase(c2+"\n", arial));
		p.add(new Phrase(c3+"\n", arial));
		cell.addElement(p);
		table.addCell(cell);

		return table;
	}

	private Element TituLin(){
        float[] columnWidths = new float[]{9f, 35f, 6f };

        switch (piNumCamposMinimo) {
            case 1: columnWidths = new float[]{9f, 35f, 6f };break;
            case 2: columnWidths = new float[]{9f, 35f, 6f };break;
            case 3: columnWidths = new float[]{9f, 35f, 6f };break;
            case 4: columnWidths = new float[]{9f, 35f, 6f, 16f };break;
            case 5: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f };break;
            case 6: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f };break;
            case 7: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f };break;
            case 8: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };break;
        }

        PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100.0f); // Width 100%

        PdfPCell cell;
        // Titles are read from listaCampos[1] onward, and slot 0 is not used. The alignments
        // (right, left, right, left, then right) match the data cells in LINEAPDF.
        cell = new PdfPCell(new Paragraph(listaCampos[1],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[4],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        // Titles 5 onward are added only up to piNumCamposMinimo. An empty title is skipped rather
        // than given a blank cell.
        for (int i = 5; i <= piNumCamposMinimo; i++) {
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2f);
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
	 * The footer is a single borderless cell, right-aligned, that prints c1.
	 */
	private Element PIEPDF(String c1, String c2, String c3, String c4,
						   String c5, String c6,
			String c7, String c8){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100.0f);

		PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
		cell.setBorderWidth(0.0f);
		cell.setBorderWidthLeft(0.0f);
		cell.setBorderWidthRight(0.0f);
		cell.setBorderWidthTop(0.0f);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		table.addCell(cell);

		return table;
	}

	/**
	 * Zero padding lets the nested table inside fill the cell edge to edge.
	 */
	private PdfPCell createCell(int colspan, int rowspan){
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0.0f);
		cell.setBorderWidth(0.3f);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		return cell;
	}

    /**
     * Builds the PDF and logo paths. pcNomFichero must be non-null before this runs, because the
     * first trim() is outside any try. Returns true only once both paths are set; any exception
     * while preparing the directory leaves the result false.
     */
    private boolean CargaPath(){
		boolean lRes = false;
        pcNomFichero.trim();
        String pcNomFich = "";
        try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			Date fecha = new Date();
            // The file name ends in the current date, as in "name-YYYY_MM_DD.pdf". If formatting
            // fails, the bare trimmed name is used instead.
            pcNomFich = pcNomFichero.trim()+"-"+sdf.format(fecha);
        } catch (Exception ignored) {
            pcNomFich = pcNomFichero.trim();
        }

		try {
			if (this.plSD){
				// On external storage, mkdirs() also creates any missing parent folders. The
				// internal branch below uses mkdir(), which creates only the last level.
				File Dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
				if (!Dir.exists()) {
					System.out.println("creando directorio: MiBaseDeDatos");
					Dir.mkdirs();
				}
				pcNomFac = Dir.getAbsolutePath()+"/"+pcNomFich+".pdf";
                pcNomLogo = Dir.getAbsolutePath()+"/logo.jpg";
                lRes = true;
            } else {
				File Dir = new File(getFilesDir().getParentFile().getPath()+ "/databases/");
				if (!Dir.exists()) {
                    System.out.println("creando directorio: databases");
                    Dir.mkdir();
                }
                pcNomFac = Dir.getAbsolutePath()+"/"+pcNomFich+".pdf";
                pcNomLogo = Dir.getAbsolutePath()+"/logo.jpg";
                lRes = true;
            }
		} catch (Exception ex) {
		}
		return lRes;
	}

	/**
	 * Builds a fixed-width text title line. Each column's width goes in an even slot of piWLIN,
	 * and the one-space gap after it goes in the odd slot that follows.
	 */
	private void CargaCABEBT(){
		String cVar;

		pcWTITU = "";
		piWLIN[0] = 0;
		piWLIN[1] = 0;
		//Vemos si hay codigo y los 4 ultimo digitos lo cargamos
		if (( pcICod.trim().equals("1") ) && ( oAgente.getIMP().substring(11,12).trim().equals("1") )){
			piWLIN[0] = piUSUCod;
			// The code width is piUSUCod plus 4 when plUSUImpPress is set. If the width is 6 or
			// less, "CODIGO" is cut to fit, for example width 4 gives "CODI".
			if ( plUSUImpPress ) piWLIN[0] = piWLIN[0] + 4;
		}
		if (piWLIN[0] != 0) {
			cVar = "CODIGO";
			if ( piWLIN[0] > cVar.length() ){
				pcWTITU = MdShared.RPAD(cVar, piWLIN[0]);
			} else{ pcWTITU = cVar.substring(0,piWLIN[0]); }
			piWLIN[1] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if ( pcIDes.trim().equals("1") ){
			piWLIN[2] = 25 ;
			cVar = "DESCRIPCION";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIExi.trim().equals("1") ){
			piWLIN[4] = 7;
			cVar = "CANTIDAD";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIAgr.trim().equals("1")  ){
			piWLIN[6] = 4;
			cVar = "AGRU";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIRes.trim().equals("1") ){
			piWLIN[8] = 6 ;
			cVar = "RESTO ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcITar.trim().equals("1")){
			piWLIN[10] = 6;
			cVar = "TARIFA";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIImp.trim().equals("1")){
			piWLIN[12] = 7;
			cVar = "IMPORTE ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIUnd.trim().equals("1") ){
			piWLIN[14] = 3;
			cVar = "UND";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		// With every column except code on, the widths add up to 25+7+4+6+6+7+3 plus 7 gaps, which
		// is 65. The title is then cut to 60, which drops most of "UND".
		if ( pcWTITU.length() > 60 ){
			pcWTITU = pcWTITU.substring(0,60);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,60);
		}
	}

	/**
	 * Same as CargaCABEBT, except the description is 20 wide and the title is 48 characters. With
	 * every column except code on, the line comes to 60 and is cut to 48.
	 */
	private void CargaCABEBT2(){
		String cVar;

		pcWTITU = "";
		piWLIN[0] = 0;
		piWLIN[1] = 0;
		//Vemos si hay codigo y los 4 ultimo digitos lo cargamos
		if (( pcICod.trim().equals("1") ) && ( oAgente.getIMP().substring(11,12).trim().equals("1") )){
			piWLIN[0] = piUSUCod;
			if ( plUSUImpPress ) piWLIN[0] = piWLIN[0] + 4;
		}
		if (piWLIN[0] != 0) {
			cVar = "CODIGO";
			if ( piWLIN[0] > cVar.length() ){
				pcWTITU = MdShared.RPAD(cVar,piWLIN[0]);
			} else{ pcWTITU = cVar.substring(0,piWLIN[0]); }
			piWLIN[1] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if ( pcIDes.trim().equals("1") ){
			piWLIN[2] = 20 ;
			cVar = "DESCRIPCION";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIExi.trim().equals("1") ){
			piWLIN[4] = 7;
			cVar = "CANTIDAD";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIAgr.trim().equals("1")  ){
			piWLIN[6] = 4;
			cVar = "AGRU";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIRes.trim().equals("1") ){
			piWLIN[8] = 6 ;
			cVar = "RESTO ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcITar.trim().equals("1")){
			piWLIN[10] = 6;
			cVar = "TARIFA";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIImp.trim().equals("1")){
			piWLIN[12] = 7;
			cVar = "IMPORTE ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIUnd.trim().equals("1") ){
			piWLIN[14] = 3;
			cVar = "UND";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if ( pcWTITU.length() > 48 ){
			pcWTITU = pcWTITU.substring(0,48);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,48);
		}
	}

}
