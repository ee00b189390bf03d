/*
 * Keeps per-article stock rows in the SQLite table Almacen, each identified by fiAlm_Ind and keyed
 * by article code, presentation and DOS, with a quantity in fdAlmCan and a unit count in fdAlmUni.
 * Single rows can be read into an Almacen bean or adjusted in place, with a new row created under
 * the next free id when none exists. The order-line methods walk the PedidosLin rows of one order,
 * act only on lines whose fcRecu is "R", and add or subtract each line's quantity and units on the
 * matching stock rows. All reads and writes go through the database handed to the constructor, and
 * new values are written with a decimal point whatever the default locale.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.Almacen;
import jalvolix.beans.MdShared;

/**
 *
 * FUNCIONES para el manejo de la BBDD
 * 
 */
public class GestorAlmacen {
    /**
     * Database that every method reads and writes through; this class neither opens nor closes it.
     */
    private SQLiteDatabase bd;

    public GestorAlmacen(SQLiteDatabase bd) {
        this.bd = bd;
    }
    
    /**
     * Returns one more than the highest fiAlm_Ind, e.g. 41 when the largest id is 40, and
     * ActuAlmacen inserts its new rows under that id.
     */
    public int siguienteID() throws SQLException
    {
        int ultimaReca = 0;
        // MAX over an empty table still yields one row, holding NULL.
        Cursor c = this.bd.rawQuery("SELECT MAX(fiAlm_Ind) FROM Almacen",null);
        if (c.moveToFirst()) 
        {
          ultimaReca =  c.getInt(0);
          c.close();
        }
        return ultimaReca+1;
    }
    
    /**
     * Maps the first six columns of the first matching row, in table order, into an Almacen, or
     * returns null when no row matches. The code goes through MdShared.LPAD with width 15 before
     * it is bound, whereas the other methods here bind article codes as given.
     */
    public Almacen leeAlmacen(String cCodigo, int iPress, String cDos) throws SQLException 
    {
        // iPress is pasted into the SQL as a plain integer, while cCodigo and cDos are bound
        // parameters.
        String cQuery = "SELECT * FROM ALMACEN WHERE fcAlmCod= ? AND fiAlmPres = " + iPress + " AND fcAlmDOS = ?";
        Cursor crALM = this.bd.rawQuery(cQuery,new String[]{String.valueOf(MdShared.LPAD(cCodigo,15)), String.valueOf(cDos)});
        if (crALM.moveToFirst())
        {
            Almacen almacen = new Almacen(
                    crALM.getInt(0),
                    crALM.getString(1),
                    crALM.getInt(2),
                    crALM.getString(3),
                    crALM.getFloat(4),
                    crALM.getFloat(5)
            );
            crALM.close();
            return almacen;
        }
        else
        {
            crALM.close();
            return null;
        }
    }
    
