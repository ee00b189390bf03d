package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.Residuos;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	/**
	 * Order header shared by every instance as statics. All inserted lines are keyed by pedido,
	 * ejercicio, serie, centro, emisor and número.
	 */
	private static String pcShPedido ,pcShEmisor  ,pcShSerie ;
	private static int piShCentro,piShEjer;
	private static float pdShNumero;
	/**
	 * Size values written as fdTamU and fdTamC on each inserted line.
	 */
	private static float pdTamU,pdTamC;

	/**
	 * 0 means no negotiation; any other value makes each article pass SiNegociado.
	 */
	private int piTabNego;
	/**
	 * -1 means the article's own VAT type is used.
	 */
	private int piTivCli;
	/**
	 * Empty selects EstCli. Non-empty selects NEstCli rows of this provider.
	 */
	private String pcProvNota; // proveedor

	private SQLiteDatabase db;

	private Agente oAgente;
	private General oGeneral;
	private PedidosCab oPedidosCab;
	private Cliente oCliente;
	private Articulo oArtEnv;
	private Residuos oResiduos;

	private GestorArt gestorART;
	private GestorNECli gestorNECli;
	private GestorResiduos gestorTR;
	private GestorPedLIN gestorPEDLIN;

	/**
	 * Decimal places used with FloatToString for quantities, prices and discounts.
	 */
	private int piDeciCan, piDeciPre, piDeciDto;

	/**
	 * Copies the client's previous sale of article cArti, presentation cPress, into the current
	 * order as a new PedidosLin row. It reads NEstCli when a provider is set and EstCli otherwise,
	 * joined with Articulos. Any exception is shown as a toast and the method returns.
	 */
	private void CargaTeleventa(String cArti, String cPress) {

		int iLinea,
				iPress,
				iPressYa;

		String cArtiYa;
		float dTarifa;
		float dPrec ; // Precio

		float ldzzEnvAlmTar;
		float ldzzEnvBasTar;
		float ldzzEnvLogTar;
		float ldzzEnvComTar;
		float ldzzEnvCsmTar;
		float ldzzEnvPesTar;

		float ldzzEnvAlmCan;
		float ldzzEnvBasCan;
		float ldzzEnvLogCan;
		float ldzzEnvComCan;
		float ldzzEnvCsmCan;
		float ldzzEnvPesCan;

		String lczzEnvAlmTav;
		String lczzEnvBasTav;
		String lczzEnvLogTav;
		String lczzEnvComTav;
		String lczzEnvCsmTav;
		String lczzEnvPesTav;


		String cTipoPre;
		String cSiEnvase;

		Cursor cursor;

		String cDes; //Descripción Articulo
		String cFecU; // Fecha ULTIMA VENTA
		String cFecU1; // Fecha ULTIMA VENTA

		int iMedida;
		boolean lGraba;
		int iTipoTR;
		String cTienePrese;
		float dCanAlm;
		float dCanBasPrev;
		float dCanLog;
		float dCanCom;
		float dCanCsm;
		float dCan;
		int iUnd;
		float dImpPV,dImpTR;
		int iGrupoTR;
		String cLinTrz ,cQuery ;
		String[] aArgs;
		String cClaseART, cClaveAG;

		String cTipoIva;
		int iTipoIva;
		float dPreEPorc;
		String cPreERefe;
        String cConsuAge , cConsuAB,cComm1,cComm2,cComm3 ,cComm4, cCommand;

		cArtiYa = "";
		iPressYa = 0;
		iLinea = 0;

		dTarifa = 0;
		dPrec = 0;
		cConsuAge = "";

		ldzzEnvAlmTar = 0;
		ldzzEnvBasTar = 0;
		ldzzEnvLogTar = 0;
		ldzzEnvComTar = 0;
		ldzzEnvCsmTar = 0;
		ldzzEnvPesTar = 0;

		ldzzEnvAlmCan = 0;
		ldzzEnvBasCan = 0;
		ldzzEnvLogCan = 0;
		ldzzEnvComCan = 0;
		ldzzEnvCsmCan = 0;
		ldzzEnvPesCan = 0;

		lczzEnvAlmTav = "0" ;
		lczzEnvBasTav = "0";
		lczzEnvLogTav = "0";
		lczzEnvComTav = "0";
		lczzEnvCsmTav = "0";
		lczzEnvPesTav = "0";

		dPreEPorc = 0;
		cPreERefe = "";

		try {
			iPress = this.StringToInteger(cPress);

			// pcProvNota must not be null. When empty, the client's own negotiation table is used.
			// With a provider, piTabNego changes only if the client is linked, and otherwise keeps
			// its previous value.
			if (this.pcProvNota.equals(""))
				this.piTabNego = this.oCliente.getTabNego();
			else {
				if (this.gestorNECli.VinculadoCli(this.oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", this.oCliente.getDE())) != 0) {
					this.piTabNego = this.gestorNECli.TabNego(this.pcProvNota, this.oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", this.oCliente.getDE()));
				}
			}
			// Position 24 of getcVarWS selects the price source. A shorter string throws and is
			// reported by the catch, with nothing inserted.
			cTipoPre = this.oAgente.getcVarWS().substring(24, 25);
			if (!this.pcProvNota.trim().equals("")) {
				// Position 3 of VAR equal to "1" limits the history to the current agent.
				if (this.oAgente.getVAR().substring(3, 4).trim().equals("1")) {
					cConsuAge = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", this.oGeneral.getAge());
				}
				// Only history rows whose Dos flag matches the order header are read: '1' when the
				// header is "1", else '0'.
				cConsuAB = " AND NEstCli.fcNEstDos = '0' ";
				if (this.oPedidosCab.getDos().trim().equals("1"))
					cConsuAB = " AND NEstCli.fcNEstDos = '1' ";

				// Every read below is by column position, so both SELECTs must keep this exact
				// order: 0-10 history (article, presentation, price, date, unit, quantities), 11
				// type, 12-17 tariffs 1-6, 18-20 descriptions and measure, 21-38 six envase
				// triples (code, presentation, quantity), 39 PV, 40 residue group, 41-43 size
				// inputs, 44-72 article data for the insert. Adding a column shifts every index
				// after it.
				cQuery = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, ";
				cQuery += "NEstCli.fiNEstUni, ";
				cQuery += "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, ";

				cQuery += " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," ;
				cQuery += "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, ";
				cQuery += "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, ";
				cQuery += "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, ";
				cQuery += "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, ";
				cQuery += "Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, ";
				cQuery += "Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, ";
				cQuery += "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, ";
				cQuery += "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, ";
				cQuery += "Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, ";
				cQuery += "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva ";

				cQuery += "FROM NEstcli, Articulos ";
				// DE and iPress are concatenated into the text. Client, provider and article are
				// bound, in the order of aArgs.
				cQuery += "WHERE NEstCli.fcNEstCli = ? AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", this.oPedidosCab.getDE()) + " AND NEstCli.fcNEstProv = ? ";
				cQuery += " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese";
				cQuery += " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " " + cConsuAge + cConsuAB;
				aArgs = new String[] {this.oPedidosCab.getCliente(), this.pcProvNota, cArti};
			} else {
				if (this.oAgente.getVAR().substring(3, 4).trim().equals("1")) {
					cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", this.oGeneral.getAge());
				}
				cConsuAB = " AND EstCli.fcEstDos = '0' ";
				if (this.oPedidosCab.getDos().trim().equals("1"))
					cConsuAB = " AND EstCli.fcEstDos = '1' ";

				cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, ";
				cQuery += "EstCli.fiEstUni, ";
				cQuery += "EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, ";

				cQuery += " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," ;
				cQuery += "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, ";
				cQuery += "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, ";
				cQuery += "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, ";
				cQuery += "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, ";
				cQuery += "Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, ";
				cQuery += "Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, ";
				cQuery += "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, ";
				cQuery += "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, ";
				cQuery += "Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, ";
				cQuery += "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva ";

				cQuery += "FROM Estcli, Articulos ";
				cQuery += "WHERE fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", this.oPedidosCab.getDE()) + " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese";
				cQuery += " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " " + cConsuAge + cConsuAB;
				aArgs = new String[] {this.oPedidosCab.getCliente(), cArti};
			}

			cursor = db.rawQuery(cQuery, aArgs);
			if (cursor.moveToFirst()) {
				do {

					lGraba = true;
					cursor.getInt(45);
					cursor.getString(72);
					boolean lYaleido = false;

					// The WHERE clause fixes both the article and the presentation, so every row
					// after the first matches cArtiYa/iPressYa and is skipped; at most one line is
					// inserted per call.
					if (cArtiYa.trim().equals(cursor.getString(0).trim()) && iPressYa == cursor.getInt(1)) lYaleido = true;

					if (!lYaleido) {
						cArtiYa = cursor.getString(0);
						iPressYa = cursor.getInt(1);

						if (this.piTabNego != 0) { // Si hay Negociacion
							lGraba = this.SiNegociado(cArti, String.format(Locale.getDefault(), "%03d", iPress));
						}  // Hay Negociación

						// lGraba only decides which pricing block runs. The insert below does not
						// test it, so a non-negotiated article or an envase still gets a line with
						// the price computed so far.
						if (lGraba) {
							// Type "4" is an envase. It is priced from the tariff only, and the
							// general price block is skipped.
							if (cursor.getString(11).trim().equals("4")) { // Si es Envase
								// When position 3 of SRCD is "1", tariff 1 is not applied to
								// envases and dTarifa keeps its earlier value (0 on the first
								// row).
								if (!this.oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
									// Tariffs 1 to 6 map to columns 12 to 17. Any other tariff
									// number leaves dTarifa unchanged.
									if (this.oPedidosCab.getTari() == 1) dTarifa = cursor.getFloat(12);
								}
								if (this.oPedidosCab.getTari() == 2) dTarifa = cursor.getFloat(13);
								if (this.oPedidosCab.getTari() == 3) dTarifa = cursor.getFloat(14);
								if (this.oPedidosCab.getTari() == 4) dTarifa = cursor.getFloat(15);
								if (this.oPedidosCab.getTari() == 5) dTarifa = cursor.getFloat(16);
								if (this.oPedidosCab.getTari() == 6) dTarifa = cursor.getFloat(17);

								lGraba = false;
								dPrec = (dTarifa);
							} // Si es Envase
						} // Si Graba

						if (lGraba) {
							if (this.oPedidosCab.getTari() == 1) dTarifa = cursor.getFloat(12);
							if (this.oPedidosCab.getTari() == 2) dTarifa = cursor.getFloat(13);
							if (this.oPedidosCab.getTari() == 3) dTarifa = cursor.getFloat(14);
							if (this.oPedidosCab.getTari() == 4) dTarifa = cursor.getFloat(15);
							if (this.oPedidosCab.getTari() == 5) dTarifa = cursor.getFloat(16);
							if (this.oPedidosCab.getTari() == 6) dTarifa = cursor.getFloat(17);

							// With client prices, the last sale price is used, falling back to the
							// tariff when it is zero.
							if (cTipoPre.trim().equals("1")) { // Precios del cliente
								dPrec = cursor.getFloat(2);
								if (dPrec == 0) dPrec = (dTarifa);
							} else {
								dPrec = (dTarifa);
							} // Tipo de Precio
						} // Si Graba

						if (this.TienePrese(cArti)) {
							cTienePrese = "1";
						} else {
							cTienePrese = "0";
						}

						if (this.oAgente.getNomArt().trim().equals("1")) {
							cDes = cursor.getString(19); // DesCorta
						} else {
							cDes = cursor.getString(18); // Simple
						}
						// An empty short description falls back to the simple one.
						if (cDes.trim().equals("")) cDes = cursor.getString(18);

						// A non-numeric measure defaults to 6.
						if (MdShared.isNumerico(cursor.getString(20), 0)) {
							iMedida = Integer.parseInt(cursor.getString(20).trim());
						} else {
							iMedida = 6;
						}

						//----------------------------------------------------------------
						// CALCULO TAMAÑOS
						//----------------------------------------------------------------
						fxTamC(cursor.getString(11), cursor.getFloat(41), cursor.getFloat(42), cursor.getFloat(43));

						cLinTrz = "0";
						// Envase data is filled only when position 3 of SRCD is "1". Otherwise
						// tares stay 0, tare codes "0", and quantities 0.
						if (this.oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
							// Tares are looked up only for documents other than "Pedido" and when
							// the general envase flag is not "0". The quantities below are read
							// either way.
							if (!this.oPedidosCab.getDocDoc().trim().equals("Pedido") && !this.oGeneral.getEnvases().trim().equals("0")) {

								// An empty code or "-1" means no envase at this level. The
								// presentation is passed as three digits, for example 5 becomes
								// "005".
								if (!cursor.getString(21).trim().equals("") && !cursor.getString(21).trim().equals("-1")) { // Envase Almacen
									if (this.leeArtEnv(cursor.getString(21), String.format(Locale.getDefault(), "%03d", cursor.getInt(22)))) {
										ldzzEnvAlmTar = this.oArtEnv.getTara();
										lczzEnvAlmTav = this.oArtEnv.getVArTara();
									}
								} // Envase Almacen

								if (!cursor.getString(24).trim().equals("") && !cursor.getString(24).trim().equals("-1")) { // Envase Base
									if (this.leeArtEnv(cursor.getString(24), String.format(Locale.getDefault(), "%03d", cursor.getInt(25)))) {
										ldzzEnvBasTar = oArtEnv.getTara();
										lczzEnvBasTav = this.oArtEnv.getVArTara();
									}
								} // Envase Base

								if (!cursor.getString(27).trim().equals("") && !cursor.getString(27).trim().equals("-1")) { // Envase Logistica
									if (this.leeArtEnv(cursor.getString(27), String.format(Locale.getDefault(), "%03d", cursor.getInt(28)))) {
										ldzzEnvLogTar = this.oArtEnv.getTara();
										lczzEnvLogTav = this.oArtEnv.getVArTara();
									}
								} // Envase Logistica

								if (!cursor.getString(30).trim().equals("") && !cursor.getString(30).trim().equals("-1")) { // Envase Comercial
									if (this.leeArtEnv(cursor.getString(30), String.format(Locale.getDefault(), "%03d", cursor.getInt(31)))) {
										ldzzEnvComTar = this.oArtEnv.getTara();
										lczzEnvComTav = this.oArtEnv.getVArTara();
									}
								} // Envase Comercial

								if (!cursor.getString(33).trim().equals("") && !cursor.getString(33).trim().equals("-1")) { // Envase Consumo
									if (this.leeArtEnv(cursor.getString(33), String.format(Locale.getDefault(), "%03d", cursor.getInt(34)))) {
										ldzzEnvCsmTar = this.oArtEnv.getTara();
										lczzEnvCsmTav = this.oArtEnv.getVArTara();
									}
								} // Envase Consumo

								if (!cursor.getString(36).trim().equals("") && !cursor.getString(36).trim().equals("-1")) { // Envase Peso
									if (this.leeArtEnv(cursor.getString(36), String.format(Locale.getDefault(), "%03d", cursor.getInt(37)))) {
										ldzzEnvPesTar = oArtEnv.getTara();
										lczzEnvPesTav = this.oArtEnv.getVArTara();
									}
								} // Envase Peso

							}

							ldzzEnvAlmCan = cursor.getFloat(23);
							ldzzEnvBasCan = cursor.getFloat(26);
							ldzzEnvLogCan = cursor.getFloat(29);
							ldzzEnvComCan = cursor.getFloat(32);
							ldzzEnvCsmCan = cursor.getFloat(35);
							ldzzEnvPesCan= cursor.getFloat(38);

							// A quantity of zero or less is written as 1.
							if ( ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
							if ( ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
							if ( ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
							if ( ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
							if ( ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
							if ( ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

						}

						// Position 9 of CAM equal to "0" forbids the agent from reporting a price,
						// so fdIPV is 0.
						if (this.oAgente.getCAM().substring(9, 10).trim().equals("0"))
							dImpPV = 0; // NO SE PERMITE A AGENTE INFORMAR PRECIO
						else
							dImpPV = cursor.getFloat(39);

						// Residue charges are cleared when position 8 of CAM is not "0" and the
						// order header disables them. Otherwise they come from the article's
						// group, and a missing group gives 0.
						if (!this.oAgente.getCAM().substring(8, 9).trim().equals("0") && (this.oPedidosCab.getTipoTR().trim().equals("0") || this.oPedidosCab.getTR().trim().equals("0"))) {
							dImpTR = 0;
							iGrupoTR = 0;
							iTipoTR = 0;
						} else {
							iGrupoTR = cursor.getInt(40);
							this.oResiduos = this.gestorTR.leeGrupoTR(iGrupoTR);
							if (this.oResiduos != null) {
								iTipoTR = this.StringToInteger(this.oResiduos.getTipo());
								dImpTR = oResiduos.getImporte();
							} else {
								iTipoTR = 0;
								dImpTR = 0;
							}
						}

						if (cursor.getString(11).trim().equals("4"))
							cSiEnvase = "1";
						else
							cSiEnvase = "0";

						cFecU = cursor.getString(3);
						// The stored date is expected as yyyymmdd: characters 0-3 year, 4-5 month,
						// 6-7 day. It is rewritten as dd/mm/yyyy. Fewer than 8 characters throws.
						cFecU1 = cFecU.substring(6, 8) + "/" + cFecU.substring(4, 6) + "/" + cFecU.substring(0, 4);

						// Last-sale quantities are copied only when position 2 of SRCD is "1";
						// otherwise the line starts with zero quantities.
						if (this.oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
							iUnd = cursor.getInt(4); //1-Alm 2-Bas 3-Log
							dCanAlm = cursor.getFloat(5);
							dCanBasPrev = cursor.getFloat(6);
							dCanLog = cursor.getFloat(7);
							dCanCom = cursor.getFloat(8);
							dCanCsm = cursor.getFloat(9);
							dCan = cursor.getFloat(10);
						} else {
							iUnd = 0;
							dCanAlm = 0;
							dCanBasPrev = 0;
							dCanLog = 0;
							dCanCom = 0;
							dCanCsm = 0;
							dCan = 0;
						}

						// Order lines are numbered up to 998. At 999 nothing more is inserted and
						// the loop ends.
						iLinea = this.gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, this.StringToInteger(pcShEmisor), pdShNumero);

						if (iLinea < 999) {

							iTipoIva =  cursor.getInt(45);
							cTipoIva = cursor.getString(72);

							// -1 keeps the article's VAT type. Otherwise the client's type
							// replaces it, for example 4 becomes "04100000" before RPAD to 40.
							if ( this.piTivCli != -1) {
								iTipoIva = this.piTivCli;
								cTipoIva = String.format(Locale.getDefault(),"%02d", this.piTivCli);
								cTipoIva = MdShared.RPAD(cTipoIva + "100000",40);
							}

							cClaseART =  this.gestorART.ClasesArtString(this.gestorART.ClasesART(cArti, iPress));
							cClaveAG = "";

							// The row id is concatenated as a literal, not bound.
							int id = this.gestorPEDLIN.siguienteID();

							// The column list and the VALUES text in cComm2 to cComm4 must stay
							// aligned one to one. The 29 "?" placeholders take aValores strictly
							// in order, so a new bound column needs its value at the matching
							// place in that array.
							cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress ,";
							cComm1 += " fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,";
							cComm1 += "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,";
							cComm1 += "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,";
							cComm1 += "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,";
							cComm1 += "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,";
							cComm1 += "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,";
							cComm1 += "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,";
							cComm1 += "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi ,";
							cComm1 += "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,";
							cComm1 += "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES (";

							cComm2 = String.format(Locale.getDefault(),"%d",id) + ",";
							cComm2 += "?,";
							cComm2 += String.format(Locale.getDefault(),"%04d",piShEjer) + ",";

							cComm2 += "?,";
							cComm2 += String.format(Locale.getDefault(),"%d",piShCentro) + ",";

							cComm2 += String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor)) + ",";
							// Default-locale %f can print a decimal comma, for example 12.5 as
							// "12,500000", which would break the SQL. Replacing it gives
							// "12.500000".
							cComm2 += String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".") + ",";

							cComm2 += String.format(Locale.getDefault(),"%03d",iLinea) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm2 += "?,";
							cComm2 += iPress + ",";
							cComm2 += "?,";
							cComm2 += "?,";
							cComm2 += "?,";
							cComm2 += String.format(Locale.getDefault(),"%d",iTipoIva) + ",";
							cComm2 += "?,";

							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(46)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(47)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(48)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(49)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(50)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(51)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(52)) + ",";
							cComm2 += "?,";

							cComm2 += String.format(Locale.getDefault(),"%d",iMedida) + ",";
							cComm2 += FloatToString(cursor.getFloat(42), 2) + ",";
							cComm2 += FloatToString(cursor.getFloat(54), 0) + ",";

							cComm2 += FloatToString(cursor.getFloat(55), 0) + ",";
							cComm2 += FloatToString(cursor.getFloat(56), 0) + ",";
							cComm2 += FloatToString(cursor.getFloat(57), 0) + ",";
							cComm2 += FloatToString(cursor.getFloat(58), 2) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",iUnd) + ",";

							cComm3 = FloatToString(dCanAlm, 2) + ",";
							cComm3 += FloatToString(dCanBasPrev, 2) + ",";
							cComm3 += FloatToString(dCanLog, 2) + ",";
							cComm3 += FloatToString(dCanCom, 2) + ",";
							cComm3 += FloatToString(dCanCsm, 2) + ",";
							cComm3 += FloatToString(dCan, this.piDeciCan) + ",";

							cComm3 += "?,";
							cComm3 += String.format(Locale.getDefault(),"%d",cursor.getInt(22)) + ",";
							cComm3 += FloatToString(ldzzEnvAlmTar,2) + ","; // fdEnvAlmTar
							cComm3 += "?,"; // fcEnvAlmTaV
							cComm3 += FloatToString(ldzzEnvAlmCan,this.piDeciCan) + ",";

							cComm3 += "?,";
							cComm3 += String.format(Locale.getDefault(),"%d",cursor.getInt(25)) + ",";
							cComm3 += FloatToString(ldzzEnvBasTar,2) + ","; // fdEnvBasTar
							cComm3 += "?,"; // fcEnvBasTaV
							cComm3 += FloatToString(ldzzEnvBasCan,this.piDeciCan) + ",";

							cComm4 = "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(28)) + ",";
							cComm4 += FloatToString(ldzzEnvLogTar,2) + ",";//  fdEnvLogTar
							cComm4 += "?,"; // fcEnvLogTaV
							cComm4 += FloatToString(ldzzEnvLogCan,this.piDeciCan) + ",";

							cComm4 += "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(31)) + ",";
							cComm4 += FloatToString(ldzzEnvComTar,2) + ","; // fdEnvComTar
							cComm4 += "?,";  // fcEnvComTaV
							cComm4 += FloatToString(ldzzEnvComCan,this.piDeciCan) + ",";

							cComm4 += "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(34)) + ",";
							cComm4 += FloatToString(ldzzEnvCsmTar,2) + ","; // fdEnvCsmTar
							cComm4 += "?,"; // fcEnvCsmTaV
							cComm4 += FloatToString(ldzzEnvCsmCan,this.piDeciCan) + ",";

							cComm4 += "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(37)) + ",";
							cComm4 += FloatToString(ldzzEnvPesTar,2) + ","; // fdEnvPesTar
							cComm4 += "?,"; // fcEnvPesTaV
							cComm4 += FloatToString(ldzzEnvPesCan,this.piDeciCan) + ",";
							cComm4 += FloatToString(0,this.piDeciCan) + ",";
							// The price keeps piDeciPre decimals, and the discount type is written
							// as the literal '%'.
							cComm4 += FloatToString(dPrec, this.piDeciPre) + ",'";
							cComm4 += "%" + "',";

							cComm4 += FloatToString(0,this.piDeciDto) + ",";
							cComm4 += "?,";
							cComm4 += FloatToString(dImpPV,6) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",iGrupoTR) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",iTipoTR) + ",";
							cComm4 += FloatToString(dImpTR,6) + ",";
							cComm4 += "?,";
							cComm4 += "?,'";
							cComm4 += "0" + "',";

							cComm4 += FloatToString(cursor.getFloat(61),2) + ",";
							cComm4 += FloatToString(cursor.getFloat(62),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(63),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(64),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(65),3) + ",";

							cComm4 += FloatToString(cursor.getFloat(66),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(67),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(68),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(69),3) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";

							cComm4 += "'0','0','',";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";

							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'',";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'',";

							cComm4 += "'0','',";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'0',";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'',";

							cComm4 += "'0','',";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "?,";

							cComm4 += "'R','',";
							// fdPrTarifa takes the tariff found above, and fcUltVta takes the
							// reformatted last-sale date.
							cComm4 += FloatToString(dTarifa,this.piDeciPre) + ",'',?,";
							cComm4 += FloatToString(cursor.getFloat(70),4) + ",";
							cComm4 += FloatToString(cursor.getFloat(71),4) + ",";
							cComm4 += FloatToString(pdTamU,6) + ",";

							cComm4 += FloatToString(pdTamC,6) + ",";
							// fdPrAju also takes the tariff, rounded to 2 decimals rather than
							// piDeciPre.
							cComm4 += FloatToString(dTarifa, 2); //fdPrAju
							cComm4 += ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',";

							// dPreEPorc is concatenated with Java's float text, so 0 is written as
							// 0.0.
							cComm4 += "?,?,? , " + dPreEPorc + ", ?,0,'','0')";

							cCommand = cComm1 + cComm2 + cComm3 + cComm4;

							Object[] aValores = new Object[] {
									pcShPedido, pcShSerie, cArti, cTienePrese, cursor.getString(44), cDes,
									cursor.getString(11), cursor.getString(53),
									cursor.getString(21), lczzEnvAlmTav, cursor.getString(24), lczzEnvBasTav,
									cursor.getString(27), lczzEnvLogTav, cursor.getString(30), lczzEnvComTav,
									cursor.getString(33), lczzEnvCsmTav, cursor.getString(36), lczzEnvPesTav,
									cursor.getString(59), cSiEnvase, cursor.getString(60), cLinTrz, cFecU1,
									cTipoIva, cClaseART, cClaveAG, cPreERefe};

							// Each insert is its own statement. Rows already written stay if a
							// later step throws.
							db.execSQL(cCommand, aValores);
							// Together with the loop condition, this stops at 999 lines.
							iLinea += 1;
						}


					} // Si ya se grabo
				} while (cursor.moveToNext() &&  iLinea < 999  );
			} // Bucle por artículos
			cursor.close();
		}
		catch (Exception e) {
			// The exception message is shown; nothing is rethrown.
			Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
