/*
 * Reads and updates rows of the ORDRUT table through the SQLiteDatabase passed to the constructor.
 * The Marca methods share one pattern. Each selects the client's flag string fcOrdSwVis, changes
 * one character of it in Java and writes the result back. When iRuta is 0 that character is
 * spliced into every matching row; otherwise the whole string replaces the value on the row with
 * that route and order. The Diaria variants add a weekday filter on fcOrdDiaSem and also store a
 * date and an fiOrdAge value. The other methods return one column of the matching rows, or a whole
 * row as an OrdRutas.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.OrdRutas;

/**
 * Holds no state but the database handle, so each call runs straight against bd. A failing
 * statement throws android.database.SQLException, which is unchecked.
 */
public class GestorOrdRutas {

    private SQLiteDatabase bd;

    public GestorOrdRutas(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    // Sets the "visited" flag (position 0 of fcOrdSwVis)
    public void MarcaVisita(int iRuta, int iOrden, String cCli, int iDE) throws SQLException
    {
        String cQuery;
        // Overwritten before any use, because the update below only runs when the select found a
        // row.
        String cSWVis = "0000000";
        Boolean lOk = false;
        if (iRuta==0) {
            // With iRuta 0 the route and order are not filtered, so the client matches on any
            // route. %03d pads iDE, e.g. 5 becomes 005, which SQLite reads as the number 5.
            cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                      " WHERE ORDRUT.fcOrdCli = ?" +
                      " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(), "%03d", iDE);
        }
        else {
             cQuery = "SELECT fcOrdSwVis FROM ORDRUT " +
                           "  WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(), "%d", iRuta) +
                          " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(), "%d", iOrden) +
                          " AND ORDRUT.fcOrdCli = ?" +
                          " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(), "%03d", iDE);
        }
        // Only the first row's flags are used. String.valueOf turns a null cCli into the text
        // null, which is what then gets matched.
        Cursor c =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst()) {
            lOk = true;
            cSWVis = c.getString(0); }
        c.close();
        // Nothing is written when no row matched, so this method never inserts a row.
        if (lOk) {
            StringBuilder strNew = new StringBuilder(cSWVis);
            // Position 0 becomes 1 and the rest is kept, e.g. 0100000 becomes 1100000.
            strNew.replace(0, 1, "1");
            // With iRuta 0 the update reaches every matching row, and each one keeps its own
            // flags with position 0 set.
            if (iRuta==0) {
                // SQLite substr is 1-based, so substr(?, 1, 1) takes the first character of the
                // bound string, which is the 1 set above.
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = substr(?, 1, 1) || substr(fcOrdSwVis, 2)" +
                        " WHERE ORDRUT.fcOrdCli = ?"  +
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
            }
            else {
                // Here the whole string read from the first row replaces fcOrdSwVis on the rows
                // sharing route, order, client and DE.
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = ?" +
                         " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                         "  AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                         "  AND ORDRUT.fcOrdCli = ?" +
                         " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
            }
            // Both branches bind the new flags first and the client second, matching the order of
            // the ? marks.
            bd.execSQL(cQuery, new Object[]{strNew.toString(), String.valueOf(cCli)});
        }
    }

