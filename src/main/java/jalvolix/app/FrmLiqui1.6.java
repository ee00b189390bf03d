package jalvolix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/**
 * A fragment that writes the liquidation print lines into the temporary print table through
 * gestorIMP. piInd numbers those lines and goes up once per line.
 */
public class FrmLiqui1 extends Fragment {

    private Agente oAgente;
    private GestorTmpImp gestorIMP;
    private SQLiteDatabase db;
    private int piInd;
    private int piCNum;
    private float pdCCob;
    private float pdCEfec;
    private CheckBox chkDesgloDoc, chkNombre;
    private boolean plCob;
    private int piZplAlt = 0;
    private float pdSUMPAG = 0, pdSUMEFE = 0, pdSUMCOB = 0;

    /**
     * Writes the previous-collections section for the current agent in a 60-column layout. After
     * it come totals and the list of collected pagarés.
     */
    private void CargaCOB() {
        float TOTPAG = 0, TOTEFE = 0;
        String SQL, STR_L, STR_Tmp1, STR_Tmp2, STR_Tmp3, STR_Tmp4;
        int N;
        float dEf;
        Cursor oCur;
        try {
            STR_L = " ";
            N = 0;
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;

            // The agent code is zero-padded to three digits, so 7 becomes "007", to match how
            // fiCobAgente is compared in this query.
            SQL = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(),"%03d",oAgente.getCodigo());
            oCur = db.rawQuery(SQL, null);
            boolean plPag = true;
            if (oCur.moveToFirst()) {
                do {
                    // The section header goes out only before the first row. With no rows there is
                    // no header, no totals and no pagarés list.
                    if (N == 0) {
                        piInd++;
                        STR_L = MdShared.Repite("=",20)+"(COBROS ANTERIORES)"+MdShared.Repite("=",21);
                        gestorIMP.GrabaTmp("M",piInd,"",STR_L,"T","COBROS ANTERIORES","","","","","","","",0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd++;
                            STR_L = "         DOCUMENTO                        PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M",piInd,"s",STR_L,"DOCUMENTO","PAGADO","EFECTIVO","","","","","","",0);
                        }
                    }
                    STR_Tmp2 = " ";
                    STR_Tmp1 = oCur.getString(0);
                    STR_Tmp1 = MdShared.LPAD(STR_Tmp1.trim(),40);
                    plPag = oCur.getString(2).trim().equals("1");
                    if (plPag) {
                        STR_Tmp2 = "*";
                    }
                    STR_Tmp3 = MdShared.Repite(" ", 11);
                    float dCo = oCur.getFloat(3);
                    // Rounding before the zero test makes tiny float residues print as blanks
                    // instead of 0.00.
                    dCo = MdShared.Redondea(dCo, 2);
                    if (dCo != 0) {
                        STR_Tmp3 = fFormataImp(dCo, 7, 2);
                    }

                    STR_Tmp4 = MdShared.Repite(" ", 11);
                    dEf =  oCur.getFloat(4);
                    dEf = MdShared.Redondea(dEf, 2);
                    if (dEf != 0) {
                        STR_Tmp4 = fFormataImp(dEf, 7, 2);
                    }

                    if (chkNombre.isChecked()) {
                        SQL = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor oClient = db.rawQuery(SQL, new String[]{String.valueOf(oCur.getString(5))});
                        STR_L = "";
                        String cNomCli = "";
                        if (oClient.moveToFirst()) {
                            cNomCli = oClient.getString(1);
                            if (cNomCli.trim().equals("")) cNomCli = oClient.getString(0);
                            STR_L = oCur.getString(5) + " " + Filtro(cNomCli);
                            if (STR_L.length() > 60) STR_L = STR_L.substring(0,60);
                        }
                        oClient.close();
                        // A name line is written even when the client is not found. In that case
                        // STR_L is empty.
                        gestorIMP.GrabaTmp("M",++piInd,"",STR_L,oCur.getString(5)+" "+Filtro(cNomCli),"","","","","","","","",0);
                    }

                    // 1 + 25 + 1 + 11 + two 11-wide amounts gives 60 columns. substring(15,40)
                    // needs STR_Tmp1 to be at least 40 long. Otherwise it throws, and the catch
                    // drops the rest of the section.
                    STR_L = STR_Tmp2+STR_Tmp1.substring(15,40)+" "+MdShared.Repite(" ", 11)+STR_Tmp3+STR_Tmp4;
                    piInd++;
                    gestorIMP.GrabaTmp("M",piInd,"",STR_L,STR_Tmp2+STR_Tmp1.substring(15,40),STR_Tmp3,STR_Tmp4,"","","","","","",0);
                    plCob = true;
                    piCNum++;
                    // These fields are reset at the top of each call and hold the count and sums
                    // for this section only.
                    pdCCob = MdShared.Redondea(pdCCob,2)+dCo;
                    pdCEfec = MdShared.Redondea(pdCEfec,2)+dEf;
                    N++;
                    TOTPAG = MdShared.Redondea(TOTPAG+dCo,2);
                    TOTEFE = MdShared.Redondea(TOTEFE+dEf,2);

                    // pdSUMPAG, pdSUMEFE and pdSUMCOB are not reset here, so they keep adding
                    // across calls.
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG+dCo,2) ;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE+dEf,2) ;
                    pdSUMCOB++ ;
                } while (oCur.moveToNext());

            }
            oCur.close();
            if (N != 0) {
                piInd++;
                STR_L = MdShared.Repite(" ",27)+MdShared.Repite("-",33);
                gestorIMP.GrabaTmp("M",piInd,"",STR_L,"","","","","","","","","",0);
                STR_L = MdShared.Repite(" ", 11);
                STR_Tmp3 = STR_L;
                STR_Tmp4 = STR_L;
                if (TOTPAG != 0) STR_Tmp3 = fFormataImp(TOTPAG, 7, 2);
                if (TOTEFE != 0) STR_Tmp4 = fFormataImp(TOTEFE, 7, 2);
                // The count is right-aligned in 3 characters, for example 5 gives "  5".
                STR_L = "Documentos " + String.format(Locale.getDefault(),"%3d",N);
                // 14 + 13 + 11 + 11 + 11 = 60 columns, matching the row layout.
                STR_Tmp2 = MdShared.RPAD(STR_L,14)+"      TOTALES"+MdShared.Repite(" ", 11)+ STR_Tmp3 + STR_Tmp4;
                piInd++;
                gestorIMP.GrabaTmp("M",piInd,"",STR_Tmp2,"Documentos " + String.format(Locale.getDefault(),"%3d",N),STR_Tmp3,STR_Tmp4,"","","","","","",0);
                // Pagarés are listed only when at least one collection was printed. Columns 2, 3
                // and 4 are read by position, so they depend on the column order of Pagares.
                SQL = "SELECT * FROM Pagares";
                Cursor oPag = db.rawQuery(SQL, null);
                boolean plDoc = false;
                if (oPag.moveToFirst()) {
                    do{
                        if (!plDoc) {
                            plDoc = true;
                            piInd++;
                            STR_L = "     - PAGARES RECOGIDOS -  ";
                            gestorIMP.GrabaTmp("M",piInd,"",STR_L,"T","PAGARES RECOGIDOS","","","","","","","",0);
                            piInd++;
                            STR_L = MdShared.RPAD("NUMERO",15)+" "+MdShared.RPAD("FECHA",10)+" "+MdShared.RPAD("IMPORTE",10);
                            if (STR_L.length() > 60) STR_L = STR_L.substring(0,60);
                            gestorIMP.GrabaTmp("M",piInd,"s",STR_L,"NUMERO","FECHA","IMPORTE","","","","","","",0);
                        }
                        dEf = oPag.getFloat(4);
                        STR_L = MdShared.RPAD(oPag.getString(2), 15)+" "+ MdShared.RPAD(oPag.getString(3), 10) + " " + fFormataImp(dEf, 7, 2);
                        piInd++;
                        if (STR_L.length() > 60) STR_L = STR_L.substring(0,60);
                        gestorIMP.GrabaTmp("M",piInd,"",STR_L,MdShared.RPAD(oPag.getString(2), 15),MdShared.RPAD(oPag.getString(3), 10), fFormataImp(dEf, 7, 2),"","","","","","",0);
                    } while (oPag.moveToNext());
                }
                oPag.close();
            }
        } catch (Exception e) { //Catch de la excepción general
            Aviso(e.getMessage());
        }

    }

    /**
     * The same section in a 48-column layout, without the pagarés list. It also adds to piZplAlt
     * for each line written.
     */
    private void CargaCOB2() {
        float TOTPAG = 0, TOTEFE = 0;
        String SQL, STR_L, STR_Tmp1, STR_Tmp2, STR_Tmp3, STR_Tmp4;
        int N;
        float dEf;
        Cursor oCur;
        try {
            STR_L = " ";
            N = 0;
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;

            SQL = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(),"%03d",oAgente.getCodigo());
            oCur = db.rawQuery(SQL, null);
            boolean plPag = true;
            if (oCur.moveToFirst()) {
                do {
                    if (N == 0) {
                        piInd++;
                        // 1 + 13 + 19 + 14 + 1 = 48 columns, the width of this layout. The
                        // 60-column header in CargaCOB is 20 + 19 + 21.
                        STR_L = " " + MdShared.Repite("=",13)+"(COBROS ANTERIORES)"+MdShared.Repite("=",14) + " " ;
                        gestorIMP.GrabaTmp("M",piInd,"",STR_L,"T","COBROS ANTERIORES","","","","","","","",0);
                        // piZplAlt grows by 30 for every line written here, so it tracks the
                        // height of what this section prints.
                        piZplAlt = piZplAlt + 30;
                        if (chkDesgloDoc.isChecked()) {
                            piInd++;
                            STR_L = "    DOCUMENTO                 PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M",piInd,"s",STR_L,"DOCUMENTO","PAGADO","EFECTIVO","","","","","","",0);
                            piZplAlt = piZplAlt + 30;
                        }
                    }
                    STR_Tmp2 = " ";
                    STR_Tmp1 = oCur.getString(0);
                    STR_Tmp1 = MdShared.LPAD(STR_Tmp1.trim(),40);
                    plPag = oCur.getString(2).trim().equals("1");
                    if (plPag) {
                        STR_Tmp2 = "*";
                    }
                    STR_Tmp3 = MdShared.Repite(" ", 11);
                    float dCo = oCur.getFloat(3);
                    if (dCo != 0) {
                        STR_Tmp3 = fFormataImp(dCo, 7, 2);
                    }

                    STR_Tmp4 = MdShared.Repite(" ", 11);
                    dEf =  oCur.getFloat(4);
                    if (dEf != 0) {
                        STR_Tmp4 = fFormataImp(dEf, 7, 2);
                    }
                    if (chkNombre.isChecked()) {

                        SQL = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";

                        Cursor oClient = db.rawQuery(SQL, new String[]{String.valueOf(oCur.getString(5))});
                        STR_L = "";
                        String cNomCli = "";
                        if (oClient.moveToFirst()) {
                            cNomCli = oClient.getString(1);
                            if (cNomCli.trim().equals("")) cNomCli = oClient.getString(0);
                            STR_L = oCur.getString(5) + " " + Filtro(cNomCli);
                            // The name is cut to 48 and padded back to 48. The second pad makes an
                            // unknown client a full blank line as well.
                            if (STR_L.length() > 48) STR_L = STR_L.substring(0,48);
                            STR_L = MdShared.RPAD(STR_L, 48);
                        }
                        oClient.close();
                        STR_L = MdShared.RPAD(STR_L, 48);
                        gestorIMP.GrabaTmp("M",++piInd,"",STR_L,oCur.getString(5)+" "+Filtro(cNomCli),"","","","","","","","",0);
                        piZplAlt = piZplAlt + 30;
                    }

                    // Each amount is fitted to exactly 8 characters and then a space is added,
                    // giving 9. The 11-blank placeholder is cut to 8 this way too.
                    STR_Tmp3 = MdShared.RPAD(STR_Tmp3, 8) + " ";
                    STR_Tmp4 = MdShared.RPAD(STR_Tmp4, 8) + " ";

                    // The document is left-padded to 40 characters, so it is always longer than
                    // 29. Cutting from 12 with the "*" marker or from 11 without keeps marker plus
                    // document at 29 characters: 1+28 or 0+29.
                    if (STR_Tmp1.length() > 29) {
                        if (STR_Tmp2.equals("*")) {
                            STR_Tmp1 = STR_Tmp1.substring(12,40);
                        } else {
                            STR_Tmp1 = STR_Tmp1.substring(11,40);
                        }
                    }
                    if (STR_Tmp3.length() > 8) STR_Tmp3 = STR_Tmp3.substring(0,8);
                    if (STR_Tmp4.length() > 8) STR_Tmp4 = STR_Tmp4.substring(0,8);

                    STR_Tmp3 = MdShared.LPAD(STR_Tmp3, 8) + " ";
                    STR_Tmp4 = MdShared.LPAD(STR_Tmp4, 8) + " ";

                    STR_L = STR_Tmp2+STR_Tmp1;
                    // 29 columns plus a space, plus two 9-character amounts, gives the 48-column
                    // line.
                    STR_L = MdShared.LPAD(STR_L, 29) + " ";

                    STR_L = STR_L+STR_Tmp3+STR_Tmp4;
                    piInd++;
                    gestorIMP.GrabaTmp("M",piInd,"",STR_L,STR_Tmp2+STR_Tmp1,STR_Tmp3,STR_Tmp4,"","","","","","",0);
                    piZplAlt = piZplAlt + 30;
                    plCob = true;
                    piCNum++;
                    pdCCob = MdShared.Redondea(pdCCob,2)+dCo;
                    pdCEfec = MdShared.Redondea(pdCEfec,2)+dEf;
                    N++;
                    TOTPAG = TOTPAG+dCo;
                    TOTEFE = TOTEFE+dEf;

                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dCo;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEf;
                    pdSUMCOB++ ;
                } while (oCur.moveToNext());

            }
            oCur.close();
            if (N != 0) {
                piInd++;
                // 28 spaces plus 20 dashes gives a rule 48 columns wide.
                STR_L = MdShared.Repite(" ",28)+MdShared.Repite("-",20);
                gestorIMP.GrabaTmp("M",piInd,"",STR_L,"","","","","","","","","",0);
                piZplAlt = piZplAlt + 30;
                STR_Tmp3 = MdShared.Repite(" ", 11);
                STR_Tmp4 = MdShared.Repite(" ", 11);
                if (TOTPAG != 0) STR_Tmp3 = fFormataImp(TOTPAG, 7, 2);
                if (TOTEFE != 0) STR_Tmp4 = fFormataImp(TOTEFE, 7, 2);
                STR_Tmp3 = MdShared.RPAD(STR_Tmp3, 8) + " ";
                STR_Tmp4 = MdShared.RPAD(STR_Tmp4, 8) + " ";
                if (STR_Tmp3.length() > 8) STR_Tmp3 = STR_Tmp3.substring(0,8);
                if (STR_Tmp4.length() > 8) STR_Tmp4 = STR_Tmp4.substring(0,8);
                STR_Tmp3 = MdShared.LPAD(STR_Tmp3, 8) + " ";
                STR_Tmp4 = MdShared.LPAD(STR_Tmp4, 8) + " ";

                STR_L = "Documentos " + String.format(Locale.getDefault(),"%3d",N);
                // 14 + 16 + 9 + 9 = 48, so the totals line lines up with the amount columns above.
                STR_Tmp2 = MdShared.RPAD(STR_L,14) + "      TOTALES   " + STR_Tmp3 + STR_Tmp4;
                piInd++;
                gestorIMP.GrabaTmp("M",piInd,"",STR_Tmp2,"Documentos " + String.format(Locale.getDefault(),"%3d",N),STR_Tmp3,STR_Tmp4,"","","","","","",0);
                piZplAlt = piZplAlt + 30;
            }
        } catch (Exception e) { //Catch de la excepción general
            Aviso(e.getMessage());
        }

    }
}
