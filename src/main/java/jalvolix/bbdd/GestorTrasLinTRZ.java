/*
 * Manages the traceability rows in TrasLinTRZ that belong to a recharge line: fiTrzlCod holds the
 * recharge number and fiTrzlLin the line number. Callers number a new row with LineaNEXT, test for
 * rows with HayTRZ, and delete all of a line's rows with AnulaLinea. LoteBloqueado checks the
 * line's lots against the Bloqueo table, and LineaTRZCompleta compares the quantities recorded per
 * lot with the line's expected totals. Each method works through the SQLiteDatabase handed to the
 * constructor and closes every cursor it opens.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpByRef;

public class GestorTrasLinTRZ {
    private SQLiteDatabase bd;

    public GestorTrasLinTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Takes the highest fiTrzlNum of the line and adds one. It returns 1 when the line has no
     * traceability rows.
     */
    public int LineaNEXT(int iNumRecarga, int iLinea) throws SQLException {
        int iNextLin = 0;
        String cQuery = "SELECT fiTrzlNum FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                + String.format(Locale.getDefault(), "%d", iNumRecarga)                      /* COD. RECARGA --> fiTrzlCod = fiTralNum */
                + " AND TrasLinTRZ.fiTrzlLin = "
                + String.format(Locale.getDefault(), "%d", iLinea)                           /* LINEA RECARGA --> fiTrzlLin = fiTralLin */
                + " ORDER BY fiTrzlCod, fiTrzlLin, fiTrzlNum DESC ";

        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            iNextLin = c.getInt(0);
        }
        c.close();
        return iNextLin + 1;
    }

    /**
     * Returns true when the line has at least one traceability row. The loop only repeats the same
     * assignment once for each row.
     */
    public boolean HayTRZ(int iNumRecarga, int iLinea) throws SQLException {
        boolean lRes = false;
        String cQuery = "SELECT fdTrzlCan FROM TRASLINTRZ WHERE TRASLINTRZ.fiTrzlCod = "
                + String.format(Locale.getDefault(), "%d", iNumRecarga)                          /* COD. RECARGA --> fiTrzlCod = fiTralNum */
                + " AND TrasLinTRZ.fiTrzlLin = "
                + String.format(Locale.getDefault(), "%d", iLinea);                              /* LINEA RECARGA ---> fiTrzlLin = fiTralLin */

        Cursor cursor = bd.rawQuery(cQuery, null);
        if (cursor.moveToFirst()) {
            do{
                lRes = true;
            }while (cursor.moveToNext());
        }
        cursor.close ();
        return lRes;
    }

    /**
     * Removes all traceability rows of the line at once, whatever their fiTrzlNum.
     */
    public void AnulaLinea(int iRecarga, int iNumLin) throws SQLException {
        //
        // Borro la Recarga TRZ
        //
        String cQuery ="DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                + String.format(Locale.getDefault(), "%d", iRecarga)
                + "  AND TrasLinTRZ.fiTrzlLin  = "
                + String.format(Locale.getDefault(), "%d", iNumLin);
         bd.execSQL(cQuery);
    }

    /**
     * Checks each non-blank lot of the line against Bloqueo for the given article and fiBloPres
     * value, passing the lot through MdShared.LPAD with 20. Rows with a blank lot are skipped.
     */
    public String LoteBloqueado(int iRecarga, int iLinea,  String cArt, int iPress) {
        //
        // funcion que devuelve el Lote si está bloqueado
        //
        String cRes = "";
        //
        String cQuery ="SELECT fcTrzlLote FROM TrasLinTRZ   WHERE TrasLinTRZ.fiTrzlCod = "
                + String.format(Locale.getDefault(), "%d", iRecarga)
                + "  AND TrasLinTRZ.fiTrzlLin  = "
                + String.format(Locale.getDefault(), "%d", iLinea);

        Cursor rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do{
                String cLote = rdr.getString(0);
                if (!(cLote.trim().equals(""))) {
                    String cQ = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress +" AND fcBloLote = ?";
                    Cursor rdr1 = bd.rawQuery(cQ, new String[]{String.valueOf(cArt), String.valueOf(MdShared.LPAD(cLote, 20))});
                    if (rdr1.moveToFirst()) {
                        do{
                            // If several lots are blocked, the last one found in cursor order is
                            // returned. An empty string means that no lot is blocked.
                            cRes = cLote;
                        }while (rdr1.moveToNext());
                    }
                    rdr1.close();
                }
            }while (rdr.moveToNext());
        }
        rdr.close ();
        return cRes;
    }

    /**
     * Compares the quantity and units summed over the line's lot rows with the expected totals
     * dCantiTot and dUndTot. It returns a TmpByRef that says whether the line is complete and how
     * much quantity and how many units are still missing.
     */
    public TmpByRef LineaTRZCompleta(int iRecarga, int iLinea, float dCantiTot, float dUndTot, float dSinTot, String cTipoArt, float dMulti, String cGesUnd) throws SQLException {

        boolean lCompleta = false;
        float dCantiResto = 0;
        float dSinResto = 0;
        float dCanSinLote = 0;
        float dUndResto = 0;
        int iNumSinLote = 0;

        //
        // localizo en Recargas de Trazabilidad la linea de Recarga o recargas
        //
        String cQuery ="SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan,  fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ   WHERE TrasLinTRZ.fiTrzlCod = "
                + String.format(Locale.getDefault(), "%d", iRecarga)
                + "  AND TrasLinTRZ.fiTrzlLin  = "
                + String.format(Locale.getDefault(), "%d", iLinea);

        Cursor rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
           do{
                String cLoteLeido = rdr.getString(5);
                // A blank lot marks a quantity recorded without a lot. If there are several such
                // rows, only the last row's quantity and fiTrzlNum are kept.
                if (cLoteLeido.trim().equals("")) {
                    dCanSinLote = rdr.getFloat(4);
                    if (cGesUnd.trim().equals("1")) {
                        rdr.getFloat(2);
                    }
                    iNumSinLote =rdr.getInt(1);
                } else {
                    // Lot quantities are added with MdShared.bSuma. Units are summed only when
                    // cGesUnd, once trimmed, is "1"; otherwise dUndResto stays 0, so the line can
                    // count as complete only when dUndTot is 0.
                    dCantiResto = MdShared.bSuma(dCantiResto, rdr.getFloat(4));
                    if (cGesUnd.trim().equals("1"))
                        dUndResto = MdShared.bSuma(dUndResto, rdr.getFloat(2));
                }
           }while (rdr.moveToNext());
        }
        rdr.close ();

        // The lot totals must equal the expected totals. They are summed in decimal, so lots in
        // tenths add up to the total exactly.
        if (dCantiResto== dCantiTot && dUndResto == dUndTot) {
            //
            // Si hay Cantidad sin lote y se va a anadir Material con Lote
            //
            if (dCantiResto == dCanSinLote) {
                // When the lot total also equals the quantity held without a lot, that lot-less
                // row, found by iNumSinLote, is deleted. Here the line number is padded to three
                // digits.
                cQuery ="DELETE FROM TrasLinTRZ WHERE   TrasLinTRZ.fiTrzlCod = "
                        + String.format(Locale.getDefault(), "%d", iRecarga)
                        + "  AND TrasLinTRZ.fiTrzlLin = "
                        + String.format(Locale.getDefault(), "%03d", iLinea)
                        + "  AND TrasLinTRZ.fiTrzlNum = "
                        + String.format(Locale.getDefault(), "%d", iNumSinLote);

                bd.execSQL(cQuery);
            }
            // A complete line reports nothing missing.
            dCantiResto = 0;
            dUndResto = 0;
            lCompleta = true;
        } else {
            // Otherwise the remainder is the total minus what the lots cover: a total of 10 with
            // lots of 4 and 3 leaves 3. Units are worked out this way only when cGesUnd is "1".
            dCantiResto = dCantiTot - dCantiResto;
            if (cGesUnd.trim().equals("1"))
                dUndResto = dUndTot - dUndResto;
        }

        TmpByRef oByRef = new TmpByRef(lCompleta, dCantiResto, dUndResto, dSinResto);

        return oByRef;
    }

}
