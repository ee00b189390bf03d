/*
 * Builds a fixed-width text file from pending preload rows in a local SQLite database and uploads
 * it to a server by FTP, driven from a single screen. onCreate reads connection settings from
 * static fields of FrmStart. Primero then opens the database, and TestAccion stores the pending
 * step in piAccion: 1 or 2 for database problems, 8 to generate the file, 4 to send it, and 0 when
 * there is nothing to do. Acciona dispatches on piAccion: ConvertirBDTXT writes the file into
 * fEnvio, and EnviaFichero uploads it in the background, reporting through piERROR_CODE and
 * plOkEnviado. AvisoVOLVER shows a dialog that blocks in a nested Looper until accepted, then
 * continues the flow according to an action code.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * All state lives in fields shared by the UI handlers, the blocking dialogs and the background
 * upload task, so the order in which methods run decides which fields are filled.
 */
public class FrmCommPre extends Activity {
	Button btAccion;
	Button btnFotoCli;
	Button btnCancelar;
	Button btnOK;
	TextView lblAccion;
	TextView lblMensa;
	CheckBox chkIP;
	/**
	 * Application context, kept for deleting the sales semaphore file after a successful upload.
	 */
	public Context mContext;
	/**
	 * Progress dialog reused by every EnviaFichero run; onPreExecute configures and shows it, and
	 * onPostExecute dismisses it.
	 */
	ProgressDialog dialog;
	// VARIABLES
	// Variables circuito
	private String pcHttp;
	/**
	 * Host used instead of pcHttp when the checkbox is ticked at upload time.
	 */
	private String pcHttpEX;
	private String pcUser;
	private String pcPass;
	/**
	 * Port kept as text and parsed by StringToInteger, so text that does not parse becomes port 0.
	 */
	private String pcPuerto;
	private String pcPuertoExt;
	/**
	 * Database file name built from the FrmStart license fields; the server file with this name is
	 * deleted after a successful remote rename.
	 */
	private String pcNombreBD;
	/**
	 * Name of the generated file, prefixed "TLXREC"; used both locally and as the remote upload
	 * name.
	 */
	private String pcFichEnvioPDA;
	/**
	 * Same suffix with the "ACXREC" prefix; while a server file has this name, uploads are refused
	 * with code 999.
	 */
	private String pcFichActuPC;

	/**
	 * Row read by CargaGenerales; supplies the header line and the decimals of one record column.
	 */
	private General oGeneral;
	/**
	 * Set only by ExisteFicheroPDA, so ConvertirBDTXT, BorraFichPDA and EnviaFichero need
	 * TestAccion to have run first.
	 */
	private File fEnvio;
	/**
	 * True selects the MiBaseDeDatos folder under external files; false selects the databases
	 * folder beside the app's files folder.
	 */
	private boolean plSD;
	/**
	 * Zero means no error; written by the background task and read in onPostExecute on the UI
	 * thread.
	 */
	private Integer piERROR_CODE;
	/**
	 * Pending step chosen by Primero or TestAccion and read by Acciona; the GENERADO dialog action
	 * also sets it to 4.
	 */
	private Integer piAccion;
	/**
	 * Ends an upload as the result of the remote rename; onPostExecute treats false as a failed
	 * send.
	 */
	private Boolean plOkEnviado;

	// Instancia BD
	private SQLiteDatabase db;
	/**
	 * Kept so Salida can close the helper along with db.
	 */
	private GestorBD myBDAdapter;
	// Gestores de acceso a las tablas
	private GestorGeneral gestorGEN;
	/**
	 * Used to mark rows generated after the file is written and sent after it is deleted.
	 */
	private GestorPrecarga gestorPrecarga;
	// Parametros inicio
	private String pcShLicencia;
	/**
	 * These four values come from the "parametros" preferences and feed the file names and the
	 * Aviso title.
	 */
	private String pcShEmisor;
	private String pcShEmpresa;
	private String pcShDelegacion;

	/**
	 * Answer of the yes/no dialogs, written by their buttons before the nested loop is released.
	 */
	private boolean plResul;
	/**
	 * Set when generation fails; while true, BorraFichPDA deletes the file without marking rows as
	 * sent.
	 */
	private boolean plERROR;

