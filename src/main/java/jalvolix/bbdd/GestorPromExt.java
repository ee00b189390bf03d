/*
 * Looks up one PromExt row whose 24 key columns exactly equal the given arguments, and builds a
 * PromExt from it. The five string keys are bound as query parameters, and the nineteen numeric
 * keys are formatted into the SQL text. The result is null when no row matches. The database
 * handle is fixed at construction and is never closed here.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.PromExt;

public class GestorPromExt {

    private final SQLiteDatabase bd;

    // CONSTRUCTOR //////////////////////////////

    public GestorPromExt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public PromExt LeePromExt(String cArt, int iPres, int iDiv, int iFam, int iSub, int iGru, int iSecc, int iFab, int iMar, String cCli, int iDE, int iZon, int iCanal, int iEstab, int iRutRep, int iRutMov, int iAge, int iAgencia, String cTipolo, int iFide, int iVend, String cClaA, String cClaC, int iOrden) throws SQLException {
        String cQuery;
        PromExt promext;
        // The widths and padding only change how each number is written, not its value. For
        // example, iPres 12 with "%04d" becomes 0012, and iDiv 5 with "%3d" becomes "  5"; SQL
        // reads them as 12 and 5. Every condition is an equality, so no wildcard or range matching
        // takes place.
        cQuery = "SELECT * FROM PromExt WHERE PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(),"%04d", iPres) + " AND PromExt.fiPromDiv = " +
                String.format(Locale.getDefault(),"%3d", iDiv) + " AND PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(),"%3d", iSub) +
                " AND PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + " AND PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%3d", iSecc) +
                " AND PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%3d", iFab) + " AND PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMar) +
                " AND PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " AND PromExt.fiPromZona = " + String.format(Locale.getDefault(),"%3d", iZon) +
                " AND PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCanal) + " AND PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) +
                " AND PromExt.fiPromRutRep = " + String.format(Locale.getDefault(),"%3d", iRutRep) + " AND PromExt.fiPromRutMov = " + String.format(Locale.getDefault(),"%3d", iRutMov) +
                " AND PromExt.fiPromAge = " + String.format(Locale.getDefault(),"%3d", iAge) + " AND PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + 
                " AND PromExt.fcPromTipologia = ? AND PromExt.fiPromFide = " + String.format(Locale.getDefault(),"%3d", iFide) +
                " AND PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + " AND PromExt.fcPromClaseArt = ? AND PromExt.fcPromClaseCli = ?" +
                " AND PromExt.fiPromOrden = " + String.format(Locale.getDefault(),"%6d", iOrden);
        // Ordeno por clave.
         cQuery = cQuery + " ORDER BY fcPromArticulo ASC, fiPromPrese ASC, fiPromDiv ASC, fiPromFam ASC, fiPromSubfa ASC, fiPromGru ASC, fiPromSecc ASC, fiPromFab ASC, fiPromMarca ASC, " +
                 "fcPromCliente ASC, fiPromDirEnvio ASC, fiPromZona ASC, fiPromCanal ASC, fiPromEstab ASC, fiPromRutRep ASC, fiPromRutMov ASC, fiPromAge ASC, fiPromAgencia ASC, fcPromTipologia ASC, fiPromFide ASC, fiPromVendedor ASC";
        // The five values must stay in the order their placeholders appear in the text: article,
        // client, typology, article class, client class. Swapping them would silently compare
        // against the wrong columns. A null string is bound as the text "null" through
        // String.valueOf.
        Cursor crPRE = bd.rawQuery(cQuery, new String[]{String.valueOf(cArt), String.valueOf(cCli), String.valueOf(cTipolo), String.valueOf(cClaA), String.valueOf(cClaC)});
        // Intento leer el registro de la Tabla.
        if(crPRE.moveToFirst()) {
            // The 35 columns are read by position, so this argument order is tied to the PromExt
            // table layout. If duplicates match, only the first row in the ORDER BY sequence is
            // used.
            promext = new PromExt(
                    crPRE.getInt(0),
                    crPRE.getString(1),
                    crPRE.getInt(2),
                    crPRE.getInt(3),
                    crPRE.getInt(4),
                    crPRE.getInt(5),
                    crPRE.getInt(6),
                    crPRE.getInt(7),
                    crPRE.getInt(8),
                    crPRE.getInt(9),
                    crPRE.getString(10),
                    crPRE.getInt(11),
                    crPRE.getInt(12),
                    crPRE.getInt(13),
                    crPRE.getInt(14),
                    crPRE.getString(15),
                    crPRE.getString(16),
                    crPRE.getString(17),
                    crPRE.getInt(18),
                    crPRE.getFloat(19),
                    crPRE.getFloat(20),
                    crPRE.getFloat(21),
                    crPRE.getString(22),
                    crPRE.getInt(23),
                    crPRE.getString(24),
                    crPRE.getString(25),
                    crPRE.getInt(26),
                    crPRE.getInt(27),
                    crPRE.getInt(28),
                    crPRE.getString(29),
                    crPRE.getInt(30),
                    crPRE.getInt(31),
                    crPRE.getString(32),
                    crPRE.getInt(33),
                    crPRE.getInt(34));
            // Ahora Cierro.
            crPRE.close();
            return promext;
        }
        crPRE.close();
        // A null result means no promotion row has that exact key combination.
        return null;
    }

}
