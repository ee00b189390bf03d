/*
 * Shows the lines of one order, read from a saved fixed-width export file, in a list, and holds
 * background tasks that call a SOAP web service. onCreate reads the order key and file name from
 * the launching Intent. It then opens the local SQLite database, reads connection settings from
 * shared preferences, loads the general configuration and the unit-grouping names, and only then
 * parses the file. leerLineas scans the block between the "***PedidosLin" and "***PedidosIva"
 * marker lines and turns each record of this order into a PedidosLin, adding an image path and
 * unit names looked up in the database. The AsyncTask classes share the request, envelope and
 * transport fields and report failures through plErrWS and pcErrWS, which their onPostExecute
 * shows in a dialog.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.ArtImg;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

//**********************************************************************************************************
//**								Activity FrmVerLinReenvio 		  										   **
//**********************************************************************************************************
public class FrmVerLinReenvio extends Activity {
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private Articulo oArticulo;
	private General oGeneral;
	private PedidosLin oPedidosLin;
	private ArtImg oArtImg;

	/**
	 * Order key taken from the Intent; leerLineas compares it, trimmed, with the first 40
	 * characters of each line record.
	 */
	private String pcPedido;
	private int piTermi;
	private String pcSerie;
	private int piCentro;
	private int piEjer;
	/**
	 * Order number as a float; the web-service tasks truncate it to an int before sending, so
	 * 1234.9 becomes 1234.
	 */
	private float pdNum;
	private String pcCliente;
	private int piDe;
	// Para guardar los valores
	private String pcDescrip;
	private Float pcCantidad;
	private String cArtCod;
	private String cLote;
	private Float pcPrecio;

	// Parametros de Configuracion.
	private String pcShURL;
	private String pcShLicencia;
	private String pcShEmisor;
	private String pcShEmpresa;
	private String pcShDelegacion;
	private boolean plSD;

	LinPedListAdapter adapter;
	private Button btnPlus;
	BufferedReader br;

	private LinearLayout lyIni;
	private LinearLayout lybarra;
	private Button btnSalir;
	File fOrigen;
	private Button btDocActual, btninfo;
	private ListView lvLinPed;
	private String pcNomFich;
	ProgressDialog dialogAs;
	File dir;
	File dirwork;
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	boolean plErrorDgExiWS = false;
	/**
	 * Set on the background thread by the SOAP tasks, then read and cleared on the UI thread in
	 * onPostExecute; pcErrWS carries the matching message.
	 */
	private boolean plErrWS;
	private String pcErrWS;
	/**
	 * Becomes true when the server answers with a SoapFault body; while it is true, a later
	 * generic exception still records pcErrWS but no longer raises plErrWS. Nothing in this class
	 * sets it back to false.
	 */
	private boolean plTiempo = false;
	/**
	 * Lines of the current order, rebuilt by leerLineas and shared by reference with the list
	 * adapter, so in-place quantity changes show after notifyDataSetChanged.
	 */
	ArrayList<PedidosLin> ArrLinReenvio;
	/**
	 * Grouping names indexed directly by grouping code, so only codes 0 to 99 fit; filled by
	 * CargaAgrupaciones and read by NombreAgru.
	 */
	private String[] pcNomAgru;
	/**
	 * Default grouping codes from the general configuration, used by NombreAgru when an article's
	 * own grouping code is 0.
	 */
	private int piAgAlm;
	private int piAgBas;
	private int piAgCom;
	private int piAgCsm;
	private int piAgLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_lineaspedido);
		plSD = FrmStart.lshSdBD;

		// Missing int and float extras default to 0; missing string extras come back as null, and
		// a null "Pedido" or "Fichero" makes leerLineas fail into its error dialog.
		pcPedido = getIntent().getStringExtra("Pedido");
		pcNomFich = getIntent().getStringExtra("Fichero");
		piEjer = getIntent().getIntExtra("iEjer", 0);
		pcSerie = getIntent().getStringExtra("cSer");
		piCentro = getIntent().getIntExtra("iCentro", 0);
		piTermi = getIntent().getIntExtra("iTer", 0);
		pdNum = getIntent().getFloatExtra("dNum", 0);
		pcCliente = getIntent().getStringExtra("cCliente");
		piDe = getIntent().getIntExtra("piDE", 0);

		// The info button is hidden here, yet it still gets the listener that starts AsyncStrock
		// further down.
		btninfo = (Button) this.findViewById(R.id.btninfo);
		btninfo.setVisibility(Button.GONE);
		btDocActual = (Button) this.findViewById(R.id.btDocActual);

		btDocActual.setBackgroundResource(R.drawable.degradado_azul);

		lvLinPed = (ListView) this.findViewById(R.id.lvlineasPed);
		lyIni = (LinearLayout) this.findViewById(R.id.lyIni);
		lybarra = (LinearLayout) this.findViewById(R.id.lybarra);
		lyIni.setBackgroundResource(R.drawable.degradado_azul);
		lybarra.setBackgroundResource(R.drawable.degradado_azul);
		btnPlus = (Button) this.findViewById(R.id.btnPlus);
		btnPlus.setVisibility(Button.GONE);
		btnSalir = (Button) this.findViewById(R.id.btnSalir);
		// Salir
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each step needs the one before it: CargaGestores builds the general manager on db, and
		// CargaGenerales uses that manager. If the database cannot be opened or the general data
		// cannot be read, nothing is loaded and the list stays empty.
		if (AbrirBD()) {
			leeParametros();
			CargaGestores();
			if (CargaGenerales()) {
				// Grouping names and oGeneral must be loaded before the file is parsed, because
				// leerLineas reads decimals and default groupings from oGeneral and unit names
				// through NombreAgru.
				CargaAgrupaciones();
				cargarDirectorio();
				btninfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						AsyncStrock orAsyncStrock = new AsyncStrock();
						orAsyncStrock.execute();

					}

				});
			}
		}

	}

	// =============================================================================================================
	public void cargarDirectorio() {
		try {
			// Both paths sit under the app-specific external files directory; the order file is
			// opened from the Copias subfolder, which is created when missing.
			dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
			dirwork = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
			if (!dir.exists())
				dir.mkdirs();
			leerLineas(dir, dirwork, pcNomFich);

		} catch (Exception ex) {
			// leerLineas catches its own parse errors, so a toast here mostly reports a failure to
			// create the folder or to close the reader.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Reads the file line by line. When the "***PedidosLin" marker is found, an inner loop
	 * consumes lines up to the next one containing "***PedidosIva" and keeps only those whose
	 * first 40 characters match pcPedido. The file opened is named by pcNomFich, which is the
	 * value cargarDirectorio passes as cNomFichero.
	 */
	public void leerLineas(File dir, File dirwork, String cNomFichero) throws IOException {
		try {
			File fOrigen = new File(dir, pcNomFich);
			StringBuilder texto = new StringBuilder();

			br = new BufferedReader(new FileReader(fOrigen));

			String linea;
			// The list is recreated on every call, so parsing again replaces the lines instead of
			// appending to them.
			ArrLinReenvio = new ArrayList<PedidosLin>();
			while ((linea = br.readLine()) != null) {

				texto.append(linea);

				if (linea.equals("***PedidosLin")) {

					// Lineas del bloque hasta ***PedidosIva; solo las del pedido actual
					while (!(linea = br.readLine()).contains("***PedidosIva")) {
						// A line record shorter than 40 characters throws here, outside the
						// per-line try, so it aborts the whole read rather than skipping just that
						// line. Both sides are trimmed, so a space-padded key in the file still
						// matches.
						if (linea.substring(0, 40).trim().equals(pcPedido.trim())) {

							pcDescrip = linea.substring(91, 141);

							// Any parse failure inside this block shows a dialog and skips only
							// that line; the scan goes on, so each bad line opens its own dialog.
							try {
								String cPedido = pcPedido;
								// Columns are zero-based and end-exclusive, for example 40 to 44
								// is the four-character year. Integer.parseInt rejects surrounding
								// spaces, so integer columns must be plain digits, while
								// Float.parseFloat tolerates blanks.
								int iEjercicio = Integer.parseInt(linea.substring(40, 44));
								String cSerie = linea.substring(44, 46);
								int iCentro = Integer.parseInt(linea.substring(46, 49));
								int iTermi = Integer.parseInt(linea.substring(49, 51));
								// Decimal fields use a comma in the file and are converted before
								// parsing, so "     12,5000" becomes 12.5.
								float dNumero = Float.parseFloat(linea.substring(51, 65).replace(",", "."));
								int iLinea = Integer.parseInt(linea.substring(65, 68));
								int iSublinea = Integer.parseInt(linea.substring(68, 71));

								String cArticulo = linea.substring(71, 86);
								int iPreSenta = Integer.parseInt(linea.substring(86, 89));

								String cDescripcion = pcDescrip;
								String cTipoAr = linea.substring(143, 144);
								// Fields reach up to column 1500 for cClaveLP, so every record of
								// this order must be at least 1500 characters long or it lands in
								// the per-line error.
								String cReCargo = linea.substring(1362, 1363);
								float dCantLog = Float.parseFloat(linea.substring(291, 305).replace(",", "."));

								float dCantidad = Float.parseFloat(linea.substring(333, 347).replace(",", "."));
								int iUniMedi = Integer.parseInt(linea.substring(254, 263));
								float dPrecio = Float.parseFloat(linea.substring(643, 657).replace(",", "."));
								float dDto = Float.parseFloat(linea.substring(658, 672).replace(",", "."));

								String cTDto = linea.substring(657, 658);
								// An empty path is stored when the article has no default image
								// row.
								ArtImg img = TieneIMG(cArticulo, iPreSenta);

								String ruta;
								if (img != null)
									ruta = img.getFcArtImgFich();
								else
									ruta = "";

								// General
								int iDeciCantida;
								int iDeciPrecio;
								int iDeciDtos;
								int iDeciPV;

								iDeciCantida = oGeneral.getDeciCan();
								iDeciPrecio = oGeneral.getDeciPre();
								iDeciDtos = oGeneral.getDeciDto();
								iDeciPV = oGeneral.getDeciPV();

								// These values are not taken from the file; every line gets the
								// same fixed values here.
								String cTeleVen = "0";
								String cClaveLP = linea.substring(1475, 1500);
								int iPromocionable = Integer.parseInt(linea.substring(836, 837));
								int iOfeTipo = Integer.parseInt(linea.substring(1135, 1137));
								int iCoETipo = Integer.parseInt(linea.substring(939, 941));
								int iPrETipo = Integer.parseInt(linea.substring(1331, 1333));
								String cIncidencia = "";
								String cTrazaArt = "";

								float dMultiplo = Float.parseFloat(linea.substring(170, 184).replace(",", "."));
								// The first unit quantity is always 0; only the other three come
								// from the file.
								float dCanUMC = 0;
								float dCanUMV = Float.parseFloat(linea.substring(184, 198).replace(",", "."));
								float dCanUMN = Float.parseFloat(linea.substring(198, 212).replace(",", "."));
								float dCanUMP = Float.parseFloat(linea.substring(240, 254).replace(",", "."));

								// Also stored in the oArticulo field; null when no Articulos row
								// has this code and presentation.
								oArticulo = DatosArt(cArticulo, iPreSenta);

								// Nombre Agrupaciones; mirar si hay que cambiar
								// el nomnbre

								// General
								piAgAlm = oGeneral.getAgAlm();
								piAgBas = oGeneral.getAgBas();
								piAgLog = oGeneral.getAgLog();
								piAgCom = oGeneral.getAgCom();
								piAgCsm = oGeneral.getAgCsm();

								// An article code of "***", or an article not found in Articulos,
								// leaves all five unit names empty.
								boolean blinea = cArticulo.trim().equals("***") == false && oArticulo != null;
								String cAgrAlm = "";
								String cAgrBas = "";
								String cAgrLog = "";
								String cAgrCom = "";
								String cAgrCsm = "";
								if (blinea) {
									cAgrAlm = NombreAgru(oArticulo.getAgAlm(), piAgAlm, "Und.Alm");
									cAgrBas = NombreAgru(oArticulo.getAgBas(), piAgBas, "Und.Bas");
									cAgrLog = NombreAgru(oArticulo.getAgLog(), piAgLog, "Und.Log");
									cAgrCom = NombreAgru(oArticulo.getAgCom(), piAgCom, "Und.Com");
									cAgrCsm = NombreAgru(oArticulo.getAgCsm(), piAgCsm, "Und.Csm");
								}
								boolean lItemRojo = false;
								String cNomFig = "";

								// Arguments are positional and must follow the PedidosLin
								// constructor order exactly; the trailing literals fill the
								// remaining fields with empty strings and zeros.
								oPedidosLin = new PedidosLin(cPedido, iEjercicio, cSerie, iCentro, iTermi, dNumero, iLinea,
										iSublinea, cArticulo, iPreSenta, cDescripcion, cTipoAr, cReCargo, dCantLog, dCantidad,
										iUniMedi, dPrecio, dDto, cTDto, ruta, iDeciCantida, iDeciPrecio, iDeciDtos, iDeciPV,
										cTeleVen, cClaveLP, iPromocionable, iOfeTipo, iCoETipo, iPrETipo, cIncidencia, cTrazaArt,
										dMultiplo, dCanUMC, dCanUMV, dCanUMN, dCanUMP, cAgrAlm, cAgrBas, cAgrLog, cAgrCom, cAgrCsm,
										lItemRojo, cNomFig, "", "", "", "", 0, "", 0, "", "0", 0);

								ArrLinReenvio.add(oPedidosLin);

							} catch (Exception e) {
								Aviso("Error al cargar Lineas");
							}

						}

					}

				}

				texto.append('\n');

			}

			// Binding happens only after the whole file has been read without an uncaught
			// exception; an order with no matching lines gives an empty list.
			adapter = new LinPedListAdapter(this, ArrLinReenvio, 1);
			lvLinPed.setAdapter(adapter);

		} catch (Exception e) {
			// Sets a cancelled result for the caller, but the activity stays open behind the
			// dialog.
			setResult(RESULT_CANCELED);
			Aviso("(ERROR leyendo Lineas)");

		} finally {
			// The reader is a field; an IOException from close propagates to cargarDirectorio,
			// which shows it as a toast.
			if (br != null)
				br.close();
		}

	}

	// ************************************************************************************************************
	private boolean CargaGenerales() {

		// Returns false on any exception from reading the general data, which stops onCreate
		// before grouping names and the file are loaded.
		boolean lRet;
		try {
			oGeneral = gestorGEN.leeGeneral();

			lRet = true;

		} catch (Exception ex) {
			lRet = false;

		}
		return lRet;

	}

	// ************************************************************************************************************
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	private boolean AbrirBD() {
		// Opens the database through GestorBD; on failure it shows the exception message and
		// returns false, and onCreate then skips all loading.
		boolean plRet;
		{
			try {
				myBDAdapter = new GestorBD(this);

				db = myBDAdapter.getWritableDatabase();
				plRet = true;
			} catch (Exception ex) {
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				plRet = false;
			}
		}
		return plRet;
	}

	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		pcShEmisor = prefe.getString("emisor", "");
		pcShEmpresa = prefe.getString("empresa", "");
		pcShDelegacion = prefe.getString("delegacion", "");
		pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
	}

	public ArtImg TieneIMG(String cCodigo, int iPresentacion) {
		// Code and presentation must both match, and only the image flagged as default counts; the
		// inner join also requires the article to exist in Articulos. The code goes through
		// MdShared.LPAD with width 15 before it is bound, and the presentation is concatenated
		// into the SQL as an int.
		String cQuery = "Select B.fcArtImgFich from ArTIMG as B INNER JOIN Articulos as A On A.fcArtCodigo = B.fcArtImgCod  WHERE fcArtImgCod = ?"
				+ " and fiArtImgPrese = " + iPresentacion + " and fcArtImgPredet = '1'";
		Cursor cr = db.rawQuery(cQuery, new String[] { MdShared.LPAD(cCodigo, 15) });
		// Only the first matching row is used; the result is also kept in the oArtImg field, and
		// null means no image.
		if (cr.moveToFirst()) {
			oArtImg = new ArtImg(cr.getString(0));
			cr.close();
			return oArtImg;
		} else {
			cr.close();
			return null;
		}
	}

	/**
	 * Looks up one article by code and presentation, with the code passed through MdShared.LPAD at
	 * width 15. It returns null when no row exists, and leerLineas then leaves all unit names
	 * empty.
	 */
	public Articulo DatosArt(String cCodigo, int iPresentacion) {

		String cCodigo1 = MdShared.LPAD(cCodigo, 15);

		String cQuery = "Select fdArtMult,fdArtUndCsm, fdArtUndCom, fdArtUndLog, fdArtUndAlm,fiArtAgBas,fiArtAgLog ,fiArtAgCom ,fiArtAgCsM  from Articulos WHERE fcArtCodigo = ?"
				+ " and fiArtPrese = " + iPresentacion;
		Cursor cr = db.rawQuery(cQuery, new String[] { cCodigo1 });
		if (cr.moveToFirst()) {
			oArticulo = new Articulo(cr.getFloat(1), cr.getFloat(2), cr.getFloat(3), cr.getFloat(4), cr.getInt(5), cr.getInt(6),cr.getInt(7),cr.getInt(8));
			cr.close();
			return oArticulo;
		} else {
			cr.close();
			return null;
		}
	}

	/**
	 * Example: an article grouping of 0 with a default of 3 and pcNomAgru[3] = "Caja" gives
	 * "Caja". A null slot makes trim throw, and a code outside 0 to 99 overflows the array; both
	 * are caught and return cNomDef.
	 */
	private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
		// Funcion que retorna el nombre de la agrupacion si la tiene en otr
		// caso envia el de por defecto (no ruede ser nula nunca)
		String cRes;
		if (iAgru == 0)
			iAgru = iAgruGen; // Agrupacion por defecto si la de Articulo viene
								// a cero
		if (iAgru == 0)
			cRes = cNomDef;
		else {
			try {
				if (pcNomAgru[iAgru].trim().equals(""))
					cRes = cNomDef;
				else
					cRes = pcNomAgru[iAgru];
			} catch (Exception ex) {
				cRes = cNomDef;
			}
		}
		return cRes;
	}

	private void CargaAgrupaciones() {
		try {
			// Always allocates a fresh 100-slot array, so names left over from an earlier load are
			// dropped. Rows with codes of 100 or more are ignored.
			pcNomAgru = new String[100];
			String cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			Cursor rdr1 = db.rawQuery(cQ, null);
			if (rdr1.moveToFirst() == true) {
				do {
					int iCod = rdr1.getInt(0);
					if (iCod < 100)
						pcNomAgru[iCod] = rdr1.getString(1);
				} while (rdr1.moveToNext());
			}
			rdr1.close();
		} catch (Exception ex) {
		}
	}

	public void Aviso(String cMensaje) {

		// The dialog does not block the caller, so leerLineas keeps parsing while earlier dialogs
		// are still open. It cannot be dismissed with Back, only with its one button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Distribuciones Alfa-)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Bundle bn = new Bundle();
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// conexion ws
	private class AsyncExisFuturo extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... cTexto) {

			String cMetodo = "pWSLeeLinPed";
			request = new SoapObject(MdShared.NAMESPACE, cMetodo);
			// Pauses one second on the background thread before the call.
			esperarXsegundos(1);

			Double dPedNum = new Double(pdNum);
			int iPedNum = dPedNum.intValue(); // Solo deveria ser int

			// These parses run before the try, so non-numeric company or branch settings throw
			// outside the error handling.
			request.addProperty("piEmp", Integer.parseInt(pcShEmpresa));
			request.addProperty("piDel", Integer.parseInt(pcShDelegacion));
			request.addProperty("piPedEje", piEjer);
			request.addProperty("pcPedSer", pcSerie);
			request.addProperty("piPedCen", piCentro);
			request.addProperty("pdPedNum", iPedNum);
			request.addProperty("piPedTer", piTermi);
			request.addProperty("pcCliente", pcCliente);
			request.addProperty("pcDE", piDe);

			// 110 is the ksoap2 value for SOAP 1.1; dotNet false keeps the default ksoap2 encoding
			// for non-.NET servers.
			envelope = new SoapSerializationEnvelope(110);
			envelope.dotNet = false;
			envelope.bodyIn = true;
			envelope.setOutputSoapObject(request);

			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug = false;

			try {
				androidHttpTransport.call(MdShared.SOAP_ACTION + cMetodo, envelope);

				// 1) Respuesta SoapFault
				if (envelope.bodyIn instanceof SoapFault) {
					// A fault reply does not raise plErrWS, so no error dialog follows; it only
					// sets plTiempo, which mutes error flags for later generic exceptions.
					String str = ((SoapFault) envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					plTiempo = true;

				} else {
					// 2) Respuesta OK-> Cargar...
					SoapObject result = (SoapObject) envelope.bodyIn;

					// An exact class check, so a subclass of SoapObject is treated as an envelope
					// error.
					if (result.getClass() == SoapObject.class) {

						SoapObject ic = (SoapObject) result.getProperty(1);

						// The array is only used for its length, which sets how many rows are
						// read.
						Cliente[] listaClientes = new Cliente[ic.getPropertyCount()];

						for (int i = 0; i < listaClientes.length; i++) {

							SoapObject ic2 = (SoapObject) ic.getProperty(i);

							int tmpiAlbEje = Integer.parseInt(ic2.getProperty(0).toString());
							String tmpcAlbSer = ic2.getProperty(1).toString();
							// ksoap2 prints empty or nil elements as "anyType{}", so any text
							// containing "anyType" is turned into an empty string.
							if (tmpcAlbSer.contains("anyType") == true)
								tmpcAlbSer = "";
							int tmpialbCen = Integer.parseInt(ic2.getProperty(2).toString());
							int tmpdAlbNum = Integer.parseInt(ic2.getProperty(3).toString());
							float tmpiLinea = Float.parseFloat(ic2.getProperty(4).toString());

							int tmpiSublinea = Integer.parseInt(ic2.getProperty(5).toString());
							int tmpiPresentacion = Integer.parseInt(ic2.getProperty(6).toString());

							String tmpcCodArt = ic2.getProperty(7).toString();
							if (tmpcCodArt.contains("anyType") == true)
								tmpcCodArt = "";
							int tmpiAlbTot = Integer.parseInt(ic2.getProperty(8).toString());

							String tmpcDescPed = ic2.getProperty(9).toString();
							if (tmpcDescPed.contains("anyType") == true)
								tmpcDescPed = "";
							String tmpCTipoArt = ic2.getProperty(10).toString();
							if (tmpCTipoArt.contains("anyType") == true)
								tmpCTipoArt = "";
							String tmpcRecu = ic2.getProperty(11).toString();
							if (tmpcRecu.contains("anyType") == true)
								tmpcRecu = "";

							float tmpdCantLog = Float.parseFloat(ic2.getProperty(12).toString());
							float tmpdCant = Float.parseFloat(ic2.getProperty(13).toString());
							int tmpiUm = Integer.parseInt(ic2.getProperty(14).toString());
							float tmpdPrecio = Float.parseFloat(ic2.getProperty(15).toString());
							float tmpdDto = Float.parseFloat(ic2.getProperty(16).toString());
							String tmpcTdto = ic2.getProperty(17).toString();
							if (tmpcTdto.contains("anyType") == true)
								tmpcTdto = "";
							String tmpcClaveLP = ic2.getProperty(18).toString();
							if (tmpcClaveLP.contains("anyType") == true)
								tmpcClaveLP = "";
							String tmpcClaveAP = ic2.getProperty(19).toString();
							if (tmpcClaveAP.contains("anyType") == true)
								tmpcClaveAP = "";
							int tmpiPromocionable = Integer.parseInt(ic2.getProperty(20).toString());
							int tmpiOfeTip = Integer.parseInt(ic2.getProperty(21).toString());
							int tmpiCoETip = Integer.parseInt(ic2.getProperty(22).toString());
							int tmpiPrETip = Integer.parseInt(ic2.getProperty(23).toString());

							String tmpcInci = ic2.getProperty(24).toString();
							if (tmpcInci.contains("anyType") == true)
								tmpcInci = "";

							String tmpcTrzArt = ic2.getProperty(25).toString();
							if (tmpcTrzArt.contains("anyType") == true)
								tmpcTrzArt = "";
							float tmpdMult = Float.parseFloat(ic2.getProperty(26).toString());
							float tmpdUMC = Float.parseFloat(ic2.getProperty(27).toString());
							float tmpdUMV = Float.parseFloat(ic2.getProperty(28).toString());
							float tmpdUMN = Float.parseFloat(ic2.getProperty(29).toString());
							float tmpdUMA = Float.parseFloat(ic2.getProperty(30).toString());

							String tmpcAgAlm = ic2.getProperty(31).toString();
							if (tmpcAgAlm.contains("anyType") == true)
								tmpcAgAlm = "";
							String tmpcAgBas = ic2.getProperty(32).toString();
							if (tmpcAgBas.contains("anyType") == true)
								tmpcAgBas = "";
							String tmpcAgLog = ic2.getProperty(33).toString();
							if (tmpcAgLog.contains("anyType") == true)
								tmpcAgLog = "";

							String tmpcAgCom = ic2.getProperty(34).toString();
							if (tmpcAgCom.contains("anyType") == true)
								tmpcAgCom = "";
							String tmpcAgCsm = ic2.getProperty(35).toString();
							if (tmpcAgCsm.contains("anyType") == true)
								tmpcAgCsm = "";

							// --------------------- CARGO EL ARRAY ----------
							for (int x = 0; x < ArrLinReenvio.size(); x++) {
								PedidosLin p = ArrLinReenvio.get(x);
								if (p.getArticulo().equals(tmpcCodArt)) {
									ArrLinReenvio.get(x).setCan(tmpdCant);
									break;
								}

							}

						}

					} // InstanceOf
					else {
						plErrWS = true;
						pcErrWS = "SoapEnvelope Error";
					}
				}

			} catch (SoapFault e) {
				plErrWS = true;
				pcErrWS = String.valueOf(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				if (!plTiempo)
					plErrWS = true;
				pcErrWS = String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			// Closes the transport's connection whether the call succeeded or not.
			androidHttpTransport.reset();
			return null;

		}

		// This is called each time you call publishProgress()
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int progreso = progress[0].intValue();

			super.onProgressUpdate(progress);
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(Integer bytes) {

			// Shows "OK" followed by the last recorded error text, which prints as "null" if none
			// was set, then refreshes the list so the updated quantities appear.
			Aviso("OK" + pcErrWS);
			adapter.notifyDataSetChanged();

			// The flag is cleared before the dialog so a later task starts with no error; pcErrWS
			// is left as it was.
			if (plErrWS) {
				plErrWS = false;
				Aviso("(Error Web-Service)" + pcErrWS);
			}

		}

	}

	// conexion ws
	private class AsyncStrock extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... cTexto) {

			String[] pcTiposBT = { "BT-PTR", "BT-200", "BT-100", "BT230","BT220","XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260" };
			ArrayList<Object> arrTiposBT = new ArrayList<Object>();
			arrTiposBT.add(pcTiposBT);

			String[] ss = { "Empresa 1","Empresa 2","Empresa 3" ,"Empresa 4" ,"Empresa 5","Empresa 4","Empresa 4","Empresa 4" ,"Empresa 4" ,"Empresa 4" ,"Empresa 5" };
			ArrayList<String> miarray = new ArrayList<String>();
			Gson gson = new Gson();
			String[] lin = { "1", "BT", "1" };
			String json = gson.toJson(lin);
			// Of the values prepared above, only cTaBla is added to the request.
			String cMetodo = "pWSTabla";
			request = new SoapObject(MdShared.NAMESPACE, cMetodo);

			String cTaBla = " {tmpLinPedRow={tmpcAlbSer=pv; tmpiAlbEje=1; tmpialbCen=0}}";

			// The table is sent as a single string-valued property, not as a nested SoapObject.
			request.addProperty("tmpLinPed", cTaBla);
			int h = request.getPropertyCount();

			envelope = new SoapSerializationEnvelope(110);
			envelope.dotNet = false;
			envelope.bodyIn = true;
			envelope.setOutputSoapObject(request);

			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug = false;

			try {
				androidHttpTransport.call(MdShared.SOAP_ACTION + cMetodo, envelope);

				// 1) Respuesta SoapFault
				if (envelope.bodyIn instanceof SoapFault) {
					String str = ((SoapFault) envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					plTiempo = true;

				} else {
					// 2) Respuesta OK
					SoapObject result = (SoapObject) envelope.bodyIn;

					// Success is judged only by the reply being exactly a SoapObject; anything
					// else records "SoapEnvelope Error".
					if (result.getClass() != SoapObject.class) {
						plErrWS = true;
						pcErrWS = "SoapEnvelope Error";
					}
				}

			} catch (SoapFault e) {
				plErrWS = true;
				pcErrWS = String.valueOf(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				if (!plTiempo)
					plErrWS = true;
				pcErrWS = String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			androidHttpTransport.reset();
			return null;

		}

		// This is called each time you call publishProgress()
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int progreso = progress[0].intValue();

			super.onProgressUpdate(progress);
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(Integer bytes) {

			// Only failures are reported; a successful call shows nothing.
			if (plErrWS) {
				plErrWS = false;
				Aviso("(Error Web-Service)" + pcErrWS);
			}

		}

	}

	/**
	 * Calls "pWSPRUEBA" with fixed literal parameters rather than the stored settings or the order
	 * key. Its reply is read with the same 36-property row layout and the same quantity update as
	 * AsyncExisFuturo.
	 */
	private class AsyncExisFuturo3 extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... cTexto) {

			String cMetodo = "pWSPRUEBA";
			request = new SoapObject(MdShared.NAMESPACE, cMetodo);
			esperarXsegundos(1);

			Double dPedNum = new Double(pdNum);
			int iPedNum = dPedNum.intValue(); // Solo deveria ser int

			// Fixed values; the saved company and branch settings are not used here.
			request.addProperty("pcWS", "2621");
			request.addProperty("piEmp", 1);
			request.addProperty("piDel", 0);
			request.addProperty("piEje", 2020);
			request.addProperty("piAlma", 1);

			envelope = new SoapSerializationEnvelope(110);
			envelope.dotNet = false;
			envelope.bodyIn = true;
			envelope.setOutputSoapObject(request);

			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug = false;

			try {
				androidHttpTransport.call(MdShared.SOAP_ACTION + cMetodo, envelope);

				// 1) Respuesta SoapFault
				if (envelope.bodyIn instanceof SoapFault) {
					String str = ((SoapFault) envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					plTiempo = true;

				} else {
					// 2) Respuesta OK-> Cargar...
					SoapObject result = (SoapObject) envelope.bodyIn;

					if (result.getClass() == SoapObject.class) {

						SoapObject ic = (SoapObject) result.getProperty(1);

						Cliente[] listaClientes = new Cliente[ic.getPropertyCount()];

						// Same positional layout as AsyncExisFuturo: code at index 7, quantity at
						// 13, and "anyType" values turned into empty strings.
						for (int i = 0; i < listaClientes.length; i++) {

							SoapObject ic2 = (SoapObject) ic.getProperty(i);

							int tmpiAlbEje = Integer.parseInt(ic2.getProperty(0).toString());
							String tmpcAlbSer = ic2.getProperty(1).toString();
							if (tmpcAlbSer.contains("anyType") == true)
								tmpcAlbSer = "";
							int tmpialbCen = Integer.parseInt(ic2.getProperty(2).toString());
							int tmpdAlbNum = Integer.parseInt(ic2.getProperty(3).toString());
							float tmpiLinea = Float.parseFloat(ic2.getProperty(4).toString());

							int tmpiSublinea = Integer.parseInt(ic2.getProperty(5).toString());
							int tmpiPresentacion = Integer.parseInt(ic2.getProperty(6).toString());

							String tmpcCodArt = ic2.getProperty(7).toString();
							if (tmpcCodArt.contains("anyType") == true)
								tmpcCodArt = "";
							int tmpiAlbTot = Integer.parseInt(ic2.getProperty(8).toString());

							String tmpcDescPed = ic2.getProperty(9).toString();
							if (tmpcDescPed.contains("anyType") == true)
								tmpcDescPed = "";
							String tmpCTipoArt = ic2.getProperty(10).toString();
							if (tmpCTipoArt.contains("anyType") == true)
								tmpCTipoArt = "";
							String tmpcRecu = ic2.getProperty(11).toString();
							if (tmpcRecu.contains("anyType") == true)
								tmpcRecu = "";

							float tmpdCantLog = Float.parseFloat(ic2.getProperty(12).toString());
							float tmpdCant = Float.parseFloat(ic2.getProperty(13).toString());
							int tmpiUm = Integer.parseInt(ic2.getProperty(14).toString());
							float tmpdPrecio = Float.parseFloat(ic2.getProperty(15).toString());
							float tmpdDto = Float.parseFloat(ic2.getProperty(16).toString());
							String tmpcTdto = ic2.getProperty(17).toString();
							if (tmpcTdto.contains("anyType") == true)
								tmpcTdto = "";
							String tmpcClaveLP = ic2.getProperty(18).toString();
							if (tmpcClaveLP.contains("anyType") == true)
								tmpcClaveLP = "";
							String tmpcClaveAP = ic2.getProperty(19).toString();
							if (tmpcClaveAP.contains("anyType") == true)
								tmpcClaveAP = "";
							int tmpiPromocionable = Integer.parseInt(ic2.getProperty(20).toString());
							int tmpiOfeTip = Integer.parseInt(ic2.getProperty(21).toString());
							int tmpiCoETip = Integer.parseInt(ic2.getProperty(22).toString());
							int tmpiPrETip = Integer.parseInt(ic2.getProperty(23).toString());

							String tmpcInci = ic2.getProperty(24).toString();
							if (tmpcInci.contains("anyType") == true)
								tmpcInci = "";

							String tmpcTrzArt = ic2.getProperty(25).toString();
							if (tmpcTrzArt.contains("anyType") == true)
								tmpcTrzArt = "";
							float tmpdMult = Float.parseFloat(ic2.getProperty(26).toString());
							float tmpdUMC = Float.parseFloat(ic2.getProperty(27).toString());
							float tmpdUMV = Float.parseFloat(ic2.getProperty(28).toString());
							float tmpdUMN = Float.parseFloat(ic2.getProperty(29).toString());
							float tmpdUMA = Float.parseFloat(ic2.getProperty(30).toString());

							String tmpcAgAlm = ic2.getProperty(31).toString();
							if (tmpcAgAlm.contains("anyType") == true)
								tmpcAgAlm = "";
							String tmpcAgBas = ic2.getProperty(32).toString();
							if (tmpcAgBas.contains("anyType") == true)
								tmpcAgBas = "";
							String tmpcAgLog = ic2.getProperty(33).toString();
							if (tmpcAgLog.contains("anyType") == true)
								tmpcAgLog = "";

							String tmpcAgCom = ic2.getProperty(34).toString();
							if (tmpcAgCom.contains("anyType") == true)
								tmpcAgCom = "";
							String tmpcAgCsm = ic2.getProperty(35).toString();
							if (tmpcAgCsm.contains("anyType") == true)
								tmpcAgCsm = "";

							// --------------------- CARGO EL ARRAY ----------
							for (int x = 0; x < ArrLinReenvio.size(); x++) {
								PedidosLin p = ArrLinReenvio.get(x);
								if (p.getArticulo().equals(tmpcCodArt)) {
									ArrLinReenvio.get(x).setCan(tmpdCant);
									break;
								}

							}

						}

					} // InstanceOf
					else {
						plErrWS = true;
						pcErrWS = "SoapEnvelope Error";
					}
				}

			} catch (SoapFault e) {
				plErrWS = true;
				pcErrWS = String.valueOf(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				if (!plTiempo)
					plErrWS = true;
				pcErrWS = String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			androidHttpTransport.reset();
			return null;

		}

		// This is called each time you call publishProgress()
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int progreso = progress[0].intValue();

			super.onProgressUpdate(progress);
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(Integer bytes) {

			// Refreshes the list with any quantities changed in the background, then shows the
			// error dialog if plErrWS was set.
			Aviso("OK" + pcErrWS);
			adapter.notifyDataSetChanged();

			if (plErrWS) {
				plErrWS = false;
				Aviso("(Error Web-Service)" + pcErrWS);
			}

		}

	}

	// Metodo que pausa el hilo los segundos indicados
	private void esperarXsegundos(int segundos) {
		try {
			// Takes seconds and converts them to milliseconds, so 1 sleeps 1000 ms.
			Thread.sleep(segundos * 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
