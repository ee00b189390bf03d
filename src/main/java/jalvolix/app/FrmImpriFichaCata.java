/*
 * Builds a one-page catalogue-record PDF for an article from texts and visibility flags passed in
 * the launching intent, then either opens it in a PDF viewer or lets the user email it as an
 * attachment. onCreate reads the extras and saved preferences, opens the database, and loads the
 * general record and the agent, whose code and name the header prints. Tapping the PDF or email
 * button first runs CargaPath to fix the output and logo paths. CreandoPDF then writes the
 * document off the UI thread and, in onPostExecute, opens it or shows the email panel depending on
 * plAbrirPDF. The panel's accept button hands the file to a mail app through a FileProvider URI.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.DialogoEmailCli;

/**
 * Document state lives in fields: row texts and flags from onCreate, paths from CargaPath, and
 * fonts built by CreandoPDF. The table helpers read all of these later, so the order in which they
 * are filled matters.
 */
public class FrmImpriFichaCata extends Activity{
	int counter;
	/**
	 * Chooses what happens after generation: true opens the PDF in a viewer, false shows the email
	 * panel. Each button sets it just before starting CreandoPDF.
	 */
	private boolean plAbrirPDF = false;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mmDevice;
	InputStream mmInputStream;
	OutputStream mmOutputStream;
	BluetoothSocket mmSocket;
	/**
	 * The gestores are created by CargaGestores over db; they stay null if that step throws.
	 */
	private GestorTmpImpInv 	gestorIMP;		
	/**
	 * Connection opened in AbrirBD and handed to the email lookup dialog; Salida closes it.
	 */
	private SQLiteDatabase 		db;
	private GestorBD           	myBDAdapter;
	private GestorGeneral 		gestorGEN;
	private GestorAgente 		gestorAGE;
	private General 			oGeneral;
	private Agente 				oAgente;
	/**
	 * Agent code taken from the general record. A value of 0 stops onCreate before the agent is
	 * loaded; TipoDocu prints it in the header.
	 */
	private int 				piAge;
    /**
     * Base file name with no date or extension; CargaPath appends both. Being static, it is shared
     * by every instance of the screen.
     */
    private static String       pcNomFichero;
    /**
     * Full output path set by CargaPath. CreandoPDF writes to it and AbrirPDF and SendEmail read
     * it back, so CargaPath must run before any of them.
     */
    private String              pcNomFac;
    /**
     * Logo path beside the PDF, also set by CargaPath; the logo is optional when the document is
     * built.
     */
    private String              pcNomLogo;
    /**
     * Article image path from the extras, loaded by TipoDocuImg for the left header cell.
     */
    private String              pcImgArticulo;
    /**
     * Created in onCreate, then shown and dismissed by CreandoPDF.
     */
    private ProgressDialog      progress;
    /**
     * Holds the latest AvisoSale dialog so its accept handler can dismiss it.
     */
    private Dialog customDialog = null;
    
    //Permisos visualizacion
    private boolean plVerAgrupaciones = true;
    /**
     * All visibility flags start true, but onCreate overwrites each from the extras, where
     * Bundle.getBoolean gives false for a missing key.
     */
    private boolean plVerTarifas = true;
    private boolean plVerAsignaciones = true;
    private boolean plVerIVA = true;
    private boolean plVerSituacion = true;
    private boolean plVerTipoArticulo = true;
    /**
     * Per-tariff flags: each true adds one "Tarifa N" row, whether or not its text is empty.
     */
    private boolean plVerTar1 = true;
    private boolean plVerTar2 = true;
    private boolean plVerTar3 = true;
    private boolean plVerTar4 = true;
    private boolean plVerTar5 = true;
    private boolean plVerTar6 = true;
    /**
     * Adds the four-cell row at the end of the Agrupaciones section.
     */
    private boolean plVerCapas = true;
	
	//parametros
	private String pcCodPres = "";
	private String pcDes = "";
	private String pcDiv = "";
	private String pcFam = "";
	private String pcSubf = "";
	private String pcGru = "";
	private String pcSecc = "";
	private String pcFab = "";
	private String pcMar = "";
	/**
	 * Each agrupación arrives as three texts: a label (pcAgruN), a description (pcAgruDN) and a
	 * third text (pcAgruNN). They print as the cells of one row, and a description of "XX" drops
	 * the row.
	 */
	private String pcAgru1 = "";
	private String pcAgruD1 = "";
	private String pcAgru11 = "";
	private String pcAgru2 = "";
	private String pcAgruD2 = "";
	private String pcAgru22 = "";
	private String pcAgru3 = "";
	private String pcAgruD3 = "";
	private String pcAgru33 = "";
	/**
	 * The fourth group fills the four cells of the row that plVerCapas controls.
	 */
	private String pcAgru41 = "";
	private String pcAgru42 = "";
	private String pcAgru43 = "";
	private String pcAgru44 = "";
	
	/**
	 * Tariff texts, printed as the value cell of the "Tarifa N" rows.
	 */
	private String pcTar1 = "";
	private String pcTar2 = "";
	private String pcTar3 = "";
	private String pcTar4 = "";
	private String pcTar5 = "";
	private String pcTar6 = "";
	private String pcSituacion = "";
	private String pcIva = "";
	private String pcTipoArt = "";
	
	public int piNumCamposMinimo = 0;
    /**
     * Read from the preference sdBD in leeParametros.
     */
    private boolean plSD;
    
    /**
     * Passed as the owner activity of the email lookup dialog.
     */
    public  Activity actividad = this;
	
	/**
	 * These fonts are built in CreandoPDF.doInBackground, not in onCreate, so the table helpers
	 * that read them work only once that task has started. Base size is 8, Small is 6, and there
	 * are sizes 15 and 20. The Blanco set is white, the Rojo set is gray, and all are bold.
	 */
	private Font arial;
	private Font arialSmall;
	private Font arial15;
	private Font arial20;
	private Font arialBlanco;
	private Font arialSmallBlanco;
	private Font arial15Blanco;
	private Font arial20Blanco;
	private Font arialRojo;
	private Font arialSmallRojo;
	private Font arial15Rojo;
	private Font arial20Rojo;
	
