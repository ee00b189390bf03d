package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/**
 * Fills the temporary print table with the lines of one stock regularization: one row per article
 * line, optional lot rows under it, and a total row.
 */
public class FrmImpriRegula  extends Activity {

    private SQLiteDatabase db;
    private Agente oAgente;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
    int piRegularizacion;

    private int piUSUCod;
    private boolean plUSUSepCod;
    private int piUSUDes;
    private boolean plUSUSepDes;
    private int piUSUCan;
    private int piUSUTip;
    private boolean plUSUSepTip;
    private int piUSUPre;
    private int piUSUDto;
    private boolean plUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUImpPress;
    private int piUSUTipAgru;

    private String pcIImp;
    private String pcVal;
    private String pcAgru;
    private String pcTipoTRZ;
    private String pcVerTRZ;
    private String pcOrd;
    private String pcCampos;
    private int piDeciCan;
    private int piDeciPre;
    private float pdTOTAL;
    private float pdTOTLI;


    /**
     * Writes article rows, and lot rows under them when enabled. Returns false if any step throws,
     * after showing the message in a Toast.
     */
    private boolean CargaCUERPO2() {

        boolean lRes = true;
        String cOrden, cQuery;
        int iNum = 0, iRegula = 0, iLinea = 0;
        float dTari = 0, dImp = 0, dCan = 0, dUnd = 0, dAgru = 0, dResto = 0;
        float dDivi = 0;
        float dMulti = 0, dUndCom = 0, dUndLog = 0, dUndAlm = 0;
        String cDato, cCod, cDes = "", cRes = "", cCan="", cAgru="", cUnd="", cTar="", cImp="", cResto="", cNeg="";
        String cHayTRZ = "0";
        String cTipoArt;
        int iPress;
        String cTipoNoAgrupa = "2";
        float dTAR1, dTAR2, dTAR3, dTAR4, dTAR5, dTAR6;
        boolean lNeg=false;

        // Default order is code and presentation. Order "2" sorts by short or full description to
        // match the name that is printed. "3" sorts by family and subfamily. "4" keeps the entry
        // line order. Any other value keeps the default.
        cOrden = "A.fcArtCodigo, A.fiArtPrese";
        cDato = pcOrd.trim();

        if (cDato.equals("2")) {

            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "A.fcArtRes, " + " A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }


        } else if (pcOrd.trim().equals("3")) {
                cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            cOrden = "B.fiReguLin";
        }

        try {

            // The getInt/getFloat/getString indices below follow this column order, so adding or
            // moving a column shifts every index. The image join is an outer join, so lines
            // without a default image are still returned.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti," +
                    " B.fiReguPress,B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN REGULIN as B " +
                    "On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + cOrden;

            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {

                do {
                    iRegula = piRegularizacion;
                    iLinea = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);
                    cDes = rdr.getString(0);
                    cRes = rdr.getString(1);

                    dMulti = rdr.getFloat(11);
                    dUndCom = rdr.getFloat(13);
                    dUndLog = rdr.getFloat(14);
                    dUndAlm = rdr.getFloat(15);
                    cTipoArt = rdr.getString(21);

                    dTAR1 = rdr.getFloat(22);
                    dTAR2 = rdr.getFloat(23);
                    dTAR3 = rdr.getFloat(24);
                    dTAR4 = rdr.getFloat(25);
                    dTAR5 = rdr.getFloat(26);
                    dTAR6 = rdr.getFloat(27);

                    dCan = rdr.getFloat(9);
                    dUnd = rdr.getFloat(10);


                    // A zero multiplier, or an article type that is not grouped, counts as 1. Only
                    // a zero unit factor can then make the divisor zero.
                    if (dMulti == 0 || cTipoArt.trim().equals(cTipoNoAgrupa)) {
                        dMulti = (float) 1;
                    }

                    lNeg=false;
                    dAgru = 0;
                    dResto = 0;
                    dDivi = 0;

                    // Each grouping level multiplies the one below it. For example, multiplier 1,
                    // 6 commercial units and 10 logistic units give a divisor of 60 for Logistica.
                    // An unknown grouping name leaves the divisor at 0, so no groups are computed.
                    if (!cTipoArt.trim().equals(cTipoNoAgrupa)) {
                        if (pcAgru.trim().equals("Consumo")) {
                            dDivi = dMulti;
                        }
                        if (pcAgru.trim().equals("Comercial")) {
                            dDivi = dMulti * dUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            dDivi = dMulti * dUndCom * dUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        }

                        if (dDivi != 0) {

                            // The sign is removed before dividing and restored afterwards. Whole
                            // groups and the remainder then carry the quantity's sign. For
                            // example, -25 with a divisor of 12 gives a remainder of -1, because
                            // 25 % 12 is 1.
                            if (dCan <0) {
                                lNeg=true;
                                dCan= (float) 0-dCan;
                            }

                            dAgru = Trunca(0, (dCan / dDivi));
                            dResto = dCan % dDivi;

                            if (lNeg==true) {
                                dCan= (float) 0-dCan;
                                dAgru= (float) 0-dAgru;
                                dResto= (float) 0-dResto;
                            }

                        }
                    }

                    dTari = 0;

                    // A valuation name that matches no tariff leaves the price at 0, so the line
                    // amount and its share of the total are 0.
                    if (pcVal.trim().equals("Tarifa-1")) {
                        dTari = dTAR1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        dTari = dTAR2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        dTari = dTAR3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        dTari = dTAR4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        dTari = dTAR5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        dTari = dTAR6;
                    }

                    // The amount is rounded to 2 decimals before it is added, so the total equals
                    // the sum of the printed line amounts.
                    dImp = MdShared.Redondea(dCan * dTari, 2);

                    pdTOTAL = pdTOTAL + dImp;
                    // Counts article lines only. Lot rows are not counted.
                    pdTOTLI++;

                    cHayTRZ = "0";
                    // The lot store is only checked when traceability is active, that is, when its
                    // type is not "0".
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                            cHayTRZ = "1";
                        }
                    }


                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    // With no whole group, the quantity is shown in full and the remainder is left
                    // blank as 0.
                    if (dAgru == 0) {
                        dResto = 0;
                    }

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);

