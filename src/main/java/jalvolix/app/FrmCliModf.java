/*
 * Lets an agent edit one client's record and saves the edits as a pending modification row with an
 * audit entry. The record covers names, tax id, address, contact, GPS position, opening hours,
 * status with reason, establishment type, visit days and frequency. onCreate opens the local
 * SQLite database, builds the manager objects on it, reads the general settings and the agent,
 * fills the spinners, and then fills the form from the master client tables or from an existing
 * modification row. Listeners on each widget reveal the OK button and set piSiModf only after
 * loading has finished, guarded by first-call flags and piFoco. GuardarModf validates and writes,
 * and a background task can reverse-geocode the device position into the address fields.
 */
package jalvolix.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliModf;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.ClienteEmail;
import jalvolix.beans.ClienteModif;
import jalvolix.beans.Combo;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.OrdRutas;
import jalvolix.uti.ServicioGPS;

public class FrmCliModf extends Activity{

	/**
	 * GPS helper, created only when the "sdGPS" preference is on and both location permissions are
	 * granted; it stays null otherwise, so every use first checks it for null.
	 */
	public ServicioGPS ServGPS;
	/**
	 * One writable database handle shared by every manager object, the spinner queries and
	 * TienePCOB; Salida closes it together with its helper.
	 */
	private SQLiteDatabase db;
	/**
	 * Dialog and handler built by DialogoAviso; the handler is read by the dialog's button
	 * listeners to end the nested message loop.
	 */
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * Client code from the intent extras; CargarCliente then overwrites it with the code as
	 * stored, and every save and audit call uses it.
	 */
	private String pcCod;
	/**
	 * DE number as a string from the intent; GuardarModf parses it with Integer.parseInt for each
	 * write, so it must hold digits.
	 */
	private String pcDe;
	/**
	 * Code of the reason chosen in spMotivo; it stays null until that spinner first reports a
	 * selection, and GuardarModf turns null into "".
	 */
	private String pcMotivo;
	/**
	 * Frequency label that is saved, such as "Men(1)"; set while loading or by the spFrecu
	 * listener, and left "" when no code matches.
	 */
	private String pcFrecuencia = "";
	/**
	 * Copy of the general setting SelCli; "3" turns on the visit-day checkboxes, the frequency
	 * spinner and the route lookup.
	 */
	private String pcCliEnvio;
	/**
	 * 1 when the client already had a modification row; GuardarModf then calls UpdateDatos instead
	 * of Grabar and compares status against oCliM instead of oCliente.
	 */
	private int piSiModifi = 0;
	/**
	 * Set to 1 once the abbreviation spinner has reported a selection or loading found the stored
	 * code; while 0 the listener does not copy the selection into pcSigla.
	 */
	private int piPriSiglas = 0;
	/**
	 * Set to 1 by loading when it restored a stored reason, so the status listener's first
	 * callback does not reload the reason list and lose that selection; the listener resets it to
	 * 0.
	 */
	private int piPriSitu = 0;
	/**
	 * While 0, a status callback that selects Activo does not count as an edit; it becomes 1 after
	 * the first callback, or during loading for inactive and removed clients.
	 */
	private int piSibtOk = 0;
	/**
	 * Same first-callback guard as above, but for the reason spinner.
	 */
	private int piSibtOk2 = 0;
	/**
	 * First-callback guard for the abbreviation spinner, so the initial selection made while
	 * loading does not reveal the OK button.
	 */
	private int pibtOkSig = 0;
	/**
	 * First-callback guard for the establishment spinner.
	 */
	private int pibtOkEstab = 0;
	/**
	 * 0 while the form is being filled so the text watchers ignore setText calls; CargarCliente
	 * sets 1 at its end, and CerrarActivity sets 999, which keeps the watchers silent as well.
	 */
	private int piFoco = 0;
	/**
	 * 1 once the user has changed anything; the Cancel button then asks for confirmation before
	 * leaving.
	 */
	private int piSiModf = 0;
	private int piPosSiglas;
	/**
	 * 1 when the master client was stored as inactive; selecting Inactivo again then keeps the
	 * reason spinner hidden.
	 */
	private int piCliInac = 0;
	/**
	 * 0 until the frequency spinner first reports a selection; until then the frequency listener
	 * and all seven day checkboxes do not count changes as edits, so checks restored while loading
	 * are ignored.
	 */
	private int piPrimeraFreq = 0;
	/**
	 * Route numbers from the intent; piRutaMov selects the route row that holds days and
	 * frequency, and both are stored with the modification.
	 */
	private int piRutaRep;
	private int piRutaMov;
	private int piPosMotivo;
	private int piPosEstab;
	private int piPrimerEstab = 0;
	/**
	 * Numeric establishment code that is saved; it stays 0 when the client has none or when no
	 * spinner entry matches.
	 */
	private int piEstab;
	/**
	 * Device coordinates read in ObtenerDireccion; the Hilo task reads them to build its geocoding
	 * request.
	 */
	private double pdLatitudNEW;
	private double pdLongitudNEW;
	/**
	 * Client type; type 9 exempts the client from the mandatory and valid tax-id checks in
	 * GuardarModf.
	 */
	private int piTipoCli;
	/**
	 * Value of the "sdGPS" preference, default true; it decides whether the GPS helper is created
	 * at all.
	 */
	private boolean plshServicioGPS=false;
	/**
	 * True when the agent's VAR flag string has "1" at index 26; the fiscal name and tax-id fields
	 * are then enabled.
	 */
	private boolean plModDatosFis = false;
	/**
	 * Set by fxCif when it ends without an error, so the tax-id focus and Enter handlers do not
	 * validate the same text twice; reset when the field gains focus or is empty.
	 */
	private boolean lYaCalculado;
	private General oGeneral;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorCliente gestorCLI;
	private GestorEntrega gestorENT;
	private GestorCliModf gestorCliM;
	private GestorAgente gestorAGE;
	private GestorAuditoria gestorAUDI;
	private GestorOrdRutas gestorOrdRuta;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private Entrega  oEntrega;
	private ClienteEmail oCliMail;
	private Cliente oCliente;
	private OrdRutas oOrdRuta;
	private ClienteModif oCliM;
	private Combo oCombo;
	private Agente oAgente;
	private EditText etCod,etDe,etNomF,etCom,etTac,etCif,etNum,etDir,etCodpo,etPob,etProv,etTlf;
	private EditText etLat, etLon,etEmail;
	private EditText etHoraMAper,etMinMAper,etHoraMCier,etMinMCier,etHoraTAper,etMinTAper,etHoraTCier,etMinTCier;
	private Button btCancelar, btOk, btDireccion;
	private LinearLayout lyDiaVisita;
	private CheckBox chkL,chkM,chkX,chkJ,chkV,chkS,chkD;
	private ScrollView sv;
	/**
	 * Geocoding response parsed on the background thread of Hilo and read back in its
	 * onPostExecute.
	 */
	JSONObject jsonObject;
	private ImageButton btGPS;
	/**
	 * Code of the chosen street abbreviation that is saved and used for the map address; "" until
	 * loading or the user sets it.
	 */
	private String pcSigla="";
	private final ArrayList< Combo > arrSiglas = new ArrayList< Combo >();
	/**
	 * The order matters: cargarspMotivo treats spinner position 1 as inactive and any other
	 * non-active position as removed.
	 */
	private final String[] pcEstado ={"Activo","Inactivo","Baja"};
	private final ArrayList<String> arrEstado = new ArrayList<String>();
	/**
	 * Display labels; index i maps to the same index in the spFrecu listener and in the
	 * code-to-position tables of CargarCliente, so all three must keep one order.
	 */
	private final String[] pcFrecu = {"Semanal","Quin.Im","Quin.Par","Mens(1)","Mens(2)","Mens(3)","Mens(4)","TriS(1)","TriS(2)","TriS(3)"};
	private final ArrayList<String> ArrFrecu = new ArrayList<String>();
	Spinner spEstado, spMotivo, spSiglas, spFrecu, spEstab;
	private final ArrayList<Combo> arrMotivo = new ArrayList<Combo>();
	private final ArrayList<Combo> arrEstab = new ArrayList<Combo>();
	private IncilinAdapter adapSiglas, adapMotivo, adapEstab;
	private ArrayAdapter<String> EstadoAdapter, FrecuAdapter;
	/**
	 * Request code that onRequestPermissionsResult matches when the location permission prompt
	 * returns.
	 */
	private final static int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
	private String [] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
	private boolean plPermiso = true;

