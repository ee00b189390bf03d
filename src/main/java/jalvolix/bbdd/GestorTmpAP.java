/*
 * Manages the TmpAP working table used while applying promotions. Acerado empties it, CargaDef
 * fills it from the AGPROMOSADEF rows of one grouping with scaled quantities, and ActualizaTmpAP
 * adds single rows. SumaCanLin and SumaCanObliLin total the fdTmpAPCan quantities of matching
 * rows, and siguienteID gives one past the highest fiTmpAP_ind. Reads on TmpAP take columns by
 * position, with column 7 as the quantity, so the table's column order matters.
 */
package jalvolix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

import jalvolix.beans.MdShared;

public class GestorTmpAP {
    private SQLiteDatabase bd;
    /**
     * Used only as the Context for the error toast in ActualizaTmpAP.
     */
    Activity activity;

    public GestorTmpAP(SQLiteDatabase bd,Activity a) {
        this.bd = bd;
        this.activity = a;
    }

    public void Acerado() throws SQLException {
        try {
            // Deletes every row. Any error is printed and swallowed, so a failed clear is only
            // logged and the caller carries on.
            bd.delete("TmpAP",null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int siguienteID() throws SQLException {
        int ultimoPed = 0;
        // The aggregate query yields one row, and the result is the highest fiTmpAP_ind plus one,
        // so 7 gives 8.
        Cursor c = bd.rawQuery("SELECT MAX(fiTmpAP_ind) FROM TmpAP",null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        ultimoPed = ultimoPed + 1;
        return ultimoPed;
    }


    /*
        Carga los AnexoTipoPromo definitivos de la agrupación
        que se recibe, multiplicando la cantidad por iVeces
     */
    public void CargaDef(String cAgCod, int iVeces) {

        // iNum starts at 1 on every call and does not consult siguienteID. Loaded rows therefore
        // get indexes 1, 2, 3 in cursor order, whatever TmpAP already holds.
        int iNum = 0;
        String cQuery, cQ = "";
        cQuery = "SELECT * FROM AGPROMOSADEF WHERE trim(FCAGPDFAGRUPACION) = ? ";
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{String.valueOf(cAgCod)});
        try {
            if (rdr1.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                    // Source columns 2 to 10 fill fcTmpAPTiL through fdTmpAPCanMax in order, and
                    // column 12 fills fdTmpAPDto. Column 11 is skipped and fcTmpAPTipoDto is
                    // always '%'. Only the quantity from column 8 is scaled: 2.5 with iVeces 3 is
                    // written as 7.500000, with any locale comma turned into a dot.
                    cQ = "INSERT INTO TmpAP(fiTmpAP_ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSul, fcTmpAPCod, fiTmpAPPress,  fcTmpAPTiC, fdTmpAPCan, fiTmpAPSub, fdTmpAPCanMax, fcTmpAPTipoDto, fdTmpAPDto ) VALUES ("
                            + String.format(Locale.getDefault(), "%d",iNum) + ",?,"
                            + rdr1.getInt(3) + "," +
                            rdr1.getInt(4) + ",?,"
                            + rdr1.getInt(6) + ",?,"
                            + String.format(Locale.getDefault(), "%f",rdr1.getFloat(8)*iVeces).replace(",",".") + ","
                            + rdr1.getInt(9) + "," + String.format(Locale.getDefault(), "%f",rdr1.getFloat(10)).replace(",",".") + ",'%'," + String.format(Locale.getDefault(), "%f",rdr1.getFloat(12)).replace(",",".")
                            + ")";
                    // The three placeholders take, in order, column 2 trimmed, column 5 as stored,
                    // and column 7 trimmed.
                    bd.execSQL(cQ, new Object[]{rdr1.getString(2).trim(), String.valueOf(rdr1.getString(5)), rdr1.getString(7).trim()});
                    rdr1.getString(2).trim().equals("O");
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
            rdr1.close();
            throw new SQLException("CargaDef - " + e.getMessage(), e);
        }
    }


    /*
        A partir de la línea y el código de tipo de línea
        se totalizan las cantidades de esa línea y código
     */
    public float SumaCanLin(String cTiL, int iLinea) {
        String cQuery;
        float dRes = 0f;
        // Adds fdTmpAPCan (column 7) of every row with the given line and the given fcTmpAPTiL,
        // both sides trimmed. No match gives 0.
        cQuery = "SELECT * FROM TmpAP WHERE trim(fcTmpAPTiL) = ? AND fiTmpAPLin = " + iLinea;
        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{cTiL.trim()});
        try {
            if (rdr1.moveToFirst()) {
                do {
                    dRes = dRes + rdr1.getFloat(7);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
            // Errors are swallowed, and whatever was summed before them is returned.
            rdr1.close();
        }
        return dRes;
    }


    /*
        Se recibe la línea del artículo para el que hay que
        revisar los obligatorios de cada línea de promoción
     */
    public float SumaCanObliLin(String cTipoCodigo, String cTipoLinea, int iLinea, String cArtiTmp, int iPressTmp, String cCodigo, int iPress) {
        float dCan = 0f;
        String cQuery;
        // Candidates already share line type, line, article and presentation iPressTmp. So in the
        // ART case a row counts only when iPress equals iPressTmp.
        cQuery = "SELECT * FROM TmpAP WHERE trim(fcTmpAPTiL) = ? AND fiTmpAPLin = " + iLinea +
                 " AND trim(fcTmpAPCod) = ? AND fiTmpAPPress = " + iPressTmp;
        String cQ2;
        boolean lOK;
        // Both texts are trimmed before binding so they can match the trimmed columns: cTipoLinea
        // is compared with fcTmpAPTiL and cArtiTmp with fcTmpAPCod.
        Cursor c, rdr2 = bd.rawQuery(cQuery, new String[]{cTipoLinea.trim(), cArtiTmp.trim()});
        try {
            if (rdr2.moveToFirst()) {
                do {
                    lOK = false;
                    // ART compares code and presentation directly. CLA looks for the code in
                    // VinClases under class cCodigo. FAM, GRU, MAR, SEC and FAB compare the
                    // matching ARTICULOS column with cCodigo parsed by MdShared.StringToInteger.
                    // Any other cTipoCodigo adds nothing.
                    switch (cTipoCodigo) {
                        case "ART":
                            if (rdr2.getString(4).trim().equals(cCodigo.trim()) && rdr2.getInt(5) == iPress ) {
                                lOK = true;
                            }
                            break;
                        case "CLA":
                            // The row's code (column 4) is bound to fcVClaCodigo and its
                            // presentation (column 5) to fiVClaMas, with type 'ART' and class
                            // cCodigo. The existence of any such row is enough.
                            cQ2 = "SELECT * FROM VinClases WHERE fcVClaTipo = 'ART' AND trim(fcVClaClase) = ?"
                                    + " AND fcVClaCodigo = ? and fiVClaMas =" + rdr2.getInt(5) ;
                            c = bd.rawQuery(cQ2, new String[]{cCodigo.trim(), String.valueOf(rdr2.getString(4))});
                            if (c.moveToFirst()) {
                                lOK = true;
                            }
                            c.close();
                            break;
                        case "FAM":
                            // Only the first ARTICULOS row for this code and presentation is
                            // checked. An article missing from ARTICULOS leaves lOK false, and the
                            // same holds for the GRU, MAR, SEC and FAB cases.
                            cQ2 = "SELECT fiArtFam FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + rdr2.getInt(5);
                            c = bd.rawQuery(cQ2, new String[]{String.valueOf(rdr2.getString(4))});
                            if (c.moveToFirst()) {
                                if (c.getInt(0) == MdShared.StringToInteger(cCodigo)) {
                                    lOK = true;
                                }
                            }
                            c.close();
                            break;
                        case "GRU":
                            cQ2 = "SELECT fiArtGru FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + rdr2.getInt(5);
                            c = bd.rawQuery(cQ2, new String[]{String.valueOf(rdr2.getString(4))});
                            if (c.moveToFirst()) {
                                if (c.getInt(0) == MdShared.StringToInteger(cCodigo)) {
                                    lOK = true;
                                }
                            }
                            c.close();
                            break;
                        case "MAR":
                            cQ2 = "SELECT fiArtMar FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + rdr2.getInt(5);
                            c = bd.rawQuery(cQ2, new String[]{String.valueOf(rdr2.getString(4))});
                            if (c.moveToFirst()) {
                                if (c.getInt(0) == MdShared.StringToInteger(cCodigo)) {
                                    lOK = true;
                                }
                            }
                            c.close();
                            break;
                        case "SEC":
                            cQ2 = "SELECT fiArtSecc FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + rdr2.getInt(5);
                            c = bd.rawQuery(cQ2, new String[]{String.valueOf(rdr2.getString(4))});
                            if (c.moveToFirst()) {
                                if (c.getInt(0) == MdShared.StringToInteger(cCodigo)) {
                                    lOK = true;
                                }
                            }
                            c.close();
                            break;
                        case "FAB":
                            cQ2 = "SELECT fiArtFab FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + rdr2.getInt(5);
                            c = bd.rawQuery(cQ2, new String[]{String.valueOf(rdr2.getString(4))});
                            if (c.moveToFirst()) {
                                if (c.getInt(0) == MdShared.StringToInteger(cCodigo)) {
                                    lOK = true;
                                }
                            }
                            c.close();
                            break;
                    }
                    // Each qualifying row contributes its fdTmpAPCan, so quantities 2 and 3 on two
                    // matching rows give 5.
                    if (lOK) {
                        dCan = dCan + rdr2.getFloat(7);
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            // A failure, including one inside an inner lookup, is swallowed and the partial total
            // is returned.
            rdr2.close();
        }
        return dCan;
    }


    /*
        Se actualiza la TmpAP por el AnexoTipoPromo que
        se ha aplicado
     */
    public void ActualizaTmpAP(int ind, String cTipoL, int iLin, int iSubLin, String cCodigo, int iPres, String cTipoC, float dCan, String cTdt, float dDto, float Sub) {
        try {
            // Unlike CargaDef, this insert does not set fdTmpAPCanMax. Only dCan goes through %f
            // with the comma swap; Sub and dDto are concatenated with Java's default float text,
            // which always uses a dot.
            String cQ = "INSERT INTO TmpAP(fiTmpAP_ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSul, fcTmpAPCod, fiTmpAPPress,  fcTmpAPTiC, fdTmpAPCan, fiTmpAPSub, fcTmpAPTipoDto, fdTmpAPDto ) VALUES ("
                    + String.format(Locale.getDefault(), "%d", ind) + ",?,"
                    + iLin + "," +
                    iSubLin + ",?,"
                    + iPres + ",?,"
                    + String.format(Locale.getDefault(), "%f", dCan).replace(",",".") + ","
                    + Sub + ",?," + dDto
                    + ")";
            // The four placeholders take cTipoL, cCodigo, cTipoC and cTdt in that order. Because
            // String.valueOf is applied, a null argument is stored as the text "null".
            bd.execSQL(cQ, new Object[]{String.valueOf(cTipoL), String.valueOf(cCodigo), String.valueOf(cTipoC), String.valueOf(cTdt)});
        } catch ( Exception e) {
            // Failures are not rethrown: the message is shown briefly as a toast on activity, and
            // the row is simply not added.
            Toast.makeText(activity,"ActualizaTmpAP - "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
}
