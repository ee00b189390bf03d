package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

public class FrmLiqui1 extends Fragment {
	private CheckBox chkNombre;
	private CheckBox chkNE;
	private CheckBox chkDesgloBas;
	private boolean plPed;
	private boolean plFDev;
	private boolean plADev;
	private boolean plPDev;
	private float pdFImp,pdFCob,pdFBas,pdFIva,pdFReq,pdFDev,pdFEfec,pdABas0,pdABas1,pdABas2,pdABas3,pdAIva1,pdAIva2,pdAIva3,pdAReq1,pdAReq2,pdAReq3;
	private float pdFBas0,pdFBasI1,pdFBasI2,pdFBasI3,pdFIva1,pdFIva2,pdFIva3,pdFBasR1,pdFBasR2,pdFBasR3,pdFReq1,pdFReq2,pdFReq3;
	private float pdAImp,pdACob,pdABas,pdAIva,pdAReq,pdADev,pdAEfec,pdPorI1,pdPorI2,pdPorI3,pdPorR1,pdPorR2,pdPorR3;
	private float pdPImp,pdPCob,pdPBas,pdPIva,pdPReq,pdPDev,pdPBas0,pdPBas1,pdPBas2,pdPBas3,pdPIva1,pdPIva2,pdPIva3,pdPReq1,pdPReq2,pdPReq3;
	private float pdNBas, pdNImp;
	private int piFNum,piANum,piPNum,piInd,piNNum;
	private int piZplAlt = 0;
	private float pdSUMPAG = 0, pdSUMEFE = 0, pdSUMDOC = 0;

