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

public class FrmLiqui1 extends Fragment  {

    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;
    private int piZplAlt = 0;
    private int piInd;
    private Agente oAgente;
    private SQLiteDatabase db;
    private int piDeciCan;
    private CheckBox chkP, chkF, chkA, chkNE;
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm;

    /**
     * Copies qualifying order lines into TmpW, then writes the "(NO RECUPERABLES)" block of the
     * print table: header, one row per article with a positive net quantity, the totals and the
     * article count. Any exception only raises a notice, so the block can be left half written.
     */
    private void Caducado2() {
        float dDivi=0;

        Cursor curPed;
        String cQuery = "";
        String cTipoDocu="";
        String cDocDoc="";
        String cRecu="";
        float dCanTot = 0;
        float dAlzasTot = 0;
        int iNumNR = 0;

        try {
            gestorTMPW.Acerado();
            cQuery="SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            curPed = db.rawQuery(cQuery,null);
            if (curPed.moveToFirst()) {
                do {
                    cDocDoc= curPed.getString(7);
                    cTipoDocu= curPed.getString(8);
                    boolean Mostrar = true;
                    if (cDocDoc.trim().equals("Pedido"))  {Mostrar = chkP.isChecked();}
                    if (cDocDoc.trim().equals("Factura")) {Mostrar = chkF.isChecked();}
                    if (cDocDoc.trim().equals("Albaran"))  {Mostrar = chkA.isChecked();}
                    if (cDocDoc.trim().equals("Nota Entrega")) {Mostrar = chkNE.isChecked();}

                    if (Mostrar) {
                        // Las unidades se conservan entre lineas del mismo documento
                        int iUnd2 = 0;
                        // fdNum is formatted with %f and any comma is swapped for a dot, since a
                        // comma-decimal locale would break the SQL literal, e.g. 12.5 gives
                        // "12,500000" and becomes "12.500000".
                        cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + curPed.getString(0) + "' AND "
                                + "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", curPed.getInt(1))
                                + " AND PedidosLin.fcSer = '" + curPed.getString(2) + "' AND "
                                + "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", curPed.getInt(3))
                                + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", curPed.getInt(4))
                                + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", curPed.getFloat(5)).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";

                        Cursor curPedLin = db.rawQuery(cQuery, null);
                        if (curPedLin.moveToFirst()) {
                            do {
                                boolean lLinea = true;
                                if (curPedLin.getInt(14) == 2  || curPedLin.getInt(15) == 2) {
                                    if (curPedLin.getInt(16) != 0) {
                                        lLinea = false;
                                    }
                                }
                                if (lLinea) {
                                    if (!curPedLin.getString(0).trim().equals("***")) {
                                        cRecu = curPedLin.getString(4);
                                        float dCan2 = 0.0f;

                                        // Non-"V" documents take every line not marked "R", with
                                        // the units sign flipped. "V" documents take only negative
                                        // quantities, with the units kept as they are. Other lines
                                        // go in with quantity 0.
                                        if (!cTipoDocu.trim().equals("V")) {
                                            if (!cRecu.trim().equals("R")) {
                                                dCan2 = curPedLin.getFloat(2);
                                                iUnd2 = 0 - curPedLin.getInt(3);
                                            }
                                        } else {
                                            if (curPedLin.getFloat(2) < 0 && !cRecu.trim().equals("R")) {
                                                dCan2 = curPedLin.getFloat(2);
                                                iUnd2 = curPedLin.getInt(3);
                                            }
                                        }

                                        int iPos = gestorTMPW.siguienteID();

                                        if (FrmStart.cshLicencia.equals("DIA")){
                                            gestorTMPW.ActuWDIA(iPos,curPedLin.getString(0),
                                                    curPedLin.getInt(1),
                                                    curPedLin.getString(5) + "--#--" + cRecu, 0, dCan2,
                                                    curPedLin.getInt(7),
                                                    curPedLin.getInt(8),
                                                    curPedLin.getInt(6),
                                                    curPedLin.getString(9),
                                                    curPedLin.getFloat(10),
                                                    iUnd2,
                                                    curPedLin.getFloat(11),
                                                    curPedLin.getFloat(12),
                                                    curPedLin.getFloat(13));
                                        }else{
                                            gestorTMPW.ActuW(iPos, curPedLin.getString(0), curPedLin.getInt(1), curPedLin.getString(5) + "--#--" + cRecu, 0, dCan2, curPedLin.getInt(7),
                                                    curPedLin.getInt(8), curPedLin.getInt(6), curPedLin.getString(9), curPedLin.getFloat(10), iUnd2, curPedLin.getFloat(11), curPedLin.getFloat(12), curPedLin.getFloat(13));
                                        }
                                    }
                                }
                            } while (curPedLin.moveToNext());
                        }
                        // If closing fails, the notice is shown and the method returns before any
                        // print rows are written.
                        try {
                            curPedLin.close();
                        } catch (Exception e) {
                            Aviso(e.getMessage());
                            return;
                        }
                    }
                } while (curPed.moveToNext());
            }
            curPed.close();