	/**
	 * getExtras must be non-null and carry "codCli", "deCli", "rutaRep" and "rutaMov". The loading
	 * chain runs each step only when the previous one succeeded. Any failure shows a message
	 * through CerrarActivity and leaves the screen open with its listeners unattached.
	 */
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_climodf);

		Bundle data = getIntent().getExtras();
		this.pcCod= data.getString("codCli");
		this.pcDe= data.getString("deCli");
		this.piRutaRep= data.getInt("rutaRep");
		this.piRutaMov= data.getInt("rutaMov");

		sv = findViewById(R.id.ScrollView1);
		etCod = findViewById(R.id.etcodigo);
		etDe = findViewById(R.id.etde);
		etNomF = findViewById(R.id.etNomF);
		etCom = findViewById(R.id.etCom);
		etTac = findViewById(R.id.etTac);
		etNum = findViewById(R.id.etNum);
		etEmail = findViewById(R.id.etEmail);
		etDir = findViewById(R.id.etDir);
		etPob = findViewById(R.id.etPob);
		etCodpo = findViewById(R.id.etCodpo);
		etProv = findViewById(R.id.etProv);
		etTlf = findViewById(R.id.etTlf);
		etCif = findViewById(R.id.etCif);
		etLat = findViewById(R.id.etlat);
		etLon = findViewById(R.id.etlong);
		spSiglas = findViewById(R.id.spinnerSg);
		spMotivo = findViewById(R.id.spMotivo);
		spEstado = findViewById(R.id.spEstado);
		spFrecu = findViewById(R.id.spinner6);
		spEstab = findViewById(R.id.spEstablecimiento);
		btGPS = findViewById(R.id.btGPSOLD);
		lyDiaVisita = findViewById(R.id.lyDiaVisita);
		chkL = findViewById(R.id.chLunes);
		chkM = findViewById(R.id.chMartes);
		chkX  = findViewById(R.id.chMiercoles);
		chkJ  = findViewById(R.id.chJueves);
		chkV  = findViewById(R.id.chViernes);
		chkS  = findViewById(R.id.chSabado);
		chkD  = findViewById(R.id.chDomingo);

		etHoraMAper= findViewById(R.id.ethmaper);
		etMinMAper= findViewById(R.id.etmmaper);
		etHoraMCier= findViewById(R.id.ethmcie);
		etMinMCier= findViewById(R.id.etmmcie);
		etHoraTAper= findViewById(R.id.ethtaper);
		etMinTAper= findViewById(R.id.etmtaper);
		etHoraTCier= findViewById(R.id.ethtcie);
		etMinTCier= findViewById(R.id.etmtcie);

		btGPS.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				MostrarMapa();
			}
		});

		btCancelar = findViewById(R.id.btncancelar);
		btCancelar.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0){
				// With unsaved edits, Cancel shows a Yes/No dialog whose Sí button leaves through
				// Salida; without edits it leaves at once.
				if(piSiModf==1){
					DialogoAviso("Modificar datos","Perderemos los datos Modificados","¿Confirma Abandonar?",true,true,true);
				}
				else{
					Salida();
				}
			}
		});

		btOk = findViewById(R.id.btnaceptar);
		btOk.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0){
				GuardarModf();
			}
		});

		btDireccion = findViewById(R.id.btdireccion);
		btDireccion.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0){
				ObtenerDireccion();
			}
		});

		// Order is required: the managers are built on db, CargaGenerales needs gestorGEN, and
		// CargaAgente needs both oGeneral and gestorAGE.
		if(AbrirBD()){

			// Must run before the GPS check below, because it sets plshServicioGPS.
			leeParametros();
			CargaGestores();


			// The GPS service is created here when both location permissions were already granted,
			// or in onRequestPermissionsResult when they are granted later from the prompt.
			if (plshServicioGPS == true) {
				if (PermisoUbicacion()) {
					ServGPS = new ServicioGPS(FrmCliModf.this);
				}
			}

			if(CargaGenerales()){

				// The adapters must exist before CargarCliente, which looks up positions in
				// adapSiglas, EstadoAdapter and adapEstab.
				CargaSpSiglas();
				cargarspEstado();
				CargaSpEstab();

				pcCliEnvio = oGeneral.getSelCli();
				plModDatosFis = false;

				// SelCli "3" loads the frequency spinner; "2" hides the visit-day layout; any
				// other value leaves the layout shown but without a frequency adapter.
				if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
					if (pcCliEnvio.trim().equals("3")) {
						CargaSpVisita();
					} else {
						lyDiaVisita.setVisibility(View.GONE);
					}
				}

				// A license code of "GDT" hides the visit-day layout whatever SelCli says.
				if(FrmStart.cshLicencia.equals("GDT")){
					lyDiaVisita.setVisibility(View.GONE);
				}

				if (CargaAgente()) {

					// The agent's VAR string is a row of one-character flags and must be at least
					// 27 characters long here; a "1" at index 26 allows editing the fiscal data.
					if(oAgente.getVAR().substring(26,27).trim().equals("1")) {
						plModDatosFis = true;
					}

					// OK stays hidden until a listener records a change.
					btOk.setVisibility(View.GONE);

					// Listeners are attached before loading. Text set while loading reaches the
					// watchers while piFoco is still 0, and the spinner selections made while
					// loading are absorbed by the first-call flags.
					EventSpinner();
					eventEditText();
					CargarCliente(pcCod, pcDe);

				 	if(plModDatosFis){
 				 		etNomF.setEnabled(true);
				 		etCif.setEnabled(true);
				 		etNomF.requestFocus();
					}

				 	// A "1" at index 21 lets the agent change status, unless the client has
				 	// pending collections; otherwise status is locked.
				 	if(oAgente.getVAR().substring(21,22).trim().equals("1")){
						if(TienePCOB(etCod.getText().toString(),Integer.parseInt(etDe.getText().toString()))){
							spEstado.setEnabled(false);
						}
					}
					else{
						spEstado.setEnabled(false);
					}

				}else{
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
				}

			}else{
				CerrarActivity("ERROR en tabla GENERALES");
			}

		}else{
			CerrarActivity("No existe BD");
		}
	}

	/**
	 * Wires each spinner and day checkbox. Each listener skips its first callback, which comes
	 * from the selection set while loading, and from then on shows OK and sets piSiModf.
	 */
	private void EventSpinner() {

		spEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Positions are looked up by label, so this listener does not depend on the order
				// of pcEstado.
				int iPosiActivo = EstadoAdapter.getPosition("Activo");
				int iPosiInac= EstadoAdapter.getPosition("Inactivo");

				// Activo: hide the reason, re-enable every data field, and count it as an edit
				// only after the first callback.
				if (arg2==iPosiActivo) {
					spMotivo.setVisibility(View.GONE);
					MostrarET();
					if (piSibtOk == 1) {
						btOk.setVisibility(View.VISIBLE);
						piSiModf = 1;
					}
				}
				else{

					// Leaving Activo with pending collections only warns; the change is still
					// allowed.
					if (TienePCOB(etCod.getText().toString(),Integer.parseInt(etDe.getText().toString()))){
						Aviso("Tiene Pendiente De Cobro");
					}

					OcultarET();
					// A client stored as inactive who is set back to Inactivo needs no reason, so
					// the reason spinner stays hidden and is not reloaded.
					if(piCliInac == 1 && arg2==iPosiInac){
						spMotivo.setVisibility(View.GONE);
					}
					else{
						spMotivo.setVisibility(View.VISIBLE);
						// When loading has already restored a reason (piPriSitu 1), the list is
						// not reloaded, so that selection survives the first callback.
						if (piPriSitu != 1) {
							btOk.setVisibility(View.VISIBLE);
							piSiModf = 1;
							// Position 1 loads the inactive reasons and position 2 the reasons for
							// removal.
							cargarspMotivo(arg2);
						}
					}
					// Scrolls so the reason spinner, placed low in the form, comes into view.
					sv.scrollTo(0, sv.getBottom());
				}
				piPriSitu = 0;
				piSibtOk = 1;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spSiglas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The first callback reflects the default selection made by CargaSpSiglas (CL). If
				// loading found no stored code, pcSigla is not updated and stays "".
				if(piPriSiglas != 0){
					oCombo = (Combo)spSiglas.getSelectedItem();
					pcSigla = oCombo.getCod();
				}

				if (pibtOkSig == 1) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
				piPriSiglas = 1;
				pibtOkSig = 1;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Every callback, the first included, stores the reason code, so pcMotivo follows
				// both a restored selection and the default position 0 after a reload.
				oCombo = (Combo)spMotivo.getSelectedItem();
				pcMotivo = oCombo.getCod();
				if (piSibtOk2 == 1) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
				piSibtOk2 = 1;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spFrecu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The first callback is skipped because CargarCliente already set pcFrecuencia.
				// Later, the position is mapped to the stored label; for example position 3
				// ("Mens(1)") gives "Men(1)".
				if(piPrimeraFreq!=0) {
					if (arg2 == 0) { pcFrecuencia = "Semana"; }
					if (arg2 == 1) { pcFrecuencia = "Qui(I)"; }
					if (arg2 == 2) { pcFrecuencia = "Qui(P)"; }
					if (arg2 == 3) { pcFrecuencia = "Men(1)"; }
					if (arg2 == 4) { pcFrecuencia = "Men(2)"; }
					if (arg2 == 5) { pcFrecuencia = "Men(3)"; }
					if (arg2 == 6) { pcFrecuencia = "Men(4)"; }
					if (arg2 == 7) { pcFrecuencia = "Tri(1)"; }
					if (arg2 == 8) { pcFrecuencia = "Tri(2)"; }
					if (arg2 == 9) { pcFrecuencia = "Tri(3)"; }
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
				piPrimeraFreq = 1;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The seven day checkboxes share one rule: a change counts as an edit only once the
		// frequency spinner has reported its first selection.
		chkL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		chkM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		chkX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		chkJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		chkV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		chkS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		chkD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(piPrimeraFreq!=0) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		spEstab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				// Codes are zero-padded strings from CargaSpEstab, so "007" parses to 7. The first
				// callback is skipped because loading already set piEstab.
				if(piPrimerEstab != 0){
					oCombo = (Combo)spEstab.getSelectedItem();
					piEstab = Integer.parseInt(oCombo.getCod());
				}

				if (pibtOkEstab == 1) {
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
				piPrimerEstab = 1;
				pibtOkEstab = 1;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Each watcher marks the form as modified only once piFoco is 1. The focus listeners pad the
	 * time fields, the key listeners move focus down the hour fields on Enter, and the tax-id
	 * handlers validate through fxCif.
	 */
	public void eventEditText() {

		etCom.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etTac.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etDir.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etCodpo.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etPob.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etProv.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etTlf.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {  }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {  }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		// Coordinates are written with String.valueOf, so a missing position shows as "0.0"; that
		// text hides the map button and any other text shows it.
		etLat.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				if(etLat.getText().toString().equals("0.0")){
					btGPS.setVisibility(View.GONE);
				}
				else{
					btGPS.setVisibility(View.VISIBLE);
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				if(etLat.getText().toString().equals("0.0")){
					btGPS.setVisibility(View.GONE);
				}
				else{
					btGPS.setVisibility(View.VISIBLE);
				}

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}

				if(etLat.getText().toString().equals("0.0")){
					btGPS.setVisibility(View.GONE);
				}
				else{
					btGPS.setVisibility(View.VISIBLE);
				}
			}
		});

		etLon.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		 // Pads the value to two digits whenever focus enters or leaves, so "7" becomes "07"; the
		 // text must be digits because parseInt is applied. The setText call fires the field's
		 // watcher, so after loading, focusing a non-empty time field counts as an edit.
		 etHoraMAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etHoraMAper.getText().toString().equals("")){
					String pcHoraMAper = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraMAper.getText().toString()));
					etHoraMAper.setText(pcHoraMAper);
				}
				if (hasFocus) {etHoraMAper.selectAll(); }
			}
		});

		etMinMAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etMinMAper.getText().toString().equals("")){
					String pcMinMAper = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinMAper.getText().toString()));
					etMinMAper.setText(pcMinMAper);
				}
				if (hasFocus) { etMinMAper.selectAll(); }
			}
		});

		etHoraMCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etHoraMCier.getText().toString().equals("")){
					String pcHoraMCier = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraMCier.getText().toString()));
					etHoraMCier.setText(pcHoraMCier);
				}
				if (hasFocus) {etHoraMCier.selectAll(); }
			}
		});

		etMinMCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etMinMCier.getText().toString().equals("")){
					String pcMinMCier = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinMCier.getText().toString()));
					etMinMCier.setText(pcMinMCier);
				}
				if (hasFocus) {etMinMCier.selectAll(); }
			}
		});

		etHoraTAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etHoraTAper.getText().toString().equals("")){
					String pcHoraTAper = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraTAper.getText().toString()));
					etHoraTAper.setText(pcHoraTAper);
				}
				if (hasFocus) {etHoraTAper.selectAll(); }
			}
		});

		etMinTAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etMinTAper.getText().toString().equals("")){
					String pcMinTAper = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinTAper.getText().toString()));
					etMinTAper.setText(pcMinTAper);
				}
				if (hasFocus) { etMinTAper.selectAll(); }
			}
		});

		etHoraTCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etHoraTCier.getText().toString().equals("")){
					String pcHoraTCier = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraTCier.getText().toString()));
					etHoraTCier.setText(pcHoraTCier);
				}
				if (hasFocus) { etHoraTCier.selectAll(); }
			}
		});

		etMinTCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etMinTCier.getText().toString().equals("")){
					String pcMinTCier = String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinTCier.getText().toString()));
					etMinTCier.setText(pcMinTCier);
				}
				if (hasFocus) { etMinTCier.selectAll(); }
			}
		});

		// Enter (key up) moves focus through the times in order: morning open hour and minute,
		// morning close, afternoon open, afternoon close. Returning true consumes the key.
		etEmail.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etHoraMAper.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etHoraMAper.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etMinMAper.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etMinMAper.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etHoraMCier.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etHoraMCier.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etMinMCier.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etMinMCier.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etHoraTAper.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etHoraTAper.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etMinTAper.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etMinTAper.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etHoraTCier.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		etHoraTCier.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					etMinTCier.requestFocus();
					return true;
				}else{
					return false;
				}
			}
		});

		// After the last time field, focus returns to the fiscal name when it is editable, or to
		// the commercial name otherwise.
		etMinTCier.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Si se ha pulsado la tecla ENTER.
				if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
					if (etNomF.isEnabled()) {
						etNomF.requestFocus();
					}
					else {
						etCom.requestFocus();
					}
					return true;
				}else{
					return false;
				}
			}
		});

		etHoraMAper.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etMinMAper.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});


		etHoraMCier.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etMinMCier.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etHoraTAper.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etMinTAper.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etHoraTCier.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		etMinTCier.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		////////////////////
		// Cif
		/////////////////
		etCif.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(piFoco==1){
					btOk.setVisibility(View.VISIBLE);
					piSiModf = 1;
				}
			}
		});

		// When focus leaves a non-empty field that was not yet validated, the text is validated.
		// "0" is kept as is, an empty result warns and clears the field, and any other result
		// replaces the text with the normalized value. Gaining focus, or an empty field, re-arms
		// validation.
		etCif.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && !((etCif.getText().toString().trim().equals("")))) {
					if(lYaCalculado==false){
						String cCif ;
						if(etCif.getText().toString().trim().equals("0")){
							cCif= "0";
						}
						else{
							cCif= fxCif (etCif.getText().toString().trim());
						}
						if ((cCif.trim().equals(""))){ Aviso("Cif erróneo"); etCif.setText(""); }
						else { etCif.setText(cCif); }
					}
				}else{
					lYaCalculado = false;
				}
			}
		});

		// Control del ENTER.
		etCif.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
						&& !((etCif.getText().toString().trim().equals("")))){
					if(lYaCalculado==false){
						String cCif;
						if(etCif.getText().toString().trim().equals("0")){
							cCif= "0";
						}
						else{
							cCif= fxCif (etCif.getText().toString().trim());
						}
						if ((cCif.trim().equals(""))){ Aviso("Cif erróneo"); etCif.setText(""); }
						else { etCif.setText(cCif); }
					}
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Used for non-active status: locks the data fields, spinners, day checkboxes and map button,
	 * and hides the address button. The reason spinner stays usable. Status is enabled again only
	 * under the same agent-flag and pending-collection rule as onCreate; otherwise its state is
	 * left unchanged.
	 */
	private void OcultarET() {

		etCom.setEnabled(false);
		etTac.setEnabled(false);
		etNum.setEnabled(false);
		etDir.setEnabled(false);
		etCodpo.setEnabled(false);
		etPob.setEnabled(false);
		etProv.setEnabled(false);
		etTlf.setEnabled(false);
		etEmail.setEnabled(false);
		etLat.setEnabled(false);
		etLon.setEnabled(false);

		spSiglas.setEnabled(false);
		spEstab.setEnabled(false);
		spFrecu.setEnabled(false);

		chkL.setEnabled(false);
		chkM.setEnabled(false);
		chkX.setEnabled(false);
		chkJ.setEnabled(false);
		chkV.setEnabled(false);
		chkS.setEnabled(false);
		chkD.setEnabled(false);

		if(oAgente.getVAR().substring(21,22).trim().equals("1")){
			if(TienePCOB(etCod.getText().toString(),Integer.parseInt(etDe.getText().toString()))){ }else{
				spEstado.setEnabled(true);
			}
		}

		spMotivo.setEnabled(true);

		btDireccion.setVisibility(View.GONE);

		btGPS.setEnabled(false);

	}

	/**
	 * Reverses OcultarET for Activo status and applies the same rule to the status spinner.
	 */
	private void MostrarET() {

		etCom.setEnabled(true);
		etTac.setEnabled(true);
		etNum.setEnabled(true);
		etDir.setEnabled(true);
		etCodpo.setEnabled(true);
		etPob.setEnabled(true);
		etProv.setEnabled(true);
		etTlf.setEnabled(true);
		etEmail.setEnabled(true);
		etLat.setEnabled(true);
		etLon.setEnabled(true);
		btDireccion.setVisibility(View.VISIBLE);

		spSiglas.setEnabled(true);

		if(oAgente.getVAR().substring(21,22).trim().equals("1")){
			if(TienePCOB(etCod.getText().toString(),Integer.parseInt(etDe.getText().toString()))){ }else{
				spEstado.setEnabled(true);
			}
		}

		spMotivo.setEnabled(true);
		btGPS.setEnabled(true);

		spEstab.setEnabled(true);
		spFrecu.setEnabled(true);

		chkL.setEnabled(true);
		chkM.setEnabled(true);
		chkX.setEnabled(true);
		chkJ.setEnabled(true);
		chkV.setEnabled(true);
		chkS.setEnabled(true);
		chkD.setEnabled(true);

	}

	/**
	 * Fills the form along one of two paths: the master tables when the client has no modification
	 * row, or that row when it has one. Hours are stored as "HHMM": "0930" gives hour "09" and
	 * minute "30", while "09" fills only the hour. Any exception ends loading with a message, and
	 * piFoco then stays 0.
	 */
	private void CargarCliente(String cCod,String cDE){

		try{

			String cSigla;
			int iEstb,iSitu;

			// LeeCliM returns null when the client has no pending modification, which selects the
			// master-table path.
			if(gestorCliM.LeeCliM(cCod, Integer.parseInt(cDE))==null){
				this.oCliente=gestorCLI.leeCliente(cCod, cDE);
				// leeCliente must find the client; a null result ends in the catch below.
				piTipoCli = oCliente.getTipoCli();
				this.oCliMail = gestorCliM.LeeEmail(cCod,Integer.parseInt(cDE));
				this.oEntrega = gestorENT.lee(cCod, cDE);
				// The route row, which holds days and frequency, is read only when SelCli is "3",
				// using piRutaMov.
				if (pcCliEnvio.trim().equals("3")) { this.oOrdRuta = gestorOrdRuta.Frecuencia(cCod, Integer.parseInt(cDE), piRutaMov); }
				// pcCod takes the code as stored, which all later saves use.
				pcCod = this.oCliente.getCodigo();

				etCod.setText(this.oCliente.getCodigo().toString());
				etDe.setText(String.valueOf(this.oCliente.getDE()).toString().trim());
				etNomF.setText(this.oCliente.getNomFis().toString().trim());
				etCom.setText(this.oCliente.getNomCom().toString().trim());
				etTac.setText(this.oCliente.getPersona().toString().trim());

				iEstb= this.oCliente.getEstab();

				// The delivery row, when present, supplies the abbreviation, address and phone
				// instead of the client row.
				if(oEntrega!=null){
					cSigla= this.oEntrega.getSigla();
					etNum.setText(this.oEntrega.getNumero().toString().trim());
					etDir.setText(this.oEntrega.getDomicilio().toString().trim().toUpperCase());
					etCodpo.setText(this.oEntrega.getCodPos().toString().trim());
					etPob.setText(this.oEntrega.getPobla().toString().trim().toUpperCase());
					etProv.setText(this.oEntrega.getProvincia().toString().trim().toUpperCase());
					etTlf.setText(this.oEntrega.getTlf1().toString().trim());
				}
				else{
					cSigla= this.oCliente.getSigla();
					etNum.setText(this.oCliente.getNumero().toString().trim());
					etDir.setText(this.oCliente.getDomicilio().toString().trim().toUpperCase());
					etCodpo.setText(this.oCliente.getCodPos().toString().trim());
					etPob.setText(this.oCliente.getPoblacion().toString().trim().toUpperCase());
					etProv.setText(this.oCliente.getProvincia().toString().trim().toUpperCase());
					etTlf.setText(this.oCliente.getTelefono1().toString().trim());
				}

				etCif.setText(this.oCliente.getCif().toString().trim());

				etLat.setText(String.valueOf(this.oCliente.getGPSLatEnt()).toString().trim());
				etLon.setText(String.valueOf(this.oCliente.getGPSLonEnt()).toString().trim());
				if (this.oCliMail !=null){
					etEmail.setText(this.oCliMail.getEmail().toString().trim());
				}

				// Each time field is filled only when the stored value is non-null and non-blank;
				// minutes are filled only when the trimmed value has exactly four characters.
				if(oCliente.getcMAper()!=null){
					if(!oCliente.getcMAper().trim().equals("")){
						etHoraMAper.setText(oCliente.getcMAper().toString().substring(0,2));
						if(oCliente.getcMAper().trim().length()==4){
							etMinMAper.setText(oCliente.getcMAper().toString().substring(2,4));
						}
					}
				}

				if(oCliente.getcMCier()!=null){
					if(!oCliente.getcMCier().trim().equals("")){
						etHoraMCier.setText(oCliente.getcMCier().toString().substring(0,2));
						if(oCliente.getcMCier().trim().length()==4){
							etMinMCier.setText(oCliente.getcMCier().toString().substring(2,4));
						}
					}
				}

				if(oCliente.getcTAper()!=null){
					if(!oCliente.getcTAper().trim().equals("")) {
						etHoraTAper.setText(oCliente.getcTAper().toString().substring(0, 2));
						if (oCliente.getcTAper().trim().length() == 4) {
							etMinTAper.setText(oCliente.getcTAper().toString().substring(2, 4));
						}
					}
				}

				if(oCliente.getcTCier()!=null){
					if(!oCliente.getcTCier().trim().equals("")) {
						etHoraTCier.setText(oCliente.getcTCier().toString().substring(0, 2));
						if (oCliente.getcTCier().trim().length() == 4) {
							etMinTCier.setText(oCliente.getcTCier().toString().substring(2, 4));
						}
					}
				}

				// 0 means no establishment. Each padded spinner code is parsed and compared
				// numerically, so a stored 7 matches "007".
				if(iEstb!=0) {
					String cCodEsta;
					int iCodEsta;
					int i;

					for( i = 0 ; i < adapEstab.getCount();i++){
						cCodEsta	= adapEstab.getCodigo(i);
						iCodEsta = Integer.parseInt(cCodEsta);
						if(iCodEsta==iEstb){
							piPosEstab = i;
							piEstab = iCodEsta;
							spEstab.setSelection(i);
						}
					}
				}
				
				// The stored code is compared untrimmed against the trimmed spinner codes; a match
				// also sets piPriSiglas so the listener copies the selection.
				if (!cSigla.trim().equals("")){
					String cCodSigla;
					for( int i = 0 ; i < adapSiglas.getCount();i++){
						cCodSigla = adapSiglas.getCodigo(i);
						if(cCodSigla.toString().trim().equals(cSigla)){
							piPosSiglas = i;
							piPriSiglas = 1;
							pcSigla = cSigla; 
							spSiglas.setSelection(i);
						}
					}
				}

				// Status digits: "1" active, "0" inactive, "2" removed; any other text makes
				// parseInt throw into the catch.
				String cSitu=this.oCliente.getSiTu().trim();
				iSitu=Integer.parseInt(cSitu);
				int PosActi = EstadoAdapter.getPosition("Activo");
				int PosInact= EstadoAdapter.getPosition("Inactivo");
				int PosBaja= EstadoAdapter.getPosition("Baja");

				if(iSitu==1){
					spEstado.setSelection(PosActi);
				}
				else if(iSitu==0){
					spEstado.setSelection(PosInact);
					// Both flags are set so the restored inactive status neither reloads reasons
					// for the same value nor blocks a later switch to Activo from counting as an
					// edit.
					piCliInac=1;
					piSibtOk=1;
				}
				else if(iSitu==2){
					spEstado.setSelection(PosBaja);
					piSibtOk=1;
				}

				// The day string holds one character per day, Monday first; "1010100" checks
				// Monday, Wednesday and Friday.
				if (pcCliEnvio.trim().equals("3") && this.oOrdRuta != null ) {

					String cDias = this.oOrdRuta.getcDias();

					if (!cDias.trim().equals("")) {
						if(cDias.substring(0,1).equals("1")){ chkL.setChecked(true); }
						if(cDias.substring(1,2).equals("1")){ chkM.setChecked(true); }
						if(cDias.substring(2,3).equals("1")){ chkX.setChecked(true); }
						if(cDias.substring(3,4).equals("1")){ chkJ.setChecked(true); }
						if(cDias.substring(4,5).equals("1")){ chkV.setChecked(true); }
						if(cDias.substring(5,6).equals("1")){ chkS.setChecked(true); }
						if(cDias.substring(6,7).equals("1")){ chkD.setChecked(true); }
					}

				}

				// Stored codes map to spinner positions and labels, so "M2" gives position 4 and
				// "Men(2)"; an unknown code leaves pcFrecuencia unchanged.
				if (pcCliEnvio.trim().equals("3") && this.oOrdRuta != null ) {

					String cFre = this.oOrdRuta.getcFreq();
					int posiFreq;

					if(!cFre.trim().equals("")){
						if(cFre.toString().trim().equals("S")){ posiFreq = 0; spFrecu.setSelection(posiFreq); pcFrecuencia = "Semana"; }
						if(cFre.toString().trim().equals("QI")){ posiFreq = 1; spFrecu.setSelection(posiFreq); pcFrecuencia = "Qui(I)"; }
						if(cFre.toString().trim().equals("QP")){ posiFreq = 2; spFrecu.setSelection(posiFreq); pcFrecuencia = "Qui(P)"; }
						if(cFre.toString().trim().equals("M1")){ posiFreq = 3; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(1)"; }
						if(cFre.toString().trim().equals("M2")){ posiFreq = 4; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(2)"; }
						if(cFre.toString().trim().equals("M3")){ posiFreq = 5; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(3)"; }
						if(cFre.toString().trim().equals("M4")){ posiFreq = 6; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(4)"; }
						if(cFre.toString().trim().equals("T1")){ posiFreq = 7; spFrecu.setSelection(posiFreq); pcFrecuencia = "Tri(1)"; }
						if(cFre.toString().trim().equals("T2")){ posiFreq = 8; spFrecu.setSelection(posiFreq); pcFrecuencia = "Tri(2)"; }
						if(cFre.toString().trim().equals("T3")){ posiFreq = 9; spFrecu.setSelection(posiFreq); pcFrecuencia = "Tri(3)"; }
					}

				}

				// From here on, any text change counts as an edit.
				piFoco=1;

			}
			else{

				// posiEst follows the pcEstado order that cargarspMotivo expects: 0 active, 1
				// inactive, 2 removed.
				int posiEst = 1;
				piSiModifi = 1;

				this.oCliM=gestorCliM.LeeCliM(cCod, Integer.parseInt(cDE));
				// The client type comes from the modification manager on this path.
				piTipoCli = gestorCliM.TipoCliente(cCod,Integer.parseInt(cDE)); 
				pcCod = this.oCliM.getcMCliCod();
				if (pcCliEnvio.trim().equals("3")) { this.oOrdRuta = gestorOrdRuta.Frecuencia(cCod, Integer.parseInt(cDE), piRutaMov); }
				
				etCod.setText(this.oCliM.getcMCliCod().toString());
				etDe.setText(String.valueOf(this.oCliM.getiMCliDE()).toString().trim());
				etNomF.setText(this.oCliM.getcMCliNomFis().toString().trim());
				etCom.setText(this.oCliM.getcMCliNomCom().toString().trim());
				etTac.setText(this.oCliM.getcMCliPers().toString().trim());
				etNum.setText(this.oCliM.getcMCliNum().toString().trim());
				etDir.setText(this.oCliM.getcMCliDom().toString().trim().toUpperCase());
				etCodpo.setText(this.oCliM.getcMCliCodPos().toString().trim());
				etPob.setText(this.oCliM.getcMCliPob().toString().trim().toUpperCase());
				etProv.setText(this.oCliM.getcMCliProv().toString().trim().toUpperCase());
				etCif.setText(this.oCliM.getcMCliCif().toString().trim()); 
				etTlf.setText(this.oCliM.getcMCliTf1().toString().trim());
				etEmail.setText(this.oCliM.getcMCliOKMail().toString().trim());
				etLat.setText(String.valueOf(this.oCliM.getdGPSLatEnt()).toString().trim());
				etLon.setText(String.valueOf(this.oCliM.getdMCliGPSLonEnt()).toString().trim());

				// Unlike the master path, these values are not null-checked, and the
				// four-character test uses the untrimmed length.
				if(!this.oCliM.getcMCliMAper().trim().equals("")){
					etHoraMAper.setText(this.oCliM.getcMCliMAper().toString().substring(0,2));
					if(this.oCliM.getcMCliMAper().length()==4){
						etMinMAper.setText(this.oCliM.getcMCliMAper().toString().substring(2,4));
					}
				}

				if(!this.oCliM.getcMCliMCier().trim().equals("")){
					etHoraMCier.setText(this.oCliM.getcMCliMCier().toString().substring(0,2));
					if(this.oCliM.getcMCliMCier().length()==4){
						etMinMCier.setText(this.oCliM.getcMCliMCier().toString().substring(2,4));
					}
				}

				if(!this.oCliM.getcMCliTAper().trim().equals("")) {
					etHoraTAper.setText(this.oCliM.getcMCliTAper().toString().substring(0, 2));
					if (this.oCliM.getcMCliTAper().length() == 4) {
						etMinTAper.setText(this.oCliM.getcMCliTAper().toString().substring(2, 4));
					}
				}

				if(!this.oCliM.getcMCliTCier().trim().equals("")) {
					etHoraTCier.setText(this.oCliM.getcMCliTCier().toString().substring(0, 2));
					if (this.oCliM.getcMCliTCier().length() == 4) {
						etMinTCier.setText(this.oCliM.getcMCliTCier().toString().substring(2, 4));
					}
				}

				String cSitu = this.oCliM.getcMCliSitu().trim();
				iSitu=Integer.parseInt(cSitu);
				int PosActi = EstadoAdapter.getPosition("Activo");
				int PosInact= EstadoAdapter.getPosition("Inactivo");
				int PosBaja= EstadoAdapter.getPosition("Baja");

				if(iSitu==1){
					posiEst = 0;
					spEstado.setSelection(PosActi);
				}
				else if(iSitu==0){
					posiEst = 1;
					spEstado.setSelection(PosInact);
					piSibtOk=1;
				}
				else if(iSitu==2){
					posiEst = 2;
					spEstado.setSelection(PosBaja);
					piSibtOk=1;
				}
 
				iEstb= this.oCliM.getiMCliEstab();
				if(iEstb!=0) {
					String cCodEsta;
					int iCodEsta;
					int i;

					for( i = 0 ; i < adapEstab.getCount();i++){
						cCodEsta	= adapEstab.getCodigo(i);
						iCodEsta = Integer.parseInt(cCodEsta);
						if(iCodEsta==iEstb){
							piEstab = iCodEsta;
							piPosEstab = i;
							spEstab.setSelection(i);
						}
					}
				}

				String iSigla= this.oCliM.getcMCliSig();
				if (!iSigla.equals("")){				
					String cCodSigla;
					for( int i = 0 ; i < adapSiglas.getCount();i++){
						cCodSigla = adapSiglas.getCodigo(i);
						if(cCodSigla.toString().trim().equals(iSigla)){
							pcSigla = cCodSigla;
							piPosSiglas = i;
							piPriSiglas = 1;
							spSiglas.setSelection(i);
						}
					}
				}

				// For a non-active client, the reason list is loaded now for the stored status and
				// the stored reason is selected. piPriSitu is set so the status listener's first
				// callback does not reload the list and drop that selection.
				if(iSitu!=1){    /// Activo
					 cargarspMotivo(posiEst); 
					 String cMotivo = this.oCliM.getcMCliMotivo(); 
					 for( int i = 0 ; i < adapMotivo.getCount();i++){
						 String cCodMOtivo = adapMotivo.getCodigo(i);
						 if(cCodMOtivo.toString().trim().equals(cMotivo)){
							 piPosMotivo = i;
							 spMotivo.setSelection(i);
							 piPriSitu = 1;
						 }
					 } 

				 }
				
				// Days come from the modification row, but only when the route row also exists.
				if (pcCliEnvio.trim().equals("3") && this.oOrdRuta != null  ) { 
					String cDias = this.oCliM.getcMCliDias(); 
					if (!cDias.trim().equals("")) {
					if(cDias.substring(0,1).equals("1")){ chkL.setChecked(true); }
					if(cDias.substring(1,2).equals("1")){ chkM.setChecked(true); }
					if(cDias.substring(2,3).equals("1")){ chkX.setChecked(true); }
					if(cDias.substring(3,4).equals("1")){ chkJ.setChecked(true); }
					if(cDias.substring(4,5).equals("1")){ chkV.setChecked(true); }
					if(cDias.substring(5,6).equals("1")){ chkS.setChecked(true); }
					if(cDias.substring(6,7).equals("1")){ chkD.setChecked(true); }
					}
	  			} 

				if (pcCliEnvio.trim().equals("3") && this.oOrdRuta != null  ) {    
					 
					// Both short codes and labels are accepted, because GuardarModf stores
					// pcFrecuencia, which holds labels such as "Tri(1)".
					String cFre = this.oCliM.getcMCliFreq();
						int posiFreq;
 				
						if(cFre.toString().trim().equals("S") || cFre.toString().trim().equals("Semana")){ posiFreq = 0; spFrecu.setSelection(posiFreq); pcFrecuencia = "Semana"; }
						if(cFre.toString().trim().equals("QI") || cFre.toString().trim().equals("Qui(I)")){ posiFreq = 1; spFrecu.setSelection(posiFreq); pcFrecuencia = "Qui(I)"; }
						if(cFre.toString().trim().equals("QP") || cFre.toString().trim().equals("Qui(P)")){ posiFreq = 2; spFrecu.setSelection(posiFreq); pcFrecuencia = "Qui(P)"; }
						if(cFre.toString().trim().equals("M1") || cFre.toString().trim().equals("Men(1)")){ posiFreq = 3; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(1)"; }
						if(cFre.toString().trim().equals("M2") || cFre.toString().trim().equals("Men(2)")){ posiFreq = 4; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(2)"; }
						if(cFre.toString().trim().equals("M3") || cFre.toString().trim().equals("Men(3)")){ posiFreq = 5; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(3)"; }
						if(cFre.toString().trim().equals("M4") || cFre.toString().trim().equals("Men(4)")){ posiFreq = 6; spFrecu.setSelection(posiFreq); pcFrecuencia = "Men(4)"; }
						if(cFre.toString().trim().equals("T1") || cFre.toString().trim().equals("Tri(1)")){ posiFreq = 7; spFrecu.setSelection(posiFreq); pcFrecuencia = "Tri(1)"; }
						if(cFre.toString().trim().equals("T2") || cFre.toString().trim().equals("Tri(2)")){ posiFreq = 8; spFrecu.setSelection(posiFreq); pcFrecuencia = "Tri(2)"; } 
						if(cFre.toString().trim().equals("T3") || cFre.toString().trim().equals("Tri(3)")){ posiFreq = 9; spFrecu.setSelection(posiFreq); pcFrecuencia = "Tri(3)"; }
 
				}

				// From here on, any text change counts as an edit.
				piFoco=1;
				
			}

		}catch(Exception e){

			Aviso("Error cargando cliente");
			System.out.println(e);

		}

	}

	/**
	 * Reads every field, maps the status label to its digit, picks the audit incident, and
	 * validates the fiscal name and tax id. It then updates or inserts the modification row,
	 * writes an audit entry and leaves the screen. Any exception shows one generic error message.
	 */
	private void GuardarModf(){

		try{

			String cNomFis ;
			String cNomCom ;
			String cTac    ;
			String cCif    ;
			String cSigla;
			String cNum;
			String cDir;
			String cCodPos;
			String cPob;
			String cProv;
			String cEmail;
			String cTlf;
			String cSitu = null;

			float iLat;
			float iLon;
			
			String cMApertura;
			String cMCierre;
			String cTApertura;
			String cTCierre;
			
			// Filtro replaces accented letters and apostrophes in the free-text fields before they
			// are stored.
			cNomFis = this.Filtro(etNomF.getText().toString().trim());		
			cNomCom = this.Filtro(etCom.getText().toString().trim());		
			cTac    = this.Filtro(etTac.getText().toString().trim());		  
			cCif    = etCif.getText().toString().trim();
			cSigla = pcSigla;
			cNum = etNum.getText().toString().trim();
			cDir = this.Filtro(etDir.getText().toString().trim());
			cCodPos = etCodpo.getText().toString().trim();
			cPob = this.Filtro(etPob.getText().toString().trim());
			cProv = this.Filtro(etProv.getText().toString().trim());
			cEmail = this.Filtro(etEmail.getText().toString().trim()); 
			cTlf =etTlf.getText().toString().trim();
			
			// Coordinates are narrowed to float; non-numeric text throws and ends in the generic
			// error message.
			iLat =Float.parseFloat(etLat.getText().toString());
			iLon =Float.parseFloat(etLon.getText().toString());

			// Hour and minute are concatenated, so "09" and "30" give "0930"; an empty minute
			// gives "09".
			cMApertura = etHoraMAper.getText().toString().trim() + etMinMAper.getText().toString().trim() ;
			cMCierre = etHoraMCier.getText().toString().trim() + etMinMCier.getText().toString().trim() ;
			cTApertura = etHoraTAper.getText().toString().trim() + etMinTAper.getText().toString().trim() ;
			cTCierre = etHoraTCier.getText().toString().trim() + etMinTCier.getText().toString().trim() ;

			// cSitu stays null if no label matches.
			if (spEstado.getSelectedItem().toString().equals("Activo")){ cSitu = "1";} ;
			if (spEstado.getSelectedItem().toString().equals("Inactivo")){ cSitu = "0";} ;
			if (spEstado.getSelectedItem().toString().equals("Baja")){ cSitu = "2";} ;
						
			// 970 is the plain-modification incident; a change of status replaces it with 971, 972
			// or 969 below.
			int iInci=970;
			String cNomInci="MODIFICA CLIENTE";
			String cMotivo = pcMotivo;
			if (cMotivo==null){ cMotivo = "";}
			
			String cDias = "";
			
			// Builds seven characters, Monday first; with no day checked the string is stored as
			// "".
			if(chkL.isChecked()){ cDias = "1"; }else{ cDias="0"; }
			if(chkM.isChecked()){ cDias = cDias + "1"; }else{ cDias = cDias + "0"; }
			if(chkX.isChecked()){ cDias = cDias + "1"; }else{ cDias = cDias + "0"; }
			if(chkJ.isChecked()){ cDias = cDias + "1"; }else{ cDias = cDias + "0"; }
			if(chkV.isChecked()){ cDias = cDias + "1"; }else{ cDias = cDias + "0"; }
			if(chkS.isChecked()){ cDias = cDias + "1"; }else{ cDias = cDias + "0"; }
			if(chkD.isChecked()){ cDias = cDias + "1"; }else{ cDias = cDias + "0"; }
			
			if(cDias.equals("0000000")) { cDias = "";	}


			// The current status is compared with the one that was loaded, from the master client
			// or from the modification row.
			if(piSiModifi==0){
				if(!this.oCliente.getSiTu().trim().equals(cSitu)){
					if(cSitu.trim().equals("0")){iInci=971;cNomInci="DESACTIVA CLIENTE";}
					if(cSitu.trim().equals("2")){iInci=972;cNomInci="BAJA CLIENTE";}
					if(cSitu.trim().equals("1")){iInci=969;cNomInci="ACTIVA CLIENTE";}
				}
			}
			else{
				if(!this.oCliM.getcMCliSitu().trim().equals(cSitu)){
					if(cSitu.trim().equals("0")){iInci=971;cNomInci="DESACTIVA CLIENTE";}
					if(cSitu.trim().equals("2")){iInci=972;cNomInci="BAJA CLIENTE";}
					if(cSitu.trim().equals("1")){iInci=969;cNomInci="ACTIVA CLIENTE";}
				}
			}
						
			// An empty fiscal name stops the save; nothing is written.
			if(cNomFis.trim().equals("")){
				Aviso("Nombre fiscal obligatorio");
				etNomF.requestFocus();
			}else{

				// Type 9 clients may have an empty tax id; all others must enter one.
				if(cCif.trim().equals("") && piTipoCli!=9){ Aviso("Cif obligatorio"); etNomF.requestFocus(); return;}

				String cCif1;
				// The tax id is validated again, since the user can press OK without leaving the
				// field; "0" is accepted unchanged.
				if(etCif.getText().toString().trim().equals("0")){ cCif1="0"; }
				else{ cCif1= fxCif (etCif.getText().toString().trim()); }
				
				// A result that is empty or contains a space is rejected, except for type 9 or
				// "0". A type 9 client therefore saves whatever fxCif returned, which may be "".
				if (((cCif1.trim().equals("")) || cCif1.trim().contains(" "))
						&& piTipoCli!=9 && !etCif.getText().toString().trim().equals("0")) {
					Aviso("Cif erróneo"); 
					etCif.setText("");
					return;
				}
				etCif.setText(cCif1); 

				// Re-reading the field gives the exact text that was just set.
				cCif1=etCif.getText().toString();  

				// The two calls take different argument orders: UpdateDatos passes the tax id
				// before the contact person, Grabar the reverse, and only Grabar receives the
				// agent number.
				if (piSiModifi == 1) { 
					 
					gestorCliM.UpdateDatos(pcCod,
										   Integer.parseInt(pcDe),

										   cNomFis,
										   cNomCom,
										   cCif1,
										   cTac,
										   cSigla,
										   cNum,
										   cDir,
										   cCodPos,
										   cPob,
										   cProv,
										   cEmail,
										   cTlf,
										   cSitu,
										   iLat,
										   iLon,
										   cMotivo,
										   piRutaMov,
										   piRutaRep,
										   cDias,
										   pcFrecuencia,
										   piEstab,
										   cMApertura,
										   cMCierre,
										   cTApertura,
										   cTCierre);

				}
				else {
	 				
					gestorCliM.Grabar(pcCod, 
									  Integer.parseInt(pcDe), 
									  cNomFis, 
									  cNomCom, 
									  cTac, 
									  cCif1, 
									  cSigla, 
									  cNum, 
									  cDir, 
									  cCodPos, 
									  cPob, 
									  cProv, 
									  cEmail, 
									  cTlf, 
									  cSitu, 
									  iLat, 
									  iLon, 
									  cMotivo, 
									  piRutaMov,
									  piRutaRep,
									  oGeneral.getAge(),
									  cDias,
									  pcFrecuencia,
									  piEstab,
									  cMApertura,
									  cMCierre,
									  cTApertura,
									  cTCierre);
		 	
				}
				
				// With a GPS fix, the audit row also records the device position; otherwise the
				// plain audit table is used.
				if(ServGPS!=null && ServGPS.canGetLocation()){

					gestorAUDIGPS.Graba(iInci,
										pcCod,
										Integer.parseInt(pcDe),
										0,
										0,
										"",
										"",
										0,
										0,
										0.0F,
										oGeneral.getAge(),
										0.0F,
										cNomInci,
										ServGPS.getLatitude(),
										ServGPS.getLongitude());

				}
				else {

					gestorAUDI.Graba(iInci,
									pcCod,
									Integer.parseInt(pcDe),
									0,
									0,
									"",
									"",
									0,
									0,
									0.0F,
									oGeneral.getAge(),
									0.0F,
									cNomInci);

				}

				// This dialog blocks in a nested loop until Aceptar is pressed, and Aceptar itself
				// calls Salida; the lines that follow run only after that loop ends.
				DialogoAviso("Modifica clientes","Datos modificados","",false, true, true);
				Salida();
				piSiModf =0;
				btOk.setVisibility(View.GONE);

			}

		}

		catch(Exception e ){

			Aviso("Error guardando modificaciones");

		}

	}

	/**
	 * Adds the frequency labels once; onCreate calls this only when SelCli is "3".
	 */
	private void CargaSpVisita(){

		ArrFrecu.addAll(Arrays.asList(this.pcFrecu));
		FrecuAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrFrecu);
		FrecuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFrecu.setAdapter(FrecuAdapter);

	}
	
	/**
	 * Loads street abbreviations from table SIGLAS, using columns 1 and 2 as code and name, and
	 * preselects "CL" when present. An empty table gets a single CL entry. Any error only shows a
	 * message and leaves the spinner without an adapter.
	 */
	private void CargaSpSiglas(){

		try{
			
			int iPosDefecto=0;
			int iPos=0;
			String cCod;
			String cNom;
			String cQuery;

			int iNum=0;

			boolean lDefecto = false;

			cQuery="SELECT * FROM SIGLAS ORDER BY fcSigCod";
			Cursor rdr1 = db.rawQuery(cQuery, null);
			
			if(rdr1.moveToFirst()){
				do{
				    cCod = rdr1.getString(1);
					cNom = rdr1.getString(2);
					if(cCod.trim().equals("CL")){ lDefecto=true;  iPosDefecto = iPos;	}
					oCombo = new Combo(cCod,cNom.trim());
					arrSiglas.add(oCombo);
					iPos=iPos+1;
					iNum = iNum+1;

				}while(rdr1.moveToNext());
			}  
			rdr1.close();

			if(iNum==0){
				oCombo = new Combo("CL","CALLE");
				arrSiglas.add(oCombo);
			}

			adapSiglas = new IncilinAdapter(this, arrSiglas);
			spSiglas.setAdapter(adapSiglas);

			if(lDefecto==true){
				spSiglas.setSelection(iPosDefecto);
			}
			else{
				spSiglas.setSelection(0);
			}

		}
		catch (Exception e) {
			Aviso("Error cargando siglas");
		}

	}

	/**
	 * The status list is fixed; CargarCliente selects the stored status afterwards.
	 */
	private void cargarspEstado(){ 
		
		try{
						 
			arrEstado.addAll(Arrays.asList(this.pcEstado));
			EstadoAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, arrEstado);
			EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEstado.setAdapter(EstadoAdapter);
			spEstado.setSelection(0);

		}
		catch (Exception e) {
			Aviso("Error cargando situacion");
		} 

	}
	
	/**
	 * Reloads the reason list for a status position: position 1 reads reasons of type "0", and any
	 * other reads type "2". Reasons of type "3" are included in both lists. The list is cleared
	 * first so a reload replaces it, and the first entry is selected.
	 */
	private void cargarspMotivo(int posiEstado) {
		
		String csiTipo;
		int iPos=0;
		int iNum=0;

		if(posiEstado==1){
			csiTipo="0";
		}
		else{
			csiTipo="2";   ///Baja.
		}

		try {

			// csiTipo is always one of two fixed values, so no user text reaches this query.
			String cQuery = "SELECT * FROM MOTISITU WHERE fcMtvTipo ='"+csiTipo+"' OR fcMtvTipo ='3' ORDER BY fiMtvCod";
			Cursor rdr = db.rawQuery(cQuery, null);

			arrMotivo.clear();
			if(rdr.moveToFirst()){
				do{
					String cCod=rdr.getString(0);
					String cNom=rdr.getString(1);
					oCombo = new Combo(cCod,cNom.trim());
					arrMotivo.add(oCombo);
					iPos=iPos+1; 
					iNum = iNum+1;

				}while(rdr.moveToNext());
			}
			rdr.close(); 
		
		    adapMotivo = new IncilinAdapter(this, arrMotivo);
			spMotivo.setAdapter(adapMotivo);

			spMotivo.setSelection(0);

		}catch (Exception e) {
			Aviso("Error cargando motivos");
		}

	}

	/**
	 * Establishment codes are zero-padded to three digits (7 becomes "007") so they can be matched
	 * as strings; an empty table hides the spinner.
	 */
	private void CargaSpEstab() {

		try{

			String cCod="";
			String cNom;
			String cQuery;
			int iNum= 0;
			int iPos = 0;

			cQuery="SELECT * FROM ESTAB ORDER BY fiEstCod";
			Cursor rdr1 = db.rawQuery(cQuery, null);

			if(rdr1.moveToFirst()){
				do{
					cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
					cNom=rdr1.getString(1);
 					oCombo = new Combo(cCod,cNom.trim());
					arrEstab.add(oCombo);
					iPos=iPos+1;
					iNum = iNum+1;

				}while(rdr1.moveToNext());
			}
			rdr1.close();

			adapEstab = new IncilinAdapter(this, arrEstab);
			spEstab.setAdapter(adapEstab);

			spEstab.setSelection(0);

			if(iNum==0){
				spEstab.setVisibility(View.GONE);
			}

		}
		catch (Exception e) {
			Aviso("Error cargando esatblecimientos");
		}

	}

	/**
	 * With a GPS fix, writes the coordinates into the fields, which counts as an edit after
	 * loading, shows them in a toast, and starts the reverse-geocoding task.
	 */
	protected void ObtenerDireccion() {

		if(ServGPS!=null && ServGPS.canGetLocation()){

			this.pdLatitudNEW = ServGPS.getLatitude();
			this.pdLongitudNEW = ServGPS.getLongitude();

			etLat.setText(String.valueOf(this.pdLatitudNEW).toString());
			etLon.setText(String.valueOf(this.pdLongitudNEW).toString());

			Toast.makeText(this,"Lat: "+String.valueOf(this.pdLatitudNEW).toString()+", Long: "+String.valueOf(this.pdLongitudNEW).toString(), Toast.LENGTH_LONG).show();

			new Hilo().execute();

		}
		else{
			Aviso("No hay posicionamiento GPS");
		}

	}

	/**
	 * Runs the geocoding request off the UI thread. Network errors are swallowed and leave the
	 * body empty; an empty or invalid body then leaves jsonObject empty. onPostExecute runs on the
	 * UI thread, where the form may be changed.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {

		}
		protected Integer doInBackground(String... params) {
			// Coordinates from the last ObtenerDireccion call form the latlng query;
			// MdShared.API_GEOLOCALIZA supplies the rest of the request.
			String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+pdLatitudNEW+","+pdLongitudNEW+MdShared.API_GEOLOCALIZA;
			HttpGet httpGet = new HttpGet(apiRequest);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();

			try
			{
				response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				int b;
				// Reads the whole response one character at a time into the builder.
				while ((b = br.read()) != -1) {
					stringBuilder.append((char) b);
				}
				br.close();

			}

			catch (ClientProtocolException e)
			{}
			catch (IOException e)
			{}
			client.getConnectionManager().shutdown();

			jsonObject = new JSONObject();
			try
			{
				jsonObject = new JSONObject(stringBuilder.toString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return null;
		}
		protected void onPostExecute(Integer bytes) {
			getCityAddress(jsonObject);
		}
	}

	/**
	 * Takes the first geocoding result and collects street number, street, locality, province
	 * (administrative_area_level_2) and postal code by component type. It then writes them into
	 * the form and returns them joined with spaces. Without "results", without entries, or on a
	 * JSON error it changes nothing and returns null.
	 */
	protected String getCityAddress(JSONObject result) {

		String numero = "";
		String calle = "";
		String poblacion = "";
		String provincia = "";
		String codpos = "";
		String totdir;
		String cSigBus;

		if( result.has("results") )
		{
			try
			{
				JSONArray array = result.getJSONArray("results");
				if( array.length() > 0 )
				{
					JSONArray components = array.getJSONObject(0).getJSONArray("address_components");
					for( int i = 0; i < components.length(); i++)
					{
						JSONObject component = components.getJSONObject(i);
						JSONArray types = component.getJSONArray("types");
						for( int j = 0; j < types.length(); j++)
						{
							if(types.getString(j).equals("street_number")) {
								numero = component.getString("long_name");
							}
							if(types.getString(j).equals("route")){
								calle = component.getString("long_name");
							}
							if(types.getString(j).equals("locality")){
								poblacion = component.getString("long_name");
							}
							if(types.getString(j).equals("administrative_area_level_2")){
								provincia = component.getString("long_name");
							}
							if(types.getString(j).equals("postal_code")){
								codpos = component.getString("long_name");
							}
						}
					}

					totdir = calle+" "+numero+ " " +poblacion+ " " +provincia+ " " +codpos;

					cSigBus = "";

					// Spanish and Catalan street-type words choose an abbreviation code. Checks
					// run in order and a later match overrides an earlier one, so "Avinguda
					// Diagonal" gives "AV"; the code is selected only when the spinner contains
					// it.
					if(calle!=null) {

						if (calle.indexOf("Calle") != -1 || calle.indexOf("Carrer") != -1) {
							cSigBus = "CL";
						}
						if (calle.indexOf("Plaza") != -1 || calle.indexOf("Plaça") != -1) {
							cSigBus = "PZ";
						}
						if (calle.indexOf("Avenida") != -1 || calle.indexOf("Avinguda") != -1) {
							cSigBus = "AV";
						}
						if (calle.indexOf("Poligono") != -1 || calle.indexOf("Polígon") != -1) {
							cSigBus = "PG";
						}
						if (calle.indexOf("Travesia") != -1 || calle.indexOf("Travessia") != -1) {
							cSigBus = "TR";
						}
						if (calle.indexOf("Carretera") != -1) {
							cSigBus = "CR";
						}
						if (calle.indexOf("Paseo") != -1 || calle.indexOf("Passeig") != -1) {
							cSigBus = "PS";
						}
						if (calle.indexOf("Camino") != -1 || calle.indexOf("Camí") != -1) {
							cSigBus = "CM";
						}
						if (calle.indexOf("Autopista") != -1) {
							cSigBus = "AT";
						}
						if (calle.indexOf("Glorieta") != -1) {
							cSigBus = "GL";
						}

						if (!cSigBus.equals("")) {
							for (int i = 0; i < adapSiglas.getCount(); i++) {
								String cCodSigla = adapSiglas.getCodigo(i);
								if (cCodSigla.toString().trim().equals(cSigBus)) {
									piPosSiglas = i;
									spSiglas.setSelection(i);

								}
							}
						}

					}

					// Drops the first word: "Calle Mayor" becomes " Mayor", keeping the leading
					// space, and is shown as " MAYOR". A street with no space is kept whole.
					if(calle!=null){
						int inicio = calle.indexOf(" ");
						if(inicio>0) {
							calle = calle.substring(inicio);
						}
					}
					else { calle=""; }

					// These setText calls fire the watchers, so a filled address counts as an
					// edit.
					etDir.setText(calle.toUpperCase());
					etNum.setText(numero);
					etCodpo.setText(codpos);
					etPob.setText(poblacion.toUpperCase());
					etProv.setText(provincia.toUpperCase());

					return totdir;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Runs the system ping once and waits for it to exit; exit code 0 means reachable, and any
	 * exception returns false. It blocks the calling thread while ping runs.
	 */
	public Boolean isOnlineNet() {
		try {
			Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
			int val = p.waitFor();
			boolean reachable = (val == 0);
			return reachable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Tells whether the client has pending collection documents. COB flag index 0 "1" enables the
	 * check, and index 3 "1" limits it to the current agent's documents. When the check is
	 * disabled the result is false; an error count of -1 also gives false.
	 */
	private boolean TienePCOB(String cCli,int iDE){
		String cQuery;
		int iNum=0;
		boolean lRes=false;

		// Reopens the database if it was closed, since this can be called from listeners.
		if(db==null || !db.isOpen()){
			AbrirBD();
		}

		// Escapa las comillas simples del código para el literal SQL
		String cCliSql = cCli.replace("'", "''");

		// The COB string must be at least four characters long when its first flag is "1".
		if(oAgente.getCOB().substring(0,1).equals("1")){
			if(oAgente.getCOB().substring(3,4).equals("1")){
				cQuery="SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '"+cCliSql+"' AND Pcob.fiPcoAge = "+String.format(Locale.getDefault(),"%d", oGeneral.getAge());
				iNum = this.ExecuteScalar(cQuery);
			}
			else{
				cQuery="SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '"+cCliSql+"'";
				iNum = this.ExecuteScalar(cQuery);
			}

			if(iNum>0){
				lRes=true;
			}
			else{
				lRes=false;
			}

		}

		return lRes;
	}

	/**
	 * Returns the number of rows the query yields, not a column value; 0 for none and -1 if
	 * stepping through the cursor fails. An exception from rawQuery itself reaches the caller.
	 */
	public int ExecuteScalar (String cQuery){

		int iNum = 0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try{
			if (cursor.moveToFirst()) {
				do {
					iNum = iNum + 1;
				} while(cursor.moveToNext());
			}
			cursor.close(); 
			return iNum;
		}
		catch (Exception e) { 
			cursor.close();
			return -1;

		}
	} 

	/**
	 * Opens or creates the local database through GestorBD; on failure shows the exception message
	 * and returns false, which stops loading.
	 */
	public boolean AbrirBD(){	 

		try{
			myBDAdapter =new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * False when the lookup throws or finds no agent for oGeneral's agent number.
	 */
	private boolean CargaAgente(){
		 
		try{
			this.oAgente=gestorAGE.leeAgente(oGeneral.getAge());

		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		if(this.oAgente!=null){
			return true;
		}
		else{
			return false;
		}

	}

	/**
	 * All managers share db. An exception only shows a toast, and any manager not built yet stays
	 * null.
	 */
	private void CargaGestores(){
		try{
			gestorGEN= new GestorGeneral(db);
			gestorCLI= new GestorCliente(db);
			gestorENT= new GestorEntrega(db);
			gestorCliM= new GestorCliModf(db);
			gestorAGE= new GestorAgente(db);
			gestorAUDI= new GestorAuditoria(db);
			gestorAUDIGPS= new GestorAuditoriaGPS(db);
			gestorOrdRuta= new GestorOrdRutas(db);
		}
		catch(Exception e){
			Toast.makeText(getApplicationContext(), ""+e,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * False when the settings row is missing or reading it throws.
	 */
	private boolean CargaGenerales(){
		 
		try{
			oGeneral = gestorGEN.leeGeneral();
			return oGeneral != null;

		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * Modal alert that cannot be cancelled, with one Aceptar button and a fixed title.
	 */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Madinsa)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Like Aviso, but a blank title falls back to the default one.
	 */
	public void AvisoMensaje(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(cTitu.trim().equals("")){
			builder.setTitle("Teradroid (Madinsa)");
		}
		else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows a translucent dialog with Aceptar, or with Sí and No when lYesNo is true. lSalida
	 * makes Sí and Aceptar leave through Salida. lParada makes this call wait in a nested message
	 * loop until a button posts to the handler, and only then return. Errors are shown as a toast.
	 */
	public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida){

		try{
			if(lYesNo==true || lParada==true){
	 			// This handler exists only to end the nested loop below. It is created for
	 			// Yes/No dialogs and for blocking ones, whose buttons post to it.
	 			handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});
			}

 			customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);

			TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);

			TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);

			TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);

			LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

			tvMensa.setText(cMensaje);

			lybtAcep.setVisibility(View.VISIBLE);
			Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
			Button btNo = (Button)customDialog.findViewById(R.id.btNo);
			Button btSi = (Button)customDialog.findViewById(R.id.btSi);

			if(lYesNo==false){
				btAceptar.setVisibility(View.VISIBLE);
				btNo.setVisibility(View.GONE);
				btSi.setVisibility(View.GONE);
			}
			else{
				btAceptar.setVisibility(View.GONE);
				btNo.setVisibility(View.VISIBLE);
				btSi.setVisibility(View.VISIBLE);
			}

			btNo.setBackgroundResource(R.drawable.degradado_verde);
			btSi.setBackgroundResource(R.drawable.degradado_verde);
			btAceptar.setBackgroundResource(R.drawable.degradado_verde);

			LinearLayout linearLayout2 = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
			linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

			// No always posts to the handler and so ends the nested loop.
			btNo.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		            handler.sendMessage(handler.obtainMessage());
		             customDialog.dismiss();
		        }
		    });

			// Sí only dismisses, and leaves when lSalida is set; it does not post to the handler.
			btSi.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {

		             customDialog.dismiss();
		             if(lSalida==true){
		            	 Salida();
		             }
		        }
		    });

			btAceptar.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		             // Aceptar ends the nested loop only for blocking dialogs, where the handler
		             // exists.
		             if(lParada==true) handler.sendMessage(handler.obtainMessage());
		             customDialog.dismiss();
		             if(lSalida==true){
		            	 Salida();
		             }
		        }
		    });

			customDialog.show();

			// Looper.loop keeps dispatching UI events, so the dialog's buttons still work while
			// this method has not returned. The handler's exception unwinds the loop and is caught
			// here.
			if(lParada==true){
				try {
				    Looper.loop();
				}
				catch(RuntimeException e2) {}
			}

		}catch(Exception e){

			Toast.makeText(this, "DialogoAviso() "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Releases the database, its helper and the GPS helper, then finishes the activity. Nothing
	 * here may touch db afterwards, because TienePCOB is the only method that reopens it.
	 */
	private void Salida() {

		if(db!=null){
			db.close();
			myBDAdapter.close();
		}

		if(ServGPS!=null){
			ServGPS.stopUsingGPS();
			ServGPS=null;
		}

		finish();
		setResult(RESULT_OK);
		finish();

	}
	
  	/**
  	 * Reads "sdGPS" from the "parametros" preferences; when missing, the GPS service defaults to
  	 * on.
  	 */
  	public void leeParametros(){

        SharedPreferences objPref = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plshServicioGPS=objPref.getBoolean("sdGPS",true);
    }

    /**
     * Shows the error but keeps the activity open; piFoco 999 keeps the text watchers from
     * counting edits.
     */
    private void CerrarActivity(String cMensa){ 
		AvisoMensaje("",cMensa);
		piFoco=999;
	}

	/**
	 * Copies the text one character at a time, replacing ç, Ç, acute and grave vowels and ñ with
	 * plain letters, and ' or ´ with "-". For example "Plaça d'Ávila" becomes "Placa d-Avila". Ç
	 * becomes lowercase "c"; every other character is kept as is.
	 */
	private String Filtro(String cDato){

		String cNuevaLetra;
		String cLetra;
		String cRes ="";

		for(int i=0;i<cDato.length(); i++){

			cNuevaLetra="";
			cLetra = cDato.substring(i,i+1);

			if(cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")){
				cNuevaLetra="c";
			}

			if(cLetra.trim().equals("'") || cLetra.trim().equals("´")){
				cNuevaLetra="-";
			}

			if(cLetra.trim().equals("á") || cLetra.trim().equals("à")){
				cNuevaLetra="a";
			}

			if(cLetra.trim().equals("é") || cLetra.trim().equals("è")){
				cNuevaLetra="e";
			}

			if(cLetra.trim().equals("í") || cLetra.trim().equals("ì")){
				cNuevaLetra="i";
			}

			if(cLetra.trim().equals("ó") || cLetra.trim().equals("ò")){
				cNuevaLetra="o";
			}

			if(cLetra.trim().equals("ú") || cLetra.trim().equals("ù")){
				cNuevaLetra="u";
			}

			if(cLetra.trim().equals("ñ")){
				cNuevaLetra="n";
			}

			if(cLetra.trim().equals("Á") || cLetra.trim().equals("À")){
				cNuevaLetra="A";
			}

			if(cLetra.trim().equals("É") || cLetra.trim().equals("È")){
				cNuevaLetra="E";
			}

			if(cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")){
				cNuevaLetra="I";
			}

			if(cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")){
				cNuevaLetra="O";
			}

			if(cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")){
				cNuevaLetra="U";
			}

			if(cLetra.trim().equals("Ñ")){
				cNuevaLetra="N";
			}

			if(!cNuevaLetra.trim().equals("")){
				cRes = cRes + cNuevaLetra;
			}
			else
			{
				cRes = cRes + cDato.substring(i,i+1);
			}
		}

		return cRes;

	}
	
	/**
	 * Opens FrmMapaRuta with one point built from the form: abbreviation, street and number, then
	 * town, province, a fixed country and postal code, joined with commas. That string always
	 * contains commas, so the point is always added, even with empty fields.
	 */
	public void MostrarMapa() {

		Intent intent = new Intent(this, FrmMapaRuta.class);

		try {

			ArrayList <String> PuntosRuta= new ArrayList<String>();
			ArrayList <String> ClientesRuta= new ArrayList<String>();
			ArrayList <String> GPSLatitud= new ArrayList<String>();
			ArrayList <String> GPSLongitud= new ArrayList<String>();

			String lcLatitud =etLat.getText().toString();
			String lcLongitud =etLon.getText().toString();

			String cSigEn =pcSigla;
			String cDirEn = etDir.getText().toString();
			String cNumEn = etNum.getText().toString();
			String cPobEn = etPob.getText().toString();
			String cProvEn = etProv.getText().toString();

			String cPais ="España";
			String cCodPosEn =etCodpo.getText().toString();

			String cNomComercial = etCom.getText().toString(); 

			String lcDirMapa =cSigEn + " " + cDirEn + " " + cNumEn  + ","+  cPobEn + "," +  cProvEn + "," +  cPais + " " +  cCodPosEn;
		 
			if(!lcDirMapa.trim().equals("")){

				PuntosRuta.add(lcDirMapa);
				ClientesRuta.add(cNomComercial);
				GPSLatitud.add(lcLatitud);
				GPSLongitud.add(lcLongitud);

			}
 
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("LocGPS", PuntosRuta);
			bundle.putStringArrayList("NomClien", ClientesRuta);
			bundle.putStringArrayList("GPSLatitud", GPSLatitud);
			bundle.putStringArrayList("GPSLongitud", GPSLongitud);
			intent.putExtras(bundle);

			startActivity(intent);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Normalizes a Spanish personal or company tax id and returns "" when it is not valid. For all
	 * digits up to 8, or digits followed by a letter that is dropped, the number is zero-padded to
	 * 8 and the letter at index (number % 23) of rrCIF is appended. For 12345678 the index is 14.
	 * Company letters go to fxEmpresaCIF. Inputs shorter than the positions read make substring
	 * throw, which ends in the catch. lYaCalculado is set whenever no error flag was raised, even
	 * with an empty result.
	 */
	private String fxCif(String cDato) {
		
		boolean lErr = false;
		String cRes = "";
		String rrCIF = "TRWAGMYFPDXBNJZSQVHLCKE";
		try {

			String cif = cDato.trim();
			String cLetra = cif.substring(0,1);

			if (!cif.trim().equals("")) {

				// MdShared.isNumerico decides which branch is taken: all digits, or digits with a
				// trailing letter.
				if (MdShared.isNumerico(cLetra,0)) {    //Comprobar si el primer caracter es un numero
					if(MdShared.isNumerico(cif,0)) {	//Comprobar si el CIF es numerico
						int iLenCIF = cif.length();
						if (iLenCIF <= 8) {
							if (!(Double.parseDouble(cif) < 0)) {

								if (!cif.trim().equals("")) {
									double iNumero = Double.parseDouble(cif);
									if (iNumero > 0 && iNumero < 100000000) {   //El numero tiene que estar entre 0 y 100.000.000
										double valor1 = iNumero % 23;
										int valor2 = (int) valor1;

										cRes = String.format(Locale.getDefault(), "%08.0f", iNumero) + rrCIF.substring(valor2, valor2 + 1);
									}
								}

							} else {
								lErr = true;
								cRes = "";
							}
						}else{
							lErr = true;
							cRes = "";
						}
					}else{
						// The last character is dropped and recomputed, so a wrong final letter is
						// replaced rather than rejected.
						int iLenCIF = cif.length();
						cif = cDato.substring(0, iLenCIF - 1);
						if (MdShared.isNumerico(cif,0)) {
							if (Double.parseDouble(cif) < 0) {
								lErr = true;
								cRes = "";
							} else {
								iLenCIF = cif.length();
								if (iLenCIF > 8) {
									lErr = true;
									cRes = "";
								} else {
									double iNumero = Double.parseDouble(cif);
									if (iNumero > 0 && iNumero < 100000000) {   //El numero tiene que estar entre 0 y 100.000.000
										double valor1 = iNumero % 23;
										int valor2 = (int) valor1;
										cRes = String.format(Locale.getDefault(), "%08.0f", iNumero) + rrCIF.substring(valor2, valor2 + 1);
									}
								}
							}
						}
					}
				}else{
					if (cLetra.equals("A") || cLetra.equals("B") || cLetra.equals("C") || cLetra.equals("D") || cLetra.equals("E") || cLetra.equals("F") ||
						cLetra.equals("G") || cLetra.equals("H") || cLetra.equals("J") || cLetra.equals("P") || cLetra.equals("Q") || cLetra.equals("R") ||
						cLetra.equals("S") || cLetra.equals("U") || cLetra.equals("V") || cLetra.equals("N") || cLetra.equals("W")){

						// Checks that the characters after the company letter are digits before
						// computing the control character.
						if (MdShared.isNumerico(cif.substring(1,7),0)){
							cRes = fxEmpresaCIF(cif);
						}else if (MdShared.isNumerico(cif.substring(1,6),0)){
							cRes = fxEmpresaCIF(cif);
						}
					}else{
						int iLenCIF = cif.length();
						// Ids starting with L, K, X, Y, M or Z and up to nine characters long keep
						// their first eight characters and use the seven digits after the letter.
						// X, Y and Z are prefixed with 0, 1 and 2 for the mod-23 step, so
						// "X1234567" uses 01234567.
						if (iLenCIF < 9 && (cLetra.equals("L") || cLetra.equals("K") || cLetra.equals("X") || cLetra.equals("Y") || cLetra.equals("M") || cLetra.equals("Z")) || iLenCIF == 9 && ( cLetra.equals("L") || cLetra.equals("K") || cLetra.equals("X") || cLetra.equals("Y") || cLetra.equals("M") || cLetra.equals("Z"))){
  								if (iLenCIF == 9) {
								cif = cif.substring(0, 8);
							}

							String cNumCif = cif.substring(1, 8);

							if ( cNumCif.length() <= 7 && cNumCif.length() != 0) {
								if (MdShared.isNumerico(cNumCif,0)) {
									if (cLetra.equals("X")) {
										cNumCif = "0" + cNumCif;
									}
									if (cLetra.equals("Y")) {
										cNumCif = "1" + cNumCif;
									}
									if (cLetra.equals("Z")) {
										cNumCif = "2" + cNumCif;
									}

									double iNumero = Double.parseDouble(cNumCif);
									if (iNumero > 0 && iNumero < 100000000) {   //El numero tiene que estar entre 0 y 100.000.000
										double valor1 = iNumero % 23;
										int valor2 = (int) valor1;

										String cNumcif = cif.substring(1, 8);
										// The result keeps the original leading letter and seven
										// digits and appends the computed control letter.
										cRes = cLetra + cNumcif + rrCIF.substring(valor2, valor2 + 1);
									}
								}else{
									lErr = true;
									cRes = "";
								}
							}else{
								lErr = true;
								cRes = "";
							}
						}else{
							lErr = true;
							cRes = "";
						}
					}
				}

			}
		}catch(Exception e){
			lErr = true;
		}

		if (lErr==false){
			lYaCalculado=true;
		}

		return cRes;
		
	}

	/**
	 * Computes the company control character. A sums the digits at positions 2, 4 and 6. B adds,
	 * for positions 1, 3, 5 and 7, the digit sum of twice the digit, and C = (10 - (A+B) % 10) %
	 * 10. For "B1234567": A = 12, B = 2+6+1+5 = 14, C = 4. A ninth character is accepted if it
	 * matches; an 8-character id gets Digito appended ("B12345674"); anything else returns "".
	 */
	private String fxEmpresaCIF(String cif) {
		String cRes = "";
		String Letras = "ABCDEFGHIJ";
		int A = 0, B = 0, C = 0;
		String Digito;
		String cCheck = "";
		String Digito2 = "";
		String cLetra;

		try{

			if (cif.length() > 8) {
				cCheck=cif.substring(8,9); }

			// Steps i through 1, 3 and 5; i+1 gives the even positions.
			for (int i = 1;i < 6; i++, i++) {
				A = A + StringToInteger(cif.substring(i + 1,i+1+1));

				C = StringToInteger (cif.substring(i,i+1)) * 2;
				B = (int) (B + (C % 10) + Trunca(0,C / 10));
			}

			// Position 7 is doubled and its digits are added to B in the same way as positions 1,
			// 3 and 5.
			B = (int) (B + (StringToInteger(cif.substring(7,7+1)) * 2 % 10) + Trunca(0,StringToInteger(cif.substring(7,7+1)) * 2 / 10));
			C = (10 - (A + B) % 10) % 10;

			cLetra = cif.substring(0,1);

			// These leading letters take a control letter from "ABCDEFGHIJ" at index C-1, with C 0
			// mapped to 10 ('J'). Example: C = 4 gives 'D'.
			if(cLetra.equals("K") == true ||
					cLetra.equals("P") == true ||
					cLetra.equals("Q") == true ||
					cLetra.equals("R") == true ||
					cLetra.equals("S") == true ||
					cLetra.equals("W") == true){
				if(C == 0){ C = 10; }
				Digito = Letras.substring((C-1),(C-1)+1);
				Digito2 = Letras.substring((C-1),(C-1)+1);
			}else if(
					cLetra.equals("A") == true ||
							cLetra.equals("B") == true ||
							cLetra.equals("E") == true ||
							cLetra.equals("H") == true ){
				// A, B, E and H use the numeric control digit.
				Digito = String.valueOf(C);
				Digito2 = String.valueOf(C);
			}
			else{
				// For the remaining letters a computed 0 also accepts a check character of "9",
				// but only "0" is appended.
				Digito = String.valueOf(C);
				if(C==0) { C = 9; }
				Digito2 = String.valueOf(C);
			}

			if(cCheck.trim().equals(Digito) || cCheck.trim().equals(Digito2)){
				cRes = cif;
			}else if(cCheck.trim().equals("") && (cif.length()+Digito.length())==9 ){
				cRes = cif + Digito;
			}

		}catch(Exception e){

		}

		return cRes;

	}

	/**
	 * Trims the text and changes a comma to a dot before parsing; anything that is not a whole
	 * number gives 0, so a non-digit in a digit position counts as 0.
	 */
	private int StringToInteger (String cValor){
		int iRes;
		try{
			cValor = cValor.trim();
			cValor = cValor.replace(",",".");
			iRes = Integer.parseInt(cValor);
			return iRes;
		}
		catch(NumberFormatException   ex){
			return 0;
		}
	}

	/**
	 * With 0 decimals, returns the integer part, so 1.6 gives 1.0. This file calls it only with 0,
	 * on values that are already whole.
	 */
	public double Trunca (int numero_de_decimales, double numero){
		double dRes= 0;
		int entero;
		int parte_decimal=0;
		int iDec;
		int iMulti;
		iMulti = 0;
		parte_decimal =0;
		iDec = numero_de_decimales;

		if (iDec == 0){
			dRes = (int) numero;
		}else{

			for (iMulti = 0; iMulti < iDec; iMulti++){
				parte_decimal = parte_decimal * 10 ;
			}
			entero = (int) numero * parte_decimal;
			dRes = (entero / parte_decimal);

		}

		return dRes;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * True only when both coarse and fine location are granted. Otherwise it starts the permission
	 * prompt and returns false, and the answer arrives in onRequestPermissionsResult.
	 */
	private boolean PermisoUbicacion(){
		boolean lOk;
		lOk = ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED;
		if (!lOk) {
			ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
		}
		return lOk;
	}

	/**
	 * When both permissions are granted, enables the address button and creates the GPS helper if
	 * the preference is on and none exists yet. Otherwise it disables the address button and shows
	 * a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case MULTIPLE_PERMISSIONS_REQUEST_CODE:
				if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					btDireccion.setEnabled(true);
					if (plshServicioGPS && ServGPS == null) {
						ServGPS = new ServicioGPS(FrmCliModf.this);
					}
				}else{
					btDireccion.setEnabled(false);
					Toast.makeText(this, " No tienes Permisor ubicacion", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
 
}
