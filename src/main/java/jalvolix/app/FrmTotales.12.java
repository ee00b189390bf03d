package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.util.Locale;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.MdShared;
import jalvolix.beans.NEClientes;
import jalvolix.beans.PedidosCab;

public class FrmTotales extends Activity {

	private GestorTmpImp gestorIMP;
	private GestorEntrega gestorENT;
	private PedidosCab oPedidosCab;
	private NEClientes oNECli;
	private Cliente oCliente;
	private Entrega oEntrega;
	private int piDE;
	private String pcCli;
	private String pcDos;
	private boolean plSWFR;
	private String pcNomFac="";
	private String pcNomLogo="";
	private String pcWTITU="";
	private String pcShLicencia;
	private boolean plSD;
	private String pcTXTCAB1="";
	private String pcTXTCAB2="";
	private String pcTXTCAB3="";
	private String pcTXTCAB4="";
	private String pcTXTCAB5="";
	private String pcNomSerie;
	
	private Font arialSmall;
	private Font arial;
	private Font arial15;


	// metodos sobre element
	private Element TituPie() {
		PdfPTable datatablePie = new PdfPTable(new float[] { 9,7,9,6,9,6,9,14 });
		datatablePie.setWidthPercentage(100);
		PdfPCell cell;

		cell = new PdfPCell(new Paragraph(" Subtotales", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" Dto./Qto.", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" Bases", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		// Licence GDT shows IGIC labels instead of IVA. The cell count stays the same either way.
		if (pcShLicencia.trim().equals("GDT")) {
			cell = new PdfPCell(new Paragraph(" % IGIC", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
			cell = new PdfPCell(new Paragraph(" Imp.IGIC", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
		} else {
			cell = new PdfPCell(new Paragraph(" % IVA", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
			cell = new PdfPCell(new Paragraph(" Imp.IVA", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
		}
		cell = new PdfPCell(new Paragraph(" % RE", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" Impte.RE", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" TOTAL "+oPedidosCab.getDocDoc(), arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		return datatablePie;
	}

	/**
	 * One row of totals values. It uses the same column widths as TituPie so the values line up
	 * under the header labels. Cells have no border and are right-aligned, and the last one uses
	 * the larger font.
	 */
	private Element PIEPDF(String cS1AlbaCesPie,String cS2BaseImp,String cS3DtoPcs,String cS4Por,String cS5ImpIva,String cS6ImpRec,String cS7Pvp,String cS8Nombre) {
		PdfPTable datatablePie = new PdfPTable(new float[] { 9,7,9,6,9,6,9,14 });
		datatablePie.setWidthPercentage(100);
		PdfPCell cell;
		cell = new PdfPCell(new Paragraph(cS1AlbaCesPie, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS2BaseImp, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS3DtoPcs, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS4Por, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS5ImpIva, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS6ImpRec, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS7Pvp, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS8Nombre, arial15));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		return datatablePie;
	}
	
	/**
	 * Empty cell with no padding and a 0.3 border, spanning the given number of columns and rows.
	 */
	private PdfPCell createCell(int pintColspan, int pintRowspan) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setBorderWidth(.3f);
		cell.setColspan(pintColspan);
		cell.setRowspan(pintRowspan);
		return (cell);
	}
	/**
	 * Sets the PDF and logo file paths inside the app's external files directory, creating the
	 * directory first if it does not exist. Returns false only if an exception is thrown.
	 */
	private boolean CargaPath(){

		boolean lRes=false;
		File file;
		try
		{
			String NombreDirectorio = this.getExternalFilesDir(null)+ "/"+"MiBaseDeDatos/";
			file = new File(NombreDirectorio);
			if(!file.exists()){
				System.out.println("creando directorio: "+ "MiBaseDeDatos");
				file.mkdirs();
			}

			pcNomFac=file.getAbsolutePath()+"/infoDocu.pdf";
			pcNomLogo=file.getAbsolutePath()+"/logo.jpg";

			lRes=true;
		}
		catch (Exception e)	{
		}
		return lRes;
	}
	/**
	 * Must run before TituPie or CargaCABE1, since both call trim() on the licence. Missing values
	 * default to "" and false.
	 */
	public void leeParametros(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia=prefe.getString("licencia", "");
		plSD=prefe.getBoolean("sdBD", false);
		
	}

	/**
	 * Builds the temporary print rows for the document header: "C" rows for the header block, "D"
	 * rows for the customer block and one "F" row for the title. Returns false if anything throws;
	 * rows already written by GrabaTmp stay in place.
	 */
	private boolean CargaCABE1() {
		boolean lRes=true;
		int li;
		String cDato;
		String cDato1;
		String cDato2;
		String cDato3;
		boolean lMisma;

		try
		{
			if (!pcTXTCAB1.trim().equals(""))
				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0.f);
			
			if (!pcTXTCAB2.trim().equals(""))
				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0.f);
			
			if (!pcTXTCAB3.trim().equals(""))
				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0.f);
			
			if (!pcTXTCAB4.trim().equals(""))
				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0.f);

			if (!pcTXTCAB5.trim().equals(""))
				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0.f);
			
			// These licence codes add blank 60-character rows under index 5, after any custom
			// header text, so the date row starts lower down.
			if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
			if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")) {
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
			}
			
			cDato="Fecha :"+oPedidosCab.getFecha()+" "+oPedidosCab.getHoraMov();
			cDato1=MdShared.LPAD(cDato,60);
			gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","",0.f);

			cDato2=pcNomSerie+" "+oPedidosCab.getPedido().trim();
			cDato2=MdShared.RPAD(cDato2,60);
			gestorIMP.GrabaTmp("C",7,"s",Filtro(cDato2),"","","","","","","","","",0.f);
			// 23 spaces, the 13-character label and 17 spaces make 53 characters.
			cDato2=MdShared.Repite(" ", 23)+"C L I E N T E"+MdShared.Repite(" ", 17);
			gestorIMP.GrabaTmp("C",8,"s",cDato2,"","","","","","","","","",0.f);

			// Under licence GRE a customer of type 9 is switched to the branch that prints names
			// and addresses from the order header instead of the customer record.
			if (!plSWFR && oCliente.getTipoCli()==9 && pcShLicencia.trim().equals("GRE"))
				plSWFR=true;
			
			if (!plSWFR) {
				cDato2=Filtro(oCliente.getNomFis());
				// With pcDos "1" only the name row, with the customer code appended, is written.
				// With "0" the address rows 2 to 4 follow. Any other value writes neither.
				if (pcDos.trim().equals("1"))
					cDato2=Filtro(oCliente.getNomFis())+"("+oCliente.getCodigo()+")";
				gestorIMP.GrabaTmp("D",1,"",cDato2,"","","","","","","","","",0.f);
				if (pcDos.trim().equals("0")) {
					cDato2=oCliente.getSigla().trim()+" "+Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero();
					gestorIMP.GrabaTmp("D",2,"",cDato2,"","","","","","","","","",0.f);
					cDato2=oCliente.getCodPos()+" "+Filtro(oCliente.getPoblacion())+"   Tlf:"+oCliente.getTelefono1();
					gestorIMP.GrabaTmp("D",3,"",cDato2,"","","","","","","","","",0.f);
					cDato2="     "+oCliente.getCodigo();
					if (piDE!=0)
						cDato2=cDato2+"/"+String.format(Locale.getDefault(), "%03d", piDE);
					// A non-empty supplier replaces the whole code, including any delivery suffix,
					// with the value from oNECli, so oNECli must be set on this path.
					if (!oPedidosCab.getProveedor().trim().equals("")) 
						cDato2=oNECli.getCodOrigen();
					cDato3=Filtro(oCliente.getProvincia())+" Cod:"+cDato2.trim()+"  CIF:"+oCliente.getCif();
					gestorIMP.GrabaTmp("D",4,"",cDato3,"","","","","","","","","",0.f);
				}
				cDato1=MdShared.RPAD(Filtro(oCliente.getNomCom()),40);
				// Delivery points are looked up by customer and a three-digit key, so piDE 7
				// becomes "007".
				oEntrega=gestorENT.lee(pcCli,String.format(Locale.getDefault(), "%03d", piDE));
				if (oEntrega!=null) {
					// A difference in any of these fields prints the separate delivery block in
					// rows 5 to 7. If they all match, or no delivery record exists, row 5 holds
					// only the commercial name.
					lMisma=true;
					if (!oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))		 		// Siglas
						lMisma=false;
					if (!oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))	 	// Calle
						lMisma=false;
					if (!oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))	 		// Número
						lMisma=false;
					if (!oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim())) 	 		// CP
						lMisma=false;
					if (!Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))	 // Calle
						lMisma=false;
					if (!Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim()))) 	 // Poblacion
						lMisma=false;
					if (!lMisma) {
							// "Entrega" (7 characters) plus 13 spaces gives the same 20-character
							// indent used for the name in the other branches. With the
							// 40-character padded name that is 60 characters, and the cut keeps it
							// at 60.
							cDato="Entrega"+MdShared.Repite(" ", 13)+cDato1;
							cDato=Filtro(cDato);
							if (cDato.length()>60)
								cDato=cDato.substring(0,60);
							gestorIMP.GrabaTmp("D",5,"s",cDato,"","","","","","","","","",0.f);

							cDato=oEntrega.getSigla().trim()+" "+Filtro(oEntrega.getDomicilio().trim());
							if (!cDato.trim().equals(""))
								cDato=cDato+",";
							cDato3=cDato+Filtro(oEntrega.getNumero());
							li=6;
							// A blank delivery street row is skipped rather than written empty.
							if (!cDato3.trim().equals(""))
								gestorIMP.GrabaTmp("D",li,"",cDato3,"","","","","","","","","",0.f);
							cDato=oEntrega.getCodPos().trim()+" "+Filtro(oEntrega.getPobla().trim());
								if (!oEntrega.getTlf1().trim().equals(""))
									cDato=cDato+" Tlf:"+Filtro(oEntrega.getTlf1().trim());
							li=7;
							if (!cDato.trim().equals("")) {
								cDato3=MdShared.RPAD(cDato,60);
								gestorIMP.GrabaTmp("D",li,"s",cDato3,"","","","","","","","","",0.f);
							}
					}
					else {
						// Indents the 40-character name by 20 spaces, giving 60 characters.
						cDato1=MdShared.Repite(" ", 20)+cDato1;
						gestorIMP.GrabaTmp("D",5,"s",cDato1,"","","","","","","","","",0.f);
					}
				}
				else {
					cDato1=MdShared.Repite(" ", 20)+cDato1;
					gestorIMP.GrabaTmp("D",5,"s",cDato1,"","","","","","","","","",0.f);
				}
			}
			else {
				cDato2=Filtro(oPedidosCab.getNomFis());
				if (pcDos.trim().equals("1"))
					cDato2=oPedidosCab.getNomFis()+"(Nueva Alta)";
				// Under GRE the printed name is always this fixed text, even when pcDos is "1".
				if (pcShLicencia.trim().equals("GRE"))
					cDato2="VENTAS CONTADO";
				gestorIMP.GrabaTmp("D",1,"",cDato2,"","","","","","","","","",0.f);
				if (pcDos.trim().equals("0")) {
					// Row 2 is still written, empty, when there is no street, so the later rows
					// keep their positions.
					if (oPedidosCab.getFDom().trim().equals(""))
						cDato2="";
					else {
						cDato2=oPedidosCab.getFSigla().trim()+" "+oPedidosCab.getFDom().trim();
						// The comma is added only when both a street and a number are present.
						if (!cDato2.trim().equals("") && !oPedidosCab.getFNum().trim().equals(""))
							cDato2=cDato2+",";
					
						cDato2=cDato2+oPedidosCab.getFNum();
						if (cDato2.length()>60)
							cDato2=cDato2.substring(0,60);
					}

					li=2;
					gestorIMP.GrabaTmp("D",li,"",cDato2,"","","","","","","","","",0.f);
					cDato2=oPedidosCab.getFCodPo()+" "+oPedidosCab.getFPob();
					if (!oPedidosCab.getPedidoNE().trim().equals(""))
						cDato2=cDato2+"   Tlf:"+oPedidosCab.getPedidoNE();

					if (cDato2.length()>60)
						cDato2=cDato2.substring(0,60);
					gestorIMP.GrabaTmp("D",3,"",cDato2,"","","","","","","","","",0.f);

					cDato2=Filtro(oPedidosCab.getFProv());
					// The CIF is left out under GRE.
					if (!pcShLicencia.trim().equals("GRE"))
						cDato2=cDato2+"  CIF:"+oPedidosCab.getNIF();
					gestorIMP.GrabaTmp("D",4,"",cDato2,"","","","","","","","","",0.f);
				}
				cDato1=MdShared.RPAD(Filtro(oPedidosCab.getNomCom()),40);
				cDato1=MdShared.Repite(" ", 20)+cDato1;
				gestorIMP.GrabaTmp("D",5,"s",cDato1,"","","","","","","","","",0.f);
			}

			// The title row is always exactly 60 characters, either cut or padded.
			if (pcWTITU.length()>60)
				pcWTITU=pcWTITU.substring(0,60);
			else
				pcWTITU=MdShared.RPAD(pcWTITU,60);
			gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","",0.f);
		}
		catch (Exception e)
		{lRes=false;}

		return lRes;
	}



}
