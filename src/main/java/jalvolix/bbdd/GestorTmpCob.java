/*
 * Keeps a scratch SQLite table, TmpCob, of collection lines that are being settled. Rows are
 * inserted with GrabaTmp under an index from siguienteID, then looked up and rewritten either by
 * that index or by a composite key of document, year, series, centre, terminal, number, due entry
 * and return number. Rows flagged with fcM = '1' are the marked ones: GrabaPagare stamps an apunte
 * number on them, and MarcaCHK toggles a row between fully collected and reset, deleting the
 * TmpPagCob rows tied to its apunte on reset. Rows sharing a non-zero fiTmpMultiple are handled as
 * one group, and sigMultipleID hands out new group numbers.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpCob;

/**
 * Holds no state besides the database handle; each call runs its SQL at once with no transaction
 * of its own, so callers that need several updates to land together must wrap them.
 */
public class GestorTmpCob {
/**
 * Open database that every query here runs against; the class neither opens nor closes it.
 */
private SQLiteDatabase bd;


   /**
    * The handle is stored as given; a null one only fails later, on the first query.
    */
   public GestorTmpCob(SQLiteDatabase bd) {
        this.bd=bd;
   }

   // Borrado de todos los registros de la tabla TmpCob
public void Acerado() throws SQLException {
    try {
        // A delete with a null where clause removes every row. Any exception raised here is caught
        // and printed, so despite the throws clause callers never see a failure.
        this.bd.delete("TmpCob", null, null);
    }catch (Exception e){
        e.printStackTrace();
    }
}

