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

/**
 * Fragment that builds the sold-articles settlement listing from the document tables and queues
 * its print lines through gestorIMP.
 */
public class FrmLiqui1 extends Fragment {

	private CheckBox chkP;
    private CheckBox chkF;
    private CheckBox chkA;
    private CheckBox chkNE;
    private RadioButton rbUCsm;
    private RadioButton rbUCom;
    private RadioButton rbULog;
    private RadioButton rbUAlm;

    private Agente oAgente;
	private SQLiteDatabase db;
	private GestorTmpImp gestorIMP;
	private GestorTmpW   gestorTMPW;
	private int    piInd, piDeciCan, piZplAlt = 0;



    //============================================================================================
    private void CargaART2(){
        // Gathers lines of the selected document types into TmpW, then prints one row per TmpW row
        // with a header and an article count.
        String cQuery = "", cCod = "", cNom = "", cAgru = "", cResto = "", cCantidad = "", cDocDoc = "", cTipoDocu= "";
        String cEnvio = "", cCod1 = "", cEnvio1 = "", cSeparador = "=";
        Cursor rdr1 = null, rdr2 = null;
        boolean lOk = false, lContinua = false, lNeg = false, lUSUImpPress = false;
        float dCanV = 0, dCanD = 0, dCan = 0, dDivi = 0, dAgru = 0, dResto = 0;
        int iNum = 0, id = 0, iUSUCod = 0, iUnd = 0;

        try{
	        gestorTMPW.Acerado();
			// 7.-------------------------------------------------------------------------------------------------
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc";
			cQuery += " FROM PedidosCab";
			cQuery += " ORDER BY fcFechaMov, fcHoraMov";
			rdr1 = this.db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					// Posibles Documentos que se pueden Liquidar
					lOk = true;
					// Las unidades solo se reinician por documento
					iUnd = 0;
					cDocDoc = rdr1.getString(7);
					cTipoDocu = rdr1.getString(8);
					
					// Only these four document kinds can be filtered out; any other fcDocDoc value
					// is always included.
					if(cDocDoc.trim().equals("Pedido") && !chkP.isChecked())          { lOk = false; }
					if(cDocDoc.trim().equals("Factura") && !chkF.isChecked())         { lOk = false; }
					if(cDocDoc.trim().equals("Albaran") && !chkA.isChecked())         { lOk = false; }
					if(cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked())     { lOk = false; }
					
					if(lOk) {
						cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea";
						cQuery += " FROM PedidosLin";
						cQuery += " WHERE PedidosLin.fcPed = '";
						cQuery += rdr1.getString(0) + "' AND PedidosLin.fiEje = ";
	 					// The year is written with four digits, so 7 becomes 0007.
	 					cQuery += String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) + " AND PedidosLin.fcSer = '";
	 					cQuery += rdr1.getString(2) + "' AND PedidosLin.fiCen = ";
	 					cQuery += String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) + " AND PedidosLin.fiTer = ";
	 					cQuery += String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) + " AND PedidosLin.fdNum = ";
	 					// Under a locale whose decimal separator is a comma, %f yields 123,000000,
	 					// which would break the SQL; the replace turns it into 123.000000.
	 					cQuery += String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".");
						cQuery += " ORDER BY fiLinea, fiSubLinea ";
						// 7.1.----------------------------------------------------------------------------------------
						rdr2 = this.db.rawQuery(cQuery, null);
						if (rdr2.moveToFirst()) {
							do {
								// fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm
								// 0           1        2      3      4       5       6       7       8      9        10      11      12      13
								lContinua = true;
								// Se saltan las sublineas de oferta o promocion de tipo 2
								if ((rdr2.getInt(14) == 2 || rdr2.getInt(15) == 2) && rdr2.getInt(16) != 0 ) { lContinua = false; }
								
								// Lines whose article code is *** are never copied to TmpW.
								if (lContinua &&  !rdr2.getString(0).trim().equals("***")) {
									// --------------------------- CUIDADO CON DATOS DE LA LINEA (PRESENTACION ...)---------------------------------------
									dCanV = 0; dCanD = 0;
									// Sales count positive quantities, or any quantity when fcRecu
									// is R; returns count only R lines, with units negated.
									if (cTipoDocu.trim().equals("V")) { // Todo menos Devoluciones
										if (rdr2.getFloat(2) > 0) { dCanV = rdr2.getFloat(2); iUnd = rdr2.getInt(3); }
										// Con RECU = "R" tambien se cuenta aunque no sea positivo
										if (rdr2.getString(4).trim().equals("R")) { dCanV = rdr2.getFloat(2); iUnd = rdr2.getInt(3); }
									} else {    // Devoluciones
										if (rdr2.getString(4).trim().equals("R")) {
											dCanD = rdr2.getFloat(2); iUnd = 0 - rdr2.getInt(3);
										}
									}

									// Busco id a añadir
									id = this.gestorTMPW.siguienteID();
									this.gestorTMPW.ActuW(id, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5),
										dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6),
										rdr2.getString(9), rdr2.getFloat(10), iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
								}
							} while (rdr2.moveToNext());
						}
						rdr2.close();
					}
				} while (rdr1.moveToNext());
			}
			rdr1.close();
			
			iNum = 0;
			cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm";
			cQuery += " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
			rdr1 = this.db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					// ------------------------------------ TITULO Y RAYA -------------------------------------------
					if (iNum == 0) {
						cAgru = "";
						if (this.rbUCsm.isChecked()) { cAgru = "U.Cs    "; }
						if (this.rbUCom.isChecked()) { cAgru = "U.Co    "; }
						if (this.rbULog.isChecked()) { cAgru = "U.Lo    "; }
						if (this.rbUAlm.isChecked()) { cAgru = "U.Al    "; }
						cEnvio = "";
						cEnvio += MdShared.Repite(cSeparador, 14) + "(ARTICULOS VENDIDOS)" + MdShared.Repite(cSeparador, 14);
					    this.gestorIMP.GrabaTmp("N", ++piInd, "", cEnvio, "T", "ARTICULOS VENDIDOS",  "", "", "", "", "", "", "", 0);
						piZplAlt   +=  30;
						
						// The code width comes from the first two characters of LIN, and position
						// 21 holds the pack flag; a LIN shorter than 22 characters throws and ends
						// in the catch below.
						iUSUCod = this.StringToInteger(this.oAgente.getLIN().substring(0, 2));

						if(this.oAgente.getLIN().substring(21, 22).trim().equals("1")) { lUSUImpPress = true; }
						
						cCod = MdShared.RPAD("ARTICULO", iUSUCod).substring(0, iUSUCod);

						// Four spaces match the width of the "/NNN" pack suffix added to each
						// article code.
						if (lUSUImpPress) { cCod = cCod + "    "; }

						cNom = " DESCRIPCION           ";
						if (cNom.length() > 25) { cNom = cNom.substring(0, 25); } else {  cNom += MdShared.Repite(" ",  25 - cNom.length()); }
					    cResto     = "RESTO   ";
                        cCantidad  = "TOTAL    ";

					    cEnvio = cNom + cAgru  + cResto  + cCantidad;

						// Titles add up to 25+8+8+9 = 50 characters and are cut to the
						// 48-character print width.
						if (cEnvio.length() > 48) { cEnvio = cEnvio.substring(0, 48); }
						
						cEnvio = cEnvio + MdShared.Repite(" ",  48 - cEnvio.length());
						this.gestorIMP.GrabaTmp("N", ++piInd, "s", cEnvio, cCod + " " + cNom , cAgru,  cResto,  cCantidad,  "", "", "", "", "", 0);
						piZplAlt   +=  30;
					}
					// ------------------------------------------------------------------------------------------------------------------------------
					lNeg = false;
					cCod = "";
					
					cCod1 = MdShared.RPAD(rdr1.getString(0).trim(), iUSUCod);
					cCod = cCod1.substring(0, iUSUCod);
					if (lUSUImpPress) { cCod = cCod + "/" + String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)); }
					
					cNom = rdr1.getString(2).trim();
					if (cNom.length() > 24) {  cNom = cNom.substring(0, 24) + " "; } else { cNom = cNom.trim() + MdShared.Repite(" ",  25 - cNom.length());  }
					
					// Net quantity is sold minus returned, so it can be negative.
					dCan = rdr1.getFloat(3) - rdr1.getFloat(4);
					dAgru = 0;
					dResto = 0;
					
					// Type 2 articles show fiWUnd as the remainder and never a grouped count.
					if (rdr1.getString(8).trim().equals("2")) {
						dResto = rdr1.getInt(10);
					} else {
						// The divisor is the product of multipliers up to the chosen unit; with
						// fdWMult 1 and fdWUndCom 12, a net of 30 gives 2 groups and a remainder
						// of 6.
						if(this.rbUCsm.isChecked()) { dDivi = rdr1.getFloat(9); }
						if(this.rbUCom.isChecked()) { dDivi = rdr1.getFloat(9) * rdr1.getFloat(11); }
						if(this.rbULog.isChecked()){ dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12); }
						if(this.rbUAlm.isChecked()){ dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12) * rdr1.getFloat(13);}

						if(dDivi != 0) {
							// The sign is removed before dividing and then restored on all three
							// values, so -30 gives -2 and -6.
							if (dCan < 0) { lNeg = true; dCan = 0 - dCan; }
							dAgru = this.TruncaENT(dCan / dDivi);
							dResto = dCan % dDivi ;
							if (lNeg) { dCan = 0 - dCan; dAgru = 0 - dAgru; dResto = 0 - dResto;}
						}
					}
					// Zero groups or zero remainder are printed as blanks rather than 0.
					if(dAgru == 0)  { cAgru = "    "; }      else {  dAgru = MdShared.Redondea(dAgru, 0);  cAgru = String.format(Locale.getDefault(), "%4s", dAgru); }
					if(dResto == 0) { cResto = "        ";}    else { cResto = this.fFormataImp(dResto, 4, 2); }
					
					cCantidad = fFormataImp(dCan, 4, this.piDeciCan);
					
					// Each field is cut and padded to 23, 8, 8 and 9 characters so that every row
					// is exactly 48 characters.
					if (cNom.length()      > 23 ) { cNom = cNom.substring(0, 22) + " "; }
					if (cAgru.length()     > 7 )  { cAgru = cAgru.substring(0, 7) + " "; }
					if (cResto.length()    > 8 )  { cResto = cResto.substring(0, 7) + " "; }
					if (cCantidad.length() > 9)   { cCantidad = cCantidad.substring(0, 8) + " "; }
					
					cNom      = MdShared.RPAD(cNom, 23);
					cAgru     = MdShared.RPAD(cAgru, 8);
					cResto    = MdShared.RPAD(cResto, 8);
					cCantidad = MdShared.RPAD(cCantidad, 9);
					
					cEnvio = cNom + cAgru + cResto + cCantidad;
					if (cEnvio.length() > 48) { cEnvio = cEnvio.substring(0, 48); }
					
					this.gestorIMP.GrabaTmp("N", ++piInd, "", cEnvio, cCod + " " + cNom, cAgru, cResto, cCantidad, "", "", "", "", "", 0);
					piZplAlt   +=  30;

					iNum++;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			if (iNum != 0) {
				// Total Articulos
				cEnvio1 = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
				cEnvio1 = " " + MdShared.RPAD(cEnvio1, 46) + " ";
				this.gestorIMP.GrabaTmp("N", ++piInd, "", cEnvio1, "Articulos", String.format(Locale.getDefault(), "%4d", iNum), "", "", "", "", "", "", "", 0);
				piZplAlt   +=  30;
			}

		}  catch (Exception e) {
			// Any failure ends the listing at that point and only shows the message.
			this.Aviso(e.getMessage());
		}
	}

}
