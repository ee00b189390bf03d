package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

public class FrmLiqui1 extends Fragment {

    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;

    private Agente oAgente;
    private boolean plSoloLee;

    private CheckBox chkNE;
    private CheckBox chkNombre;
    private CheckBox chkDesgloBas;

    private int piInd;
    private float pdSUMPAG = 0F;
    private float pdSUMEFE = 0F;
    private float pdSUMDOC = 0F;

    private float pdFImp;
    private float pdFCob;
    private float pdFEfec;
    private float pdFBas;
    private float pdFIva;
    private float pdFReq;
    private float pdFBas0;
    private float pdFBasI1;
    private float pdFBasI2;
    private float pdFBasI3;
    private float pdFIva1;
    private float pdFIva2;
    private float pdFIva3;
    private float pdFBasR1;
    private float pdFBasR2;
    private float pdFBasR3;
    private float pdFReq1;
    private float pdFReq2;
    private float pdFReq3;
    private float pdFDev;

    private int piANum;
    private float pdAImp;
    private float pdACob;
    private float pdAEfec;
    private float pdABas;
    private float pdAIva;
    private float pdAReq;
    private float pdABas0;
    private float pdABas1;
    private float pdABas2;
    private float pdABas3;
    private float pdAIva1;
    private float pdAIva2;
    private float pdAIva3;
    private float pdAReq1;
    private float pdAReq2;
    private float pdAReq3;
    private float pdADev;

    private int piPNum;
    private float pdPImp;
    private float pdPCob;
    private float pdPBas;
    private float pdPIva;
    private float pdPReq;
    private float pdPBas0;
    private float pdPBas1;
    private float pdPBas2;
    private float pdPBas3;
    private float pdPIva1;
    private float pdPIva2;
    private float pdPIva3;
    private float pdPReq1;
    private float pdPReq2;
    private float pdPReq3;
    private float pdPDev;

    private int piNNum;
    private float pdNImp;
    private float pdNBas;

    private boolean plFac;
    private boolean plAlb;
    private boolean plPed;
    private boolean plNE;
    private boolean plFDev;
    private boolean plADev;
    private boolean plPDev;

    private int piFNum;
    private float pdPorI1;
    private float pdPorI2;
    private float pdPorI3;
    private float pdPorR1;
    private float pdPorR2;
    private float pdPorR3;