            int iNum = 0;
            boolean lUSUImpPress = false;
            int iUsuCod = 0;

            cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm "
                    + "FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";

            curPed = db.rawQuery(cQuery, null);
            if (curPed.moveToFirst()) {
                do {
                    // The header goes out only before the first TmpW row. An empty TmpW gives no
                    // header, no rows and no article count.
                    if (iNum == 0) {
                        //---------------------------------------------------
                        //Cabecera de no recuperables
                        //---------------------------------------------------
                        String cTts= "";
                        if (rbUCsm.isChecked()) cTts=" U.Cs";  // Unidades de consumo
                        if (rbUCom.isChecked()) cTts=" U.Co";  // Unidades de compra
                        if (rbULog.isChecked()) cTts=" U.Lo";  // Unidades logisticas
                        if (rbUAlm.isChecked()) cTts=" U.Al";  // Unidades de almacenamiento

                        String cComillas = MdShared.Repite("=",15);
                        String cArt = "(NO RECUPERABLES)"; piInd++;
                        gestorIMP.GrabaTmp("N",piInd,"",cComillas+cArt+MdShared.Repite("=",16), "T",cArt,"","","","","","","",0.0f);
                        piZplAlt = piZplAlt + 30;

                        // The first two characters of LIN set the code column width, and character
                        // 21 being "1" adds the presentation. LIN shorter than 22 characters ends
                        // the report through the outer catch.
                        iUsuCod = this.StringToInteger(oAgente.getLIN().substring(0,2));
                        if (oAgente.getLIN().substring(21,22).trim().equals("1")) lUSUImpPress = true;

                        String cCodTit = MdShared.RPAD("ARTICULO", iUsuCod).substring(0,iUsuCod);
                        // Four spaces match the "/nnn" presentation suffix added to each code, so
                        // titles line up with the rows.
                        if (lUSUImpPress) cCodTit = cCodTit+"    ";

                        String cArtTit = "DESCRIPCION";
                        if (cArtTit.length()>24){
                            cArtTit = cArtTit.substring(0,24);
                        }else{
                            cArtTit = cArtTit.trim()+ MdShared.Repite(" ",24-cArtTit.length());
                        }

                        String cSpace="    RESTO ";
                        String cCanTit= cArtTit + cTts + cSpace + "  TOTAL";

                        String cCantidad = "  TOTAL";
                        String cResto = "    RESTO ";
                        // The title line is cut or padded to exactly 48 columns.
                        if (cCanTit.length() > 48) {cCanTit = cCanTit.substring(0,48);}
                        cCanTit = cCanTit + MdShared.Repite(" ",48 - cCanTit.length());

                        String cLetra  = "s";
                        piInd++;
                        gestorIMP.GrabaTmp("Q",piInd, cLetra, cCanTit, cCodTit + " " + cArtTit,
                                cTts, cResto, cCantidad, "", "", "","", "",0.0f);
                        piZplAlt = piZplAlt + 30;
                    }

                    String cArt2 = " ", cCod = "";
                    // Net quantity is sold minus returned.
                    float dCan2 = curPed.getFloat(3) - curPed.getFloat(4);
                    cCod = curPed.getString(0).trim();
                    String cNomArt = "";
                    float dEntera = 0;
                    float dResto = 0;

                    String cCodTit = MdShared.RPAD(cCod, iUsuCod);
                    cCod = cCodTit.substring(0,iUsuCod);

                    if (lUSUImpPress) cCod = cCod+"/"+String.format(Locale.getDefault(), "%03d", curPed.getInt(1));

                    String[] cDesc = curPed.getString(2).trim().split("--#--");
                    cNomArt = cDesc[0];
                    if (cNomArt.length()>25){
                        cNomArt = cNomArt.substring(0,25);
                    }else{
                        cNomArt = cNomArt.trim()+ MdShared.Repite(" ",25-cNomArt.length());
                    }
                    boolean lNega = false;
                    // For type "2" the stored units are printed as the remainder as they are, and
                    // no whole count is shown.
                    if (curPed.getString(8).trim().equals("2")) {
                        dResto = curPed.getInt(10);
                    }else{
                        //Calcular Ts
                        if (rbUCsm.isChecked()) dDivi=curPed.getFloat(9);
                        if (rbUCom.isChecked()) dDivi=curPed.getFloat(9)*curPed.getFloat(11);
                        if (rbULog.isChecked()) dDivi=curPed.getFloat(9)*curPed.getFloat(11)*curPed.getFloat(12);
                        if (rbUAlm.isChecked()) dDivi=curPed.getFloat(9)*curPed.getFloat(11)*curPed.getFloat(12)*curPed.getFloat(13);

                        // A zero divisor leaves whole and remainder at 0, so only the total
                        // quantity is printed.
                        if (dDivi!=0){
                            // Truncation and modulo work on the magnitude, and the sign is put
                            // back afterwards. So -50 over 24 gives -2 and -2.
                            if (dCan2<0) {
                                lNega = true;
                                dCan2 = 0-dCan2;
                            }
                            dEntera=TruncaENT(dCan2 / dDivi);
                            dResto=dCan2 % dDivi;
                            if (lNega) {
                                dCan2 = 0-dCan2;
                                dEntera = 0-dEntera;
                                dResto = 0-dResto;
                            }
                        }
                    }
                    if (dEntera==0){
                        cArt2 = "    ";
                    }else{
                        dEntera =MdShared.Redondea(dEntera,0);
                        cArt2 = String.format(Locale.getDefault(), "%4s", dEntera);
                    }

                    String cArt3 = "";
                    if (dResto==0) {cArt3="        ";}else{ cArt3 = this.fFormataImp(dResto,4,2);}
                    String cArt4 = this.fFormataImp(dCan2,4,piDeciCan);

                    cNomArt = MdShared.RPAD(cNomArt,26);
                    cArt2 = MdShared.RPAD(cArt2,8);
                    cArt3 = MdShared.RPAD(cArt3,8);
                    cArt4 = MdShared.RPAD(cArt4,9);

                    String cDoc = cDesc[1];
                    // Only "D" prints as "Det.", and any other marker prints as "Cad.".
                    if (cDoc.equals("D")) cDoc = "Det."; else cDoc="Cad.";

                    String cTs = "  "+cArt2.trim();
                    cTs = MdShared.RPAD(cTs,8);
                    String cTemp = cNomArt + cTs + cArt3 + cArt4.trim()+" "+cDoc;

                    if (cTemp.length()>48) cTemp = cTemp.substring(0,48);

                    // piInd and iNum advance for every TmpW row, including rows that are not
                    // printed, so print indices can skip numbers.
                    piInd++;
                    // Only positive net quantities are printed and added to the totals and to
                    // iNumNR. Only positive whole counts add to the bulk total.
                    if (dCan2>0) {
                        iNumNR++;
                        if (dEntera > 0){
                            dAlzasTot = dAlzasTot + (dEntera);
                        }
                        dCanTot = dCanTot + dCan2;

                        gestorIMP.GrabaTmp("Q", piInd, "", cTemp, cCod + " " + cNomArt,
                                (cTs), cArt3, cArt4, "", "", "","", "",0.0f);
                    }

                    piZplAlt = piZplAlt + 30;
                    iNum++;
                } while (curPed.moveToNext());
            }

