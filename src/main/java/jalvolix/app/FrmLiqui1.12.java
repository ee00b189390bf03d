package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Fragment that writes print lines for the settlement report into the temporary print table. The
 * sections share one running row index.
 */
public class FrmLiqui1 extends androidx.fragment.app.Fragment {
    // Declarar aquí las variables miembro
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;

    private SQLiteDatabase db;
    private GestorCliente gestorCliente;
    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;

    /**
     * Running print-row index. It is incremented before every row is written and shared by all
     * sections, so later sections continue the numbering.
     */
    private int piInd;
    /**
     * Starts at 0 and accumulates 30 per row written by NoVisitados2.
     */
    private int piZplAlt = 0;
    private int piDiaSem;
    private String pcCliEnvio;
    private int piDeciCan;

    // Declarar aquí las variables privadas
    private CheckBox chkP;
    private CheckBox chkF;
    private CheckBox chkA;
    private CheckBox chkNE;
    private RadioButton rbUCsm;
    private RadioButton rbUCom;
    private RadioButton rbULog;
    private RadioButton rbUAlm;
    private RadioButton rbActivos;

    private void CargaARTEpson(){
        boolean lUSUImpPress = false;
        float dDivi = 0;
        int iUSUCod = 0;
        try {
            gestorTMPW.Acerado();
            String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            Cursor  rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    boolean lOk = true;;
                    int iUnd = 0;
                    String cDocDoc = rdr1.getString(7);
                    String  cTipoDocu = rdr1.getString(8);

                    // Each of the four document kinds is kept only if its box is checked. Any
                    // other fcDocDoc value is always kept.
                    if (cDocDoc.trim().equals("Pedido") && chkP.isChecked() == false ) lOk = false;
                    if (cDocDoc.trim().equals("Factura") && chkF.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Albaran") && chkA.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Nota Entrega") && chkNE.isChecked() == false) lOk = false;
                    if (lOk){
                        //Obtenemos su líneas
                        cQuery = "SELECT" +
                                " fcArticulo," +
                                " fiPress," +
                                " fdCan," +
                                " fiUnd," +
                                " fcRecu," +

                                " fcDesc," +
                                " fiDiv," +
                                " fiFam," +
                                " fiSf," +
                                " fcTipArt," +

                                " fdMulti," +
                                " fdUCom," +
                                " fdULog," +
                                " fdUAlm," +
                                " fiOfeTip," +

                                " fiPrETipo," +
                                " fiSubLinea" +

                                " FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                                + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1))
                                + " AND PedidosLin.fcSer = ?"
                                + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3))
                                + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4))
                                + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace( ",", ".")
                                + " ORDER BY fiLinea, fiSubLinea ";

                        // fdNum is written with %f and any comma turned into a dot, because a
                        // locale with a decimal comma would give "12,000000", which breaks the SQL
                        // number literal. With the dot it reads 12.000000. fcPed and fcSer are
                        // passed as bound parameters instead.
                        Cursor rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});
                        if (rdr2.moveToFirst()) {
                            do {
                                boolean lContinua = true;
                                if (rdr2.getInt(14) == 2 || rdr2.getInt(15)== 2) {
                                    if (rdr2.getInt(16) != 0) lContinua = false;
                                }
                                if(lContinua) {
                                    // Lines with code "***" are never counted.
                                    if (rdr2.getString(0).trim().equals("***") == false) {
                                        float dCanV = 0;
                                        float dCanD = 0;
                                        // For type "V", a positive quantity always counts as sold.
                                        // Zero or negative quantities count only when fcRecu is
                                        // "R".
                                        if (cTipoDocu.trim().equals("V")) {
                                            if (rdr2.getFloat(2) > 0) {
                                                dCanV = rdr2.getFloat(2);
                                                iUnd = rdr2.getInt(3);
                                            } else {
                                                if(rdr2.getString(4).trim().equals("R")) {
                                                    dCanV = rdr2.getFloat(2);
                                                    iUnd = rdr2.getInt(3);
                                                }
                                            }
                                        } else {
                                            // Other document types count only "R" lines, and count
                                            // them as returned: the quantity goes to dCanD and the
                                            // units are negated.
                                            if(rdr2.getString(4).trim().equals("R")) {
                                                dCanD = rdr2.getFloat(2);
                                                iUnd = 0 - rdr2.getInt(3);
                                            }
                                        }
                                        // Grabamos la línea
                                        int id = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(id,rdr2.getString(0),rdr2.getInt(1),rdr2.getString(5),dCanV,dCanD,
                                                rdr2.getInt(7),rdr2.getInt(8),rdr2.getInt(6),rdr2.getString(9),rdr2.getFloat(10),
                                                iUnd,rdr2.getFloat(11),rdr2.getFloat(12),rdr2.getFloat(13));

                                    }
                                }
                            }while(rdr2.moveToNext());
                        }
                        rdr2.close();
                    }
                }while(rdr1.moveToNext());
            }
            rdr1.close();

            //***********************************************************************
            //                      EMPIEZA EL IMPRESO
            //***********************************************************************
            // ya están los registros reconstruidos desde la tabla TmpW

            int iNum = 0;
            // Rows are read by family, subfamily and code, so the printout comes out grouped that
            // way.
            cQuery = "SELECT fcWCod,fiWPrese,fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf,fiWDiv,fcWTip,fdWMult, fiWUnd,fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            rdr1  =db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    float dAgru = 0;
                    float dResto = 0;
                    // The header is written only before the first TmpW row. An empty TmpW produces
                    // no header, no rows and no total line.
                    if (iNum == 0) {
                        String cAgru = "";
                        if (rbUCsm.isChecked()) {
                            cAgru = "U.Cs    ";
                        }
                        if (rbUCom.isChecked()) {
                            cAgru = "U.Co    ";
                        }
                        if (rbULog.isChecked()) {
                            cAgru = "U.Lo    ";
                        }
                        if (rbUAlm.isChecked()) {
                            cAgru = "U.Al    ";
                        }
                        // 10 + 20 + 10 gives a 40-character banner, the same width as the article
                        // lines.
                        String cEnvio = MdShared.Repite("=", 10) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 10);

                        piInd = piInd + 1;
                        int ll = cEnvio.length();
                        gestorIMP.GrabaTmp("N", piInd, "", cEnvio, "T", "ARTICULOS VENDIDOS", "", "", "", "", "", "", "", 0);

                        // The code width comes from the first two characters of the agent's LIN
                        // string. Character 22 set to "1" adds the presentation to each code. This
                        // is read with the header, so it is set before any data row. LIN must be
                        // at least 22 characters long.
                        iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) {
                            lUSUImpPress = true;
                        }
                        String cCod = MdShared.RPAD("ART.", 4).substring(0, iUSUCod);
                        String cNom = " " + "DESCRIPCION" + "        ";
                        String cNom1 = "";
                        if (cNom.length() > 20) {
                            cNom1 = cNom.substring(0, 20);
                        } else {
                            // " DESCRIPCION        " is already 20 characters long, so no padding
                            // is added here.
                            cNom1 = cNom + MdShared.Repite(" ", 20 - cNom.length());
                        }

                        String cResto = "RESTO   ";
                        String cCantidad = "TOTAL   ";
                        // Header widths are 20 + 8 + 8 + 8 = 44, so the cut to 40 leaves "TOTA" as
                        // the last column. If no unit button is checked, cAgru is empty and the 36
                        // characters are padded to 40 below.
                        cEnvio = cNom1 + cAgru + cResto + cCantidad;
                        if (cEnvio.length() > 40) {
                            cEnvio = cEnvio.substring(0, 40);
                        }

                        String cEnvio1 = cEnvio + MdShared.Repite(" ", 40 - cEnvio.length());

                        piInd = piInd + 1;

                        gestorIMP.GrabaTmp("N", piInd, "s", cEnvio1, cCod + " " + cNom1, cAgru, cResto, cCantidad, "", "", "", "", "", 0);

                    }

                    // formateamos los dos campos a presentar en una línea
                    boolean lNeg = false;
                    String cCod = MdShared.RPAD(rdr1.getString(0).trim(), iUSUCod);
                    String cCod1 = cCod.substring(0, iUSUCod);

                    if (lUSUImpPress) {
                        // The presentation is zero-padded to three digits, so 7 prints as "/007".
                        cCod1 = cCod1 + "/" + String.format(Locale.getDefault(),"%03d", rdr1.getInt(1));
                    }

                    String cNom = rdr1.getString(2).trim();
                    // Long names are cut to 19 characters plus a space, and short ones are padded
                    // to 25. The checks below then bring both back to the printed width.
                    if (cNom.length() > 19) {
                        cNom = cNom.substring(0, 19) + " ";
                    } else {
                        cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
                    }

                    // Net quantity: sold minus returned, so it is negative when returns exceed
                    // sales.
                    float dCan = rdr1.getFloat(3) - rdr1.getFloat(4);

                    // Type "2" articles show their units in the remainder column and have no
                    // grouping.
                    if (rdr1.getString(8).trim().equals("2")) {
                        // artículos de tipo 2: solo unidades, sin agrupación
                        int iUnd = rdr1.getInt(10);
                        dAgru = 0;
                        dResto = iUnd;

                    } else {
                        // dDivi is declared for the whole method. If no unit button is checked, it
                        // keeps the previous row's value, which is 0 on the first row, and a
                        // divisor of 0 skips the split.
                        if (rbUCsm.isChecked()) {
                            dDivi = rdr1.getFloat(9);
                        }
                        if (rbUCom.isChecked()) {
                            dDivi = rdr1.getFloat(9) * rdr1.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12) * rdr1.getFloat(13);
                        }

                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            dAgru = TruncaENT(dCan / dDivi);
                            // The split uses the absolute quantity and the sign is put back
                            // afterwards, so both parts carry the sign of dCan. For dCan -25 and
                            // dDivi 12, dResto is 1 before the sign is restored, giving -1.
                            dResto = dCan % dDivi;
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                    String cAgru = "";
                    // Zero values print as blanks instead of digits.
                    if (dAgru == 0) {
                        cAgru = "    ";
                    } else {
                        dAgru = MdShared.Redondea(dAgru, 0);
                        // %s prints the float's own text, so 2 groups show as " 2.0".
                        cAgru = String.format(Locale.getDefault(),"%4s", dAgru);
                    }
                    String cResto = "";
                    if (dResto == 0) {
                        cResto = "        ";
                    } else {
                        cResto = fFormataImp( dResto, 4, 2);
                    }

                    String cCantidad = fFormataImp( dCan, 4, piDeciCan);

                    if (cNom.length() > 23) {
                        cNom = cNom.substring(0, 22) + " ";
                    }
                    if (cAgru.length() > 7) {
                        cAgru = cAgru.substring(0, 7) + " ";
                    }
                    if (cResto.length() > 8) {
                        cResto = cResto.substring(0, 7) + " ";
                    }
                    if (cCantidad.length() > 9) {
                        cCantidad = cCantidad.substring(0, 8) + " ";
                    }

                    cNom = MdShared.RPAD(cNom, 20);
                    cResto = MdShared.RPAD(cResto, 8);
                    cCantidad = MdShared.RPAD(cCantidad, 8);
                    String cEnvio = cNom + cAgru + cResto + cCantidad;
                    if (cEnvio.length() > 4) {
                        cEnvio = cEnvio.substring(0, 40);
                    }

                    piInd = piInd + 1;
                    iNum = iNum + 1;
                    gestorIMP.GrabaTmp("N", piInd, "", cEnvio, cCod1 + " " + cNom, cAgru, cResto, cCantidad, "", "", "", "", "", 0);


                }while(rdr1.moveToNext());
            }
            rdr1.close();


            // The total line is written only when at least one article was printed.
            if (iNum != 0) {
                String cEnvio = "Articulos " + String.format(Locale.getDefault(),"%4d", iNum);
                String cEnvio1 = " " + MdShared.RPAD(cEnvio , 38) + " ";
                piInd = piInd + 1;
                gestorIMP.GrabaTmp("N", piInd, "", cEnvio1, "Articulos", String.format(Locale.getDefault(),"%4d", iNum), "", "", "", "", "", "", "", 0);
            }
        }catch ( Exception ex){
            // Any exception stops this section and shows its message. Rows already written stay in
            // the print table.
            Aviso(ex.getMessage());
        }


    }
    private void NoVisitados() {
        try {
            String cQuery;

            String cIncidencia = "";
            int inumCli = 0;

            piInd = piInd + 1;
            // 19 + 21 + 19 gives a 59-character banner.
            String cDato = MdShared.Repite("=", 19) + "(CLIENTES SIN VENTAS)" + MdShared.Repite("=", 19);
            gestorIMP.GrabaTmp("O", piInd, "", cDato, "T", "CLIENTES SIN VENTAS", "", "", "", "", "", "", "", 0);

            piInd = piInd + 1;

            String cDato1 = MdShared.RPAD("CODIGO  CLIENTE                               INCIDENCIA  ", 60);
            gestorIMP.GrabaTmp("O", piInd, "s", cDato1, "CODIGO", "CLIENTE", "INCIDENCIA", "", "", "", "", "", "", 0);
            pcCliEnvio = oGeneral.getSelCli();

            // The route-day filter applies only when the third character of getFun is "1" and the
            // client selection is "3". The day is quoted because fcOrdDiaSem is compared as text.
            if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                // Solo los clientes de la ruta del día seleccionado
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT WHERE fcOrdDiaSem = " + "'" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' group by fcOrdCli , fiOrdDE";
            } else {
                // Grouping by client and address gives one line per client address.
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE";
            }

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()){
                do {
                    // Only rows whose first two fcOrdSwVis characters are "0" are listed, and the
                    // third character decides between incidents and "No visitado". fcOrdSwVis must
                    // be at least three characters long.
                    if (rdr1.getString(0).substring(0, 1).equals("0") && rdr1.getString(0).substring(1, 2).equals("0")) {
                        if (rdr1.getString(0).substring(2, 3).equals("1")) {
                            // piInd goes up once per client here, so every incident line for that
                            // client is written with the same index.
                            piInd = piInd + 1;
                            String cQuery2 = "Select " +
                                    "fiAudCodigo " +
                                    ",fcAudCliente, fiAudDirecc " +
                                    "From AUDITORIA " +
                                    "where fcAudCliente = ? " +
                                    "AND fiAudDirecc =" + rdr1.getInt(2) + " " +
                                    "AND fiAudCodigo < 950 ";

                            Cursor cr = db.rawQuery(cQuery2, new String[]{String.valueOf(rdr1.getString(1))});
                            if (cr.moveToFirst()) {
                                do {
                                    oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                                    // buscar la descripcion de incidencia
                                    String cQuery3 = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE fiIncCod =" + cr.getInt(0);
                                    Cursor cr3 = db.rawQuery(cQuery3, null);
                                    // If no incident name is found, cIncidencia keeps the text
                                    // from the previous line.
                                    if (cr3.moveToFirst()) {
                                        cIncidencia = cr3.getString(1);
                                    }
                                    // imprimir la linea
                                    cDato1 = rdr1.getString(1).trim() + " "
                                            + Filtro(MdShared.RPAD(oCliente.getNomCom(), 40)) + " "
                                            + cIncidencia;
                                    // Each line is fixed at 60 characters.
                                    if (cDato1.length() > 60) {
                                        cDato1 = cDato1.substring(0, 60);
                                    } else {
                                        cDato1 = MdShared.RPAD(cDato1, 60);
                                    }

                                    gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia, "", "", "", "", "", "", 0);

                                } while (cr.moveToNext());
                            }
                            cr.close();

                        } else {
                            oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                            cDato1 = MdShared.RPAD(cDato1, 60);
                            cDato1 = rdr1.getString(1).trim() + " " + Filtro(MdShared.RPAD(oCliente.getNomCom(), 40)) + " No visitado";
                            if (cDato1.length() > 60) {
                                cDato1 = cDato1.substring(0, 60);
                            } else {
                                cDato1 = MdShared.RPAD(cDato1, 60);
                            }

                            // In this layout the active-only filter applies only to unvisited
                            // clients. Audited clients always print.
                            if (rbActivos.isChecked()) {
                                if (oCliente.getSiTu().trim().equals("1")) {
                                    piInd = piInd + 1;
                                    gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), "No visitado", "", "", "", "", "", "", 0);
                                }
                            } else {
                                piInd = piInd + 1;
                                gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), "No visitado", "", "", "", "", "", "", 0);

                            }
                        }

                    }

                    inumCli = inumCli + 1;
                }while(rdr1.moveToNext());
            }
            rdr1.close();
        }catch (Exception ex){
            Aviso(ex.getMessage());
        }
    }

    private void NoVisitados2() {
        String cIncidencia = "";
        int inumCli = 0;
        String cQuery;

        try {
            piInd = piInd + 1;
            // 13 + 21 + 14 gives a 48-character banner, matching this layout's line width.
            String cDato = MdShared.Repite("=", 13) + "(CLIENTES SIN VENTAS)" + MdShared.Repite("=", 14);
            gestorIMP.GrabaTmp("O", piInd, "", cDato, "T", "CLIENTES SIN VENTAS", "", "", "", "", "", "", "", 0);
            // piZplAlt grows by 30 for each row written in this layout, including the banner and
            // the header.
            piZplAlt = piZplAlt + 30;

            piInd = piInd + 1;
            String cDato1 = " CODIGO  CLIENTE                    INCIDENCIA  ";
            String cDato2 = " " + MdShared.RPAD(cDato1,47);

            gestorIMP.GrabaTmp("O", piInd, "s", cDato2, "CODIGO", "CLIENTE", "INCIDENCIA", "", "", "", "", "", "", 0);
            piZplAlt = piZplAlt + 30;

            pcCliEnvio = oGeneral.getSelCli();
            if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                // Solo los clientes de la ruta del día seleccionado
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT WHERE fcOrdDiaSem = " + "'" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' group by fcOrdCli , fiOrdDE";
            } else {
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE";
            }

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()){
                do {
                    if (rdr1.getString(0).substring(0, 1).equals("0") && rdr1.getString(0).substring(1, 2).equals("0")) {
                        if (rdr1.getString(0).substring(2, 3).equals("1")) {
                            // piInd goes up once per audited client even when the active-only
                            // filter then writes none of its lines.
                            piInd = piInd + 1;
                            String cQuery2 = "Select " +
                                    "fiAudCodigo " +
                                    ",fcAudCliente, fiAudDirecc " +
                                    "From AUDITORIA " +
                                    "where fcAudCliente = ? " +
                                    "AND fiAudDirecc =" + rdr1.getInt(2) + " " +
                                    "AND fiAudCodigo < 950 ";

                            Cursor cr = db.rawQuery(cQuery2, new String[]{String.valueOf(rdr1.getString(1))});
                            if (cr.moveToFirst()) {
                                do {
                                    oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                                    // buscar la descripcion de incidencia
                                    String cQuery3 = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE fiIncCod =" + cr.getInt(0);
                                    Cursor cr3 = db.rawQuery(cQuery3, null);
                                    if (cr3.moveToFirst()) {
                                        cIncidencia = cr3.getString(1);
                                    }
                                    // imprimir la linea
                                    cDato2 =
                                            MdShared.RPAD(rdr1.getString(1).trim(),8).substring(0,8) + " "
                                                    + Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26) + " "
                                                    + MdShared.RPAD(cIncidencia,11).substring(0,11);
                                    if (cDato2.length() > 48) {
                                        cDato2 = cDato2.substring(0, 48);
                                    } else if (cDato2.length() < 48){
                                        cDato2 = " " + MdShared.RPAD(cDato2,47);
                                    }

                                    // Here the active-only filter applies to the incident lines as
                                    // well.
                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd, "", cDato2, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia, "", "", "", "", "", "", 0);
                                            piZplAlt = piZplAlt + 30;
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O", piInd, "", cDato2, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia, "", "", "", "", "", "", 0);
                                        piZplAlt = piZplAlt + 30;
                                    }
                                } while (cr.moveToNext());
                            }
                            cr.close();
                        } else {
                            piInd = piInd + 1;
                            oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                           MdShared.RPAD(cDato2, 60);

                            cDato2 =
                                    MdShared.RPAD(rdr1.getString(1).trim(),8).substring(0,8) + " "
                                            + Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26) + " "
                                            + MdShared.RPAD("No Visitado",11).substring(0,11);


                            if (cDato2.length() > 48) {
                                cDato2 = cDato2.substring(0, 48);
                            } else if (cDato2.length() < 48){
                                cDato2 = " " + MdShared.RPAD(cDato2,47);
                            }
                            gestorIMP.GrabaTmp("O", piInd, "", cDato2, rdr1.getString(1), Filtro(oCliente.getNomCom()), "No visitado", "", "", "", "", "", "", 0);
                            piZplAlt = piZplAlt + 30;
                        }
                    }

                    inumCli = inumCli + 1;
                }while(rdr1.moveToNext());
            }
            rdr1.close();
        }catch (Exception ex){
            Aviso(ex.getMessage());
        }
    }

}