                    // Se usa el nombre resumido cuando está configurado y no está vacío
                    if (oAgente.getNomArt().trim().equals("1")) {

                        if (!cRes.trim().equals("")) {
                            cDes = cRes;
                        }
                    }

                    cNeg="0";
                    if (lNeg==true) {
                        cNeg="1";
                    }

                    // One counter numbers both article rows and lot rows, so the rows stay in
                    // print order. The presentation is padded to 3 digits, for example 5 becomes
                    // 005.
                    iNum++;
                    gestorIMP.GrabaTmp("L", iNum, "",  "", cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes,  cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);

                    if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {


                        // Lot rows are linked to their article line by the regularization number
                        // and the line number.
                        cQuery = "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd FROM REGULINTRZ WHERE fiTrzuCod = " +iRegula + " AND fiTrzuLin = " + iLinea;
                        Cursor  rdr2 = db.rawQuery(cQuery, null);

                        if (rdr2.moveToFirst()) {

                            do {
                                iNum++;

                                // Reset so that a lot row does not show the grouping of its
                                // article line. The multiplier, unit factors and article type are
                                // still taken from the parent article.
                                dAgru = 0;
                                dResto = 0;
                                dDivi = 0;
                                dCan = rdr2.getFloat(5);
                                dUnd = rdr2.getFloat(6);

                                lNeg=false;

                                if (!cTipoArt.trim().equals(cTipoNoAgrupa)) {
                                    if (pcAgru.trim().equals("Consumo")) {
                                        dDivi = dMulti;
                                    }
                                    if (pcAgru.trim().equals("Comercial")) {
                                        dDivi = dMulti * dUndCom;
                                    }
                                    if (pcAgru.trim().equals("Logistica")) {
                                        dDivi = dMulti * dUndCom * dUndLog;
                                    }
                                    if (pcAgru.trim().equals("Almacenaje")) {
                                        dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                    }

                                    if (dDivi != 0) {

                                        if (dCan <0) {
                                            lNeg=true;
                                            dCan= (float) 0-dCan;
                                        }

                                        dAgru = Trunca(0, (dCan / dDivi));
                                        dResto = dCan % dDivi;

                                        if (lNeg==true) {
                                            dCan= (float) 0-dCan;
                                            dAgru= (float) 0-dAgru;
                                            dResto= (float) 0-dResto;
                                        }

                                    }
                                }




                                cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer(dUnd, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);


                                if (dAgru == 0) {
                                    dResto = 0;
                                }
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);

                                String cLote = rdr2.getString(0);
                                String cFecha = rdr2.getString(1);
                                String cFecCon = rdr2.getString(2);
                                String cFecDespacho = rdr2.getString(3);
                                String cFecFab = rdr2.getString(4);

                                // Lot rows place the lot and dates in the positions the article
                                // row uses for code, description, price and amount. They reuse the
                                // article line's negative flag and add nothing to the total.
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecha, cFecCon, "", cCan, cUnd, cAgru, cResto, cFecDespacho, cFecFab, "", pcCampos, cTipoArt, cNeg, dResto, (int) dAgru, piDeciCan, pcAgru);



                            } while (rdr2.moveToNext());


                        }

                        rdr2.close();



                    }

                } while (rdr.moveToNext());



            }

            rdr.close();

            // If no row was written, the user is told that the filters returned no data.
            if (iNum==0)
                AvisoSale("Listado Regularización","No existen datos en las acotaciones", "");


        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return lRes;

    }


    /**
     * Writes a single total row, numbered 1, only when printing of amounts is set to "1". Returns
     * false if writing it throws.
     */
    private boolean CargaPIE1() {

        boolean lRes = true;
        String cDato = "";

        try {

            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL REGULARIZACION: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");
            }


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }

    /**
     * Same total row as CargaPIE1, under the same condition.
     */
    private boolean CargaPIE2() {

        boolean lRes = true;
        String cDato = "";

        try {

            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL REGULARIZACION: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");
            }


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }

    /**
     * Reads the agent's fixed-position line-layout string. Each setting sits at a set character
     * offset. A string shorter than 23 characters throws partway through, so only the settings
     * before that point are loaded.
     */
    private void CargaParamUSU() {

        try {

            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));

            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                plUSUSepCod = true;
            }

            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));

            oAgente.getLIN().substring(5, 6).equals("1");

            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));

            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }

            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));

            // Unlike the other flags, this one is set when its character is "0".
            if (oAgente.getLIN().substring(11, 12).equals("0")) {
                plUSUDto = true;
            }

            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));

            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            StringToInteger(oAgente.getLIN().substring(17, 19));

            // Flags are only ever set to true here. A "0" leaves the value the field already had.
            if (oAgente.getLIN().substring(15, 16).equals("1")) {
                plUSUSepDes = true;
            }

            if (oAgente.getLIN().substring(16, 17).equals("1")) {
                plUSUSepLog = true;
            }

            if (oAgente.getLIN().substring(17, 18).equals("1")) {
                plUSUSepCan = true;
            }

            if (oAgente.getLIN().substring(18, 19).equals("1")) {
                plUSUSepPre = true;
            }

            if (oAgente.getLIN().substring(19, 20).equals("1")) {
                plUSUSepDto = true;
            }

            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUImpPress= true;
            }

            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));

            oAgente.getLIN().substring(23, 24).equals("1");


        } catch (Exception ex) {
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
