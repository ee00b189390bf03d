/*
 * Keeps a working table, TmpW, of article lines keyed by code and presentation, and checks or
 * adjusts the PROVISIONES table against it. Callers empty the table with Acerado, get new row
 * numbers from siguienteID, and fill it through GrabaTmp or the ActuW variants, which either
 * insert a row or add new amounts to the row already stored for that key. leeInd reads one row
 * back. Numbers are written into the SQL text with a dot as the decimal separator, while codes and
 * descriptions are passed as bound parameters. TestProvision then checks each line against its
 * provision, or applies the line's amounts to it.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.TmpW;

public class GestorTmpW {
    /**
     * Open database handle supplied by the caller; every method runs its statements directly on
     * it, with no transaction of its own.
     */
    private SQLiteDatabase bd;

    public GestorTmpW(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Deletes every row of TmpW. Any failure is caught and only printed, so despite the throws
     * clause the caller gets no exception and cannot tell whether the table was emptied.
     */
    public void Acerado() throws SQLException {

        try {
            bd.delete("TmpW", null, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
   }

    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        // An aggregate query always returns one row, so moveToFirst succeeds even on an empty
        // table. There the maximum is NULL, which the Android SQLite cursor reads as 0, so the
        // first number returned is 1. With rows 1, 2 and 7 stored, the result is 8.
        Cursor c = bd.rawQuery("SELECT MAX(fiTmpW_Ind) FROM TmpW", null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        return ultimoPed + 1;
    }

    /**
     * Returns the first row whose code equals cCod and whose presentation equals iPres, or null if
     * there is none; the cursor is closed on both paths.
     */
    public TmpW leeInd(String cCod, int iPres ) throws SQLException {
        TmpW tmpw;
        // The presentation goes into the SQL as a zero-padded literal: 5 becomes 005, which SQLite
        // reads as the number 5. The code is bound as a parameter.
        String cQuery =
                "SELECT * "+
                        "FROM TmpW " +
                        "WHERE TmpW.fcWCod  = ? " +
                        "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(),"%03d", iPres);
        Cursor crW = bd.rawQuery(cQuery, new String[]{cCod});

        if (crW.moveToFirst())
        {
            // Columns are read by position, so this relies on the table's columns following the
            // order of the INSERT column list used in this class: index, code, presentation,
            // description, two quantities, family, subfamily, division, type, multiplier, units,
            // then the three unit amounts.
            tmpw = new TmpW(crW.getInt(0), crW.getString(1), crW.getInt(2), crW.getString(3), crW.getFloat(4),
                            crW.getFloat(5), crW.getInt(6), crW.getInt(7), crW.getInt(8), crW.getString(9),
                            crW.getFloat(10), crW.getInt(11), crW.getFloat(12), crW.getFloat(13), crW.getFloat(14));

            crW.close();

            return tmpw;
        }
        crW.close();
        return null;
    }

    /**
     * Inserts one row with every value as given. It does not look for an existing row with the
     * same code and presentation, so calling it twice for one key leaves two rows.
     */
    public void GrabaTmp(int iInd, String cCod, int iPres, String cDes, float dCanVen, float dCanDev, int iFam, int iSubFam, int iDiv, String cTip, float dMult, int iUnd, float dUCom, float dULog, float dUAlm) throws SQLException {

        // Each float is formatted with the default locale and then any comma is turned into a dot.
        // Under a locale that uses decimal commas, 2.5 becomes 2,500000 and then 2.500000, a valid
        // SQL number with six decimals. Integers are zero-padded, family to four digits and
        // subfamily and division to three, which leaves their numeric value unchanged. The three
        // placeholders take the code, description and type, in that order.
        String cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv,fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES " +
                "(" +String.format(Locale.getDefault(),"%d", iInd) +",?,"+String.format(Locale.getDefault(),"%03d", iPres)+",?," +
                String.format(Locale.getDefault(),"%f",dCanVen).replace(",", ".")+","+
                String.format(Locale.getDefault(),"%f",dCanDev).replace(",", ".")+","+
                String.format(Locale.getDefault(),"%04d", iFam)+","+String.format(Locale.getDefault(),"%03d", iSubFam)+","+String.format(Locale.getDefault(),"%03d", iDiv)+",?," +
                String.format(Locale.getDefault(),"%f",dMult).replace(",", ".")+"," +
                String.format(Locale.getDefault(),"%d",iUnd)+"," +
                String.format(Locale.getDefault(),"%f",dUCom).replace(",", ".")+"," +
                String.format(Locale.getDefault(),"%f",dULog).replace(",", ".")+"," +
                String.format(Locale.getDefault(),"%f",dUAlm).replace(",", ".")+
                ")";
        bd.execSQL(cQuery, new Object[]{cCod, cDes, cTip});
    }

    /**
     * Adds the given amounts to the stored row for the same code and presentation, or inserts a
     * new row when there is none. iInd, family, subfamily, division, type, multiplier and the
     * commercial and warehouse unit amounts are used only by the insert.
     */
    public void ActuW(int iInd, String cCodigo, int iPres,String cDes, float dCanV, float dCanD, int iFam, int iSubf, int iDiv,String cTip, float dMul, int iUnd, float dUCom, float dULog, float dUAlm) throws SQLException {
        String cQuery         = "";
        boolean lGrabado      = false;
        float dCanYAV         = 0;
        float dCanYAD         = 0;
        float dCanYAL         = 0;
        int iUndYA            = 0;
        boolean lSumaLog      = false;

        cQuery = "SELECT * " +
                "FROM TmpW " +
                "WHERE TmpW.fcWCod  = ? " +
                "AND TmpW.fiWPrese = " +String.format(Locale.getDefault(),"%03d", iPres);

        Cursor rdr = bd.rawQuery(cQuery, new String[]{cCodigo});

        if (rdr.moveToFirst())  {        // Ya existe el artículo
            // The stored description, not the one passed in, decides whether fdWUndLog is also
            // accumulated. Because the update then overwrites the description with cDes, a later
            // call keeps summing it only if cDes is again AcumRecarga.
            if (rdr.getString(3).trim().equals("AcumRecarga")){
               lSumaLog = true;
            }
            // Stored values are read by column position, so these indexes depend on the table's
            // column order. Each new amount is then added to its stored value; for example, 3
            // already stored plus 2 gives 5.
            dCanYAV   = rdr.getFloat(4);
            dCanYAD   = rdr.getFloat(5);
            dCanYAL   = rdr.getFloat(13);
            iUndYA    = rdr.getInt(10);

            dCanYAV += dCanV;
            dCanYAD += dCanD;
            dCanYAL += dULog;
            iUndYA  += iUnd;

            if (lSumaLog) {
                // The UPDATE matches on code and presentation only, so it changes every row with
                // that key. Its two placeholders take the new description and then the code.
                cQuery = "UPDATE TmpW SET fcWDes = ?, fdWCanVen = " + String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".") +
                        ", fdWCanDev = " + String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".") +
                        ", fiWUnd = " + String.format(Locale.getDefault(), "%d", iUndYA) +
                        ", fdWUndLog = " + String.format(Locale.getDefault(), "%f", dCanYAL).replace(",", ".") +
                        " WHERE TmpW.fcWCod = ? " +
                        "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", iPres);
            }
            else {
                    cQuery = "UPDATE TmpW SET fcWDes = ?, fdWCanVen = " + String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".") +
                            ", fdWCanDev = " + String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".") +
                            ", fiWUnd = " + String.format(Locale.getDefault(), "%d", iUndYA) +
                            " WHERE TmpW.fcWCod = ? " +
                            "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", iPres);
            }

            bd.execSQL(cQuery, new Object[]{cDes, cCodigo});
            lGrabado = true;
        }
        rdr.close();

        // This runs only when no row matched, so the new row holds the passed amounts as they are,
        // not sums.
        if (!lGrabado){
            cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv,fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES " +
                    "(" +String.format(Locale.getDefault(),"%d", iInd) +",?,"+String.format(Locale.getDefault(),"%03d", iPres)+",?," +
                    String.format(Locale.getDefault(),"%f",dCanV).replace(",", ".")+","+
                    String.format(Locale.getDefault(),"%f",dCanD).replace(",", ".")+","+
                    String.format(Locale.getDefault(),"%04d", iFam)+","+String.format(Locale.getDefault(),"%03d", iSubf)+","+String.format(Locale.getDefault(),"%03d", iDiv)+",?," +
                    String.format(Locale.getDefault(),"%f",dMul).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%d",iUnd)+"," +
                    String.format(Locale.getDefault(),"%f",dUCom).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%f",dULog).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%f",dUAlm).replace(",", ".")+")";
            bd.execSQL(cQuery, new Object[]{cCodigo, cDes, cTip});
        }
        return;
    }

    /**
     * Despite taking ActuW's parameters, this never looks for an existing row. lGrabado is always
     * false here, so each call inserts a new row, and repeated calls for one code and presentation
     * leave several rows with that key.
     */
    public void ActuWDIA(int iInd, String cCodigo, int iPres,String cDes, float dCanV, float dCanD, int iFam, int iSubf, int iDiv,String cTip, float dMul, int iUnd, float dUCom, float dULog, float dUAlm) throws SQLException {
        String cQuery         = "";
        boolean lGrabado      = false;

        if (!lGrabado){
            cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv,fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES " +
                    "(" +String.format(Locale.getDefault(),"%d", iInd) +",?,"+String.format(Locale.getDefault(),"%03d", iPres)+",?," +
                    String.format(Locale.getDefault(),"%f",dCanV).replace(",", ".")+","+
                    String.format(Locale.getDefault(),"%f",dCanD).replace(",", ".")+","+
                    String.format(Locale.getDefault(),"%04d", iFam)+","+String.format(Locale.getDefault(),"%03d", iSubf)+","+String.format(Locale.getDefault(),"%03d", iDiv)+",?," +
                    String.format(Locale.getDefault(),"%f",dMul).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%d",iUnd)+"," +
                    String.format(Locale.getDefault(),"%f",dUCom).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%f",dULog).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%f",dUAlm).replace(",", ".")+")";
            bd.execSQL(cQuery, new Object[]{cCodigo, cDes, cTip});
        }
        return;
    }


    /**
     * Works like ActuW, merging into the existing row or inserting a new one. The difference is
     * that fdWUndAlm, read from position 14, is also accumulated with dUAlm in both update forms,
     * whatever the description.
     */
    public void ActuW2(int iInd, String cCodigo, int iPres,String cDes, float dCanV, float dCanD, int iFam, int iSubf, int iDiv,String cTip, float dMul, int iUnd, float dUCom, float dULog, float dUAlm) throws SQLException {
        String cCod           = cCodigo;
        String cQuery         = "";
        boolean lGrabado      = false;
        float   dCanYAV       = 0;
        float   dCanYAD       = 0;
        float   dCanYAL       = 0;
        float   dTotalYA      = 0;
        int iUndYA            = 0;
        boolean lSumaLog      = false;

        cQuery = "SELECT * " +
                "FROM TmpW " +
                "WHERE TmpW.fcWCod  = ? " +
                "AND TmpW.fiWPrese = " +String.format(Locale.getDefault(),"%03d", iPres);

        Cursor rdr = bd.rawQuery(cQuery, new String[]{cCodigo});

        if (rdr.moveToFirst())  {        // Ya existe el artículo
            // As in ActuW, a stored description of AcumRecarga also makes fdWUndLog accumulate
            // dULog.
            if (rdr.getString(3).trim().equals("AcumRecarga")){
               lSumaLog = true;
            }
            dCanYAV   = rdr.getFloat(4);
            dTotalYA  = rdr.getFloat(14);
            dCanYAD   = rdr.getFloat(5);
            dCanYAL   = rdr.getFloat(13);
            iUndYA    = rdr.getInt(10);

            dCanYAV += dCanV;
            dTotalYA += dUAlm;
            dCanYAD += dCanD;
            dCanYAL += dULog;
            iUndYA  += iUnd;

            if (lSumaLog) {
                    cQuery = "UPDATE TmpW SET fcWDes = ?, fdWCanVen = " + String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".") +
                            ", fdWCanDev = " + String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".") +
                            ", fiWUnd = " + String.format(Locale.getDefault(), "%d", iUndYA) +
                            ", fdWUndLog = " + String.format(Locale.getDefault(), "%f", dCanYAL).replace(",", ".") +
                            ", fdWUndAlm = " + String.format(Locale.getDefault(), "%f", dTotalYA).replace(",", ".") +
                            " WHERE TmpW.fcWCod = ? " +
                            "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", iPres);
            }
            else {
                    cQuery = "UPDATE TmpW SET fcWDes = ?, fdWCanVen = " + String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".") +
                            ", fdWCanDev = " + String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".") +
                            ", fiWUnd = " + String.format(Locale.getDefault(), "%d", iUndYA) +
                            ", fdWUndAlm = " + String.format(Locale.getDefault(), "%f", dTotalYA).replace(",", ".") +
                            " WHERE TmpW.fcWCod = ? " +
                            "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", iPres);
            }

            // cCod is the same string as cCodigo; the placeholders take the description and then
            // the code.
            bd.execSQL(cQuery, new Object[]{cDes, cCod});
            lGrabado = true;
        }
        rdr.close();

        if (!lGrabado){
            cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv,fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES " +
                    "(" +String.format(Locale.getDefault(),"%d", iInd) +",?,"+String.format(Locale.getDefault(),"%03d", iPres)+",?," +
                    String.format(Locale.getDefault(),"%f",dCanV).replace(",", ".")+","+
                    String.format(Locale.getDefault(),"%f",dCanD).replace(",", ".")+","+
                    String.format(Locale.getDefault(),"%04d", iFam)+","+String.format(Locale.getDefault(),"%03d", iSubf)+","+String.format(Locale.getDefault(),"%03d", iDiv)+",?," +
                    String.format(Locale.getDefault(),"%f",dMul).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%d",iUnd)+"," +
                    String.format(Locale.getDefault(),"%f",dUCom).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%f",dULog).replace(",", ".")+"," +
                    String.format(Locale.getDefault(),"%f",dUAlm).replace(",", ".")+")";
            bd.execSQL(cQuery, new Object[]{cCod, cDes, cTip});
        }
        return;
    }


    /**
     * Keeps one row per code, presentation and provision text, storing the provision text in the
     * description column. A matching row has dCan and iUnd added to its quantity and units.
     * Otherwise a row is inserted with those two values, zero for every other number and an empty
     * type. Any failure closes the cursor if it is still open and is rethrown as an Android
     * SQLException, with the original exception as its cause.
     */
    public void ActuW3(int iInd, String cCodigo, int iPres,String cProvision, float dCan, int iUnd) throws SQLException {
        String cQuery         = "";
        boolean lGrabado      = false;
        float dCanYA          = 0;
        int iUndYA            = 0;
        float dCero = Float.valueOf(0);
        Cursor rdr = null;

        try {

            // Unlike ActuW, this includes the description in the key, so the same article with two
            // different provisions gets two separate rows.
            cQuery = "SELECT fdWCanVen, fiWUnd " +
                    "FROM TmpW " +
                    "WHERE TmpW.fcWCod  = ? " +
                    "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", iPres) +
                    " AND tmpW.fcWDes = ? ";
            rdr = bd.rawQuery(cQuery, new String[]{cCodigo, cProvision});

            if (rdr.moveToFirst())  {        // Ya existe el artículo
                dCanYA = rdr.getFloat(0);
                iUndYA = rdr.getInt(1);

                dCanYA += dCan;
                iUndYA += iUnd;

                // Only quantity and units change; the other columns keep the values from the row's
                // insert.
                cQuery = "UPDATE TmpW SET fdWCanVen = " + String.format(Locale.getDefault(), "%f", dCanYA).replace(",", ".") +
                        ", fiWUnd = " + String.format(Locale.getDefault(), "%d", iUndYA) +
                        " WHERE TmpW.fcWCod = ? " +
                        "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", iPres) +
                        " AND tmpW.fcWDes = ? ";

                bd.execSQL(cQuery, new Object[]{cCodigo, cProvision});
                lGrabado = true;
            }
            rdr.close();

            if (!lGrabado){
                // Family, subfamily and division are written as zero and the type as the literal
                // '', so only the code and the provision text are bound here.
                cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv,fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES " +
                        "(" +String.format(Locale.getDefault(),"%d", iInd)            +",?,"+String.format(Locale.getDefault(),"%03d", iPres)+",?," +
                        String.format(Locale.getDefault(),"%f",dCan).replace(",", ".")+","+
                        String.format(Locale.getDefault(),"%f",dCero).replace(",", ".")+","+
                        String.format(Locale.getDefault(),"%04d", 0)              +","+
                        String.format(Locale.getDefault(),"%03d", 0)              +","+
                        String.format(Locale.getDefault(),"%03d", 0)              +",'',"+
                        String.format(Locale.getDefault(),"%f",dCero).replace(",", ".")+"," +
                        String.format(Locale.getDefault(),"%d",iUnd)+"," +
                        String.format(Locale.getDefault(),"%f",dCero).replace(",", ".")+"," +
                        String.format(Locale.getDefault(),"%f",dCero).replace(",", ".")+"," +
                        String.format(Locale.getDefault(),"%f",dCero).replace(",", ".")+")";
                bd.execSQL(cQuery, new Object[]{cCodigo, cProvision});
            }
        } catch (Exception e){
            if (rdr != null && !rdr.isClosed()) {
                rdr.close();
            }
            throw new SQLException(e.getMessage(), e);
        }

        return;
    }


    /**
     * Walks every TmpW row that has a matching article. For each one it finds the PROVISIONES rows
     * for client cCodCli and iDE with the same article and provision keys. With both flags false
     * it only checks. With lResta it adds the line's quantity and units to fdPrvsCanS and
     * fiPrvsUndS; with lSuma it subtracts them. Returns an empty string unless a check finds an
     * exceeded provision.
     */
    public String TestProvision ( String cCodCli, int iDE , boolean lResta, boolean lSuma) {
        String cRes = "";
        int iPres;
        String cPEje;
        String cPSer;
        String cPCen;
        String cPTer;
        String cPDoc;
        String cArt;
        float dCanResto;
        int iUndResto;
        String[] cPartes; // Provisión
        String cDes;

        float dCanTest;
        int iUndTest;

        // The inner join drops TmpW rows whose code and presentation have no entry in ARTICULOS,
        // so those rows are neither checked nor applied.
        String cQuery = "SELECT T.fcWCod, T.fiWPrese, T.fcWDes, T.fdWCanVen, T.fiWUnd,  A.fcArtDes  " +
                " FROM TMPW AS T INNER JOIN ARTICULOS AS A " +
                " ON T.fcWCod = A.fcArtCodigo AND T.fiWPrese = A.fiArtPrese ";
        Cursor rdr = bd.rawQuery(cQuery, null);

        if (rdr.moveToFirst()) {
            do {
                cArt      = rdr.getString(0);
                iPres     = rdr.getInt(1);
                dCanTest  = rdr.getFloat(3);
                iUndTest  = rdr.getInt(4);
                cDes      = rdr.getString(5);
                // The description must hold at least five tab-separated parts, or the indexing
                // below throws. These parts are matched against fiPrvsEje, fcPrvsSer, fiPrvsCen,
                // fiPrvsTer and fdPrvsNum, and this is the same column where ActuW3 stores its
                // provision text.
                cPartes   = (rdr.getString(2).split("\t"));
                cPEje     = cPartes[0];
                cPSer     = cPartes[1];
                cPCen     = cPartes[2];
                cPTer     = cPartes[3];
                cPDoc     = cPartes[4];
                Cursor cur;
                // The client code is trimmed to match trim(fcPrvsCli), and any comma in the
                // document number becomes a dot before it is compared with fdPrvsNum. The same
                // array serves the SELECT and both UPDATEs, because all three share one WHERE
                // clause.
                String[] aArgs = new String[]{cCodCli.trim(), cArt, cPEje, cPSer, cPCen, cPTer, cPDoc.replace(",", ".")};

                String cQuery1 =
                          "SELECT * "+
                          "FROM PROVISIONES " +
                          "WHERE  trim(Provisiones.fcPrvsCli) = ?" +
                          " AND Provisiones.fiPrvsDE = " + iDE +
                          " AND Provisiones.fcPrvsArt = ?" +
                          " AND Provisiones.fiPrvsEje = ?" +
                          " AND Provisiones.fcPrvsSer = ?" +
                          " AND Provisiones.fiPrvsCen = ?" +
                          " AND Provisiones.fiPrvsTer = ?" +
                          " AND Provisiones.fdPrvsNum = ?" ;
                cur = bd.rawQuery(cQuery1, aArgs);

                if (cur.moveToFirst()) {
                    do {
                        // The remaining quantity is column 11 minus column 12, and the remaining
                        // units are column 13 minus column 14. For example, with 10 and 7 in the
                        // quantity columns, 3 remain.
                        dCanResto = cur.getFloat(11) - cur.getFloat(12);
                        iUndResto = cur.getInt(13) - cur.getInt(14);

                        if ((!lResta) && (!lSuma)) {
                            // A provision counts as exceeded when either the remaining quantity or
                            // the remaining units fall below the line's amount, for example 3
                            // remaining against 5 on the line. cRes is overwritten on each hit, so
                            // only the last exceeded provision is reported.
                            if ((dCanResto < dCanTest) || (iUndResto < iUndTest)) {
                                cRes = cur.getString(3).trim() + "/" + String.format(Locale.getDefault(), "%03d", cur.getInt(4)) + " " + cDes.trim() + "\nProvision excedida " + cur.getString(10).trim();
                            }
                        } else {
                            if (lResta) {
                                // The new total is computed in Java from the values the cursor
                                // read and written as a literal. The UPDATE uses the same keys as
                                // the SELECT, so it changes every provision row with these keys.
                                cQuery1 = "UPDATE PROVISIONES SET fdPrvsCanS = " + String.format(Locale.getDefault(), "%f", cur.getFloat(12) + dCanTest).replace(",", ".") +
                                        ", fiPrvsUndS = " + String.format(Locale.getDefault(), "%d", cur.getInt(14) + iUndTest) +
                                        " WHERE trim(Provisiones.fcPrvsCli) = ?" +
                                        " AND Provisiones.fiPrvsDE = " + iDE +
                                        " AND Provisiones.fcPrvsArt = ?" +
                                        " AND Provisiones.fiPrvsEje = ?" +
                                        " AND Provisiones.fcPrvsSer = ?" +
                                        " AND Provisiones.fiPrvsCen = ?" +
                                        " AND Provisiones.fiPrvsTer = ?" +
                                        " AND Provisiones.fdPrvsNum = ?";

                                bd.execSQL(cQuery1, aArgs);
                            }
                            if (lSuma) {
                                // This is the opposite adjustment: it takes the line's quantity
                                // and units back off the same totals.
                                cQuery1 = "UPDATE PROVISIONES SET fdPrvsCanS = " + String.format(Locale.getDefault(), "%f", cur.getFloat(12) - dCanTest).replace(",", ".") +
                                        ", fiPrvsUndS = " + String.format(Locale.getDefault(), "%d", cur.getInt(14) - iUndTest) +
                                        " WHERE trim(Provisiones.fcPrvsCli) = ?" +
                                        " AND Provisiones.fiPrvsDE = " + iDE +
                                        " AND Provisiones.fcPrvsArt = ?" +
                                        " AND Provisiones.fiPrvsEje = ?" +
                                        " AND Provisiones.fcPrvsSer = ?" +
                                        " AND Provisiones.fiPrvsCen = ?" +
                                        " AND Provisiones.fiPrvsTer = ?" +
                                        " AND Provisiones.fdPrvsNum = ?";

                                bd.execSQL(cQuery1, aArgs);
                            }
                        }
                    } while (cur.moveToNext());
                }
                // Each inner cursor is closed before moving to the next TmpW row, so only the
                // outer cursor stays open across iterations.
                cur.close();

            } while (rdr.moveToNext());
        }

        rdr.close();

        return cRes;
    }


}
