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
 * Builds the printout of one regularization (piRegularizacion) as header "C"/"F" rows and body "L"
 * rows through gestorIMP.GrabaTmp. The column set comes from the pcI* flags, where "1" means the
 * column is shown.
 */
public class FrmImpriRegula extends Activity {


    private Agente oAgente;

    private SQLiteDatabase db;

    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;


    int piRegularizacion;

    private String pcICod;
    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;

    private String pcOrd;
    private String pcTipoTRZ;
    private String pcVerTRZ;
    private String pcVal;
    private String pcAgru;
    private String  pcCampos;
    private int piDeciCan;
    private int piDeciPre;
    private int piUSUCod;
    private boolean plUSUImpPress;

    private float pdTOTAL;
    private float pdTOTLI;

    private String pcFechaRegularizacion;

    private String pcWTITU = "";
    /**
     * Header layout in slot pairs. Each even index holds a column width, and the following odd
     * index is 1 when that column is present. Only slots 0 and 1 are cleared in CargaCABEBT2; the
     * other slots are only ever set there.
     */
    private int[] piWLIN = new int[50];

    private void CargaCABEBT2() {

        String cQuery = "SELECT REGULIN.fcReguFecha " +
                "FROM REGULIN WHERE REGULIN.fiReguNum = " + this.piRegularizacion + " LIMIT 1";

        Cursor rdr = db.rawQuery(cQuery, null);

        // LIMIT 1 means this loop runs at most once. With no REGULIN row for the regularization,
        // pcFechaRegularizacion keeps its earlier value.
        if (rdr.moveToFirst()) {
            do {
                this.pcFechaRegularizacion = rdr.getString(0);
            } while (rdr.moveToNext());

        }

        rdr.close();


        int iWLin = 0;

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;


        if ( this.pcICod.trim().equals("1")){  //Si se desea sacar el campo codigo

            // Character index 11 of the agent's IMP string must also be "1" for the code column to
            // appear. The string must be at least 12 characters long, or substring throws.
            if( oAgente.getIMP().substring(11,12).trim().equals("1")){

                iWLin = piUSUCod;

                if (plUSUImpPress) {

                    // The 4 extra characters make room for the "/" plus the 3-digit presentation
                    // that CargaCUERPO1 appends to the code ("%03d").
                    iWLin += 4;
                }

                piWLIN[0] = iWLin;

            }

        }   //fin si se desea el campo codigo

        //CAMPOS CODIGO ----------------------------------------------------------------------------------------------

        if (piWLIN[0] != 0) {

            pcWTITU = "CODIGO";

                // The title is padded to the column width, or cut to it when the column is
                // narrower. With a width of 4 the header reads "CODI".
                if ( piWLIN[0] > "CODIGO".length()) {

                    pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);

                } else {

                    pcWTITU = "CODIGO".substring(0,  piWLIN[0]);
                }

                piWLIN[1] = 1;

                pcWTITU = pcWTITU + " ";

        } //FIN SE DESEA CODIGO


        //CAMPO DESCRIPCIÓN ----------------------------------------------------------------------------------------------

        if (pcIDes.trim().equals("1")) { //si se desea el campo descripción

            piWLIN[2] = 20;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);

            piWLIN[3] = 1;

