/*
 * Reads and updates the single settings row of GENERAL, the one with fiGenCod = 1, through a
 * shared SQLiteDatabase handle. leeGeneral maps all 77 columns of that row by position into a
 * General bean. Each Graba method overwrites a different group of its columns, such as the rutero,
 * manual and visita values, route position, agent, vendor and vehicle. DistribuidorGRE reads one
 * flag character from fcGenVarios. If the row with code 1 is missing, leeGeneral returns null and
 * every update changes nothing.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import jalvolix.beans.General;

public class GestorGeneral {
    //Referencia a la base de datos
    private SQLiteDatabase bd;

    public GestorGeneral(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

    public General leeGeneral() throws SQLException {
        Cursor crGEN;
        String cQuery;

        cQuery = "Select * From GENERAL where fiGenCod = 1" ;

        crGEN = bd.rawQuery(cQuery, null);

        if (crGEN.moveToFirst()) {
            // Indices 0 to 76 follow the table's column order under SELECT *. Each getter type
            // (getInt, getString, getFloat) must match the General constructor, so a schema change
            // needs this call updated in step.
            General general = new General(crGEN.getInt(0),crGEN.getInt(1),crGEN.getInt(2),crGEN.getInt(3),
                    crGEN.getInt(4),crGEN.getInt(5),crGEN.getInt(6),crGEN.getInt(7),crGEN.getString(8),
                    crGEN.getString(9),crGEN.getString(10),crGEN.getString(11),crGEN.getString(12),crGEN.getString(13),
                    crGEN.getInt(14),crGEN.getInt(15),crGEN.getString(16),crGEN.getString(17),crGEN.getInt(18),
                    crGEN.getString(19),crGEN.getString(20),crGEN.getString(21),crGEN.getString(22),
                    crGEN.getString(23),crGEN.getString(24),crGEN.getString(25),crGEN.getString(26),crGEN.getString(27),
                    crGEN.getString(28),crGEN.getString(29),crGEN.getInt(30),crGEN.getInt(31),crGEN.getString(32),
                    crGEN.getString(33),crGEN.getString(34),crGEN.getInt(35),crGEN.getInt(36),crGEN.getInt(37),
                    crGEN.getInt(38),crGEN.getString(39),crGEN.getInt(40),crGEN.getInt(41),crGEN.getString(42),
                    crGEN.getInt(43),crGEN.getInt(44),crGEN.getString(45),crGEN.getString(46),crGEN.getString(47),
                    crGEN.getString(48),crGEN.getString(49),crGEN.getString(50),crGEN.getString(51),crGEN.getString(52),
                    crGEN.getInt(53),crGEN.getFloat(54),crGEN.getFloat(55),crGEN.getString(56),crGEN.getString(57),
                    crGEN.getString(58),crGEN.getString(59),crGEN.getString(60),crGEN.getString(61),crGEN.getInt(62),
                    crGEN.getInt(63),crGEN.getInt(64),crGEN.getInt(65),crGEN.getInt(66),crGEN.getInt(67),crGEN.getInt(68),
                    crGEN.getInt(69),crGEN.getInt(70),crGEN.getInt(71),crGEN.getInt(72),crGEN.getString(73),
                    crGEN.getInt(74),crGEN.getFloat(75),crGEN.getString(76));
            crGEN.close();
            return general;
        }else
            crGEN.close();
        return null;
    }
    public void GrabaTipoEntrada(String cRutero,String cManual,String cVisita,String cCli,int iDE) throws SQLException
    {
        // The string values are bound as parameters, while iDE is formatted into the SQL text with
        // %d.
        String cQuery = "UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = "+
                        "?, fcYaCli = ?, fiYaDE = "+ String.format(Locale.getDefault(),"%d",iDE) +" WHERE fiGenCod = 1";
        bd.execSQL(cQuery, new Object[]{cRutero, cManual, cVisita, cCli});
    }
    public void GrabaNextVisita(String cRutero,String cManual,String cVisita,int iRuta,int iOrden) throws SQLException
    {
        String cQuery = "UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = "+
                        "?, fiPosRuta = "+ String.format(Locale.getDefault(),"%d",iRuta) +", fiPosOrden = " + String.format(Locale.getDefault(),"%d",iOrden) + " WHERE fiGenCod = 1";
        bd.execSQL(cQuery, new Object[]{cRutero, cManual, cVisita});
    }
    public void GrabaNextVisitaDiaria(String cRutero,String cManual,String cVisita,int iRuta,int iOrden,int iDia,int iInd) throws SQLException
    {
        // Besides route and order this also stores day and index. For example, iRuta 2, iOrden 5,
        // iDia 3 and iInd 40 set fiPosRuta=2, fiPosOrden=5, fiPosDia=3 and fiPosInd=40.
        String cQuery = "UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = "+
                "?, fiPosRuta = "+ String.format(Locale.getDefault(),"%d",iRuta) +", fiPosOrden = " + String.format(Locale.getDefault(),"%d",iOrden) +", fiPosDia = " + String.format(Locale.getDefault(),"%d",iDia)+ ", fiPosInd = " + String.format(Locale.getDefault(),"%d",iInd) + " WHERE fiGenCod = 1" ;
        bd.execSQL(cQuery, new Object[]{cRutero, cManual, cVisita});
    }
    public void GrabaPrimeraVisita(int iRuta,int iOrden,int iInd) throws SQLException
    {
        // Unlike the other visit writers, this one leaves fcGenRutero, fcGenManual and fcGenVisita
        // unchanged.
        String cQuery = "UPDATE GENERAL SET "+" fiPosRuta = "+ String.format(Locale.getDefault(),"%d",iRuta) +", fiPosOrden = " + String.format(Locale.getDefault(),"%d",iOrden)  + ", fiPosInd = " + String.format(Locale.getDefault(),"%d",iInd) + " WHERE fiGenCod = 1";
        bd.execSQL(cQuery);
    }
    public void GrabaAgeVen(String cAge,String cVen)throws SQLException
    {
        String cQuery = "UPDATE GENERAL SET "+" fiGenAge = ?, fiGenVen = ? WHERE fiGenCod = 1";
        bd.execSQL(cQuery, new Object[]{cAge, cVen});
    }

    /* * Distribuidor GRE * */
    public boolean DistribuidorGRE()
    {
        String cQuery;
        Cursor c = null;
        boolean lres = false;
        try {
            // There is no WHERE clause, so the flag is taken from whichever row SQLite returns
            // first.
            cQuery = "SELECT fcGenVarios FROM GENERAL";

            c = bd.rawQuery(cQuery, null);

            if (!c.moveToFirst()) { return false; }

            // The fourth character (index 3) is the flag, so "0001" gives true and "0010" gives
            // false. A NULL value or one shorter than four characters throws, and the empty catch
            // turns that into false.
            if (c.getString(0).substring(3,4).equals("1")) { lres = true; }

        }catch (Exception ee) {
        }finally {
            // Runs on the early return above as well, so the cursor is closed on that path too.
            if (c != null) c.close();
        }
        return lres;
    }

    public void GrabaAgeVehi(int iVehi)throws SQLException
    {
        String cQuery = "UPDATE GENERAL SET "+" fiGenVeh = "+iVehi +" WHERE fiGenCod = 1";
        bd.execSQL(cQuery);
    }
}