    /**
     * Returns one more than the highest fiTmp_Ind, so a current maximum of 7 gives 8. That value
     * suits the iInd of the next GrabaTmp insert.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        Cursor c = this.bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCob",null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }

        return (ultimoPed + 1);

    }
    // Lectura de un cobro concreto por documento, ejercicio, serie, centro, terminal, numero, vencimiento y devolucion
    public TmpCob lee(String cDoc, int iEje,String cSer,int iCen,int iTer,float dNum,int iVto,int iDevo) throws SQLException {
        TmpCob tmpcob;
        // cDoc and cSer are bound as parameters, while the numeric parts are written into the SQL
        // text. %04d and %02d only pad with zeros, which an unquoted SQLite number ignores, so
        // year 24 becomes 0024 and still equals 24. dNum is printed with six decimals (15.5
        // becomes 15.500000), and any comma is turned into a dot so that locales with a decimal
        // comma still produce a valid literal.
        String cQuery="SELECT * FROM TmpCob WHERE TmpCob.fcDoc = ? " +
                "AND TmpCob.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) + " AND TmpCob.fcSer = ?" +
                " AND TmpCob.fiCen = "+ String.format(Locale.getDefault(), "%d", iCen)+" AND TmpCob.fiTer = "+ String.format(Locale.getDefault(), "%02d", iTer)
                + " AND TmpCob.fdNum = "+ String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")+" " +
                "AND TmpCob.fiVto = "+ String.format(Locale.getDefault(), "%02d", iVto)+" AND TmpCob.fiTmpNumDevo = "+ String.format(Locale.getDefault(), "%d", iDevo);
        // String.valueOf turns a null cDoc or cSer into the text "null", which then matches only
        // rows holding that text.
        Cursor crCob = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cDoc), String.valueOf(cSer)});
        if(crCob.moveToFirst()){
            // Columns are read by position 0 to 32. This relies on SELECT * returning the columns
            // in the order GrabaTmp lists them, plus one more at position 32. Adding or reordering
            // columns shifts every index here, in leeInd and in MarcaCHK.
            tmpcob = new TmpCob(crCob.getInt(0),crCob.getString(1),crCob.getInt(2),crCob.getString(3),crCob.getInt(4),crCob.getInt(5),
                    crCob.getFloat(6),crCob.getInt(7),crCob.getFloat(8),crCob.getFloat(9),crCob.getFloat(10),crCob.getString(11),crCob.getString(12),
                    crCob.getString(13),crCob.getString(14),crCob.getFloat(15),crCob.getString(16),crCob.getString(17),crCob.getFloat(18),
                    crCob.getString(19),crCob.getInt(20),crCob.getInt(21),crCob.getFloat(22),crCob.getFloat(23),crCob.getFloat(24),crCob.getFloat(25),
                    crCob.getFloat(26),crCob.getFloat(27),crCob.getFloat(28),crCob.getString(29),crCob.getString(30),crCob.getInt(31),crCob.getInt(32));

            crCob.close();
        }
        else {
            crCob.close();
            return null; // no hay apunte se devuelve nulo
        }

        return tmpcob;

    }
// Leemos el apunte asociado al registro
    public int leeApunte(int iInd)  throws SQLException {
        // Returns 0 both when the row has no apunte and when no row has index iInd, so callers
        // cannot tell the two apart.
        int iRes = 0;
        String cQuery="SELECT fiApunte FROM TmpCob WHERE TmpCob.fiTmp_Ind  = "+String.format(Locale.getDefault(), "%d", iInd);
        Cursor crCob = this.bd.rawQuery(cQuery,null);
        if(crCob.moveToFirst()) {
            iRes = crCob.getInt(0);
        }
        crCob.close();
        return iRes;
    }
    // Vaciamos el apunte en los registros que lo tienen
    public void AceraApunte(int iApunte)  throws SQLException {
        // Clears the apunte on every row that carries it, not only one row. Passing 0 rewrites
        // rows that already hold 0, which changes nothing.
        String cQuery="UPDATE TmpCob SET fiApunte = 0 WHERE fiApunte = " + iApunte;
        this.bd.execSQL(cQuery);

    }

    // Lectura del registro por su indice
    public TmpCob leeInd(int iInd) throws SQLException {
        TmpCob tmpcob;
        // Same column mapping as lee, but keyed on fiTmp_Ind alone; the result is null when the
        // index is absent.
        String cQuery="SELECT * FROM TmpCob WHERE TmpCob.fiTmp_Ind  = "+String.format(Locale.getDefault(), "%d", iInd);
        Cursor crCob = this.bd.rawQuery(cQuery,null);
        if(crCob.moveToFirst()){
            tmpcob = new TmpCob(crCob.getInt(0),crCob.getString(1),crCob.getInt(2),crCob.getString(3),crCob.getInt(4),crCob.getInt(5),
                    crCob.getFloat(6),crCob.getInt(7),crCob.getFloat(8),crCob.getFloat(9),crCob.getFloat(10),crCob.getString(11),crCob.getString(12),
                    crCob.getString(13),crCob.getString(14),crCob.getFloat(15),crCob.getString(16),crCob.getString(17),crCob.getFloat(18),
                    crCob.getString(19),crCob.getInt(20),crCob.getInt(21),crCob.getFloat(22),crCob.getFloat(23),crCob.getFloat(24),crCob.getFloat(25),
                    crCob.getFloat(26),crCob.getFloat(27),crCob.getFloat(28),crCob.getString(29),crCob.getString(30),crCob.getInt(31),crCob.getInt(32));

            crCob.close();
        }
        else {
            crCob.close();
            return null;
        }

        return tmpcob;

    }

    /**
     * Rewrites one row by index and marks it with fcM = '1'. The three main amounts go through
     * %.2f, so 12.345 is stored as 12.35, with any comma swapped for a dot. The breakdown amounts
     * are concatenated with Float.toString, which always uses a dot but keeps every digit and may
     * use exponent form such as 1.0E-4, which SQLite still reads as a number.
     */
    public void ReGrabaCHK(int iInd,float dPen,float dCob,float dEfe,String cPagare,String cPagVto,float dImpPag, float dAppsMovil
            ,float dTarjeta ,float dTalon , float dPagare , float dTransferencia ,float dPicos ,float dOtros , String cPagareNum, String cPagareVto, int iMultiple ){
        // fcTmpPagare and fcTmpPagVto are each assigned twice in the SET list; SQLite keeps the
        // rightmost assignment, and both receive the same values. The six bound values must
        // therefore follow placeholder order: cPagare, cPagVto, cPagare, cPagVto, cPagareNum,
        // cPagareVto.
        String cQuery="UPDATE TmpCob SET fdEfe = "+String.format(Locale.getDefault(), "%.2f", dEfe).replace(",", ".")+", fdCob = "+String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".")+"" +
                ",fdPen = "+String.format(Locale.getDefault(), "%.2f", dPen).replace(",", ".")+", fcM = '1', fcTmpPagare = ?,fcTmpPagVto = ?" +
                ",fdTmpImpPag = " +String.format(Locale.getDefault(), "%.2f", dImpPag).replace(",", ".")+", fcTmpPagare = ? " +
                ",fcTmpPagVto = ?, fdTmpAppsMovil = " + dAppsMovil + ", fdTmpTarjeta = " + dTarjeta + ", fdTmpTalon = " + dTalon +
                ", fdTmpPagare = " + dPagare + ", fdTmpTransferencia = " + dTransferencia + ", fdTmpPicos = " + dPicos + ", fdTmpOtros = " + dOtros +
                ", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpMultiple = " + iMultiple +
                " WHERE TmpCob.fiTmp_Ind  = "+String.format(Locale.getDefault(), "%d", iInd);

        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cPagare), String.valueOf(cPagVto), String.valueOf(cPagare),
                String.valueOf(cPagVto), String.valueOf(cPagareNum), String.valueOf(cPagareVto)});

    }

    /**
     * Same update as ReGrabaCHK, with the same six bound values in the same order, except that the
     * row is left unmarked with fcM = '0' and fiTmpCheck is set to 1.
     */
    public void ReGrabaCHK2(int iInd,float dPen,float dCob,float dEfe,String cPagare,String cPagVto,float dImpPag,float dAppsMovil,
                           float dTarjeta ,float dTalon , float dPagare , float dTransferencia ,float dPicos ,float dOtros , String cPagareNum,
                           String cPagareVto, int iMult ){
        String cQuery="UPDATE TmpCob SET fdEfe = "+String.format(Locale.getDefault(), "%.2f", dEfe).replace(",", ".")+", fdCob = "
                +String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".")+"" +
                ",fdPen = "+String.format(Locale.getDefault(), "%.2f", dPen).replace(",", ".")
                +", fcM = '0', fcTmpPagare = ?,fcTmpPagVto = ?" +
                ",fdTmpImpPag = " +String.format(Locale.getDefault(), "%.2f", dImpPag).replace(",", ".")+", fcTmpPagare = ? "
                +",fcTmpPagVto = ?, fdTmpAppsMovil = "+dAppsMovil+", fdTmpTarjeta = "
                + dTarjeta+", fdTmpTalon = "+dTalon+", fdTmpPagare = "+dPagare+", fdTmpTransferencia = "
                +dTransferencia+", fdTmpPicos = "+dPicos+", fdTmpOtros = "+dOtros+", fcTmpPagareNum = ?"
                +", fcTmpPagareVto = ?, fiTmpCheck =  1 , fiTmpMultiple = " +iMult+
                " WHERE TmpCob.fiTmp_Ind  = "+ String.format(Locale.getDefault(), "%d", iInd) ;


        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cPagare), String.valueOf(cPagVto), String.valueOf(cPagare),
                String.valueOf(cPagVto), String.valueOf(cPagareNum), String.valueOf(cPagareVto)});

    }

    /**
     * Toggles one row between reset and fully collected, then repeats the same step for every row
     * in its fiTmpMultiple group. When the index is missing nothing is written, and the group pass
     * is skipped because iMultiple stays 0.
     */
    public void MarcaCHK(int iInd, boolean lPagado) {
       int iMultiple = 0;
       float dPen;
        float dCob;
        float dEfe;
        float dAppsMovil;
        float dTarjeta;
        float dTalon;
        float dPagare;
        float dTransferencia;
        float dPicos;
                float dOtros ;
                String cPagareNUM ;
                String cPagareVto ;

       String cQuery="SELECT * FROM TmpCob WHERE TmpCob.fiTmp_Ind  = "+String.format(Locale.getDefault(), "%d", iInd);
       Cursor crCob = this.bd.rawQuery(cQuery,null);
       if(crCob.moveToFirst()){
           // lo leemos
           new TmpCob(crCob.getInt(0),crCob.getString(1),crCob.getInt(2),crCob.getString(3),crCob.getInt(4),crCob.getInt(5),
                   crCob.getFloat(6),crCob.getInt(7),crCob.getFloat(8),crCob.getFloat(9),crCob.getFloat(10),crCob.getString(11),crCob.getString(12),
                   crCob.getString(13),crCob.getString(14),crCob.getFloat(15),crCob.getString(16),crCob.getString(17),crCob.getFloat(18),
                   crCob.getString(19),crCob.getInt(20),crCob.getInt(21),crCob.getFloat(22),crCob.getFloat(23),crCob.getFloat(24),crCob.getFloat(25),
                   crCob.getFloat(26),crCob.getFloat(27),crCob.getFloat(28),crCob.getString(29),crCob.getString(30),crCob.getInt(31),crCob.getInt(32));

           dPen = crCob.getFloat(8);
           dCob = crCob.getFloat(9);
           dEfe = crCob.getFloat(10);
           // The fdPen, fdCob and fdEfe values are passed through MdShared.Redondea with 2 before
           // the totals below are built from them.
           dPen = MdShared.Redondea(dPen,2);
           dCob = MdShared.Redondea(dCob,2);
           dEfe = MdShared.Redondea(dEfe,2);
           // Leemos el número de Apunte por si el pagare ya tiene asociado un apunte para borrarlo
           int iApunte = crCob.getInt(21);
            dAppsMovil = crCob.getFloat(22);
            dTarjeta = crCob.getFloat(23) ;
            dTalon = crCob.getFloat(24) ;
            dPagare = crCob.getFloat(25);
            dTransferencia = crCob.getFloat(26);
            dPicos= crCob.getFloat(27);
            dOtros = crCob.getFloat(28);
            cPagareNUM = crCob.getString(29);
            cPagareVto =  crCob.getString(30);
            // Cobro multiple
            iMultiple = crCob.getInt(31);
           // cerramos el cursor
           crCob.close();
           // Reset: everything collected goes back into pending, so fdPen 30 and fdCob 70 become
           // fdPen 100.00 and fdCob 0. The payment breakdown, pagaré fields, apunte and group
           // number are cleared, while fcM stays '1'. Clearing fiTmpMultiple here also drops this
           // row from the group query below, so it is not reset a second time.
           if(lPagado == false) {
               // marcamos el check a 1
               String cQuery1 = "UPDATE TmpCob SET   fcTmpPagare = '', fcTmpPagVto = '', fdEfe = 0, fdCob = 0, fdPen = "+
                       String.format(Locale.getDefault(), "%.2f", (dCob+dPen)).replace(",", ".")+", fcM = '1'," +
                       " fcTmpPagare = '', fcTmpPagVto = '', fiApunte = 0 , fdTmpAppsMovil = 0 , fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0" +
                       " , fdTmpTransferencia = 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', fiTmpMultiple = 0" +
                       " WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(), "%d", iInd);
               this.bd.execSQL(cQuery1);
               // ahora borramos el apunte si lo hubiese
               if(iApunte != 0 ){
                   // An apunte of 0 means none, so the TmpPagCob delete only runs when the row
                   // actually carried one; the row's own fiApunte has already been zeroed by the
                   // update above.
                   this.bd.execSQL("DELETE FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = "+iApunte);
               }
           }
           else { // pagado total
               // Fully collected: the whole amount, dPen + dCob, becomes both cash and collected,
               // so 30 and 70 give 100.00 each with fdPen 0. The breakdown amounts, pagaré number,
               // pagaré due date and group number are written back unchanged.
               String cQuery1 = "UPDATE TmpCob SET fdEfe = "+String.format(Locale.getDefault(), "%.2f", (dPen+dCob)).replace(",", ".")
                       +", fdCob = "
                       +String.format(Locale.getDefault(), "%.2f", (dPen+dCob)).replace(",", ".")
                       +", fdPen = 0, fcM = '1'," +
                       " fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = "+dAppsMovil+", fdTmpTarjeta = "
                       + dTarjeta+", fdTmpTalon = "+dTalon+", fdTmpPagare = "+dPagare+", fdTmpTransferencia = "
                       +dTransferencia+", fdTmpPicos = "+dPicos+", fdTmpOtros = "+dOtros+", fcTmpPagareNum = ?"
                       +", fcTmpPagareVto = ?, fiTmpMultiple = "
                       + iMultiple+"   WHERE TmpCob.fiTmp_Ind  = "
                       + String.format(Locale.getDefault(), "%d", iInd);
               this.bd.execSQL(cQuery1, new Object[]{String.valueOf(cPagareNUM), String.valueOf(cPagareVto)});
           }

       }
       else{
           crCob.close();
       }
       // Multiple
        // Consultamos el indice multiple PERO corremos de nuevo el procedimiento con todos los registros
        if (iMultiple != 0) {
            String cQuery1 = "SELECT * FROM TmpCob WHERE TmpCob.fiTmpMultiple  = " + iMultiple;
            Cursor crCob2 = this.bd.rawQuery(cQuery1, null);

            if (crCob2.moveToFirst()) {

                 //** Nos recorremos todo
                do {
                    // As above, this object is unused and the values are read from the cursor by
                    // position.
                    new TmpCob(crCob2.getInt(0), crCob2.getString(1), crCob2.getInt(2), crCob2.getString(3), crCob2.getInt(4), crCob2.getInt(5),
                            crCob2.getFloat(6), crCob2.getInt(7), crCob2.getFloat(8), crCob2.getFloat(9), crCob2.getFloat(10), crCob2.getString(11), crCob2.getString(12),
                            crCob2.getString(13), crCob2.getString(14), crCob2.getFloat(15), crCob2.getString(16), crCob2.getString(17), crCob2.getFloat(18),
                            crCob2.getString(19), crCob2.getInt(20), crCob2.getInt(21), crCob2.getFloat(22), crCob2.getFloat(23), crCob2.getFloat(24), crCob2.getFloat(25),
                            crCob2.getFloat(26), crCob2.getFloat(27), crCob2.getFloat(28), crCob2.getString(29), crCob2.getString(30), crCob2.getInt(31), crCob2.getInt(32));

                    // Each grouped row is updated through its own index under the same rules as
                    // the first row. iMultiple1 always equals iMultiple here because the query
                    // filters on it.
                    int iInd2 = crCob2.getInt(0);
                    dPen = crCob2.getFloat(8);
                    dCob = crCob2.getFloat(9);
                    dEfe = crCob2.getFloat(10);

                    dPen = MdShared.Redondea(dPen, 2);
                    dCob = MdShared.Redondea(dCob, 2);
                    dEfe = MdShared.Redondea(dEfe, 2);
                    // Leemos el número de Apunte por si el pagare ya tiene asociado un apunte para borrarlo
                    int iApunte = crCob2.getInt(21);
                    dAppsMovil = crCob2.getFloat(22);
                    dTarjeta = crCob2.getFloat(23);
                    dTalon = crCob2.getFloat(24);
                    dPagare = crCob2.getFloat(25);
                    dTransferencia = crCob2.getFloat(26);
                    dPicos = crCob2.getFloat(27);
                    dOtros = crCob2.getFloat(28);
                    cPagareNUM = crCob2.getString(29);
                    cPagareVto = crCob2.getString(30);
                    // Cobro multiple
                    int iMultiple1 = crCob2.getInt(31);

                    // Same reset as for the first row; each member leaves the group as its
                    // fiTmpMultiple is zeroed, and its TmpPagCob rows are removed by apunte.
                    if (lPagado == false) {
                        // marcamos el check a 1
                        String cQuery2 = "UPDATE TmpCob SET   fcTmpPagare = '', fcTmpPagVto = '', fdEfe = 0, fdCob = 0, fdPen = "+
                                String.format(Locale.getDefault(), "%.2f", (dCob+dPen)).replace(",", ".")+", fcM = '1'," +
                                " fcTmpPagare = '', fcTmpPagVto = '', fiApunte = 0 , fdTmpAppsMovil = 0 , fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0" +
                                " , fdTmpTransferencia = 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', fiTmpMultiple = 0" +
                                " WHERE TmpCob.fiTmp_Ind  = " + String.format(Locale.getDefault(), "%d", iInd2);
                        this.bd.execSQL(cQuery2);
                        // ahora borramos el apunte si lo hubiese
                        if (iApunte != 0) {
                            this.bd.execSQL("DELETE FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = " + iApunte);
                        }
                    } else { // pagado total
                        String cQuery2 = "UPDATE TmpCob SET fdEfe = "+String.format(Locale.getDefault(), "%.2f", (dPen+dCob)).replace(",", ".")
                                +", fdCob = "
                                +String.format(Locale.getDefault(), "%.2f", (dPen+dCob)).replace(",", ".")
                                +", fdPen = 0, fcM = '1'," +
                                " fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = "+dAppsMovil+", fdTmpTarjeta = "
                                + dTarjeta+", fdTmpTalon = "+dTalon+", fdTmpPagare = "+dPagare+", fdTmpTransferencia = "
                                +dTransferencia+", fdTmpPicos = "+dPicos+", fdTmpOtros = "+dOtros+", fcTmpPagareNum = ?"
                                +", fcTmpPagareVto = ?, fiTmpMultiple = "
                                + iMultiple1+"   WHERE TmpCob.fiTmp_Ind  = "
                                + String.format(Locale.getDefault(), "%d", iInd2);
                        this.bd.execSQL(cQuery2, new Object[]{String.valueOf(cPagareNUM), String.valueOf(cPagareVto)});
                    }

                } while (crCob2.moveToNext());

            }
            // The cursor is closed whether or not any group row was found.
            crCob2.close();

        }
    }

    /**
     * Stamps apunte iApunte on the marked rows (fcM = '1') and clears their pending amount,
     * payment breakdown, pagaré fields and group. With lSoloUno, only rows still without an apunte
     * are touched and fdEfe is kept. Otherwise every marked row is overwritten, replacing any
     * earlier apunte, and fdEfe is zeroed too. Neither case changes fdCob or fcM.
     */
    public void GrabaPagare(int iApunte,boolean lSoloUno) {

       if(lSoloUno) {
           // Grabamos numero de apunte
           String cQuery = "UPDATE TmpCob SET fiApunte = "+iApunte+
           ",fdPen = 0, fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = 0 , " +
           "fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0 , fdTmpTransferencia " +
           "= 0 , fdTmpPicos = 0 , fdTmpOtros = 0 , fcTmpPagareNum = '', fcTmpPagareVto = '', " +
           "fiTmpMultiple = 0" +
           " WHERE TmpCob.fcM = '1' AND TmpCob.fiApunte = 0"; // solo a los que todavia no tienen el apunte
           this.bd.execSQL(cQuery);
       }
       else{ // grabamos el apunte en todos los registros marcados
           String cQuery = "UPDATE TmpCob SET fiApunte = "+iApunte+ ",fdEfe = 0,fdPen = 0, fcTmpPagare = '',fcTmpPagVto = '', fdTmpAppsMovil = 0 , " +
                   "fdTmpTarjeta = 0 , fdTmpTalon = 0 , fdTmpPagare = 0 , fdTmpTransferencia = 0 , " +
                   "fdTmpPicos = 0 , fdTmpOtros = 0 , " +
                   "fcTmpPagareNum = '', fcTmpPagareVto = '', " +
                   "fiTmpMultiple = 0 " +
                   " WHERE TmpCob.fcM = '1'";
           this.bd.execSQL(cQuery);
           }


    }

    /**
     * Sets the apunte on the row matching the same composite key as lee, with the same formatting
     * of the numeric parts. When nothing matches, the table is left unchanged.
     */
    public void GrabaApunte(String cDoc,  int iEje, String cSer, int iCen, int iTer,float dNum, int iVto,int iDevo, int iApunte) {
        String cQuery = "UPDATE TmpCob SET fiApunte = "+iApunte + " WHERE TmpCob.fcDoc  = ? " +
                "AND TmpCob.fiEje = "+String.format(Locale.getDefault(), "%04d", iEje)+" AND TmpCob.fcSer = ? " +
                "AND TmpCob.fiCen = "+String.format(Locale.getDefault(), "%d", iCen)+" AND TmpCob.fiTer = "+String.format(Locale.getDefault(), "%02d", iTer)+" " +
                "AND TmpCob.fdNum = "+String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")+" " +
                "AND TmpCob.fiVto = "+String.format(Locale.getDefault(), "%02d", iVto)+" AND TmpCob.fiTmpNumDevo = "+String.format(Locale.getDefault(), "%d", iDevo);
        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cDoc), String.valueOf(cSer)});
    }

    /**
     * Keyed counterpart of ReGrabaCHK: rewrites the amounts of the row matching the composite key
     * and marks it with fcM = '1'. Placeholders in the SET list come before those in the WHERE
     * clause, so the bound values run cPagare, cPagVto, cPagareNum, cPagareVto, then cDoc, cSer.
     */
    public void ReGrabaTmp(String cDoc, int iEje, String cSer, int iCen,int iTer,float dNum, int iVto,float dPen,float dCob,float dEfe,
                           String cPagare,String cPagVto,float dImpPag,int iDevo,float dAppsMovil,float dTarjeta,float dTalon,float dPagare,
                           float dTransferencia,float dPicos, float dOtros,String cPagareNum,String cPagareVto,int iMultiple){
        String cQuery="UPDATE TmpCob SET fdEfe = "+String.format(Locale.getDefault(), "%.2f", dEfe).replace(",", ".")+", fdCob = "+String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".")+""+
                ",fdPen = "+String.format(Locale.getDefault(), "%.2f", dPen).replace(",", ".")+", fcM = '1', fcTmpPagare = ?,fcTmpPagVto = ?,fdTmpImpPag = "
                +String.format(Locale.getDefault(), "%.2f", dImpPag).replace(",", ".")+",fdTmpAppsMovil = "+dAppsMovil+", fdTmpTarjeta = "+dTarjeta+", fdTmpTalon = "+dTalon+""+
                ", fdTmpPagare =  "+dPagare+", fdTmpTransferencia = "+dTransferencia+", "+
                "fdTmpPicos = "+dPicos+", fdTmpOtros = "+dOtros+", fcTmpPagareNum = ?, fcTmpPagareVto = ?, fiTmpMultiple = "+iMultiple+
                " WHERE TmpCob.fcDoc  = ? AND TmpCob.fiEje = "+String.format(Locale.getDefault(), "%04d", iEje)+" AND TmpCob.fcSer = ? AND TmpCob.fiCen = "+String.format(Locale.getDefault(), "%d", iCen)+" AND TmpCob.fiTer = "+String.format(Locale.getDefault(), "%02d", iTer)+" AND TmpCob.fdNum = "+String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")+" AND TmpCob.fiVto = "+String.format(Locale.getDefault(), "%02d", iVto)+" AND TmpCob.fiTmpNumDevo = "+String.format(Locale.getDefault(), "%d", iDevo);

        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cPagare), String.valueOf(cPagVto), String.valueOf(cPagareNum),
                String.valueOf(cPagareVto), String.valueOf(cDoc), String.valueOf(cSer)});
    }

           /**
            * Inserts one row covering every column named in the list below, writing iInd as given.
            * cModifica fills fcM, the mark that the update methods set to '1' or '0'. The eleven
            * strings are bound in column order: cDoc, cSer, cDos, cFec, cFeV, cModifica, cPagare,
            * cPagVto, cTip, cPagareNum, cPagareVto.
            */
           public void GrabaTmp(int iInd,String cDoc,int iEje,String cSer,int iCen,int iTer,float dNum,int iVto,float dPen,float dCob,float dEfe,
                         String cDos,String cFec,String cFeV ,float dTot,String cPagare,String cPagVto,float dImpPag,String cTip,
                         int iDevo,int iApunte,String cModifica, float dAppsMovil,
                                float dTarjeta,float dTalon,float dPagare,float dTransferencia, float dPicos,
                                float dOtros,String cPagareNum,String cPagareVto,int iMultiple) throws SQLException {

        // dPen, dCob, dEfe, dTot and dImpPag are written with two decimals by %.2f, while the
        // seven breakdown amounts go in unrounded through Float.toString. The numeric key parts
        // get the same padding and dot handling as in lee.
        String cQuery="INSERT INTO TmpCob(fiTmp_Ind, fcDoc, fiEje, fcSer, fiCen, fiTer, fdNum, fiVto, fdPen, fdCob, fdEfe, " +
                " fcDos, fcfec, fcFeV, fcM, fdTotDoc, fcTmpPagare, fcTmpPagVto, fdTmpImpPag, fcTmpTip, " +
                "fiTmpNumDevo, fiApunte,fdTmpAppsMovil , fdTmpTarjeta ,fdTmpTalon , fdTmpPagare , fdTmpTransferencia , " +
                "fdTmpPicos ,fdTmpOtros ,fcTmpPagareNum , fcTmpPagareVto, fiTmpMultiple " +
                ") VALUES (" +
                String.format(Locale.getDefault(), "%d", iInd)+",?,"+ String.format(Locale.getDefault(), "%04d", iEje)+",?,"+ String.format(Locale.getDefault(), "%d", iCen)+","+ String.format(Locale.getDefault(), "%02d", iTer)+","+String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")+","
                +String.format(Locale.getDefault(), "%02d", iVto)+","+String.format(Locale.getDefault(), "%.2f", dPen).replace(",", ".")+","+String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".")
                +","+String.format(Locale.getDefault(), "%.2f", dEfe).replace(",", ".")+",?,?,?,?,"
                +String.format(Locale.getDefault(), "%.2f", dTot).replace(",", ".")+",?,?,"
                +String.format(Locale.getDefault(), "%.2f", dImpPag).replace(",", ".")+",?,"
                +String.format(Locale.getDefault(), "%d", iDevo)+","+String.format(Locale.getDefault(), "%d", iApunte)+","+dAppsMovil+","+dTarjeta+","+dTalon
                +","+dPagare+","+dTransferencia+","+dPicos+","+dOtros+",?,?, "+iMultiple+" )";
        this.bd.execSQL(cQuery, new Object[]{String.valueOf(cDoc), String.valueOf(cSer), String.valueOf(cDos),
                String.valueOf(cFec), String.valueOf(cFeV), String.valueOf(cModifica), String.valueOf(cPagare),
                String.valueOf(cPagVto), String.valueOf(cTip), String.valueOf(cPagareNum),
                String.valueOf(cPagareVto)}); // Ejecutamos el INSERT

    }
/* Multiple */
    public int sigMultipleID()  throws SQLException {
        // Next group number is one more than the highest fiTmpMultiple in TmpCob. Only when that
        // maximum is 0 does it fall back to Cobros.fiCobMultiple. A TmpCob maximum of 0 with a
        // Cobros maximum of 5 gives 6, while a TmpCob maximum of 3 gives 4 whatever Cobros holds.
        int ultimoPed = 0;
        Cursor c = this.bd.rawQuery("SELECT MAX(fiTmpMultiple) FROM TmpCob",null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);

            if(ultimoPed == 0){ // Preguntamos a la tabla de cobros
                Cursor c2 = this.bd.rawQuery("SELECT MAX(fiCobMultiple) FROM Cobros",null);
                if(c2.moveToFirst()){
                    // A Cobros maximum of 0 or below is ignored, leaving the result at 1.
                    if(c2.getInt(0) > 0 )  ultimoPed = c2.getInt(0);
                }
                c2.close();
            }
            c.close();
        }

        return (ultimoPed + 1);

    }

}
