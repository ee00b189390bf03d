package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvolix.WeService.WSComprobarHora;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlbCirHis;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedENV;
import jalvolix.bbdd.GestorPedImpCab;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorSerie;
import jalvolix.beans.Agente;
import jalvolix.beans.AlbCirCab;
import jalvolix.beans.AlbCirLin;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.uti.DialogoInci;
import jalvolix.zoom.FroyoAlbumDirFactory;

/**
 * Sales screen, page 1 of FrmVPVentas. The client comes from the route page (RecibeRutero), is
 * typed by code, found with FrmConsuCli or registered with FrmNuevoCli. The seller picks the
 * document (order, delivery note or invoice, as the agent allows and the client's invoicing type
 * says); its header is written open (fcPedido '', number 0) before the lines (FrmVPArtVenta) or
 * the product sheet (FrmVPFicha) take over, and it is closed there. The other buttons work the
 * visit.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSComprobarHora.AsyncResponse {

	private static final int piLINEAS = 1, piFICHA = 2, piNUEVOCLI = 3, piBUSCACLI = 4, piPEDIMP = 5, piALBCIR = 6;
	// FrmVPVentas answers this request code by rebuilding the route list.
	private static final int piRUTERO = 9;
	// FrmVPVentas calls onBackPressed statically, so the host is kept here.
	private static Activity Actividad;

	llamadasActivity mllamar;

	public interface llamadasActivity {
		public void MandaMarcaVentas2(boolean lDos);
		public void MandaRuta(int iRuta);
	}

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorSerie gestorSER;
	private GestorOrdRutas gestorORDRUT;
	private GestorAuditoria gestorAUDI;
	private GestorNuevoCli gestorNUECLI;
	private GestorPedImpCab gestorPEDIMP;

	private General oGeneral;
	private Agente oAgente;
	private Cliente oCliente;
	// What FrmNuevoCli returned for a client not yet on file; it goes back to it when it opens again.
	private Bundle bNuevoCli;

	private LinearLayout lyCab;
	private EditText etCodigo, etDE;
	private TextView tvNomF, tvNomC, tvAlbCir;
	private RadioGroup rgDocumento;
	private RadioButton rbPedido, rbAlbaran, rbFactura;
	private CheckBox chkDevolucion, chkDos;
	private Button btnLineas, btnFicha, btnAlbCir, btnAlbCircu, btnNotifica, btnSalir;

	private String pcCodCli = "", pcNomF = "", pcNomC = "", pcAlbCir = "";
	private String pcShURL, pcShEmisor, pcShEmpresa, pcShDelegacion;
	private int piDE, piRuta, piOrden;
	private boolean plDos, plTieneWS, plSoloCobro, plVisDiaria;
	// The document in hand, found by its fiPedCab_Ind (0 when there is none).
	private int piDocInd;
	private String pcDocDoc = "", pcTipoDoc = "", pcSerie = "", pcDocPed = "";
	private float pdDocNum;
	private boolean plDocDos;
	// The tele-sales order (FrmDocPedImpor) that the next document serves.
	private String pcPIPed = "", pcPISerie = "";
	private int piPIEje, piPICentro, piPITermi;
	private float pdPINumero;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof llamadasActivity) {
			mllamar = (llamadasActivity) activity;
		} else {
			throw new RuntimeException(activity.toString() + " must implement llamadasActivity");
		}
	}

	public static FrmVentas newInstance() {
		return new FrmVentas();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pantalla_ventas, container, false);
		Actividad = getActivity();

		lyCab = rootView.findViewById(R.id.lyCabecera);
		etCodigo = rootView.findViewById(R.id.etCodigo);
		etDE = rootView.findViewById(R.id.etDE);
		tvNomF = rootView.findViewById(R.id.tvNomF);
		tvNomC = rootView.findViewById(R.id.tvNomC);
		tvAlbCir = rootView.findViewById(R.id.tvAlbCir);
		rgDocumento = rootView.findViewById(R.id.rgDocumento);
		rbPedido = rootView.findViewById(R.id.rbPedido);
		rbAlbaran = rootView.findViewById(R.id.rbAlbaran);
		rbFactura = rootView.findViewById(R.id.rbFactura);
		chkDevolucion = rootView.findViewById(R.id.chkDevolucion);
		chkDos = rootView.findViewById(R.id.chkDos);
		btnLineas = rootView.findViewById(R.id.btnLineas);
		btnFicha = rootView.findViewById(R.id.btnFicha);
		btnAlbCir = rootView.findViewById(R.id.btnAlbCir);
		btnAlbCircu = rootView.findViewById(R.id.btnAlbCircu);
		btnNotifica = rootView.findViewById(R.id.btnNotifica);
		btnSalir = rootView.findViewById(R.id.btnSalir);

		View.OnClickListener Pulsar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btnOK:
						String cCli = etCodigo.getText().toString().trim();
						// A code with several delivery addresses and no DE typed is chosen in the search.
						if (etDE.getText().toString().trim().equals("") && gestorCLI.TieneDE(cCli)) {
							LanzarBuscaCli(cCli);
						} else {
							ClienteManual(cCli, StringToInteger(etDE.getText().toString()));
						}
						break;
					case R.id.btnbuscar: LanzarBuscaCli(""); break;
					case R.id.btnLineas: if (AbreDocumento()) LanzarLineas(null); break;
					case R.id.btnFicha: if (AbreDocumento()) LanzarFicha(); break;
					case R.id.btnNuevoCli: LanzarNuevoCli(); break;
					case R.id.btnModCli: LanzarModfCli(); break;
					case R.id.btnDepositos: LanzarCliente(FrmDepoCli.class); break;
					case R.id.btnEncuestas: LanzarCliente(FrmEncuestasCli.class); break;
					case R.id.btnMedios: LanzarCliente(FrmMedios.class); break;
					case R.id.btnGaleria: LanzarGaleria(); break;
					case R.id.btnAvisos: LanzarCliente(FrmAvisosCli.class); break;
					case R.id.btnNotifica: LanzarNotificaciones(); break;
					case R.id.btnIncidencia: DialogoIncidencia(); break;
					case R.id.btnPedImp: startActivityForResult(new Intent(getActivity(), FrmDocPedImpor.class), piPEDIMP); break;
					case R.id.btnAlbCir: LanzarAlbCir(); break;
					case R.id.btnAlbCircu: startActivity(new Intent(getActivity(), FrmAlbaranCircu.class)); break;
					case R.id.btnDocumentos: startActivity(new Intent(getActivity(), FrmDocRecogidos.class)); break;
					case R.id.btnLiquidacion: startActivity(new Intent(getActivity(), FrmVPLiqui.class)); break;
					case R.id.btnSalir: onBackPressed(); break;
				}
			}
		};
		for (int iId : new int[]{R.id.btnOK, R.id.btnbuscar, R.id.btnLineas, R.id.btnFicha, R.id.btnNuevoCli, R.id.btnModCli,
				R.id.btnDepositos, R.id.btnEncuestas, R.id.btnMedios, R.id.btnGaleria, R.id.btnAvisos, R.id.btnNotifica,
				R.id.btnIncidencia, R.id.btnPedImp, R.id.btnAlbCir, R.id.btnAlbCircu, R.id.btnDocumentos, R.id.btnLiquidacion, R.id.btnSalir}) {
			rootView.findViewById(iId).setOnClickListener(Pulsar);
		}

		chkDos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PintaDOS(isChecked);
				mllamar.MandaMarcaVentas2(isChecked);
			}
		});

		if (AbrirBD()) {
			CargaGestores();
			leeParametros();
			if (CargaGenerales() && CargaAgente()) {
				PintaPermisos();
				// The client picked on the route page or by code stays in GENERAL, as page 2 reads it.
				if ((oGeneral.getRutero().trim().equals("1") || oGeneral.getManual().trim().equals("1"))
						&& !oGeneral.getYaCli().trim().equals("")) {
					CargaCliente(oGeneral.getYaCli(), oGeneral.getYaDE());
				}
				if (plTieneWS) {
					ComprobarHora();
				}
			} else {
				Aviso("", "Error cargando general o agente");
			}
		}
		PintaDOS(plDos);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (db != null) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Back leaves sales.
	 */
	public static void onBackPressed() {
		if (Actividad != null) {
			Actividad.finish();
		}
	}

	/**
	 * The client chosen on the route page, with its route and visit order.
	 */
	public void RecibeRutero(String cCli, int iDE, int iRuta, int iOrden, boolean lRutero) {
		if (CargaCliente(cCli, iDE)) {
			piRuta = iRuta;
			piOrden = iOrden;
			mllamar.MandaRuta(iRuta);
			// The day's notices open on arriving at the client.
			if (TieneAvisos()) {
				LanzarCliente(FrmAvisosCli.class);
			}
		}
	}

	/**
	 * lDos marks the documents of the second accounting and paints the header red instead of green.
	 */
	void PintaDOS(boolean lDos) {
		try {
			plDos = lDos;
			chkDos.setChecked(lDos);
			if (lDos) {
				lyCab.setBackgroundResource(R.drawable.degradado);
				btnSalir.setTextColor(getResources().getColor(R.drawable.state_textrojo));
			} else {
				lyCab.setBackgroundResource(R.drawable.degradado_verde);
				btnSalir.setTextColor(getResources().getColor(R.drawable.state_text));
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void PintaPermisos() {
		// Plus index 9 "3" is the collections-only terminal: no documents.
		plSoloCobro = oGeneral.getPlus().substring(9, 10).trim().equals("3");
		btnLineas.setEnabled(!plSoloCobro);
		btnFicha.setEnabled(!plSoloCobro);
		chkDos.setVisibility(Si(oGeneral.getGesDOS(), 0) ? View.VISIBLE : View.GONE);
		btnAlbCir.setVisibility(Si(oGeneral.getFun(), 17) ? View.VISIBLE : View.GONE);
		btnAlbCircu.setVisibility(btnAlbCir.getVisibility());
		// Notifications come from the web service of the GRE distributor.
		btnNotifica.setVisibility(plTieneWS && gestorGEN.DistribuidorGRE() ? View.VISIBLE : View.GONE);
		plVisDiaria = Si(oGeneral.getFun(), 2) && oGeneral.getSelCli().trim().equals("3");
	}

	private boolean CargaCliente(String cCli, int iDE) {
		oCliente = gestorCLI.leeCliente(cCli, String.format(Locale.getDefault(), "%03d", iDE));
		bNuevoCli = null;
		piRuta = 0;
		piOrden = 0;
		if (oCliente == null) {
			PintaCliente("", 0, "", "", 0);
			Aviso("", "Cliente " + cCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", iDE) + " no encontrado");
			return false;
		}
		PintaCliente(oCliente.getCodigo(), oCliente.getDE(), oCliente.getNomFis(), oCliente.getNomCom(), oCliente.getTipoFac());
		return true;
	}

	private boolean ClienteManual(String cCli, int iDE) {
		if (cCli == null || cCli.trim().equals("")) {
			return false;
		}
		if (!CargaCliente(cCli, iDE)) {
			return false;
		}
		gestorGEN.GrabaTipoEntrada("0", "1", "0", oCliente.getCodigo(), oCliente.getDE());
		return true;
	}

	/**
	 * A new client leaves any open document and tele-sales order behind.
	 */
	private void PintaCliente(String cCli, int iDE, String cNomF, String cNomC, int iTipoFac) {
		pcCodCli = cCli;
		piDE = iDE;
		pcNomF = cNomF;
		pcNomC = cNomC;
		piDocInd = 0;
		pcPIPed = "";
		pcPISerie = "";
		piPIEje = 0;
		piPICentro = 0;
		piPITermi = 0;
		pdPINumero = 0;
		etCodigo.setText(cCli.trim());
		etDE.setText(String.format(Locale.getDefault(), "%03d", iDE));
		tvNomF.setText(cNomF);
		tvNomC.setText(cNomC);
		// The agent's PED allows orders and FAC delivered documents; invoicing type 0 is invoiced at
		// once, the others (weekly, fortnightly, monthly) by delivery note.
		boolean lFac = Si(oAgente.getFAC(), 0);
		rbPedido.setEnabled(Si(oAgente.getPED(), 0));
		rbFactura.setEnabled(lFac && iTipoFac == 0);
		rbAlbaran.setEnabled(lFac && iTipoFac != 0);
		rgDocumento.clearCheck();
		for (RadioButton rb : new RadioButton[]{rbPedido, rbAlbaran, rbFactura}) {
			if (rb.isEnabled()) {
				rb.setChecked(true);
				break;
			}
		}
	}

	private String DocumentoElegido() {
		if (rbPedido.isChecked()) return "Pedido";
		if (rbAlbaran.isChecked()) return "Albaran";
		if (rbFactura.isChecked()) return "Factura";
		return "";
	}

	/**
	 * Keeps the open document while the same kind is asked for; any other choice starts a new one.
	 */
	private boolean AbreDocumento() {
		if (oCliente == null && bNuevoCli == null) {
			Aviso("", "Seleccione un cliente");
			return false;
		}
		String cDocDoc = DocumentoElegido();
		if (cDocDoc.equals("")) {
			Aviso("", "El agente no puede hacer documentos a este cliente");
			return false;
		}
		String cTipoDoc = chkDevolucion.isChecked() ? "D" : "V";
		if (piDocInd != 0 && cDocDoc.equals(pcDocDoc) && cTipoDoc.equals(pcTipoDoc) && plDos == plDocDos
				&& LeeDocumento() && pcDocPed.trim().equals("")) {
			return true;
		}
		return NuevoDocumento(cDocDoc, cTipoDoc);
	}

	/**
	 * Writes the open header from the client (or FrmNuevoCli's fields), GENERAL and the agent, in
	 * the point of sale's default series. One document is open at a time: an earlier one left
	 * without a number goes, with its lines.
	 */
	private boolean NuevoDocumento(String cDocDoc, String cTipoDoc) {
		String cSerie = gestorSER.LeeSimpliDefecto(oAgente.getCentro());
		if (cSerie.trim().equals("")) {
			Aviso("", "El centro " + oAgente.getCentro() + " no tiene serie por defecto");
			return false;
		}
		String cNIF, cTipolog, cSig, cDom, cNum, cCodPo, cPob, cProv;
		int iTari, iRegFis, iTipoCli, iCanal, iEstab, iAgencia, iFide, iForPago, iRuta;
		float dDtoMer;
		if (oCliente != null) {
			cNIF = oCliente.getCif(); cTipolog = oCliente.getTipologia(); cSig = oCliente.getSigla();
			cDom = oCliente.getDomicilio(); cNum = oCliente.getNumero(); cCodPo = oCliente.getCodPos();
			cPob = oCliente.getPoblacion(); cProv = oCliente.getProvincia();
			iTari = oCliente.getTarifa(); iRegFis = oCliente.getRegimen(); iTipoCli = oCliente.getTipoCli();
			iCanal = oCliente.getCanal(); iEstab = oCliente.getEstab(); iAgencia = oCliente.getAgencia();
			iFide = oCliente.getFideliza(); iForPago = oCliente.getForPag(); dDtoMer = oCliente.getdCliDtoMer();
			iRuta = piRuta;
		} else {
			cNIF = bNuevoCli.getString("ciff"); cTipolog = ""; cSig = bNuevoCli.getString("sigla");
			cDom = bNuevoCli.getString("dirr"); cNum = bNuevoCli.getString("num"); cCodPo = bNuevoCli.getString("codpo");
			cPob = bNuevoCli.getString("pobl"); cProv = bNuevoCli.getString("prov");
			iTari = bNuevoCli.getInt("tari"); iRegFis = bNuevoCli.getInt("regi"); iTipoCli = 0; iCanal = 0;
			iEstab = bNuevoCli.getInt("estab"); iAgencia = 0; iFide = 0; iForPago = bNuevoCli.getInt("formapago");
			dDtoMer = 0; iRuta = bNuevoCli.getInt("ruta");
		}
		// The route is the delivery route with selection "2" and the movement route with "3".
		int iRutRepa = oGeneral.getSelCli().trim().equals("2") ? iRuta : 0;
		int iRutMov = oGeneral.getSelCli().trim().equals("3") ? iRuta : 0;
		try {
			gestorPEDCAB.LimpiaBlanco();
			gestorPEDLIN.LimpiaBlanco();
			// The packaging FrmEnvases settles is the new document's own, as a new reload empties it.
			db.execSQL("DELETE FROM TmpEnvase");
			int iInd = gestorPEDCAB.siguienteID();
			db.execSQL("INSERT INTO PedidosCab (fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"
					+ " fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha, fcFechaSum, fcNomFis, fcNomCom, fcNIF, fiAge, fiVen, fiTari,"
					+ " fiRutRepa, fiRutMov, fiCanal, fiEstab, fcFacTipologia, fiRegFis, fiTipoCli, fiAgencia, fiFide, fiForPago,"
					+ " fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFProv, fcHoraMov, fcFechaMov, fdDtoMer, fcProveedor, fcAlbaranNE,"
					+ " fcPedidoNE, fcHR, fiPIEje, fcPISerie, fiPICentro, fdPINumero, fcPINumero, fiPITermi, fiPedEnviado, fcRegFisReq)"
					+ " VALUES (?,'',?,?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'','','',?,?,?,?,?,?,?,0,?)",
					new Object[]{iInd, oGeneral.getEje(), cSerie, oAgente.getCentro(), StringToInteger(pcShEmisor),
							plDos ? "1" : "0", cDocDoc, cTipoDoc, pcCodCli, piDE, Hoy("dd/MM/yyyy"), Hoy("dd/MM/yyyy"), pcNomF, pcNomC,
							cNIF, oGeneral.getAge(), oGeneral.getVen(), iTari, iRutRepa, iRutMov, iCanal, iEstab, cTipolog, iRegFis,
							iTipoCli, iAgencia, iFide, iForPago, cSig, cDom, cNum, cCodPo, cPob, cProv, Hoy("HH:mm:ss"),
							Hoy("dd/MM/yyyy"), dDtoMer, pcAlbCir, piPIEje, pcPISerie, piPICentro, pdPINumero, pcPIPed, piPITermi, RecEquiv(iRegFis)});
			piDocInd = iInd;
			pcDocDoc = cDocDoc;
			pcTipoDoc = cTipoDoc;
			plDocDos = plDos;
			pcSerie = cSerie;
			pcDocPed = "";
			pdDocNum = 0;
			return true;
		} catch (Exception e) {
			Aviso("Creando documento", e.getMessage());
			return false;
		}
	}

	/**
	 * "1" when a REGIMEN row of the code has "1" in column 6, as FrmNuevoCli's RecEquiv reads it:
	 * FrmTotales then charges the equivalence surcharge.
	 */
	private String RecEquiv(int iRegFis) {
		String cReq = "0";
		Cursor c = db.rawQuery("SELECT * FROM REGIMEN WHERE fiRegCod = ?", new String[]{String.valueOf(iRegFis)});
		while (c.moveToNext()) {
			if (c.getString(6).trim().equals("1")) cReq = "1";
		}
		c.close();
		return cReq;
	}

	/**
	 * Reads fcPedido and fdNumero of the document in hand; false when it is gone.
	 */
	private boolean LeeDocumento() {
		Cursor c = db.rawQuery("SELECT fcPedido, fdNumero FROM PedidosCab WHERE fiPedCab_Ind = ?", new String[]{String.valueOf(piDocInd)});
		boolean lRes = c.moveToFirst();
		if (lRes) {
			pcDocPed = c.getString(0);
			pdDocNum = c.getFloat(1);
		}
		c.close();
		return lRes;
	}

	/**
	 * The key of the document in hand, as the lines and the signature read it.
	 */
	private Bundle ClaveDocumento() {
		Bundle b = new Bundle();
		b.putString("Pedido", pcDocPed);
		b.putInt("Ejercicio", oGeneral.getEje());
		b.putString("Serie", pcSerie);
		b.putInt("Centro", oAgente.getCentro());
		b.putString("Terminal", String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)));
		b.putFloat("Numero", pdDocNum);
		return b;
	}

	private void LanzarLineas(Bundle bPromo) {
		Intent i = new Intent(getActivity(), FrmVPArtVenta.class);
		Bundle b = ClaveDocumento();
		b.putString("Tipo", pcTipoDoc);
		b.putString("DocDoc", pcDocDoc);
		b.putString("Dos", plDocDos ? "1" : "0");
		b.putString("SRCD", "0");
		b.putInt("Tabnego", oCliente == null ? 0 : oCliente.getTabNego());
		b.putString("CodCli", pcCodCli);
		b.putInt("DE", piDE);
		b.putString("NomFis", pcNomF);
		b.putString("Hoja", pcAlbCir);
		b.putInt("DeciCan", oGeneral.getDeciCan());
		b.putInt("DeciPre", oGeneral.getDeciPre());
		b.putInt("DeciDto", oGeneral.getDeciDto());
		b.putInt("DeciPv", oGeneral.getDeciPV());
		if (bPromo != null) {
			b.putAll(bPromo);
		}
		i.putExtras(b);
		startActivityForResult(i, piLINEAS);
	}

	/**
	 * FrmVPFicha shows FrmFicha or FrmFichaGRE by the "ficha" setting; "orden" 0 sorts the latter
	 * by division.
	 */
	private void LanzarFicha() {
		Intent i = new Intent(getActivity(), FrmVPFicha.class);
		i.putExtra("pedido", pcDocPed);
		i.putExtra("ejercicio", oGeneral.getEje());
		i.putExtra("serie", pcSerie);
		i.putExtra("centro", oAgente.getCentro());
		i.putExtra("emisor", String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)));
		i.putExtra("numero", pdDocNum);
		i.putExtra("Modifica", "0");
		i.putExtra("orden", "0");
		startActivityForResult(i, piFICHA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean lOk = resultCode == Activity.RESULT_OK && data != null;
		switch (requestCode) {
			case piLINEAS:
				FinDocumento(resultCode == Activity.RESULT_OK);
				// Signed once numbered, so that the signature's file bears the document's number.
				if (lOk && data.getBooleanExtra("Firma", false) && !pcDocPed.trim().equals("")) {
					startActivity(new Intent(getActivity(), FrmFirma.class).putExtras(ClaveDocumento()));
				}
				break;
			case piFICHA:
				// A lot or a grouping chosen on the sheet goes to the lines of the same document.
				if (lOk && data.hasExtra("iLoteProm") && LeeDocumento()) {
					LanzarLineas(data.getExtras());
				} else {
					FinDocumento(resultCode == Activity.RESULT_OK);
				}
				break;
			case piNUEVOCLI:
				if (lOk) NuevoCliente(data.getExtras());
				break;
			case piBUSCACLI:
				if (lOk) ClienteManual(data.getStringExtra("codigo"), data.getIntExtra("DE", 0));
				break;
			case piPEDIMP:
				if (lOk && ClienteManual(data.getStringExtra("TVCli"), data.getIntExtra("TVCliDE", 0))) {
					pcPIPed = data.getStringExtra("TVPedido");
					piPIEje = data.getIntExtra("TVEjer", 0);
					pcPISerie = data.getStringExtra("TVSerie");
					piPICentro = data.getIntExtra("TVCentro", 0);
					piPITermi = data.getIntExtra("TVTerminal", 0);
					pdPINumero = data.getFloatExtra("TVNumero", 0);
				}
				break;
			case piALBCIR:
				if (lOk) {
					pcAlbCir = data.getStringExtra("Codigo");
					tvAlbCir.setText("Albarán de circulación " + pcAlbCir.trim());
				}
				break;
		}
	}

	/**
	 * After the lines or the sheet: a document finished (lTerminado) with lines is numbered and
	 * closed. The visit is marked, the tele-sales order it served goes, a new client's data is tied
	 * to it and, with the web service and the agent's online sending (cVarWS index 14), it is sent.
	 */
	private void FinDocumento(boolean lTerminado) {
		if (piDocInd == 0) {
			return;
		}
		if (!LeeDocumento()) {
			piDocInd = 0;
			return;
		}
		if (pcDocPed.trim().equals("") && !(lTerminado && NumeraDocumento())) {
			return;
		}
		MarcaRuta(false);
		int iTermi = StringToInteger(pcShEmisor);
		if (!pcPIPed.equals("")) {
			gestorPEDIMP.BorraLineasPI(pcPIPed, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero);
			gestorPEDIMP.BorraPedido(pcPIPed, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero);
			pcPIPed = "";
		}
		if (bNuevoCli != null) {
			gestorNUECLI.GrabaDatosDocumento(pcDocPed, oGeneral.getEje(), pcSerie, oAgente.getCentro(), iTermi, pdDocNum, bNuevoCli.getInt("indice"));
		}
		if (plTieneWS && Si(oAgente.getcVarWS(), 14)) {
			Intent i = new Intent(getActivity(), FrmCommOnline.class);
			i.putExtra("pcShURL", pcShURL);
			i.putExtra("pcPantalla", "FrmVentas");
			i.putExtra("pcPedido", pcDocPed);
			i.putExtra("pcSer", pcSerie);
			i.putExtra("piEje", oGeneral.getEje());
			i.putExtra("piCen", oAgente.getCentro());
			i.putExtra("piTer", iTermi);
			i.putExtra("pdNum", pdDocNum);
			i.putExtra("plModifi", false);
			i.putExtra("pcNuevo", pcCodCli);
			i.putExtra("pcDocDoc", pcDocDoc);
			startActivity(i);
		}
		piDocInd = 0;
	}

	/**
	 * The open document's lines, lots and header take the next number of its series (counter A),
	 * and its totals are saved as FrmTotales works them out; false when it has no lines.
	 */
	private boolean NumeraDocumento() {
		int iTermi = StringToInteger(pcShEmisor);
		if (!gestorPEDLIN.HayLineas("", oGeneral.getEje(), pcSerie, oAgente.getCentro(), iTermi, 0)) {
			return false;
		}
		Cursor c = db.rawQuery("SELECT fdSerConta FROM Series WHERE fiSerCentro = ? AND fcSerie = ?",
				new String[]{String.valueOf(oAgente.getCentro()), pcSerie});
		float dNum = (c.moveToFirst() ? c.getFloat(0) : 0) + 1;
		c.close();
		String cPed = pcSerie.trim() + String.format(Locale.getDefault(), "%06d", (int) dNum);
		gestorPEDLIN.GrabaLineasOK(cPed, oGeneral.getEje(), pcSerie, oAgente.getCentro(), iTermi, dNum, "", pcAlbCir);
		new GestorPedLinTRZ(db).GrabaLineasOK(cPed, oGeneral.getEje(), pcSerie, oAgente.getCentro(), iTermi, dNum);
		gestorPEDCAB.GrabaCabeOK(cPed, dNum, "A", 0, 0, "", pcAlbCir, 0, 0, 0, 0, 0, 0, 0, "", "");
		// Sold against a circulation note: its history lets ExiHojaRuta count the document.
		if (!pcAlbCir.equals("")) {
			db.execSQL("INSERT INTO AlbCirHis (fiHR_Ind, fcHRCod, fcHRPed, fiHREje, fcHRSer, fiHRCen, fiHRTer, fdHRNum, fcHRDocDoc, fcHRTipo)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[]{new GestorAlbCirHis(db).siguienteID(), pcAlbCir, cPed, oGeneral.getEje(),
					pcSerie, oAgente.getCentro(), iTermi, dNum, pcDocDoc, pcTipoDoc});
		}
		gestorSER.ActuContadorA(oAgente.getCentro(), pcSerie, dNum);
		GrabaEnvases(cPed, iTermi, dNum);
		try {
			FrmTotales.GrabaTotales(getActivity(), db, cPed, oGeneral.getEje(), pcSerie, oAgente.getCentro(), String.valueOf(iTermi), dNum);
		} catch (Exception e) {
			Aviso("Totales", e.getMessage());
		}
		return LeeDocumento();
	}

	/**
	 * The packaging settled in FrmEnvases (TmpEnvase rows with movement) becomes the numbered
	 * document's EnvaseLin rows, as FrmRecarga keeps a reload's in TrasEnv.
	 */
	private void GrabaEnvases(String cPed, int iTermi, float dNum) {
		GestorPedENV gestorPEDENV = new GestorPedENV(db);
		gestorPEDENV.BorraLineas(cPed, oGeneral.getEje(), pcSerie, oAgente.getCentro(), iTermi, dNum);
		Cursor c = db.rawQuery("SELECT * FROM TmpEnvase WHERE fdEnvEnt <> 0 OR fdEnvCamb <> 0 OR fdEnvDepo <> 0 OR fdEnvVenta <> 0", null);
		while (c.moveToNext()) {
			db.execSQL("INSERT INTO EnvaseLin (fiLev_Ind, fcLevPedido, fiLevEje, fcLevSerie, fiLevCentro, fiLevTermi, fdLevNumero, fcLevDoc,"
					+ " fcLevTip, fcLevArt, fiLevPres, fcLevDOS, fcLevDesc, fcLevTiva, fcLevDtoPP, fcLevSwDep, fdLevEnt, fdLevRec, fdLevDepo,"
					+ " fdLevVenta, fdLevPrecio, fdLevFianza, fdLevTarCli, fdLevFianCli, fdLevImpo) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{gestorPEDENV.siguienteID(), cPed, oGeneral.getEje(), pcSerie, oAgente.getCentro(), iTermi, dNum, pcDocDoc,
							pcTipoDoc, c.getString(1), c.getInt(2), plDocDos ? "1" : "0", c.getString(3), c.getString(4), c.getString(5),
							c.getString(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), c.getDouble(11), c.getDouble(12),
							c.getDouble(14), c.getDouble(15), c.getDouble(13)});
		}
		c.close();
	}

	/**
	 * Marks the visit (or, with lInci, the incidence) on the route sheet; the daily sheet by the
	 * weekday of the working date.
	 */
	private void MarcaRuta(boolean lInci) {
		if (oCliente == null) {
			return;
		}
		if (plVisDiaria) {
			if (lInci) {
				gestorORDRUT.MarcaIncidenciaDiaria(piRuta, piOrden, pcCodCli, piDE, oGeneral.getFecWork(), oGeneral.getAge(), DiaSemana());
			} else {
				gestorORDRUT.MarcaVisitaDiaria(piRuta, piOrden, pcCodCli, piDE, oGeneral.getFecWork(), oGeneral.getAge(), DiaSemana());
			}
		} else if (lInci) {
			gestorORDRUT.MarcaIncidencia(piRuta, piOrden, pcCodCli, piDE);
		} else {
			gestorORDRUT.MarcaVisita(piRuta, piOrden, pcCodCli, piDE);
		}
	}

	/**
	 * FrmNuevoCli returns the code of a client created online, already in CLIENTES, or else the
	 * fields of one that goes to the office with the document as "NUEVO CLIE".
	 */
	private void NuevoCliente(Bundle b) {
		if (b.getBoolean("ONLINECLI")) {
			ClienteManual(b.getString("ONLINECLICOD"), 0);
			return;
		}
		oCliente = null;
		bNuevoCli = b;
		piRuta = 0;
		piOrden = 0;
		PintaCliente("NUEVO CLIE", 0, b.getString("nomf"), b.getString("nomc"), b.getInt("tifa"));
		// FrmVPVentas clears page 2 for this marker.
		gestorGEN.GrabaTipoEntrada("0", "0", "0", "NUEVO CLIE", 0);
	}

	private void LanzarNuevoCli() {
		Intent i = new Intent(getActivity(), FrmNuevoCli.class);
		i.putExtras(bNuevoCli != null ? bNuevoCli : new Bundle());
		startActivityForResult(i, piNUEVOCLI);
	}

	private void LanzarBuscaCli(String cCli) {
		Intent i = new Intent(getActivity(), FrmConsuCli.class);
		i.putExtra("Cliente", cCli);
		startActivityForResult(i, piBUSCACLI);
	}

	/**
	 * A modified client may change route, so the host rebuilds the route list on return.
	 */
	private void LanzarModfCli() {
		if (!HayCliente()) return;
		Intent i = new Intent(getActivity(), FrmCliModf.class);
		i.putExtra("codCli", pcCodCli);
		i.putExtra("deCli", String.format(Locale.getDefault(), "%03d", piDE));
		i.putExtra("rutaRep", oGeneral.getSelCli().trim().equals("2") ? piRuta : 0);
		i.putExtra("rutaMov", oGeneral.getSelCli().trim().equals("3") ? piRuta : 0);
		getActivity().startActivityForResult(i, piRUTERO);
	}

	/**
	 * Deposits, surveys, equipment and notices of the client; each reads the extras it needs.
	 */
	private void LanzarCliente(Class<?> cPantalla) {
		if (!HayCliente()) return;
		Intent i = new Intent(getActivity(), cPantalla);
		i.putExtra("Cliente", pcCodCli);
		i.putExtra("DE", piDE);
		i.putExtra("NomF", pcNomF);
		i.putExtra("NomC", pcNomC);
		i.putExtra("Ruta", piRuta);
		i.putExtra("Modificar", true);
		i.putExtra("fecha", Hoy("yyyyMMdd"));
		startActivity(i);
	}

	/**
	 * FrmCamara names a client's photos NEWCLI + code + DE (three digits) in the client album.
	 */
	private void LanzarGaleria() {
		if (!HayCliente()) return;
		ArrayList<String> aImg = new ArrayList<String>();
		String cPrefijo = "NEWCLI" + pcCodCli.trim() + String.format(Locale.getDefault(), "%03d", piDE);
		File[] aFich = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli)).listFiles();
		if (aFich != null) {
			for (File f : aFich) {
				if (f.getName().startsWith(cPrefijo)) aImg.add(f.getAbsolutePath());
			}
		}
		if (aImg.isEmpty()) {
			Aviso("", "El cliente no tiene fotos");
			return;
		}
		Intent i = new Intent(getActivity(), FrmGaleriaCli.class);
		i.putStringArrayListExtra("ListaImagenesCliente", aImg);
		startActivity(i);
	}

	private void LanzarNotificaciones() {
		if (!HayCliente()) return;
		Intent i = new Intent(getActivity(), FrmNotificaciones.class);
		i.putExtra("pcShURL", pcShURL);
		i.putExtra("pcPantalla", "FrmVentas");
		i.putExtra("pcCliente", pcCodCli);
		i.putExtra("piEmpresa", StringToInteger(pcShEmpresa));
		i.putExtra("piDelegacion", StringToInteger(pcShDelegacion));
		i.putExtra("piEjercicio", oGeneral.getEje());
		i.putExtra("piDE", piDE);
		i.putExtra("piAge", oAgente.getCodigo());
		i.putExtra("plAutomati", false);
		startActivity(i);
	}

	/**
	 * The circulation delivery note chosen goes on the next documents.
	 */
	private void LanzarAlbCir() {
		ArrayList<AlbCirCab> aAlb = new ArrayList<AlbCirCab>();
		Cursor c = db.rawQuery("SELECT * FROM ALBCIRCAB ORDER BY fdAbcNumero", null);
		if (c.moveToFirst()) {
			do {
				aAlb.add(new AlbCirCab(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getFloat(4), c.getString(5),
						c.getInt(6), c.getString(7), c.getFloat(8)));
			} while (c.moveToNext());
		}
		c.close();
		Intent i = new Intent(getActivity(), FrmConsAlbCir.class);
		i.putExtra("historico", true);
		i.putExtra("arraAlb", aAlb);
		i.putExtra("arraAlbLin", new ArrayList<AlbCirLin>());
		startActivityForResult(i, piALBCIR);
	}

	/**
	 * The incidence of a visit without sale; its answer comes to setOnFINSubmitListener.
	 */
	private void DialogoIncidencia() {
		if (!HayCliente()) return;
		DialogoInci IncDialogo = new DialogoInci();
		IncDialogo.mListener = this;
		IncDialogo.db = db;
		IncDialogo.pcCli = pcCodCli;
		IncDialogo.piDE = piDE;
		IncDialogo.setCancelable(false);
		IncDialogo.show(getFragmentManager(), "");
	}

	@Override
	public void setOnFINSubmitListener(String cRes, String cCod, String cNom) {
		// "000" is the dialog's "Sin incidencia".
		if (!cRes.equals("Y") || cCod.equals("000")) {
			return;
		}
		gestorAUDI.Graba(StringToInteger(cCod), pcCodCli, piDE, piRuta, piOrden, "", "", 0, 0, 0f, oAgente.getCodigo(), 0f, cNom);
		MarcaRuta(true);
	}

	/**
	 * Today's notices flagged '1', for every client (blank code) or for this one.
	 */
	private boolean TieneAvisos() {
		Cursor c = db.rawQuery("SELECT fcAviTexto FROM AVISOS WHERE (TRIM(fcAviCli) = '' OR (fcAviCli = ? AND fiAviDE = ?))"
				+ " AND fcSiAviso = '1' AND fcAviFecha = ?", new String[]{pcCodCli, String.valueOf(piDE), Hoy("yyyyMMdd")});
		boolean lRes = c.moveToFirst();
		c.close();
		return lRes;
	}

	private void ComprobarHora() {
		WSComprobarHora wsHora = new WSComprobarHora(pcShURL, getActivity(), StringToInteger(pcShEmpresa),
				StringToInteger(pcShDelegacion), oGeneral.getEje());
		wsHora.respuestaWS = this;
		wsHora.execute();
	}

	/**
	 * The server's time; documents take the terminal's, so more than five minutes apart is told.
	 */
	@Override
	public void FinalCorrectoHora(String pcResultado) {
		try {
			Date dServidor = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).parse(pcResultado.trim());
			if (Math.abs(dServidor.getTime() - System.currentTimeMillis()) > 5 * 60 * 1000) {
				Aviso("Hora del terminal", "La hora del servidor es " + pcResultado.trim() + ". Corrija la del terminal.");
			}
		} catch (Exception e) {
			Aviso("Hora del terminal", pcResultado);
		}
	}

	@Override
	public void FinalErrorHora(String pcMensaje) {
		Toast.makeText(getActivity(), pcMensaje, Toast.LENGTH_LONG).show();
	}

	private boolean HayCliente() {
		if (oCliente == null) {
			Aviso("", "Seleccione un cliente");
			return false;
		}
		return true;
	}

	/**
	 * True when character i of the flags is "1".
	 */
	private static boolean Si(String cFlags, int i) {
		return cFlags != null && cFlags.length() > i && cFlags.substring(i, i + 1).equals("1");
	}

	private static String Hoy(String cFormato) {
		return new SimpleDateFormat(cFormato, Locale.getDefault()).format(new Date());
	}

	/**
	 * Weekday (Calendar.DAY_OF_WEEK) of the working date; 2 when it cannot be read.
	 */
	private int DiaSemana() {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(oGeneral.getFecWork()));
			return cal.get(Calendar.DAY_OF_WEEK);
		} catch (Exception e) {
			return 2;
		}
	}

	private int StringToInteger(String cValor) {
		try {
			return Integer.parseInt(cValor.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(cTitu.trim().equals("") ? "Ventas" : cTitu);
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorCLI = new GestorCliente(db);
		gestorPEDCAB = new GestorPedCAB(db);
		gestorPEDLIN = new GestorPedLIN(db);
		gestorSER = new GestorSerie(db);
		gestorORDRUT = new GestorOrdRutas(db);
		gestorAUDI = new GestorAuditoria(db);
		gestorNUECLI = new GestorNuevoCli(db, getActivity());
		gestorPEDIMP = new GestorPedImpCab(db);
	}

	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			return oGeneral != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return oAgente != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void leeParametros() {
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plTieneWS = prefe.getBoolean("tieneWS", false);
		pcShEmisor = prefe.getString("emisor", "");
		pcShEmpresa = prefe.getString("empresa", "");
		pcShDelegacion = prefe.getString("delegacion", "");
		pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
	}
}
