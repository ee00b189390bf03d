/*
 * Keeps the AlmaWW stock table in step with order lines. Its rows are keyed by article code,
 * presentation and DOS value, and each holds a quantity and a unit count. ActuAlmaWW applies one
 * line change and then updates the row or inserts a new one. SubLineas and SubLineasEsca walk the
 * sublines of one PedidosLin order and move their quantities on rows that already exist. Acerado
 * empties the table and leeAlmaWW reads one row. All amounts are written through FloatToString, so
 * they use a dot whatever the locale.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.AlmaWW;
import jalvolix.beans.MdShared;

public class GestorAlmaWW {

    private SQLiteDatabase bd;

    public GestorAlmaWW(SQLiteDatabase bd){

        this.bd = bd;
    }

    /**
     * Uses the same MAX plus one scheme as the other index helpers; an empty table gives 1.
     */
    public int siguienteID() throws SQLException {

        int ultimaReca=0;

        Cursor c  = bd.rawQuery("SELECT MAX(fiWW_Ind) FROM AlmaWW",null);

        if (c.moveToFirst()) {

            ultimaReca = c.getInt(0);
            c.close();
        }

        return ultimaReca + 1;

    }

    /**
     * Deletes every row of AlmaWW. Any exception is printed and not passed on, so a caller cannot
     * tell whether rows remain.
     */
    public void Acerado() throws SQLException{

        try {
            bd.delete ("AlmaWW", null, null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * cCodigo goes through MdShared.LPAD with width 15 before binding, while iPress is written
     * into the text as a plain integer. Returns null when no row matches.
     */
    public AlmaWW leeAlmaWW(String cCodigo,int iPress,String cDos) throws SQLException{
        String cQuery = "SELECT * FROM ALMAWW WHERE fcWWCod= ? " +
                "AND fiWWPres = " + iPress + " AND fcWWDOS = ?";


        Cursor crALM = bd.rawQuery(cQuery, new String[]{MdShared.LPAD(cCodigo,15), cDos});

        if (crALM.moveToFirst()) {

            AlmaWW almaww = new AlmaWW(crALM.getInt(0), crALM.getString(1), crALM.getInt(2), crALM.getString(3),crALM.getFloat(4), crALM.getFloat(5));

            crALM.close();

            return almaww;

        } else {
            crALM.close();
            return null;
        }

    }

    /**
     * Reads the current quantity and units of the row for cArti, iPres and cDOS, adjusts them and
     * writes them back. When several rows match, the last one read supplies the index and the
     * starting amounts. cArti is bound exactly as given, without the padding that leeAlmaWW
     * applies.
     */
    public void ActuAlmaWW(String cArti, int iPres, String cDOS, float dCanSalida, float dUniSalida, String cRecu,
                           float dCanEntrada,float dUniEntrada, String cTipo, String cRecuAntes, int iDeciCan) throws SQLException {

        float    dCanYa = 0, dUniYa = 0;
        int     iInd = 0;
        boolean lYa = false;

        String cQuery = "SELECT * FROM AlmaWW " +
                "WHERE AlmaWW.fcWWCod = ? " +
                "AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d",iPres) + " " +
                "AND AlmaWW.fcWWDOS = ?";

        Cursor rdr1 = bd.rawQuery(cQuery, new String[]{cArti, cDOS});
        try {

            if (rdr1.moveToFirst()) {
                do {
                    lYa = true;

                    iInd = rdr1.getInt(0);
                    dCanYa = rdr1.getFloat(4);
                    dUniYa = rdr1.getFloat(5);

                } while (rdr1.moveToNext());
            }

            rdr1.close();

            // When cRecu is R, type D adds the salida amounts and any other type subtracts them; a
            // row at 10 with type D and salida 3 becomes 13.
            if (cRecu.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dCanYa += dCanSalida;
                    dUniYa += dUniSalida;
                } else {
                    dCanYa -= dCanSalida;
                    dUniYa -= dUniSalida;
                }
            }

            // cRecuAntes works the other way round with the entrada amounts. Continuing with type
            // D, an entrada of 2 takes 13 back to 11. So starting at 10 with both flags R the
            // result is 10 + 3 - 2 = 11.
            if (cRecuAntes.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dCanYa -= dCanEntrada;
                    dUniYa -= dUniEntrada;
                } else {
                    dCanYa += dCanEntrada;
                    dUniYa += dUniEntrada;
                }
            }

            // Amounts are written with their decimals and a dot, e.g. 11.5 with 2 becomes "11.50".
            if (lYa) {
                    // Only the quantity uses iDeciCan decimals; units are written with 0, so a
                    // unit total of 4.6 is stored as 5.
                    String cQ ="UPDATE AlmaWW SET fdWWCan = " + FloatToString(dCanYa, iDeciCan)
                                + ", fdWWUni = " + FloatToString(dUniYa, 0)
                                + " WHERE AlmaWW.fiWW_Ind = " + iInd;

                    bd.execSQL(cQ);

            } else {
                    // When no row matched, the amounts start from 0 and a new index comes from
                    // siguienteID. So type D with salida 3 and no earlier row inserts a quantity
                    // of 3.
                    iInd = siguienteID();
                    String cQ =  "INSERT INTO AlmaWW(fiWW_Ind, fcWWCod, fiWWPres, fcWWDOS, fdWWCan, fdWWUni) VALUES (" +
                            String.format(Locale.getDefault(), "%d", iInd) + ",?," +
                            String.format(Locale.getDefault(), "%03d", iPres) + ",?," +
                            FloatToString(dCanYa, iDeciCan) + "," + FloatToString(dUniYa, 0) + ")";

                    // Code and DOS are bound, while index, presentation and amounts are in the
                    // text, with the presentation as three digits.
                    bd.execSQL(cQ, new Object[]{cArti, cDOS});

            }

        } catch (Exception e) {
            // Errors from the lookup, the update or the insert end here; the cursor is closed and
            // the error is rethrown to the caller.
            rdr1.close();
            throw e;
        }

    }

    /**
     * Walks the PedidosLin lines of the order given by cPedido, iEje, cSer, iCen, iTer and dNum.
     * Only lines whose fiSubLinea is not '  0' and whose fcClaveLP is empty are read. Their
     * quantities are moved in AlmaWW for DOS cDOS. Rows are only updated here, so an article with
     * no AlmaWW row is left as it is.
     */
    public void SubLineas(String cPedido,int iEje, String cSer, int iCen, int iTer, float dNum, String cAccion, String cTipo, String cDOS, int iDeciCan) throws SQLException  {

        String cArticulo,cRecupe;
        int iPress,iID;
        float dCan,dUnd;
        float dCanActu, dUndActu;

        // Numbers use the same fixed widths and %f-with-dot form as the order lookup in
        // ExiHojaRuta, e.g. dNum 7 becomes 7.000000.
        String cQuery= "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fcClaveLP FROM PedidosLin " +
                        "WHERE PedidosLin.fcPed = ? " +
                        "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",iEje) + " "  +
                        " AND PedidosLin.fcSer = ? " +
                        "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d",iCen) + " "  +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d",iTer) + " "  +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f",dNum).replace(",",".") + " "  +
                        " AND PedidosLin.fiSubLinea <> '  0' " +
                        "  AND PedidosLin.fcClaveLP = ''";

        Cursor rdr = bd.rawQuery(cQuery, new String[]{cPedido, cSer});

        if (rdr.moveToFirst()) {
            do {
                cArticulo = rdr.getString(0);
                iPress = rdr.getInt(1);
                dCan = rdr.getFloat(2);
                // fiUnd is read as an int and held in a float for the arithmetic below.
                dUnd = rdr.getInt(3);
                cRecupe = rdr.getString(4);
                // A line takes part when fiOfeTip is 3 or 7, when fiPrETipo is 3, 7 or 12, or when
                // fcClaveLP is not blank. Even then it counts only if fcRecu is R.
                if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7 || rdr.getInt(6) == 3 || rdr.getInt(6) == 7 || rdr.getInt(6) == 12 || !rdr.getString(7).trim().equals("")) {
                    if (cRecupe.trim().equals("R")) {

                        String cQ = "SELECT fiWW_Ind, fdWWCan, fdWWUni FROM AlmaWW " +
                                "WHERE AlmaWW.fcWWCod = ? " +
                                "AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                "AND AlmaWW.fcWWDOS = ?";

                        Cursor rdr1 = bd.rawQuery(cQ, new String[]{cArticulo, cDOS});

                        if (rdr1.moveToFirst()) {
                            do {
                                iID = rdr1.getInt(0);
                                dCanActu = rdr1.getFloat(1);
                                dUndActu = rdr1.getFloat(2);

                                // With action + and type V the line is subtracted, and with + and
                                // any other type it is added; any other action reverses both.
                                // Example: a row at 10 with a line of 4, action + and type V
                                // becomes 6, and the same line with action - gives 14.
                                if (cAccion.trim().equals("+")) {
                                    if (cTipo.trim().equals("V")) {
                                        dUndActu -= dUnd;
                                        dCanActu -= dCan;
                                    } else {
                                        dUndActu += dUnd;
                                        dCanActu += dCan;
                                    }
                                } else {
                                    if (cTipo.trim().equals("V")) {
                                        dUndActu += dUnd;
                                        dCanActu += dCan;
                                    } else {
                                        dUndActu -= dUnd;
                                        dCanActu -= dCan;
                                    }
                                }

                                // Each matching row is rewritten at once, with the quantity at
                                // iDeciCan decimals and the units at 0.
                                String cQ1 =    "UPDATE AlmaWW SET fdWWCan = " +  FloatToString(dCanActu, iDeciCan)
                                                + ", fdWWUni = " + FloatToString(dUndActu, 0)
                                                + " WHERE AlmaWW.fiWW_Ind = " + iID;

                                bd.execSQL(cQ1);

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                    }
                }
            } while (rdr.moveToNext());

            rdr.close();

        }
    }

    /**
     * Walks the same PedidosLin lines and updates AlmaWW the same way as SubLineas, but a line
     * takes part only when fiPrETipo is 12 and fcRecu is R.
     */
    public void SubLineasEsca(String cPedido,int iEje, String cSer, int iCen, int iTer, float dNum, String cAccion, String cTipo, String cDOS, int iDeciCan) throws SQLException {

        String cArticulo,cRecupe;
        int iPress,iID;
        float dCan,dUnd;
        float dCanActu, dUndActu;

        String cQuery= "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fcClaveLP FROM PedidosLin " +
                "WHERE PedidosLin.fcPed = ? " +
                "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",iEje) + " "  +
                " AND PedidosLin.fcSer = ? " +
                "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d",iCen) + " "  +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d",iTer) + " "  +
                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f",dNum).replace(",",".") + " "  +
                " AND PedidosLin.fiSubLinea <> '  0' " +
                "  AND PedidosLin.fcClaveLP = ''";

        Cursor rdr = bd.rawQuery(cQuery, new String[]{cPedido, cSer});

        if (rdr.moveToFirst()) {
            do {
                cArticulo = rdr.getString(0);
                iPress = rdr.getInt(1);
                dCan = rdr.getFloat(2);
                dUnd = rdr.getInt(3);
                cRecupe = rdr.getString(4);
                // Column 6 is fiPrETipo; the offer type and fcClaveLP play no part here.
                if (rdr.getInt(6) == 12) {
                    if (cRecupe.trim().equals("R")) {

                        String cQ = "SELECT fiWW_Ind, fdWWCan, fdWWUni FROM AlmaWW " +
                                "WHERE AlmaWW.fcWWCod = ? " +
                                "AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPress) + " " +
                                "AND AlmaWW.fcWWDOS = ?";

                        Cursor rdr1 = bd.rawQuery(cQ, new String[]{cArticulo, cDOS});

                        if (rdr1.moveToFirst()) {
                            do {
                                iID = rdr1.getInt(0);
                                dCanActu = rdr1.getFloat(1);
                                dUndActu = rdr1.getFloat(2);

                                if (cAccion.trim().equals("+")) {
                                    if (cTipo.trim().equals("V")) {
                                        dUndActu -= dUnd;
                                        dCanActu -= dCan;
                                    } else {
                                        dUndActu += dUnd;
                                        dCanActu += dCan;
                                    }
                                } else {
                                    if (cTipo.trim().equals("V")) {
                                        dUndActu += dUnd;
                                        dCanActu += dCan;
                                    } else {
                                        dUndActu -= dUnd;
                                        dCanActu -= dCan;
                                    }
                                }

                                String cQ1 =    "UPDATE AlmaWW SET fdWWCan = " +  FloatToString(dCanActu, iDeciCan)
                                        + ", fdWWUni = " + FloatToString(dUndActu, 0)
                                        + " WHERE AlmaWW.fiWW_Ind = " + iID;

                                bd.execSQL(cQ1);

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                    }
                }
            } while (rdr.moveToNext());

            rdr.close();

        }
    }

   /**
    * Formats with iDeci decimals and a dot whatever the locale, e.g. 3.25 with 2 becomes "3.25".
    */
   private String FloatToString(float dValor,int iDeci) {
        // In a decimal-comma locale 2.5 with 1 decimal is first formatted as 2,5, and replace
        // turns it into 2.5. With 0 decimals the value is rounded, so 6.6 becomes 7.
        return String.format(Locale.getDefault(), "%." + iDeci + "f",dValor).replace(",",".");
    }
}
