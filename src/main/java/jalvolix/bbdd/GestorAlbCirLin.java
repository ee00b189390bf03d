/*
 * Works with ALBCIRLIN lines on a caller-owned SQLiteDatabase: it hands out the next index,
 * fetches a line by document code, article and presentation, counts lines, and works out how much
 * of an article is left on a route sheet. ExiHojaRuta combines three tables. It takes the loaded
 * amount from ALBCIRLIN, walks the documents recorded in AlbCirHis for the route sheet, and adds
 * or subtracts their matching PedidosLin quantities. The current document is then counted on its
 * own.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.AlbCirLin;
import jalvolix.beans.MdShared;

public class GestorAlbCirLin {

    private SQLiteDatabase bd;

    public GestorAlbCirLin(SQLiteDatabase bd){

        this.bd = bd;
    }

    /**
     * Uses the same MAX plus one scheme as the other index helpers, so an empty table yields 1.
     */
    public int siguienteID() throws SQLException {

        int ultimoPed = 0;

        Cursor c = bd.rawQuery("SELECT MAX(fiAbl_Ind) FROM ALBCIRLIN", null);

        if (c.moveToFirst()) {

            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed + 1;
    }

    /**
     * The article code goes through MdShared.LPAD with width 15 before it is bound, while cPress
     * is bound as text against fiAblPrese. Returns null when no line matches.
     */
    public AlbCirLin Leer (String cHojaRuta,String cCodigo, String cPress){

        String cCodigo1 = MdShared.LPAD(cCodigo,15);

        String cQuery = "SELECT * FROM ALBCIRLIN " +
                "WHERE ALBCIRLIN.fcAblCodigo = ? " +
                "AND ALBCIRLIN.fcAblArt = ? " +
                "AND ALBCIRLIN.fiAblPrese = ?";

        Cursor crART  = bd.rawQuery(cQuery, new String[]{cHojaRuta, cCodigo1, cPress});

        if (crART.moveToFirst()) {

            AlbCirLin albcirlin = new AlbCirLin(crART.getInt(0), crART.getString(1), crART.getInt(2), crART.getInt(3), crART.getFloat(4),
                    crART.getString(5), crART.getInt(6), crART.getString(7), crART.getFloat(8),
                    crART.getString(9), crART.getString(10));

            crART.close();

            return albcirlin;

        } else {
            crART.close();
            return null;
        }

    }

    /**
     * Returns the loaded amount minus the sold amount for cArti at presentation iPress on route
     * sheet cHojaRuta. The loaded amount is fdAblCarga of the matching ALBCIRLIN line, or 0 when
     * there is none. Example: 20 loaded, another V document with an R line of 5, and a current
     * non-V document with an R line of 2 give 20 - (5 - 2) = 17.
     */
    public float ExiHojaRuta(boolean lYaGrabada,String cDocDocAc, String cTipDocAc,String cPedido, String cHojaRuta, String cArti, int iPress) throws SQLException {

        float dCanCargado = 0,dCanVendido = 0,dRes;

        // The presentation is written into the SQL text with three digits, so iPress 5 appears as
        // 005.
        String cQuery= "SELECT fdAblCarga FROM AlbCirLin " +
                "WHERE AlbCirLin.fcAblCodigo = ? " +
                "AND  AlbCirLin.fcAblArt = ? " +
                "AND AlbCirLin.fiAblPrese = " + String.format(Locale.getDefault(), "%03d",iPress);

        Cursor crART  = bd.rawQuery(cQuery, new String[]{cHojaRuta, cArti});

        if (crART.moveToFirst()) {
            dCanCargado = crART.getFloat(0);
            crART.close();
        } else {
            crART.close();
        }

        // Each AlbCirHis row of the route sheet is one document. Column 8 holds its kind and
        // column 9 its type. Columns 1 to 7 hold the values matched against fcHRL, fcPed, fiEje,
        // fcSer, fiCen, fiTer and fdNum.
        cQuery = "SELECT * FROM AlbCirHis WHERE fcHRCod = ? ";

        Cursor rdr = bd.rawQuery(cQuery, new String[]{cHojaRuta});

        if (rdr.moveToFirst()) {
            do {
                String cDocDoc = rdr.getString(8);
                String cTipDoc = rdr.getString(9);
                // Documents whose kind is Pedido are skipped. So is the document whose column 2
                // equals cPedido, because the current document is counted separately below.
                if (!cDocDoc.trim().equals("Pedido") && !rdr.getString(2).trim().equals(cPedido.trim())) {
                    // Numbers go into the text with fixed widths: year 4 digits, terminal 2,
                    // presentation 3. The float uses %f with any comma turned into a dot, so a
                    // decimal-comma locale still gives valid SQL, e.g. 12.0 becomes 12.000000.
                    // fcHRL is bound twice with the same value.
                    String cQuery1= "SELECT fdCan, fcRecu FROM PedidosLin " +
                                " WHERE PedidosLin.fcHRL = ? " +
                                "AND PedidosLin.fcPed = ? " +
                                "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",rdr.getInt(3)) + " " +
                                "AND PedidosLin.fcSer = ? " +
                                "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d",rdr.getInt(5)) + " " +
                                "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d",rdr.getInt(6)) + " " +
                                "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f",rdr.getFloat(7)).replace(",",".") + " " +
                                "AND PedidosLin.fcHRL = ? " +
                                "AND PedidosLin.fcArticulo  = ? " +
                                "AND PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%03d",iPress);

                        Cursor rdr1 = bd.rawQuery(cQuery1, new String[]{rdr.getString(1), rdr.getString(2),
                                rdr.getString(4), rdr.getString(1), cArti});

                        if (rdr1.moveToFirst()) {
                            do {
                                // Only lines whose fcRecu is R count; a V document adds its
                                // quantity and any other type subtracts it.
                                if (rdr1.getString(1).trim().equals("R")) {
                                    if (cTipDoc.trim().equals("V")) {
                                        dCanVendido += rdr1.getFloat(0);
                                    } else {
                                        dCanVendido -= rdr1.getFloat(0);
                                    }
                                }

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                }
            } while (rdr.moveToNext());
        }

        rdr.close();

        // The current document is added with the same sign rules unless its kind is Pedido, and
        // only route sheet, order, article and presentation are used as keys.
        if (!cDocDocAc.trim().equals("Pedido")) {

            String cQuery1= "SELECT fdCan, fcRecu FROM PedidosLin " +
                    "WHERE PedidosLin.fcHRL = ? " +
                    "AND PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fcArticulo  = ? " +
                    "AND PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%03d",iPress);

            Cursor rdr1 = bd.rawQuery(cQuery1, new String[]{cHojaRuta, cPedido, cArti});

            if (rdr1.moveToFirst()) {
                do {
                    if (rdr1.getString(1).trim().equals("R")) {
                        if (cTipDocAc.trim().equals("V")) {
                            dCanVendido += rdr1.getFloat(0);
                        } else {
                            dCanVendido -= rdr1.getFloat(0);
                        }
                    }

                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }

        // The result is negative when more has been sold than loaded.
        dRes = dCanCargado - dCanVendido;

        return dRes;
    }

    /**
     * COUNT(fcAblCheck) counts only non-null values and always returns one row, so the result is 0
     * when no line matches. dNumero is joined into the text as Java float text, e.g. 3.0 stays
     * 3.0.
     */
    public int LeeNextCheck(int iEje,int iEmisor,String cCodigo,float dNumero) throws SQLException {

        int ultimoPed = 0;

        String cQuery = "SELECT COUNT(fcAblCheck) FROM ALBCIRLIN WHERE fiAblEje = " + iEje +
                " AND fiAblTermi = " + iEmisor + " AND fcAblCodigo = ? AND fdAblNumero = " + dNumero;

        Cursor c = bd.rawQuery(cQuery, new String[]{cCodigo});

        if (c.moveToFirst()) {

            ultimoPed = c.getInt(0);
            c.close();
        }

        return ultimoPed;
    }

}
