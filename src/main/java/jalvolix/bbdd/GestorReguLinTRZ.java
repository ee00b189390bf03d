package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpByRef;

/**
 * Lot traceability rows for regularisation lines, keyed by line (fiTrzuLin) and row number
 * (fiTrzuNum).
 */
public class GestorReguLinTRZ {

    // PROPERTIES ///////////////////////////////

    private SQLiteDatabase bd;

    // CONSTRUCTOR //////////////////////////////

    public GestorReguLinTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    // Obtengo la siguiente línea de una REGULINTRZ
    public int LineaNEXT (int iLinea) throws SQLException {
        int iNextLin = 0;
        // Takes the highest fiTrzuNum of the line and adds one. With no rows for the line it
        // returns 1.
        String cQuery = "SELECT fiTrzuNum FROM ReguLinTRZ WHERE   ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", iLinea) + " ORDER BY fiTrzuCod, fiTrzuLin, fiTrzuNum DESC ";
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            iNextLin = c.getInt(0);
        }
        c.close();
        return iNextLin + 1;
    }

    // Comprobamos si hay trazabilidad en Regularización de Inventario.
    public boolean HayTRZ(int iLinea) throws SQLException {
        boolean lRes = false;
        // SQLite ignores case in table names, so REGULINTRZ is the same table.
        String cQuery = "SELECT fdTrzuCan FROM REGULINTRZ WHERE  ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", iLinea);
        Cursor c = bd.rawQuery(cQuery, null);
        // Buscamos si existe algún registro.
        if (c.moveToFirst()) { //Hay registros de trazabilidad.
            do {
                lRes = true;
            } while (c.moveToNext());
        }
        // Cerrar el cursor.
        c.close();
        return lRes;
    }


    // Borro las líneas de trazabilidad de una línea.
    public void AnulaLinea(int iNumLin) throws SQLException {
        // Removes every trace row of the line, with or without a lot.
        String cQuery = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin  = " + String.format(Locale.getDefault(), "%d", iNumLin);
        bd.execSQL(cQuery);
    }

    /**
     * Decides whether the lots entered cover a line's totals. Rows with a blank lot are left out
     * of the sums, and only the last such row's quantity and number are kept. Units are summed
     * only when cGesUnd is "1"; otherwise they stay 0, and completeness then needs dUndTot to be
     * 0.
     */
    public TmpByRef LineaTRZCompleta(int iLinea, float dCantiTot, float dUndTot, float dSinTot, String cTipoArt, float dMulti, String cGesUnd) throws SQLException {
        // Trabajo con la cantidad.
        boolean lCompleta = false;
        float dCantiResto = 0;
        float dSinResto = 0;
        float dCanSinLote = 0;
        float dUndResto = 0;
        String cLoteLeido;
        int iNumSinLote = 0;
        // Primero necesito conocer lo informado (todo menos Sin Estandar/Especial).
        String cQuery = "SELECT fiTrzuLin, fiTrzuNum, fdTrzuUnd, " +
                "fdTrzuSinMulti, fdTrzuCan,  fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab  FROM ReguLinTRZ   " +
                "WHERE ReguLinTRZ.fiTrzuLin  = " + String.format(Locale.getDefault(), "%d", iLinea);
        Cursor rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                // Lote cargado/leído del cursor.
                cLoteLeido = rdr.getString(5);
                // Blank means the lot is not yet assigned. A NULL lot column would make trim()
                // throw.
                if (cLoteLeido.trim().equals("")) { //Falta de asignar, no intervendrá en los cálculos para el Resto.
                    // Cantidad sin lote informada en MSD.
                    dCanSinLote = rdr.getFloat(4);
                    if (cGesUnd.trim().equals("1")) {
                        rdr.getFloat(2);
                    }
                    // Número de registro de este cargado.
                    iNumSinLote = rdr.getInt(1);
                } else { //Cantidad localizada. Acumulo.
                    dCantiResto = MdShared.bSuma(dCantiResto, rdr.getFloat(4));
                    if (cGesUnd.trim().equals("1")) {
                        dUndResto = MdShared.bSuma(dUndResto, rdr.getFloat(2));
                    }
                }
            } while (rdr.moveToNext());
        }
        // Cerrar el cursor.
        rdr.close();
        // Ya tengo todo el proceso recorrido.
        if (dCantiResto == dCantiTot && dUndResto == dUndTot) {// Hay tantos como el total.
                /* Ahora lo trato si tengo o no cantidad sin lote localizada y si se ha leido nada, borro la Línea
                en Trazabilidad. */
            // Hay que borrar la línea sin lote asignado, no hay más "pendiente" de leer.
            if (dCantiResto == dCanSinLote) {
                // When the line is complete and the lot total equals the blank-lot quantity, that
                // blank row is deleted.
                cQuery = "DELETE FROM ReguLinTRZ WHERE   ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%03d", iLinea) +
                        "  AND ReguLinTRZ.fiTrzuNum = " + String.format(Locale.getDefault(),"%d", iNumSinLote);
                // Ejecuto.
                bd.execSQL(cQuery);
            }
            // Traspaso la decisión.
            dCantiResto = 0;
            dUndResto = 0;
            // When the line is complete, both remainders are returned as 0.
            lCompleta = true;
        }
        else {
            // When incomplete, returns what is still missing: a total of 10 with lots of 4 and 3
            // gives 3. Completeness uses exact float equality, so 10 against 9.9999 counts as
            // incomplete.
            dCantiResto = dCantiTot - dCantiResto;
            if (cGesUnd.trim().equals("1")) {
                dUndResto = dUndTot - dUndResto;
            }
        }
        // Salgo con la decisión tomada.
        TmpByRef oByRef = new TmpByRef(lCompleta, dCantiResto, dUndResto, dSinResto);
        return oByRef;
    }



}