    /**
     * Works like MarcaVisita, limited to weekday iDia. The update also stores cFecha in fcOrdFecha
     * and iAge in fiOrdAge.
     */
    public void MarcaVisitaDiaria(int iRuta, int iOrden, String cCli, int iDE, String cFecha, int iAge, int iDia) throws SQLException
    {
        String cQuery;
        String cSWVis = "0000000";
        Boolean lOk = false;
        // fcOrdDiaSem is compared as text, so iDia 3 is matched against '3'.
        if (iRuta==0)
            cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                    " WHERE ORDRUT.fcOrdCli = ?"+
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                    " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        else
             cQuery = "SELECT fcOrdSwVis FROM ORDRUT " +
                          " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                          " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                          " AND ORDRUT.fcOrdCli = ?"+
                          " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                          " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        Cursor c =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst()) {
            lOk = true;
            cSWVis = c.getString(0); }
        c.close();
        if (lOk) {
            StringBuilder strNew = new StringBuilder(cSWVis);
            strNew.replace(0, 1, "1");
            if (iRuta==0)
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = substr(?, 1, 1) || substr(fcOrdSwVis, 2), fcOrdFecha = ?, fiOrdAge = " + String.format(Locale.getDefault(),"%d",iAge)+
                         " WHERE ORDRUT.fcOrdCli = ?"  +
                         " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                         " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
            else
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = ?, fcOrdFecha = ?, fiOrdAge = "+ String.format(Locale.getDefault(),"%d",iAge) +
                         " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                         " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                         " AND ORDRUT.fcOrdCli = ?"+
                         " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                         " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
            // Binding order is new flags, cFecha, then cCli. A null cFecha is stored as the text
            // null through String.valueOf.
            bd.execSQL(cQuery, new Object[]{strNew.toString(), String.valueOf(cFecha), String.valueOf(cCli)});
        }
    }

    // Sets or clears the "collected" flag (position 1 of fcOrdSwVis)
    public void MarcaCobro(String cCli, int iDE, boolean lCobro) throws SQLException
    {
      // No route filter here: all of the client's rows for this DE are selected.
      String cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                        " WHERE ORDRUT.fcOrdCli = ?"+
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
      Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
      // The loop runs once per matching row, and with no rows nothing is updated.
      if(c.moveToFirst())
        do {
            String cSWVis = c.getString(0);
            StringBuilder strNew = new StringBuilder(cSWVis);
            // Position 1 takes 1 or 0 from lCobro, e.g. 1000000 becomes 1100000 when lCobro is
            // true.
            if (lCobro)
                strNew.replace(1, 2, "1");
            else
                strNew.replace(1, 2, "0");
            // Each pass sets position 1 on every matching row and keeps each row's other flags.
            cQuery = "UPDATE ORDRUT SET fcOrdSwVis = substr(fcOrdSwVis, 1, 1) || substr(?, 2, 1) || substr(fcOrdSwVis, 3)" +
                    " WHERE ORDRUT.fcOrdCli = ?" +
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
            // substr(?, 2, 1) takes only position 1 of the bound string into each row.
            bd.execSQL(cQuery, new Object[]{strNew.toString(), String.valueOf(cCli)});
            }
           while(c.moveToNext());
        c.close();
    }

    /**
     * MarcaCobro restricted to weekday iDia, also writing cFecha and iAge to every matching row of
     * that day.
     */
    public void MarcaCobroDiaria(String cCli, int iDE, boolean lCobro, String cFecha, int iAge, int iDia) throws SQLException
    {
        String cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                         " WHERE ORDRUT.fcOrdCli = ?"+
                         " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                         " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst())
            do {
                String cSWVis = c.getString(0);
                StringBuilder strNew = new StringBuilder(cSWVis);
                if (lCobro)
                    strNew.replace(1, 2, "1");
                else
                    strNew.replace(1, 2, "0");
                // As in MarcaCobro, each pass sets position 1 on every matching row of the day and
                // keeps each row's other flags.
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = substr(fcOrdSwVis, 1, 1) || substr(?, 2, 1) || substr(fcOrdSwVis, 3), fcOrdFecha = ?, fiOrdAge = "+ String.format(Locale.getDefault(),"%d",iAge) +
                         " WHERE ORDRUT.fcOrdCli = ?"+
                         " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                         " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
                bd.execSQL(cQuery, new Object[]{strNew.toString(), String.valueOf(cFecha), String.valueOf(cCli)});
            }
            while(c.moveToNext());
        c.close();
    }

    // Sets the "incident" flag (position 2 of fcOrdSwVis)
    public void MarcaIncidencia(int iRuta, int iOrden, String cCli, int iDE) throws SQLException
    {
        String cQuery;
        String cSWVis = "0000000";
        Boolean lOk = false;
        if (iRuta==0)
            cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                    " WHERE ORDRUT.fcOrdCli = ?" +
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
        else
             cQuery = "SELECT fcOrdSwVis FROM ORDRUT " +
                          " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                          " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                          " AND ORDRUT.fcOrdCli = ?" +
                          " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
        Cursor c =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst()) {
            lOk = true;
            cSWVis = c.getString(0); }
        c.close();
        if (lOk) {
            StringBuilder strNew = new StringBuilder(cSWVis);
            // Position 2 is set, e.g. 1000000 becomes 1010000. A stored string shorter than two
            // characters makes StringBuilder.replace throw StringIndexOutOfBoundsException.
            strNew.replace(2, 3, "1");
            // In the iRuta 0 branch, substr(?, 3, 1) picks position 2 of the new string, while the
            // first two characters and the tail come from each row.
            if (iRuta==0)
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = substr(fcOrdSwVis, 1, 2) || substr(?, 3, 1) || substr(fcOrdSwVis, 4)" +
                        " WHERE ORDRUT.fcOrdCli = ?" +
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
            else
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = ?" +
                        " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                        " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                        " AND ORDRUT.fcOrdCli = ?" +
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
            bd.execSQL(cQuery, new Object[]{strNew.toString(), String.valueOf(cCli)});
        }
    }

    /**
     * Sets the incident flag like MarcaIncidencia, restricted to weekday iDia, and also stores
     * cFecha and iAge.
     */
    public void MarcaIncidenciaDiaria(int iRuta, int iOrden, String cCli, int iDE, String cFecha, int iAge, int iDia) throws SQLException
    {
        String cQuery;
        String cSWVis = "0000000";
        Boolean lOk = false;
        if (iRuta==0)
            cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                    " WHERE ORDRUT.fcOrdCli = ?"+
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                    " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        else
            cQuery = "SELECT fcOrdSwVis FROM ORDRUT " +
                    " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                    " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                    " AND ORDRUT.fcOrdCli = ?"+
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                    " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        Cursor c =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst()) {
            lOk = true;
            cSWVis = c.getString(0); }
        c.close();
        if (lOk) {
            StringBuilder strNew = new StringBuilder(cSWVis);
            strNew.replace(2, 3, "1");
            if (iRuta==0)
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = substr(fcOrdSwVis, 1, 2) || substr(?, 3, 1) || substr(fcOrdSwVis, 4), fcOrdFecha = ?, fiOrdAge = "+ String.format(Locale.getDefault(),"%d",iAge) +
                        " WHERE ORDRUT.fcOrdCli = ?" +
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                        " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
            else
                cQuery = "UPDATE ORDRUT SET fcOrdSwVis = ?, fcOrdFecha = ?, fiOrdAge = "+ String.format(Locale.getDefault(),"%d",iAge) +
                        " WHERE ORDRUT.fiOrdRuta = " + String.format(Locale.getDefault(),"%d",iRuta) +
                        " AND ORDRUT.fiOrdOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +
                        " AND ORDRUT.fcOrdCli = ?" +
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                        " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
            bd.execSQL(cQuery, new Object[]{strNew.toString(), String.valueOf(cFecha), String.valueOf(cCli)});
        }
    }

    // Resets the visit flags and date once the visit has been sent
    public void MarcaEnviado(String cCli, int iDE, int iDia) throws SQLException
    {
        String cQuery;
        String cSWVis;
        Boolean lOk = false;
        cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                " WHERE ORDRUT.fcOrdCli = ?"+
                " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        // The value read is not used; the select only decides whether any row exists for the
        // client, DE and day.
        Cursor c =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst()) {
            lOk = true;
            cSWVis = c.getString(0); }
        c.close();
        if (lOk) {
            // Every matching row of the day gets the fixed flag string, an empty fcOrdFecha and
            // fiOrdAge 0, whatever it held before.
            cQuery = "UPDATE ORDRUT SET fcOrdSwVis = '0000100000', fcOrdFecha = '', fiOrdAge = "+ String.format(Locale.getDefault(),"%d",0) +
                    " WHERE ORDRUT.fcOrdCli = ?"+
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                    " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
            bd.execSQL(cQuery, new Object[]{String.valueOf(cCli)});
        }
    }

    /**
     * Same reset as MarcaEnviado, but over every weekday of the client and DE.
     */
    public void MarcaEnviado2(String cCli, int iDE) throws SQLException
    {
        String cQuery;
        String cSWVis;
        Boolean lOk = false;
        cQuery = "SELECT fcOrdSwVis FROM ORDRUT "+
                " WHERE ORDRUT.fcOrdCli = ?"+
                " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
        Cursor c =  bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(c.moveToFirst()) {
            lOk = true;
            cSWVis = c.getString(0); }
        c.close();
        if (lOk) {
            cQuery = "UPDATE ORDRUT SET fcOrdSwVis = '0000100000', fcOrdFecha = '', fiOrdAge = "+ String.format(Locale.getDefault(),"%d",0) +
                    " WHERE ORDRUT.fcOrdCli = ?"+
                    " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE);
            bd.execSQL(cQuery, new Object[]{String.valueOf(cCli)});
        }
    }

    /**
     * Returns fiOrdOrden of the last row the cursor yields, since each pass overwrites iRes, or 0
     * when the client has no row on route iRuta. There is no ORDER BY, so row order is whatever
     * SQLite returns.
     */
    public int OrdenVisita(int iRuta, String cCli, int iDE) throws SQLException
    {
        int iRes = 0;
        String cQuery = "SELECT fiOrdOrden FROM ORDRUT "+
                        " WHERE ORDRUT.fiOrdRuta = "+ String.format(Locale.getDefault(),"%d",iRuta) +
                        " AND ORDRUT.fcOrdCli = ?"+
                        " AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(),"%03d",iDE);
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(rdr1.moveToFirst()) {
            do {
                iRes = rdr1.getInt(0);
            }
            while(rdr1.moveToNext());
        }
        rdr1.close();
        return iRes;
    }

    /**
     * As OrdenVisita, limited to weekday iDiaSem. %01d gives the same text as %d, e.g. 4 becomes
     * '4'.
     */
    public int OrdenVisitaDiaria(int iRuta, String cCli, int iDE, int iDiaSem) throws SQLException
    {
        int iRes = 0;
        String cQuery = "SELECT fiOrdOrden FROM ORDRUT "+
                        " WHERE ORDRUT.fiOrdRuta = "+ String.format(Locale.getDefault(),"%d",iRuta) +
                        " AND ORDRUT.fcOrdCli = ?"+
                        " AND ORDRUT.fiOrdDE = "+String.format(Locale.getDefault(),"%03d",iDE)+
                        " AND ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(),"%01d",iDiaSem)+"' ";
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(rdr1.moveToFirst()) {
            do {
                iRes = rdr1.getInt(0);
            }
            while(rdr1.moveToNext());
        }
        rdr1.close();
        return iRes;
    }

    /**
     * True once any row of weekday iDia has an fcOrdFecha that is not blank after trim; a value of
     * spaces counts as empty. After a hit the loop still steps through the remaining rows but no
     * longer tests them.
     */
    public boolean DiaGestionado(int iDia) throws SQLException
    {
        boolean lRes = false;
        String cQuery =  "SELECT ORDRUT.fcOrdFecha FROM ORDRUT"+
                         " WHERE ORDRUT.fcOrdDiaSem = '"+String.format(Locale.getDefault(),"%d",iDia)+"'";
        Cursor rdr1 = bd.rawQuery(cQuery, null);
        if(rdr1.moveToFirst())
        {
            do {
                if (!lRes)
                {
                    if (!rdr1.getString(0).trim().equals(""))
                        lRes = true;
                }
            }
            while(rdr1.moveToNext());
        }
        rdr1.close();
        return lRes;
    }

    /**
     * Route number of the last matching row for the client on weekday iDia, or 0 when none
     * matches.
     */
    public int RutaDiaria(String cCli, int iDE, int iDia) throws SQLException
    {
        int iRes = 0;
        String cQuery =  "SELECT fiOrdRuta FROM ORDRUT"+
                        " WHERE       ORDRUT.fcOrdCli = ?"+
                        " AND ORDRUT.fiOrdDE = " + String.format(Locale.getDefault(),"%03d",iDE)+
                        " AND ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d",iDia)+"'";
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
        if(rdr1.moveToFirst()) {
            do {
                iRes = rdr1.getInt(0);
            }
            while(rdr1.moveToNext());
        }
        rdr1.close();
        return iRes;
    }

    /**
     * Unlike the other lookups, cCodigo passes through MdShared.LPAD with width 10 before binding,
     * and DE and iRuta go into the SQL unformatted.
     */
    public OrdRutas Frecuencia(String cCodigo, int DE, int iRuta){
        OrdRutas ordruta;
        cCodigo=MdShared.LPAD(cCodigo,10);
        String cQuery= "Select * From OrdRut where fcOrdCli = ? and fiOrdDE = "+ DE +" and fiOrdRuta = "+ iRuta;
        Cursor cr = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
        if (cr.moveToFirst()){
            // Columns are read by position from Select *, so the OrdRut column order must match
            // the twelve OrdRutas constructor arguments. Only the first matching row is used.
            ordruta = new OrdRutas (cr.getInt(0),
                                    cr.getInt(1),
                                    cr.getInt(2),
                                    cr.getString(3),
                                    cr.getInt(4),
                                    cr.getString(5),
                                    cr.getString(6),
                                    cr.getString(7),
                                    cr.getString(8),
                                    cr.getString(9),
                                    cr.getString(10),
                                    cr.getInt(11) );
            cr.close();
            return ordruta;
        }
        else {
            // Returns null when nothing matches, so callers must check before use.
            cr.close();
            return null;
        }
    }

}
