/*
 * Keeps the AlmaWWTRZ table in step with stock movements, one row per article code, presentation
 * and lot, each holding a quantity, a unit count and a SinMulti figure. ActuAlmaTRZ applies one
 * line's outgoing and incoming amounts. AnulaLineaLotes walks the PedLinTRZ lot rows of an order
 * line and adds them back or takes them away. Both read the current row, adjust it, then delete it
 * when the quantity reaches zero, update it, or insert it with an ID from siguienteID.
 * leeAlmaWWTRZ returns one row as a bean, Acerado empties the table, and all work goes through the
 * single SQLiteDatabase given to the constructor.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.AlmaWWTRZ;
import jalvolix.beans.MdShared;

public class GestorAlmaWWTRZ {

    /**
     * Open database shared by every query here; the caller supplies it and this class never opens
     * or closes it.
     */
    private SQLiteDatabase bd;

    public GestorAlmaWWTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }


    /**
     * Returns one more than the highest fiWWTRZ_Ind. On an empty table MAX yields NULL, which
     * getInt reads as 0, so the first ID handed out is 1.
     */
    public int siguienteID() throws SQLException {
        int ultimaReca = 0;
        Cursor c = bd.rawQuery(
                "SELECT MAX(fiWWTRZ_Ind) FROM AlmaWWTRZ", null);
        if (c.moveToFirst())
        {  // Recoge el valor devuelto por la consulta
            ultimaReca = c.getInt(0);
            c.close();
        }
        return ultimaReca + 1;
    }

    /**
     * Deletes every row of AlmaWWTRZ; any exception from the delete is printed and swallowed, so
     * the caller is not told of it.
     */
    public void Acerado() throws SQLException
    {
        try {
            bd.delete("AlmaWWTRZ", null, null);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
        /**
         * Applies one movement to the row for cArti, iPres and cLote, and does nothing when the
         * lot is blank. The lot is padded to 20 characters with MdShared.LPAD so it matches stored
         * keys, while cArti is used as given. The new quantity is written with iDeciCan decimals,
         * and units and SinMulti with none.
         */
        public void ActuAlmaTRZ(String cArti, int iPres, String cLote,String cFecCad,String cFecCon,String cFecEnv,String cFecFab,float dCanSalida,float dUniSalida, float dSinSalida, String cRecu, float dCanEntrada,float dUniEntrada, float dSinEntrada, String cTipo, String cRecuAntes, int iDeciCan,String cAnula) throws SQLException
    {
        if (!cLote.trim().equals("")) {
            String cLote1 = MdShared.LPAD(cLote, 20);
            int iInd;
            float dCanYa = 0;
            float dUniYa = 0;
            float dSinYa = 0;
            boolean lYa = false;
            int iNum = 0;
            Object[] oArgs;
            // This first query only counts matches, to choose between update and insert. iPres
            // goes into the SQL as three digits, so 7 becomes 007, which SQLite still reads as the
            // number 7.
            String cQuery = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
            Cursor cursor = bd.rawQuery(cQuery, new String[]{String.valueOf(cArti), cLote1});
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (iNum != 0) lYa = true;
            if (lYa) {
                // If several rows share the key, the loop keeps the figures of the last one read.
                cQuery = "SELECT fdWWTRZCanti, fdWWTRZUnd, fdWWTRZSinMulti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
                cursor = bd.rawQuery(cQuery, new String[]{String.valueOf(cArti), cLote1});
                if (cursor.moveToFirst()) {
                    do {
                        dCanYa = cursor.getFloat(0);
                        dUniYa = cursor.getFloat(1);
                        dSinYa = cursor.getFloat(2);
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
            // Outgoing amounts count when cRecu is R: they are added for type D and subtracted
            // otherwise. Incoming amounts then count the opposite way when cRecuAntes is R.
            // Example for type D: stored 10, dCanSalida 3, dCanEntrada 2 gives 10 + 3 - 2 = 11.
            if (cRecu.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dSinYa = dSinYa + dSinSalida;
                    dCanYa = dCanYa + dCanSalida;
                    dUniYa = dUniYa + dUniSalida;
                } else {
                    dSinYa = dSinYa - dSinSalida;
                    dCanYa = dCanYa - dCanSalida;
                    dUniYa = dUniYa - dUniSalida;
                }
            }
            if (cRecuAntes.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dCanYa = dCanYa - dCanEntrada;
                    dUniYa = dUniYa - dUniEntrada;
                    dSinYa = dSinYa - dSinEntrada;
                } else {
                    dCanYa = dCanYa + dCanEntrada;
                    dUniYa = dUniYa + dUniEntrada;
                    dSinYa = dSinYa + dSinEntrada;
                }
            }
            if (lYa) {
                // Only the quantity decides removal, by exact float equality; any units or
                // SinMulti left over go with the row.
                if (dCanYa == 0) {
                    cQuery = "DELETE FROM AlmaWWTRZ  WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
                    oArgs = new Object[]{String.valueOf(cArti), cLote1};
                } else {
                    // Besides the three amounts, the update overwrites the four date columns with
                    // the values passed in.
                    cQuery = "UPDATE AlmaWWTRZ SET fdWWTRZCanti = " + FloatToString(dCanYa, iDeciCan) + ", fdWWTRZUnd = " + FloatToString(dUniYa, 0) + ", fdWWTRZSinMulti = " + FloatToString(dSinYa, 0) + ", fcWWTRZFecCad = ?,fcWWTRZFecCon = ?,fcWWTRZFecEnv = ?,fcWWTRZFecFab = ? WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
                    oArgs = new Object[]{String.valueOf(cFecCad), String.valueOf(cFecCon), String.valueOf(cFecEnv), String.valueOf(cFecFab), String.valueOf(cArti), cLote1};
                }
                bd.execSQL(cQuery, oArgs);
            } else {
                // A new row starts from zero, so it holds just this movement's net amounts. It is
                // inserted even when that net is zero, and fcWWTRZOtros, fcWWTRZLoteInt and
                // fcWWTRZFecAlta are left empty.
                iInd = siguienteID();
                String cQ = "INSERT INTO AlmaWWTRZ( fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (" + String.format(Locale.getDefault(), "%d", iInd) + ",?," + String.format(Locale.getDefault(), "%03d", iPres) + ",?,?,?,?,?,'',"
                        + FloatToString(dUniYa, 0) + ","
                        + FloatToString(dSinYa, 0) + ","
                        + FloatToString(dCanYa, iDeciCan) + ",'','')";
                bd.execSQL(cQ, new Object[]{String.valueOf(cArti), cLote1, String.valueOf(cFecCad), String.valueOf(cFecCon), String.valueOf(cFecEnv), String.valueOf(cFecFab)});
            }
        }
    }

    /**
     * Gives iDeci decimals with a dot, whatever the device locale. 2.5 with 2 becomes "2.50"
     * rather than "2,50", which would break the SQL list it is pasted into.
     */
    private String FloatToString(float dValor,int iDeci)
    {
        // With zero decimals the value is rounded half up, so units of 2.5 are written as 3.
        String cCanti = String.format(Locale.getDefault(),"%." + iDeci + "f",dValor).replace(",",".");
        return cCanti;
    }

    /**
     * Replays or reverses the lot movements of one order line: cTipo V adds each lot's amounts
     * back to AlmaWWTRZ, and any other type subtracts them. iLin and iSubLin select the PedLinTRZ
     * rows, and inside the loop they are overwritten by each row's own line and subline.
     */
    public void AnulaLineaLotes(String cPedido, int iEje ,String cSer,int iCen,int iTer,float dNum,String cTipo,int iLin,int iSubLin,int iDeciCan) throws SQLException
    {
        int iPress = 0;
        String cArticulo = "";
        String cRecupe = "";
        int iInd;
        float dCan = 0;
        float dUnd = 0;
        float dSin = 0;
        String cLote = "";
        String ccNumMul = "";
        String cNumM="";
        String cUbic = "";
        // dNum is written with %f and any comma turned into a dot, so 12 becomes 12.000000 under
        // every locale. Rows are handled in fiTRZNum order.
        String cQuery = "SELECT * FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje) + "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen) + "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", iLin) + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%03d", iSubLin) + " ORDER BY fiTRZNum ";
        Cursor rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
        if (rdr.moveToFirst()) {
            do {
                // Columns are read by position from SELECT *, so these indexes depend on
                // PedLinTRZ's column order.
                iLin = rdr.getInt(7);
                iSubLin = rdr.getInt(8);
                // Looks up the article, presentation and recovery flag of the order line; with
                // several matches the last one read wins.
                String cQ = "SELECT fcArticulo, fiPress, fcRecu FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) + "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen) + "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) + "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + "  AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(), "%03d", iLin) + "  AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%03d", iSubLin);
                Cursor c1 = bd.rawQuery(cQ, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
                if (c1.moveToFirst()) {
                    do {
                        cArticulo = c1.getString(0);
                        iPress = c1.getInt(1);
                        cRecupe = c1.getString(2);
                    } while (c1.moveToNext());

                }
                c1.close();
                dCan = rdr.getFloat(12);
                dUnd = rdr.getFloat(10);
                dSin = rdr.getFloat(11);
                // Padded to 20 characters to match the lot keys written by ActuAlmaTRZ.
                cLote = MdShared.LPAD(rdr.getString(13), 20);
                cUbic = rdr.getString(14);
                ccNumMul = rdr.getString(15);
                cNumM = rdr.getString(16);
                cNumM = rdr.getString(17);
                // Only lines flagged R with an article other than *** change stock.
                if (cRecupe.trim().equals("R")) {
                    if (!cArticulo.trim().equals("***")) {

                        cQuery = "SELECT fdWWTRZCanti, fdWWTRZUnd, fdWWTRZSinMulti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
                        Cursor c11 = bd.rawQuery(cQuery, new String[]{cArticulo, cLote});
                        if (c11.moveToFirst()) {
                            do {
                                float dCanActu = c11.getFloat(0);
                                float dUndActu = c11.getFloat(1);
                                float dSinActu = c11.getFloat(2);
                                if (cTipo.trim().equals("V")) {
                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                    dSinActu = dSinActu + dSin;
                                } else {
                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                    dSinActu = dSinActu - dSin;
                                }

                                // As in ActuAlmaTRZ, a quantity of exactly zero removes the row;
                                // an update here leaves the date columns as they were.
                                if (dCanActu == 0) {
                                    cQuery = "DELETE FROM AlmaWWTRZ  WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + "  AND AlmaWWTRZ.fcWWTRZLote = ?";
                                } else {
                                    cQuery = "UPDATE AlmaWWTRZ SET fdWWTRZCanti = " + FloatToString(dCanActu, iDeciCan) + ", fdWWTRZUnd = " + FloatToString(dUndActu, 0) + ", fdWWTRZSinMulti = " + FloatToString(dSinActu, 0) + "  WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", iPress) + "  AND AlmaWWTRZ.fcWWTRZLote = ?";
                                }
                                bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                            } while (c11.moveToNext());
                        } else {
                            // With no row yet, the stored figures count as zero. Type V creates
                            // the lot with the line's amounts, and other types create it negative,
                            // so 4 units become -4. Nothing is inserted when the quantity comes to
                            // zero, and all date fields start empty.
                            float dCanActu = 0;
                            float dUndActu = 0;
                            float dSinActu = 0;
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUnd;
                                dCanActu = dCan;
                                dSinActu = dSin;
                            } else {
                                dUndActu = 0 - dUnd;
                                dCanActu = 0 - dCan;
                                dSinActu = 0 - dSin;
                            }
                            if (dCanActu != 0) {
                                iInd = siguienteID();
                                cQuery = "INSERT INTO AlmaWWTRZ( fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (" + String.format(Locale.getDefault(), "%d", iInd) + ",?," + String.format(Locale.getDefault(), "%03d", iPress) + ",?,'','','','',''," + FloatToString(dUndActu, 0) + "," + FloatToString(dSinActu, 0) + "," + FloatToString(dCanActu, iDeciCan) + ",'','')";
                                bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                            }
                        }
                        c11.close();
                    }
                }
            } while (rdr.moveToNext());

        }
        rdr.close();
    }

    /**
     * Looks up one row by code, presentation and lot, padding the code to 15 and the lot to 20
     * characters, and returns null when none matches. Only the first match is read, and the bean
     * is filled from columns 0 to 13 in table order, so it depends on that layout.
     */
    public AlmaWWTRZ leeAlmaWWTRZ(String cCodigo, int iPress,String cLote) throws SQLException {
        AlmaWWTRZ ALM = null;
        String cCodigo1 = MdShared.LPAD(cCodigo, 15);
        String cLote1 = MdShared.LPAD(cLote, 20);
        String cQuery = "SELECT * FROM ALMAWWTRZ WHERE fcWWTRZCodigo= ? AND fiWWTrzPres = " + iPress + " AND fcWWTRZLote = ?";
        Cursor crALM = bd.rawQuery(cQuery, new String[]{cCodigo1, cLote1});
        if (crALM.moveToFirst()) {
            ALM = new AlmaWWTRZ(crALM.getInt(0),crALM.getString(1),crALM.getInt(2),crALM.getString(3),crALM.getString(4),crALM.getString(5),crALM.getString(6),crALM.getString(7),crALM.getString(8),crALM.getFloat(9),crALM.getFloat(10),crALM.getFloat(11),crALM.getString(12),crALM.getString(13));
            crALM.close();
        }
        else
        {
            crALM.close();
        }

        return ALM;
    }
}
