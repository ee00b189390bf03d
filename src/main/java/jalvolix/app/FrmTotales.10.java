package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorSerie;
import jalvolix.bbdd.GestorTmpCalOfe;
import jalvolix.bbdd.GestorTmpCalProm;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TmpIvas;

public class FrmTotales extends Activity {
	
	//*** Declaración de la clase que contiene los datos auxiliares para el cálculo de Totales(IVA's, Logística, Forma de Pago, etc...) ******
	private TmpIvas oTmpIvas;	
	//*** Declaración de la clase que contiene los datos de las Formas de Pago ***
	private TabGesFac oTabGesFac;
	//*** Declaración de la clase que contiene los datos generales de la APP ***
	private General oGeneral;
	//*** Declaración de la clase que contiene los datos de la Logística ***
	private TabLogi oTabLogi;
	//*** Declaración de la clase que contiene los datos del Agente ***
	private Agente oAgente;
	//*** Declaración de la clase que contiene los datos de PedidosCab ***
	private PedidosCab oPedidosCab;

	//*** Declaración de los gestores que gestionan el acceso a las tablas que contienen los datos necesarios ***
	private GestorTmpIvas gestorTMPIVAS;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorTmpCalProm gestorTMPROM;
	private GestorPromExt gestorPROMEXT;
	private GestorEntrega gestorENT;
	private GestorSerie gestorSERIE;
	private GestorResiduos gestorTR;
	private GestorCliente gestorCLI;
	private GestorNECli gestorNECLI;
	private GestorTmpImp gestorIMP;
	private GestorOfertas gestorOFERTA;
	private GestorArt gestorART;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorTmpSel gestorTmpSel;
	private GestorTmpNew gestorTmpNew;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	
	//*** Declaración de Conexión BBDD y Evento correspondiente  ****
	private GestorBD myBDAdapter; 
	private SQLiteDatabase db;
	
	private int piDeciLin, piTivCli;
	private float pdTOTALREGA=0; 
	private float pdTOTALBases;
	private float pdPieGesFac; 
	private int piPieGesTiva;
	private float pdPieLogi; 
	private int piPieLogTiva;
	private float pdPieFianza=0, pdPieLogPes=0, pdPieLogVol=0, pdPieLogImp=0;
	private float pdFinan;
	private float pdCIVAFin; 
	private float pdPivaFin; 
	private float pdPreqFin; 
	private float pdCREQFin; 
	private int piShEjer; 
	private int piShCentro;
	private float pdShNumero; 
	private String pcShEmisor;
	private String pcShPedido;
	private String pcShSerie;
	private String pcDos; //P.DOS
	private String pcTipoTRZ;	//Tipo de trazabilidad
	