    private Button btnSalir;
    private Button btAceptar;
	private Button btnBuscarEmail;
    private ImageButton imgPDF;
    private ImageButton imgEmail;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
    /**
     * Hidden in onCreate; EnviarEmail shows it once a PDF has been written.
     */
    private LinearLayout lyEmail;
	/**
	 * Recipient address. It starts from the preference emailCliente and is replaced by a valid
	 * pick from the lookup dialog.
	 */
	private String pcEmail = "";
    
    /**
     * Writes the PDF off the UI thread. It opens its own GestorBD connection in doInBackground and
     * closes it in onPostExecute, which runs on the UI thread and then opens the file or offers it
     * by email.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

    	private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();		                	
		}

	    @Override
	    protected Integer doInBackground(String... vars) {

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb=myBBDAdapter.getWritableDatabase();	
		    
	    Document document;
	    FileOutputStream ficheroPdf;
        try {	
			// The fonts must exist before CABPDF, TituLin and LINEAPDF run below, because those
			// helpers read the font fields.
			arial = FontFactory.getFont("Arial", 8);
			arial.setStyle(Font.BOLD);
			arialSmall = FontFactory.getFont("Arial", 6);
			arialSmall.setStyle(Font.BOLD);
			arial15 = FontFactory.getFont("Arial", 15);
			arial15.setStyle(Font.BOLD);
			arial20 = FontFactory.getFont("Arial", 20);
			arial20.setStyle(Font.BOLD);
			
			arialBlanco = FontFactory.getFont("Arial", 8);
			arialBlanco.setColor(BaseColor.WHITE);
			arialBlanco.setStyle(Font.BOLD);
			arialSmallBlanco = FontFactory.getFont("Arial", 6);
			arialSmallBlanco.setColor(BaseColor.WHITE);
			arialSmallBlanco.setStyle(Font.BOLD);
			arial15Blanco = FontFactory.getFont("Arial", 15);
			arial15Blanco.setColor(BaseColor.WHITE);
			arial15Blanco.setStyle(Font.BOLD);
			arial20Blanco = FontFactory.getFont("Arial", 20);
			arial20Blanco.setColor(BaseColor.WHITE);
			arial20Blanco.setStyle(Font.BOLD);
			
			arialRojo = FontFactory.getFont("Arial", 8);
			arialRojo.setColor(BaseColor.GRAY);
			arialRojo.setStyle(Font.BOLD);
			arialSmallRojo = FontFactory.getFont("Arial", 6);
			arialSmallRojo.setColor(BaseColor.GRAY);
			arialSmallRojo.setStyle(Font.BOLD);
			arial15Rojo = FontFactory.getFont("Arial", 15);
			arial15Rojo.setColor(BaseColor.GRAY);
			arial15Rojo.setStyle(Font.BOLD);
			arial20Rojo = FontFactory.getFont("Arial", 20);
			arial20Rojo.setColor(BaseColor.GRAY);
			arial20Rojo.setStyle(Font.BOLD);
			
			// Letter is 612 points wide. Minus the 36-point margins on both sides, that leaves 540
			// points, which is the width the logo is scaled to and the width every 100% table
			// spans.
			document = new Document(PageSize.LETTER);
			document.setMargins(36.0f, 36.0f, 36.0f, 36.0f);   
			
			// Opening the stream replaces any file already at pcNomFac, so a second run on the
			// same day overwrites the earlier PDF.
			ficheroPdf = new FileOutputStream(pcNomFac);
			PdfWriter.getInstance(document,ficheroPdf);
			document.open();
            document.newPage();
			
            // A missing logo file is skipped quietly so the document still builds. Other image
            // errors fall through to the outer catch.
            try {
            	Image img = Image.getInstance(pcNomLogo);
                img.scaleAbsolute(540f, 75f);  
                document.add(img);                
            } catch (FileNotFoundException e) { }
            // A blank paragraph separates the logo from the header table.
            document.add(new Paragraph("     ")); 
            Element CabeceraPDF = CABPDF(1);
			document.add(CabeceraPDF);
			
            Element LineaPDF;
            Element TituloLineaPDF;
			
            // lVerGris alternates row shading: the first printed row is gray, the next plain, and
            // so on. Each shown row flips it, so with only Familia and Grupo filled, Familia is
            // gray and Grupo plain.
            boolean lVerGris = true;

            // Each assignment row is printed only when its text is not blank after trim. The label
            // cell uses the black font and the value cell the gray one.
            if (plVerAsignaciones) {
            	TituloLineaPDF = TituLin("Asignaciones");
                document.add(TituloLineaPDF);
                if (!pcDiv.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Divisi\u00f3n:", pcDiv, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (!pcFam.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Familia:", pcFam, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (!pcSubf.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Subfamilia:", pcSubf, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (!pcGru.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Grupo:", pcGru, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }                
                if (!pcSecc.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Secci\u00f3n:", pcSecc, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }                
                if (!pcFab.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Fabricante:", pcFab, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }                
                // Marca is the last row of the section, so the stripe state is not flipped after
                // it.
                if (!pcMar.trim().equals("")) {
                	LineaPDF = LINEAPDF(2, "Marca:", pcMar, "","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
                }                
            }

            // Reset so this section starts with a gray row.
            lVerGris = true;
            
            if (plVerAgrupaciones) {
            	TituloLineaPDF = TituLin("Agrupaciones");
                document.add(TituloLineaPDF);
                // A description equal to "XX" after trim leaves that agrupación out of the sheet.
                if (!pcAgruD1.trim().equals("XX")) {
                	LineaPDF = LINEAPDF(3, pcAgru1, pcAgruD1, pcAgru11,"",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }                
                if (!pcAgruD2.trim().equals("XX")) {
                	LineaPDF = LINEAPDF(3, pcAgru2, pcAgruD2, pcAgru22,"",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }                
                if (!pcAgruD3.trim().equals("XX")) {
                	LineaPDF = LINEAPDF(3, pcAgru3, pcAgruD3, pcAgru33,"",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                // The four-cell row uses the 10/5/5/80 layout, with the second and fourth cells in
                // gray text. It takes whatever stripe state the rows before it left and does not
                // flip it.
                if (plVerCapas) {
                    LineaPDF = LINEAPDF(4, pcAgru41, pcAgru42, pcAgru43,pcAgru44,false,true,false,true,lVerGris);
                   	document.add(LineaPDF);
                }
            }            
            
            // lVerGris is not reset before this section, so its first row continues from
            // Agrupaciones. For example, after two agrupación rows the state is back to true and
            // the next row is gray.
            if (plVerTarifas) {
            	TituloLineaPDF = TituLin("Tarifas");
                document.add(TituloLineaPDF);
                if (plVerTar1) {
                    LineaPDF = LINEAPDF(2, "Tarifa 1:", pcTar1,"","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (plVerTar2) {
                    LineaPDF = LINEAPDF(2, "Tarifa 2:", pcTar2,"","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (plVerTar3) {
                    LineaPDF = LINEAPDF(2, "Tarifa 3:", pcTar3,"","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (plVerTar4) {
                    LineaPDF = LINEAPDF(2, "Tarifa 4:", pcTar4,"","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (plVerTar5) {
                    LineaPDF = LINEAPDF(2, "Tarifa 5:", pcTar5,"","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
        			lVerGris = !lVerGris;
                }
                if (plVerTar6) {
                    LineaPDF = LINEAPDF(2, "Tarifa 6:", pcTar6,"","",false,true,false,false,lVerGris);
                	document.add(LineaPDF);
                }
    		}
            
            lVerGris = true;
            
            // Each of the three closing sections is a title plus one row, gray because lVerGris
            // was reset just before.
            if (plVerSituacion) {
            	TituloLineaPDF = TituLin("Situaci\u00f3n");
                document.add(TituloLineaPDF);
                LineaPDF = LINEAPDF(2, "Situaci\u00f3n:", pcSituacion,"","",false,true,false,false,lVerGris);
                document.add(LineaPDF);
            }
            
            lVerGris = true;
            
            if (plVerIVA) {
            	TituloLineaPDF = TituLin("Tipo IVA");
                document.add(TituloLineaPDF);
                LineaPDF = LINEAPDF(2, "Tipo IVA:", pcIva,"","",false,true,false,false,lVerGris);
                document.add(LineaPDF);
            }

            lVerGris = true;
            
            if (plVerTipoArticulo) {
            	TituloLineaPDF = TituLin("Tipo de art\u00edculo");
                document.add(TituloLineaPDF);
                LineaPDF = LINEAPDF(2, "Tipo de art\u00edculo:", pcTipoArt,"","",false,true,false,false,lVerGris);
                document.add(LineaPDF);
            }
			
			// Finishes the PDF. An exception before this point skips it, leaving the file
			// incomplete.
			document.close();

		} catch (FileNotFoundException e) {
			Aviso(e.getMessage());
		} catch (DocumentException e) {
			Aviso(e.getMessage());
		} catch (Exception e) {
			Aviso(e.getMessage());
		}
	    // The result is not read; onPostExecute ignores its argument.
	    return null;
	    }

    @Override
    protected void onPostExecute(Integer bytes) {
        // Runs on the UI thread, which lets it dismiss the progress dialog and start activities.
        progress.dismiss();
		dbb.close();
        if (plAbrirPDF)
        	AbrirPDF();
        else
        	EnviarEmail();
    }
    }
    
	/**
	 * Callback from the email lookup dialog. A valid address that differs from the current one
	 * after trim replaces pcEmail and the recipient field. An invalid pick changes nothing, and
	 * any exception is swallowed.
	 */
	public DialogoEmailCli.Acotaciones myListener =
		    new DialogoEmailCli.Acotaciones() {
		    	@Override
		    	public void finDialogoCC(String cEmail, boolean lValido)
		        {
		           	try{		
		           		if(lValido){
		        	   		if (!pcEmail.trim().equals(cEmail.trim())){
		        	   			pcEmail = cEmail;
		        	   			etReceptor.setText(pcEmail.trim());
		        	   		}
		           		}
		            } catch (Exception e) { }
		        }
		    };
		    
