package jalvolix.app;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.MdShared;

/**
 * Fragment that builds the daily liquidation summary rows that are stored for printing.
 */
public class FrmLiqui1 extends Fragment {
    private GestorTmpImp gestorIMP;
    private boolean plFac, plAlb, plPed, plNE, plCob, plGas, plFDev, plADev, plPDev;
    private float  pdFImp, pdFBas, pdFIva, pdFReq, pdFCob, pdFEfec, pdFDev;
    private float  pdAImp, pdABas, pdAIva, pdAReq, pdACob, pdAEfec, pdADev;
    private float  pdPImp, pdPBas, pdPIva, pdPReq, pdPCob, pdPDev;
    private float  pdNImp, pdNBas, pdCCob, pdCEfec, pdGCob, pdGEfec;
    private int piFNum, piANum, piPNum, piCNum, piNNum, piInd;
    private int piGNum = 0;
    /**
     * Grows by 30 for every row CargaRESUMEN2 stores. CargaRESUMENEpson never changes it, so it
     * reflects only the 48-column layout.
     */
    private int piZplAlt = 0;
    /**
     * Writes the summary rows in the 48-column layout: title, column header, one row per document
     * type whose flag is set, then the totals. Each row takes the next piInd, so piInd must hold
     * the last index already used when this is called.
     */
    private void CargaRESUMEN2(){
        String cDato;
        //************** RESUMEN
        piInd++;
        // The title is 1 + 9 + 28 + 9 + 1 = 48 characters. Every detail and separator row here
        // keeps that width.
        cDato = " "+ MdShared.Repite("=",9)+"(RESUMEN LIQUIDACION DIARIA)"+MdShared.Repite("=",9)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "",0);
        // Keep one += 30 after each GrabaTmp call. A row stored without it leaves piZplAlt 30
        // short.
        piZplAlt += 30;
        piInd++;
        cDato = " NUM TIP IMPORTE  COBRADO                       ";
        // Only the column header row is stored with "s" in the third argument.
        gestorIMP.GrabaTmp("R", piInd, "s", cDato, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "",0);
        piZplAlt += 30;
        if(plFac){
            piInd++;
            // Count (3) + type tag (5) + importe (8) + space + cobrado (8) + 23 spaces = 48, the
            // title width. A count above 999 is not cut by %3d and makes the row wider.
            cDato =  String.format(Locale.getDefault(),"%3d",piFNum)+" FAC "+ MdShared.LPAD(fFormataImp(pdFImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdFCob,4,2),8)+ MdShared.Repite(" ",23);
            // Each row stores its columns apart from the preformatted line. The remainder column
            // is importe minus cobrado, so 120.50 - 100.00 stores 20.50.
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piFNum)+" FAC ", fFormataImp(pdFImp,4,2), fFormataImp(pdFCob,4,2),
                    fFormataImp(pdFImp-pdFCob,4,2), fFormataImp(pdFBas,4,2), fFormataImp(pdFIva,4,2), fFormataImp(pdFReq,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plAlb){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piANum)+" ALB "+ MdShared.LPAD(fFormataImp(pdAImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdACob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato,String.format(Locale.getDefault(),"%3d",piANum)+" ALB ", fFormataImp(pdAImp,4,2), fFormataImp(pdACob,4,2),
                    fFormataImp(pdAImp-pdACob,4,2), fFormataImp(pdABas,4,2), fFormataImp(pdAIva,4,2), fFormataImp(pdAReq,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plPed){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piPNum)+" PED "+ MdShared.LPAD(fFormataImp(pdPImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdPCob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piPNum)+" PED ", fFormataImp(pdPImp,4,2), fFormataImp(pdPCob,4,2),
                    fFormataImp(pdPImp-pdPCob,4,2), fFormataImp(pdPBas,4,2), fFormataImp(pdPIva,4,2), fFormataImp(pdPReq,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plNE){
            piInd++;
            // Nothing is collected on these rows. Cobrado, IVA and recargo are stored as zero, and
            // the remainder equals the full amount.
            cDato =  String.format(Locale.getDefault(),"%3d",piNNum)+" N.E "+ MdShared.LPAD(fFormataImp(pdNImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(0f,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piNNum)+" N.E ", fFormataImp(pdNImp,4,2), fFormataImp(0f,4,2),
                    fFormataImp(pdNImp,4,2),fFormataImp(pdNBas,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plCob){
            piInd++;
            // Cobros and gastos carry no sale amount, only what was collected. They add to TOTAL
            // COBRADO and TOTAL EFECTIVO but not to the sales totals.
            cDato =  String.format(Locale.getDefault(),"%3d",piCNum)+" COB "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdCCob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piCNum)+" COB ", fFormataImp(0f,4,2), fFormataImp(pdCCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plGas){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piGNum)+" GAS "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdGCob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piGNum)+" GAS ", fFormataImp(0f,4,2), fFormataImp(pdGCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
            piZplAlt += 30;
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        // Ventas and bases include the N.E amounts. The IVA and recargo totals below sum only
        // facturas, albaranes and pedidos.
        cDato = "TOTAL Ventas   "+ fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2);
        // The label takes 15 characters, so the line is cut only when the formatted amount passes
        // 33 characters.
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Ventas", fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL Bases    "+ fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "",  cDato, "TOTAL Bases", fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL Iva      "+ fFormataImp(pdFIva+pdAIva+pdPIva,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Iva", fFormataImp(pdFIva+pdAIva+pdPIva,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL Recargo  "+ fFormataImp(pdFReq+pdAReq+pdPReq,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"TOTAL Recargo", fFormataImp(pdFReq+pdAReq+pdPReq,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        // Written only when at least one of the three return flags is set. Otherwise no row is
        // stored and piInd is not advanced.
        if(plFDev || plADev || plPDev){
            piInd++;
            cDato = "Devoluciones   "+ fFormataImp(pdFDev+pdADev+pdPDev,4,2);
            if (cDato.length() > 48)
                cDato = cDato.substring(0,48);
            cDato = " "+MdShared.RPAD(cDato,46)+" ";
            gestorIMP.GrabaTmp("R", piInd, "", cDato,"Devoluciones", fFormataImp(pdFDev+pdADev+pdPDev,4,2), "", "", "", "", "", "", "",0);
            piZplAlt += 30;
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        // The collected and cash totals add facturas, albaranes, cobros and gastos.
        cDato = "TOTAL COBRADO  "+ fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL COBRADO", fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL EFECTIVO "+ fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL EFECTIVO", fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;

    }
    /**
     * Stores the same rows as CargaRESUMEN2 for the narrower Epson layout and leaves piZplAlt
     * untouched.
     */
    private void CargaRESUMENEpson(){
        String cDato;
        piInd++;
        // The title is 1 + 6 + 28 + 6 + 1 = 42 characters.
        cDato = " "+ MdShared.Repite("=",6)+"(RESUMEN LIQUIDACION DIARIA)"+MdShared.Repite("=",6)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "",0);
        piInd++;
        cDato = " NUM TIP IMPORTE  COBRADO               ";
        gestorIMP.GrabaTmp("R", piInd, "s", cDato, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "",0);
        if(plFac){
            piInd++;
            // Count, tag, both amounts and 18 trailing spaces make 43 characters.
            cDato =  String.format(Locale.getDefault(),"%3d",piFNum)+" FAC "+ MdShared.LPAD(fFormataImp(pdFImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdFCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piFNum)+" FAC ", fFormataImp(pdFImp,4,2), fFormataImp(pdFCob,4,2),
                    fFormataImp(pdFImp-pdFCob,4,2), fFormataImp(pdFBas,4,2), fFormataImp(pdFIva,4,2), fFormataImp(pdFReq,3,2), "", "",0);
        }
        if(plAlb){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piANum)+" ALB "+ MdShared.LPAD(fFormataImp(pdAImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdACob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piANum)+" ALB ", fFormataImp(pdAImp,4,2), fFormataImp(pdACob,4,2),
                    fFormataImp(pdAImp-pdACob,4,2), fFormataImp(pdABas,4,2), fFormataImp(pdAIva,4,2), fFormataImp(pdAReq,3,2), "", "",0);
        }
        if(plPed){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piPNum)+" PED "+ MdShared.LPAD(fFormataImp(pdPImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdPCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piPNum)+" PED ", fFormataImp(pdPImp,4,2), fFormataImp(pdPCob,4,2),
                    fFormataImp(pdPImp-pdPCob,4,2), fFormataImp(pdPBas,4,2), fFormataImp(pdPIva,4,2), fFormataImp(pdPReq,3,2), "", "",0);
        }
        if(plNE){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piNNum)+" N.E "+ MdShared.LPAD(fFormataImp(pdNImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(0f,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato,String.format(Locale.getDefault(),"%3d",piNNum)+" N.E ", fFormataImp(pdNImp,4,2), fFormataImp(0f,4,2),
                    fFormataImp(pdNImp,4,2),fFormataImp(pdNBas,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
        }
        if(plCob){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piCNum)+" COB "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdCCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piCNum)+" COB ", fFormataImp(0f,4,2), fFormataImp(pdCCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
        }
        if(plGas){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piGNum)+" GAS "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdGCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato ,String.format(Locale.getDefault(),"%3d",piGNum)+" GAS ", fFormataImp(0f,4,2), fFormataImp(pdGCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "",0);
        piInd++;
        cDato = "TOTAL Ventas   "+ fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,40)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Ventas", fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2), "", "", "", "", "", "", "",0);
        piInd++;
        cDato = "TOTAL Bases    "+ fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "",  cDato, "TOTAL Bases", fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2), "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL Iva      "+ fFormataImp(pdFIva+pdAIva+pdPIva,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Iva", fFormataImp(pdFIva+pdAIva+pdPIva,4,2), "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL Recargo  "+ fFormataImp(pdFReq+pdAReq+pdPReq,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"TOTAL Recargo", fFormataImp(pdFReq+pdAReq+pdPReq,4,2), "", "", "", "", "", "", "", 0);
        if(plFDev || plADev || plPDev){
            piInd++;
            cDato = "Devoluciones   "+ fFormataImp(pdFDev+pdADev+pdPDev,4,2);
            if (cDato.length() > 40)
                cDato = cDato.substring(0,40);
            cDato = " "+MdShared.RPAD(cDato,38)+" ";
            gestorIMP.GrabaTmp("R", piInd, "", cDato,"Devoluciones", fFormataImp(pdFDev+pdADev+pdPDev,4,2), "", "", "", "", "", "", "", 0);
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL COBRADO  "+ fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL COBRADO", fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2), "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL EFECTIVO "+ fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd,"", cDato, "TOTAL EFECTIVO", fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2), "", "", "", "", "", "", "", 0);
    }
}
