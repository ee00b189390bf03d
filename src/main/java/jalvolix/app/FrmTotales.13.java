package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;

/**
 * Activity holding the print layout settings (column widths, separators, licence) used when the
 * order body is built.
 */
public class FrmTotales extends Activity
{
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorTmpImp gestorIMP;
    private GestorPedLIN gestorPEDLIN;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Agente oAgente;
    private General oGeneral;
    private String pcCli;
    private int     piDE;
    private String pcShLicencia;
    private String pcTipoTRZ;
    private int piDeciLin;
    private int piTOTBultos;
    private int piUSUAgru;
    private int piUSUCan;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUPre;
    private int piUSUTipAgru;
    private boolean plPropios;
    private boolean plUSUDto;
    private boolean plUSUImpPress;
    private boolean plUSULotSub;
    private boolean plUSUResum;
    private boolean plUSUSepCod;
    private boolean plUSUSepDes;
    private boolean plUSUSepDto;
    private boolean plUSUSepLog;
    private boolean plUSUSepLot;
    private boolean plUSUSepPre;
    private boolean plUSUSepTip;
    /**
     * "0" leaves prices, discounts and amounts out of the printed lines; any other value prints
     * them.
     */
    private String pcFValorada = "1";
    /**
     * Column buffer for one printed line: 0 code, 1 code separator, 2 description, 11 description
     * separator, 3 grouped quantity, 12 separator, 4 quantity, 13, 5 return flag, 6 separator, 7
     * price, 14 separator, 8 discount, 15 separator, 9 amount, 16 separator, 10 lot. The buffer is
     * reused for every line.
     */
    private final String[] pcWL = new String[50];

