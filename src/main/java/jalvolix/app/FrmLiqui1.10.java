package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

public class FrmLiqui1 extends Fragment {
	//region Variables/Propiedades
	private GestorTmpW gestorTMPW;
	private GestorTmpImp gestorIMP;
	private Agente oAgente;
	private SQLiteDatabase db;
	private int piInd;
	private int piDeciCan; 				//Numero de decimales a imprimir en las cantidades
	private CheckBox chkP, chkF, chkNE, chkA;
	private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm;
	//endregion
	private void CaducadoEpson() {
		//Detalle de Articulos. Caducado Epson
		String cQuery="", cQuery1="", cEnvio="", cEnvio1="", cEnvio2="";
		String cCod="", cCod1="", cNom="", cNom1="";
		String cTipoDocu="", cTitulo="";
		String cAgru="", cResto="", cCantidad="";
		String cDocDoc="";
		String cRecu;

		float dAgru=0, dResto=0;
		float dCanV=0, dCanD=0, dCan=0;
		float dDivisor=0;
		int iUnd=0;
		boolean lOk=true;

		// Detail of non-recoverable articles. It uses the same flow as the sold report but keeps
		// only non-recoverable quantities and prints 40-column lines.
		try {

			int iUSUCod=0;
			boolean lUSUImpPress=false;

			//Borro la tabla de Trabajo
			gestorTMPW.Acerado();

			//Recorro pedidos
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
					"FROM PedidosCab " +
					"ORDER BY fcFechaMov, fcHoraMov";
			Cursor rdr1 =db.rawQuery(cQuery, null);

			if(rdr1.moveToFirst()) {

				do {
					lOk = true;
					iUnd = 0;
					cDocDoc = rdr1.getString(7);
					cTipoDocu = rdr1.getString(8);
					// A document type that matches none of the four names is always included.
					if (cDocDoc.trim().equals("Pedido") && !chkP.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Factura") && !chkF.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Albaran") && !chkA.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked()) {
						lOk = false;
					}

					if (lOk) {
						cQuery1 = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea " +
								"FROM PedidosLin " +
								"WHERE PedidosLin.fcPed = ?" +
								" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
								" AND PedidosLin.fcSer = ?" +
								" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
								" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
								" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
								" ORDER BY fiLinea, fiSubLinea ";
						// Order and series go in as bind arguments; the numeric keys are formatted
						// into the text above.
						Cursor rdr2 = db.rawQuery(cQuery1, new String[] {String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});

						if (rdr2.moveToFirst()) {
							do {
								lOk = true;
								if ((rdr2.getInt(14) == 2) || (rdr2.getInt(15) == 2)) {
									if (rdr2.getInt(16) != 0) {
										lOk = false;
									}
								}

								// Lines with code "***" never reach the work table.
								if (lOk && !rdr2.getString(0).trim().equals("***")) {
									dCanV = 0;
									dCanD = 0;
									cRecu = rdr2.getString(4);

									// Only non-recoverable goods count here. On a "V" document
									// that means a negative quantity not marked "R". On any other
									// document it is every line not marked "R", with units
									// sign-flipped.
									if (cTipoDocu.trim().equals("V")) {
										if (rdr2.getFloat(2) < 0 && !cRecu.trim().equals("R")) {
											dCanD = rdr2.getFloat(2);
											iUnd = rdr2.getInt(3);
										}
									} else {
										if (!cRecu.trim().equals("R")) {
											dCanD = rdr2.getFloat(2);
											iUnd = 0 - rdr2.getInt(3);
										}
									}

									int id3 = gestorTMPW.siguienteID();

									//Grabo en el tmpW
									gestorTMPW.ActuW(
										id3, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5), dCanV, dCanD,
										rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9),
										rdr2.getFloat(10), iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13)
									);

								}
							} while(rdr2.moveToNext());
						}

						rdr2.close();
						} //if (lok)
					} while(rdr1.moveToNext());
				}
			rdr1.close();


			//Impresion
			int iNum = 0;
			cQuery1 = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
					  "FROM TmpW " +
					  "ORDER BY fiWFam, fiWSubf, fcWCod";
			Cursor rdr1a = db.rawQuery(cQuery1, null);

			if (rdr1a.moveToFirst()) {
				do {
					dCan = 0;
					dAgru = 0;
					dResto = 0;
					// Title and headers are written only before the first detail row, so an empty
					// work table prints no title, headers or total.
					if (iNum == 0) {
						cAgru="";
						if (rbUCsm.isChecked()) {
							cAgru = "U.Cs";
						}
						if (rbUCom.isChecked()) {
							cAgru = "U.Co";
						}
						if (rbULog.isChecked()) {
							cAgru = "U.Lo";
						}
						if (rbUAlm.isChecked()) {
							cAgru = "U.Al";
						}
						// The title has 11 + 17 + 12 = 40 characters, the same as the printed line
						// width.
						cTitulo = MdShared.Repite("=", 11) + "(NO RECUPERABLES)" + MdShared.Repite("=", 12);
						cEnvio = cTitulo;
						// piInd is never reset here, so these rows continue after whatever was
						// written before.
						piInd++;

						gestorIMP.GrabaTmp("N",piInd,"",cEnvio,"T","(NO RECUPERABLES)", "", "", "", "", "", "","", 0);

						// The first two characters of the agent line give the code width, and
						// position 21 set to "1" adds the presentation suffix. A line shorter than
						// 22 characters throws and ends the report through the catch below.
						iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
						if(oAgente.getLIN().substring(21, 22).trim().equals("1")) lUSUImpPress=true;
						cCod = MdShared.RPAD("ARTICULO", iUSUCod).substring(0, iUSUCod);
						if(lUSUImpPress) cCod = cCod + " ";
						cNom = "DESCRIPCION";
						if (cNom.length() > 24) {
								cNom1 = cNom.substring(0, 24);
						} else {
								cNom1 = cNom.trim() + MdShared.Repite(" ", 24 - cNom.length());
						}
						cResto=" RESTO ";
						cCantidad="  TOTAL";
						cEnvio1 = cNom1 + cAgru + cResto + cCantidad;
						cEnvio = cEnvio1;
						if (cEnvio.length() > 40) {
							cEnvio = cEnvio.substring(0, 40);
						}
						cEnvio = cEnvio + MdShared.Repite(" ",40 - cEnvio.length());
						piInd++;
						if (cEnvio.length() > 40) {
							cEnvio2 = cEnvio.substring(0, 40);
							gestorIMP.GrabaTmp("Q",piInd,"s",cEnvio2,cCod + " " + cNom1,cAgru,cResto,cCantidad, "","", "", "","",0);
						}
					}

					boolean lNeg = false;

					// The code is padded and then cut to exactly the configured width, so the
					// columns stay aligned.
					cCod = MdShared.RPAD(rdr1a.getString(0).trim(), iUSUCod);
					cCod1 = cCod.substring(0, iUSUCod);
					if (lUSUImpPress) {
						// The presentation is added as three digits, for example "ABC/007".
						cCod1 = cCod1 + "/" + String.format(Locale.getDefault(), "%03d", rdr1a.getInt(1));
					}

					cNom = rdr1a.getString(2).trim();
					// The description always ends up exactly 25 characters wide.
					if (cNom.length() > 25) {
						cNom = cNom.substring(0, 25);
					} else {
						cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
					}

					// The net quantity is sold minus returned.
					dCan = (rdr1a.getFloat(3) - rdr1a.getFloat(4));
					// Type "2" articles are not grouped; the rest column shows the stored units
					// instead.
					if (!rdr1a.getString(8).trim().equals("2")) {
						if (rbUCsm.isChecked()) {
							// The divisor is the running product of the unit multipliers. For
							// example, multiplier 6 and commercial unit 4 give 24 for U.Co, so 50
							// units print as 2 and a rest of 2.
							dDivisor = rdr1a.getFloat(9);
						}
						if (rbUCom.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11);
						}
						if (rbULog.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12);
						}
						if (rbUAlm.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12) * rdr1a.getFloat(13);
						}
						// The split is done on the absolute value and the sign is put back on all
						// three parts. For example, -25 with divisor 12 gives 25, 2 and 1, then
						// -25, -2 and -1.
						if (dDivisor != 0) {
							if (dCan < 0) {
								lNeg = true;
								dCan = 0 - dCan;
							}
							dAgru = TruncaENT(dCan / dDivisor);
							dResto = dCan % dDivisor;
							if (lNeg) {
								dCan = 0 - dCan;
								dAgru = 0 - dAgru;
								dResto = 0 - dResto;
							}
						}

					} else {
						iUnd = rdr1a.getInt(10);
						dAgru = 0;
						dResto = iUnd;
					}
					if (dAgru == 0) {
						cAgru = "    ";
					} else {
						// The group count is rounded before formatting. A float formats with a
						// decimal point, so 2 prints as " 2.0".
						dAgru = MdShared.Redondea(dAgru, 0);
						cAgru = String.format(Locale.getDefault(), "%4s", dAgru);
					}

					if (dResto == 0) {
						cResto = "        ";
						} else {
						cResto = fFormataImp(dResto, 4, 2);
					}

					cCantidad = fFormataImp(dCan, 4, piDeciCan);

					// These column widths add up to 48 (23 + 8 + 8 + 9). The printed text is then
					// limited to 40, while the separate fields keep the full values.
					cNom=MdShared.RPAD(cNom,23);
					cAgru=MdShared.RPAD(cAgru,8);
					cResto=MdShared.RPAD(cResto,8);
					cCantidad=MdShared.RPAD(cCantidad,9);

					cEnvio = cNom + cAgru + cResto + cCantidad;
					if (cEnvio.length() > 48) {
						cEnvio1 = cEnvio.substring(0, 48);
					} else {
						cEnvio1 = cEnvio;
					}
					piInd++;
					iNum++;
					if (cEnvio1.length() > 40) {
						cEnvio1 = cEnvio1.substring(0, 40);
					}
					gestorIMP.GrabaTmp("Q",piInd,"",cEnvio1,cCod1 + " " + cNom,cAgru,cResto,cCantidad,"","", "", "","",0);

				} while (rdr1a.moveToNext());
			}

			rdr1a.close();
			// The article count line is written only when at least one detail row was printed, for
			// example "Articulos    7".
			if (iNum != 0) {
				cEnvio = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
				piInd++;
				if (cEnvio.length() > 40) {
					cEnvio = cEnvio.substring(0, 40);
				}
				gestorIMP.GrabaTmp("Q",piInd,"",cEnvio,"Articulos",String.format(Locale.getDefault(), "%4d", iNum),"","","","","","","",0);
			}

		}catch (Exception e) {
			// Any exception ends the report, and rows already written to the print table stay
			// there.
			Aviso(e.getMessage());
		}
	}//private void CaducadoEpson()
	/**
	 * Detail of articles sold. It fills TmpW from the filtered orders, then writes 60-column lines
	 * grouped by the selected unit to the print table.
	 */
	private void CargaART() {
		//Detalle de Articulos vendidos
		String cQuery="", cQuery1="", cEnvio="", cEnvio1="";
		String cCod="", cCod1="", cNom="", cNom1="";
		String cTitulo="";
		String cAgru1="", cAgru="", cResto="", cCantidad="";
		String cDocDoc="", cTipoDocu="";

		float dAgru=0, dResto=0;
		float dCanV=0, dCanD=0, dCan=0;
		float dDivisor=0;
		int iUnd=0;
		boolean lOk=true;

		try {
			int iUSUCod=0;
			boolean lUSUImpPress=false;
			//Borro la tabla de Trabajo
			gestorTMPW.Acerado();

			//Recorro pedidos
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
					"FROM PedidosCab " +
					"ORDER BY fcFechaMov, fcHoraMov";
			Cursor rdr1 =db.rawQuery(cQuery, null);


			if(rdr1.moveToFirst()) {

				do {
					lOk = true;
					iUnd = 0;
					cDocDoc = rdr1.getString(7);
					cTipoDocu = rdr1.getString(8);
					if (cDocDoc.trim().equals("Pedido") && !chkP.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Factura") && !chkF.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Albaran") && !chkA.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked()) {
						lOk = false;
					}

					if (lOk) {
						cQuery1 = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea " +
								"FROM PedidosLin " +
								"WHERE PedidosLin.fcPed = ?" +
								" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
								" AND PedidosLin.fcSer = ?" +
								" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
								" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
								" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
								" ORDER BY fiLinea, fiSubLinea ";
						Cursor rdr2 = db.rawQuery(cQuery1, new String[] {String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});

						if (rdr2.moveToFirst()) {
							do {
								lOk = true;
								if ((rdr2.getInt(14) == 2) || (rdr2.getInt(15) == 2)) {
									if (rdr2.getInt(16) != 0) {
										lOk = false;
									}
								}

								if (lOk && !rdr2.getString(0).trim().equals("***")) {
									dCanV = 0;
									dCanD = 0;

									// On a "V" document a positive quantity is always counted as
									// sold, and a zero or negative one only when marked "R". On
									// other documents only "R" lines count, as returns with units
									// sign-flipped.
									if (cTipoDocu.trim().equals("V")) {
										if (rdr2.getFloat(2) > 0) {
											dCanV = rdr2.getFloat(2);
											iUnd = rdr2.getInt(3);
										} else {
											if (rdr2.getString(4).trim().equals("R")) {
												dCanV = rdr2.getFloat(2);
												iUnd = rdr2.getInt(3);
											}
										}
									} else {
										if (rdr2.getString(4).trim().equals("R")) {
											dCanD = rdr2.getFloat(2);
											iUnd = 0 - rdr2.getInt(3);
										}
									}


								// Every kept line writes a row, even when both quantities stayed
								// 0.
								int id3 = gestorTMPW.siguienteID();

								//Grabo en el tmpW
									gestorTMPW.ActuW(
										id3, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5), dCanV, dCanD,
										rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9),
										rdr2.getFloat(10), iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13)
									);
								}
							} while(rdr2.moveToNext());
						}

						rdr2.close();
						} //if (lok)
					} while(rdr1.moveToNext());
				}
			rdr1.close();

			//Impresion
			cTitulo="";
			int iNum = 0;
			cQuery1 = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
					  "FROM TmpW " +
					  "ORDER BY fiWFam, fiWSubf, fcWCod";
			Cursor rdr1a = db.rawQuery(cQuery1, null);

			if (rdr1a.moveToFirst()) {
				do {
					dCan = 0;
					dAgru = 0;
					dResto = 0;
					// This is reset on every row, so a zero group count prints blanks instead of
					// the previous value.
					cAgru="    ";
					if (iNum == 0) {
						cAgru1="";
						if (rbUCsm.isChecked()) {
							cAgru1 = "U.Cs";
						}
						if (rbUCom.isChecked()) {
							cAgru1 = "U.Co";
						}
						if (rbULog.isChecked()) {
							cAgru1 = "U.Lo";
						}
						if (rbUAlm.isChecked()) {
							cAgru1 = "U.Al";
						}
						// The title has 20 + 20 + 20 = 60 characters, the same as the width of the
						// detail lines.
						cTitulo = MdShared.Repite("=", 20) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 20);
						cEnvio = cTitulo;
						piInd++;
						gestorIMP.GrabaTmp("N",piInd,"",cEnvio,"T","ARTICULOS VENDIDOS", "", "", "", "", "", "","", 0);

						iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
						if(oAgente.getLIN().substring(21, 22).trim().equals("1")) lUSUImpPress=true;
						cCod = MdShared.RPAD("ARTICULO", iUSUCod).substring(0, iUSUCod);
						if(lUSUImpPress) cCod = cCod + "    ";
						cNom = "DESCRIPCION";
						if (cNom.length() > 25) {
							cNom1 = cNom.substring(0, 25);
						} else {
							cNom1 = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
						}
						cResto=" RESTO ";
						cCantidad="  TOTAL";
						cEnvio1 = cCod + " " + cNom1 + " " + cAgru1 + " " + cResto + " " + cCantidad;
						if (cEnvio1.length() > 60) {
							cEnvio1 = cEnvio1.substring(0, 60);
						}
						piInd++;
						gestorIMP.GrabaTmp("N",piInd,"s",cEnvio1,cCod + " " + cNom1,cAgru1,cResto,cCantidad, "","", "", "","",0);
					}

					boolean lNeg = false;

					cCod = MdShared.RPAD(rdr1a.getString(0).trim(), iUSUCod);
					cCod1 = cCod.substring(0, iUSUCod);
					if(lUSUImpPress) {
						cCod1 = cCod1 + "/" + String.format(Locale.getDefault(), "%03d", rdr1a.getInt(1));
					}

					cNom = rdr1a.getString(2).trim();
					if (cNom.length() > 25) {
						cNom = cNom.substring(0, 25);
					} else {
						cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
					}

					dCan = (rdr1a.getFloat(3) - rdr1a.getFloat(4));
					if (!rdr1a.getString(8).trim().equals("2")) {
						if (rbUCsm.isChecked()) {
							dDivisor = rdr1a.getFloat(9);
						}
						if (rbUCom.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11);
						}
						if (rbULog.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12);
						}
						if (rbUAlm.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12) * rdr1a.getFloat(13);
						}
						if (dDivisor != 0) {
							if (dCan < 0) {
								lNeg = true;
								dCan = 0 - dCan;
							}
							dAgru = TruncaENT(dCan / dDivisor);
							dResto = dCan % dDivisor;
							if (lNeg) {
								dCan = 0 - dCan;
								dAgru = 0 - dAgru;
								dResto = 0 - dResto;
							}
						}

					} else {
						iUnd = rdr1a.getInt(10);
						dAgru = 0;
						dResto = iUnd;
					}


					if (dAgru != 0) {
						dAgru = MdShared.Redondea(dAgru, 0);
						cAgru = String.format(Locale.getDefault(), "%4s", dAgru);
					}

					if (dResto == 0) {
						cResto = "        ";
					} else {
						cResto = fFormataImp(dResto, 4, 2);
					}

					cCantidad = fFormataImp(dCan, 4, piDeciCan);

					cEnvio = cCod1 + " " + cNom + " " + cAgru + " " + cResto + " " + cCantidad;

					if (cEnvio.length() > 60) {
						cEnvio = cEnvio.substring(0, 60);
					}
					piInd++;
					iNum++;
					gestorIMP.GrabaTmp("N",piInd,"",cEnvio,cCod1 + " " + cNom,cAgru,cResto,cCantidad,"","", "", "","",0);

				} while (rdr1a.moveToNext());
			}

			rdr1a.close();
			if (iNum != 0) {
				cEnvio = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
				piInd++;
				gestorIMP.GrabaTmp("N",piInd,"",cEnvio,"Articulos",String.format(Locale.getDefault(), "%4d", iNum),"","","","","","","",0);
			}


		}catch (Exception e) {
			Aviso(e.getMessage());
		}
	}//private void CargaART()
}
