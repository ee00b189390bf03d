package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import jalvolix.bbdd.GestorInventaTRZ;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmImpriEntInv extends Activity {
    private SQLiteDatabase db;

    private GestorInventaTRZ gestorINVENTATRZ;

    private GestorTmpImpInv gestorIMP;
    private Agente oAgente;
    private General oGeneral;

    private int piDeciCan;
    private int piDeciPre;

    private static String pcIImp;
    private String pcWTITU="";
    private String[] pcWL=new String[50];
    private int[] piWLIN=new int[50];

    private float pdTOTALINVEN=0;
    private float pdTOTAL;      // Total importe inventario
    private float pdTOTLI;      // Total lineas (articulos)

    private int piUSUCod;
    private boolean plUSUSepCod;
    private int piUSUDes;
    private int piUSUAgru;
    private int piUSUCan;
    private int piUSUTip;
    private boolean plUSUSepTip;
    private int piUSUPre;
    private int piUSUDto;
    private boolean plUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepImp;
    private boolean plUSUImpPress;
    private int piUSUTipAgru;

    private String pcAgru;
    private String pcVal;
    private String pcOrd;
    private String pcCampos;
    private String pcVerTRZ;
    private String pcTipoTRZ;
    private String pcShLicencia;


    private boolean CargaCUERPO2() {
        boolean plReturn = true;
        int piRegis = 0;

        String pcOrderBy = "ORDER BY A.fcArtCodigo, A.fiArtPrese";
        String pcQueryAux;
        String pcTIPOART = "2";

        String pcCodi;
        int piPres;
        float pdCan;
        float pdTari;
        float pdImp;
        float pdUnd;
        String pcTari;
        String pccad;
        String pcCon;
        String pcLot;
        String pcFecEnv;
        String pcFecFab;
        String pcImp;
        String pcCan;
        String pcUnd;
        String pcAgrup;
        String pcDeci;

        String pcArtDes;
        String pcArtRes;
        float pdArtMult;
        float pcArtUndCom;
        float pcArtUndLog;
        float pcArtUndAlm;

        boolean plNeg;

        float pdAgru;
        float pdResto;
        float pdDivi;

        String pcHayTRZ;
        String pcArtTipArt;
        String pcNeg;

        float pdTar1;
        float pdTar2;
        float pdTar3;
        float pdTar4;
        float pdTar5;
        float pdTar6;

        try {

            // Order "2" sorts by short name when the agent prints short names, which matches the
            // description swap made further down. Any value other than 2, 3 or 4 keeps the order
            // by code and presentation.
            if (pcOrd.trim().equals("2")) {
                if (oAgente.getNomArt().trim().equals("1")) {
                    pcOrderBy = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
                }
                else {
                    pcOrderBy = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
                }
            }
            else
                if (pcOrd.trim().equals("3")) {
                    pcOrderBy = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
                }
                else
                    if (pcOrd.trim().equals("4")) {
                        pcOrderBy = "ORDER BY fiInv_Ind";
                    }

            pcQueryAux = ", C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " + pcOrderBy;
            // Rows are read later by column position: 0-3 are description, short name, Trz and
            // type, 4-7 are code, presentation, units and quantity, 8-12 are the multiplier and
            // pack units, and 18-23 are the six tariffs. Adding or reordering columns shifts every
            // index.
            String cStr = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                          "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6" + pcQueryAux;

            Cursor rdr = db.rawQuery(cStr, null);

            if (rdr.moveToFirst()) {

                do {

                    pcNeg = "0";
                    pcHayTRZ = "0";

                    plNeg = false;

                    pcCodi = rdr.getString(4);
                    piPres = rdr.getInt(5);
                    pdUnd = rdr.getFloat(6);
                    pdCan = rdr.getFloat(7);
                    pcArtDes = rdr.getString(0);
                    pcArtRes = rdr.getString(1);
                    pdArtMult = rdr.getFloat(8);

                    pcArtUndCom = rdr.getFloat(10);
                    pcArtUndLog = rdr.getFloat(11);
                    pcArtUndAlm = rdr.getFloat(12);
                    pcArtTipArt = rdr.getString(3);

                    pdTar1 = rdr.getFloat(18);
                    pdTar2 = rdr.getFloat(19);
                    pdTar3 = rdr.getFloat(20);
                    pdTar4 = rdr.getFloat(21);
                    pdTar5 = rdr.getFloat(22);
                    pdTar6 = rdr.getFloat(23);
                    pdTari = 0;

                    // A multiplier of 0 is forced to 1 so that the divisors below are never zeroed
                    // by it. Type "2" articles also get 1, although they skip grouping anyway.
                    if (pdArtMult == 0 || pcArtTipArt.trim().equals(pcTIPOART)) pdArtMult = 1;

                    pdAgru = 0;
                    pdResto = 0;

                    pdDivi = 0;


                    if (!pcArtTipArt.trim().equals(pcTIPOART)) {
                        if (pcAgru.trim().equals("Consumo")) {
                            pdDivi = pdArtMult;
                        }

                        if (pcAgru.trim().equals("Comercial")) {
                            // Each grouping level multiplies in one more packing factor, e.g. a
                            // multiplier of 1, UndCom 6 and UndLog 4 give 6 for Comercial and 24
                            // for Logistica.
                            pdDivi = pdArtMult * pcArtUndCom;
                        }

                        if (pcAgru.trim().equals("Logistica")) {
                            pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog;
                        }

                        if (pcAgru.trim().equals("Almacenaje")) {
                            pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog * pcArtUndAlm;
                        }

                        // When pdDivi stays 0, because the grouping name matches none of the four
                        // or the article type is "2", the group and remainder stay 0 and the
                        // quantity is printed ungrouped.
                        if (pdDivi != 0) {
                            // The quantity is made positive so that Trunca and % only see a
                            // non-negative value. Afterwards the quantity, group and remainder all
                            // get the sign back, e.g. -25 with a divisor of 12 gives a group of -2
                            // and a remainder of -1.
                            if (pdCan < 0) {
                                plNeg = true;
                                pdCan = 0 - pdCan;
                            }



                            pdAgru=Trunca(0,pdCan / pdDivi);

                            pdResto = pdCan  % pdDivi;

                            if (plNeg) {
                                pdCan = 0 - pdCan;
                                pdAgru = 0 - pdAgru;
                                pdResto = 0 - pdResto;
                            }
                        }


                    }

                    if (pcVal.trim().equals("Tarifa-1")) {
                        pdTari = pdTar1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        pdTari = pdTar2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        pdTari = pdTar3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        pdTari = pdTar4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        pdTari = pdTar5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        pdTari = pdTar6;
                    }
                    // The amount is rounded to 2 decimals before it is added, so pdTOTAL is the
                    // sum of the printed line amounts. A pcVal matching no tariff leaves pdTari at
                    // 0 and the amount at 0.
                    pdImp = MdShared.Redondea(pdCan * pdTari, 2);
                    // pdTOTAL and pdTOTLI are only added to here and never reset, so a second run
                    // adds onto the earlier totals. pdTOTLI counts article lines only, not
                    // traceability lines.
                    pdTOTAL = pdTOTAL + pdImp;
                    pdTOTLI = pdTOTLI + 1;

                    // This is the same condition as the traceability loop below. The article line
                    // is only flagged when InvTRZ has rows for it.
                    if ((pcVerTRZ.trim().equals("1")) && !(pcTipoTRZ.trim().equals("0"))) {
                        if (gestorINVENTATRZ.HayTRZ(pcCodi, piPres)) {
                            pcHayTRZ = "1";
                        }
                    }


                    pcCan = MdShared.fFormataVer(pdCan, piDeciCan);

                    pcUnd = MdShared.fFormataVer(pdUnd, 0);

                    pcAgrup = MdShared.fFormataVer(pdAgru, 0);

                    // With no whole group the remainder would equal the full quantity, e.g. 5 with
                    // a divisor of 12. It is cleared so that the decimal column shows 0 instead.
                    if (pdAgru == 0) {
                        pdResto = 0;
                    }

                    pcDeci = MdShared.fFormataVer(pdResto, piDeciCan);

                    pcTari = MdShared.fFormataVer(pdTari, piDeciPre);

                    pcImp = MdShared.fFormataVer(pdImp, 2);



                    // The short name replaces the description only when the agent uses short names
                    // and the short name is not blank.
                    if (oAgente.getNomArt().trim().equals("1") && !pcArtRes.trim().equals("")) {
                        pcArtDes = pcArtRes;
                    }

                    if (plNeg) {
                        pcNeg = "1";
                    }

                    // piRegis numbers every temp row, both article and traceability rows. Each
                    // article's traceability rows therefore follow it directly in sequence, and a
                    // count of 0 means nothing was written.
                    piRegis++;

                    gestorIMP.GrabaTmp("L", piRegis, "", "", pcCodi+"/"+ String.format(Locale.getDefault(),"%03d",piPres), pcArtDes, pcArtRes, pcCan, pcUnd, pcAgrup, pcDeci, pcTari, pcImp, pcHayTRZ, pcCampos, pcArtTipArt, pcNeg, pdImp, (int) pdAgru, piDeciCan, pcAgru);


                    if ((pcVerTRZ.trim().equals("1")) && !(pcTipoTRZ.trim().equals("0"))) {
                        // This uses SELECT *, so the positions 4, 6 and 7-11 read below depend on
                        // the column order of InvTRZ.
                        pcQueryAux = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + piPres;


                        Cursor rdr2 = db.rawQuery(pcQueryAux, new String[] {pcCodi});
                        if (rdr2.moveToFirst()) {

                            do {

                            pdUnd = rdr2.getFloat(4);
                            pdCan = rdr2.getFloat(6);
                            piRegis++;


                            pdAgru=0;
                            pdResto=0;
                            pdDivi=0;

                            plNeg=false;

                            if (!pcArtTipArt.trim().equals(pcTIPOART)) {
                                if (pcAgru.trim().equals("Consumo")) {
                                    pdDivi = pdArtMult;
                                }

                                if (pcAgru.trim().equals("Comercial")) {
                                    pdDivi = pdArtMult * pcArtUndCom;
                                }

                                if (pcAgru.trim().equals("Logistica")) {
                                    pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog;
                                }

                                if (pcAgru.trim().equals("Almacenaje")) {
                                    pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog * pcArtUndAlm;
                                }

                                if (pdDivi != 0) {
                                    if (pdCan < 0) {
                                        plNeg = true;
                                        pdCan = 0 - pdCan;
                                    }

                                    pdAgru=Trunca(0,pdCan / pdDivi);

                                    pdResto = pdCan  % pdDivi;

                                    if (plNeg) {
                                        pdCan = 0 - pdCan;
                                        pdAgru = 0 - pdAgru;
                                        pdResto = 0 - pdResto;
                                    }


                                }


                            }

                            pcCan = MdShared.fFormataVer(pdCan, piDeciCan);
                            pcUnd = MdShared.fFormataVer(pdUnd, 0);
                            pcAgrup = MdShared.fFormataVer(pdAgru, 0);

                            if (pdAgru == 0) {
                                pdResto = 0;
                            }

                            pcDeci = MdShared.fFormataVer(pdResto, piDeciCan);


                            pcLot = rdr2.getString(7);
                            pccad = rdr2.getString(8);

                            pcCon = rdr2.getString(9);
                            pcFecEnv = rdr2.getString(10);
                            pcFecFab = rdr2.getString(11);

                            gestorIMP.GrabaTmp("L", piRegis, "TZ",  pcLot , pccad, pcCon, "",  pcCan, pcUnd,  pcAgrup, pcDeci, pcFecEnv, pcFecFab, "",pcCampos, pcArtTipArt, pcNeg, pdResto, (int) pdAgru, piDeciCan, pcAgru);


                        } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            if (piRegis == 0) {
                AvisoSale("Listado entrada inventario", "No existen datos en las acotaciones", "");
            }

        }
        catch (Exception e) {
            // On any failure the message is shown and false is returned. Rows already written to
            // the temp table stay there.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            plReturn = false;
        }
        return plReturn;
    }

    /**
     * This must run after CargaCUERPO2, since it prints the pdTOTAL accumulated there. It writes
     * the total row only when pcIImp is "1", and only then copies the total into pdTOTALINVEN.
     */
    private boolean CargaPIE1() {
        boolean plReturn = true;
        String pcDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                pcDato="TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T",
                                   1,
                                   "s",
                                   pcDato,
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   0,
                                   0,
                                   0,
                                   "");

                pdTOTALINVEN = pdTOTAL;
            }
        }
        catch (Exception e) {
            plReturn = false;
        }
        return plReturn;
    }

    /**
     * This writes the same total row as CargaPIE1 but leaves pdTOTALINVEN unchanged.
     */
    private boolean CargaPIE2() {
        boolean plReturn = true;
        String pcDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                pcDato="TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T",
                              1,
                              "s",
                              pcDato,
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                                   0,
                                   0,
                                   0,
                                   "");
            }
        }
        catch (Exception e) {
            plReturn = false;
        }
        return plReturn;
    }

    /**
     * Settings are read from fixed character positions, so LIN needs at least 24 characters and
     * VAR at least 39. A shorter string throws, the message is shown, and the fields parsed before
     * that point keep their new values.
     */
    private void CargaParamUSU() {
        try {
            piUSUCod = StringToInteger(oAgente.getVAR().substring(37,39).trim());   // 38
            if (oAgente.getLIN().substring(2,3).equals("1")){
                plUSUSepCod=true;
            }
            piUSUDes = StringToInteger( oAgente.getLIN().substring(3,5));
            // Valor leido pero sin uso
            oAgente.getLIN().substring(5,6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip = StringToInteger( oAgente.getLIN().substring(7,8));
            if (oAgente.getLIN().substring(8,9).equals("1")){
                plUSUSepTip=true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto = StringToInteger( oAgente.getLIN().substring(10,11));
            // This flag is set when the character is "0", not "1" as for the separator flags.
            if (oAgente.getLIN().substring(11,12).equals("0")){
                plUSUDto=true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot = StringToInteger( oAgente.getLIN().substring(13,14));
            piUSUAgru = StringToInteger( oAgente.getLIN().substring(14,15));
            // The parsed value is discarded.
            StringToInteger( oAgente.getLIN().substring(17,19));
            if (oAgente.getLIN().substring(15,16).equals("1")){
                plUSUSepDes=true;
            }
            if (oAgente.getLIN().substring(16,17).equals("1")){
                plUSUSepLog=true;
            }
            if (oAgente.getLIN().substring(17,18).equals("1")){
                plUSUSepCan=true;
            }
            if (oAgente.getLIN().substring(18,19).equals("1")){
                plUSUSepPre=true;
            }
            if (oAgente.getLIN().substring(19,20).equals("1")){
                plUSUSepDto=true;
            }
            if (oAgente.getLIN().substring(20,21).equals("1")){
                plUSUImpPress=true;
            }
            piUSUTipAgru = StringToInteger( oAgente.getLIN().substring(22,23));
            // Valor leido pero sin uso
            oAgente.getLIN().substring(23,24).equals("1");
        }
        catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * This needs CargaParamUSU to have run, since every width here comes from its fields.
     */
    private void CargaParamLIN()
    {
        try {

            // Headings are padded with 50 spaces so the substrings below can cut any width up to
            // about that length. "U.L", "U.C", "Und" and "  " are not padded, so piUSUAgru above 3
            // or piUSUTip above 2 throws.
            pcWL[0] = "ARTICULO"+MdShared.Repite(" ",50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ",50);
            pcWL[11] = "";
            pcWL[3] = "U.L";

            if (piUSUTipAgru == 3 ){
                pcWL[3] = "U.C";
            }

            if (piUSUTipAgru == 1 ) {
                pcWL[3] = "U.S";
            }

            pcWL[12] = "";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);

            pcWL[14] = "";

            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            if (pcShLicencia.trim().equals("PJL")){
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }


            piWLIN[0] = piUSUCod;
            // Adds 4 to the code width because each line prints the code as code + "/" + a 3-digit
            // presentation, e.g. "A12" and 7 become "A12/007".
            if (plUSUImpPress) piWLIN[0] = piWLIN[0] + 4;

            // Code, separator and description widths are summed into one "ARTICULO" heading at the
            // title's first step.
            if (plUSUSepCod){
                piWLIN[1] = 1;
            }

            piWLIN[2] = piUSUDes;

            piWLIN[3] = piUSUAgru;

            piWLIN[4] = piUSUCan;

            piWLIN[5] = piUSUTip;
            if (plUSUSepTip){
                piWLIN[6] = 1;
            }

            piWLIN[7] = piUSUPre;

            piWLIN[8] = piUSUDto;

            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;

            // Separators stay empty strings unless their flag is set, so they add no width.
            if (plUSUSepDes) pcWL[11] = " ";

            if (plUSUSepLog) pcWL[12] = " ";

            if (plUSUSepCan) pcWL[13] = " ";

            if (plUSUSepPre) pcWL[14] = " ";

            if (plUSUSepDto) pcWL[15] = " ";

            if (plUSUSepImp) pcWL[16] = " ";

            pcWTITU = pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]);

            // The quantity width is digits + point + decimals + 1, e.g. 6 digits and 2 decimals
            // give 10 characters.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);
            pcWTITU = pcWTITU +   pcWL[13] + pcWL[5].substring(0,piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre())+ pcWL[14];

            if (plUSUDto) {
                // The discount heading is only added when plUSUDto is set.
                pcWTITU = pcWTITU + pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+ pcWL[15];
            }

            // The amount width is digits + point + 2 decimals + 1, e.g. 7 digits give 11
            // characters.
            pcWTITU = pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0,piWLIN[10]);

        }
        catch (Exception e){
            // pcWTITU is assigned step by step, so a failure part way leaves a partial title in
            // it.
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

}
