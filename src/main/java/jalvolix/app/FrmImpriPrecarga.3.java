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

public class FrmImpriPrecarga extends Activity {

    private SQLiteDatabase db;

    private Agente oAgente;
    private int piDeciCan;
    private int piDeciPre;

    private String pcOrd, pcAgru, pcVal, pcCampos, pcIImp;
    private float pdTOTAL = 0, pdTOTLI = 0;
    private String pcWTITU = "";
    private String pcTipoTRZ;

    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;


    /**
     * Writes one "L" temp record per Precarga row joined to its article, in the order set by
     * pcOrd. Each line amount is added to pdTOTAL and each line counted in pdTOTLI. Returns false
     * only when an exception was caught and shown. It matches CargaCUERPO1 except that order "5"
     * is accepted only there, so keep the two in step.
     */
    private boolean CargaCUERPO2() {
        Cursor C1;
        int iNum = 0;
        int iPress;
        String cCod, cDes, cRes, cTar, cImp;
        float dCan, dUnd, dUndCom, dTari;
        String cCan, cUnd;
        float dUndLog, dUndAlm, dResto, dImp;
        String cAgru, cResto;
        float dMulti, dAgru, dDivi = 0;
        boolean lNeg;
        String cOrden;
        String cNeg;
        String cTipoArt;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        String cHayTRZ;
        boolean lRes = true;

        // This default order is also used for any pcOrd value not matched below. The ORDER BY text
        // is built only from these fixed literals.
        cOrden = "A.fcArtCodigo, A.fiArtPrese";

        if (pcOrd.trim().equals("2")) {
            // When short names are in use, sorting is by short name so the order follows the
            // description that gets printed.
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";

        } else if (pcOrd.trim().equals("4")) {

            cOrden = "B.fiPre_Ind";
        }


        // Column index of A.fcArtRes in the SELECT below.
        int colRes = 1;

        try {

            // The get calls below read by position in this column list: 0 description, 1 short
            // name, 3 code, 4 presentation, 7 quantity, 8 units, 9 to 13 multiplier and unit
            // factors, 19 article type, 20 to 25 tariffs. Adding or moving a column shifts them
            // all.
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress,B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, " +
                    "A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM (Articulos as A" +
                    " INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND " +
                    "B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 AND fdPreCan > 0" +
                    " ORDER BY " + cOrden;

            C1 = db.rawQuery(cQuery, null);


            if (C1.moveToFirst()) {

                do {

                    // Article type is read from Articulos at index 19, not from Precarga's
                    // fcPreTipArt at index 5.
                    cTipoArt = C1.getString(19);

                    cCod = C1.getString(3);

                    iPress = C1.getInt(4);

                    cDes = C1.getString(0);
                    cRes = C1.getString(colRes);

                    dCan = C1.getFloat(7);

                    dUnd = C1.getFloat(8);
                    dMulti = C1.getFloat(9);


                    dUndCom = C1.getFloat(11);
                    dUndLog = C1.getFloat(12);

                    dUndAlm = C1.getFloat(13);

                    lNeg = false;

                    dImp = 0.0f;
                    dTari = 0.0f;
                    cNeg = "0";

                    // A zero multiplier becomes 1, so the Consumo divisor never comes out as 0
                    // because of it.
                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1.0f;

                    dAgru = 0.0f;
                    dResto = 0.0f;
                    dDivi = 0;

                    cHayTRZ = "0";

                    dTar1 = C1.getFloat(20);
                    dTar2 = C1.getFloat(21);
                    dTar3 = C1.getFloat(22);
                    dTar4 = C1.getFloat(23);
                    dTar5 = C1.getFloat(24);
                    dTar6 = C1.getFloat(25);


                    // Type "2" articles get no grouping, so dAgru and dResto stay 0.
                    if (!cTipoArt.trim().equals("2")) {
                        if (pcAgru.trim().equals("Consumo"))
                            dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial"))
                            dDivi = dMulti * dUndCom;
                        if (pcAgru.trim().equals("Logistica"))
                            dDivi = dMulti * dUndCom * dUndLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                        // dDivi stays 0 when pcAgru matches none of the four names or a unit
                        // factor is 0. In that case there is no grouping and no division by zero.
                        if (dDivi != 0) {
                            // The split is done on the absolute value and the sign put back
                            // afterwards, so groups and rest share the quantity's sign. Example:
                            // -25 with divisor 12 gives 2 and 1, stored as -2 and -1, and the line
                            // is flagged negative.
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0.0f - dCan;
                            }
                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;

                            if (lNeg) {
                                dCan = 0.0f - dCan;
                                dAgru = 0.0f - dAgru;
                                dResto = 0.0f - dResto;
                            }


                        }
                    }

                    // If pcVal matches no tariff name, the price stays 0 and so does the line
                    // amount.
                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = dTar1;

                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = dTar2;

                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = dTar3;

                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = dTar4;

                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = dTar5;

                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = dTar6;

                    // caculo importe linea


                    dImp = MdShared.Redondea(dCan * dTari, 2);
                    // The total adds the rounded line amount, so it agrees with the printed
                    // amounts. pdTOTAL and pdTOTLI are fields that are not reset here, so they
                    // keep adding across calls.
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;

                    // The trace lookup is skipped entirely when pcTipoTRZ is "0".
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress))
                            cHayTRZ = "1";
                    }