    /**
     * Sets the stock of one article, presentation and DOS: it reads the current quantity and
     * units, applies up to two signed adjustments and writes the result back, updating the
     * existing row or inserting a new one. cArti is bound exactly as given, without padding, and
     * iDeciCan sets how many decimals the stored quantity keeps.
     */
    public void ActuAlmacen(String cArti, int iPres, String cDOS, float dCanSalida, float dUniSalida,
                            String cRecu, float dCanEntrada, float dUniEntrada, String cTipo, String cRecuAntes, 
                            int iDeciCan) throws SQLException 
    {
        // Starting from zero means that, when no row exists, the inserted row holds only the
        // adjustments, e.g. cRecu "R", cTipo "V" and dCanSalida 2 insert a quantity of -2.
        float dCanYa = 0.0f;
        float dUniYa = 0.0f;
        int iInd = 0;
        boolean lYa = false;
      
        // iPres is written with three digits, e.g. 7 as 007, which SQLite reads as the integer 7.
        String cQuery = "SELECT * FROM Almacen WHERE Almacen.fcAlmCod = ? AND Almacen.fiAlmPres = "+ String.format(Locale.getDefault(),"%03d",iPres) + " AND Almacen.fcAlmDOS = ?";
        Cursor rdr1 = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cArti), String.valueOf(cDOS)});
        try
        {
            // If several rows match, each pass overwrites the id and values, so the last row read
            // is the one that gets updated.
            if (rdr1.moveToFirst()) 
            {
              do
              {
                lYa = true;
                iInd = rdr1.getInt(0);
                dCanYa = rdr1.getFloat(4);
                dUniYa = rdr1.getFloat(5);
              }while (rdr1.moveToNext());
            }
            rdr1.close();

            // When cRecu is "R", the first pair is added for cTipo "D" and subtracted for any
            // other type. For example, stock 10 and 2 units with cTipo "V", dCanSalida 3 and
            // dUniSalida 1 become 7 and 1.
            if (cRecu.trim().equals("R"))
            {
                if (cTipo.trim().equals("D"))
                {
                    dCanYa += dCanSalida;
                    dUniYa += dUniSalida;
                }
                else
                {
                    dCanYa -= dCanSalida;
                    dUniYa -= dUniSalida;
                }
            }

            // When cRecuAntes is "R", the second pair is applied with the opposite sign:
            // subtracted for "D" and added otherwise. Continuing the example with dCanEntrada 1
            // and dUniEntrada 0 gives 8 and 1. The two checks are independent, so with both set to
            // "R" and equal pairs the stock ends unchanged.
            if (cRecuAntes.trim().equals("R"))
            {
                if (cTipo.trim().equals("D"))
                {
                    dCanYa -= dCanEntrada;
                    dUniYa -= dUniEntrada;
                }
                else
                {
                    dCanYa += dCanEntrada;
                    dUniYa += dUniEntrada;
                }
            }

            // UPDATE
            if ( lYa )
            {
                // The quantity is written with iDeciCan decimals and the units with none.
                String cQ = "UPDATE Almacen SET fdAlmCan = " + FloatToString(dCanYa,iDeciCan) + ", fdAlmUni = " + FloatToString(dUniYa,0) + " WHERE Almacen.fiAlm_Ind = " + iInd;
                this.bd.execSQL(cQ);
            }
            else
            {
                // INSERT
                iInd = this.siguienteID();
                // The new row takes the id from siguienteID. Article code and DOS are bound, and
                // the other values are written into the SQL text.
                String cQ = "INSERT INTO Almacen(fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (" +
                        (String.format(Locale.getDefault(), "%d", iInd)) + ",?," +
                        (String.format(Locale.getDefault(), "%03d", iPres)) + ",?," +
                        FloatToString(dCanYa,iDeciCan)+ "," + FloatToString(dUniYa,0) + ")";
                this.bd.execSQL(cQ, new Object[]{String.valueOf(cArti), String.valueOf(cDOS)});
            }
        } 
        catch (Exception e)
        {
            // Any exception inside the try ends here; the cursor is closed and the exception is
            // rethrown to the caller.
            rdr1.close();
            throw e;
        }
    }

    /**
     * Applies the sub-lines of one order to stock. The order is matched on fcPed and fcSer as
     * bound values and on fiEje, fiCen, fiTer and fdNum written into the SQL, with fiEje padded to
     * four digits and fiTer to two. cAccion and cTipo together pick the sign of each change.
     */
    public void SubLineas(String cPedido, int iEje, String cSer, int iCen, int  iTer, float dNum, String cAccion, String cTipo, String cDOS,
                          int iDeciCan) throws SQLException
    {
        Locale locale = Locale.getDefault();
        String cArticulo;
        int iPress;
        float dCan;
        float dUnd;
        int iID;
        float dCanActu;
        float dUndActu;
        String cRecupe;

        // dNum goes in with six decimals and a point, e.g. 12.5 as 12.500000, so it compares as a
        // number under any default locale. Rows must have fiSubLinea different from the text '  0'
        // and an empty fcClaveLP.
        String cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fcClaveLP FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(locale,"%04d",iEje) +
                        "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",iCen) +
                        "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",iTer) + "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".") +
                        "  AND PedidosLin.fiSubLinea <> '  0'   AND PedidosLin.fcClaveLP = ''";
        Cursor rdr = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
        if (rdr.moveToFirst())
        {
            do
            {
                cArticulo = rdr.getString(0);
                iPress = rdr.getInt(1);
                dCan = rdr.getFloat(2);
                // fiUnd is read as an integer, so units move in whole steps.
                dUnd = rdr.getInt(3);
                cRecupe = rdr.getString(4);

                    // Stock moves only for lines whose fiOfeTip is 3 or 7, whose fiPrETipo is 3, 7
                    // or 12, or whose fcClaveLP is not blank once trimmed.
                    if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7 || rdr.getInt(6) == 3 || rdr.getInt(6) == 7 || rdr.getInt(6) == 12 || !rdr.getString(7).trim().equals(""))
                    {
                    // The line must also have fcRecu "R" after trimming, or it is skipped.
                    if (cRecupe.trim().equals("R"))
                        {
                        // This lookup filters by DOS, so only the Almacen rows for the article,
                        // presentation and DOS are updated.
                        String cQ = "SELECT fiAlm_Ind, fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = ? AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(),"%03d",iPress) +
                                " AND Almacen.fcAlmDOS = ?";
                            Cursor rdr1 = this.bd.rawQuery(cQ,new String[]{String.valueOf(cArticulo), String.valueOf(cDOS)});
                            if (rdr1.moveToFirst())
                            {
                              do
                              {
                                iID = rdr1.getInt(0);
                                dCanActu = rdr1.getFloat(1);
                                dUndActu = rdr1.getFloat(2);

                                // "+" with cTipo "V" subtracts and "+" with any other type adds,
                                // while any other action reverses both cases. Example: stock 20
                                // and line quantity 4 give 16 for "+" with "V" and 24 for "-" with
                                // "V".
                                if (cAccion.trim().equals("+"))
                                {
                                    if (cTipo.trim().equals("V"))
                                    {
                                        dUndActu -= dUnd;
                                        dCanActu -= dCan;
                                    }
                                    else
                                    {
                                        dUndActu += dUnd;
                                        dCanActu += dCan;
                                    }
                                }
                                else
                                {
                                    if (cTipo.trim().equals("V"))
                                    {
                                        dUndActu += dUnd;
                                        dCanActu += dCan;
                                    }
                                    else
                                    {
                                        dUndActu -= dUnd;
                                        dCanActu -= dCan;
                                    }
                                }
                                  // Each matching row is written back by its own fiAlm_Ind, so
                                  // every row gets the result computed from its own previous
                                  // values.
                                  cQ = "UPDATE Almacen SET fdAlmCan = " + FloatToString(dCanActu,iDeciCan) + ", fdAlmUni = " + FloatToString(dUndActu,0) + " WHERE Almacen.fiAlm_Ind = " + iID;
                                  this.bd.execSQL(cQ);

                              }while (rdr1.moveToNext());
                            } 
                            rdr1.close();

                        } 
                    } 

            }while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * For the main lines of one order (fiSubLinea 0 and empty fcClaveLP) whose fcRecu is "R",
     * changes the stock of each line's article, presentation and DOS. cTipo "V" adds the line's
     * quantity and units, and any other type subtracts them. The order key is matched as in
     * SubLineas, and no fiOfeTip or fiPrETipo test applies here.
     */
    public void BorraLineas(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cTipo, String cDOS,
                            int iDeciCan) throws SQLException
    {
        String cArticulo;
        int iPress;
        float dCan;
        float dUnd;
        int iID;
        float dCanActu;
        float dUndActu;

        String cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",iCen) +
                "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",iTer) + "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".") +
                "  AND PedidosLin.fiSubLinea = 0   AND PedidosLin.fcClaveLP = ''";
        Cursor rdr = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cPedido), String.valueOf(cSer)});

        if (rdr.moveToFirst())
        {
            do
            {
                cArticulo = rdr.getString(0);
                iPress = rdr.getInt(1);
                dCan = rdr.getFloat(2);
                dUnd = rdr.getInt(3);

                if (rdr.getString(4).trim().equals("R"))
                {
                    String cQ = "SELECT fiAlm_Ind, fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = ? AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(),"%03d", iPress) +
                            " AND Almacen.fcAlmDOS = ?";
                    Cursor rdr1 = this.bd.rawQuery(cQ,new String[]{String.valueOf(cArticulo), String.valueOf(cDOS)});
                    if (rdr1.moveToFirst())
                    {
                      do
                      {
                        iID = rdr1.getInt(0);
                        dCanActu = rdr1.getFloat(1);
                        dUndActu = rdr1.getFloat(2);
                        // Example: stock 5 and line quantity 2 give 7 for "V" and 3 for any other
                        // type.
                        if (cTipo.trim().equals("V"))
                        {
                            dUndActu += dUnd;
                            dCanActu += dCan;
                        }
                        else
                        {
                            dUndActu -= dUnd;
                            dCanActu -= dCan;
                        }

                        // This UPDATE selects by article, presentation and DOS rather than by iID,
                        // so when several rows match, each pass writes its result to all of them
                        // and the last pass's values remain.
                        String cQ1 = "UPDATE Almacen SET fdAlmCan = " + FloatToString(dCanActu,iDeciCan) + ", fdAlmUni = " + FloatToString(dUndActu,0) + " WHERE Almacen.fcAlmCod = ?" +
                                " AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(),"%03d",iPress) + " AND Almacen.fcAlmDOS = ?";
                        this.bd.execSQL(cQ1, new Object[]{String.valueOf(cArticulo), String.valueOf(cDOS)});
                      }while (rdr1.moveToNext());
                    } 
                    rdr1.close();

                } 

            }while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Like SubLineas, but only sub-lines with fiPrETipo 12 touch stock. The stock lookup here
     * ignores DOS.
     */
    public void SubLineasEsca(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cAccion, String cTipo, String cDOS,
                              int iDeciCan) throws SQLException
    {
        String cArticulo;
        int iPress;
        float dCan;
        float dUnd;
        int iID;
        float dCanActu;
        float dUndActu;
        String cRecupe;

        // Selects the same sub-lines of the order as SubLineas.
        String cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fcClaveLP FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",iEje) +
                "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",iCen) +
                "  AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",iTer) + "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",dNum).replace(",",".") +
                "  AND PedidosLin.fiSubLinea <> '  0'   AND PedidosLin.fcClaveLP = ''";
        Cursor rdr = this.bd.rawQuery(cQuery,new String[]{String.valueOf(cPedido), String.valueOf(cSer)});

        if (rdr.moveToFirst())
        {
            do
            {
                cArticulo = rdr.getString(0);
                iPress = rdr.getInt(1);
                dCan = rdr.getFloat(2);
                dUnd = rdr.getInt(3);
                cRecupe = rdr.getString(4);

                // A line qualifies only when fiPrETipo is 12 and fcRecu, trimmed, is "R".
                if (rdr.getInt(6) == 12)
                {
                    if (cRecupe.trim().equals("R"))
                    {
                    // With no DOS condition, every Almacen row of the article and presentation
                    // matches, so the stock of each DOS changes by the same amount.
                    String cQ = "SELECT fiAlm_Ind, fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = ? AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                        Cursor rdr1 = this.bd.rawQuery(cQ,new String[]{String.valueOf(cArticulo)});
                        if (rdr1.moveToFirst())
                        {
                          do
                          {
                            iID = rdr1.getInt(0);
                            dCanActu = rdr1.getFloat(1);
                            dUndActu = rdr1.getFloat(2);
                            // The sign table is the same as in SubLineas: "+" with "V" subtracts,
                            // "+" with any other type adds, and any other action reverses both
                            // cases.
                            if (cAccion.trim().equals("+"))
                            {
                                if (cTipo.trim().equals("V"))
                                {
                                    dUndActu -= dUnd;
                                    dCanActu -= dCan;
                                }
                                else
                                {
                                    dUndActu += dUnd;
                                    dCanActu += dCan;
                                }
                            }
                            else
                            {
                                if (cTipo.trim().equals("V"))
                                {
                                    dUndActu += dUnd;
                                    dCanActu += dCan;
                                }
                                else
                                {
                                    dUndActu -= dUnd;
                                    dCanActu -= dCan;
                                }
                            }
                            cQ = "UPDATE Almacen SET fdAlmCan = " + FloatToString(dCanActu,iDeciCan) + ", fdAlmUni = " + FloatToString(dUndActu,0) + " WHERE Almacen.fiAlm_Ind = " + iID;
                            this.bd.execSQL(cQ);

                          } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                    } 
                }

            }while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Formats with iDeci decimals. A decimal comma from the default locale is swapped for a point
     * so SQLite reads a number, for example 2,50 becomes 2.50.
     */
    private String FloatToString(float dValor, int iDeci) {
        // With iDeci 0 the value is rounded half up, e.g. 2.5f becomes "3". Negative values keep
        // their minus sign.
        return String.format(Locale.getDefault(),"%." + iDeci + "f",dValor).replace(",",".");
    }
}