    /**
     * Builds the settlement listing from every PedidosCab header, in fcFechaMov then fcHoraMov
     * order. For each document it totals the PedidosIVA lines and adds the result to per-type
     * accumulators. Unless plSoloLee is set, it also writes 40-character print lines through
     * gestorIMP.GrabaTmp. Any exception stops the pass, and whatever was accumulated or written up
     * to that point stays.
     */
    private void CargaDOCEpson() {

        try {

            String ft = "";
            String cQuery;

            // The document counters and amount accumulators go back to zero so a repeated call
            // does not add onto the previous run's figures.
            piFNum = 0;
            pdFImp = 0;
            pdFCob = 0;
            pdFEfec = 0;
            pdFBas = 0;
            pdFIva = 0;
            pdFReq = 0;
            pdFBas0 = 0;
            pdFBasI1 = 0;
            pdFBasI2 = 0;
            pdFBasI3 = 0;
            pdFIva1 = 0;
            pdFIva2 = 0;
            pdFIva3 = 0;
            pdFBasR1 = 0;
            pdFBasR2 = 0;
            pdFBasR3 = 0;
            pdFReq1 = 0;
            pdFReq2 = 0;
            pdFReq3 = 0;
            pdFDev = 0;

            piANum = 0;
            pdAImp = 0;
            pdACob = 0;
            pdAEfec = 0;
            pdABas = 0;
            pdAIva = 0;
            pdAReq = 0;
            pdABas0 = 0;
            pdABas1 = 0;
            pdABas2 = 0;
            pdABas3 = 0;
            pdAIva1 = 0;
            pdAIva2 = 0;
            pdAIva3 = 0;
            pdAReq1 = 0;
            pdAReq2 = 0;
            pdAReq3 = 0;
            pdADev = 0;

            piPNum = 0;
            pdPImp = 0;
            pdPCob = 0;
            pdPBas = 0;
            pdPIva = 0;
            pdPReq = 0;
            pdPBas0 = 0;
            pdPBas1 = 0;
            pdPBas2 = 0;
            pdPBas3 = 0;
            pdPIva1 = 0;
            pdPIva2 = 0;
            pdPIva3 = 0;
            pdPReq1 = 0;
            pdPReq2 = 0;
            pdPReq3 = 0;
            pdPDev = 0;

            pdNImp = 0;
            pdNBas = 0;

            pdSUMPAG = 0F;
            pdSUMEFE = 0F;
            pdSUMDOC = 0F;

            // dT1, dT2 and dT3 are the listing's own totals for document total, paid and cash.
            // They feed only the summary line.
            float dT1 = 0;
            float dT2 = 0;
            float dT3 = 0;

            float dTOTALDOC;
            float dTOTAL;

            String cDocu;
            String cDos;
            String cDocDoc;
            String cTotal;
            String cTipoDocu;
            String cNombre;
            String cPagado;
            String cEfectivo;

            float dPagado;
            float dEfectivo;
            float dBase, dCiva, dCreq, dBaseI0, dBaseI1, dBaseI2, dBaseI3;
            float dCiva1, dCiva2, dCiva3, dBaseR1, dBaseR2, dBaseR3;
            float dCreq1, dCreq2, dCreq3;
            boolean lNE;
            Cursor rdr1;
            Cursor rdr;

            // Counts the documents that pass the delivery-note filter, including cancelled ones.
            // It decides whether the column header and the summary are written.
            int iNumDoc = 0;

            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE," +
                    " fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cDos = " ";
                    lNE = false;

                    // The number is padded to 40 so the later substring(…, 40) can cut its tail
                    // from a fixed width.
                    cDocu = MdShared.LPAD(rdr1.getString(0), 40);
                    cTipoDocu = rdr1.getString(8);
                    cDocDoc = rdr1.getString(7).trim();

                    // A fcDos value of "1" puts a leading "*" on the printed row. The document
                    // number is then cut one character shorter to make room for it.
                    if (rdr1.getString(6).trim().equals("1")) cDos = "*";

                    if (cDocDoc.trim().equals("Nota Entrega")) lNE = true;

                    // Delivery notes are skipped unless their checkbox is ticked; every other document is processed
                    if (!chkNE.isChecked() && lNE) {
                        lNE = false;
                    } else {
                        lNE = true;
                    }

                    if (lNE) {

                        // The agent setting picks the name column: "1" takes fcNomCom, anything
                        // else takes fcNomFis.
                        if (oAgente.getNomCli().trim().equals("1")){
                            cNombre = rdr1.getString(13);
                        } else {
                            cNombre = rdr1.getString(12);
                        }

                        // If the chosen name trims to ft, fcNomFis is used instead.
                        if (cNombre.trim().equals(ft)) cNombre = rdr1.getString(12);

                        cNombre = MdShared.RPAD(cNombre, 50);
                        cNombre = Filtro(cNombre);

                        cTotal = MdShared.Repite(" ", 11);
                        cPagado = MdShared.Repite(" ", 11);
                        cEfectivo = MdShared.Repite(" ", 11);

                        // A cancelled document contributes zero to every amount and shows
                        // "Anulado" in the paid column. It still counts in iNumDoc and pdSUMDOC,
                        // but no per-type block below matches it.
                        if (cDocDoc.trim().equals("Anulado")) {
                            cEfectivo = MdShared.Repite(" ", 11);
                            dPagado = 0F;
                            dEfectivo = 0F;
                            dTOTALDOC = 0F;

                            cPagado = "Anulado";
                            cTotal = MdShared.Repite(" ", 11);

                        } else {

                            // For type "D" documents, paid and cash amounts are negated so that
                            // returns subtract from every total they reach.
                            dPagado = rdr1.getFloat(18);
                            if (cTipoDocu.trim().equals("D")) dPagado = 0 - dPagado;
                            // A zero amount leaves the column as 11 blanks instead of printing 0.
                            if (dPagado == 0) {
                            } else {
                                cPagado = fFormataImp(dPagado, 7, 2);
                            }

                            cEfectivo = MdShared.Repite(" ", 11);
                            dEfectivo = rdr1.getFloat(19);
                            if (cTipoDocu.trim().equals("D")) dEfectivo = 0 - dEfectivo;
                            if (dEfectivo == 0) {
                            } else {
                                cEfectivo = fFormataImp(dEfectivo, 7, 2);
                            }

                            dTOTAL = 0F;

                            dBaseI0 = 0F;
                            dBaseI1 = 0F;
                            dBaseI2 = 0F;
                            dBaseI3 = 0F;

                            dCiva1 = 0F;
                            dCiva2 = 0F;
                            dCiva3 = 0F;

                            dBaseR1 = 0F;
                            dBaseR2 = 0F;
                            dBaseR3 = 0F;

                            dCreq1 = 0F;
                            dCreq2 = 0F;
                            dCreq3 = 0F;

                            // Ejercicio, centre, terminal and number are inlined as text, while
                            // pedido and serie are bound as arguments. The number is formatted
                            // with the default locale, so a comma decimal separator is replaced by
                            // a dot for SQLite.
                            cQuery = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq FROM PedidosIVA" +
                                    " WHERE  PedidosIVA.fcIvPed = ?" +
                                    " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                    " AND PedidosIVA.fcIvSer = ?" +
                                    " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                    " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d", rdr1.getInt(4)) +
                                    " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",", ".");

                            rdr = db.rawQuery(cQuery, new String[]{
                                    String.valueOf(rdr1.getString(0)),
                                    String.valueOf(rdr1.getString(2))});
                            if (rdr.moveToFirst()) {
                                do {

                                    dBase = rdr.getFloat(0);
                                    dCiva = rdr.getFloat(1);
                                    dCreq = rdr.getFloat(2);

                                    // dTOTAL is built before the "D" negation below, so it always
                                    // holds the unsigned sum. The sign is applied once to
                                    // dTOTALDOC afterwards.
                                    dTOTAL = MdShared.Redondea(dTOTAL + dBase + dCiva + dCreq,2);

                                    // Only the per-rate breakdown values are negated here. They
                                    // are the ones added into the signed accumulators.
                                    if (cTipoDocu.trim().equals("D")) {
                                        dBase = 0 - dBase;
                                        dCiva = 0 - dCiva;
                                        dCreq = 0 - dCreq;
                                    }

                                    // fiIvTip 0 adds to the base alone. Types 1 to 3 also record
                                    // their rates, IVA and recargo. Any other type reaches dTOTAL
                                    // only.
                                    if (rdr.getInt(3) == 0) {
                                        dBaseI0 = dBaseI0 + dBase;
                                    }

                                    if (rdr.getInt(3) == 1) {
                                        // The rate fields keep the last rate seen for that type
                                        // across all documents. The breakdown prints that single
                                        // rate next to the summed amounts.
                                        pdPorI1 = rdr.getFloat(4);
                                        pdPorR1 = rdr.getFloat(5);

                                        dBaseI1 = dBaseI1 + dBase;
                                        dCiva1 = dCiva1 + dCiva;

                                        // A base counts toward the recargo base only when its own
                                        // line carries a nonzero recargo amount.
                                        if (dCreq != 0) dBaseR1 = dBaseR1 + dBase;
                                        dCreq1 = dCreq1 + dCreq;
                                    }

                                    if (rdr.getInt(3) == 2) {
                                        pdPorI2 = rdr.getFloat(4);
                                        pdPorR2 = rdr.getFloat(5);

                                        dBaseI2 = dBaseI2 + dBase;
                                        dCiva2 = dCiva2 + dCiva;

                                        if (dCreq != 0) dBaseR2 = dBaseR2 + dBase;
                                        dCreq2 = dCreq2 + dCreq;
                                    }

                                    if (rdr.getInt(3) == 3) {
                                        pdPorI3 = rdr.getFloat(4);
                                        pdPorR3 = rdr.getFloat(5);

                                        dBaseI3 = dBaseI3 + dBase;
                                        dCiva3 = dCiva3 + dCiva;

                                        if (dCreq != 0) dBaseR3 = dBaseR3 + dBase;
                                        dCreq3 = dCreq3 + dCreq;
                                    }
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            // The document total is the IVA-line total plus the header's fdFinImp,
                            // fdFinCiva, fdFinCreq and fdFianza. It is then negated for "D"
                            // documents.
                            dTOTALDOC = dTOTAL + rdr1.getFloat(14) +  rdr1.getFloat(15) + rdr1.getFloat(16) + rdr1.getFloat(17);
                            if (cTipoDocu.trim().equals("D")) dTOTALDOC = 0 - dTOTALDOC;

                            // cDocDoc is compared with distinct literals, so at most one of the
                            // four type blocks runs per document.
                            if (cDocDoc.trim().equals("Factura")) {
                                plFac = true;
                                piFNum = piFNum + 1;

                                // The running total goes through Redondea before the new amount is
                                // added, so the latest addition is not passed through it until the
                                // next document.
                                pdFImp = MdShared.Redondea(pdFImp,2) + dTOTALDOC;
                                pdFCob = MdShared.Redondea(pdFCob,2) + dPagado;
                                pdFEfec = MdShared.Redondea(pdFEfec,2) + dEfectivo;

                                pdFBas = pdFBas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdFIva = pdFIva + dCiva1 + dCiva2 + dCiva3;
                                pdFReq = pdFReq + dCreq1 + dCreq2 + dCreq3;

                                pdFBas0 = pdFBas0 + dBaseI0;
                                pdFBasI1 = pdFBasI1 + dBaseI1;
                                pdFBasI2 = pdFBasI2 + dBaseI2;
                                pdFBasI3 = pdFBasI3 + dBaseI3;

                                pdFIva1 = pdFIva1 + dCiva1;
                                pdFIva2 = pdFIva2 + dCiva2;
                                pdFIva3 = pdFIva3 + dCiva3;

                                pdFBasR1 = pdFBasR1 + dBaseR1;
                                pdFBasR2 = pdFBasR2 + dBaseR2;
                                pdFBasR3 = pdFBasR3 + dBaseR3;

                                pdFReq1 = pdFReq1 + dCreq1;
                                pdFReq2 = pdFReq2 + dCreq2;
                                pdFReq3 = pdFReq3 + dCreq3;

                                // pdFDev receives the already negated total, so it accumulates the
                                // invoice returns as a negative sum.
                                if (cTipoDocu.trim().equals("D")) {
                                    plFDev = true;
                                    pdFDev = pdFDev + dTOTALDOC;
                                }
                            }

                            if (cDocDoc.trim().equals("Albaran")) {
                                plAlb = true;

                                piANum = piANum + 1;

                                pdAImp = MdShared.Redondea(pdAImp,2) + dTOTALDOC;
                                pdACob = MdShared.Redondea(pdACob,2) + dPagado;
                                pdAEfec = MdShared.Redondea(pdAEfec,2) + dEfectivo;

                                pdABas = pdABas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdAIva = pdAIva + dCiva1 + dCiva2 + dCiva3;
                                pdAReq = pdAReq + dCreq1 + dCreq2 + dCreq3;

                                pdABas0 = pdABas0 + dBaseI0;
                                pdABas1 = pdABas1 + dBaseI1;
                                pdABas2 = pdABas2 + dBaseI2;
                                pdABas3 = pdABas3 + dBaseI3;

                                pdAIva1 = pdAIva1 + dCiva1;
                                pdAIva2 = pdAIva2 + dCiva2;
                                pdAIva3 = pdAIva3 + dCiva3;

                                pdAReq1 = pdAReq1 + dCreq1;
                                pdAReq2 = pdAReq2 + dCreq2;
                                pdAReq3 = pdAReq3 + dCreq3;

                                if (cTipoDocu.trim().equals("D")) {
                                    plADev = true;
                                    pdADev = pdADev + dTOTALDOC;
                                }
                            }

                            // Orders keep no cash accumulator. Their cash still reaches dT3 and
                            // pdSUMEFE below.
                            if (cDocDoc.trim().equals("Pedido")) {
                                plPed = true;
                                piPNum = piPNum + 1;

                                pdPImp = MdShared.Redondea(pdPImp,2) + dTOTALDOC;
                                pdPCob = MdShared.Redondea(pdPCob,2) + dPagado;

                                pdPBas = pdPBas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdPIva = pdPIva + dCiva1 + dCiva2 + dCiva3;
                                pdPReq = pdPReq + dCreq1 + dCreq2 + dCreq3;

                                pdPBas0 = pdPBas0 + dBaseI0;
                                pdPBas1 = pdPBas1 + dBaseI1;
                                pdPBas2 = pdPBas2 + dBaseI2;
                                pdPBas3 = pdPBas3 + dBaseI3;

                                pdPIva1 = pdPIva1 + dCiva1;
                                pdPIva2 = pdPIva2 + dCiva2;
                                pdPIva3 = pdPIva3 + dCiva3;

                                pdPReq1 = pdPReq1 + dCreq1;
                                pdPReq2 = pdPReq2 + dCreq2;
                                pdPReq3 = pdPReq3 + dCreq3;

                                if (cTipoDocu.trim().equals("D")) {
                                    plPDev = true;
                                    pdPDev = pdPDev + dTOTALDOC;
                                }
                            }

                            // Delivery notes keep only a count, a total and a base. They get no
                            // tax split.
                            if (cDocDoc.trim().equals("Nota Entrega")) {
                                plNE = true;
                                piNNum = piNNum + 1;

                                pdNImp = MdShared.Redondea(pdNImp,2) + dTOTALDOC;
                                pdNBas = pdNBas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                            }

                            cTotal = MdShared.Repite(" ", 11);
                            if (dTOTALDOC == 0) {
                            } else {
                                cTotal = fFormataImp(dTOTALDOC, 7, 2);
                            }
                        }

                        // In read-only mode the totals are still accumulated, but no print line is
                        // written.
                        if (!plSoloLee) {
                            // The column header is written once, just before the first printed
                            // document.
                            if (iNumDoc == 0) {
                                // Each written line takes the next piInd. The counter is not reset
                                // here, so lines continue after whatever index earlier output
                                // left.
                                piInd += 1;
                                String cDato = "";
                                cDato = "   DOCUMENTO    TOTAL   PAGADO  EFECTIVO";

                                gestorIMP.GrabaTmp("L",
                                        piInd,
                                        "s",
                                        cDato,
                                        "DOCUMENTO",
                                        "TOTAL",
                                        "PAGADO",
                                        "EFECTIVO",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0);
                            }

                            if (chkNombre.isChecked()) {

                                // The name line is a space, 38 characters of name (cut or padded)
                                // and a space, 40 in all.
                                String cDato = Filtro(cNombre);
                                String cDato1;
                                if (cDato.length() > 38) {
                                    cDato1 = " " + cDato.substring(0, 38) + " ";
                                } else {
                                    cDato1 = " " + MdShared.RPAD(cDato, 38) + " ";
                                }

                                piInd += 1;
                                if (cDato1.length() > 40) cDato1 = cDato1.substring(0, 40);

                                gestorIMP.GrabaTmp("L",
                                        piInd,
                                        "",
                                        cDato1,
                                        cDato1,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0);
                            }

                            piInd += 1;

                            // On the 40-wide padded number, this keeps characters 18–39 (22
                            // characters) for a starred row. Otherwise it keeps 17–39 (23
                            // characters), leaving room for the leading "*".
                            if (cDocu.length() > 23){
                                if (cDos.equals("*")){
                                    cDocu = cDocu.substring(18, 40);
                                } else {
                                    cDocu = cDocu.substring(17, 40);
                                }
                            }

                            // The number is then limited to 16 characters.
                            if (cDocu.length() > 16){
                                cDocu = cDocu.trim();
                                cDocu = cDocu.substring(0, 16);
                            }

                            // The three amount fields end up 8, 7 and 8 wide. With the 1-character
                            // mark and the 16-character number, that gives 1 + 16 + 8 + 7 + 8 =
                            // 40.
                            cTotal = MdShared.RPAD(cTotal, 8);
                            cPagado = MdShared.RPAD(cPagado, 7);
                            cEfectivo = MdShared.RPAD(cEfectivo, 9);

                            if (cTotal.length() > 8) cTotal = cTotal.substring(0, 8);
                            if (cPagado.length() > 7) cPagado = cPagado.substring(0, 7);
                            if (cEfectivo.length() > 9) cEfectivo = cEfectivo.substring(0, 8);

                            cTotal = MdShared.LPAD(cTotal, 8);
                            cPagado = MdShared.LPAD(cPagado, 7);
                            cEfectivo = MdShared.LPAD(cEfectivo, 8);

                            String cDato = cDos + cDocu + cTotal + cPagado + cEfectivo;
                            // Cutting and then padding keeps every detail line exactly 40
                            // characters wide.
                            if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                            String cDato1 = cDato + MdShared.Repite(" ", 40 - cDato.length());
                            gestorIMP.GrabaTmp("L",
                                    piInd,
                                    "",
                                    cDato1,
                                    cDos + ft + cDocu,
                                    cTotal,
                                    cPagado,
                                    cEfectivo,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    0);
                        }

                        // Totals and counters are updated for every listed document, whether or
                        // not lines are printed.
                        iNumDoc = iNumDoc + 1;
                        dT1 = MdShared.Redondea(dT1 + dTOTALDOC,2);
                        dT2 = MdShared.Redondea(dT2 + dPagado,2);
                        dT3 = MdShared.Redondea(dT3 + dEfectivo,2);

                        pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + dPagado;
                        pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + dEfectivo;
                        // pdSUMDOC counts documents even though it is a float.
                        pdSUMDOC = pdSUMDOC + 1;
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // The separator and summary appear only when at least one document was listed.
            if (iNumDoc != 0) {

                if (!plSoloLee) {
                    String cDato;

                    piInd += 1;
                    // 20 blanks then 20 dashes (40 characters) rule off the amount columns.
                    cDato = MdShared.Repite(" ", 20) + MdShared.Repite("-", 20);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0);

                    cTotal = MdShared.Repite(" ", 11);
                    cPagado = MdShared.Repite(" ", 11);
                    cEfectivo = MdShared.Repite(" ", 11);

                    if (dT1 != 0) cTotal = fFormataImp(dT1, 7, 2);
                    if (dT2 != 0) cPagado = fFormataImp(dT2, 7, 2);
                    if (dT3 != 0) cEfectivo = fFormataImp(dT3, 7, 2);

                    cTotal = MdShared.RPAD(cTotal, 8);
                    cPagado = MdShared.RPAD(cPagado, 8);
                    cEfectivo = MdShared.RPAD(cEfectivo, 8);

                    if (cTotal.length() > 8) cTotal = cTotal.substring(0, 8);
                    if (cPagado.length() > 8) cPagado = cPagado.substring(0, 8);
                    if (cEfectivo.length() > 8) cEfectivo = cEfectivo.substring(0, 8);

                    cTotal = MdShared.RPAD(cTotal, 7);
                    cPagado = MdShared.RPAD(cPagado, 7);
                    cEfectivo = MdShared.RPAD(cEfectivo, 8);

                    // %2d right-aligns the count before trimming, so 7 documents give "Doc.  7".
                    // The amounts follow after "TOT.", separated by single spaces.
                    cDato = MdShared.LPAD("Doc. " + String.format(Locale.getDefault(),"%2d", iNumDoc), 14);
                    cDato = cDato.trim() + " TOT. " + cTotal.trim() + " " + cPagado.trim() + " " + cEfectivo.trim();

                    piInd += 1;
                    // The summary is padded or cut to exactly 40 characters.
                    cDato = MdShared.RPAD(cDato, 40);
                    if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "Documentos " + String.format(Locale.getDefault(),"%2d", iNumDoc),
                            cTotal,
                            cPagado,
                            cEfectivo,
                            "",
                            "",
                            "",
                            "",
                            "",
                            0);
                }
            }

            // The tax breakdown is printed only when the box is ticked, at least one invoice set
            // plFac, and the run is not read-only.
            if (chkDesgloBas.isChecked() && plFac && !plSoloLee) {
                String cDato;

                piInd += 1;
                // 7 "=" + 25 characters of title + 8 "=" makes exactly 40.
                cDato = MdShared.Repite("=", 7) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 8);
                if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                gestorIMP.GrabaTmp("L",
                        piInd,
                        "",
                        cDato,
                        "T",
                        "DESGLOSE BASES FACTURAS",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        0);

                piInd += 1;
                // This heading is already 40 characters. Its words line up with the field widths
                // of the breakdown rows below.
                cDato = "TIP BASE  %IVA IMP.IVA BASE %REQ IMP.REQ";
                if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                gestorIMP.GrabaTmp("L",
                        piInd,
                        "s",
                        cDato,
                        "R",
                        "TIP",
                        "BASE",
                        "%IVA",
                        "IMP.IVA",
                        "BASE",
                        "%REQ",
                        "REQ",
                        "",
                        0);

                // The type 0 base gets its own row only when it is nonzero. The row is padded to
                // 39 plus a trailing space.
                if (pdFBas0 != 0) {
                    cDato = "Exto." + fFormataImp(pdFBas0, 4, 2);

                    piInd += 1;
                    cDato = MdShared.LPAD(cDato, 39) + " ";

                    if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0);
                }

                // Each rate row is written only when its invoice base is nonzero. A rate with only
                // recargo amounts is therefore not shown.
                if (pdFBasI1 != 0) {
                    piInd += 1;
                    // The field widths 4 + 5 + 1 + 5 + 7 + 1 + 5 + 5 + 1 + 6 make 40. Each pad is
                    // at least as wide as its substring, so the cut stays in range.
                    cDato = "(1) " +
                            MdShared.RPAD(fFormataImp(pdFBasI1, 4, 2), 6).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 8).substring(0,7) + " " +
                            MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 5).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 7).substring(0,6);

