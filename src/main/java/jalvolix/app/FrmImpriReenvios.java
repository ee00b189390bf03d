/*
 * Builds a PDF that lists the agent's recorded documents with their amounts, then hands it to an
 * email app as an attachment. On creation the activity opens the database and reads the general
 * record and the agent. It then fills the TmpImp print table with header, body and footer rows
 * taken from TmpReenvio, and counts those rows in TestOcupa. When the user taps the email button
 * with a valid address, CargaPath sets the file paths and the CreandoPDF task renders the body
 * rows into pages with iText. SendEmail then opens the chooser. The paths, counters and fonts live
 * in shared fields, so this order of calls must hold.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpReenvios;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmImpriReenvios extends Activity {

	Context context;
	/**
	 * Shown by CreandoPDF while the PDF is written and dismissed in its onPostExecute.
	 */
	private ProgressDialog progress;
	//soporte
	private GestorBD myBDAdapter;
	/**
	 * Connection used by the table managers and TestOcupa on the UI thread; CreandoPDF opens its
	 * own, and Salida closes this one.
	 */
	private SQLiteDatabase db;

	//gestores de tablas
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorTmpImp gestorIMP;
	private GestorTmpReenvios gesTmpReenvio;
		//tablas
	private General oGeneral;
	private Agente oAgente;
	/**
	 * Agent code from the general record; zero skips loading the agent and the print rows.
	 */
	private int piAge;
	//fin bbdd
	private TextView tvNomfich, tvTitu;
	private EditText etReceptor, etAsunto, etMensaje;
	private Button btnEmail, btnSalir;
	private ImageButton imgPDF;
	private Dialog customDialog=null;

	private String pcWTITU = "";

	//Variables propias del GestorImpresion
	private final int[] piLinporPag = new int[50];

	/**
	 * piXXPapel is the agent's paper length in lines. The other counters come from TestOcupa:
	 * header, body and footer row counts, plus fixed reserves for the page break and for safety.
	 * They start at zero and are only incremented, so TestOcupa must run once per activity.
	 */
	private int piXXCab, piXXLin, piXXPie, piXXPapel, piXXCorte, piXXLibre;
	/**
	 * piHuecoP is the body room left on the first page and piHuecoG the room on a full later page.
	 * piLinYaImp is the PDF task's pointer to the next body line number to print.
	 */
	private int piHuecoP, piHuecoG, piLinYaImp;
	private final String[] pcWL = new String[50];
	private final int[] piWLIN = new int[50];
	//---> FIN GESTORIMPRESION

	//Parametros comunes (shared)
	private String pcShLicencia;
	private boolean plSD;
	/**
	 * Date and time parts cut from the Fecha and Hora extras for the title.
	 */
	private String pcaño,pcmes,pcdia,pcFecha,pchora,pcminutos,pcHora ;

	private String pcNomFichero, pcTitulo;
	/**
	 * Absolute PDF path, set by CargaPath before the task starts; read by the task, SendEmail and
	 * borrar.
	 */
	private String pcNomFac;
	private String pcNomLogo;

	private int  piUSUTipAgru, piUSUAgru, piUSUImp, piUSUTip,
		piUSUCod, piUSUCan, piUSUDes, piUSUDto, piUSUPre, piUSULot ;
	/**
	 * Stream the PdfWriter writes to; a new one is opened on each run, so an existing file with
	 * the same name is overwritten.
	 */
	FileOutputStream ficheroPdf;
	/**
	 * Total of the collected amounts over the TmpReenvio rows, recomputed from zero in
	 * CargaCUERPO1.
	 */
	private float pdSuma;
	private boolean plUSUSepImp, plUSUSepTip, plUSUSepCod, plUSUSepCan,
		plUSUSepDes, plUSUSepPre, plUSUSepDto, plUSUSepLog,
		plUSUDto,  plUSUImpPress;

	/**
	 * The fonts are assigned inside CreandoPDF.doInBackground, so the table builders that use
	 * arial and arialSmall work only after the task has set them.
	 */
	private Font arial15;
	private Font arial20;
	private Font arial;
	private Font arialSmall;

	//--------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_pendcobro);
		//Inicializar Componentes
		progress = new ProgressDialog(this);

		// Fecha must hold at least eight characters, year, month and day, and Hora at least four,
		// hour and minute; shorter or missing extras make substring throw here. A Fecha of
		// yyyyMMdd and a Hora of HHmm give the title "Envios  yyyy/MM/dd HH:mm".
		pcHora = getIntent().getStringExtra("Hora");
		pcFecha = getIntent().getStringExtra("Fecha");
		pcaño = pcFecha.substring(0, 4);
		pcmes = pcFecha.substring(4, 6);
		pcdia = pcFecha.substring(6, 8);
		pchora = pcHora.substring(0, 2);
		pcminutos = pcHora.substring(2, 4);

		pcNomFichero = "Envios";
		pcTitulo =  "Envios  " + pcaño + "/" + pcmes + "/" + pcdia + " " + pchora + ":" + pcminutos;
		//capas y boton Aceptar
		LinearLayout lytitulo=(LinearLayout)findViewById(R.id.lytitu);
		LinearLayout lytitu2=(LinearLayout)findViewById(R.id.lytitu2);
		LinearLayout lytitu3=(LinearLayout)findViewById(R.id.lytitu3);
		LinearLayout lytitu4=(LinearLayout)findViewById(R.id.lytitu4);
		LinearLayout lyemail=(LinearLayout)findViewById(R.id.lyEmail);
		Button btAceptar=(Button)findViewById(R.id.btAceptar);
		lytitulo.setBackground(this.getResources().getDrawable(R.drawable.degradado_azul));
		lytitu2.setBackground(this.getResources().getDrawable(R.drawable.degradado_azulclaro));
		lytitu3.setBackground(this.getResources().getDrawable(R.drawable.degradado_azulclaro));
		lytitu3.setVisibility(View.GONE);
		lyemail.setBackground(this.getResources().getDrawable(R.drawable.degradado_azulclaro));
		lytitu4.setBackground(this.getResources().getDrawable(R.drawable.degradado_azul));
		btAceptar.setBackground(this.getResources().getDrawable(R.drawable.degradado_azul));

		tvNomfich = (TextView) findViewById(R.id.tvpedido);
		tvNomfich.setText(pcTitulo);

		tvTitu = (TextView) findViewById(R.id.tvTitu);
		tvTitu.setText("Envios");

		etReceptor = (EditText) findViewById(R.id.etreceptor);
		etAsunto = (EditText) findViewById(R.id.etasunto);
		etMensaje = (EditText) findViewById(R.id.etMensaje);

		// Same view as btAceptar above.
		btnEmail = (Button) findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The address is checked before the paths. The button is disabled before the task
				// starts, so a second tap cannot launch a second run that writes to the same file.
				if (isEmailValid(etReceptor.getText().toString())) {
					if (CargaPath()){
						btnEmail.setEnabled(false);
						new CreandoPDF().execute();
					}
					else
						AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.","");
				}else{
					Aviso("Email incorrecto");
				}
			}
		});

		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		//atencion el orden de cargas
		// 1-Parametros
		leeParametros();

		// 2- Carga Tablas

		if(AbrirBD()){
			// Each step needs the one before: the managers need db, the agent lookup needs
			// oGeneral, and the print rows need the agent's printer type and paper length.
			CargaGestores();
			if(CargaGenerales()){
				piAge=oGeneral.getAge();
				// With agent code zero TmpImp is not filled here, so piXXLin stays 0 and the PDF
				// gets only the logo and a spacer.
				if(piAge!=0)
					if(CargaAgente()){
						CargaParametros(); //Para campos LIBRES/grabados
						CargaDatos(); //Impresion
					}

			}
			else{
				// AvisoSale blocks until Aceptar is tapped, and then it closes the database and
				// finishes the activity.
				AvisoSale("Inicio ReciboCobro", "Error generales","");
			}
		}
		else{
			AvisoSale("Inicio ReciboCobro", "No existe Base de Datos","");
			finish();
		}
	}
	//--------------------------------------------------------------------------
	private Element CABPDF(int iPag)
	{
		Element EL;
		// Puts the agent line into a single cell that spans both columns of a full-width
		// two-column table, with the thin border from createCell.
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0.5f);
		EL=Agente(iPag);
		PdfPCell cell = createCell(2,1);
		cell.addElement(EL);
		table.addCell(cell);
		return table;
	}

	private Element LINEAPDF(String c1,String c2,String c3,String c4,String c5)
	{
		// The column weights 35:12:12:12:12 match TituLin and TituLin2, so each row lines up under
		// the headings. The first column is left-aligned, the four amounts right-aligned, and none
		// have borders. Callers pass cash fourth and pending fifth to follow the heading order.
		PdfPTable table = new PdfPTable(new float[] { 35, 12, 12, 12, 12 });
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));

		cell.setBorderWidth(0);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(c2, arial));
		cell.setBorderWidth(0);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(c3, arial));
		cell.setBorderWidth(0);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(c4, arial));
		cell.setBorderWidth(0);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		cell = new PdfPCell(new Paragraph(c5, arial));
		cell.setBorderWidth(0);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		return table;
	}
	
	private Element Agente(int iPag) {

		// Leading of 9 and a fixed cell height of 16 keep the agent line to a single row.
		float ftam=9;
		PdfPTable tabla = new PdfPTable(1);
		tabla.setWidthPercentage(100);

		PdfPCell celda = new PdfPCell();
		celda.setPadding(2f);
		celda.setBorderWidth(0);
		celda.setFixedHeight(16);

		// Code 7 with name X gives "  7 - X", which MdShared.RPAD sizes to 193; "Página:   3" is
		// then appended to the same paragraph.
		String cNombre= MdShared.RPAD(String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) + " - " + oAgente.getNom(),193);
		String cPag=  "Página: " + String.format(Locale.getDefault(),"%3d",iPag);
		Paragraph cTextoFoco = new Paragraph(cNombre+cPag, arial);
		cTextoFoco.setLeading(ftam);
		celda.addElement(cTextoFoco);

		tabla.addCell(celda);
		return tabla;
	}
	
	private Element TituLin() {
		// Heading row for the documents section: grey fill 0.85, bottom-aligned labels, the same
		// weights as LINEAPDF.
		PdfPTable table = new PdfPTable(new float[] { 35, 12, 12, 12, 12 });
		table.setWidthPercentage(100);
		// Documento
		PdfPCell cell = new PdfPCell(new Paragraph(" Documento", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);
		// Importe
		cell = new PdfPCell(new Paragraph(" Importe", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		// Cobrado
		cell = new PdfPCell(new Paragraph(" Cobrado", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		// Efectivo
		cell = new PdfPCell(new Paragraph(" Efectivo", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		// Pendiente
		cell = new PdfPCell(new Paragraph(" Pendiente", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		return table;
	}

	private Element TituLin2() {
		// Same layout as TituLin, labelled for the collections section that the task prints when
		// iSeccion becomes 0.
		PdfPTable table = new PdfPTable(new float[] { 35, 12, 12, 12,12 });
		table.setWidthPercentage(100);
		// Cobros
		PdfPCell cell = new PdfPCell(new Paragraph(" Cobros", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);
		// Importe
		cell = new PdfPCell(new Paragraph(" Importe", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		// Cobrado
		cell = new PdfPCell(new Paragraph(" Cobrado", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		// Efectivo
		cell = new PdfPCell(new Paragraph(" Efectivo", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);
		// Pendiente
		cell = new PdfPCell(new Paragraph(" Pendiente", arialSmall));
		cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill((float)0.85);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		return table;
	}
	//--------------------------------------------------------------------------
	private PdfPCell createCell(int colspan,int rowspan) {
		// Builds an unpadded cell with a 0.3 border spanning the given columns and rows; CABPDF
		// uses colspan 2 and rowspan 1.
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0f);
		cell.setBorderWidth(0.3f);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		return cell;
	}
	//--------------------------------------------------------------------------
	private boolean CargaPath(){
		String pcNomFiche;
		try	{
			// With the date stamp, runs on the same day share one name and each run overwrites the
			// last; if formatting throws, the bare base name is used instead.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
			Date fechaDate = new Date();

			pcNomFiche = pcNomFichero.trim()+"-"+formatter.format(fechaDate);
		}
		catch(Exception ex)	{
			pcNomFiche = pcNomFichero.trim();
		}

		boolean lRes=false;
		try
		{
			// Output goes to MiBaseDeDatos under the app's external files directory, which is
			// created when missing.
			File fichero = new
					File(getExternalFilesDir(null)+ "/MiBaseDeDatos/");
			if (!fichero.exists()) {
				System.out.println("creando directorio: MiBaseDeDatos");
				fichero.mkdirs();
			}
			pcNomFac= fichero.getAbsolutePath() + "/" + pcNomFiche + ".pdf";
			// The logo is looked up in the same directory; the task continues without it if it is
			// not found.
			pcNomLogo= fichero.getAbsolutePath() + "/logo.jpg";
			lRes=true;
		}
		catch(Exception ex) {
		}
		// True once both paths are set; false only if building them threw.
		return lRes;
	}
	//--------------------------------------------------------------------------
	private boolean CargaCABE1() {
		// Writes the header rows to TmpImp with types C and F, which TestOcupa counts as header;
		// any exception returns false.
		boolean lRes=true;
		try {
			// With licence CML, two blank 60-space lines come first, giving five header rows
			// instead of three.
			if ( pcShLicencia.trim().equals("CML") ){
				gestorIMP.GrabaTmp("C",1,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
				gestorIMP.GrabaTmp("C",2,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
			}
			String cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
			// The date and time text is passed through LPAD with width 60.
			String cDato1 =	MdShared.LPAD(cDato,60);
			gestorIMP.GrabaTmp("C", 6, "s",cDato1, "","","", "", "", "", "", "", "",0);

			// 22 spaces, the 20-character title and 23 spaces make a 65-character line.
			cDato = MdShared.Repite(" ",22) + "Documentos Recogidos" + MdShared.Repite(" ",23);
			gestorIMP.GrabaTmp("C", 7, "s", cDato, "","", "", "", "", "", "", "", "",0);
			cDato="        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
			gestorIMP.GrabaTmp("F", 7, "s", cDato, "","", "", "", "", "", "", "", "",0);
		} catch (Exception ex) {
			lRes=false;
		}
		return lRes;

	}

	/**
	 * Copies each TmpReenvio row into a body row of TmpImp and adds three blank rows at the end;
	 * any exception returns false.
	 */
	private boolean CargaCUERPO1() {

		String cDato;
		boolean lRes=true;
		int iInd=0;

		try {

			// Columns are read by position: 0 document text, 1 total, 2 collected, 3 cash, 4 type
			// code.
			String cQuery = "SELECT * FROM TmpReenvio";
			Cursor rdr = db.rawQuery(cQuery, null);
			float dCob;		float dEfe;	float dPen;	float dTot;
				pdSuma=0;
			if (rdr.moveToFirst()) {
				do {
					dCob =rdr.getFloat(2);
					dEfe = rdr.getFloat(3);
					String cTipo=rdr.getString(4);
					cDato = rdr.getString(0);
					// The text goes through RPAD with width 40 and is then cut to its first 27
					// characters for the document column.
					cDato = MdShared.RPAD(cDato, 40 );
					String cChar01 = cDato.substring(0, 27 );
					dTot=rdr.getFloat(1);
					// Pending is total minus collected. A total of 120.00 with 45.50 collected
					// gives 74.50. Each amount is formatted %10.2f, ten characters wide, using the
					// device locale's decimal separator.
					dPen = dTot - dCob;
					String cChar02 = String.format(Locale.getDefault(), "%10.2f", dTot);
					String cChar03 = String.format(Locale.getDefault(), "%10.2f", dCob);
					String cChar04 = String.format(Locale.getDefault(), "%10.2f", dPen);
					String cChar05 = String.format(Locale.getDefault(), "%10.2f", dEfe);
					// Only the collected amount is added to the running sum.
					pdSuma = pdSuma + dCob;
					iInd++;
					// The plain-text line joins document, total, collected and pending; the five
					// separate fields, cash included, are stored alongside for the PDF columns.
					cDato = cChar01 + cChar02 + cChar03 + cChar04 ;
					// iInd numbers the body rows 1, 2, 3 and so on, in cursor order.
					gestorIMP.GrabaTmp("L", iInd, cTipo, cDato, cChar01, cChar02, cChar03, cChar04, cChar05,"","","","",dCob);
				} while(rdr.moveToNext());
			}
			rdr.close();

			// 3 LINEAS EN BLANCO AL FINAL

			iInd++;
			cDato = "";
			gestorIMP.GrabaTmp("L", iInd, "", cDato,"","","","","","","","","",0);
			iInd++;
			cDato = "";
			gestorIMP.GrabaTmp("L", iInd, "", cDato,"","","","","","","","","",0);
			iInd++;
			cDato = "";
			gestorIMP.GrabaTmp("L", iInd, "", cDato,"","","","","","","","","",0);

		} catch (Exception ex) {
			lRes=false;
		}
		return lRes;

	}


	/**
	 * Writes the footer: a U row with the signature labels and three blank V rows, numbered 1 to
	 * 4. TestOcupa counts all four as footer. Always returns true.
	 */
	private boolean CargaPIE1() {

		boolean lRes=true;
		int iInd=0;
		String cDato;

		// 9 + 16 + 9 + 17 + 9 characters make a 60-character line.
		cDato = MdShared.Repite(" ",9) +"Conforme Cliente"+ MdShared.Repite(" ",9) +"Conforme Vendedor"+ MdShared.Repite(" ",9) ;
		iInd++;
		gestorIMP.GrabaTmp("U", iInd, "s", cDato, "","","","","","","","","",0);
		iInd++;
		cDato = "";
		gestorIMP.GrabaTmp("V", iInd, "", cDato,"","","","","","","","","",0);
		iInd++;
		cDato = "";
		gestorIMP.GrabaTmp("V", iInd, "", cDato,"","","","","","","","","",0);
		iInd++;
		cDato = "";
		gestorIMP.GrabaTmp("V", iInd, "", cDato,"","","","","","","","","",0);

		return lRes;
	}

	protected void SendEmail() {
		// A single recipient, the address already checked by isEmailValid.
		String[] recipients = {etReceptor.getText().toString()};
		Intent email = new Intent(Intent.ACTION_SEND,
				Uri.parse("mailto:"));
		// The read grant lets the chosen email app open the content URI of the attachment.
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, recipients);
		email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
		email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());
		File f = new File(pcNomFac);

		// FileProvider needs this authority to match a provider declared for the app, and the file
		// to lie under one of its configured paths; otherwise getUriForFile throws
		// IllegalArgumentException.
		Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
		email.putExtra(Intent.EXTRA_STREAM, contentUri);

		try {
			// the user can choose the email client
			startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));

		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "No hay ningun gestor email instalado.",
					Toast.LENGTH_LONG).show();
		}
		// Runs whether or not an email app was found, so the screen ends after the hand-off.
		finish();
	}

	private void borrar()
	{
		// Deletes the file at pcNomFac; success or failure is only printed to standard output.
		File fichero= new File(pcNomFac);

		if (fichero.delete())
			System.out.println("El fichero ha sido borrado satisfactoriamente");
		else
			System.out.println("El fichero no puede ser borrado");
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}


	//--------------------------------------------------------------------------

	private void TestOcupa() {
		// Esta funcion debe hacer todos los calculos para ver si puede haber
		// corte de pag y estado de
		// HUECOP.- Huecos disponibles parte inferior de la pag
		// HUECOG.- Una pag completa.
		// y esttado por pag
		int iPagLlenas;
		int iUltimaPag;
		String cQuery;
		Cursor rdr1;

		iPagLlenas = 0;

		try {
			// Lineas de papel del agente
			piXXPapel = oAgente.getLinImp();

			// Only the type column is used. Each row adds one to the header, body or footer
			// counter according to its type; rows of any other type are not counted.
			cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
			rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					String cTip = rdr1.getString(0);
					if (cTip.trim().equals("C") || cTip.trim().equals("D")
							|| cTip.trim().equals("F")) {
						piXXCab++; // Viene de la cabecera
					}
					if (cTip.trim().equals("L")) {
						piXXLin++; // Viene de las lineas
					}
					if (cTip.trim().equals("N") || cTip.trim().equals("P")
							|| cTip.trim().equals("U") || cTip.trim().equals("V")) {
						piXXPie++; // Viene del pie mas el corte de pag
					}
				} while (rdr1.moveToNext());
			}
			rdr1.close();
			// Six lines are kept for the page break and one more as a margin.
			piXXCorte = 6; // Reservado para el corte de pagina
			piXXLibre = 1; // Reservado por seguridad

			// With 60 paper lines, 3 header, 4 footer and 6 for the break, piHuecoP is 47.
			piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
			// Tengo libre el final de papel
			if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
				piLinporPag[0] = piXXLin + piXXLibre;
			}
			// se imprime en mas de 1 pagina
			else {
				// A full later page loses the header, the break and three more lines, but not the
				// footer: 60 - 3 - 6 - 3 = 48.
				piHuecoG = piXXPapel - piXXCab - piXXCorte - 3; // Una
																		// pag
																		// Completa
				int iPagG = (piXXLin + piXXLibre) / piHuecoG;
				// With 46 body lines, 47 / 48 is 0, so the first page gets 47 and the second 0.
				if (iPagG < 1) { // Solo caben dos paginas una la normal y la
									// otra
									// la que requiere
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;

				}
				// Caben mas de 2 paginas
				else {

					// With 50 body lines, 51 / 48 is 1: one page of 48, then 51 % 48 = 3 lines
					// that are left over.
					for (int iPagina = 0; iPagina < iPagG; iPagina++) {
						piLinporPag[iPagina] = piHuecoG;
						iPagLlenas++;
					}
					iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
					// If the leftover is more than the first page's room, it is split over two
					// entries; otherwise one entry takes it all. The array holds up to 50 entries.
					if (iUltimaPag > piHuecoP) {
						// hay que meter 2 pag
						piLinporPag[iPagLlenas] = piHuecoP;
						piLinporPag[iPagLlenas + 1] = iUltimaPag - piHuecoP;
					} else {
						piLinporPag[iPagLlenas] = iUltimaPag;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	//--------------------------------------------------------------------------
	private void Salida() {
		// The connection and helper are closed only if AbrirBD got as far as opening db.
		if (db != null){
			db.close();
			myBDAdapter.close();
		}
		this.finish();
	}
	//--------------------------------------------------------------------------
	public void Aviso(String cMensaje){
		// A background task calls it too: the dialog is then built on the UI thread.
		if (MdShared.PasaAlHiloUI(this, () -> Aviso(cMensaje))) {
			return;
		}
		// Not cancelable, so only Aceptar closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Madinsa-)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
            new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id){
            		Bundle  arg = new Bundle();
                    dialog.cancel();
                    dialog.dismiss();
                }
            });

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	//--------------------------------------------------------------------------
	public static String getHoraActual(){
		// Both helpers format the current time with the default locale; they are used in the
		// header date line.
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
		return(formateador.format(ahora));
	}
	//--------------------------------------------------------------------------
	public static String getFechaActual(){
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    String cFecha = sdf.format(new Date());
	    return cFecha;
	}

	//--------------------------------------------------------------------------
	public boolean AbrirBD(){
    	try{
    		// Builds the helper on the activity and opens a writable connection. Any failure shows
    		// Aviso and returns false, so onCreate stops loading.
    		myBDAdapter = new GestorBD(this);
    		db = myBDAdapter.getWritableDatabase();
			return true;
    	}catch(Exception e){
			Aviso("Error apertura. No existe BD");
			return false;
    	}
	}
	//--------------------------------------------------------------------------
	private boolean CargaGestores() {
		try {
			// All four managers share the same db connection; onCreate does not check this result.
			gestorIMP = new GestorTmpImp(db);
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gesTmpReenvio = new GestorTmpReenvios(db);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	//--------------------------------------------------------------------------

	private boolean CargaAgente(){
    	try{
			// False when the lookup throws or finds no agent for the code in oGeneral.
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
    	}catch(Exception e){
			return false;
    	}
    	return oAgente != null;
	}
	//--------------------------------------------------------------------------
	private boolean CargaGenerales(){
    	try{
    		// False when reading throws or returns no record.
    		oGeneral = gestorGEN.leeGeneral();
    	}catch(Exception e){
    		return false;
    	}
		return oGeneral != null;
    }
	//--------------------------------------------------------------------------
	public void leeParametros(){
    	// Defaults apply when the keys are missing: an empty licence and false for sdBD.
    	SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	pcShLicencia=prefe.getString("licencia", "");
		plSD=prefe.getBoolean("sdBD", false);
	}

	//--------------------------------------------------------------------------


	private void CargaParametros(){  //Para campos LIBRES/grabados
		try {
			// A failure shows the exception message through AvisoSale, which ends the screen.
			gestorIMP.Acera();
		} catch (Exception ex) {
			this.AvisoSale("Error en CargaParametros", ex.getMessage(), "");
		}
	}
	//--------------------------------------------------------------------------
	public void AvisoSale(String cTitu, String cMensaje,String cMensaje2) {
		// Translucent, untitled and not cancelable, so the screen can only be left through
		// Aceptar.
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);

		TextView tvMensa =	(TextView)customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 =	(TextView)customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);

		// Only the single Aceptar button is shown; the yes/no pair is hidden.
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		Button btAcep =	(Button)customDialog.findViewById(R.id.btAceptar);
		btAcep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// Salida closes the database and finishes the activity before the exception ends
				// the nested loop.
				Salida();
				// Sale del bucle de AvisoSale
				throw new RuntimeException();
			}
		});
		customDialog.show();
		try{
			// Runs a nested message loop so AvisoSale does not return while the dialog is open;
			// Aceptar leaves it by a RuntimeException, which is swallowed here.
			Looper.loop();
		}catch(RuntimeException e2){;}
	}

	//--------------------------------------------------------------------------
	private void CargaDatos() {
		try {
			// generar fichero PDF
			if (oAgente.getImpresora() == 1) {
				if (CargaCABE1()) {
					if (CargaCUERPO1()) {
						if (CargaPIE1())
							TestOcupa();
						else {
							this.AvisoSale("Error cargando Pie", "", "");
						}
					} else {
						this.AvisoSale("Error cargando Cuerpo", "", "");
					}
				} else {
					this.AvisoSale("Error cargando Cabecera", "", "");
				}
			}
		} catch (Exception ex) {
			AvisoSale("Error cargando Datos", "", "");
		}
	}

	//--------------------------------------------------------------------------
	//Thread de Impresion PDF.-
	//--------------------------------------------------------------------------

	//-------------------------- INICIO CREANDOPDF ---------------------------------------------
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		/**
		 * The task opens its own helper and connection so the background thread does not use the
		 * activity's db; both are closed in onPostExecute.
		 */
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Body lines per page.
			int iMaxLin = 40;
			Cursor rdr1;
			String cCond, c1, c2, c5, c4, c3, c7;

			int iPag = 0;
			int iSeccion=1;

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

				// Letter is 612 by 792 points; 36-point margins leave a content width of 540.
				Document document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);
				ficheroPdf = new FileOutputStream(pcNomFac);

				PdfWriter.getInstance(document, ficheroPdf);
				document.open();
				document.newPage();

				//logo
				try {
					Image logo = Image.getInstance(pcNomLogo);
					// The logo is stretched to the full 540-point content width and is 75 points
					// high; if it throws FileNotFoundException, the PDF is built without it.
					logo.scaleAbsolute(540F,75F);
					document.add(logo);
				} catch (FileNotFoundException e) {
				}
				document.add(new Paragraph("     "));

				// 95 body lines give iTotPag 3 and iResto 15: the loop makes two pages and the
				// last-page block takes the 15. 80 lines give iTotPag 3 and iResto 0: two pages,
				// and the last-page block is skipped.
				int iTotPag = piXXLin/iMaxLin + 1  ;
				int iResto = piXXLin%iMaxLin  ;
				// Starts at 1, the first line number written by CargaCUERPO1.
				piLinYaImp = 1;

				////TODAS LAS PAGINAS
				if (iTotPag > 1) {
					int iRepetePdf = 0;
					while (iRepetePdf <iTotPag  -1) {

						iPag++;
						Paragraph p = new Paragraph();
						p.add(new Phrase(pcTitulo + "\n", arial20));
						document.add(p);
						document.add(new Paragraph("     "));
						Element CabeceraPDF = CABPDF(iPag);
						document.add(CabeceraPDF);

						// Body rows of types L and M, ordered by type and then by line number.
						String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, " +
								"fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
								"TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
						int iLin=0;

						rdr1 = dbb.rawQuery(cQuery, null);
						// iSeccion carries over between pages, so a page resumes in the section
						// where the previous one stopped.
						if (iSeccion==1){
							Element CabeceraPDFdocu = TituLin();
							document.add(CabeceraPDFdocu);

							if (rdr1.moveToFirst()) {
								do {
									// Rows already printed are skipped by line number. piLinYaImp
									// rises by one per printed row, so it tracks line numbers only
									// while printed rows run consecutively.
									if (rdr1.getInt(1)>=piLinYaImp) {
										c1 = rdr1.getString(4).trim();
										c2 = rdr1.getString(5).trim();
										c3 = rdr1.getString(6).trim();
										c4 = rdr1.getString(7).trim();
										c5 = rdr1.getString(8).trim();
										cCond = rdr1.getString(3).trim();
										// c7 holds fcImpCond, the row's code; cCond holds fcImpTx,
										// the plain-text line.
										c7 = rdr1.getString(2).trim();
										// Rows with code D are printed. Any other row, including
										// the blank trailing rows with an empty code, sets section
										// 0, and a later D row sets it back to 1.
										if (c7.equals("D") ) {
											Element LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
											document.add(LineaPDF);
											piLinYaImp=piLinYaImp+1;
											iLin++;
											iSeccion=1;
										} else
											iSeccion=0;
									}
								} while (rdr1.moveToNext() && iLin<(iMaxLin+1));
							}
						}
						// The collections section adds its own heading, rewinds the cursor and
						// prints C rows from piLinYaImp on.
						if (iSeccion==0) {
							Element CabeceraPDF2 = TituLin2();
							document.add(CabeceraPDF2);
							if (rdr1.moveToFirst()) {
								do {
									if (rdr1.getInt(1)>=piLinYaImp) {
										c1 = rdr1.getString(4).trim();
										c2 = rdr1.getString(5).trim();
										c3 = rdr1.getString(6).trim();
										c4 = rdr1.getString(7).trim();
										c5 = rdr1.getString(8).trim();
										cCond = rdr1.getString(3).trim();
										c7 = rdr1.getString(2).trim();
										if (c7.equals("C")) {
											Element LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
											document.add(LineaPDF);
											piLinYaImp=piLinYaImp+1;
											iLin++;
										}
									}
								} while (rdr1.moveToNext() && iLin<(iMaxLin+1));
							}
						}
						rdr1.close();
						// A new page is skipped only when there is no remainder and this is the
						// last full page; with 80 lines, page 2 ends the document without a blank
						// page after it.
						if (iResto != 0 || iPag != iTotPag-1){
							document.newPage();
						}
						iRepetePdf++;
					}
				}
				//ULTIMA PAGINA
				if (iResto != 0) {
					iPag++;
					Paragraph p = new Paragraph();
					p.add(new Phrase(pcTitulo + "\n", arial20));
					document.add(p);
					document.add(new Paragraph("     "));
					Element CabeceraPDF = CABPDF(iPag);
					document.add(CabeceraPDF);
					String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, " +
							"fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
							"TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
					int iLin=0;

					rdr1 = dbb.rawQuery(cQuery, null);
					if (iSeccion==1){
						Element CabeceraPDFdocu = TituLin();
						document.add(CabeceraPDFdocu);

						if (rdr1.moveToFirst()) {
							do {
								if (rdr1.getInt(1)>=piLinYaImp) {
									c1 = rdr1.getString(4).trim();
									c2 = rdr1.getString(5).trim();
									c3 = rdr1.getString(6).trim();
									c4 = rdr1.getString(7).trim();
									c5 = rdr1.getString(8).trim();
									cCond = rdr1.getString(3).trim();
									c7 = rdr1.getString(2).trim();
									if (c7.equals("D") ) {
										Element LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
										document.add(LineaPDF);
										piLinYaImp=piLinYaImp+1;
										iLin++;
										iSeccion=1;
									} else if (c7.equals("C") )
										iSeccion=0;
								}
							} while (rdr1.moveToNext() && iLin<(iResto+1));
						}
						// Closed here and queried again below when the collections section
						// follows.
						rdr1.close();
					}
					if (iSeccion==0) {
						Element CabeceraPDF2 = TituLin2();
						document.add(CabeceraPDF2);
						rdr1 = dbb.rawQuery(cQuery, null);
						if (rdr1.moveToFirst()) {
							do {
								if (rdr1.getInt(1)>=piLinYaImp) {
									c1 = rdr1.getString(4).trim();
									c2 = rdr1.getString(5).trim();
									c3 = rdr1.getString(6).trim();
									c4 = rdr1.getString(7).trim();
									c5 = rdr1.getString(8).trim();
									cCond = rdr1.getString(3).trim();
									c7 = rdr1.getString(2).trim();
									String cTipo2=c7;
									if (cTipo2.equals("C")) {
										Element LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
										document.add(LineaPDF);
										piLinYaImp=piLinYaImp+1;
										iLin++;
									}
								}

							} while (rdr1.moveToNext() && iLin<(iResto+1));
						}
						rdr1.close();

					}
					// Pads with blank paragraphs up to iMaxLin; an iResto of 15 adds 25.
					for (int iFila = 0; iFila < iMaxLin - iResto; iFila++) {
						document.add(new Paragraph(" "));
					}
				}
				// Closing the document finishes the PDF; an exception before this line skips it.
				document.close();
			} catch (FileNotFoundException e) {
				// Aviso moves itself to the UI thread. doInBackground returns null in every case.
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after doInBackground, and calls SendEmail even if an exception
			// was caught there.
			progress.dismiss();
			dbb.close();
			SendEmail();
		}
	}
	//-------------------------- FIN CREANDOPDF ---------------------------------------------

}
