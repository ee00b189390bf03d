package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Fragment for the daily settlement. These methods add lines to a temporary print table through
 * gestorIMP. piInd is the running row index shared by every section and must already hold the last
 * index used: "O" rows list clients without sales, "R" rows hold the summary.
 */
public class FrmLiqui1 extends Fragment {
    private int piInd;
    private int piGNum = 0;
    private int piNNum;
    private int piPNum;
    private int piANum;
    private int piFNum;
    private int piCNum;
    private String pcCliEnvio;
    private General oGeneral;
    private float pdFImp, pdFBas, pdFIva, pdFDev, pdFReq, pdFEfec, pdFCob;
    private float pdNImp, pdNBas;
    private float pdPImp, pdPBas, pdPIva, pdPDev, pdPReq, pdPCob;
    private float pdAImp, pdABas, pdAIva, pdADev, pdAEfec, pdAReq, pdACob;
    private float pdCCob, pdCEfec;
    private float pdGCob, pdGEfec;
    private boolean plFac, plAlb, plPed, plNE, plCob, plGas, plFDev, plADev, plPDev;
    private int piDiaSem;

    private String  pcShLicencia;

    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private GestorCliente gestorCliente;
    private Cliente oCliente;

    private RadioButton rbActivos;

    /**
     * Writes the "O" section: a title, a column header, and one row per unsold route client or
     * audit entry.
     */
    private void NoVisitadosEpson() {
        try {

            String cQuery, cQuery2, cQuery3, cDato1;
            String cIncidencia = "";
            int inumCli = 0;

            piInd = piInd + 1;
            // The title is 9 + 21 + 10 = 40 characters, the same width as the client rows.
            String cDato = MdShared.Repite("=", 9) + "(CLIENTES SIN VENTAS)"
                    + MdShared.Repite("=", 10);
            gestorIMP.GrabaTmp("O", piInd, "", cDato,"T", "CLIENTES SIN VENTAS", "", "", "", "", "","","",0.0F);

            piInd = piInd + 1;

            cDato1 = MdShared.RPAD(" CODIGO  CLIENTE              INCIDENCIA", 40);
            // Column header rows pass "s" as the third argument, and detail rows pass "". The
            // captions follow as separate fields.
            gestorIMP.GrabaTmp("O", piInd, "s", cDato1,"CODIGO", "CLIENTE", "INCIDENCIA", "", "", "", "","","",0.0F);

            pcCliEnvio = oGeneral.getSelCli();

            // The route is filtered to the day piDiaSem only when the third character of getFun()
            // is "1" and the client selection is "3". Otherwise all route days are read. getFun()
            // needs at least three characters.
            if (oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {

                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT WHERE fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piDiaSem) + "' group by fcOrdCli , fiOrdDE";

            }else{

                // Grouping by client and direction gives one row per client address even when it
                // appears on several days.
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE";
            }

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    // Only route entries whose flag string starts with "00" are listed. The string
                    // needs at least three characters, or substring throws and the catch ends the
                    // whole listing.
                    if ((rdr1.getString(0).substring(0, 1).equals("0"))&& (rdr1.getString(0).substring(1, 2).equals("0"))) {
                        // When the third flag character is "1", one row is written per audit
                        // entry, carrying the incidence name. Any other value writes a single "No
                        // Visitado" row.
                        if (rdr1.getString(0).substring(2, 3).equals("1")) {
                            // piInd advances once per route entry, not once per written row. Every
                            // audit row of the same client and direction shares this index, and
                            // the index still advances when nothing ends up written.
                            piInd = piInd + 1;
                            // The client code is a bound parameter. The direction is an int read
                            // from the cursor, so concatenating it only inserts digits. Audit
                            // codes of 950 and above are left out.
                            cQuery2 = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA where fcAudCliente = ?"
                                    + " AND fiAudDirecc =" + rdr1.getInt(2)
                                    + " AND fiAudCodigo < 950 ";

                            Cursor cr = db.rawQuery(cQuery2, new String[]{rdr1.getString(1)});
                            if (cr.moveToFirst()) {
                                do {
                                    oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));

                                    // buscar la incidencia
                                    cQuery3 = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE fiIncCod ="
                                            + cr.getInt(0);
                                    Cursor cr3 = db.rawQuery(cQuery3, null);
                                    if (cr3.moveToFirst()) {
                                        cIncidencia = cr3.getString(1);
                                    }
                                    cr3.close();
                                    // Cliente...
                                    cDato1 = MdShared.RPAD(rdr1.getString(1).trim(), 8).substring(0, 8) + " "
                                            + Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21) + " "
                                            + MdShared.RPAD(cIncidencia, 10).substring(0,10);
                                    // Each part is cut by substring to 8, 21 and 10 characters, so
                                    // with the two separators the line is always 8+1+21+1+10 = 41
                                    // characters. The cut to 40 therefore always runs and drops
                                    // the last character of the incidence.
                                    if (cDato1.length() > 40) {
                                        cDato1 = cDato1.substring(0, 40);
                                    } else {
                                        if (cDato1.length() < 40) {
                                            cDato1 = MdShared.RPAD(cDato1, 40);
                                        }
                                    }
                                    // con "activos" marcado solo se graban los clientes en situacion 1
                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1),Filtro(oCliente.getNomCom()), cIncidencia,"","","","","","",0.0F);
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia,"","","","","","",0.0F);
                                    }
                                } while (cr.moveToNext());
                            }
                            cr.close();
                        } else {
                            // This branch writes the client whether or not rbActivos is checked.
                            // The situation filter only applies to clients with audit entries.
                            piInd = piInd + 1;

                            oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));

                            cDato1 = MdShared.RPAD(cDato1, 60);
                            // Cliente...
                            cDato1 = MdShared.RPAD(rdr1.getString(1).trim(), 8).substring(0, 8) + " "
                                + Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21) + " "
                                + MdShared.RPAD("No Visitado", 10).substring(0,10);
                            // The line has the same 41-character layout. The field is already cut
                            // to "No Visitad", and the cut to 40 leaves "No Visita".
                            if (cDato1.length() > 40) {
                                cDato1 = cDato1.substring(0, 40);
                            } else {
                                if (cDato1.length() < 40) {
                                    cDato1 = MdShared.RPAD(cDato1, 40);
                                }
                            }
                            gestorIMP.GrabaTmp("O", piInd, "",cDato1, rdr1.getString(1),Filtro(oCliente.getNomCom()), "No visitado","","","","","","",0.0F);
                        }
                    }
                    inumCli = inumCli + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Writes the "R" section: one row per document type whose flag is set, then the totals,
     * between 60-character separator lines.
     */
    private void CargaRESUMEN() {

        String cDato;

        piInd = piInd + 1;
        // The title is 16 + 28 + 16 = 60 characters, the width of the separator lines.
        cDato = MdShared.Repite("=", 16) + "(RESUMEN LIQUIDACION DIARIA)"
                         + MdShared.Repite("=", 16);
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "","","",0.0F);

        piInd = piInd + 1;
        // The "GDT" licence prints IGIC instead of IVA and has no REQ column. This test is
        // repeated for every row and for the totals, so all of them must change together.
        if (pcShLicencia.trim().equals("GDT")) {
            cDato = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IGIC          ";
            gestorIMP.GrabaTmp("R", piInd, "s", cDato,"NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IGIC", "", "","",0.0F);
        } else {
            cDato = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IVA       REQ ";
            gestorIMP.GrabaTmp("R", piInd, "s", cDato,"NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "","",0.0F);
        }

        // The printed line and the column fields after it are built from the same values and must
        // be kept in step. RESTO is importe minus cobrado, for example 120.00 - 45.50 = 74.50.
        if (this.plFac) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + fFormataImp(this.pdFImp, 4, 2) + " "
                        + fFormataImp(this.pdFCob, 4, 2) + " "
                        + fFormataImp((this.pdFImp - this.pdFCob), 4, 2) + " "
                        + fFormataImp(this.pdFBas, 4, 2) + " "
                        + fFormataImp(this.pdFIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ",
                        fFormataImp(this.pdFImp, 4, 2),  fFormataImp(this.pdFCob, 4, 2),  fFormataImp((this.pdFImp - this.pdFCob), 4, 2),  fFormataImp(this.pdFBas, 4, 2),fFormataImp(this.pdFIva, 4, 2) , "", "","",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + fFormataImp(this.pdFImp, 4, 2) + " "
                        + fFormataImp(this.pdFCob, 4, 2) + " "
                        + fFormataImp((this.pdFImp - this.pdFCob), 4, 2) + " "
                        + fFormataImp(this.pdFBas, 4, 2) + " "
                        + fFormataImp(this.pdFIva, 4, 2) + " "
                        + fFormataImp(this.pdFReq, 3, 2);
                // The REQ column is formatted with 3,2 instead of the 4,2 used by the other
                // columns.
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ", fFormataImp(this.pdFImp, 4, 2),  fFormataImp(this.pdFCob, 4, 2), fFormataImp((this.pdFImp - this.pdFCob), 4, 2), fFormataImp(this.pdFBas, 4, 2), fFormataImp(this.pdFIva, 4, 2),fFormataImp(this.pdFReq, 3, 2), "", "",0.0F);
            }
        }
        if (this.plAlb) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(this.pdAImp, 4, 2) + " "
                        + fFormataImp(this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdAImp - this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdABas, 4, 2) + " "
                        + fFormataImp(this.pdAIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(this.pdAImp, 4, 2),  fFormataImp(this.pdACob, 4, 2), fFormataImp(this.pdAImp - this.pdACob, 4, 2),  fFormataImp(this.pdABas, 4, 2),  fFormataImp(this.pdAIva, 4, 2) , "", "","",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(this.pdAImp, 4, 2) + " "
                        + fFormataImp(this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdAImp - this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdABas, 4, 2) + " "
                        + fFormataImp(this.pdAIva, 4, 2) + " "
                        + fFormataImp(this.pdAReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(this.pdAImp, 4, 2),  fFormataImp(this.pdACob, 4, 2), fFormataImp(this.pdAImp - this.pdACob, 4, 2),  fFormataImp(this.pdABas, 4, 2), fFormataImp(this.pdAIva, 4, 2),fFormataImp(this.pdAReq, 3, 2), "", "",0.0F);
            }
        }
        if (this.plPed) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(this.pdPImp, 4, 2) + " "
                        + fFormataImp(this.pdPCob, 4, 2) + " "
                        + fFormataImp((this.pdPImp - this.pdPCob), 4, 2) + " "
                        + fFormataImp(this.pdPBas, 4, 2) + " "
                        + fFormataImp(this.pdPIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ", fFormataImp(this.pdPImp, 4, 2),  fFormataImp(this.pdPCob, 4, 2), fFormataImp((this.pdPImp - this.pdPCob), 4, 2),  fFormataImp(this.pdPBas, 4, 2), fFormataImp(this.pdPIva, 4, 2) , "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(this.pdPImp, 4, 2) + " "
                        + fFormataImp(this.pdPCob, 4, 2) + " "
                        + fFormataImp((this.pdPImp - this.pdPCob), 4, 2) + " "
                        + fFormataImp(this.pdPBas, 4, 2) + " "
                        + fFormataImp(this.pdPIva, 4, 2) + " "
                        + fFormataImp(this.pdPReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", + piPNum) + " PED ",  fFormataImp(this.pdPImp, 4, 2),  fFormataImp(this.pdPCob, 4, 2),  fFormataImp((this.pdPImp - this.pdPCob), 4, 2),  fFormataImp(this.pdPBas, 4, 2),  fFormataImp(this.pdPIva, 4, 2),fFormataImp(this.pdPReq, 3, 2), "", "",0.0F);
            }
        }
        // The N.E row shows zero collected, zero tax and zero recargo, so its RESTO equals its
        // importe.
        if (this.plNE) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + fFormataImp(this.pdNImp, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp((this.pdNImp), 4, 2) + " "
                        + fFormataImp(this.pdNBas, 4, 2) + " " + fFormataImp(0.0F,
                        4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(this.pdNImp, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp((this.pdNImp), 4, 2),  fFormataImp(this.pdNBas, 4, 2),  fFormataImp(0.0F, 4, 2), "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", + piNNum) + " N.E "
                        + fFormataImp(this.pdNImp, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp((this.pdNImp), 4, 2) + " "
                        + fFormataImp(this.pdNBas, 4, 2) + " " + fFormataImp(0.0F,
                        4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(this.pdNImp, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp((this.pdNImp), 4, 2),  fFormataImp(this.pdNBas, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "",0.0F);
            }
        }
        // COB and GAS rows fill only COBRADO, and every other column prints as zero.
        if (this.plCob) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdCCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdCCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "",0.0F);
            }
        }

        if (this.plGas) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdGCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F,
                        4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdGCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F,3,2), "", "", 0.0F);
            }
        }

        piInd = piInd + 1;
        cDato = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cDato ,"", "", "", "", "", "","","","",0.0F);

        piInd = piInd + 1;
        // Totals are printed whatever flags are set above and add the amounts directly. Ventas and
        // Bases include N.E, but the tax totals below do not.
        cDato = "TOTAL Ventas   "
                + fFormataImp((this.pdFImp + this.pdAImp + this.pdPImp + this.pdNImp), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Ventas", fFormataImp((this.pdFImp + this.pdAImp + this.pdPImp + this.pdNImp), 4, 2), "", "","","","","","",0.0F);

        piInd = piInd + 1;
        cDato = "TOTAL Bases    "
                + fFormataImp((this.pdFBas + this.pdABas + this.pdPBas + this.pdNBas), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Bases", fFormataImp((this.pdFBas + this.pdABas + this.pdPBas + this.pdNBas), 4, 2),"", "", "", "", "", "", "",0.0F);

        piInd = piInd + 1;
        // The GDT summary has no Recargo total, so it is one line shorter.
        if (pcShLicencia.trim().equals("GDT")) {
            cDato = "TOTAL IGIC     "
                    + fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4,
                    2);

            gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL IGIC", fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4, 2),"", "", "", "", "", "", "",0.0F);


        } else {

            cDato = "TOTAL Iva      "
                    + fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4,
                    2);

            gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL Iva", fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4,2),"", "", "", "", "", "", "",0.0F);

            piInd = piInd + 1;
            cDato = "TOTAL Recargo  "
                    + fFormataImp((this.pdFReq + this.pdAReq + this.pdPReq), 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL Recargo", fFormataImp((this.pdFReq + this.pdAReq + this.pdPReq), 4, 2),  "", "", "", "", "", "","",0.0F);
        }

        // The Devoluciones line appears only when any of the three return flags is set. It sums
        // the FAC, ALB and PED returns.
        if (this.plFDev || this.plADev || this.plPDev) {
            piInd = piInd + 1;
            cDato = "Devoluciones   "
                    + fFormataImp((this.pdFDev + this.pdADev + this.pdPDev), 4,
                    2);
            gestorIMP.GrabaTmp("R", piInd, "",cDato, "Devoluciones", fFormataImp((this.pdFDev + this.pdADev + this.pdPDev), 4, 2),  "", "", "", "", "", "","",0.0F);

        }
        piInd = piInd + 1;
        cDato = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cDato ,"", "", "", "", "", "","","","",0.0F);

        piInd = piInd + 1;
        // COBRADO adds FAC, ALB, COB and GAS. The PED collected amount shown in its own row is not
        // part of this total.
        cDato = "TOTAL COBRADO  "
                + fFormataImp((this.pdFCob + this.pdACob + this.pdCCob + this.pdGCob), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL COBRADO", fFormataImp((this.pdFCob + this.pdACob + this.pdCCob + this.pdGCob), 4, 2),  "", "", "", "", "","","",0.0F);
        piInd = piInd + 1;
        // EFECTIVO adds the same four groups as COBRADO.
        cDato = "TOTAL EFECTIVO "
                + fFormataImp(
                (this.pdFEfec + this.pdAEfec + this.pdCEfec + this.pdGEfec),
                4, 2);
        gestorIMP.GrabaTmp("R", piInd, "",cDato,"TOTAL EFECTIVO", fFormataImp((this.pdFEfec + this.pdAEfec + this.pdCEfec + this.pdGEfec), 4, 2), "", "", "", "", "","","",0.0F);
    }
}
