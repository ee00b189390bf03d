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
 * Builds the settlement report rows for the selected agent through GestorTmpImp, using piInd as
 * the running row index.
 */
public class FrmLiqui1 extends Fragment {

    // VARIABLES ENTRADA
    private SQLiteDatabase db;
    private Agente oAgente;
    private CheckBox chkP, chkF, chkA, chkNE, chkDesgloGas;
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm;

    private float pdGCob = 0, pdGEfec = 0;
    private boolean plGas;
    private int piGNum = 0, piInd;

    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;


    private int piDeciCan;
    private float pdSUMPAG = 0;
    private float pdSUMEFE = 0;
    private float pdSUMGAS = 0;

    /**
     * Writes the expense incidences for the agent and a totals line, and updates the expense
     * counters.
     */
    private void CargaGASEpson() {
        Cursor rdr1;
        String cQuery;

        int iNumDoc;
        String cGas, cText, cPag, cEfe;
        piGNum = 0;
        pdGCob=0; pdGEfec=0;


        try {

            iNumDoc = 0;

            float dT2 = 0, dT3 = 0;
            // The agent code is zero-padded to three digits, so 7 becomes 007, which SQLite still
            // reads as the number 7.
            cQuery = "SELECT * FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    // The section title and optional column header are written only before the
                    // first row, so no header appears when IncDay has no rows for the agent.
                    if (iNumDoc == 0) {
                        piInd++;
                        cText = MdShared.Repite("=", 16) + "(GASTOS)" + MdShared.Repite("=", 16);
                        gestorIMP.GrabaTmp("M", piInd , "" , cText , "T", "GASTOS" , "", "", "", "", "", "", "", 0f );

                        if (chkDesgloGas.isChecked()) {
                            piInd++;
                            cText = "  INCIDENCIA          PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M", piInd , "s" , cText , "INCIDENCIA", "PAGADO" , "EFECTIVO", "", "", "", "", "", "", 0f );
                        }
                    }

                    String cAst;
                    cAst = " ";
                    cText = rdr1.getString(2);
                    cText = MdShared.LPAD(cText.trim(), 40);

                    float dNum2, dNum3;

                    // Type "2" incidences are subtracted
                    dNum2 = rdr1.getFloat(4);
                    if (rdr1.getString(3).trim().equals("2")) {
                        dNum2 = 0 - dNum2;
                    }
                    dNum3 = rdr1.getFloat(5);
                    if (rdr1.getString(3).trim().equals("2")) {
                        dNum3 = 0 - dNum3;
                    }

                    cPag = MdShared.Repite(" ", 11);
                    if (dNum2 != 0) {
                        cPag = fFormataImp(dNum2, 7, 2);
                    }

                    cEfe = MdShared.Repite(" ", 11);
                    if (dNum3 != 0) {
                        cEfe = fFormataImp(dNum3, 7, 2);
                    }

                    cPag = MdShared.LPAD(cPag, 8) + " ";
                    cEfe = MdShared.LPAD(cEfe, 8) + " ";

                    // cAst is always a blank here, so characters 11 to 39 are kept.
                    if (cText.length() > 29) {
                        if (cAst.equals("*")) {
                            cText = cText.substring(12, 40);
                        } else {
                            cText = cText.substring(11, 40);
                        }
                    }

                    // The value was padded and given a trailing space above, so this cut keeps its
                    // first 8 characters and the next line pads it back to 8 plus a space.
                    if (cPag.length() > 8) cPag = cPag.substring(0, 8);
                    if (cEfe.length() > 8) cEfe = cEfe.substring(0, 8);

                    cPag = MdShared.LPAD(cPag, 8) + " ";
                    cEfe = MdShared.LPAD(cEfe, 8) + " ";

                    cText = cAst + cText;
                    cGas = " " + MdShared.RPAD(cText, 28) + " ";
                    cGas = cGas + cPag + cEfe;

                    piInd++;

                    gestorIMP.GrabaTmp("M", piInd , "" , cGas , cText, cPag, cEfe, "", "", "", "", "", "", 0f );

                    plGas = true;
                    piGNum = piGNum + 1;
                    // The running total goes through Redondea with 2 decimals before each
                    // addition, so only the newest amount is unrounded.
                    pdGCob = MdShared.Redondea(pdGCob,2) + dNum2;
                    pdGEfec = MdShared.Redondea(pdGEfec,2) + dNum3;
                    iNumDoc += 1;

                    dT2 += dNum2;
                    dT3 += dNum3;

                    // These totals and the counter below are not reset in this method, so they
                    // keep adding across calls.
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dNum2;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dNum3;
                    pdSUMGAS += 1;

                } while (rdr1.moveToNext());
            }

            rdr1.close();

            if (iNumDoc != 0) {
                piInd++;


                cText = MdShared.Repite(" ", 28) + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd , "" , cText , "", "", "", "", "", "", "", "", "", 0f );


                cPag = MdShared.Repite(" ", 11);
                if (dT2 != 0) {
                    cPag = fFormataImp(dT2, 7, 2);
                }


                cEfe = MdShared.Repite(" ", 11);
                if (dT3 != 0) {
                    cEfe = fFormataImp(dT3, 7, 2);
                }
                // Totals are right-padded before the cut, so truncating to 8 keeps the leading
                // characters.
                cPag = MdShared.RPAD(cPag, 8) + " ";
                cEfe = MdShared.RPAD(cEfe, 8) + " ";

                if (cPag.length() > 8) cPag = cPag.substring(0, 8);
                if (cEfe.length() > 8) cEfe = cEfe.substring(0, 8);
                cPag = MdShared.LPAD(cPag, 8) + " ";
                cEfe = MdShared.LPAD(cEfe, 8) + " ";


                cText = "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc);
                cGas = " " + MdShared.RPAD(cText, 13) + "   TOTALES    " + cPag + cEfe;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd , "" , cGas , "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc), cPag, cEfe, "", "", "", "", "", "", 0f );

            }



        } catch (Exception error) {
            // Rows already written stay in the temporary table and piInd stays advanced.
            Aviso(error.getMessage());
            return;
        }


    }
    /**
     * Fills TmpW from order lines of the checked document types, then prints the articles whose
     * net quantity is negative.
     */
    private void Caducado() {


        Cursor rdr1;
        String cQuery;

        String cEnvio, cHeader, cDesc, cCod, cNom, cAgru, cResto, cCantidad;
        int iNum, iUnd, iUSUCod = 0;
        boolean lUSUImpPress = false;
        float dDivi = 0;

        try {

            // This runs before any line is written through ActuW, so TmpW is filled only from the
            // documents read below.
            gestorTMPW.Acerado();
            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                    "FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    boolean lOk = true;
                    iUnd = 0;
                    String cDocDoc = rdr1.getString(7);
                    String cTipoDocu = rdr1.getString(8);
                    // Only the four named document types can be filtered out; any other fcDocDoc
                    // value always passes.
                    if (cDocDoc.trim().equals("Pedido") && chkP.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Factura") && chkF.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Albaran") && chkA.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Nota Entrega") && chkNE.isChecked() == false) lOk = false;


                    if (lOk) {

                        cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin " +
                                "WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "' " +
                                "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) + " " +
                                "AND PedidosLin.fcSer = '" + rdr1.getString(2) + "' " +
                                "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) + " " +
                                "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) + " " +
                                "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") + " " +
                                "ORDER BY fiLinea, fiSubLinea ";


                        Cursor rdr2 = db.rawQuery(cQuery, null);
                        if (rdr2.moveToFirst()) {
                            do {
                                boolean lContinua = true;
                                // Offer sub-lines are skipped
                                if ((rdr2.getInt(14) == 2 || rdr2.getInt(15) == 2) && rdr2.getInt(16) != 0) {
                                    lContinua = false;
                                }
                                // Lines with article code "***" are never added to TmpW.
                                if (lContinua && rdr2.getString(0).trim().equals("***") == false) {
                                    float dCanV = 0, dCanD=0;
                                    String cRecu = rdr2.getString(4);
                                    // Recoverable ("R") lines are not counted
                                    if (cTipoDocu.trim().equals("V")) {
                                        if (rdr2.getFloat(2) < 0 && !cRecu.trim().equals("R")) {
                                            dCanD = rdr2.getFloat(2);
                                            iUnd=rdr2.getInt(3);
                                        }
                                    }
                                    else
                                    {
                                        if (!cRecu.trim().equals("R")) {
                                            dCanD = rdr2.getFloat(2);
                                            iUnd = 0 - rdr2.getInt(3);

                                        }
                                    }

                                    if (dCanD != 0) {
                                        int id = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(id, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5),
                                                dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6),
                                                rdr2.getString(9), rdr2.getFloat(10), iUnd, rdr2.getFloat(11),
                                                rdr2.getFloat(12), rdr2.getFloat(13));
                                    }


                                }
                            } while (rdr2.moveToNext());
                        }


                        rdr2.close();
                    }
                } while (rdr1.moveToNext());
            }


            rdr1.close();

        } catch (Exception error) {
            Aviso(error.getMessage());
            return;
        }


        try {

            iNum = 0;
            // Rows are ordered by family, subfamily and code, which sets the print order.
            cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW " +
                    "ORDER BY fiWFam, fiWSubf, fcWCod";

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    float dCan, dAgru, dResto;
                    boolean lNeg;
                    dAgru = 0; dResto = 0;
                    cAgru = "    ";
                    if (iNum == 0) {
                        String cPresen = "";
                        if (rbUCsm.isChecked()) cPresen = "U.Cs";
                        if (rbUCom.isChecked()) cPresen = "U.Co";
                        if (rbULog.isChecked()) cPresen = "U.Lo";
                        if (rbUAlm.isChecked()) cPresen = "U.Al";

                        cEnvio = MdShared.Repite("=", 22) + "(NO RECUPERABLES)" + MdShared.Repite("=", 21);
                        piInd++;
                        gestorIMP.GrabaTmp("Q", piInd , "" , cEnvio , "T", "", "", "", "", "", "", "", "", 0f );

                        // getLIN must be at least 22 characters long. The first two give the code
                        // column width and character 21 set to "1" adds the presentation number. A
                        // shorter value throws and ends up in Aviso.
                        iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) lUSUImpPress = true;

                        cHeader = MdShared.RPAD("ARTICULO", iUSUCod);
                        cHeader = cHeader.substring(0, iUSUCod);
                        if (lUSUImpPress) {
                            cHeader = cHeader + "    ";
                        }

                        cDesc = "DESCRIPCION";
                        if (cDesc.length() > 25) {
                            cDesc = cDesc.substring(0, 25);
                        } else {
                            cDesc = cDesc.trim() + MdShared.Repite(" ", 25 - cDesc.length());
                        }

                        String cAgruLeyenda, cRestoLeyenda;
                        cAgruLeyenda = cPresen;
                        cRestoLeyenda = " RESTO ";
                        cCantidad = "  TOTAL";
                        cEnvio = cHeader + " " + cDesc + " " + cAgruLeyenda + " " + cRestoLeyenda + " " + cCantidad;

                        // Printed lines are capped at 60 characters.
                        if (cEnvio.length() > 60) cEnvio = cEnvio.substring(0, 60);

                        piInd++;
                        gestorIMP.GrabaTmp("Q", piInd , "s" , cEnvio , cHeader + " " + cDesc, cAgruLeyenda, cRestoLeyenda, cCantidad, "", "", "", "", "", 0f );

                    }

                    lNeg = false;
                    cCod = MdShared.RPAD(rdr1.getString(0).trim(), iUSUCod);
                    cCod = cCod.substring(0, iUSUCod);
                    if (lUSUImpPress) {
                        cCod = cCod + "/" + String.format(Locale.getDefault(), "%03d", rdr1.getInt(1));
                    }

                    cNom = rdr1.getString(2).trim();
                    if (cNom.length() > 25) {
                        cNom = cNom.substring(0, 25);
                    } else {
                        cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
                    }


                    // Net quantity is the sold amount minus the returned amount.
                    dCan = rdr1.getFloat(3)-rdr1.getFloat(4);

                    // For article type "2" there is no grouping, and the remainder column shows
                    // the stored units.
                    if (rdr1.getString(8).trim().equals("2")) {
                        dAgru = 0;
                        dResto = rdr1.getInt(10);
                    } else {
                        // Divisor for the selected grouping unit
                        if (rbUCsm.isChecked()) dDivi = rdr1.getFloat(9);
                        if (rbUCom.isChecked()) dDivi = rdr1.getFloat(9) * rdr1.getFloat(11);
                        if (rbULog.isChecked()) dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12);
                        if (rbUAlm.isChecked()) dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12) * rdr1.getFloat(13);
                        // A zero divisor would make the division Infinity and the remainder NaN,
                        // so grouping is skipped and only the total is shown.
                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            // The sign is taken off first so the grouped count and remainder are
                            // worked out on a positive amount and the sign is put back afterwards.
                            // For example, with divisor 6 × 4 = 24 and dCan -50, 50 / 24 = 2.08
                            // gives a count of 2 and 50 % 24 = 2, both restored to -2.
                            dAgru = TruncaENT(dCan / dDivi);
                            dResto = dCan % dDivi;
                        }

                        if (lNeg) {
                            dCan = 0 - dCan;
                            dAgru = 0 - dAgru;
                            dResto = 0 - dResto;
                        }
                    }

                    if (dAgru != 0) {
                        dAgru = MdShared.Redondea(dAgru,0);
                        // dAgru is a float, so %4s prints a decimal form such as "-2.0".
                        cAgru = String.format(Locale.getDefault(), "%4s", dAgru);
                    }

                    if (dResto==0) cResto="        "; else cResto = fFormataImp(dResto,4,2);
                    cCantidad = fFormataImp(dCan,4,piDeciCan);
                    cEnvio = cCod + " " + cNom + " " + cAgru + " " + cResto + " " + cCantidad;
                    if (cEnvio.length() > 60) cEnvio = cEnvio.substring(0, 60);
                    piInd++;
                    // iNum and piInd advance for every TmpW row, printed or not, so the footer
                    // count includes rows that were skipped.
                    iNum += 1;

                    // Only negative quantities are printed
                    if (dCan < 0) gestorIMP.GrabaTmp("Q", piInd , "" , cEnvio , cCod + " " + cNom, cAgru, cResto, cCantidad, "", "", "", "", "", 0f );

                } while (rdr1.moveToNext());
            }
            rdr1.close();

            if (iNum != 0) {

                cEnvio = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
                piInd++;
                gestorIMP.GrabaTmp("Q", piInd , "" , cEnvio , "Articulos", String.format(Locale.getDefault(), "%4d", iNum), "", "", "", "", "", "", "", 0f );

            }

        } catch(Exception error){
            Aviso(error.getMessage());
        }


    }

}