            // The totals are written as two consecutive rows: a label row and the figures row.
            if (dCanTot!=0){
                piInd++;

                String cTemp="";
                if (cTemp.length()>48) cTemp = cTemp.substring(0,48);

                gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "TOTAL DEVOLUCIONES",
                        "", "", "", "", "","", "", "",0.0f);

                piInd++;
                String cTsT = "    ";
                if (dAlzasTot!=0){
                    dAlzasTot =MdShared.Redondea(dAlzasTot,0);
                    cTsT = String.format(Locale.getDefault(), "%4s", dAlzasTot);
                } else {
                    cTsT = " ";
                }

                // The bulk total is padded to the same 8-column slot as each row's whole count.
                cTsT = MdShared.RPAD("  "+cTsT.trim(),8);
                String cConcepto = MdShared.RPAD("TOTAL DEVOLUCIONES:",26);
                String cCantidad = this.fFormataImp(dCanTot,4,piDeciCan);
                cCantidad = MdShared.RPAD(cCantidad,9);
                String cResto = MdShared.RPAD(" ",8);
                cTemp = cConcepto + cTsT + cResto + cCantidad;
                if (cTemp.length()>48) cTemp = cTemp.substring(0,48);
                gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "TOTAL DEVOLUCIONES",
                        cTsT, cResto, cCantidad, "", "","", "", "",0.0f);
            }

            curPed.close();

            // Under the DIA licence the count covers printed rows only. Otherwise it covers every
            // TmpW row read.
            if (FrmStart.cshLicencia.equals("DIA")){
                if (iNumNR!=0){
                    String cTemp = "Articulos "  + String.format(Locale.getDefault(), "%4d", iNumNR);
                    piInd++;
                    gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "Articulos",
                            String.format(Locale.getDefault(), "%4d", iNumNR), "","", "", "","", "", "",0.0f);
                }
            }else{
                if (iNum!=0){
                    String cTemp = "Articulos "  + String.format(Locale.getDefault(), "%4d", iNum);
                    piInd++;
                    gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "Articulos",
                            String.format(Locale.getDefault(), "%4d", iNum), "","", "", "","", "", "",0.0f);
                }
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }
    
}
