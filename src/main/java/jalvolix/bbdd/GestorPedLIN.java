/*
 * Reads, checks, deletes and renumbers rows of the PedidosLin table through one SQLiteDatabase
 * handle, with a few reads of PedidosCab and ARTIGAS and updates to PedLinTRZ and TmpTRZ. Nearly
 * every method picks an order's lines by the same six-part key (fcPed, fiEje, fcSer, fiCen, fiTer,
 * fdNum), built by concatenating escaped text and locale-formatted numbers into the SQL. Lines
 * without an order number are kept under an empty fcPed: GrabaLineasOK moves those that hold
 * content onto a real order, and LimpiaBlanco or BorraLineasVacias remove what is left. Renumera
 * compacts line numbers after deletions and carries the new numbers into the trace tables so their
 * rows keep matching.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.PedidosLin;

public class GestorPedLIN {
    /**
     * Handle shared by every query and statement of the class; it is never opened or closed here,
     * so its lifetime belongs to the caller.
     */
    private final SQLiteDatabase bd;

    /**
     * Only stores the given handle, so a null handle fails at the first query, not here.
     */
    public GestorPedLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    // Escapa las comillas simples de un literal de texto SQL
    private static String sqlTexto(String cTexto) {
        // Doubling each quote keeps a value such as O'Neil inside its literal, where it becomes
        // 'O''Neil'. A null input returns null, which Java string concatenation then writes into
        // the query as the four letters null between quotes.
        return cTexto == null ? null : cTexto.replace("'", "''");
    }

    /**
     * Works over the whole table, not one order: MAX always yields exactly one row, so a current
     * maximum of 41 gives 42.
     */
    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
            // Sentencia SQL para leer los datos
            Cursor c = bd.rawQuery("SELECT MAX(fiPedLin_Ind) FROM PedidosLin", null);
            if (c.moveToFirst()) {
                ultimoPed = c.getInt(0);
                c.close();
            }
         return ultimoPed+1;
    }

    /**
     * Looks up the client of the order header whose six key fields match the arguments and returns
     * the first such row's fcCliente, or an empty string when no header matches. The year is
     * padded to four digits (7 becomes 0007) and the terminal to two. The float number is printed
     * with six decimals in the default locale, and commas are then turned into dots, so 12.5
     * becomes 12.500000 whether the locale writes 12,5 or 12.5.
     */
    public String ClienPed(String cPeds, int iEjes, String cSers, int iCens, int iTers, float dNums) throws SQLException {
        String cCliente = "";
            // Sentencia SQL para leer los datos
           String cQuery =  "SELECT fcCliente FROM PedidosCab WHERE "+
                            "PedidosCab.fcPedido = '"+sqlTexto(cPeds)+"' AND "+  
                            "PedidosCab.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                            "PedidosCab.fcSerie = '"+sqlTexto(cSers)+"' AND "+
                            "PedidosCab.fiCentro = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                            "PedidosCab.fiTermi = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                            "PedidosCab.fdNumero = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".");
            Cursor c = bd.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                cCliente = c.getString(0);
            }
            c.close();
         return cCliente;
    }

    /**
     * Same header lookup as ClienPed but returns the integer fiDE of the first matching header, or
     * 0 when no header matches.
     */
    public int DEPed(String cPeds, int iEjes, String cSers, int iCens, int iTers, float dNums) throws SQLException {
        int iDE = 0;
            // Sentencia SQL para leer los datos
           String cQuery =  "SELECT fiDE FROM PedidosCab WHERE "+
                            "PedidosCab.fcPedido = '"+sqlTexto(cPeds)+"' AND "+  
                            "PedidosCab.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                            "PedidosCab.fcSerie = '"+sqlTexto(cSers)+"' AND "+
                            "PedidosCab.fiCentro = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                            "PedidosCab.fiTermi = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                            "PedidosCab.fdNumero = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".");
            Cursor c = bd.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                iDE = c.getInt(0);
            }
            c.close();
         return iDE;
    }

    /**
     * Returns true as soon as the order has at least one line of any kind; the ORDER BY has no
     * effect on the result, since only the presence of a first row is tested.
     */
    public boolean HayLineas(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        boolean lRes=false;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fiLinea FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+
                      " ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lRes =true;
       }

        c.close();
        return lRes;
    }

    /**
     * Returns true only when at least one line of the order has fcOfe equal to '1'; lines with any
     * other value do not count.
     */
    public boolean HayLineasOfe(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        boolean lRes=false;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT * FROM PedidosLin "+
                "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                "PedidosLin.fcOfe = '1' "+
                "ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lRes =true;
        }

        c.close();
        return lRes;
    }

    /**
     * Looks only at main lines (fiSubLinea 0) and records three kinds of line: negative quantity,
     * positive quantity and zero price. The result is true when at least two of the three kinds
     * appear in the order.
     */
    public boolean SepararLineasNE(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        boolean lRes=false;
        boolean lPos=false;
        boolean lNeg=false;
        boolean lReg=false;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fiLinea, fiSubLinea, fdCan, fdPrecio FROM PedidosLin "+
                "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+
                " ORDER BY fiLinea ";

        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do{
                 // Sublines are skipped entirely, so a negative quantity that appears only on a
                 // subline sets no flag.
                 if (c.getInt(1)==0){
                   if (c.getFloat(2) < 0){
                       lNeg=true;
                   }
                   if (c.getFloat(2) > 0){
                       lPos=true;
                   }
                   // The zero-price test is independent of the quantity tests, so a single line
                   // with quantity 3 and price 0 sets both lPos and lReg and alone makes the
                   // result true. A line with quantity 0 and a nonzero price sets no flag.
                   if (c.getFloat(3) == 0){
                       lReg=true;
                   }
                 }
            } while (c.moveToNext());
       }

        c.close();
        // These three tests together mean "two or more flags set". For example, one line with
        // quantity 5 at price 10 and another with quantity -2 at price 10 set lPos and lNeg, so
        // the second test returns true.
        if (lReg && (lPos || lNeg)){
            lRes=true;
        };
        if (lPos && (lReg || lNeg)){
            lRes=true;
        };
        if (lNeg && (lReg || lPos)){
            lRes=true;
        };
        return lRes;
    }

    /**
     * Finds the line of the order that carries the given article and presentation and is marked
     * fcTeleventa '1'. Rows come in ascending fiLinea and each overwrites iLinea, so the highest
     * matching line number is returned. The result is 0 when nothing matches.
     */
    public int QueLinea(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,String cArts,String cPress) throws SQLException{
        int iLinea=0;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fiLinea, fcArticulo , fiPress FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                      "PedidosLin.fcArticulo = '"+sqlTexto(cArts)+"' AND "+
                      "PedidosLin.fiPress = ? AND "+
                      "PedidosLin.fcTeleventa = '1' "+
                      " ORDER BY fiLinea ";
        // Only the presentation is passed as a bound argument; every other key value is already
        // written into the SQL text.
        Cursor c = bd.rawQuery(cQuery, new String[]{cPress});
        if (c.moveToFirst()) {
            do{
               iLinea=c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        return iLinea;
    }
    /**
     * Same search as QueLinea without the fcTeleventa filter, so it returns the highest line
     * holding the article and presentation whatever that flag holds, or 0 when none does.
     */
    public int QueLineaModi(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,String cArts,String cPress) throws SQLException{
        int iLinea=0;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fiLinea, fcArticulo , fiPress FROM PedidosLin "+
                "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                "PedidosLin.fcArticulo = '"+sqlTexto(cArts)+"' AND "+
                "PedidosLin.fiPress = ?"+
                " ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, new String[]{cPress});
        if (c.moveToFirst()) {
            do{
                iLinea=c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        return iLinea;
    }


    /**
     * Adds up fdCan over the order's lines for one article and presentation, leaving out lines
     * whose trimmed fcTeleventa is "1". For example, rows (3, '0'), (2, '1') and (4, '0') give 7.
     */
    public float SumCan(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,String cArts,String cPress) throws SQLException{
        float dCan=0;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fdCan, fcTeleventa FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                      "PedidosLin.fcArticulo = '"+sqlTexto(cArts)+"' AND "+
                      "PedidosLin.fiPress = ?"+
                      " ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, new String[]{cPress});
        if (c.moveToFirst()) {
            do{
                if (!c.getString(1).trim().equals("1")){
                   dCan=dCan+c.getFloat(0);
                }
            } while (c.moveToNext());
        }

        c.close();
        return dCan;
    }

    /**
     * Totals fdCan over the order's lines whose fcTeleventa is not '1', optionally narrowed by one
     * classification column chosen by cCriterio.
     */
    public float SumCanCriterio(String cCriterio,String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,String cFam) throws SQLException{
        float dCan=0;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT SUM(fdCan) FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" "+
                      "AND PedidosLin.fcTeleventa <> '1' ";
                // The codes "0" to "5" each add one filter on fiDiv, fiFam, fiGru, fiSecc, fiFab
                // or fiMar, bound to cFam. Any other code adds nothing and leaves aArgs null, so
                // the total then covers every non-'1' line of the order.
                String[] aArgs = null;
                if (cCriterio.trim().equals("0")){
                   cQuery=cQuery+ " AND PedidosLin.fiDiv = ?";
                   aArgs = new String[]{cFam};
                }
                if (cCriterio.trim().equals("1")){
                    cQuery=cQuery+ " AND PedidosLin.fiFam = ?";
                    aArgs = new String[]{cFam};
                 }
                if (cCriterio.trim().equals("2")){
                    cQuery=cQuery+ " AND PedidosLin.fiGru = ?";
                    aArgs = new String[]{cFam};
                 }
                if (cCriterio.trim().equals("3")){
                    cQuery=cQuery+ " AND PedidosLin.fiSecc = ?";
                    aArgs = new String[]{cFam};
                 }
                if (cCriterio.trim().equals("4")){
                    cQuery=cQuery+ " AND PedidosLin.fiFab = ?";
                    aArgs = new String[]{cFam};
                 }
                if (cCriterio.trim().equals("5")){
                    cQuery=cQuery+ " AND PedidosLin.fiMar = ?";
                    aArgs = new String[]{cFam};
                 }
                cQuery = cQuery + " ORDER BY fiLinea ";
        // SUM returns a single row, so the loop runs once and dCan ends equal to that sum.
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) {
            do{
                dCan=dCan+c.getFloat(0);
            } while (c.moveToNext());
        }

        c.close();
        return dCan;
    }

    public int LineaNEXT(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        int iLinea=0;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fiLinea FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+
                      " ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do{
               iLinea=c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        return (iLinea + 1);
    }

    /**
     * Returns the highest line number among the order's lines with fcTeleventa '0', without adding
     * one, or 0 when there are none.
     */
    public int LineaLAST(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        int iLinea=0;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fiLinea FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" "+
                      "AND PedidosLin.fcTeleventa = '0' "+
                      " ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do{
               iLinea=c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        return iLinea;
    }

    /**
     * Removes every line whose order number is an empty string, across all orders. The delete runs
     * only after the first query has found at least one such row.
     */
    public void LimpiaBlanco() throws SQLException{
        String cQuery ="";
        boolean lExiste=false;
        // Sentencia SQL para leer los datos
        cQuery="SELECT fcPed FROM PedidosLin WHERE fcPed ='' ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lExiste = true;
            c.close();
        } else {
           c.close();
        }
        if (lExiste) {
           bd.execSQL("DELETE FROM PedidosLin WHERE fcPed = ''");
        }
    }

    /**
     * Deletes at most the one row matching the full order key plus the given line and subline.
     */
    public void BorraUnaSubli(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,int iLine,int iSubLin){
        String cQuery="DELETE FROM PedidosLin "+
                      "WHERE fcPed = '"+sqlTexto(cpeds)+"' "+
                      " AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                      "PedidosLin.fiLinea = "+String.format(Locale.getDefault(),"%d",iLine)+" AND "+
                      "PedidosLin.fiSubLinea = "+String.format(Locale.getDefault(),"%d",iSubLin);
        bd.execSQL(cQuery);

    }

    /**
     * Deletes every line and subline of the order identified by the six key fields.
     */
    public void BorraLineas(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        String cQuery="DELETE FROM PedidosLin "+
                      " WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".");
         bd.execSQL(cQuery);
    }

    /**
     * Matches on fcPed alone, so with an empty string it removes every unassigned line of all
     * years, series, centres and terminals at once.
     */
    public void BorraLineasVacias(String cpeds) throws SQLException{
        String cQuery="DELETE FROM PedidosLin "+
                " WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"'";
        bd.execSQL(cQuery);
    }

    /**
     * Deletes one line and subline like BorraUnaSubli, but the line and subline come before the
     * year in the argument list, so callers must pass them in this order.
     */
    public void QuitaLin(String cpeds,int iLine,int iSLine,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
       String cQuery="DELETE FROM PedidosLin "+
                     " WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                     "PedidosLin.fiLinea = "+String.format(Locale.getDefault(),"%d",iLine)+" AND "+
                     "PedidosLin.fiSubLinea = "+String.format(Locale.getDefault(),"%d",iSLine)+" AND "+
                     "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                     "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                     "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                     "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                     "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".");
        bd.execSQL(cQuery);
    }
    /**
     * Returns true when any line of the order with fcTeleventa '0' holds content. Lines of article
     * type "2" count if fdCan, fiUnd or any of fdCanAlm, fdCanLog, fdCanCom and fdCanCsm is
     * nonzero. Other lines count only on fdCan or fiUnd. For example, a type "1" line with all
     * those amounts zero except fdCanAlm 4 does not count.
     */
    public boolean ExistenLineas(String cpedido,int iEjePed,String cSerPed,int iCenPed,int iTerPed,float dNumPed) throws SQLException {
        boolean lRes = false;

        // Sentencia SQL para leer los datos
        String cQuery = "SELECT fiUnd, fdCan, fcTeleventa, fcTipArt, fdCanAlm, fdCanLog, fdCanCom, fdCanCsm FROM PedidosLin " +
                "WHERE PedidosLin.fcPed = '" + sqlTexto(cpedido) + "' AND " +
                "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjePed) + " AND " +
                "PedidosLin.fcSer = '" + sqlTexto(cSerPed) + "' AND " +
                "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCenPed) + " AND " +
                "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTerPed) + " AND " +
                "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNumPed).replace(",", ".") + " AND " +
                "PedidosLin.fcTeleventa = '0' " +
                "ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do {
                // Column indexes follow the SELECT list: 0 fiUnd, 1 fdCan, 3 fcTipArt, and 4 to 7
                // the four fdCan* columns.
                if (c.getString(3).trim().equals("2")){
                  if ( c.getFloat(1)!=0 || c.getInt(0)!=0 || c.getFloat(4)!=0 || c.getFloat(5)!=0 || c.getFloat(6)!=0 || c.getFloat(7)!=0 ) {
                     lRes = true;
                  }
                } else {
                   if (c.getFloat(1)!=0 || c.getInt(0)!=0 ) {
                     lRes = true;
                   }
                }
            } while (c.moveToNext());
        }
        c.close();
        return lRes;
    }
    /**
     * Copies values from the ARTIGAS row of an article and presentation onto one existing order
     * line. It must run after that line has been stored, since it only updates and never inserts.
     */
    public void GrabaPedidoLinGas(String cPedido,int iEjePed,String cSerPed,int iCenPed,int iTerPed,float dNumPed,int iLinea, int iSubLinea,String cArt,int iPress) throws SQLException {
      String cSub    = "0";
      String cGHR    = "0";
      float dImpu1=0;
      float dImpu2=0;
      float dImpu3=0;
      float dImpu4=0;
      float dImpu5=0;
      float dImpu6=0;
      // The presentation is an int concatenated without locale formatting.
      String cQuery="SELECT * FROM ARTIGAS WHERE ARTIGAS.fcArtGCod = '"+sqlTexto(cArt)+"' AND ARTIGAS.fiARTGPres = "+iPress ;
      Cursor c = bd.rawQuery(cQuery, null);
      if (c.moveToFirst()) {
         // Columns are read by position in ARTIGAS's SELECT * order: 4 and 13 as text, 7 to 12 as
         // the six amounts. If several rows match, the last one read wins. If none matches, the
         // defaults "0" and 0 are written.
         do {
            cSub   = c.getString(4);
            cGHR   = c.getString(13);
            dImpu1 = c.getFloat(7);
            dImpu2 = c.getFloat(8);
            dImpu3 = c.getFloat(9);
            dImpu4 = c.getFloat(10);
            dImpu5 = c.getFloat(11);
            dImpu6 = c.getFloat(12);
         } while (c.moveToNext());
      }
      c.close();
      // Float.toString always prints a dot as the decimal separator, whatever the locale, so these
      // amounts need no comma replacement.
      String cQuery1="UPDATE PedidosLin SET "+
                     "fcSubv = '"+sqlTexto(cSub)+"',"+
                     "fcGesAc = '"+sqlTexto(cGHR)+"',"+
                     "fdImpu1 = "+Float.toString(dImpu1)+","+
                     "fdImpu2 = "+Float.toString(dImpu2)+","+
                     "fdImpu3 = "+Float.toString(dImpu3)+","+
                     "fdImpu4 = "+Float.toString(dImpu4)+","+
                     "fdImpu5 = "+Float.toString(dImpu5)+","+
                     "fdImpu6 = "+Float.toString(dImpu6)+
                     " WHERE fcPed = '" + sqlTexto(cPedido) + "' AND " +
                     "fiLinea  = " + String.format(Locale.getDefault(), "%d", iLinea) + " AND " +
                     "fiSubLinea = " + String.format(Locale.getDefault(), "%d", iSubLinea) + " AND " +
                     "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjePed) + " AND " +
                     "PedidosLin.fcSer = '" + sqlTexto(cSerPed) + "' AND " +
                     "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCenPed) + " AND " +
                     "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTerPed) + " AND " +
                     "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNumPed).replace(",", ".");
      bd.execSQL(cQuery1);
    }
    /**
     * A line of 99999 means the whole order: every subline other than 0 whose trimmed fcClaveLP is
     * empty is deleted. Any other value deletes every subline other than 0 of that single line,
     * whatever fcClaveLP holds. Main lines (subline 0) are kept in both cases.
     */
    public void BorraSubLineas(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,int iLine) throws SQLException {
        String cQuery="";
        Integer integer = 0;
        if (iLine == 99999 ) {
            cQuery = "DELETE FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" + sqlTexto(cpeds) + "' AND " +
                    "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjes) + " AND " +
                    "PedidosLin.fcSer = '" + sqlTexto(cSers) + "' AND " +
                    "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCens) + " AND " +
                    "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTers) + " AND " +
                    "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNums).replace(",", ".") + " AND " +
                    "PedidosLin.fiSubLinea <> " + String.format(Locale.getDefault(), "%d", integer)+" AND "+
                    "TRIM(PedidosLin.fcClaveLP) = ''" ;
            bd.execSQL(cQuery);
        } else {
            cQuery = "DELETE FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" + sqlTexto(cpeds) + "' AND " +
                    "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjes) + " AND " +
                    "PedidosLin.fcSer = '" + sqlTexto(cSers) + "' AND " +
                    "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCens) + " AND " +
                    "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTers) + " AND " +
                    "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNums).replace(",", ".") + " AND " +
                    "PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%d", iLine) + " AND " +
                    "PedidosLin.fiSubLinea <> " + String.format(Locale.getDefault(), "%d", integer);
            bd.execSQL(cQuery);
        }
    }
    /**
     * Deletes the order's sublines other than 0 that have a blank fcClaveLP and fiPrETipo 12, and
     * leaves every other subline in place.
     */
    public void BorraEscalado(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException{
        String cQuery="DELETE FROM PedidosLin "+
                " WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                "PedidosLin.fiSubLinea <> "+String.format(Locale.getDefault(),"%d",0)+" AND "+
                "TRIM(PedidosLin.fcClaveLP) = ''"+
                " AND fiPrETipo = 12 ";
        bd.execSQL(cQuery);
    }
    /**
     * Only fiEje, fcSer, fiCen and fiTer select the pending lines; fdNum is not part of the
     * search, and it is overwritten on the rows that move.
     */
    public void GrabaLineasOK(String cNumPedido, int iEjeGrabar, String cSerGrabar, int iCenGrabar,int iTerGrabar, float dNumGrabar, String cQuin, String cHoja) {
        // Asigna al pedido las lineas sin pedido que tienen contenido
        float dCS1=0;
        float dCS3=0;
        float dCS5=0;
        float dCS0=0;
        float dCan=0;
        int   iLi=0;
        int   iSub=0;
        String cTel;
        String cQAct;
        // Column positions used below: 0 to 3 four of the quantity columns, 4 fdCANCsm, 5 fdCan, 6
        // line, 7 subline, 8 fcTeleventa, 9 fcClaveLP, 10 fiUnd, 11 article.
        String cQuery="SELECT fdCANAlm, fdCANBas, fdCANLog, fdCANCom, fdCANCsm, fdCan, fiLinea, fiSublinea, " +
                      "fcTeleventa, fcClaveLP, fiUnd, fcArticulo "+
                      "FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjeGrabar)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSerGrabar)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCenGrabar)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTerGrabar);
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do{
                  dCS1=c.getFloat(0);
                  dCS3=c.getFloat(1);
                  dCS5=c.getFloat(2);
                  dCS0=c.getFloat(3);
                  dCan=c.getFloat(5);
                  iLi=c.getInt(6);
                  iSub=c.getInt(7);
                  cTel=c.getString(8);
                  // Only lines whose trimmed fcTeleventa is "0" can move. A line moves if any
                  // quantity or fiUnd is nonzero, its subline is not 0, its fcClaveLP is not
                  // blank, or its article is "***". For example, an all-zero row on subline 1
                  // still moves, while an all-zero main line with a blank key stays unassigned.
                  if (cTel.trim().equals("0")){
                    if (dCS1!=0 || dCS3!=0 || dCS5!=0 || dCS0!=0 || c.getFloat(4)!=0 || dCan!=0 ||  c.getInt(10)!=0 || iSub!=0 ||
                        !c.getString(9).trim().equals("") || c.getString(11).trim().equals("***")) {
                       // The WHERE clause still requires fcPed to be empty, so each row is moved
                       // once. Rows that do not qualify keep the empty fcPed and are left for the
                       // blank-line deletes.
                       cQAct = "UPDATE PedidosLin SET "+
                               "fcPed = '" + sqlTexto(cNumPedido) + "',"+
                               "fdNum = "  + Float.toString(dNumGrabar) + ","+
                               "fcQuinL = '" + sqlTexto(cQuin) + "'," +
                               "fcHRL = '" + sqlTexto(cHoja) + "' " +
                               " WHERE fcPed = '' AND " +
                               "fiLinea  = " + String.format(Locale.getDefault(), "%d", iLi) + " AND "+
                               "fiSubLinea = " + String.format(Locale.getDefault(), "%d", iSub) + " AND " +
                               "PedidosLin.fiEje = ? AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = ? AND PedidosLin.fiTer = ?";
                       // Here the year, series, centre and terminal go in as bound arguments, so
                       // they are matched as values rather than as formatted text.
                       bd.execSQL(cQAct, new Object[]{iEjeGrabar, cSerGrabar, iCenGrabar, iTerGrabar});
                    }
                  }
            } while (c.moveToNext());
        }

        c.close();

    }
    /**
     * Rows come in ascending subline order and each overwrites iNum, so the result is the highest
     * subline number of that line. It is 0 both when the line has no rows and when it has only
     * subline 0.
     */
    public int NumSubLineas(int iLine,String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums){
        int iNum=0;
          // Sentencia SQL para leer los datos
          String cQuery="SELECT fiSubLinea FROM PedidosLin "+
                        "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                        "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                        "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                        "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                        "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                        "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                        "PedidosLin.fiLinea = "+String.format(Locale.getDefault(),"%d",iLine)+" "+
                        " ORDER BY fiSubLinea";
          Cursor c = bd.rawQuery(cQuery, null);
          if (c.moveToFirst()) {
              do{
                 iNum=c.getInt(0);
              } while (c.moveToNext());
          }

          c.close();
        return iNum;
    }
    public void Renumera (String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) {
        int iLinea;
        int iSubLinea;
        String cQAct;
        String cQAct1;
        String cQAct2;
        int iOrdenBueno=0;
        int iYaLeida=0;

        // Sentencia SQL para leer los datos
        String cQuery = "SELECT fiLinea, fiSubLinea FROM PedidosLin " +
                "WHERE PedidosLin.fcPed = '" + sqlTexto(cpeds) + "' AND " +
                "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjes) + " AND " +
                "PedidosLin.fcSer = '" + sqlTexto(cSers) + "' AND " +
                "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCens) + " AND " +
                "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTers) + " AND " +
                "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNums).replace(",", ".") +
                " ORDER BY fiLinea, fiSubLinea";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do {
                iLinea=c.getInt(0);
                iSubLinea=c.getInt(1);
                if (iLinea==iYaLeida){
                } else {
                    iOrdenBueno++;
                }
                iYaLeida=iLinea;
                // Each update finds its row by the old line and subline. Rows are processed in
                // ascending order and each new number is no greater than the old one, so with
                // non-negative line numbers a row already moved is never matched by a later
                // update.
                cQAct = "UPDATE PedidosLin SET " +
                        "fiLinea = " + String.format(Locale.getDefault(), "%d", iOrdenBueno) +
                        " WHERE fcPed = '" + sqlTexto(cpeds) + "' AND " +
                        "fiLinea  = " + String.format(Locale.getDefault(), "%d", iLinea) + " AND " +
                        "fiSubLinea = " + String.format(Locale.getDefault(), "%d", iSubLinea) + " AND " +
                        "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjes) + " AND " +
                        "PedidosLin.fcSer = '" + sqlTexto(cSers) + "' AND " +
                        "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCens) + " AND " +
                        "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTers) + " AND " +
                        "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNums).replace(",", ".");
                bd.execSQL(cQAct);
                // Idem en tabla de trazabilidad
                cQAct1 = "UPDATE PedLinTRZ SET " +
                        "fiTRZLin = " + String.format(Locale.getDefault(), "%d", iOrdenBueno) +
                        " WHERE TRIM(PedLinTRZ.fcTRZPedido) = '" + sqlTexto(cpeds.trim()) + "' AND " +
                        "PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", iLinea) + " AND " +
                        "PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", iSubLinea) + " AND " +
                        "PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEjes) + " AND " +
                        "PedLinTRZ.fcTRZSerie = '" + sqlTexto(cSers) + "' AND " +
                        "PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCens) + " AND " +
                        "PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTers) + " AND " +
                        "PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNums).replace(",", ".");
                bd.execSQL(cQAct1);
                // TmpTRZ is keyed only by line and subline, with no order fields, so it is updated
                // only for a non-blank order number.
                if (!cpeds.trim().equals("")) {
                    // Idem en tabla temporal de trazabilidad
                    cQAct2 = "UPDATE TmpTRZ SET " +
                            "fiTmpTRZLin = " + String.format(Locale.getDefault(), "%d", iOrdenBueno) +
                            " WHERE TmpTRZ.fiTmpTRZLin  = " + String.format(Locale.getDefault(), "%d", iLinea) + " AND " +
                            "TmpTRZ.fiTmpTRZSub = " + String.format(Locale.getDefault(), "%d", iSubLinea);
                    bd.execSQL(cQAct2);

                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns true when a row with exactly this order key, line and subline exists.
     */
    public boolean YaExisteLi(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,int iLine,int iSLine){
        boolean lRes=false;
        // Sentencia SQL para leer los datos
        String cQuery="SELECT * FROM PedidosLin "+
                      "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                      "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                      "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                      "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                      "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                      "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                      "PedidosLin.fiLinea  = "+String.format(Locale.getDefault(),"%d",iLine)+ " AND "+
                      "fiSubLinea = "+String.format(Locale.getDefault(),"%d",iSLine);
        Cursor crLIN = bd.rawQuery(cQuery, null);
        if (crLIN.moveToFirst()) {
            lRes =true;
        }
        crLIN.close();
        return lRes;
    }
    /**
     * Matches on the order number alone, so with an empty string it reports whether any unassigned
     * line exists anywhere in the table; the loop only repeats the assignment.
     */
    public boolean HayLineasVacias(String cpedido) throws SQLException{
        boolean lRes=false;

        // Sentencia SQL para leer los datos
        String cQuery="SELECT fdCan FROM PedidosLin "+
                "WHERE PedidosLin.fcPed = '"+sqlTexto(cpedido)+"' "+
                "ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do{
                lRes=true;
            } while (c.moveToNext());
        }

        c.close();
        return lRes;
    }
    /**
     * Reads one line by its full key and builds a PedidosLin from the columns of SELECT * by
     * position, so the constructor's argument order must follow the table's column order. Columns
     * 140 and 141 are not read. If several rows match, only the first is used; when none matches,
     * the method returns null.
     */
    public PedidosLin leePedidoLin(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums,int iLine,int iSLine){
        // Sentencia SQL para leer los datos
        String cQuery="SELECT * FROM PedidosLin "+
                "WHERE PedidosLin.fcPed = '"+sqlTexto(cpeds)+"' AND "+
                "PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",iEjes)+" AND "+
                "PedidosLin.fcSer = '"+sqlTexto(cSers)+"' AND "+
                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",iCens)+" AND "+
                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",iTers)+" AND "+
                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",dNums).replace(",",".")+" AND "+
                "PedidosLin.fiLinea  = "+String.format(Locale.getDefault(),"%d",iLine)+ " AND "+
                "fiSubLinea = "+String.format(Locale.getDefault(),"%d",iSLine);
        Cursor crLIN = bd.rawQuery(cQuery, null);
        if (crLIN.moveToFirst()) {
            PedidosLin pedidosLin = new PedidosLin ( crLIN.getInt(0),    crLIN.getString(1),crLIN.getInt(2),crLIN.getString(3),
                                                     crLIN.getInt(4),    crLIN.getInt(5),   crLIN.getFloat(6),crLIN.getInt(7),
                                                     crLIN.getInt(8),    crLIN.getString(9),crLIN.getInt(10),crLIN.getString(11),
                                                     crLIN.getString(12),crLIN.getString(13),crLIN.getInt(14),crLIN.getString(15),
                                                     crLIN.getInt(16),   crLIN.getInt(17),  crLIN.getInt(18),crLIN.getInt(19),
                                                     crLIN.getInt(20),   crLIN.getInt(21),  crLIN.getInt(22),crLIN.getString(23),
                                                     crLIN.getInt(24),   crLIN.getFloat(25),crLIN.getFloat(26),crLIN.getFloat(27),
                                                     crLIN.getFloat(28), crLIN.getFloat(29),crLIN.getFloat(30),crLIN.getInt(31),
                                                     crLIN.getFloat(32), crLIN.getFloat(33),crLIN.getFloat(34),crLIN.getFloat(35),
                                                     crLIN.getFloat(36), crLIN.getFloat(37),crLIN.getString(38),crLIN.getInt(39),
                                                     crLIN.getFloat(40), crLIN.getString(41),crLIN.getFloat(42),crLIN.getString(43),
                                                     crLIN.getInt(44),   crLIN.getFloat(45),crLIN.getString(46),crLIN.getFloat(47),
                                                     crLIN.getString(48),crLIN.getInt(49),  crLIN.getFloat(50),crLIN.getString(51),
                                                     crLIN.getFloat(52), crLIN.getString(53),crLIN.getInt(54),  crLIN.getFloat(55),
                                                     crLIN.getString(56),crLIN.getFloat(57), crLIN.getString(58),crLIN.getInt(59),
                                                     crLIN.getFloat(60), crLIN.getString(61),crLIN.getFloat(62), crLIN.getString(63),
                                                     crLIN.getInt(64),   crLIN.getFloat(65), crLIN.getString(66),crLIN.getFloat(67),
                                                     crLIN.getFloat(68), crLIN.getFloat(69), crLIN.getString(70),crLIN.getFloat(71),
                                                     crLIN.getString(72),crLIN.getFloat(73), crLIN.getInt(74),   crLIN.getInt(75),
                                                     crLIN.getFloat(76), crLIN.getString(77),crLIN.getString(78),crLIN.getString(79),
                                                     crLIN.getFloat(80), crLIN.getFloat(81), crLIN.getFloat(82), crLIN.getFloat(83),
                                                     crLIN.getFloat(84), crLIN.getFloat(85), crLIN.getFloat(86), crLIN.getFloat(87),
                                                     crLIN.getFloat(88), crLIN.getInt(89),   crLIN.getString(90),crLIN.getString(91),
                                                     crLIN.getString(92),crLIN.getInt(93),   crLIN.getFloat(94), crLIN.getInt(95),
                                                     crLIN.getFloat(96), crLIN.getString(97),crLIN.getFloat(98), crLIN.getFloat(99),
                                                     crLIN.getString(100),crLIN.getString(101),crLIN.getString(102),crLIN.getInt(103),
                                                     crLIN.getFloat(104),crLIN.getFloat(105),crLIN.getInt(106),crLIN.getFloat(107),
                                                     crLIN.getString(108),crLIN.getFloat(109),crLIN.getString(110),crLIN.getString(111),
                                                     crLIN.getString(112),crLIN.getInt(113),crLIN.getFloat(114),crLIN.getFloat(115),
                                                     crLIN.getString(116),crLIN.getString(117),crLIN.getString(118),
                                                     crLIN.getFloat(119),crLIN.getString(120),crLIN.getString(121),
                                                     crLIN.getFloat(122),crLIN.getFloat(123),crLIN.getFloat(124),crLIN.getFloat(125),
                                                     crLIN.getFloat(126),crLIN.getString(127),crLIN.getString(128),
                                                     crLIN.getString(129),crLIN.getString(130),crLIN.getString(131),
                                                     crLIN.getString(132),crLIN.getFloat(133),crLIN.getFloat(134),
                                                     crLIN.getFloat(135),crLIN.getFloat(136),crLIN.getFloat(137),crLIN.getFloat(138),
                                                     crLIN.getString(139),crLIN.getString(142),crLIN.getString(143),
                                                     crLIN.getString(144),crLIN.getFloat(145),crLIN.getString(146),
                                                     crLIN.getInt(147),crLIN.getString(148),crLIN.getString(149));
            crLIN.close();
            return pedidosLin;
        } else {
            crLIN.close();
            return null;
        }

    }

    /**
     * Returns true when the order has at least one line with fcTeleventa '0'; lines with any other
     * value are ignored.
     */
    public boolean HayLineasCortadas(String cpeds,int iEjes,String cSers,int iCens,int iTers,float dNums) throws SQLException {
        boolean lRes = false;

        // Sentencia SQL para leer los datos
        String cQuery = "SELECT fiLinea FROM PedidosLin " +
                "WHERE PedidosLin.fcPed = '" + sqlTexto(cpeds) + "' AND " +
                "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEjes) + " AND " +
                "PedidosLin.fcSer = '" + sqlTexto(cSers) + "' AND " +
                "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCens) + " AND " +
                "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTers) + " AND " +
                "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNums).replace(",", ".") + " AND " +
                "PedidosLin.fcTeleventa = '0' " +
                " ORDER BY fiLinea ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            lRes = true;
        }

        c.close();
        return lRes;
    }
}