	/**
	 * Opens the client email picker over the activity's db connection, so AbrirBD must have
	 * succeeded first. The chosen address arrives through myListener.
	 */
	protected void BuscarEmailCli() {
		DialogoEmailCli cdd=new DialogoEmailCli(actividad,myListener);
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.db = db;
		cdd.show(); 				
	}
	   	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         setContentView(R.layout.pantalla_imprifichacata);
         progress = new ProgressDialog(this);
         // Missing keys give false from getBoolean and null from getString. The extras themselves
         // must be present, because bundle is dereferenced at once.
         Bundle bundle = this.getIntent().getExtras();
         
         //Permisos visualizacion
         plVerAgrupaciones = bundle.getBoolean("VerAgrupaciones");         
         plVerTarifas = bundle.getBoolean("VerTarifas");
         plVerAsignaciones = bundle.getBoolean("VerAsignaciones");
         plVerIVA = bundle.getBoolean("VerIVA");
         plVerSituacion = bundle.getBoolean("VerSituacion");
         plVerTipoArticulo = bundle.getBoolean("VerTipoArticulo");
         plVerCapas = bundle.getBoolean("VerCapas");
         
         //parametros
         pcCodPres = bundle.getString("tvCodPres");
         pcDes = bundle.getString("tvDes");
         pcDiv = bundle.getString("tvDiv");
         pcFam = bundle.getString("tvFam");
         pcSubf = bundle.getString("tvSubf");
         pcGru = bundle.getString("tvGru");
         pcSecc = bundle.getString("tvSecc");
         pcFab = bundle.getString("tvFab");
         pcMar = bundle.getString("tvMar");
         pcAgru1 = bundle.getString("lblA1");
         pcAgruD1 = bundle.getString("tvA1");
         pcAgru11 = bundle.getString("lblA11");
         pcAgru2 = bundle.getString("lblA2");
         pcAgruD2 = bundle.getString("tvA2");
         pcAgru22 = bundle.getString("lblA22");
         pcAgru3 = bundle.getString("lblA3");
         pcAgruD3 = bundle.getString("tvA3");
         pcAgru33 = bundle.getString("lblA33");
         pcAgru41 = bundle.getString("lblA4");
         pcAgru42 = bundle.getString("tvA4");
         pcAgru43 = bundle.getString("tvA4x");
         pcAgru44 = bundle.getString("tvA44");
         