                    // Besides the fixed-width text, the unpadded values are passed as separate
                    // fields with "D" and the row label.
                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "D",
                            "(1)",
                            fFormataImp(pdFBasI1, 4, 2),
                            fFormataImp(pdPorI1, 2, 2),
                            fFormataImp(pdFIva1, 4, 2),
                            fFormataImp(pdFBasR1, 4, 2),
                            fFormataImp(pdPorR1, 2, 2),
                            fFormataImp(pdFReq1, 4, 2),
                            "",
                            0);
                }

                if (pdFBasI2 != 0) {
                    piInd += 1;
                    cDato = "(2) " +
                            MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 6).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 8).substring(0,7) + " " +
                            MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 5).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 7).substring(0,6);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "D",
                            "(2)",
                            fFormataImp(pdFBasI2, 4, 2),
                            fFormataImp(pdPorI2, 2, 2),
                            fFormataImp(pdFIva2, 4, 2),
                            fFormataImp(pdFBasR2, 4, 2),
                            fFormataImp(pdPorR2, 2, 2),
                            fFormataImp(pdFReq2, 4, 2),
                            "",
                            0);
                }

                if (pdFBasI3 != 0) {
                    piInd += 1;
                    cDato = "(3) " +
                            MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 6).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 8).substring(0,7) + " " +
                            MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 5).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 7).substring(0,6);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "D",
                            "(3)",
                            fFormataImp(pdFBasI3, 4, 2),
                            fFormataImp(pdPorI3, 2, 2),
                            fFormataImp(pdFIva3, 4, 2),
                            fFormataImp(pdFBasR3, 4, 2),
                            fFormataImp(pdPorR3, 2, 2),
                            fFormataImp(pdFReq3, 4, 2),
                            "",
                            0);
                }
            }

        } catch (Exception ex) {
            // Any failure, including an unexpected null column or a substring out of range, ends
            // the whole pass and shows only its message.
            Aviso(ex.getMessage());
        }
    }
}
