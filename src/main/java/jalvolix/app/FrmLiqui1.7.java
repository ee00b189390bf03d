package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/*
 * Fragment that loads the agent's collections and expenses into the
 * temporary print table.
 */
public class FrmLiqui1 extends Fragment {

    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private Agente oAgente;
    /**
     * Line number for the temp print table, shared by every section; it is incremented before each
     * GrabaTmp and never reset here, so sections follow one another in call order.
     */
    private int piInd;
    private int piCNum;
    private int piGNum;
    private float pdSUMCOB;
    private float pdSUMPAG;
    private float pdSUMEFE;
    private float pdSUMGAS;
    private float pdCCob;
    private float pdCEfec;
    private float pdGCob;
    private float pdGEfec;
    /**
     * Height for the ZPL layout. CargaGAS2 adds 30 for every line it writes and never resets it,
     * so it keeps growing across sections.
     */
    private int piZplAlt;
    private boolean plCob;
    private boolean plGas;
    private CheckBox chkNombre, chkDesgloDoc, chkDesgloGas;


    private void CargaCOBEpson() {
        String cSQL, cNom, cRaya, cDos, cDato,cDato1,cDocu, cFormato;
        Cursor rdrCobros, rdrNom;
        int iAncho, iNumDoc;
        float dPagado, dEfectivo, dT2, dT3;

        String cPagado, cEfectivo ,cT2, cT3;
        cNom="";cRaya = "=";
        cFormato = "%3d";
        try {
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            // dT2 and dT3 are plain, unrounded sums used only for this section's footer.
            dT2 = 0;
            dT3 = 0;
            iAncho = 40;
            iNumDoc = 0;
            cSQL = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                "FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            rdrCobros = db.rawQuery(cSQL, null);
            if (rdrCobros.moveToFirst()) {
                do {
                    // Section title and optional column header go out only before the first row,
                    // so an agent with no collections gets no section at all.
                    if (iNumDoc == 0) {
                        piInd++;
                        cDato = " " + MdShared.Repite(cRaya, 10) + "(COBROS ANTERIORES)" + MdShared.Repite(cRaya, 11) + " ";
                        gestorIMP.GrabaTmp("M", piInd, "", cDato, "T", "COBROS ANTERIORES", "", "", "", "", "", "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd++;
                            cDato = "    DOCUMENTO       PAGADO   EFECTIVO   ";
                            // Header is cut to the 40-column width.
                            if (cDato.length() > iAncho) {
                                cDato = cDato.substring(0, iAncho);
                            }
                            gestorIMP.GrabaTmp("M", piInd, "s", cDato, "DOCUMENTO", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0);
                        }
                    }
                    cDos = " ";
                    cDocu = rdrCobros.getString(0);
                    cDocu = MdShared.LPAD(cDocu.trim(), 20);
                    // A fcCobDos value of "1" marks the row with a leading "*".
                    if (rdrCobros.getString(2).trim().equals("1")) {
                        cDos = "*";
                    }
                    cPagado = MdShared.Repite(" ", 11);
                    dPagado = rdrCobros.getFloat(3);
                    // Zero amounts print as blanks, not as 0.00.
                    if (dPagado != 0) {
                        cPagado = fFormataImp(dPagado, 7, 2);
                    }
                    cEfectivo = MdShared.Repite(" ", 11);
                    dEfectivo = rdrCobros.getFloat(4);
                    if (dEfectivo != 0) {
                        cEfectivo = fFormataImp(dEfectivo, 7, 2);
                    }

                    //NOMBRE DEL CLIENTE O NOMBRE COMERCIAL///////////////////////////////////
                    if (chkNombre.isChecked()) {
                        cSQL = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = '" + rdrCobros.getString(5) + "'";
                        rdrNom = db.rawQuery(cSQL, null);
                        // If the client is not found, a 40-blank line is still written, and cNom
                        // stays empty.
                        cDato ="";
                        cNom = "";
                        if (rdrNom.moveToFirst()) {
                            // Prefers fcCliNomCom and falls back to fcCliNomFis when that is
                            // blank.
                            cNom = rdrNom.getString(1);
                            if(cNom.trim().equals("")){
                               cNom = rdrNom.getString(0);
                            }


                            cDato1 = cDato + rdrCobros.getString(5) + " " + Filtro(cNom);
                            if(cDato1.length()>40){
                               cDato1= cDato1.substring(0,40);
                            }
                            cDato = MdShared.RPAD(cDato1, 40);
                        }
                        rdrNom.close();
                        cDato = MdShared.RPAD(cDato, 40);
                        piInd++;

                        gestorIMP.GrabaTmp("M", piInd, "", cDato, rdrCobros.getString(5) + " " + Filtro(cNom), "", "", "", "", "", "", "", "", 0);
                    }
                    //FIN NOMBRE EL CLIENTE///////////////////////////////////////////////////////////
                    cPagado = MdShared.RPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.RPAD(cEfectivo, 8) + " ";
                    // Keeps 28 or 29 characters from index 11 or 12 on, which needs cDocu to be at
                    // least 40 long.
                    if (cDocu.length() > 29) {
                        if (cDos.equals("*")) {
                            cDocu = cDocu.substring(12, 40);
                        } else {
                            cDocu = cDocu.substring(11, 40);
                        }
                    }
                    if (cPagado.length() > 8) {
                        cPagado = cPagado.substring(0, 8);
                    }
                    if (cEfectivo.length() > 8) {
                        cEfectivo = cEfectivo.substring(0, 8);
                    }
                    // Pad, cut to 8, re-pad and trim: a zero amount starts as 11 blanks and ends
                    // as an empty string, then 9 or 11 blanks below.
                    cPagado = MdShared.LPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.LPAD(cEfectivo, 8) + " ";
                    cPagado = cPagado.trim();
                    cPagado = MdShared.LPAD(cPagado, 9);
                    cEfectivo = cEfectivo.trim();
                    cEfectivo = MdShared.LPAD(cEfectivo, 11);
                    cDato = cDos + cDocu;
                    cDato = MdShared.LPAD(cDato, 19)+ " ";

                    // Row is 40 wide: document 19 + space 1 + paid 9 + cash 11, matching the
                    // 40-column header.
                    cDato = cDato + cPagado + cEfectivo;
                    piInd++;
                    if(cDato.length()>40){
                       cDato= cDato.substring(0,40);
                    }
                    gestorIMP.GrabaTmp("M", piInd, "", cDato, cDos + cDocu, cPagado, cEfectivo, "", "", "", "", "", "", 0);
                    plCob = true;
                    piCNum++;
                    // The running total is rounded to 2 decimals before each new amount is added,
                    // so float error does not pile up across rows. The last addition itself is not
                    // rounded.
                    pdCCob = MdShared.Redondea(pdCCob,2) + dPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec,2) + dEfectivo;
                    iNumDoc++;
                    dT2 += dPagado;
                    dT3 += dEfectivo;
                    // Grand totals shared with the expense loaders, which add to the same fields;
                    // they are not reset here.
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                    // Float used as a row counter for collections.
                    pdSUMCOB++;
                } while (rdrCobros.moveToNext());
            }


            rdrCobros.close();
            if (iNumDoc != 0) {
                piInd++;
                // 25 blanks + 15 dashes = 40, underlining the amount columns.
                cDato =  MdShared.Repite(" ",25) + MdShared.Repite("-",15);
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                cT2 = MdShared.Repite(" ",11);
                cT3 = MdShared.Repite(" ",11);
                if(dT2!=0){
                  cT2= fFormataImp(dT2,7,2);
                }
                if(dT3!=0){
                   cT3= fFormataImp(dT3,7,2);
                }
                cT2 = MdShared.RPAD(cT2, 8) + " ";
                cT3 = MdShared.RPAD(cT3, 8) + " ";
                if (cT2.length() > 8) { cT2 = cT2.substring(0, 8); }
                if (cT3.length() > 8) { cT3 = cT3.substring(0, 8); }
                cT2 = MdShared.LPAD(cT2, 8) + " ";
                cT3 = MdShared.LPAD(cT3, 8) + " ";
                cDato1 = "Doc. " + String.format(Locale.getDefault(), cFormato, iNumDoc);
                // "Doc. nnn" padded to 14 + " TOT." 5 + 9 + 9 = 37, so the cut below only applies
                // when the counts or amounts run longer.
                cDato = MdShared.RPAD(cDato1, 14) + " TOT." + cT2 + cT3;
                piInd++;
                if(cDato.length()>40){
                    cDato= cDato.substring(0,40);
                }
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "Documentos " + String.format(Locale.getDefault(), cFormato, iNumDoc), cT2, cT3, "", "", "", "", "", "", 0);

            }
        }  catch (Exception error) {
            // Any failure is only shown through Aviso; lines already passed to GrabaTmp stay
            // written.
            Aviso(error.getMessage());
        }
    }

    private void CargaGAS() {
        String cSQL, cRaya, cDos;
        Cursor rdrIncid;
        int iNumDoc;
        float dPagado, dEfectivo, dT2, dT3;
        String cDato, cDato1, cDocu, cPagado, cEfectivo ,cT1, cT2, cT3;
        cRaya = "=";
        // Section counters are reset before the try, so they are zero even when the query fails.
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;

        try {
            dT2 = 0;
            dT3 = 0;
            iNumDoc = 0;
            cSQL = "SELECT * FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            rdrIncid = db.rawQuery(cSQL, null);
            if (rdrIncid.moveToFirst()) {
                do {
                    //--Titulo Gastos
                    if (iNumDoc == 0) { 
                        piInd++;
                        // This layout is 60 columns wide: 26 + 8 + 26.
                        cDato =  MdShared.Repite(cRaya, 26) +"(GASTOS)"+ MdShared.Repite(cRaya, 26);
                        gestorIMP.GrabaTmp("M", piInd, "", cDato, "T", "GASTOS", "", "", "", "", "", "", "", 0);
                        if (chkDesgloGas.isChecked()) {
                            piInd++;
                            cDato = "         INCIDENCIA                       PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M", piInd, "s", cDato, "INCIDENCIA", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0);
                        }
                    }
                    cDos = " ";
                    cDocu = rdrIncid.getString(2);

                    cDocu = MdShared.LPAD(cDocu.trim(), 40);
                    cPagado = MdShared.Repite(" ", 11); //11 CARACTERES EN BLANCO
                    dPagado = rdrIncid.getFloat(4);
                    // Type "2" rows are stored as positive amounts but are subtracted, so both
                    // paid and cash are negated before printing and totalling.
                    if (rdrIncid.getString(3).trim().equals("2")) {
                        dPagado = 0 - dPagado;
                    }
                    if (dPagado != 0) {
                        cPagado = fFormataImp(dPagado, 7, 2);
                    }
                    cEfectivo = MdShared.Repite(" ",11); //11 CARACTERES EN BLANCO
                    dEfectivo = rdrIncid.getFloat(5);
                    if (rdrIncid.getString(3).trim().equals("2")) {
                        dEfectivo = 0 - dEfectivo;
                    }
                    if (dEfectivo != 0) {
                        cEfectivo = fFormataImp(dEfectivo, 7, 2);
                    }
                    // Keeps the last 25 characters of the 40-wide left-padded description, then 11
                    // blanks before the amount columns.
                    cDato = cDos + cDocu.substring(15,40) + " " + MdShared.Repite(" ",11)+ cPagado + cEfectivo;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", cDato, cDos + cDocu.substring(15,40), cPagado, cEfectivo, "", "", "", "", "", "", 0);
                    plGas = true;
                    piGNum++;

                    pdGCob = MdShared.Redondea(pdGCob,2)  + dPagado;
                    pdGEfec = MdShared.Redondea(pdGEfec,2) + dEfectivo;
                    iNumDoc++;
                    dT2 += dPagado;
                    dT3 += dEfectivo;
                    //--REcogiendo Totales
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                    pdSUMGAS++;
                } while (rdrIncid.moveToNext());
            }
            rdrIncid.close();
            if (iNumDoc != 0) {
                piInd++;
                // 27 blanks + 33 dashes = 60, the full layout width.
                cDato =  MdShared.Repite(" ", 27) + MdShared.Repite("-",33);
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                cT1 = MdShared.Repite(" ",11);
                cT2 = MdShared.Repite(" ",11);
                cT3 = MdShared.Repite(" ",11);
                if (dT2!=0){
                    cT2 = fFormataImp(dT2,7,2);
                }
                if (dT3!=0){
                    cT3 = fFormataImp(dT3,7,2);
                }
                cDato1 = "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc);
                // cT1 is always 11 blanks and serves only as a spacer before the totals.
                cDato = MdShared.RPAD(cDato1,14) +  "     TOTALES"+ cT1 + cT2 + cT3;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc), cT2, cT3, "", "", "", "", "", "", 0);
            }
        }  catch (Exception error) {
            Aviso(error.getMessage());
        }
    }

    //GASTOS CON ALTURA ZPL///////////////////////////////////////////
    private void CargaGAS2() {
        String cSQL, cDos, cFormato;
        Cursor rdrIncid;
        int iNumDoc;
        float dPagado, dEfectivo, dT2, dT3;
        String cDato, cDocu, cPagado, cEfectivo ,cT2, cT3;
        cFormato = "%3d";
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            dT2 = 0;
            dT3 = 0;
            iNumDoc = 0;
            cSQL = "SELECT * FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            rdrIncid = db.rawQuery(cSQL, null);
            if (rdrIncid.moveToFirst()) {
                do {
                    //--Titulo Gastos
                    if (iNumDoc == 0) {
                        piInd++;
                        // This layout is 48 columns wide: 20 + 8 + 20.
                        cDato =  MdShared.Repite("=", 20) +"(GASTOS)"+ MdShared.Repite("=",20);

                        gestorIMP.GrabaTmp("M", piInd, "", cDato, "T", "GASTOS", "", "", "", "", "", "", "", 0);
                        // Every GrabaTmp in this method is paired with +30 height; keep them in
                        // step when adding or removing lines.
                        piZplAlt = piZplAlt + 30;

                        if (chkDesgloGas.isChecked()) {
                            piInd++;
                            cDato = "   INCIDENCIA                 PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M", piInd, "s", cDato, "INCIDENCIA", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0);
                            piZplAlt = piZplAlt + 30;
                        }
                    }
                    cDos = " ";
                    cDocu = rdrIncid.getString(2);
                    cDocu = MdShared.LPAD(cDocu.trim(), 40);
                    cPagado = MdShared.Repite(" ",11); //11 CARACTERES EN BLANCO
                    dPagado = rdrIncid.getFloat(4);
                    if (rdrIncid.getString(3).trim().equals("2")) {
                        dPagado = 0 - dPagado;
                    }
                    if (dPagado != 0) {
                        cPagado = fFormataImp(dPagado, 7, 2);
                    }
                    cEfectivo = MdShared.Repite(" ",11); //11 CARACTERES EN BLANCO
                    dEfectivo = rdrIncid.getFloat(5);
                    if (rdrIncid.getString(3).trim().equals("2")){
                        dEfectivo = 0-dEfectivo;
                    }
                    if (dEfectivo != 0){
                        cEfectivo = fFormataImp(dEfectivo,7,2);
                    }
                    cPagado = MdShared.LPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.LPAD(cEfectivo, 8) + " ";

                    // The left-padded description is 40 long and cDos is always blank here, so the
                    // second branch runs and keeps 29 characters from index 11 on.
                    if (cDocu.length() > 29) {
                        if (cDos.equals("*")) {
                            cDocu = cDocu.substring(12, 40);
                        } else {
                            cDocu = cDocu.substring(11, 40);
                        }
                    }
                    if (cPagado.length()>8){
                       cPagado= cPagado.substring(0,8);
                    }
                    if (cEfectivo.length() > 8) {
                        cEfectivo = cEfectivo.substring(0, 8);
                    }
                    // Each amount ends as 8 characters plus a space, 9 in all; a zero amount
                    // becomes 9 blanks.
                    cPagado = MdShared.LPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.LPAD(cEfectivo, 8) + " ";
                    cDato = cDos + cDocu;
                    cDato =  " " + MdShared.RPAD(cDato, 28) + " ";
                    cDato = cDato + cPagado + cEfectivo;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", cDato, cDos + cDocu, cPagado, cEfectivo, "", "", "", "", "", "", 0);
                    piZplAlt = piZplAlt + 30;
                    plGas = true;
                    piGNum++;

                    pdGCob = MdShared.Redondea(pdGCob,2) + dPagado;
                    pdGEfec = MdShared.Redondea(pdGEfec,2) + dEfectivo;
                    iNumDoc++;
                    dT2 += dPagado;
                    dT3 += dEfectivo;

                    //--REcogiendo Totales
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                    pdSUMGAS++;
                } while (rdrIncid.moveToNext());
            }
            rdrIncid.close();
            if (iNumDoc != 0) {
                piInd++;
                // 28 blanks + 20 dashes = 48, matching the title width.
                cDato =  MdShared.Repite(" ", 28) + MdShared.Repite("-",20);
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
                piZplAlt = piZplAlt + 30;

                cT2 = MdShared.Repite(" ",11);
                cT3 = MdShared.Repite(" ",11);
                if (dT2!=0){
                    cT2 = fFormataImp(dT2,7,2);
                }
                if (dT3!=0){
                    cT3 = fFormataImp(dT3,7,2);
                }
                cT2 = MdShared.RPAD(cT2,8) + " ";
                cT3 = MdShared.RPAD(cT3,8) + " ";
                if (cT2.length()>8){
                    cT2= cT2.substring(0,8);
                }
                if (cT3.length()>8){
                    cT3= cT3.substring(0,8);
                }
                cT2 = MdShared.LPAD(cT2,8) + " ";
                cT3 = MdShared.LPAD(cT3,8) + " ";
                cDato = "Incidencias " + String.format(Locale.getDefault(), cFormato, iNumDoc);
                // Count label padded to 14, then the 14-character TOTALES field, then two 9-wide
                // amounts.
                cDato =  " " + MdShared.RPAD(cDato,14) +  "   TOTALES    "+ cT2 + cT3;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "Incidencias " + String.format(Locale.getDefault(), cFormato, iNumDoc), cT2, cT3, "", "", "", "", "", "", 0);
                piZplAlt = piZplAlt + 30;
            }

        }  catch (Exception error) {
            Aviso(error.getMessage());
        }
    }
    //FIN GASTOS CON ALTURA ZPL///////////////////////////////////////////////////////////

}