    /**
     * Writes the body of the order shown in oPedidosCab to the temporary print table through
     * gestorIMP.GrabaTmp. This covers one row per order line, extra lot and kit rows, a container
     * block and a final "M" summary row. li_letra numbers the rows from 1, in write order. Returns
     * false on any exception; rows already written by GrabaTmp are not removed here.
     */
    private boolean CargaCUERPO1()
    {
        String  lcString = "";
        int     li_letra = 0;
        float   lfValor = 0.0F;
        boolean llResls = true;
        Cursor  lcCursor1;
        String  lcCadIMP;
        int liLinea;
        int iSubLin;
        String cPropio;
        float fCanTot = 0.0f;


        try {
            // Lines of the order, in line/subline order
            String lcSQL1 = "SELECT fiLinea, fiSubLinea FROM PedidosLin "
                    + "WHERE PedidosLin.fcPed = ? "
                    + "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                    + "AND PedidosLin.fcSer = ? "
                    + "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) + " "
                    + "AND PedidosLin.fiTer = " + oPedidosCab.getTermi() + " "
                    + "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",",".") + " "
                    +"ORDER BY fiLinea, fiSubLinea ";
            // Numeric keys are put straight into the SQL text. With %f, Locale.getDefault() may
            // write a decimal comma, so replace(",", ".") keeps a valid SQL number; e.g. 123
            // becomes "123,000000" and then "123.000000". Only order and series are bound as
            // arguments.
            Cursor cursor = db.rawQuery(lcSQL1, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            if (cursor.moveToFirst()) {
                do {


                    liLinea = cursor.getInt(0);
                    iSubLin = cursor.getInt(1);

                    oPedidosLin = gestorPEDLIN.leePedidoLin(oPedidosCab.getPedido(),
                            oPedidosCab.getEje(),
                            oPedidosCab.getSerie(),
                            oPedidosCab.getCentro(),
                            oPedidosCab.getTermi(),
                            oPedidosCab.getNumero(),
                            liLinea,
                            iSubLin);
                    // A line that cannot be read is skipped and uses no row number.
                    if (oPedidosLin != null){

                        String cProPioCod = "";
                        String cPropioNom = "";
                        cPropio = "";

                        // Runs before each line is built, so slots that this line never assigns,
                        // such as pcWL[13], are read in the state this call leaves them in.
                        AceraWL();


                        // A line with a ClaveLP is printed as a heading only on subline 0:
                        // characters 2 to 7 of the key plus the description cut to piUSUDes. The
                        // key must have at least 8 characters. A keyed subline other than 0 goes
                        // through the normal path.
                        if (oPedidosLin.getClaveLP().trim().equals("") == false && iSubLin == 0) {
                            pcWL[0] = oPedidosLin.getClaveLP().substring(2,8);
                            pcWL[0] = MdShared.RPAD(pcWL[0],piUSUCod);
                            String cDesc = oPedidosLin.getDesc();
                            int iLargo = cDesc.length();
                            if (iLargo > piUSUDes) {
                                cDesc = cDesc.substring(0, piUSUDes);
                            }
                            pcWL[1] = cDesc;
                            li_letra += 1;
                            // Heading row: only the full text is filled; the column fields are
                            // empty and the value is 0.
                            gestorIMP.GrabaTmp("L", li_letra, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "", 0.0F);
                        }
                        else{
                            if (plPropios){
                                String cQry = "SELECT fcPropCod, fcPropNom FROM Propios "
                                                       +"WHERE Propios.fcPropCli = ? "
                                                                +"AND Propios.fiPropDE = " + String.format(Locale.getDefault(),"%d",piDE) + " "
                                                                +"AND Propios.fcProArt = ? "
                                                                +"AND Propios.fiPropPres = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());
                                Cursor cCur = db.rawQuery(cQry, new String[]{String.valueOf(pcCli),
                                        String.valueOf(oPedidosLin.getArticulo())});
                                if(cCur.moveToFirst()){
                                    // If several Propios rows match, the last one read wins.
                                    do{
                                        cProPioCod = cCur.getString(0);
                                        cPropioNom = cCur.getString(1);
                                    }while (cCur.moveToNext());
                                }
                                cCur.close();
                            }

                            // A line without an article code prints nothing, not even kit
                            // components.
                            if (oPedidosLin.getArticulo().trim().equals("") == false)
                            {

                                // When the customer has an own code, cPropio covers the combined
                                // width of code, description and their separators, padded or cut
                                // to fit. E.g. code 6, both separators 1 and description 30 give
                                // 38. The code and description columns themselves stay blank.
                                if (cProPioCod.trim().equals("") == false){
                                    // The customer's own code and name replace code and description
                                    if (plUSUImpPress == false){
                                        pcWL[0] = MdShared.Repite(" ",piUSUCod);
                                    }
                                    else{
                                        // The extra 4 positions hold "/" and the three-digit
                                        // presentation, as built in the else branch below.
                                        pcWL[0] = MdShared.Repite(" ",piUSUCod + 4);
                                    }
                                    if (plUSUSepCod){
                                        pcWL[1] = " ";
                                    }

                                    pcWL[2] = MdShared.Repite(" ",piUSUDes);
                                    if (plUSUSepDes){
                                        pcWL[11] = " ";
                                    }
                                    int iLargo = pcWL[0].length() + pcWL[1].length() + pcWL[2].length() + pcWL[11].length();

                                    MdShared.Repite(" ",iLargo);
                                    cPropio = cProPioCod.trim() + " "+cPropioNom.trim();
                                    if (cPropio.length() > iLargo){
                                        cPropio = cPropio.substring(0,iLargo);
                                    }
                                    else{
                                        cPropio = MdShared.RPAD(cPropio,iLargo);
                                    }
                                }
                                else{
                                    if(plUSUImpPress == false){
                                        pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim(),piUSUCod);
                                        // Padding then cutting fixes the code at exactly piUSUCod
                                        // characters, so longer codes are truncated.
                                        pcWL[0] = pcWL[0].substring(0,piUSUCod);
                                    }
                                    else{
                                       // E.g. article "A12" with presentation 5 gives "A12/005",
                                       // padded and cut to piUSUCod + 4.
                                       pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim()+"/"+String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress()),piUSUCod + 4);
                                        pcWL[0] = pcWL[0].substring(0,piUSUCod + 4);
                                    }
                                    if (plUSUSepCod)
                                    {
                                        pcWL[1] = " ";
                                    }
                                    // Sublines take their description from the line itself, except
                                    // under licence "BRR". There, offer and promotion sublines
                                    // read the article description and get an "(O)" or "(P)"
                                    // prefix; an offer wins when both flags are "1".
                                    if (iSubLin != 0)
                                    {
                                        if (pcShLicencia.trim().equals("BRR"))
                                        {
                                            if (oPedidosLin.getOfe().equals("1") || oPedidosLin.getPrE().equals("1") )
                                            {
                                                String lcDescrip = gestorART.leeDescripcion(oPedidosLin.getArticulo(),oPedidosLin.getPress());
                                                if (oPedidosLin.getOfe().equals("1")){
                                                    // Padding to 50 first keeps substring(0, piUSUDes)
                                                    // in range only while piUSUDes is at most 50; the
                                                    // same holds for every description cut below.
                                                    lcString = MdShared.RPAD(Filtro("(O)" + lcDescrip),50);
                                                    pcWL[2] = lcString.substring(0,piUSUDes);
                                                }
                                                else{
                                                    lcString = MdShared.RPAD(Filtro("(P)" + lcDescrip),50);
                                                    pcWL[2] = lcString.substring(0,piUSUDes);
                                                }
                                            }
                                            else
                                            {
                                                lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                        }
                                        else
                                        {
                                            lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                            pcWL[2] = lcString.substring(0,piUSUDes);
                                        }
                                    }
                                    else
                                    {
                                        // On main lines the description source depends on
                                        // plUSUResum and on the agent's NomArt. With "2" and a
                                        // summary, fcArtRes from Articulos is used. With "2" and
                                        // no summary, the line's own description is used.
                                        // Otherwise fcArtDes is used. If several article rows
                                        // match, the last one read is kept.
                                        if (plUSUResum)
                                        {
                                            if (oAgente.getNomArt().trim().equals("2"))
                                            {
                                                String lcSQL = "SELECT fcArtRes FROM Articulos WHERE Articulos.fcArtCodigo = ? "
                                                        + "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());
                                                Cursor lrsArt = db.rawQuery(lcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                                if (lrsArt.moveToFirst()) {
                                                    do {
                                                        lcString = lrsArt.getString(0);

                                                        lcString = Filtro(lcString);
                                                    } while (lrsArt.moveToNext());

                                                }
                                                lrsArt.close();
                                                lcString = MdShared.RPAD(lcString,50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                            else
                                            {
                                                lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                        }
                                        else
                                        {
                                            if (oAgente.getNomArt().trim().equals("2"))
                                            {
                                                lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                            else
                                            {
                                                String lcSQL = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? "
                                                       + "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());
                                                Cursor lrsArt = db.rawQuery(lcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                                if (lrsArt.moveToFirst()) {
                                                    do {
                                                        lcString = Filtro(lrsArt.getString(0));
                                                    } while (lrsArt.moveToNext());
                                                }
                                                lrsArt.close();
                                                lcString = MdShared.RPAD(lcString,50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                        }
                                    }
                                    if (plUSUSepDes)
                                    {
                                        pcWL[11] = " ";
                                    }
                                }
                                // The grouped quantity comes from CANCsm by default, CANLog when
                                // piUSUTipAgru is 2 and CANCom when it is 3. A zero prints as
                                // blanks.
                                pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedidosLin.getCANCsm());
                                pcWL[3] = fFormataImp(oPedidosLin.getCANCsm(),piUSUAgru,0);
                                if (oPedidosLin.getCANCsm() == 0.0F)
                                {
                                    pcWL[3] = "     ";
                                }
                                if (piUSUTipAgru == 2)
                                {
                                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedidosLin.getCANLog());
                                    pcWL[3] = fFormataImp(oPedidosLin.getCANLog(),piUSUAgru,0);
                                    if (oPedidosLin.getCANLog() == 0.0F)
                                    {
                                        pcWL[3] = "     ";
                                    }
                                }
                                if (piUSUTipAgru == 3)
                                {
                                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedidosLin.getCANCom());
                                    pcWL[3] = fFormataImp(oPedidosLin.getCANCom(),piUSUAgru,0);
                                    if (oPedidosLin.getCANCom() == 0.0F)
                                    {
                                        pcWL[3] = "     ";
                                    }
                                }

                                pcWL[3] = MdShared.RPAD(pcWL[3],5);
                                // Column width is piUSUAgru + 1 after padding to 5, e.g. 4 + 1 =
                                // 5.
                                pcWL[3] = pcWL[3].substring(0,piUSUAgru + 1);
                                if (plUSUSepLog)
                                {
                                    pcWL[12] = " ";
                                }
                                // The eighth character of the agent's IMP string switches package
                                // counting on. IMP must hold at least 8 characters, or substring
                                // throws and the method returns false.
                                if (oAgente.getIMP().substring(7,8).equals("1"))
                                {
                                    int iBultos = 0;
                                    float iCanResto = oPedidosLin.getCan();
                                    iBultos = Agrupacion(iCanResto,oPedidosLin.getMulti(),
                                                oPedidosLin.getUCom(),oPedidosLin.getULog());
                                    // piTOTBultos is a field that is only added to here, so it
                                    // must be zero before the call or earlier totals carry into
                                    // the summary row.
                                    piTOTBultos += iBultos;
                                }
                                pcWL[4] = fFormataImp(oPedidosLin.getCan(),piUSUCan,oGeneral.getDeciCan());
                                // fCanTot sums the quantity of every printed article line,
                                // excluding heading lines and lines without an article. It feeds
                                // "Unidades" in the summary row.
                                fCanTot += oPedidosLin.getCan();
                                pcWL[5] = " ";
                                // Return types "C", "D" and "O" all print "N"; any other type
                                // prints a blank.
                                if (oPedidosLin.getRecu().trim().equals("C"))
                                {
                                    pcWL[5] = "N";
                                }
                                if (oPedidosLin.getRecu().trim().equals("D"))
                                {
                                    pcWL[5] = "N";
                                }
                                if (oPedidosLin.getRecu().trim().equals("O"))
                                {
                                    pcWL[5] = "N";
                                }
                                if (plUSUSepTip)
                                {
                                    pcWL[6] = " ";
                                }
                                // A zero price prints a promotion label in the price column
                                // instead. The label is cut and left-padded to the width the
                                // formatted price would have taken, so the following columns do
                                // not move. This branch ignores pcFValorada.
                                if (oPedidosLin.getPrecio() == 0.0F)
                                {

                                    pcWL[7] = fFormataPre(oPedidosLin.getPrecio(),piUSUPre,oGeneral.getDeciPre());
                                    int iLargo = pcWL[7].length();
                                    if (oPedidosLin.getProm() == 1)
                                    {
                                        pcWL[7] = "P.INTERN           ";
                                    }
                                    if (oPedidosLin.getProm() == 2)
                                    {
                                        pcWL[7] = "P.EXTERN           ";
                                    }
                                    if (oPedidosLin.getProm() == 3)
                                    {
                                        pcWL[7] = "P.EXTERN           ";
                                    }
                                    if (oPedidosLin.getProm() == 4)
                                    {
                                        pcWL[7] = "P.EXTERN           ";
                                    }
                                    if (pcWL[7].length() > iLargo){
                                        pcWL[7] = pcWL[7].substring(0,iLargo);
                                    }
                                    pcWL[7] = MdShared.LPAD(pcWL[7],iLargo);
                                }
                                else
                                {
                                    if (pcFValorada.trim().equals("0") == false)
                                    {
                                        pcWL[7] = fFormataPre(oPedidosLin.getPrecio(),piUSUPre,oGeneral.getDeciPre());
                                    }
                                }
                                // With pcFValorada "0" the line is unvalued: no discount column
                                // and no amount are built.
                                if (pcFValorada.trim().equals("0") == false)
                                {
                                    if (plUSUSepPre)
                                    {
                                        pcWL[14] = " ";
                                    }
                                    if (plUSUDto)
                                    {
                                        if (oPedidosLin.getTDto().trim().equals("%"))
                                        {
                                            // A percentage uses the discount decimals; a per-unit
                                            // discount is a money amount and uses the price
                                            // decimals.
                                            pcWL[8] = fFormataImp(oPedidosLin.getDto(),piUSUDto,oGeneral.getDeciDto()) + oPedidosLin.getTDto();
                                        }
                                        else
                                        {
                                            pcWL[8] = fFormataImp(oPedidosLin.getDto(),piUSUDto,oGeneral.getDeciPre()) + oPedidosLin.getTDto();
                                        }
                                        // A zero discount prints as blanks of the same width, so
                                        // the columns after it stay aligned.
                                        if (oPedidosLin.getDto() == 0.0F)
                                        {
                                            pcWL[8] = MdShared.Repite(" ",pcWL[8].length());
                                        }
                                    }
                                    if (plUSUSepDto)
                                        {pcWL[15] = " ";}

                                    // Line amount is quantity times price less the discount. A "%"
                                    // discount is a percentage of the gross; any other type is an
                                    // amount per unit. E.g. 10 units at 2.50 give 25.00: a 10 %
                                    // discount leaves 22.50, a 0.30 per-unit discount leaves 25.00
                                    // - 3.00 = 22.00.
                                    lfValor = oPedidosLin.getCan() * oPedidosLin.getPrecio();
                                    if (oPedidosLin.getTDto().trim().equals("%"))
                                    {
                                        lfValor = lfValor - (oPedidosLin.getDto() * lfValor)/100;
                                    }
                                    else
                                    {
                                        lfValor = lfValor - (oPedidosLin.getCan() * oPedidosLin.getDto());
                                    }
                                    lfValor = MdShared.Redondea(lfValor,piDeciLin);

                                    // Always printed with 2 decimals, whatever piDeciLin was used
                                    // just above.
                                    pcWL[9] = fFormataImp(lfValor,piUSUImp,2);
                                    if (plUSUSepLot)
                                    {
                                        pcWL[16] = " ";
                                    }
                                }
                                int iNumLote = 0;
                                String cLote = "";
                                // Lots are looked up only when traceability is on and the lot
                                // column has a width.
                                if (pcTipoTRZ.trim().equals("0") || piUSULot == 0)
                                {
                                    cLote = "";
                                }
                                else
                                {
                                    cLote = "";
                                    iNumLote = 0;

                                    String cSQLLot = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab   FROM PedLinTRZ"
                                           + "   WHERE PedLinTRZ.fcTRZPedido = ? "
                                           + "AND PedLinTRZ.fiTRZEje = "             + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                                           + " AND PedLinTRZ.fcTRZSerie = ? "
                                           + "AND PedLinTRZ.fiTRZCentro = "          + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) + " "
                                           + " AND PedLinTRZ.fiTRZTermi = "          + oPedidosCab.getTermi() + " "
                                           + " AND PedLinTRZ.fdTRZNumero = "         + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",",".") + " "
                                           + " AND PedLinTRZ.fiTRZLin  = "           + String.format(Locale.getDefault(),"%d",liLinea) + " "
                                           + " AND PedLinTRZ.fiTRZSub = "            + String.format(Locale.getDefault(),"%d",iSubLin);
                                    Cursor cLot = db.rawQuery(cSQLLot, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                            String.valueOf(oPedidosCab.getSerie())});
                                    if (cLot.moveToFirst())
                                    {
                                        do
                                        {
                                            // Only the first lot can appear on the line itself;
                                            // the rest are just counted.
                                            if (iNumLote == 0) {
                                                cLote = MdShared.LPAD(cLot.getString(0), piUSULot);
                                                cLote = cLote.substring(0, piUSULot);
                                            }
                                            iNumLote += 1;
                                        }while (cLot.moveToNext());
                                    }
                                    cLot.close();
                                    // With several lots none is shown on the line itself
                                     if (iNumLote > 1){
                                        cLote = "";
                                    }

                                }
                                pcWL[10] = MdShared.LPAD(cLote.trim(),piUSULot);
                                pcWL[10] = pcWL[10].substring(0,piUSULot);
                                // In lot-subline mode, or with more than one lot, the lot column
                                // stays blank and every lot gets its own row further down.
                                if (plUSULotSub || iNumLote > 1){
                                    pcWL[10] = MdShared.Repite(" ",piUSULot);
                                }


                                // An own code replaces code, description and both separators at
                                // the start of the printed text.
                                if (cPropio.trim().equals("") == false){
                                    lcCadIMP = cPropio;
                                }
                                else{
                                    lcCadIMP = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
                                }
                                li_letra += 1;
                                // Licences "GRE" and "SDM" print the lot column and its separator
                                // right after the description; all others put them at the end of
                                // the line.
                                if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                                    lcCadIMP = lcCadIMP + pcWL[10];
                                    lcCadIMP = lcCadIMP + pcWL[16];
                                    lcCadIMP = lcCadIMP + pcWL[3];
                                    lcCadIMP = lcCadIMP + pcWL[12];
                                    lcCadIMP = lcCadIMP + pcWL[4];
                                    lcCadIMP = lcCadIMP + pcWL[13];
                                    lcCadIMP = lcCadIMP + pcWL[5];
                                    lcCadIMP = lcCadIMP + pcWL[6];
                                    lcCadIMP = lcCadIMP + pcWL[7];
                                    lcCadIMP = lcCadIMP + pcWL[14];
                                    lcCadIMP = lcCadIMP + pcWL[8];
                                    lcCadIMP = lcCadIMP + pcWL[15];
                                    lcCadIMP = lcCadIMP + pcWL[9];
                                }
                                else
                                {
                                    lcCadIMP = lcCadIMP + pcWL[3];
                                    lcCadIMP = lcCadIMP + pcWL[12];
                                    lcCadIMP = lcCadIMP + pcWL[4];
                                    lcCadIMP = lcCadIMP + pcWL[13];
                                    lcCadIMP = lcCadIMP + pcWL[5];
                                    lcCadIMP = lcCadIMP + pcWL[6];
                                    lcCadIMP = lcCadIMP + pcWL[7];
                                    lcCadIMP = lcCadIMP + pcWL[14];
                                    lcCadIMP = lcCadIMP + pcWL[8];
                                    lcCadIMP = lcCadIMP + pcWL[15];
                                    lcCadIMP = lcCadIMP + pcWL[9];
                                    lcCadIMP = lcCadIMP + pcWL[16];
                                    lcCadIMP = lcCadIMP + pcWL[10];
                                }

                                // Besides the full text, the single columns and the line amount
                                // are stored so each field can be read on its own.
                                gestorIMP.GrabaTmp("L",li_letra,"",lcCadIMP,pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10],"",lfValor);
                                if (pcTipoTRZ.trim().equals("0")){
                                }
                                else{
                                    // One row per lot with its quantity, the lot also stored in
                                    // the lot field. Rows longer than 60 characters are cut.
                                    if (plUSULotSub || iNumLote > 1)
                                    {
                                        // One extra line per lot with its quantity
                                        String cSQLLotH = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan  "
                                                + " FROM PedLinTRZ"
                                                + "   WHERE PedLinTRZ.fcTRZPedido = ? "
                                                + "AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                                                + " AND PedLinTRZ.fcTRZSerie = ? "
                                                + "AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) + " "
                                                + " AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi() + " "
                                                + " AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",", ".") + " "
                                                + " AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",liLinea) + " "
                                                + " AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",iSubLin)
                                                + " ORDER BY fiTRZLin, fiTRZSub";
                                        Cursor cLotH = db.rawQuery(cSQLLotH, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                                String.valueOf(oPedidosCab.getSerie())});
                                        if (cLotH.moveToFirst()) {
                                            do {
                                                pcWL[10] = cLotH.getString(0).trim();
                                                String cLinLote = "     " + "Lote: " + pcWL[10].trim() + "  Cantidad : " + fFormataImp(cLotH.getFloat(5), piUSUCan, oGeneral.getDeciCan());

                                                li_letra += 1;
                                                int iLargo = cLinLote.length();
                                                if (iLargo > 60) {
                                                    cLinLote = cLinLote.substring(0, 60);
                                                }
                                                gestorIMP.GrabaTmp("L", li_letra, "",
                                                        cLinLote,
                                                        "",
                                                        pcWL[10].trim(),
                                                        "",
                                                        fFormataImp(cLotH.getFloat(5), piUSUCan, oGeneral.getDeciCan()),
                                                        "", "", "", pcWL[10].trim(), "", 0.0F);
                                            } while (cLotH.moveToNext());
                                        }
                                        cLotH.close();
                                    }

                                }

                                // Kit articles list their components
                                if (oPedidosLin.getTipArt().trim().equals("6")) {
                                    float fCanLote = oPedidosLin.getCan();
                                    String cQ = "SELECT * FROM KITS  WHERE fcKtsArticulo = ?"
                                                 + "  AND fiKtsPresentacion = "+
                                                 oPedidosLin.getPress();
                                    Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                    if (c.moveToFirst()){
                                        do{
                                            String cTexto = "";
                                            String cCodigo = MdShared.RPAD(c.getString(3).trim(),piUSUCod);
                                            cCodigo = "K " + cCodigo.substring(0,piUSUCod);
                                            // "K " plus the code cut to piUSUCod, then capped at
                                            // 8; with piUSUCod 6 it fits exactly.
                                            if (cCodigo.length() > 8){
                                                cCodigo = cCodigo.substring(0,8);
                                            }
                                            cCodigo = MdShared.RPAD(cCodigo,8);
                                            String cDescripcion = gestorART.leeDescripcion(c.getString(3),c.getInt(4)).trim();
                                            if (cDescripcion.length() > 22){
                                                cDescripcion = cDescripcion.substring(0,22);
                                            }
                                            cDescripcion = MdShared.RPAD(cDescripcion,22);
                                            if (c.getString(9) != null){
                                                if (c.getString(9).trim().equals("") == false){
                                                    cTexto = '('+c.getString(9)+')';
                                                }
                                            }
                                            if (cTexto.length() > 22){
                                                cTexto = cTexto.substring(0,22);
                                            }
                                            cTexto = MdShared.RPAD(cTexto,22);
                                            // Component quantity is the per-kit quantity times the
                                            // line quantity, e.g. 2 per kit and 5 kits give 10.
                                            float fCan = (c.getFloat(8)*fCanLote);
                                            String cCantidad = fFormataImp(fCan,piUSUCan,oGeneral.getDeciCan());
                                            if (cCantidad.length() > 6){
                                                cCantidad = cCantidad.substring(0,6);
                                            }

                                            cCantidad = MdShared.LPAD(cCantidad,6);
                                            // Fixed layout of 8 + 1 + 22 + 22 + 1 + 6 = 60
                                            // characters. The cut below only matters if a part
                                            // comes out longer.
                                            String cComponente = cCodigo + " "+ cDescripcion + cTexto + " "+ cCantidad;
                                            li_letra += 1;
                                            if (cComponente.length() > 60){
                                                cComponente = cComponente.substring(0,60);
                                            }
                                            gestorIMP.GrabaTmp("L",li_letra,"",
                                                    cComponente,
                                                    cCodigo,
                                                    cDescripcion + cTexto,
                                                    "",
                                                    cCantidad, "", "", "", "", "", 0.0F);
                                        }while(c.moveToNext());
                                    }
                                    c.close();
                                }
                            }
                        }
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();

            // Returnable containers of the order
            lcString = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? "
                    + "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                    + " AND EnvaseLin.fcLevSerie = ? "
                    + "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro()) + " "
                    + " AND EnvaseLin.fiLevTermi = " + oPedidosCab.getTermi()  + " "
                    + " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".");
            lcCursor1 = db.rawQuery(lcString, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // The container heading row is written only when the order has at least one EnvaseLin
            // row.
            if (!lcCursor1.moveToFirst())
            {
                lcCursor1.close();
            }
            else{
                li_letra += 1;
                if (plUSUImpPress == false){
                    pcWL[0] = MdShared.RPAD("Envase",piUSUCod);
                    pcWL[0] = pcWL[0].substring(0,piUSUCod);
                }
                else{
                    pcWL[0] = MdShared.RPAD("Envase",piUSUCod + 4);
                    pcWL[0] = pcWL[0].substring(0,piUSUCod+ 4);
                }
                lcString = MdShared.RPAD("Descripcion",50);
                pcWL[1] = lcString.substring(0,piUSUDes);
                lcString = MdShared.RPAD("Deposito",50);
                // Heading widths follow the value columns: whole digits plus point plus decimals,
                // e.g. 6 + 1 + 2 = 9. The amount uses 2 decimals, hence piUSUImp + 3.
                pcWL[2] = lcString.substring(0,piUSUCan + 1 + oGeneral.getDeciCan());
                lcString = MdShared.RPAD("Venta",50);
                pcWL[3] = lcString.substring(0,piUSUCan + 1 + oGeneral.getDeciCan());
                lcString = MdShared.RPAD("Importe",50);
                pcWL[4] = lcString.substring(0,piUSUImp + 3);
                lcCadIMP = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                gestorIMP.GrabaTmp("L",li_letra, "",lcCadIMP,pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],
                        "","","", lfValor);

                do {
                    // Container rows with a blank code in column 9 are skipped and take no row
                    // number.
                    if (lcCursor1.getString(9).trim().equals("") == false)
                    {
                        if (plUSUImpPress == false){
                            pcWL[0] = MdShared.RPAD(lcCursor1.getString(9).trim(),piUSUCod);
                            pcWL[0] = pcWL[0].substring(0,piUSUCod);
                        }
                        else{
                            pcWL[0] = MdShared.RPAD(lcCursor1.getString(9).trim() + "/"+String.format(Locale.getDefault(),"%03d",lcCursor1.getInt(10)),piUSUCod + 4);
                            pcWL[0] = pcWL[0].substring(0,piUSUCod + 4);
                        }
                        lcString = MdShared.RPAD(lcCursor1.getString(12),50);
                        pcWL[1] = lcString.substring(0,piUSUDes);
                        pcWL[2] = fFormataImp(lcCursor1.getFloat(18),piUSUCan,oGeneral.getDeciCan());
                        pcWL[3] = fFormataImp(lcCursor1.getFloat(19),piUSUCan,oGeneral.getDeciCan());
                        // Unvalued orders print a zero amount for containers instead of column 24.
                        if (pcFValorada.trim().equals("0")){
                            pcWL[4] = fFormataImp(0.0F,piUSUImp,2);
                        }
                        else{
                            lfValor = lcCursor1.getFloat(24);
                            lfValor = MdShared.Redondea(lfValor,piDeciLin);
                            pcWL[4] = fFormataImp(lfValor,piUSUImp,2);
                        }
                        li_letra += 1;
                        lcCadIMP = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                        gestorIMP.GrabaTmp("L",li_letra, "",lcCadIMP,pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],
                                "","","", lfValor);
                    }
                }while (lcCursor1.moveToNext());
                lcCursor1.close();
            }