	/**
	 * First pass over the order lines. It fills the per-VAT-type rows in TmpIvas and the deposit
	 * and logistics footer totals. BaseTOTALT depends on its results, so it must run first.
	 */
	private void BaseTOTAL() {
		String cQuery; 
		float dCantidad, dPrecio, dDto, dIPV, TmpSub, ldVal, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
		int iNum, iTivL, iTivaAcum ;
		Cursor rdr2;
		// Footer totals are reset here because every non-excluded line adds to them.
		pdPieFianza=0; pdPieLogPes=0; pdPieLogVol=0; pdPieLogImp=0;  //Aqui Inicializamos.
		// -1 means the client has no forced VAT type. It also stays -1 if IniIVAS fails.
		piTivCli = -1;
		try{
			//*** Inicializar 'fdEnvEnt' !!! ***
			cQuery = "UPDATE TmpEnvase SET "; 
			// Every TmpEnvase row with a non-empty code gets fdEnvEnt reset to zero before lines
			// are read.
			cQuery += "fdEnvEnt = " + MdShared.FloatToString(0, 0); 
			cQuery += " WHERE TmpEnvase.fcEnvCod <> ''";
			db.execSQL(cQuery);
			//*****************************************************************	
			gestorTMPIVAS.Acerado();
			 piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());				
		}	catch (Exception e){
			AvisoSale("ERROR (BaseTOTAL(1))" , e.getMessage(), "");
		}
		try{
			 cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm,"; 
			 cQuery = cQuery+ " fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas,"; 
			 cQuery = cQuery+ " fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs,"; 
			 cQuery = cQuery+ " fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress"; 
			 cQuery = cQuery+ " FROM PedidosLin ";
			 cQuery = cQuery+ " WHERE PedidosLin.fcPed = '" + pcShPedido + "'";
			 cQuery = cQuery+ " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer);
			 cQuery = cQuery+ " AND PedidosLin.fcSer = '" + pcShSerie + "'";
			 cQuery = cQuery+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro);
			 // pcShEmisor must parse as an integer. Otherwise the exception skips every line and
			 // no bases are accumulated.
			 cQuery = cQuery+ " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor));
			 // %f prints six decimals using the device locale, which may use a comma as the
			 // decimal mark, so the comma is turned back into a dot for the SQL literal; e.g.
			 // 1234,500000 becomes 1234.500000.
			 cQuery = cQuery+ " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			 cQuery = cQuery+ " AND PedidosLin.fcTeleventa = '0'";
			 cQuery = cQuery+ " ORDER BY fiLinea, fiSublinea ";
			 rdr2 = db.rawQuery(cQuery, null);
			 if (rdr2.moveToFirst()) {				
					do {
						//*** Excluir Televenta ***
						if (rdr2.getString(0).trim().equals("0")) {
								// A line only counts if its article, with the code left-padded to
								// 15, and its presentation have fcArtGrefu '1'.
								cQuery = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '";
								cQuery = cQuery + MdShared.LPAD(rdr2.getString(46), 15) + "' AND Articulos.fiArtPrese = ";
								cQuery = cQuery + rdr2.getInt(47) + " AND Articulos.fcArtGrefu = '1'";
								iNum = ExecuteScalar(cQuery);
								if (iNum != 0) {
									TmpBaD=0;TmpBasPV=0; TmpBasTR=0; TmpBasProm=0;
									dCantidad = rdr2.getFloat(1);
									dPrecio = rdr2.getFloat(2);
									dDto = rdr2.getFloat(3);
									//*** Primer descuento ****
									float dImp = dCantidad * dPrecio;
									dImp = MdShared.Redondea(dImp, piDeciLin);
									if(dDto  != 0) {
										if (rdr2.getString(4).trim().equals("%")){
											dImp = dImp-((dImp * dDto)/100); //** IMPORTE LINEA **
										}else {
											dImp = dImp - (dDto * dCantidad);
										}
									}
									dImp=MdShared.Redondea(dImp, piDeciLin);
									dIPV = rdr2.getFloat(7);
									//****Seleccion de Tasa de IVA *****			
									iTivL = rdr2.getInt(5); //Lineas NO cambian de IVA.
									iTivaAcum = iTivL;
									//*** Cliente P. DOS ***
									if (pcDos.trim().equals("1")) {
										if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) { //Omitir el Mensaje ==> AJUSTAR TIVA HABITUAL al TIVA = 0.
											iTivL = 0;
											iTivaAcum = 0;
										}
									}
									oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivL);
									if (oTmpIvas != null) {
										TmpSub = oTmpIvas.getSub();
										TmpBaD = oTmpIvas.getBaD();
										TmpBasPV = oTmpIvas.getBasPV();
										TmpBasTR = oTmpIvas.getBasTR();
										TmpBasProm =oTmpIvas.getBasProm();
									}else{
										iTivaAcum = 0;
										oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0); 
									}
									// Acumula receives the row's previous values plus this line,
									// not just this line's amounts. The TmpIvas row must therefore
									// be read again for every line.
									TmpSub = oTmpIvas.getSub() + dImp;
									// Only lines with fcDtoPP '1' feed BaD, the base BaseTOTALT
									// applies DtoQto to.
									if (rdr2.getString(6).trim().equals("1")) {
										TmpBaD = oTmpIvas.getBaD() + dImp; 
									}
									//** Operaciones de PUNTO VERDE *********************************************
									if (!oGeneral.getVerde().trim().equals("0")) { //Pto.Verde OBLIGADO Ó a ELECCION usuario.
										if (oPedidosCab.getPV().trim().equals("1")) { 
											// e.g. 4 units with IPV 0.05 add 0.20 to the PV base.
											ldVal = MdShared.Redondea(dCantidad * dIPV, piDeciLin);
											TmpBasPV = oTmpIvas.getBasPV() + ldVal; 
											//*** Resto de Punto Verde ***
											if (oGeneral.getVerde().trim().equals("2")) {
												TmpSub = TmpSub - ldVal;
												//BaD SOLO se RESTA si CalculaFianza = 1 AND LINEA CalculaFianza0 ='0' (NO se calcula en FIANZA)
												if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0")) { 
													TmpBaD = TmpBaD - ldVal;
												}
											}
										}
									}
									//** Operaciones de RESIDUOS ****************************************
									if (!oGeneral.getResiduos().trim().equals("0")) { 
										if (rdr2.getInt(9) != 0) {
											if (oPedidosCab.getTR().trim().equals("1")) { 
												if (rdr2.getInt(9) == 1) {	//Sobre el Total 
													if (oGeneral.getResiduos().trim().equals("1")) {
														// Residuos 1 adds the percentage on top, so 5% of
														// 100.00 gives 5.00. Any other mode treats it as
														// already included, so 100.00 - 100.00/1.05 gives
														// 4.76.
														ldVal = MdShared.Redondea(((rdr2.getFloat(10) * dImp)/100),2);
													}else {
														ldVal = MdShared.Redondea(dImp-(dImp/ ((rdr2.getFloat(10) + 100)/100)), 2);	 
													}
												
												}else {
													// Any non-zero fiTR other than 1 is an amount per
													// unit, rounded to piDeciLin.
													ldVal = MdShared.Redondea(rdr2.getFloat(10) * dCantidad, piDeciLin);
												}
												TmpBasTR = oTmpIvas.getBasTR() + ldVal; 
												//*** Resto de Residuos ***
												if (oGeneral.getResiduos().trim().equals("2")) {
													TmpSub = TmpSub - ldVal;
													//BaD SOLO se RESTA si CalculaFianza = 1 AND LINEA CalculaFianza0 ='0' (NO se calcula en FIANZA)
													if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0")) {
														TmpBaD = TmpBaD - ldVal;
													}
												}
											}
										}
									}
									//*** PROMOCIONES EXTERNAS *****************************************************
									if (oPedidosCab.getIvaProm() != 0) {	
										// Only free lines (price 0) add their tariff price times
										// quantity to the promotion base.
										if (rdr2.getFloat(2) == 0) { 
											ldVal = MdShared.Redondea(rdr2.getFloat(11) * dCantidad, 2);
											TmpBasProm = oTmpIvas.getBasProm() + ldVal;
										}
									}
									//*** Calculo de Fianza ***
									if (rdr2.getString(8).trim().equals("1")) { //Utilizamos el Campo de la Linea "fcFia (0,1) = CalculaFianza0 de General"
										// The deposit takes the discounted amount before any PV or
										// TR deduction.
										pdPieFianza = pdPieFianza+ dImp; 
									}		
									//**** LOGISTICA ****************************************************************************************
									if (oPedidosCab.getFacLog().trim().equals("1")) {
										if (rdr2.getString(12).trim().equals("2")){ //Servicios
											pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(13)* dCantidad);
											pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(14)* dCantidad);
											pdPieLogImp = pdPieLogImp+ dImp;
										}
										else{
											// Weight and volume come from the first non-zero
											// quantity among storage, logistic and commercial
											// units. If all are zero, consumption quantity times
											// consumption weight and volume is used.
											if (rdr2.getFloat(15) != 0) { //Sin.UniPresentación ***
												pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(15) * rdr2.getFloat(16));
												pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(15) * rdr2.getFloat(17));
											}else {
												if (rdr2.getFloat(18) != 0) {
													pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(18)* rdr2.getFloat(19));
													pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(18)* rdr2.getFloat(20));
												}else {
													if (rdr2.getFloat(21) != 0) { 
														pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(21)* rdr2.getFloat(22));
														pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(21)* rdr2.getFloat(23));
													}else {
														pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(24) * rdr2.getFloat(13)); 
														pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(24) * rdr2.getFloat(14));
													}
												}
											}
											pdPieLogImp = pdPieLogImp+ dImp;
										}
									}
									gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR,  TmpBasProm);
								}
							}
					} while(rdr2.moveToNext());
			 }
			 rdr2.close();				
		} catch (Exception e) {
			AvisoSale("ERROR (BaseTOTAL(2))" , e.getMessage(), "");
		}
	} 
	//*** CARGAR TOTALES DE FACTURA...BASES, IVA/REQ, SUBTOTALES, ... ***	
	private void BaseTOTALT() {
		String cQuery; 
		float dBas, dBase, dBas1, dDto, dBasProm;
		float dCIVA, dCIVASc, dCREQ, dCREQSc, dCIVAPV, dCIVATR, dCREQPV, dCREQTR;float dTot;
		float dPorIva;
		Cursor rdr1;
			dBas1=0; dCIVA=0; dCIVASc=0; dCREQ=0; dCREQSc=0; dCREQPV=0; dCREQTR=0; dTot=0; 
		try {
				//** Calc IVAS ***
				 cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
				 rdr1 = db.rawQuery(cQuery, null);
				 if (rdr1.moveToFirst()) {	 
						do {	
							dBas=rdr1.getFloat(1);
							dDto=0;
							// DtoQto is added, not subtracted, so only a negative percentage
							// lowers the base; e.g. BaD 200.00 with DtoQto -2 gives dDto -4.00. It
							// only applies to the BaD part of each row.
							if (oPedidosCab.getDtoQto() != 0) {
								dDto = MdShared.Redondea(rdr1.getFloat(2) * oPedidosCab.getDtoQto()/100, 2);
								dBas=rdr1.getFloat(1)+dDto;
							}
							// PV and TR bases are added back as part of the base. With Verde 2 or
							// Residuos 2 they were taken out of Sub in BaseTOTAL, so the net base
							// is unchanged. With option 1 they are charged on top.
							if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) {
								dBas = dBas + rdr1.getFloat(3);
							}
							dBas = dBas + rdr1.getFloat(4);
							// dBas1 is the sum of all bases. Zero with Plus character 4 '0' means
							// no logistics charge.
							dBas1 = dBas1 + dBas; 
							//***Recalcular BASE y Resto Operaciones***
							gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
					} while (rdr1.moveToNext());
				 }
				 rdr1.close();
			//*****************************************************************************************
			//*** LOGISTICA ***
			//*****************************************************************************************										
			if (oPedidosCab.getFacLog().trim().equals("1")) {
				if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
					pdPieLogi = 0; piPieLogTiva = 0 ;
				}else {
					// *** El TiVa para Logistica lo Pilla del General ***
					if (oTabLogi != null) {
						pdPieLogi = CalcuLogi();
						piPieLogTiva = oGeneral.getTivaLog();
						// A VAT type fixed by the client (anything but -1) overrides the one in
						// General. The P.DOS rule below is applied last and wins over both.
						if (piTivCli != -1) {
							piPieLogTiva = piTivCli;
						}
						//*** Cliente P. DOS ***
						if (pcDos.trim().equals("1")) {
							if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) { 
								//Omitir el Mensaje ==> AJUSTAR TIVA HABITUAL al TIVA = 0.
								piPieLogTiva = 0;
							}
						}
						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
						dBas = oTmpIvas.getBas() + pdPieLogi;
						gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas );
						dBas1 = dBas1 + pdPieLogi;	
					}
				}
			}
			//*****************************************************************************************	
			//GESTOR DE PAGOS
			//*****************************************************************************************										
			if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
				if (oPedidosCab.getGesFac().trim().equals("1") && oTabGesFac != null) { 
						// The payment fee is worked out on dBas1 after the logistics charge was
						// added, so logistics must stay before this block. Documents whose DocDoc
						// is "Pedido" never get the fee.
						pdPieGesFac = CalGes(dBas1);
						piPieGesTiva = oGeneral.getTivaGF();
						if (piTivCli != -1) {
							piPieGesTiva = piTivCli;
						}
						//*** Cliente P. DOS ***
						if (pcDos.trim().equals("1")) {
							// Payment fees check the third character of GesDOS, while lines and
							// logistics check the second.
							if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
								piPieGesTiva = 0;
							}
						}
						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
						dBas = oTmpIvas.getBas() + pdPieGesFac;
						gestorTMPIVAS.AcumulaBas(piPieGesTiva , dBas);
						dBas1 = dBas1 + pdPieGesFac;
				}
			}
			//*****************************************************************************************
			//SUMA BASES 
			//*****************************************************************************************
			pdTOTALBases=0;
			//*** Bucle de IVAS ***
			 cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
			 rdr1 = db.rawQuery(cQuery, null);
			 if (rdr1.moveToFirst()) {	 
				do {
					// Type 0 gets no VAT or REQ quota, but its base still counts in dTot and
					// pdTOTALBases.
					if (rdr1.getInt(0) != 0) {	// tIVA <> 0
						dBase = MdShared.Redondea(rdr1.getFloat(1),2);
						dBasProm = MdShared.Redondea(rdr1.getFloat(3),2);
						dPorIva = MdShared.Redondea(rdr1.getFloat(2),2);
						dCIVA = (float)(MdShared.Redondea(((dBase * dPorIva)/100), 2));
						//BaseProm INCLUIDA en CUOTA
						if (dBasProm != 0) {//*** Base Promoción ***
							//** Promoción INCLUIDA en Base --> SUMAR a la Cuota(CIVA)...
							if (oGeneral.getTivaProm() == 2) dCIVA = dCIVA + (float)(MdShared.Redondea(((dBasProm * dPorIva)/100),2));
							if (oGeneral.getTivaProm() == 1) dCIVASc = (float)(MdShared.Redondea(((dBasProm * dPorIva)/100),2));
						}
						dCIVAPV = MdShared.Redondea((rdr1.getFloat(4) * rdr1.getFloat(2))/100,2); //IVA de Pto.Verde
						dCIVATR = MdShared.Redondea((rdr1.getFloat(5) * rdr1.getFloat(2))/100,2); //IVA de Residuos
						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							//*** Cuota del los RecargosEquivalencia ***
							dCREQ = (float)(MdShared.Redondea(((rdr1.getFloat(1) * rdr1.getFloat(6))/100), 2));
							//BaseProm INCLUIDA en CUOTA
							if (rdr1.getFloat(3) != 0) {//*** Base Promoción ***
								//** Promoción INCLUIDA en Base --> SUMAR a la Cuota(CREQ)...
								if (oGeneral.getTivaProm() == 2) dCREQ = dCREQ + (float)(MdShared.Redondea(((rdr1.getFloat(3) * rdr1.getFloat(6))/100),2));
								if (oGeneral.getTivaProm() == 1) dCREQSc = (float)(MdShared.Redondea(((rdr1.getFloat(3) * rdr1.getFloat(6))/100),2));
							}
							dCREQPV = MdShared.Redondea((rdr1.getFloat(4) * rdr1.getFloat(6))/100,2); //REQ DE Pto.Verde
							dCREQTR = MdShared.Redondea((rdr1.getFloat(5) * rdr1.getFloat(6))/100,2); //REQ del Residuos
						}
						gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);
				}
					// The total uses the unrounded base from the row plus the rounded quotas.
					dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ ;
					pdTOTALBases = pdTOTALBases + rdr1.getFloat(1);
				} while (rdr1.moveToNext());
			}
			 rdr1.close();
			//*****************************************************************************************
			//FIANZA
			//*****************************************************************************************
			dTot = dTot+pdPieFianza;
			//*****************************************************************************************
			//DESCUENTO FINANCIERO/FINANCIACION
			//*****************************************************************************************
			if(oPedidosCab.getFinPorce()!=0) 
				pdFinan = MdShared.Redondea((oPedidosCab.getFinPorce() * dTot/100),2);
			// A negative financing amount is clamped to zero, so FinPorce can only add to the
			// total.
			if (pdFinan < 0) pdFinan = 0; 
			if (pdFinan != 0) {
				if (oPedidosCab.getFinIVA() != 0)  {
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
					pdPivaFin = oTmpIvas.getIVA();
					pdCIVAFin = MdShared.Redondea((pdFinan * oTmpIvas.getIVA())/100,2);
						//*****************************************************************************************
						//RECARGO DE EQUIVALENCIA
						//*****************************************************************************************
						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							pdPreqFin = oTmpIvas.getREQ();
							if (pdPreqFin != 0)
								pdCREQFin = MdShared.Redondea((pdFinan * oTmpIvas.getREQ())/100,2);
						}
					
					}
				}
			
			// Final total rounded to 2 decimals; e.g. dTot 121.00 with 2% financing at 21% VAT
			// gives 2.42 + 121.00 + 0.51 = 123.93.
			pdTOTALREGA = MdShared.Redondea(pdFinan+dTot+pdCIVAFin+pdCREQFin,2);
		} catch (Exception e) {
			AvisoSale("ERROR (fxOrdenaT)" , e.getMessage() , "");
		}					
	}
	/**
	 * Every manager gets the open db, so AbrirBD must succeed first.
	 */
	private void CargaGestores(){
		try {
			gestorGEN = new GestorGeneral( db);
			gestorAGE = new GestorAgente(db);
			gestorPEDCAB = new GestorPedCAB(db);
			gestorPEDLIN= new GestorPedLIN(db);
			gestorART= new GestorArt(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorTMPOF = new GestorTmpCalOfe(db);
			gestorTMPROM = new GestorTmpCalProm(db);
			gestorTR = new GestorResiduos(db);
			gestorPROMEXT = new GestorPromExt(db);			
			gestorTMPIVAS = new GestorTmpIvas(db);
			gestorSERIE= new GestorSerie(db);
			gestorIMP= new GestorTmpImp(db);
			gestorCLI= new GestorCliente(db);
			gestorNECLI = new GestorNECli(db);
			gestorENT = new GestorEntrega(db);
			gestorTmpNew = new GestorTmpNew(db);
			gestorTmpSel = new GestorTmpSel(db);
			gestorPEDLINTRZ= new GestorPedLinTRZ(db);
		}catch (Exception e){
			Toast toast1 = Toast.makeText(getApplicationContext(), e + "" , Toast.LENGTH_SHORT);
			toast1.show();
		}
	}
	//******************************************************************
	public boolean AbrirBD(){
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e){
			Toast toast2 = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
		}
	}	
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral();
			// Fun must have at least 13 characters, or the exception makes this return false.
			pcTipoTRZ = oGeneral.getFun().substring(12, 13);
			return true;
		} catch (Exception e){
			Toast toast2 = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
	}	
	}
	private boolean CargaAgente(){
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente == null)?false:true;
		} catch (Exception e){
			Toast toast2 = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
		}
	} 
	//******************************************************************
	//CARGAR PEDIDO
	private boolean leePedido(String cpedido, int iejer, String cserie,  int icentro, int iemisor, float dnumero){
		try{
			oPedidosCab =  gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
			return (oPedidosCab == null)?false:true;				 
		}catch(Exception e){
			Toast toast2= Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
		}
	}
	
	/**
	 * Returns the number of rows, not a value. It returns -1 if reading the cursor fails, while an
	 * error in rawQuery itself reaches the caller.
	 */
	public int ExecuteScalar(String cQuery) {
		Cursor rst = db.rawQuery(cQuery,null);
		int n = 0;
		try{
        	if ( rst.moveToFirst() ) 
            	 do {n++;} 
            	while(rst.moveToNext());
            //Cierre de recurso.	
            rst.close();
        } catch (Exception e) {
            n=-1;
            rst.close();
        }
        return n;
	}
}