	/**
	 * Shared by DialogoAviso and AvisoVOLVER; each call replaces the reference, so a button
	 * listener dismisses whichever dialog was created last.
	 */
	private Dialog customDialog = null;
	/**
	 * Created by DialogoAviso only when a yes/no dialog is requested; its Yes and No buttons send
	 * to it.
	 */
	private Handler handler = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Loads the layout, copies connection settings, binds buttons and ends by calling Primero to
	 * choose the first action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_comm);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle("Comunicaciones");
		plSD = false;
		piERROR_CODE = 0;
		plOkEnviado = false;
		dialog = new ProgressDialog(this);
		chkIP = findViewById(R.id.checkBox1);
		lblAccion = (TextView) findViewById(R.id.textView1);
		lblMensa = (TextView) findViewById(R.id.textView2);
		btAccion = (Button) findViewById(R.id.button1);
		btnFotoCli = (Button) findViewById(R.id.button2);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnOK = (Button) findViewById(R.id.btnOK);
		mContext = getApplicationContext();

		// Every setting is trimmed, so a null static field in FrmStart throws NullPointerException
		// here.
		pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa,
				FrmStart.cshDelegacion);
		pcUser = FrmStart.cshUsuario.trim();
		pcPass = FrmStart.cshPassword.trim();
		pcPuerto = FrmStart.cshPuerto.trim();
		pcPuertoExt = FrmStart.cshPuertoExt.trim();
		pcHttp = FrmStart.cshHttp.trim();
		pcHttpEX = FrmStart.cshExterna.trim();
		plSD = FrmStart.lshSdBD;

		// finish() only asks the activity to close, so when a check fails, onCreate still goes on
		// to bind the buttons and run Primero.
		if (pcUser.trim().equals("")) {
			Toast.makeText(this, "Debe introducir Usuario", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		if (pcPass.trim().equals("")) {
			Toast.makeText(this, "Debe introducir clave acceso", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		if (pcHttp.trim().equals("")) {
			Toast.makeText(this, "Debe introducir Direccion IP", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		if (pcHttpEX.trim().equals("")) {
			Toast.makeText(this, "Debe introducir Direccion IP Externa", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		// Botones
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Acciona();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
		btAccion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Acciona();
			}
		});
		// The photo button is always hidden on this screen.
		btnFotoCli.setVisibility(View.GONE);
		Primero();
	}

	/**
	 * Only the first key-down of a back press (repeat count 0) is consumed and routed through
	 * Salida, which closes the database and returns RESULT_OK; held-key repeats fall through to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Salida();
			return true; // Consumimos el evento.
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts from piAccion 0; a missing or unopenable database gives 1, an unreadable general
	 * table gives 2, otherwise TestAccion picks 4, 8 or 0.
	 */
	private void Primero() {
		boolean lExiste;
		piAccion = 0;
		chkIP.setVisibility(View.VISIBLE);
		chkIP.setChecked(false);
		// ExisteBD also reloads every connection field from FrmStart as a side effect.
		lExiste = ExisteBD();
		if (lExiste == true) {
			if (AbrirBD()) {
				// Preferences must be read before the file names below are built, because they
				// supply the name suffix.
				leeParametros();
				// The table managers wrap db, so they can only be created after AbrirBD succeeded.
				CargaGestores();
				if (CargaGenerales()) {
					// Both names share one suffix, so the upload can rename the sent TLXREC file
					// to its ACXREC name on the server.
					pcFichEnvioPDA = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa,
							pcShDelegacion);
					pcFichActuPC = "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa,
							pcShDelegacion);
					TestAccion();
				} else {
					chkIP.setVisibility(View.VISIBLE);
					lblAccion.setText("RECIBIR BD");
					lblMensa.setText("(ERROR en tabla GENERALES)");
					piAccion = 2;
				}
			} else {
				chkIP.setVisibility(View.VISIBLE);
				lblAccion.setText("RECIBIR BD");
				lblMensa.setText("(No existe BD)");
				piAccion = 1;
			}
		} else {
			chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("RECIBIR BD");
			lblMensa.setText("(No existe BD)");
			piAccion = 1;
		}
	}

	/**
	 * Codes 1 and 2 show an EXIT dialog that closes the screen, 8 writes the file and 4 starts an
	 * upload; 0 and any other value do nothing. A new EnviaFichero is created each time because an
	 * AsyncTask instance executes only once.
	 */
	private void Acciona() {
		if (piAccion.intValue() == 1) {
			AvisoVOLVER("No existe BD", "", "", "EXIT");
		} else if (piAccion.intValue() == 2) {
			AvisoVOLVER("Error tabla generales", "", "", "EXIT");
		} else if (piAccion.intValue() == 8) {
			ConvertirBDTXT();
		} else if (piAccion.intValue() == 4) {
			EnviaFichero envia = new EnviaFichero();
			envia.execute();
		}
	}

	/**
	 * Decides between sending and generating: an existing file gives 4, otherwise any row in
	 * Precarga gives 8, otherwise 0 with both action buttons hidden. ExisteFicheroPDA also sets
	 * fEnvio here.
	 */
	private void TestAccion() {
		int iResp;
		iResp = ExisteFicheroPDA();
		btAccion.setVisibility(View.VISIBLE);
		btnOK.setVisibility(View.VISIBLE);
		// A return of 2 from ExisteFicheroPDA, after its error dialog, takes the else branch like
		// 0.
		if (iResp == 1) {
			chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("ENVIAR FICHERO A PC");
			lblMensa.setText("(Fichero generado pendiente de envio)");
			piAccion = 4;
		} else {
			if (DatosEnviar(1) == true) {
				// The external-IP checkbox only matters for sending, so it is hidden and cleared
				// while generating or idle.
				chkIP.setVisibility(View.INVISIBLE);
				chkIP.setChecked(false);
				lblAccion.setText("GENERAR FICHERO A ENVIAR");
				lblMensa.setText("(Precarga recogida)");
				piAccion = 8;
			} else {
				chkIP.setVisibility(View.INVISIBLE);
				chkIP.setChecked(false);
				lblAccion.setText("");
				lblMensa.setText("(No existen datos a enviar)");
				btnOK.setVisibility(View.GONE);
				btAccion.setVisibility(View.GONE);
				piAccion = 0;
			}
		}
	}

	/**
	 * Looks for the database only in the MiBaseDeDatos folder under the external files directory;
	 * plSD is not consulted for this test.
	 */
	private boolean ExisteBD() {
		boolean lExiste = false;
		pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa,
				FrmStart.cshDelegacion);
		pcUser = FrmStart.cshUsuario.trim();
		pcPass = FrmStart.cshPassword.trim();
		pcPuerto = FrmStart.cshPuerto.trim();
		pcPuertoExt = FrmStart.cshPuertoExt.trim();
		pcHttp = FrmStart.cshHttp.trim();
		pcHttpEX = FrmStart.cshExterna.trim();
		plSD = FrmStart.lshSdBD;
		String DB_NAME = pcNombreBD;
		File file;
		File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
		file = new File(dir, DB_NAME);
		if (file.exists()) {
			lExiste = true;
		}
		return lExiste;
	}

	/**
	 * Writes a CRLF-separated file with a "***Generales" line, one header record, a "****Precarga"
	 * line, one fixed-width record per row and a closing "***Final" line. Success or failure is
	 * reported through AvisoVOLVER, which also moves the flow on.
	 */
	private void ConvertirBDTXT() {
		String cQuery;
		String cDato;
		String cSS = "";
		Cursor rdr = null;
		boolean lRes = true;
		// CREA EL FICHERO
		boolean fileCreated = true;
		try {
			// createNewFile returns false when the file already exists, and that case is reported
			// as an error with EXIT instead of overwriting.
			fileCreated = fEnvio.createNewFile();
		} catch (IOException ioe) {
			lRes = false;
			AvisoVOLVER("Generar fichero a enviar", ioe.getMessage(), "", "EXIT");
		}
		if (lRes == true) {
			if (fileCreated == false) {
				lRes = false;
				AvisoVOLVER("Generar fichero a enviar", "No ha creado fichero " + fEnvio.getPath(), "", "EXIT");
			}
		}
		if (lRes == true) {
			PrintWriter wr = null;
			try {
				cSS = "\r\n";
				FileWriter w;
				w = new FileWriter(fEnvio);
				BufferedWriter bw = new BufferedWriter(w);
				wr = new PrintWriter(bw);
				wr.write("***Generales" + cSS);
				// Tabla General
				cDato = MdShared.LPAD(oGeneral.getSelCli(), 1)
						+ String.format(Locale.getDefault(), "%03d", oGeneral.getAge())
						+ String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
				wr.write(cDato + cSS);
				wr.write("****Precarga" + cSS);
				// Only rows with a nonzero fdPreCan are written, although DatosEnviar counts every
				// row.
				cQuery = "SELECT * FROM Precarga WHERE Precarga.fdPreCan <> 0";
				rdr = db.rawQuery(cQuery, null);
				if (rdr.moveToFirst()) {
					do {
						// Columns are read by position from SELECT *, so the Precarga column order
						// defines the record layout and column 0 is never written. Each field
						// width comes from the LPAD or DASENV argument.
						cDato = MdShared.LPAD(rdr.getString(1), 15);
						// "%03d" pads to three digits, for example 5 becomes "005", while values
						// of 1000 or more take four characters and lengthen the record.
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
						cDato = cDato + MdShared.LPAD(rdr.getString(3), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(4), 5);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(5), 5);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(7), 5);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(8), 5);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(9), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(10), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(11), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(12), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(13), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(14), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(15), 0);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(16), 0);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(17), 0);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(18), 0);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(19), 0);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(20), 0);
						// This column's precision comes from oGeneral.getDeciCan() instead of a
						// fixed width.
						cDato = cDato + MdShared.DASENV(rdr.getFloat(21), oGeneral.getDeciCan());
						cDato = cDato + MdShared.DASENV(rdr.getFloat(22), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(23), 1);
						cDato = cDato + MdShared.LPAD(rdr.getString(24), 15);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(25));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(26), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(27), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(28), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(29), 15);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(30));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(31), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(32), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(33), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(34), 15);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(35));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(36), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(37), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(38), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(39), 15);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(40));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(41), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(42), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(43), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(44), 15);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(45));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(46), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(47), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(48), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(49), 15);
						cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(50));
						cDato = cDato + MdShared.DASENV(rdr.getFloat(51), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(52), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(53), 3);
						cDato = cDato + MdShared.LPAD(rdr.getString(54), 1);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(55), 3);
						cDato = cDato + MdShared.DASENV(rdr.getFloat(56), 3);
						// Escribe la sentencia en el TXT
						wr.write(cDato + cSS);
					} while (rdr.moveToNext());
				}
				// The cursor is closed before the footer is written so it is not left open when
				// the writer closes.
				rdr.close();
				wr.write("***Final" + cSS);
				// Closing the PrintWriter closes the buffered writer under it, which flushes the
				// content to fEnvio.
				wr.close();
				bw.close();
				// The GENERADO action marks the rows as generated and switches the screen to
				// sending once the dialog is accepted.
				AvisoVOLVER("", "Fichero generado CORRECTAMENTE", "", "GENERADO");
			} catch (Exception e) {
				if (rdr != null) {
					rdr.close();
				}
				if (wr != null) {
					wr.close();
				}
				plERROR = true;
				AvisoVOLVER("ERROR al generar fichero", e.getMessage(), "", "1**");
				e.printStackTrace();
			}
		}
	}

	// Test si existe y si no lo crea
	private int ExisteFicheroPDA() {
		// Returns 1 when the file already exists, 0 when it does not, and 2 when an exception was
		// reported. Only the folder is created here; the file itself is created by ConvertirBDTXT.
		int iResp = 0;
		try {
			if (plSD == true) {
				File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
				if (!dir.exists()) {
					System.out.println("creando directorio: " + "MiBaseDeDatos");
					dir.mkdirs();
				}
				fEnvio = new File(dir, pcFichEnvioPDA);
				if (fEnvio.exists()) {
					iResp = 1;
				}
			} else {
				// Internal storage uses the databases folder that sits beside the app's files
				// folder.
				File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
				if (!dir.exists()) {
					System.out.println("creando directorio: " + "databases");
					dir.mkdir();
				}
				fEnvio = new File(dir, pcFichEnvioPDA);
				;
				if (fEnvio.exists()) {
					iResp = 1;
				}
			}
		} catch (Exception ex) {
			iResp = 2;
			AvisoVOLVER("Test fichero.", "ERROR: No puedo crear fichero.", "", "EXIT");
		}
		return iResp;
	}

	/**
	 * The file is copied to the backup folder before deletion. Rows are marked sent only when the
	 * delete succeeds and generation did not fail, and the BORRADO action then removes PDFs and
	 * closes the screen.
	 */
	private void BorraFichPDA() {
		COPIAEnviadoI();
		if (fEnvio.delete() == true) {
			if (plERROR == false) {
				gestorPrecarga.MarcaEnviado();
			}
			AvisoVOLVER("", plERROR ? "El fichero generado con error ha sido borrado"
					: "El fichero ha sido enviado satisfactoriamente", "", "BORRADO");
		} else {
			AvisoVOLVER("", "El fichero no puede ser borrado", "", "");
		}
	}

	/**
	 * Deletes every file in MiBaseDeDatos whose path ends in "pdf", with a case-sensitive match.
	 */
	private void BorraFichPDF() {
		String FILE_DIR;
		String cA;
		File fBuscado;
		File fileDelete;
		FILE_DIR = getExternalFilesDir(null) + "/MiBaseDeDatos/";
		fBuscado = new File(FILE_DIR);
		// listFiles returns null when the folder is absent, so the loop requires MiBaseDeDatos to
		// exist.
		File[] files = fBuscado.listFiles();
		for (int iBuscado = 0; iBuscado < files.length; iBuscado++) {
			cA = files[iBuscado].getAbsolutePath();
			if (cA.endsWith("pdf")) {
				fileDelete = new File(cA);
				fileDelete.delete();
			}
		}
	}

	/**
	 * Creates the Copias subfolder when needed; any failure only shows a message dialog with no
	 * follow-up action.
	 */
	private void COPIAEnviadoI() {
		try {
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			COPIAEnviadoII(dir);
		} catch (Exception e) {
			AvisoVOLVER("", "ERROR: No puedo crear Copia.", "", "");
		}
	}

	/**
	 * Keeps a rolling set of dated copies. After a descending sort, the loop leaves cLastFile
	 * holding the alphabetically smallest name, which for these timestamp names is the oldest
	 * copy, and that copy is deleted only when exactly 10 files exist.
	 */
	public void COPIAEnviadoII(File dir) throws IOException {
		File fCopia;
		File fDelete;
		int iNum = 0;
		String cLastFile = "";
		List<String> listFile;
		// dir.list returns null when dir is not a readable folder, so the Copias folder must exist
		// before this call.
		listFile = Arrays.asList(dir.list());
		Collections.sort(listFile, Collections.reverseOrder());
		for (String s : listFile) {
			cLastFile = s;
			iNum++;
		}
		if (iNum == 10) {
			fDelete = new File(dir, cLastFile);
			fDelete.delete();
		}
		SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddHHmm", new Locale("es_ES"));
		Date fechaA = new Date();
		// Names use minute precision, so two copies made in the same minute share a name and the
		// later one overwrites the earlier.
		String cNomFich = formateador.format(fechaA) + ".TXT";
		fCopia = new File(dir, cNomFich);
		Copy(fEnvio, fCopia);
	}

	/**
	 * Streams bytes in 1 KB chunks; both streams are closed in finally even when a write fails,
	 * and out stays null when opening the destination throws.
	 */
	public void Copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Returns false and shows the exception text when the helper or writable database cannot be
	 * obtained, which Primero turns into piAccion 1.
	 */
	private boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	// SALIDA
	private void Salida() {
		// db is non-null only after AbrirBD succeeded, and the result is always RESULT_OK.
		if (db != null) {
			db.close();
			myBDAdapter.close();
		}
		this.setResult(RESULT_OK);
		this.finish();
	}

	// LEER PARAMETROS LOGIN
	public void leeParametros() {
		// Missing keys fall back to empty strings, which then appear as empty parts of the file
		// names.
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		pcShEmisor = prefe.getString("emisor", "");
		pcShEmpresa = prefe.getString("empresa", "");
		pcShDelegacion = prefe.getString("delegacion", "");
	}

	// CARGA OBJETOS DA DATOS
	private void CargaGestores() {
		// Genera instancia de los gestores
		gestorGEN = new GestorGeneral(db);
		// Both managers share the single db connection opened by AbrirBD.
		gestorPrecarga = new GestorPrecarga(db);
	}

	/**
	 * Any exception from leeGeneral yields false, which Primero reports as an error in the general
	 * table.
	 */
	private boolean CargaGenerales() {
		boolean lRes = true;
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Only table code 1 is handled; any other code returns false. Case 1 counts every row in
	 * Precarga with no fdPreCan filter.
	 */
	private boolean DatosEnviar(int iTabla) {
		boolean lRes = false;
		String cQuery;
		int iNum;
		switch (iTabla) {
		case 1:
			cQuery = "SELECT * FROM Precarga";
			iNum = ExecuteScalar(cQuery);
			// ExecuteScalar returns -1 on failure, so an error here counts as nothing to send.
			if (iNum > 0) {
				lRes = true;
			}
			break;
		}
		return lRes;
	}

	/**
	 * Counts rows by walking the cursor instead of reading a returned value; SELECT * over three
	 * rows returns 3, and an exception while reading gives -1.
	 */
	public int ExecuteScalar(String cQuery) {
		int iNum = 0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
			iNum = -1;
		}
		return iNum;
	}

	/**
	 * Non-blocking message box; the caller continues straight away and the title carries the
	 * license from preferences.
	 */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid" + " (Proveedor-" + pcShLicencia + ")");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Blocks the caller until the user answers. Each button or cancel stores plResul and posts a
	 * message whose handler throws, which unwinds Looper.loop; the exception is caught and plResul
	 * is returned. The Handler binds to the calling thread's Looper, so this needs a thread that
	 * has one, such as the main thread.
	 */
	public boolean AvisoYN(String title, String message, Context context) {
		// Asignamos un manejador para el Dialog. Asi controlamos cuando se
		// cierra y su retorno.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				throw new RuntimeException();
			}
		});

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());

			}
		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});

		alert.show();

		// Entramos en barrera de retorno. Usamos el Looper.loop para que el
		// siguiente codigo no se ejecute hasta que no se cierre el dialog.
		// Para que se produzca el retorno con el resultado de la seleccion.
		try {
			Looper.loop();
		} catch (RuntimeException e) {
		}

		// Retornamos el valor de resultado.
		return plResul;

	}

	/**
	 * lYesNo chooses between the Yes/No row and the single Accept button. lParada makes the call
	 * block in a nested loop, and lSalida makes Accept close the screen.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada,
			final boolean lSalida) {

		if (lYesNo == true) {
			// Only Yes and No send to this handler, so it is created only in yes/no mode.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(FrmCommPre.this, R.style.Theme_Dialog_Translucent);
		// deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);

		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);

		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		// Fondos de botones y titulo.
		btNo.setBackgroundResource(R.drawable.degradado_azulboton);
		btSi.setBackgroundResource(R.drawable.degradado_azulboton);
		btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);
		LinearLayout lyTitu = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		lyTitu.setBackgroundResource(R.drawable.degradado_azul);

		if (lYesNo == false) {
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
		}

		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (lSalida == true) {
					Salida();
				}
			}
		});
		customDialog.show();
		// Yes and No release this nested loop through the throwing handler; Accept only dismisses
		// the dialog.
		if (lParada == true) {
			try {
				Looper.loop();
			} catch (RuntimeException e) {
			}
		}
	}

	// cAccion
	// EXIT -> SALE
	// 1** -> BORRA FICHERO Y BORRA FICHEROS DOCUMENTOS
	// 2** -> VUELVE A COMPROBAR LA ACCION PENDIENTE
	// GENERADO
	// BORRADO
	// BORRCLI
	public void AvisoVOLVER(String cTitu, String cMensaje, String cMensaje2, final String cAccion) {
		// Blocks like AvisoYN: the caller resumes only after Accept is pressed. The handler throws
		// to break out of the nested Looper.loop, and that exception is caught below.
		final Handler hVolver = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				throw new RuntimeException();
			}
		});
		customDialog = new Dialog(FrmCommPre.this, R.style.Theme_Dialog_Translucent);
		// deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		// personalizamos el boton
		Button btOK = (Button) customDialog.findViewById(R.id.btAceptar);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		LinearLayout lyTitu = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		lyTitu.setBackgroundResource(R.drawable.degradado_azul);
		btOK.setBackgroundResource(R.drawable.degradado_azulboton);
		tvTitu.setText(cTitu);
		tvMensa.setText(cMensaje);
		tvMensa2.setText(cMensaje2);
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// An empty or unrecognised action code only dismisses the dialog.
				if (cAccion.trim().equals("EXIT") == true) {
					Salida();
				} else if (cAccion.trim().equals("1**") == true) {
					// BorraFichPDA opens its own blocking dialog here, so that dialog is handled
					// before the PDFs are removed and this loop is released.
					BorraFichPDA();
					BorraFichPDF();
				}// eliminacion ficheros documentos
				else if (cAccion.trim().equals("2**") == true) {
					TestAccion();
				} else if (cAccion.trim().equals("GENERADO") == true) {
					lblAccion.setText("ENVIAR FICHERO A PC");
					lblMensa.setText("(Fichero generado pendiente de envio)");
					chkIP.setVisibility(View.VISIBLE);
					// Rows are marked generated before the screen switches to sending.
					gestorPrecarga.MarcaGenerado();
					piAccion = 4;
				} else if (cAccion.trim().equals("BORRADO") == true) {
					BorraFichPDF();
					Salida();
				} else if (cAccion.trim().equals("BORRCLI") == true) {
					Salida();
				}
				// The release message is sent after the action, so any dialog opened by the action
				// has finished before this call returns.
				hVolver.sendMessage(hVolver.obtainMessage());
			}
		});
		customDialog.show();
		try {
			Looper.loop();
		} catch (RuntimeException e) {
		}
		;
	}

	/**
	 * Trims, turns commas into dots and parses as an int, returning 0 on failure; "21" gives 21,
	 * while "" and "2,1" (which becomes "2.1") both give 0.
	 */
	private int StringToInteger(String cValor) {
		int iRes;
		try {
			cValor = cValor.trim();
			cValor = cValor.replace(",", ".");
			iRes = Integer.parseInt(cValor);
			return iRes;
		} catch (NumberFormatException e) {
			iRes = 0;
			return iRes;
		}
	}

	/**
	 * Background upload whose Integer result is always null; the outcome is carried in
	 * piERROR_CODE and plOkEnviado, which onPostExecute reads.
	 */
	private class EnviaFichero extends AsyncTask<String, Float, Integer> {
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0;
		}

		/**
		 * Connects to the external or internal host, validates the reply, checks storage, then
		 * uploads fEnvio and renames it on the server when no ACXREC file is waiting there.
		 */
		@Override
		protected Integer doInBackground(String... PATH_FILE) {
			long total = 0;
			int iEncontrado = 0;
			boolean lsdDisponible;
			boolean lsdAccesoEscritura;
			boolean lEncontrado;
			FTPClient ftpClient = new FTPClient();
			try {
				// The checkbox is read when the task runs, so ticking it selects the external host
				// and port.
				if (chkIP.isChecked()) {
					int iPortExt = StringToInteger(pcPuertoExt.trim());
					ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()), iPortExt);
				}// IP Externa
				else {
					int iPort = StringToInteger(pcPuerto.trim());
					ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
				}// IP Interna
				ftpClient.login(pcUser, pcPass);
				// Only the reply to the last command, setFileType, is tested: it must be a
				// positive completion whose text contains "200". Otherwise the task returns early
				// with code 1, and the finally block still disconnects.
				ftpClient.changeWorkingDirectory("");
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				int reply = ftpClient.getReplyCode();
				// FTPReply stores a set of constants for FTP reply codes. To
				// interpret the values of these field names correctly, let us
				// turn to some definitions from the FTP standards. The first
				// digit of the reply type is:
				// 200 Command okay.
				if (!FTPReply.isPositiveCompletion(reply) || !ftpClient.getReplyString().contains("200")) {
					piERROR_CODE = 1;
					return null;
				}
				// Storage state is checked only for external files; internal storage always counts
				// as available and writable.
				if (plSD == true) {
					String estado = Environment.getExternalStorageState();
					if (estado.equals(Environment.MEDIA_MOUNTED)) {
						lsdDisponible = true;
						lsdAccesoEscritura = true;
					} else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
						lsdDisponible = true;
						lsdAccesoEscritura = false;
					} else {
						lsdDisponible = false;
						lsdAccesoEscritura = false;
					}
				} else {
					lsdDisponible = true;
					lsdAccesoEscritura = true;
				}
				if (!(lsdDisponible & lsdAccesoEscritura)) {
					// SD no disponible
					piERROR_CODE = 3;
				} else {
					// Passive mode is set before listing and storing so data connections are
					// opened from the device side.
					ftpClient.enterLocalPassiveMode();
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					if (plSD == true) {
						File fBuscado;
						lEncontrado = false;

						// Buscamos el archivo mediante su nombre
						fBuscado = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
						File[] files = fBuscado.listFiles();
						for (int iBuscado = 0; iBuscado < files.length; iBuscado++) {
							String cA = files[iBuscado].getAbsolutePath();
							String cB = fEnvio.getAbsolutePath();
							if (cA.trim().equals(cB.trim()) == true) {
								iEncontrado = iBuscado;
								lEncontrado = true;
							}
						}
						// Si el archivo existe
						if (lEncontrado == true && files[iEncontrado].isFile()) {
							int fileSize = (int) files[iEncontrado].length();
							if (fileSize == 0) {
								piERROR_CODE = 2;
							} else {
								try {
									int count = 0;
									// If the server already holds the ACXREC name, the earlier
									// upload is treated as unprocessed, nothing is sent and code
									// 999 is set.
									FTPFile[] Yafiles = ftpClient.listFiles();
									for (FTPFile file : Yafiles) {
										String cA = file.getName();
										if (cA.trim().equals(pcFichActuPC.trim()) == true) {
											// Se supone no se ha procesado en
											// servidor
											count++;
										}
									}
									if (count > 0) {
										plOkEnviado = false;
										piERROR_CODE = 999;
									} else {
										int pbar;
										// nombre del fichero que se guardará en
										// el servidor
										String secondRemoteFile = pcFichEnvioPDA;
										InputStream inputStream = new FileInputStream(files[iEncontrado]);
										OutputStream outstr = null;
										try {
											outstr = ftpClient.storeFileStream(secondRemoteFile);
											byte[] bytesIn = new byte[4096];
											int read;
											while ((read = inputStream.read(bytesIn)) != -1) {
												total = total + read;
												// Percent sent, truncated to an int: with a
												// 10000-byte file, the first 4096-byte chunk gives
												// 40.
												pbar = (int) ((float) (total * 100) / fileSize);
												publishProgress(pbar);
												outstr.write(bytesIn, 0, read);
											}
										} finally {
											inputStream.close();
											if (outstr != null) {
												outstr.close();
											}
										}
										// Must follow closing the store stream in finally; it
										// reads the transfer's final reply, and the rename below
										// runs only when it succeeds.
										boolean completed = ftpClient.completePendingCommand();
										if (completed) {
											reply = ftpClient.getReplyCode();
											if (reply == 550) {
												plOkEnviado = false;
											}
											String oldName = "TLXREC"
													+ MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa,
															pcShDelegacion);
											String newName = "ACXREC"
													+ MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa,
															pcShDelegacion);
											// plOkEnviado ends as the rename result; when it is
											// true, the server file named after the database is
											// deleted.
											plOkEnviado = ftpClient.rename(oldName, newName);
											if (plOkEnviado == true) {
												ftpClient.deleteFile(pcNombreBD);
											}
										}
									}
								} catch (FileNotFoundException e) {
									// Se marca y se propaga como error de E/S
									piERROR_CODE = 8;
									throw new FileNotFoundException();
								}
							}
						} else {
							piERROR_CODE = 2;
						}
					} else {
						// Internal storage uses fEnvio directly, with the same size check, server
						// check, upload and rename as the external branch.
						if (fEnvio.exists()) {
							int fileSize = (int) fEnvio.length();
							if (fileSize == 0) {
								piERROR_CODE = 2;
							} else {
								try {
									int count = 0;
									FTPFile[] Yafiles = ftpClient.listFiles();
									for (FTPFile file : Yafiles) {
										String cA = file.getName();
										if (cA.trim().equals(pcFichActuPC.trim()) == true) {
											// Se supone no se ha procesado en
											// servidor
											count++;
										}
									}
									if (count > 0) {
										plOkEnviado = false;
										piERROR_CODE = 999;
									} else {
										int pbar;
										String secondRemoteFile = pcFichEnvioPDA; // FileName
										InputStream inputStream = new FileInputStream(fEnvio);
										OutputStream outstr = null;
										try {
											outstr = ftpClient.storeFileStream(secondRemoteFile);
											byte[] bytesIn = new byte[4096];
											int read;
											while ((read = inputStream.read(bytesIn)) != -1) {
												total = total + read;
												pbar = (int) ((float) (total * 100) / fileSize);
												publishProgress(pbar);
												outstr.write(bytesIn, 0, read);
											}
										} finally {
											inputStream.close();
											if (outstr != null) {
												outstr.close();
											}
										}
										boolean completed = ftpClient.completePendingCommand();
										if (completed) {
											reply = ftpClient.getReplyCode();
											if (reply == 550) {
												plOkEnviado = false;
											}
											String oldName = "TLXREC"
													+ MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa,
															pcShDelegacion);
											String newName = "ACXREC"
													+ MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa,
															pcShDelegacion);
											plOkEnviado = ftpClient.rename(oldName, newName);
											if (plOkEnviado == true) {
												ftpClient.deleteFile(pcNombreBD);
											}
										}
									}
								} catch (FileNotFoundException e) {
									// Se marca y se propaga como error de E/S
									piERROR_CODE = 8;
									throw new FileNotFoundException();
								}
							}
						} else {
							piERROR_CODE = 2;
						}
					}
				}
				// Logout is reached only when nothing threw and the early return was not taken.
				ftpClient.logout();
				ftpClient.disconnect();
			} catch (SocketException e) {
				piERROR_CODE = 4;
				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
			} catch (UnknownHostException e) {
				piERROR_CODE = 5;
				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
			} catch (IOException e) {
				piERROR_CODE = 6;
				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
			} catch (Exception e) {
				piERROR_CODE = 7;
				e.printStackTrace();
			} finally {
				// Disconnects after an early return or any exception that left the client
				// connected.
				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		/**
		 * Private overload, not the AsyncTask progress mechanism; it sets the dialog's progress
		 * directly from the background loop.
		 */
		private void publishProgress(int pbar) {
			dialog.setProgress(pbar);
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa = "";
			dialog.dismiss();
			switch (piERROR_CODE.intValue()) {
			case 1:
				cMensa = "FTP no contesta!";
				break;
			case 2:
				cMensa = "Fichero no existe en dispositivo!";
				break;
			case 3:
				cMensa = "SD no disponible!";
				break;
			case 4:
				cMensa = "Socket Exception!";
				break;
			case 5:
				cMensa = "UnknownHostException!";
				break;
			case 6:
				cMensa = "IO Exception!";
				break;
			case 7:
				cMensa = "Trace Exception!";
				break;
			case 999:
				cMensa = "Actualizacion pendiente en servidor";
				break;
			default:
				cMensa = "";
				break;
			}
			if (cMensa.trim() == "") {
				cMensa = "Archivo enviado CORRECTAMENTE";
				if (plOkEnviado == false) {
					cMensa = "Archivo no enviado. ERROR comunicacion";
				} else {
					// On success the local file is backed up and deleted, and rows are marked
					// sent; BorraFichPDA blocks in its own dialog, so the deletions below and the
					// final dialog follow its acceptance.
					BorraFichPDA();
					BorraFichPDF();
					// Borra fichero semaforo ventas
					MdShared.BorrarFicheroSemaforoVentas(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa,
							FrmStart.cshDelegacion, mContext);

				}
			}
			// Action "2**" reruns TestAccion after the message, so the screen shows whatever step
			// is now pending.
			AvisoVOLVER("Envio de fichero.", cMensa, "", "2**");
		}
	}
}