            float lfTRecInter = 0.0F;
            float lfTRecPV = 0.0F;

            lcString = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? "
                    + "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje())
                    + " AND PedidosIVA.fcIvSer = ? "
                    + "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())
                    + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())
                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".");
            Cursor cImp = db.rawQuery(lcString, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // Bases are added over all VAT rows of the order: column fdIvBasPV into P.V and
            // fdIvBasTR into T.R.
            if (cImp.moveToFirst()){
                do{
                    lfTRecPV += cImp.getFloat(0);
                    lfTRecInter += cImp.getFloat(1);
                }while(cImp.moveToNext());
            }
            cImp.close();

            // Summary line: T.R and P.V bases and, if enabled, packages and units
            String lcImpr = "";
            // The summary row is written only when a T.R or P.V base is non-zero, or when package
            // counting is on and found at least one package.
            if (lfTRecInter != 0.0F || lfTRecPV != 0.0F || (oAgente.getIMP().substring(7,8).trim().equals("1") && piTOTBultos != 0))
            {
                if (lfTRecInter != 0.0F){
                    lcImpr += "T.R " + String.format(Locale.getDefault(),"%.2f",lfTRecInter);
                }
                if (lfTRecPV != 0.0F){
                    lcImpr += "P.V " + String.format(Locale.getDefault(),"%.2f",lfTRecPV);
                }
                if (oAgente.getIMP().substring(7,8).trim().equals("1") && piTOTBultos != 0)
                {
                    // Units are formatted to width 6 with the quantity decimals.
                    lcImpr += "(Bultos " + String.format(Locale.getDefault(),"%d",piTOTBultos) + "  Unidades " +
                    fFormataImp(fCanTot,6, oGeneral.getDeciCan()) + ")";
                }
                li_letra += 1;
                gestorIMP.GrabaTmp("M",li_letra,"",lcImpr,"","","","","","","","","",0.0F);
            }

        }
        catch (Exception e){
            return false;
        }
        return llResls;

    }
}