                    // formatear datos



                    cCan = MdShared.fFormataVer(dCan, piDeciCan);


                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    // With less than one whole group the rest prints as 0, not as the whole
                    // quantity. Example: 5 with divisor 12 gives 0 groups and a rest of 0.
                    if (dAgru == 0)
                        dResto = 0.0f;

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);

                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);


                    // pasar datos al temporal


                    cNeg = "0";
                    // The description is replaced by the short name only when short names are on
                    // and one exists. cRes is still passed separately.
                    if (oAgente.getNomArt().trim().equals("1") && !(cRes.trim().equals("")))
                        cDes = cRes;

                    if (lNeg)
                        cNeg = "1";


                    iNum = iNum + 1;


                    // The key is the code plus the presentation padded to three digits, e.g. code
                    // A1 with presentation 7 gives "A1/007". The (int) cast drops any fraction of
                    // dAgru.
                    gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress),
                            cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int)dAgru, piDeciCan,pcAgru);


                } while (C1.moveToNext());
            }

            C1.close();

            // With no rows the user is warned, but the method still returns true.
            if (iNum == 0) {
                AvisoSale("Listado precarga", "No existen datos en las acotaciones", "");
            }

        } catch (Exception e) {
            // Any failure, including inside the cursor loop, is shown as a toast and reported as
            // false.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }


    /**
     * Writes the header for the 48-column layout: title record, date line, and the filter title as
     * "F" record 8.
     */
    private boolean CargaCABE2() {

        String cDato;

        boolean lRes = true;

        try {


            // ENCABEZADO
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();

            // The date is padded to 47 and followed by a space, making 48 characters to match the
            // title width below.
            cDato = MdShared.LPAD(cDato, 47) + " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            // The title is forced to exactly 48 characters: longer text is cut, shorter text
            // padded. Example: a 70-character title keeps its first 48.
            if (pcWTITU.length() > 48)
                pcWTITU = pcWTITU.substring(0, 48);
            else
                pcWTITU = MdShared.RPAD(pcWTITU, 48);

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }

        return lRes;

    }

    /**
     * Same as CargaCUERPO2, with the extra order "5".
     */
    private boolean CargaCUERPO1() {
        Cursor C1;
        int iNum = 0;
        int iPress;
        String cCod, cDes, cRes, cTar, cImp;
        String cTipoArt;
        float dCan, dUnd, dUndCom, dTari, dImp;
        String cCan, cUnd;
        float dUndLog, dUndAlm, dResto;
        String cAgru, cResto;
        float dMulti, dAgru, dDivi = 0;
        boolean lNeg;
        String cOrden;
        String cNeg;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        String cHayTRZ;
        boolean lRes = true;

        cOrden = "A.fcArtCodigo, A.fiArtPrese";

        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";

        } else if (pcOrd.trim().equals("4")) {
            cOrden = "B.fiPre_Ind";

        } else if (pcOrd.trim().equals("5")) {
            // Order "5" sorts by article group and is accepted only here.
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";

        }


        int colRes = 1;

        try {

            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress,B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, " +
                    "A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM (Articulos as A" +
                    " INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND " +
                    "B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 AND fdPreCan > 0 " +
                    " ORDER BY " + cOrden;

            C1 = db.rawQuery(cQuery, null);


            if (C1.moveToFirst()) {


                do {


                    cCod = C1.getString(3);

                    iPress = C1.getInt(4);

                    cDes = C1.getString(0);
                    cRes = C1.getString(colRes);

                    dUndCom = C1.getFloat(11);
                    dUndLog = C1.getFloat(12);
                    dUndAlm = C1.getFloat(13);
                    dUnd = C1.getFloat(8);
                    cTipoArt = C1.getString(19);

                    lNeg = false;
                    cNeg = "0";
                    dImp = 0.0f;
                    dTari = 0.0f;

                    dMulti = C1.getFloat(9);


                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1.0f;

                    dAgru = 0.0f;
                    dResto = 0.0f;
                    dDivi = 0;

                    cHayTRZ = "0";

                    dCan = C1.getFloat(7);

                    dTar1 = C1.getFloat(20);
                    dTar2 = C1.getFloat(21);
                    dTar3 = C1.getFloat(22);
                    dTar4 = C1.getFloat(23);
                    dTar5 = C1.getFloat(24);
                    dTar6 = C1.getFloat(25);


                    if (!cTipoArt.trim().equals("2")) {
                        if (pcAgru.trim().equals("Consumo"))
                            dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial"))
                            dDivi = dMulti * dUndCom;
                        if (pcAgru.trim().equals("Logistica"))
                            dDivi = dMulti * dUndCom * dUndLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;


                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0.0f - dCan;
                            }

                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;

                            if (lNeg) {
                                dCan = 0.0f - dCan;
                                dAgru = 0.0f - dAgru;
                                dResto = 0.0f - dResto;
                            }

                        }
                    }

                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = dTar1;

                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = dTar2;

                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = dTar3;

                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = dTar4;

                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = dTar5;

                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = dTar6;


                    // caculo importe linea


                    dImp = MdShared.Redondea(dCan * dTari, 2);
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;

                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress))
                            cHayTRZ = "1";
                    }


                    // formatear datos



                    cCan = MdShared.fFormataVer(dCan, piDeciCan);

                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    if (dAgru == 0)
                        dResto = 0.0f;

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);

                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);


                    // pasar datos al temporal


                    cNeg = "0";
                    if (oAgente.getNomArt().trim().equals("1") && !(cRes.trim().equals("")))
                        cDes = cRes;

                    if (lNeg)
                        cNeg = "1";


                    iNum = iNum + 1;



                    gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress),
                            cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan,pcAgru);


                } while (C1.moveToNext());
            }

            C1.close();

            if (iNum == 0) {
                AvisoSale("Listado precarga", "No existen datos en las acotaciones", "");
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Header for the 60-column layout. Unlike CargaCABE2, the date is padded to 60 with no
     * trailing space.
     */
    private boolean CargaCABE1() {

        String cDato;

        boolean lRes = true;

        try {


            // ENCABEZADO
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();

            cDato = MdShared.LPAD(cDato, 60);

            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            // The title is forced to exactly 60 characters, cut or padded.
            if (pcWTITU.length() > 60)
                pcWTITU = pcWTITU.substring(0, 60);
            else
                pcWTITU = MdShared.RPAD(pcWTITU, 60);

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }

        return lRes;

    }

    /**
     * Writes the total footer only when pcIImp is "1". It prints pdTOTAL as accumulated by the
     * body load, so call it after that. Errors return false with no message shown.
     */
    private boolean CargaPIE2() {
        boolean lRes = true;
        String cDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);


                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            }

        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same footer as CargaPIE2, for the 60-column layout.
     */
    private boolean CargaPIE1() {
        boolean lRes = true;
        String cDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);


                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            }

        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }
}