	private SQLiteDatabase db;
	private GestorTmpImp gestorIMP;
	private Agente oAgente;
	private boolean plNE,plFac,plAlb,plSoloLee;
	
	
	// Reads the orders, tallies totals by document type and VAT rate, and writes the printable lines
	private void CargaDOC2() {
		try
		{
			int iNumDoc;
			String cNombre = "";
			String cNomCli,cDocDoc,cDocu,cTipoDocu,cDatoSQL,cQuery,cQuery1;
			String cPagado,cEfectivo,cTotal,cT1,cT2,cT3;
			boolean lNE;
			float dT1 = 0,dT2 = 0,dT3 = 0,dTOTALDOC,dPagado,dTOTAL,dEfectivo,dBaseI0,dBaseI1,dBaseI2,dBaseI3,
					dCiva1,dCiva2,dCiva3,dCreq1,dCreq2,dCreq3,dBase,dCiva,dCreq,dBaseR1,dBaseR2,dBaseR3;

			String cDos = " ";
			Cursor rdr1,rdr;

			// Only the amounts and counters below are reset. piNNum, piInd, piZplAlt, the rate
			// fields and the plFac, plAlb, plPed, plNE and dev flags carry over from earlier
			// calls.
			piFNum=0;
			pdFImp=0;pdFCob=0;pdFEfec=0;pdFBas=0;pdFIva=0;pdFReq=0;pdFBas0=0;
			pdFBasI1=0;pdFBasI2=0;pdFBasI3=0;pdFIva1=0;pdFIva2=0;pdFIva3=0;pdFBasR1=0;pdFBasR2=0;pdFBasR3=0;
			pdFReq1=0;pdFReq2=0;pdFReq3=0;pdFDev=0;
			piANum=0;
			pdAImp=0;pdACob=0;pdAEfec=0;pdABas=0;pdAIva=0;pdAReq=0;pdABas0=0;pdABas1=0;
			pdABas2=0;pdABas3=0;pdAIva1=0;pdAIva2=0;pdAIva3=0;pdAReq1=0;pdAReq2=0;pdAReq3=0;
			pdADev=0;
			piPNum=0;
			pdPImp=0;pdPCob=0;pdPBas=0;pdPIva=0;pdPReq=0;pdPBas0=0;pdPBas1=0;
			pdPBas2=0;pdPBas3=0;pdPIva1=0;pdPIva2=0;pdPIva3=0;pdPReq1=0;pdPReq2=0;pdPReq3=0;
			pdPDev=0;
			pdNImp=0;pdNBas=0;
			pdSUMPAG=0;pdSUMEFE=0;pdSUMDOC =0;
			cNomCli = "";
			iNumDoc=0;
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
			rdr1 = db.rawQuery(cQuery,null);
			if (rdr1.moveToFirst()){
				do{
					lNE = true;
					cNomCli = rdr1.getString(0);
					cDocu = MdShared.LPAD(cNomCli,40);
					cTipoDocu = rdr1.getString(8);
					cDocDoc = rdr1.getString(7).trim();
					cDos = rdr1.getString(6).trim();
					cDos = cDos.equals("1")?"*":" ";
					if(cDocDoc.trim().equals("Nota Entrega")) {
						lNE=false;
					}
					// Delivery notes ("Nota Entrega") are listed only when chkNE is ticked. Every
					// other document type is always listed.
					lNE = chkNE.isChecked() || lNE;

					if(lNE) {
						cNomCli = oAgente.getNomCli().trim().equals("1") ? rdr1.getString(13) : rdr1.getString(12);
						cNomCli = cNomCli.trim().equals(cNombre) ? rdr1.getString(12) : cNomCli;
						cNomCli = MdShared.RPAD(cNomCli, 50);
						cNomCli = Filtro(cNomCli);
						// A cancelled document adds zero and prints "Anulado" under PAGADO. It
						// still counts in iNumDoc and pdSUMDOC, but it is left out of the per-type
						// summaries.
						if (cDocDoc.trim().equals("Anulado")) {
							dPagado = 0;
							cPagado = "Anulado";
							dEfectivo = 0;
							cEfectivo = MdShared.Repite(" ", 11);
							dTOTALDOC = 0;
							cTotal = MdShared.Repite(" ", 11);
						} else {
							dPagado = rdr1.getFloat(18);
							// Si es una Devolucion invierto los valores
							dPagado = cTipoDocu.trim().equals("D") ? 0 - dPagado : dPagado;
							cPagado = MdShared.Repite(" ", 11);
							if (dPagado != 0) {
								cPagado = fFormataImp((dPagado), 7, 2);
							}
							dEfectivo = rdr1.getFloat(19);
							dEfectivo = cTipoDocu.trim().equals("D") ? 0 - dEfectivo : dEfectivo;
							cEfectivo = MdShared.Repite(" ", 11);
							if (dEfectivo != 0) cEfectivo = fFormataImp((dEfectivo), 7, 2);
							dTOTAL = 0;
							dBaseI0 = 0;
							dBaseI1 = 0;
							dBaseI2 = 0;
							dBaseI3 = 0;
							dCiva1 = 0;
							dCiva2 = 0;
							dCiva3 = 0;
							dBaseR1 = 0;
							dBaseR2 = 0;
							dBaseR3 = 0;
							dCreq1 = 0;
							dCreq2 = 0;
							dCreq3 = 0;
							cQuery1 = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
									"FROM PedidosIVA " +
									"WHERE  PedidosIVA.fcIvPed = ? " +
									"AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
									" AND PedidosIVA.fcIvSer = ? " +
									"AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
									" AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", rdr1.getInt(4)) +
									" AND PedidosIVA.fdIvNum = " + (String.format(Locale.getDefault(), "%f", rdr1.getFloat(5))).replace(",", ".");

							rdr = db.rawQuery(cQuery1, new String[] { String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2)) });
							if (rdr.moveToFirst()) {
								do {
									dBase = rdr.getFloat(0);
									dCiva = rdr.getFloat(1);
									dCreq = rdr.getFloat(2);
									dTOTAL = MdShared.Redondea(dTOTAL + dBase + dCiva + dCreq, 2);
									if (cTipoDocu.trim().equals("D")) {
										dBase = 0 - dBase;
										dCiva = 0 - dCiva;
										dCreq = 0 - dCreq;
									}
									if (rdr.getInt(3) == 0) {
										dBaseI0 += dBase;
									}
									if (rdr.getInt(3) == 1) {
										// The rate fields are not per document. They keep the last
										// percentage read for this type across all documents, and
										// the invoice breakdown prints that value.
										pdPorI1 = rdr.getFloat(4);
										pdPorR1 = rdr.getFloat(5);
										dBaseI1 += dBase;
										dCiva1 += dCiva;
										// The surcharge base counts only the rows that carry a
										// surcharge amount. For example, 100 with surcharge plus
										// 50 without gives a surcharge base of 100 and a VAT base
										// of 150.
										if (dCreq != 0) {
											dBaseR1 += dBase;
										}
										dCreq1 += dCreq;
									}
									if (rdr.getInt(3) == 2) {
										pdPorI2 = rdr.getFloat(4);
										pdPorR2 = rdr.getFloat(5);
										dBaseI2 += dBase;
										dCiva2 += dCiva;
										if (dCreq != 0) {
											dBaseR2 += dBase;
										}
										dCreq2 += dCreq;
									}
									if (rdr.getInt(3) == 3) {
										pdPorI3 = rdr.getFloat(4);
										pdPorR3 = rdr.getFloat(5);
										dBaseI3 += dBase;
										dCiva3 += dCiva;
										if (dCreq != 0) {
											dBaseR3 += dBase;
										}
										dCreq3 += dCreq;
									}
								} while (rdr.moveToNext());
							}
							rdr.close();

							// The document total is the VAT lines plus the fdFinImp, fdFinCiva,
							// fdFinCreq and fdFianza columns, all unsigned, so that one flip on
							// the next line turns the whole return negative.
							dTOTALDOC = dTOTAL + rdr1.getFloat(14) + rdr1.getFloat(15) + rdr1.getFloat(16) + rdr1.getFloat(17);
							dTOTALDOC = cTipoDocu.trim().equals("D") ? 0 - dTOTALDOC : dTOTALDOC;
							// DATOS PARA RESUMEN
							if (cDocDoc.trim().equals("Factura")) {
								plFac = true;
								piFNum++;
								// The running total is rounded to 2 decimals before each addition,
								// which keeps float drift from piling up across documents.
								pdFImp = MdShared.Redondea(pdFImp, 2) + dTOTALDOC;
								pdFCob = MdShared.Redondea(pdFCob, 2) + dPagado;
								pdFEfec = MdShared.Redondea(pdFEfec, 2) + dEfectivo;
								pdFBas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
								pdFIva += dCiva1 + dCiva2 + dCiva3;
								pdFReq += dCreq1 + dCreq2 + dCreq3;
								pdFBas0 += dBaseI0;
								pdFBasI1 += dBaseI1;
								pdFBasI2 += dBaseI2;
								pdFBasI3 += dBaseI3;
								pdFIva1 += dCiva1;
								pdFIva2 += dCiva2;
								pdFIva3 += dCiva3;
								pdFBasR1 += dBaseR1;
								pdFBasR2 += dBaseR2;
								pdFBasR3 += dBaseR3;
								pdFReq1 += dCreq1;
								pdFReq2 += dCreq2;
								pdFReq3 += dCreq3;
								if (cTipoDocu.trim().equals("D")) {
									plFDev = true;
									pdFDev += dTOTALDOC;
								}
							}
							if (cDocDoc.trim().equals("Albaran")) {
								plAlb = true;
								piANum++;
								pdAImp = MdShared.Redondea(pdAImp, 2) + dTOTALDOC;
								pdACob = MdShared.Redondea(pdACob, 2) + dPagado;
								pdAEfec = MdShared.Redondea(pdAEfec, 2) + dEfectivo;
								pdABas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
								pdAIva += dCiva1 + dCiva2 + dCiva3;
								pdAReq += dCreq1 + dCreq2 + dCreq3;
								pdABas0 += dBaseI0;
								pdABas1 += dBaseI1;
								pdABas2 += dBaseI2;
								pdABas3 += dBaseI3;
								pdAIva1 += dCiva1;
								pdAIva2 += dCiva2;
								pdAIva3 += dCiva3;
								pdAReq1 += dCreq1;
								pdAReq2 += dCreq2;
								pdAReq3 += dCreq3;
								if (cTipoDocu.trim().equals("D")) {
									plADev = true;
									pdADev += dTOTALDOC;
								}
							}
							// Orders keep no cash (efectivo) total.
							if (cDocDoc.trim().equals("Pedido")) {
								plPed = true;
								piPNum++;
								pdPImp = MdShared.Redondea(pdPImp, 2) + dTOTALDOC;
								pdPCob = MdShared.Redondea(pdPCob, 2) + dPagado;
								pdPBas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
								pdPIva += dCiva1 + dCiva2 + dCiva3;
								pdPReq += dCreq1 + dCreq2 + dCreq3;
								pdPBas0 += dBaseI0;
								pdPBas1 += dBaseI1;
								pdPBas2 += dBaseI2;
								pdPBas3 += dBaseI3;
								pdPIva1 += dCiva1;
								pdPIva2 += dCiva2;
								pdPIva3 += dCiva3;
								pdPReq1 += dCreq1;
								pdPReq2 += dCreq2;
								pdPReq3 += dCreq3;
								if (cTipoDocu.trim().equals("D")) {
									plPDev = true;
									pdPDev += dTOTALDOC;
								}
							}
							// Delivery notes keep only their count, total and base, with no VAT
							// breakdown.
							if (cDocDoc.trim().equals("Nota Entrega")) {
								plNE = true;
								piNNum++;
								pdNImp = MdShared.Redondea(pdNImp, 2) + dTOTALDOC;
								pdNBas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
							}
							cTotal = MdShared.Repite(" ", 11);
							if (dTOTALDOC != 0) cTotal = fFormataImp((dTOTALDOC), 7, 2);
						}
						if (!plSoloLee) {
							// The column header is written only before the first listed document.
							if (iNumDoc == 0) {
								cDatoSQL = "           DOCUMENTO           TOTAL   PAGADO  EFECTIVO ";
								piInd++;
								gestorIMP.GrabaTmp("L",piInd,"s",cDatoSQL,"DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","", "", "",0);
								// piZplAlt grows by 30 for each line passed to GrabaTmp. Keep it
								// in step whenever a line is added or removed.
								piZplAlt = piZplAlt + 30 ;
							}
							if (chkNombre.isChecked()) {
								cDatoSQL = Filtro(cNomCli);
								// A name longer than 46 characters is cut to 46, and a shorter one
								// is padded to 46. Either way the line is 48 characters wide with
								// its surrounding spaces.
								cDatoSQL = (cDatoSQL.length() > 46) ? " " + cDatoSQL.substring(0, 46) + " " : " " + MdShared.RPAD(cDatoSQL, 46) + " ";
								piInd++;
								gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, cDatoSQL, "", "", "", "", "", "", "", "", 0);
								piZplAlt = piZplAlt + 30;
							}
							piInd++;
							// The order code keeps characters 17 to 39 (23 chars), or 18 to 39 (22
							// chars) when the row is flagged with "*".
							if (cDocu.length() > 23) cDocu = (cDos.equals("*")) ? cDocu.substring(18, 40) : cDocu.substring(17, 40);
							cTotal = MdShared.RPAD(cTotal, 8);
							cPagado = MdShared.RPAD(cPagado, 8);
							cEfectivo = MdShared.RPAD(cEfectivo, 8);

							// Each amount is padded, then cut to 8 characters, then right-aligned.
							// A value wider than 8 loses its trailing characters.
							if (cTotal.length() > 8) {
								cTotal = cTotal.substring(0, 8);
							}
							if (cPagado.length() > 8) {
								cPagado = cPagado.substring(0, 8);
							}
							if (cEfectivo.length() > 8) {
								cEfectivo = cEfectivo.substring(0, 8);
							}
							cTotal = MdShared.LPAD(cTotal, 8);
							cPagado = MdShared.LPAD(cPagado, 10);
							cEfectivo = MdShared.LPAD(cEfectivo, 10);

							// The widths add up to 1 + 23 + 8 + 10 + 10 = 52 for an unflagged row,
							// so the padding below is normally zero. A "*" row is 51 and gets one
							// space.
							cDatoSQL = cDos + cDocu + cTotal + cPagado + cEfectivo;
							cDatoSQL += MdShared.Repite(" ", 52 - cDatoSQL.length());
							gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,cDos + cNombre + cDocu, cTotal,cPagado,cEfectivo,"","","","", "",0);
							piZplAlt = piZplAlt + 30;
						}
						iNumDoc++;
						dT1 = MdShared.Redondea(dT1 + dTOTALDOC, 2);
						dT2 = MdShared.Redondea(dT2 + dPagado, 2);
						dT3 = MdShared.Redondea(dT3 + dEfectivo, 2);
						// These totals include every listed document of any type, and cancelled
						// ones add zero.
						pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + dPagado;
						pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + dEfectivo;
						pdSUMDOC += 1;
					}
				}while (rdr1.moveToNext());
			}
			rdr1.close();

			// The totals line is written only when at least one document was listed.
			if (iNumDoc != 0 && !plSoloLee) {
				piInd++;
				cDatoSQL = MdShared.Repite(" ", 22) + MdShared.Repite("-", 26);
				gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,"","","","","","","", "","",0);
				piZplAlt = piZplAlt + 30;
				cT1 = MdShared.Repite(" ", 11);
				cT2 = MdShared.Repite(" ", 11);
				cT3 = MdShared.Repite(" ", 11);
				if (dT1 != 0) cT1 = fFormataImp(dT1, 7, 2);
				if (dT2 != 0) cT2 = fFormataImp(dT2, 7, 2);
				if (dT3 != 0) cT3 = fFormataImp(dT3, 7, 2);
				cT1 = MdShared.RPAD(cT1, 8);
				cT2 = MdShared.RPAD(cT2, 8);
				cT3 = MdShared.RPAD(cT3, 8);

				if (cT1.length() > 8) {
					cT1 = cT1.substring(0, 8);
				}
				if (cT2.length() > 8) {
					cT2 = cT2.substring(0, 8);
				}
				if (cT3.length() > 8) {
					cT3 = cT3.substring(0, 8);
				}
				cT1 = MdShared.LPAD(cT1, 8);
				cT2 = MdShared.LPAD(cT2, 10);
				cT3 = MdShared.LPAD(cT3, 10);

				cDatoSQL = "Documentos " + String.format(Locale.getDefault(), "%2d", iNumDoc);
				cDatoSQL = cDatoSQL.trim() + "  TOTALES " + cT1 + cT2 + cT3;
				piInd++;
				cDatoSQL = MdShared.RPAD(cDatoSQL, 48);
				gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,"Documentos " + String.format(Locale.getDefault(), "%2d", iNumDoc),cT1,cT2,cT3,"","","","","",0);
				piZplAlt = piZplAlt + 30;
			}

			// Desglose de Bases en Factura
			if (chkDesgloBas.isChecked() && plFac && !plSoloLee) {
				piInd++;
				cDatoSQL = MdShared.Repite("=", 11) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 12);
				gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,"T", "DESGLOSE BASES FACTURAS","","","","","","","",0);
				piZplAlt = piZplAlt + 30 ;
				piInd++;
				cDatoSQL = " TIP BASE   %IVA  IMP.IVA  BASE   %REQ  IMP.REQ ";
				gestorIMP.GrabaTmp("L",piInd,"s",cDatoSQL,"R","TIP", "BASE", "%IVA", "IMP.IVA", "BASE", "%REQ", "REQ","",0);
				piZplAlt = piZplAlt + 30;
				if (pdFBas0 != 0) {
					cDatoSQL = "Exto." + fFormataImp(pdFBas0, 4, 2);
					piInd++;
					cDatoSQL = MdShared.LPAD(cDatoSQL, 47) + " ";
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "","","","","","","","","",0);
					piZplAlt = piZplAlt + 30;
				}
				if (pdFBasI1 != 0) {
					// Every field is cut to a fixed width: 5 + 7 + 6 + 9 + 7 + 6 + 8 = 48
					// characters.
					cDatoSQL = " (1) " + MdShared.LPAD(fFormataImp(pdFBasI1, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 9).substring(0, 9) + MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 8).substring(0, 8);
					piInd++;
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "D","(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2), fFormataImp(pdPorR1, 2, 2), fFormataImp(pdFReq1, 4, 2), "",0);
					piZplAlt = piZplAlt + 30;
				}
				if (pdFBasI2 != 0) {
					cDatoSQL = " (2) " + MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 9).substring(0, 9) + MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 8).substring(0, 8);
					piInd++;
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "D","(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2), fFormataImp(pdPorR2, 2, 2), fFormataImp(pdFReq2, 4, 2), "",0);
					piZplAlt = piZplAlt + 30;
				}
				if (pdFBasI3 != 0) {
					cDatoSQL = " (3) " + MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 9).substring(0, 9) + MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 8).substring(0, 8);
					piInd++;
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "D","(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2), fFormataImp(pdPorR3, 2, 2), fFormataImp(pdFReq3, 4, 2), "",0);
					piZplAlt = piZplAlt + 30;
				}
			}
		}
		catch (Exception e)
		{
		   	// Any failure stops the pass and only shows the message, so the totals keep whatever
		   	// had been accumulated up to that point.
		   	Aviso(e.getMessage());
		}
	}

}