            pcWTITU = pcWTITU + " ";

        } //fin se desea descripción


        //CAMPO CANTIDAD ----------------------------------------------------------------------------------------------

        if (pcIExi.trim().equals("1")){ //se desea el campo cantidad

            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea cantidad




        //CAMPO AGRU ----------------------------------------------------------------------------------------------

        if (pcIAgr.trim().equals("1")){ //se desea el campo AGRU

            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;

            pcWTITU = pcWTITU + " ";

        } //fin se desea cantidad AGRU (Cantidad Agrupación)



        //CAMPO RESTO ----------------------------------------------------------------------------------------------

        if (pcIRes.trim().equals("1")){ //se desea el campo resto

            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea resto


        //CAMPO TARIFA ----------------------------------------------------------------------------------------------

        if ( pcITar.trim().equals("1")){  //se desea el campo tarifa

            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea campo tarifa


        //CAMPO IMPORTE ----------------------------------------------------------------------------------------------

        if ( pcIImp.trim().equals("1")){  //se desea el campo importe

            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea campo importe


        //CAMPO UND (cantidad UNIDADES) ----------------------------------------------------------------------------------------------

        if (pcIUnd.trim().equals("1")){ //se desea el campo  UND //cantidad UNIDAD

            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;

            pcWTITU = pcWTITU + " ";

        } //fin se desea cantidad UND



        // The header line always leaves this method exactly 48 characters long. CargaCABE1 later
        // re-pads it to 60, while CargaCABE2 keeps 48.
        if (pcWTITU.length() > 48){

            pcWTITU = pcWTITU.substring(0, 48);

        } else {

           pcWTITU =  MdShared.RPAD(pcWTITU, 48);
        }


    }


    private boolean CargaCABE1() {

        boolean lRes = true;

        try {

            // Header rows: 1 holds the title, 6 the date and time, and 8 (type "F") the column
            // titles. Any exception is shown as a Toast and makes the method return false.
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Regularización",    "",
                    "", "", "", "", "", "","",  "", "", "",  "", "", 0F, 0, 0, "");


            String cDato = "Fecha :" + this.getFechaActual() + " " + this.getHoraActual();
            String cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,    "","", "", "", "", "", "","",  "", "", "",  "", "", 0F, 0, 0, "");

            if (this.pcWTITU.length() > 60){

                this.pcWTITU = this.pcWTITU.substring(0, 60);

            } else {

                this.pcWTITU =  MdShared.RPAD(this.pcWTITU, 60);

            }

            gestorIMP.GrabaTmp("F", 8, "s", this.pcWTITU,    "","", "", "", "", "", "","",  "",
                    "", "",  "", "", 0F, 0, 0, "");



        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            lRes = false;
        }


        return lRes;
    } //FIN CARGA CABE

    private boolean CargaCABE2() {

        boolean lRes = true;

        try {

            gestorIMP.GrabaTmp("C", 1, "d", "Listado Regularización",    "",
                    "", "", "", "", "", "","",  "", "", "",  "", "", (float) 0, 0, 0, "");


            String cDato = "Fecha :" + this.getFechaActual() + " " + this.getHoraActual();
            String cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,    "","", "", "", "", "", "","",  "", "", "",  "", "", (float) 0, 0, 0, "");




            if (this.pcWTITU.length() > 48){

                this.pcWTITU = this.pcWTITU.substring(0, 48);

            } else {

                this.pcWTITU =  MdShared.RPAD(this.pcWTITU, 48);

            }

            gestorIMP.GrabaTmp("F", 8, "s", this.pcWTITU,    "","", "", "", "", "", "","",  "",
                    "", "",  "", "", (float) 0, 0, 0, "");



        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            lRes = false;
        }


        return lRes;
    } //FIN CARGA CABE



    private boolean CargaCUERPO1(){

        boolean lRes = true;

        String cOrden = "A.fcArtCodigo, A.fiArtPrese";
        String cQuery = "";
        String cResAnt = "" ;

        Cursor rdr;

        int iNum = 0;
        int iColRes = 1;
        int iLinea;
        String cCod;
        int iPress;
        String cDes;
        String cRes;
        float dMulti;
        float dUndCom;
        float dUndLog;
        float dUndAlm;
        String cTipoArt;
        float dTar1;
        float dTar2;
        float dTar3;
        float dTar4;
        float dTar5;
        float dTar6;
        float dCan;
        float dUnd;
        boolean lNeg;
        float dTari;
        String cHayTRZ;
        float dImp;

        String cCan;
        String cUnd;
        String cAgru ;
        String cResto;
        String cImp;
        float dDivi;
        float dAgru;
        float  dResto;

        String cTar;
        String cNeg;


        // pcOrd "2" sorts by short name or by description, following the agent's NomArt setting.
        // "3" sorts by family and subfamily, "4" by regularization line, and anything else by
        // code. Code and presentation are appended as tie-breakers.
        if (pcOrd.trim().equals("2")){

            if (oAgente.getNomArt().trim().equals("1")) {

                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";

            } else {

                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }



        } else if(pcOrd.trim().equals("3")){

            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";

        } else if(pcOrd.trim().equals("4")){

            cOrden = "B.fiReguLin";
        }

        String cTipoExcl = "2";

        try {

            // The INNER JOIN drops regularization lines whose article and presentation are not in
            // Articulos. The LEFT JOIN keeps lines that have no default image, but a line repeats
            // once per matching default image row.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, " +
                    "B.fiReguPress,B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, " +
                    "A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + cOrden;


            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {

                do {

                    iLinea = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);
                    cDes = rdr.getString(0);
                    cRes = rdr.getString(iColRes);
                    dMulti = rdr.getFloat(11);
                    dUndCom = rdr.getFloat(13);
                    dUndLog = rdr.getFloat(14);
                    dUndAlm = rdr.getFloat(15);
                    cTipoArt = rdr.getString(21);
                    dTar1 = rdr.getFloat(22);
                    dTar2 = rdr.getFloat(23);
                    dTar3 = rdr.getFloat(24);
                    dTar4 = rdr.getFloat(25);
                    dTar5 = rdr.getFloat(26);
                    dTar6 = rdr.getFloat(27);

                    dCan = rdr.getFloat(9);
                    dUnd = rdr.getFloat(10);
                    lNeg = false;
                    dTari = 0;


                    // A zero multiplier, or article type "2", is forced to 1 so the grouping
                    // divisors below are never zero just because the multiplier is zero. Type "2"
                    // articles skip grouping entirely, so their AGRU and RESTO stay 0.
                    if ((dMulti == 0) || (cTipoArt.trim().equals(cTipoExcl))) {

                        dMulti = 1;
                    }

                    dAgru = 0;
                    dResto = 0;

                    dDivi = 0;
                    cHayTRZ = "0";

                    if (!cTipoArt.trim().equals(cTipoExcl)) {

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

                        // dDivi stays 0 when pcAgru is none of the four known names, or when a
                        // unit factor is 0. In that case no grouping is done and AGRU and RESTO
                        // stay 0.
                        if (dDivi != 0) {

                            // Grouping works on the absolute quantity and then puts the sign back
                            // on quantity, groups and remainder. For example, -25 with a divisor
                            // of 12 is handled as 25, giving 25 % 12 = 1 and a remainder of -1.
                            if (dCan < 0) {

                                lNeg = true;
                                dCan = (float) 0 - dCan; //x negativo
                            }

                            dAgru = Trunca(0, dCan / dDivi);

                            dResto = dCan % dDivi;

                            if (lNeg) {

                                dCan = (float) 0 - dCan; //x negativo
                                dAgru = (float) 0 - dAgru; //x negativo
                                dResto = (float) 0 - dResto; //x negativo
                            }

                        } // fin de compruebo que la division sea disinto de 0

                    } //FIN CALCULO DEL AGRUPAMIENTO


                    if (pcVal.trim().equals("Tarifa-1")) {

                        dTari = dTar1;

                    }

                    if (pcVal.trim().equals("Tarifa-2")) {

                        dTari = dTar2;

                    }

                    if (pcVal.trim().equals("Tarifa-3")) {

                        dTari = dTar3;
                    }

                    if (pcVal.trim().equals("Tarifa-4")) {

                        dTari = dTar4;
                    }

                    if (pcVal.trim().equals("Tarifa-5")) {

                        dTari = dTar5;
                    }

                    if (pcVal.trim().equals("Tarifa-6")) {

                        dTari = dTar6;
                    }

                    // The amount is rounded to 2 decimals and keeps the sign of the quantity. It
                    // is 0 when pcVal is not one of "Tarifa-1" to "Tarifa-6".
                    dImp = MdShared.Redondea((float)(dCan * dTari), 2);

                    // Only article lines add to the totals, not lot lines. pdTOTAL and pdTOTLI are
                    // not reset in this method, so repeated calls keep adding to them.
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;


                    // The traceability mark is "1" only when traceability is enabled (pcTipoTRZ is
                    // not "0") and the article actually has traceability data.
                    if (pcTipoTRZ.trim().equals("0") || (!gestorALMTRZ.HayTRZ(cCod, iPress))){

                        cHayTRZ = "0";

                    } else {

                        cHayTRZ = "1";
                    }


                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);

                    // A quantity smaller than one group prints a RESTO of 0, not the quantity
                    // itself. This only changes the printed remainder, because dImp has already
                    // been computed from dCan.
                    if (dAgru == 0) {

                        dResto = 0;

                    }

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    if (oAgente.getNomArt().trim().equals("1")) {

                        // cResAnt is never reassigned and stays empty. With NomArt "1", the
                        // description is therefore replaced whenever the short name is not blank.
                        if (!cRes.trim().equals(cResAnt)) {

                            cDes = cRes;
                        }

                    }

                    if (lNeg) {

                        cNeg = "1";
                    } else {

                        cNeg = "0";
                    }

                    // iNum numbers article lines and their lot lines in one sequence, so each
                    // article's lot lines follow it directly.
                    iNum = iNum + 1;

                    gestorIMP.GrabaTmp("L", iNum, "", "",   cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes,
                            cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int)dAgru, piDeciCan, pcAgru);


                    // Lot lines are added only when both the view flag (pcVerTRZ) and traceability
                    // (pcTipoTRZ) are on. They are matched on the regularization number and the
                    // source line number.
                    if (pcVerTRZ.trim().equals("1") && (!pcTipoTRZ.trim().equals("0"))){


                        cQuery = "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, " +
                                "fdTrzuCan, fdTrzuUnd FROM REGULINTRZ WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " + iLinea;

                        Cursor rdrTrz = db.rawQuery(cQuery, null);

                        if (rdrTrz.moveToFirst()){

                            do {

                                iNum = iNum + 1;

                                dAgru = 0;
                                dDivi = 0;
                                dResto = 0;
                                dCan = rdrTrz.getFloat(5);
                                dUnd = rdrTrz.getFloat(6);

                                lNeg = false;

                                // Lot lines use the multiplier and article type of their parent
                                // article line, already adjusted above.
                                if (!cTipoArt.trim().equals(cTipoExcl)) {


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

                                        if (dCan < 0) {

                                            lNeg = true;
                                            dCan = (float) 0 - dCan; //convierto en positivo
                                        }

                                        dAgru = Trunca(0, dCan / dDivi);

                                        dResto = dCan % dDivi;

                                        if (lNeg) {

                                            dCan = (float) 0 - dCan; //x negativo
                                            dAgru = (float) 0 - dAgru; //x negativo
                                            dResto = (float) 0 - dResto; //x negativo
                                        }

                                    } //fin compruebo que el denominador sea distinto de 0

                                } //fin calculo del agrupamiento

                                cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer(dUnd, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);

                                if (dAgru == 0) {

                                    dResto = 0;
                                }

                                cResto = MdShared.fFormataVer(dResto, piDeciCan);

                                String cLote = rdrTrz.getString(0);
                                String cFecCad = rdrTrz.getString(1);
                                String cFecCon = rdrTrz.getString(2);
                                String cFecEnv = rdrTrz.getString(3);
                                String cFecFab = rdrTrz.getString(4);

                                // Lot rows reuse cNeg from their article line, and they pass
                                // dResto in the slot where article rows pass the amount.
                                gestorIMP.GrabaTmp("L", iNum, "TZ",  cLote, cFecCad, cFecCon, "",
                                        cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos,
                                        cTipoArt, cNeg, dResto, (int)dAgru, piDeciCan, pcAgru);


                            } while (rdrTrz.moveToNext());

                        } //fin si hay datos en el cursor



                        rdrTrz.close();

                    } //fin hay que mostrar los datos de trazabilidad


                } while (rdr.moveToNext());

            }


            //Cierro el cursor
            rdr.close();

            // An empty result only shows a notice. The method still returns true.
            if (iNum == 0) {

                this.AvisoSale("Listado Regularización", "No existen datos en las acotaciones", cResAnt);

            }


        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }


        return lRes;

    }




} //FIN CLASE FrmImpriRegula