         plVerTar1 = bundle.getBoolean("plAgeTar1");
         plVerTar2 = bundle.getBoolean("plAgeTar2");
         plVerTar3 = bundle.getBoolean("plAgeTar3");
         plVerTar4 = bundle.getBoolean("plAgeTar4");
         plVerTar5 = bundle.getBoolean("plAgeTar5");
         plVerTar6 = bundle.getBoolean("plAgeTar6");

         pcTar1 = bundle.getString("tvTar1");
         pcTar2 = bundle.getString("tvTar2");
         pcTar3 = bundle.getString("tvTar3");
         pcTar4 = bundle.getString("tvTar4");
         pcTar5 = bundle.getString("tvTar5");
         pcTar6 = bundle.getString("tvTar6");
         pcSituacion = bundle.getString("tvSituacion");
         pcIva = bundle.getString("tvIva");
         pcTipoArt = bundle.getString("tvTipoArt");
        
         pcImgArticulo = bundle.getString("ImgArticulo");
         
         // Only the base name is set here; CargaPath adds the date and extension when a button is
         // pressed.
         pcNomFichero = ("FichaCatalogo");
		
		btnSalir= (Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
				finish();
			}
		});	
		// Hides the email button and disables itself, so one visit to this screen produces one
		// PDF, which is then opened.
		imgPDF= (ImageButton)findViewById(R.id.imgBt);
		imgPDF.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
    	         if (CargaPath()){
    	        	 imgEmail.setVisibility(View.GONE);
    	        	 imgPDF.setEnabled(false);
    	        	 plAbrirPDF = true;
                     new CreandoPDF().execute();
    	         }else{
    	        	 AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
    	         }
			}
		});	
		// Same as the PDF button, but hides that button and sends the result to the email panel
		// instead of a viewer.
		imgEmail= (ImageButton)findViewById(R.id.imgmail);
		imgEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
   	         if (CargaPath()){
   	        	 imgPDF.setVisibility(View.GONE);
   	        	 imgEmail.setEnabled(false);
   	        	 plAbrirPDF = false;
                     new CreandoPDF().execute();
   	         }else{
   	        	 AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
   	         }
			}
		});
		
		// Launches the mail chooser, then closes this screen; the chooser activity has already
		// been started by then.
		btAceptar = (Button)findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					SendEmail();	
					finish();
				}
			});

		lyEmail = (LinearLayout ) findViewById(R.id.lyEmail);
		btnBuscarEmail = (Button)findViewById(R.id.btnBuscarEmail);
		btnBuscarEmail.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					BuscarEmailCli();		
				}
			});
		etReceptor = (EditText)findViewById(R.id.etreceptor);
		etAsunto = (EditText)findViewById(R.id.etasunto);
		etMensaje = (EditText)findViewById(R.id.etMensaje);
		
		// The email panel stays hidden until EnviarEmail shows it.
		lyEmail.setVisibility(View.GONE);
		// Preferences are read before the database is opened, so pcEmail is ready for EnviarEmail.
		leeParametros();
		       
		// Setup order matters: gestores need db, and the agent lookup needs oGeneral. TipoDocu
		// later prints the agent's name when oAgente was loaded.
		if (AbrirBD()) {
			CargaGestores();
			// AvisoSale blocks until the dialog is accepted, and accepting finishes the activity,
			// so the return then ends setup.
			if (!CargaGenerales()) {
				AvisoSale("Inicio inventario", "Error generales", "");
				return;
			}else{
				
				// An agent code of 0 leaves setup here silently. No agent is loaded, so the header
				// prints code 0 with a blank name.
				piAge = oGeneral.getAge();
				
				if (piAge ==0 ){
					return;
				}
				
				if (!CargaAgente()) {
					return;
				}
				CargaParametros();
				CargaDatos();
			}
		} else {
			AvisoSale("Inicio inventario", "No existe Base de Datos", "");
			finish();
		}
	}
	
	/**
	 * Calls gestorIMP.Acera and reports any exception through AvisoSale, which blocks until
	 * accepted and then closes the screen.
	 */
	private void CargaParametros() {
		try{
			gestorIMP.Acera();
		}catch (Exception e) {
			AvisoSale("Error en CargaParametros", e.getMessage(), "");
		}
	}
	
	/**
	 * Only for agents whose printer setting is 1, runs the header, body and footer loaders in
	 * order, stopping at the first one that returns false.
	 */
	private void CargaDatos() {
		try{
			if (oAgente.getImpresora()==1) {
				if (!CargaCABE1()) {
					AvisoSale("Error cargando Cabecera","","");
				} else {
					if (!CargaCUERPO1()) {
						AvisoSale("Error cargando Cuerpo","","");
					} else {
						if (!CargaPIE1()) {
							AvisoSale("Error cargando Pie","","");
						}
					}				
				}
			}
		}catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
	}
	
	/**
	 * Opens the generated file through the FileProvider authority jalvolix.app.provider with read
	 * permission. Any failure, such as having no app for application/pdf, ends in an "Error"
	 * toast.
	 */
	private void AbrirPDF() {
		try{
				final Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
				// setFlags replaces all existing flags, so after these three calls the intent
				// carries NEW_TASK plus the read grant.
				AbrePDF.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
				AbrePDF.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
				AbrePDF.addFlags(Intent. FLAG_GRANT_READ_URI_PERMISSION);
				File f = new File(pcNomFac);
				Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f );
				AbrePDF.setDataAndType(contentUri, "application/pdf");
				startActivity(AbrePDF);
		 }catch(Exception e){
		 	Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		 }	     
	}
	
	/**
	 * Shows the email panel prefilled: the recipient from pcEmail, the subject "Ficha catálogo "
	 * followed by cEmpresa, and a fixed body. cEmpresa is empty here, so the subject ends in a
	 * space.
	 */
	private void EnviarEmail() {
		String cEmpresa = "";
		
			lyEmail.setVisibility(View.VISIBLE);
			etReceptor.setText(pcEmail.trim());
			etAsunto.setText("Ficha catálogo " + cEmpresa.trim());
		    String mensaje = "Documento contenido en fichero adjunto.";
		    etMensaje.setText(mensaje);
	}
	/**
	 * Reads the three fields at send time, so the user's edits are used. The recipient becomes a
	 * one-element array even when empty. The PDF is attached as EXTRA_STREAM, a content URI from
	 * the same FileProvider, and the read-grant flag lets the chosen mail app open it.
	 */
	protected void SendEmail() {

		String[] recipients = new String[]{etReceptor.getText().toString()};
		Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

		email.addFlags(Intent. FLAG_GRANT_READ_URI_PERMISSION);
		email.setType("message/rfc822");

		email.putExtra(Intent.EXTRA_EMAIL,recipients);
		email.putExtra(Intent.EXTRA_SUBJECT,etAsunto.getText().toString());
		email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());
		

		File f = new File(pcNomFac);
		Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f );
		email.putExtra(Intent.EXTRA_STREAM, contentUri);
		try
		{
			// Only a missing mail app is caught here; an exception from getUriForFile above is not
			// handled in this method.
			startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
		}catch(ActivityNotFoundException ex)
		{
			Toast.makeText(this, "No hay ningun gestor email instalado.",Toast.LENGTH_LONG).show();
		}
	 }
	
	/**
	 * Header band built as a 15/85 table. On the 540-point width, the image cell is 81 points wide
	 * and the text cell 459. Both cells come from createCell with no padding, and iPag is only
	 * passed down to the text block.
	 */
	private Element CABPDF (int iPag) {
		float[] columnWidths = {15f,85f};
		PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);                    
        table.getDefaultCell().setBorderWidth(0.5f);    
        Element EleTabla1 = TipoDocuImg(iPag);
        PdfPCell cell1 = createCell(1, 1);
        cell1.addElement(EleTabla1);
        table.addCell(cell1);
        EleTabla1 = TipoDocu(iPag);
        PdfPCell cell2 = createCell(1, 2);
        cell2.addElement(EleTabla1);
        table.addCell(cell2);
        return table;
	}	
	/**
	 * Builds one shaded or plain row as a full-width table. iNumCols picks the relative widths: 1
	 * gives one column, 2 gives 15/85, 3 gives 10/10/80 and 4 gives 10/5/5/80. Each cN goes in its
	 * own borderless, left-aligned cell, in gray text when its lColorRojoN flag is set and black
	 * otherwise, and every cell is filled when lLineaGris is set. Texts beyond iNumCols are
	 * ignored.
	 */
	private Element LINEAPDF (int iNumCols,String c1,String c2, String c3, String c4, boolean lColorRojo1, boolean lColorRojo2, boolean lColorRojo3, boolean lColorRojo4, boolean lLineaGris) {
		// Inside cases 1 to 4, the iNumCols > k guards are always true, so each case adds exactly
		// iNumCols cells and fills its single row.
		switch (iNumCols){
		case 1:
			float[] columnWidths1 = {5f};
			PdfPTable table1 = new PdfPTable(columnWidths1);
	        table1.setWidthPercentage(100);
	        if (iNumCols>0){
	        	PdfPCell c111 = null;
	        	if (lColorRojo1)
	        		c111 = new PdfPCell(new Paragraph(c1,arialRojo));
	        	else
	        		c111 = new PdfPCell(new Paragraph(c1,arial));
	        	// 0.85 on the gray scale, where 0 is black and 1 is white, gives the light stripe.
	        	if (lLineaGris)
            		c111.setGrayFill(0.85f);
	        	// A zero overall width plus zero on each side removes every border of the cell.
	        	c111.setBorderWidth(0f);
	        	c111.setBorderWidthLeft(0f);
	        	c111.setBorderWidthRight(0f);
	        	c111.setBorderWidthTop(0f);
	        	c111.setBorderWidthBottom(0f);
	        	c111.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table1.addCell(c111);
	        }
	        return table1;
		case 2:
			float[] columnWidths2 = {15f,85f};
			PdfPTable table2 = new PdfPTable(columnWidths2);
	        table2.setWidthPercentage(100);
	        if (iNumCols>0){
	        	PdfPCell c211 = null;
	        	if (lColorRojo1)
	        		c211 = new PdfPCell(new Paragraph(c1,arialRojo));
	        	else
	        		c211 = new PdfPCell(new Paragraph(c1,arial));
	        	if (lLineaGris)
            		c211.setGrayFill(0.85f);
	        	c211.setBorderWidth(0f);
	        	c211.setBorderWidthLeft(0f);
	        	c211.setBorderWidthRight(0f);
	        	c211.setBorderWidthTop(0f);
	        	c211.setBorderWidthBottom(0f);
	        	c211.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table2.addCell(c211);
	        }
	        if (iNumCols>1){
	        	PdfPCell c212 = null;
	        	if (lColorRojo2)
	        		c212 = new PdfPCell(new Paragraph(c2,arialRojo));
	        	else
	        		c212 = new PdfPCell(new Paragraph(c2,arial));
	        	if (lLineaGris)
            		c212.setGrayFill(0.85f);
	        	c212.setBorderWidth(0f);
	        	c212.setBorderWidthLeft(0f);
	        	c212.setBorderWidthRight(0f);
	        	c212.setBorderWidthTop(0f);
	        	c212.setBorderWidthBottom(0f);
	        	c212.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table2.addCell(c212);
	        }            
	        return table2;
		case 3:
			float[] columnWidths3 = {10f,10f,80f};
			PdfPTable table3 = new PdfPTable(columnWidths3);
	        table3.setWidthPercentage(100);
	        if (iNumCols>0){
	        	PdfPCell c311 = null;
	        	if (lColorRojo1)
	        		c311 = new PdfPCell(new Paragraph(c1,arialRojo));
	        	else
	        		c311 = new PdfPCell(new Paragraph(c1,arial));
	        	if (lLineaGris)
            		c311.setGrayFill(0.85f);
	        	c311.setBorderWidth(0f);
	        	c311.setBorderWidthLeft(0f);
	        	c311.setBorderWidthRight(0f);
	        	c311.setBorderWidthTop(0f);
	        	c311.setBorderWidthBottom(0f);
	        	c311.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table3.addCell(c311);
	        }
	        if (iNumCols>1){
	        	PdfPCell c312 = null;
	        	if (lColorRojo2)
	        		c312 = new PdfPCell(new Paragraph(c2,arialRojo));
	        	else
	        		c312 = new PdfPCell(new Paragraph(c2,arial));
	        	if (lLineaGris)
            		c312.setGrayFill(0.85f);
	        	c312.setBorderWidth(0f);
	        	c312.setBorderWidthLeft(0f);
	        	c312.setBorderWidthRight(0f);
	        	c312.setBorderWidthTop(0f);
	        	c312.setBorderWidthBottom(0f);
	        	c312.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table3.addCell(c312);
	        }
	        if (iNumCols>2){
	        	PdfPCell c313 = null;
	        	if (lColorRojo3)
	        		c313 = new PdfPCell(new Paragraph(c3,arialRojo));
	        	else
	        		c313 = new PdfPCell(new Paragraph(c3,arial));
	        	if (lLineaGris)
            		c313.setGrayFill(0.85f);
	        	c313.setBorderWidth(0f);
	        	c313.setBorderWidthLeft(0f);
	        	c313.setBorderWidthRight(0f);
	        	c313.setBorderWidthTop(0f);
	        	c313.setBorderWidthBottom(0f);
	        	c313.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table3.addCell(c313);
	        }            
	        return table3;
		case 4:
			float[] columnWidths4 = {10f,5f,5f,80f};
			PdfPTable table4 = new PdfPTable(columnWidths4);
	        table4.setWidthPercentage(100);
	        if (iNumCols>0){
	        	PdfPCell c411 = null;
	        	if (lColorRojo1)
	        		c411 = new PdfPCell(new Paragraph(c1,arialRojo));
	        	else
	        		c411 = new PdfPCell(new Paragraph(c1,arial));
	        	if (lLineaGris)
            		c411.setGrayFill(0.85f);
	        	c411.setBorderWidth(0f);
	        	c411.setBorderWidthLeft(0f);
	        	c411.setBorderWidthRight(0f);
	        	c411.setBorderWidthTop(0f);
	        	c411.setBorderWidthBottom(0f);
	        	c411.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table4.addCell(c411);
	        }
	        if (iNumCols>1){
	        	PdfPCell c412 = null;
	        	if (lColorRojo2)
	        		c412 = new PdfPCell(new Paragraph(c2,arialRojo));
	        	else
	        		c412 = new PdfPCell(new Paragraph(c2,arial));
	        	if (lLineaGris)
            		c412.setGrayFill(0.85f);
	        	c412.setBorderWidth(0f);
	        	c412.setBorderWidthLeft(0f);
	        	c412.setBorderWidthRight(0f);
	        	c412.setBorderWidthTop(0f);
	        	c412.setBorderWidthBottom(0f);
	        	c412.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table4.addCell(c412);
	        }
	        if (iNumCols>2){
	        	PdfPCell c413 = null;
	        	if (lColorRojo3)
	        		c413 = new PdfPCell(new Paragraph(c3,arialRojo));
	        	else
	        		c413 = new PdfPCell(new Paragraph(c3,arial));
	        	if (lLineaGris)
            		c413.setGrayFill(0.85f);
	        	c413.setBorderWidth(0f);
	        	c413.setBorderWidthLeft(0f);
	        	c413.setBorderWidthRight(0f);
	        	c413.setBorderWidthTop(0f);
	        	c413.setBorderWidthBottom(0f);
	        	c413.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table4.addCell(c413);
	        }            
	        if (iNumCols>3){
	        	PdfPCell c414 = null;
	        	if (lColorRojo4)
	        		c414 = new PdfPCell(new Paragraph(c4,arialRojo));
	        	else
	        		c414 = new PdfPCell(new Paragraph(c4,arial));
	        	if (lLineaGris)
            		c414.setGrayFill(0.85f);
	        	c414.setBorderWidth(0f);
	        	c414.setBorderWidthLeft(0f);
	        	c414.setBorderWidthRight(0f);
	        	c414.setBorderWidthTop(0f);
	        	c414.setBorderWidthBottom(0f);
	        	c414.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	table4.addCell(c414);
	        }            
	        return table4;
		// Any other count uses two columns and adds up to four cells. A count of 5 or more prints
		// c1 to c4 over two rows; 0 or less gives an empty table.
		default:
			float[] columnWidthsX = {15f,85f};
			PdfPTable tableX = new PdfPTable(columnWidthsX);
	        tableX.setWidthPercentage(100);
	        if (iNumCols>0){
	        	PdfPCell c1X = null;
	        	if (lColorRojo1)
	        		c1X = new PdfPCell(new Paragraph(c1,arialRojo));
	        	else
	        		c1X = new PdfPCell(new Paragraph(c1,arial));
	        	if (lLineaGris)
            		c1X.setGrayFill(0.85f);
	        	c1X.setBorderWidth(0f);
	        	c1X.setBorderWidthLeft(0f);
	        	c1X.setBorderWidthRight(0f);
	        	c1X.setBorderWidthTop(0f);
	        	c1X.setBorderWidthBottom(0f);
	        	c1X.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	tableX.addCell(c1X);
	        }
	        if (iNumCols>1){
	        	PdfPCell c2X = null;
	        	if (lColorRojo2)
	        		c2X = new PdfPCell(new Paragraph(c2,arialRojo));
	        	else
	        		c2X = new PdfPCell(new Paragraph(c2,arial));
	        	if (lLineaGris)
            		c2X.setGrayFill(0.85f);
	        	c2X.setBorderWidth(0f);
	        	c2X.setBorderWidthLeft(0f);
	        	c2X.setBorderWidthRight(0f);
	        	c2X.setBorderWidthTop(0f);
	        	c2X.setBorderWidthBottom(0f);
	        	c2X.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	tableX.addCell(c2X);
	        }            
	        if (iNumCols>2){
	        	PdfPCell c3X = null;
	        	if (lColorRojo3)
	        		c3X = new PdfPCell(new Paragraph(c3,arialRojo));
	        	else
	        		c3X = new PdfPCell(new Paragraph(c3,arial));
	        	if (lLineaGris)
            		c3X.setGrayFill(0.85f);
	        	c3X.setBorderWidth(0f);
	        	c3X.setBorderWidthLeft(0f);
	        	c3X.setBorderWidthRight(0f);
	        	c3X.setBorderWidthTop(0f);
	        	c3X.setBorderWidthBottom(0f);
	        	c3X.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	tableX.addCell(c3X);
	        }
	        if (iNumCols>3){
	        	PdfPCell c4X = null;
	        	if (lColorRojo4)
	        		c4X = new PdfPCell(new Paragraph(c4,arialRojo));
	        	else
	        		c4X = new PdfPCell(new Paragraph(c4,arial));
	        	if (lLineaGris)
            		c4X.setGrayFill(0.85f);
	        	c4X.setBorderWidth(0f);
	        	c4X.setBorderWidthLeft(0f);
	        	c4X.setBorderWidthRight(0f);
	        	c4X.setBorderWidthTop(0f);
	        	c4X.setBorderWidthBottom(0f);
	        	c4X.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	tableX.addCell(c4X);
	        }
	        return tableX;
		}
	}
	/**
	 * Right-hand header block: a small gray caption cell over a 72-point fixed-height cell holding
	 * four lines. The code with today's date and the description are in size 15; the agent and
	 * page lines are in size 8.
	 */
	private Element TipoDocu (int iPag) {
        PdfPTable table2 = new PdfPTable(1);
        table2.setWidthPercentage(100);
        PdfPCell c211 = new PdfPCell(new Paragraph("Tipo documento",arialSmall));
        c211.setPadding(2);
        c211.setGrayFill(0.85f);
        c211.setBorderWidth(0.3f);
        table2.addCell(c211);
        PdfPCell c212 = new PdfPCell();
        c212.setBorderWidth(0.3f);
        c212.setFixedHeight(72);
         
        // The date comes from getFechaActual, so the sheet shows the day it was generated.
        String c1 = "Ficha de catálogo:    " + pcCodPres + "   " + getFechaActual();
        // Leading spaces shift the description right, under the code.
        String c2 = "                                   " + pcDes;
        // "%3d" right-aligns the agent code in three places, so 7 becomes "  7". Codes wider than
        // three digits are printed in full. With no agent loaded the name is left blank.
        String c3 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d", piAge) + " - " + (oAgente == null ? "" : oAgente.getNom()),195);
        // The page number is padded like the agent code, so page 1 prints as "  1".
        String c4 = "Página: " + String.format(Locale.getDefault(),"%3d", iPag);
        
        Paragraph p1 = new Paragraph();
        Phrase ph1 = new Phrase(c1 + "\n", arial15);
        p1.add(ph1);
        ph1 = new Phrase(c2 + "\n", arial15);
        p1.add(ph1);
        ph1 = new Phrase(c3 + "\n", arial);
        p1.add(ph1);
        ph1 = new Phrase(c4 + "\n", arial);
        p1.add(ph1);
              
        c212.addElement(p1);
        table2.addCell(c212); 
        
        return table2;
	}
	/**
	 * Left header block holding the article image. Any load error is printed and leaves img null;
	 * in that case no cell is added and an empty one-column table is returned.
	 */
	private Element TipoDocuImg (int iPag) {
        PdfPTable table2 = new PdfPTable(1);
        table2.setWidthPercentage(100);
        PdfPCell c212 = new PdfPCell();
        c212.setBorderWidth(0.3f);
        c212.setFixedHeight(72);

        Image img = null;
        try {
        	img = Image.getInstance(pcImgArticulo);
        } catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}           
        if (img!=null){
            // Centers the image on POSTCARD page dimensions: x is half of the page width minus the
            // image width, and y is worked out the same way from the heights.
            img.setAbsolutePosition((PageSize.POSTCARD.getWidth() - img.getScaledWidth()) / 2.0f,(PageSize.POSTCARD.getHeight() - img.getScaledHeight())/ 2.0f);
            Paragraph p1 = new Paragraph(); 
            // The true argument lets the chunk change the line leading to the image height.
            p1.add(new Chunk(img, 0.0f, 0.0f, true));
            c212.addElement(p1);
            table2.addCell(c212);
        }
        return table2;
	}
	/**
	 * Section title bar: one full-width cell with a red background, small white bold text and
	 * 2-point padding.
	 */
	private Element TituLin (String c1) {
		// With a single column, 35 is only a relative width, so the cell still spans 100%.
		float[] columnWidths1 = {35f};
		PdfPTable table1 = new PdfPTable(columnWidths1);
        table1.setWidthPercentage(100);
        PdfPCell c1X = new PdfPCell(new Paragraph(c1,arialSmallBlanco));
        c1X.setPadding(2);
        c1X.setBorderWidth(0.3f);
        c1X.setBackgroundColor(BaseColor.RED);
        c1X.setVerticalAlignment(Element.ALIGN_BOTTOM);
        c1X.setHorizontalAlignment(Element.ALIGN_LEFT);
        table1.addCell(c1X);
        return table1;
	}

	/**
	 * Bare cell with zero padding and a thin 0.3-point border; CABPDF puts a nested table inside
	 * it.
	 */
	private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }
	private boolean CargaCABE1 () {
		
		return true;
	}
	
	private boolean CargaCUERPO1 () {
		
		return true;
	}

	private boolean CargaPIE1 () {
		
		return true;
	}
	
	/**
	 * Sets pcNomFac to MiBaseDeDatos/FichaCatalogo-yyyy_MM_dd.pdf under the app's external files
	 * folder, and pcNomLogo to logo.jpg in the same folder, creating the folder when it is absent.
	 * The date holds only the day, so runs on the same day reuse one name. If formatting fails,
	 * the date part is dropped. The method returns false only when building the path throws.
	 */
	private boolean CargaPath () {
		boolean lRes = false;
		String cNombreFic = pcNomFichero.trim();
		String cNomFich = "";
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd",Locale.getDefault());
	   		     Date now = new Date();
	   		     cNomFich = cNombreFic + "-" + formatter.format(now);
		}catch (Exception e) {
			cNomFich = cNombreFic;
		}
		try {
			  File dir = new File (this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
			  if(!dir.exists()) {
					System.out.println("creando directorio: MiBaseDeDatos");
					dir.mkdirs();
			  }
			  pcNomFac = dir.getAbsolutePath() + "/" + cNomFich + ".pdf";
			  pcNomLogo = dir.getAbsolutePath() + "/" + "logo" + ".jpg";
			 lRes = true;
        }
        catch (Exception e) {
        	lRes = false;
        }
        return lRes;
	}	
	
	/**
	 * All three gestores share db. An exception is only shown as a toast, which leaves the
	 * remaining gestores null.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the writable database into db. It returns false and toasts the message on any
	 * exception, and onCreate then leaves.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Stores the general record in oGeneral. Returns false when reading throws or finds no record.
	 */
	private boolean CargaGenerales() {
		General oRegistro = null;

		try {
			oRegistro = gestorGEN.leeGeneral();
			oGeneral = oRegistro;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		if (oRegistro == null)
			return false;
		else
			return true;

	}

	/**
	 * Looks up the agent by the general record's agent code, the same value as piAge. Returns
	 * false on an exception or when no agent matches.
	 */
	private boolean CargaAgente() {
		Agente oRegi = null;

		try {
			oRegi = gestorAGE.leeAgente(oGeneral.getAge());
			oAgente = oRegi;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		if (oRegi == null)
			return false;
		else
			return true;

	}
	
	/**
	 * Reads the private "parametros" preferences, with defaults of false for sdBD and an empty
	 * string for emailCliente.
	 */
	public void leeParametros(){
		//Recupera los preferences
		SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE); 
		plSD=prefe.getBoolean("sdBD",false);
		pcEmail=prefe.getString("emailCliente", "");
	}	   
	
	/**
	 * Closes the connection and its helper, then ends the activity. The AvisoSale accept button
	 * calls it.
	 */
	private void Salida() {
		if (db!=null){
			db.close();				
		}			
		myBDAdapter.close();
		finish();
	}

	/**
	 * Shows a non-cancelable message dialog and blocks the caller until it is accepted.
	 * Looper.loop runs a nested message loop on the calling thread's looper. The accept handler
	 * dismisses the dialog, calls Salida and throws RuntimeException, which unwinds out of the
	 * loop and is caught below, so accepting always ends the activity.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
		customDialog = new Dialog(FrmImpriFichaCata.this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		
		// The shared dialog layout has a yes/no button row and an accept row; only the accept row
		// is shown here.
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				customDialog.dismiss();
				Salida();
				// Sale del bucle de AvisoSale
				throw new RuntimeException();
			}
		});		
		customDialog.show();
        // The exception thrown by the accept handler lands here, and that is how this method
        // returns.
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
		
	}
	
	/**
	 * Non-blocking error dialog that cannot be cancelled by back; its single Aceptar button just
	 * closes it.
	 */
	public void Aviso(String cMensaje) {
		// A background task calls it too: the dialog is then built on the UI thread.
		if (MdShared.PasaAlHiloUI(this, () -> Aviso(cMensaje))) {
			return;
		}
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setTitle("ERROR");
	      builder.setMessage(cMensaje);
	      builder.setCancelable(false);
	      builder.setNeutralButton("Aceptar",
	                      new DialogInterface.OnClickListener() {
	                              public void onClick(final DialogInterface dialog,
	                                              final int id) {
	                                      dialog.cancel();
	                                      dialog.dismiss();
	                              }
	                      });
	      final AlertDialog dialog = builder.create();
	      dialog.show();		
	}
	
	/**
	 * Today's date as dd/MM/yyyy in the device locale, used in the header's first line.
	 */
	public static String getFechaActual() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
		String cFecha = sdf.format(new Date());
		return cFecha;
	}
}
