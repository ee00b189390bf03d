/*
 * Stores and reads rows of the NUEVOCLI table through the SQLiteDatabase and Activity given at
 * construction, with each method running a single SQL statement. Graba inserts a row keyed by
 * fiNCli_Ind. UpdateDatos and UpdateDatos2 rewrite that row's client fields, and
 * GrabaDatosDocumento fills in its document columns afterwards. LeeCliente rebuilds a NuevoCli
 * from a row by column position. LeeEmail, ComprobarCli and ComprobarBaja look codes up after
 * left-padding them to width 10 with MdShared.LPAD, so stored codes must be padded the same way to
 * match.
 */
package jalvolix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;

import jalvolix.beans.MdShared;
import jalvolix.beans.NuevoCli;

/**
 * Reads and writes the NUEVOCLI table. Graba, UpdateDatos and UpdateDatos2 show a short Toast on
 * the given activity and then throw SQLException when a write fails; GrabaDatosDocumento only shows
 * the Toast.
 */
public class GestorNuevoCli {

    /**
     * Shared by every method; nothing in this class opens or closes it, so the caller owns its
     * lifetime and must keep it open while this object is used.
     */
    private SQLiteDatabase bd;
    /**
     * Used only as the context for the error Toasts.
     */
    Activity actividad;
	SimpleDateFormat sdf;


    public GestorNuevoCli(SQLiteDatabase bd, Activity misDatos) {
        this.bd = bd;
        actividad = misDatos;
    }

    /**
     * Inserts one NUEVOCLI row. Text fields go in as bound parameters and numeric fields are
     * written straight into the SQL text. A failed insert, such as a duplicate key, shows a Toast
     * and throws SQLException.
     */
    public void Graba(int iIndice,String cPed,int iEje,String cSerie,int iCentro,
                      int iTerm,float dNum,String cCodCli,int iDe,
                      String cNomFis , String cNomCom,String cPersona,String cCif,
                      String cSigla, String cNum,String cDomi,String cCodPos, String cPob,
                      String cProv,String cTlf,String cEmail,int iRegFis,int iTarifa,
                      int iTipoFac,int iEstablec,int iRutaRep,int iRutaMov,String cDias,
                      String cFreq,float dLat,float dLon,
                      String cMAper, String cMCier, String cTAper, String cTCier,
                      String cMotivo,String cCodBaja, int iDEBaja,String cFechaAlta,String cCheck,
                      int iAge,int iFormaPAgo)
    {
        try
        {

            // Pads the baja code to width 10, the same width ComprobarCli and ComprobarBaja pad
            // their argument to, so those lookups can find this row; cCodCli is stored as passed.
            cCodBaja = MdShared.LPAD(cCodBaja,10);

            // Text values are bound as parameters; numeric values stay inline
            String cQueryIns = "INSERT INTO NUEVOCLI (fiNCli_Ind, fcNCliPed ,fiNCliEje ,fcNCliSerie , fiNCLiCentro , fiNCliTermi, " +
                    "fdNCliNumero, fcNCliCod, fiNCliDE, fcNCliNomFis, fcNCliNomCom, fcNCliPers , fcNCliCif, fcNCliSig, fcNCliNum , " +
                    "fcNCliDom, fcNCliCodPos, fcNCliPob, fcNCliProv, fcNCliTf1 , fcNCliEmail, fiNCliRegFis, fiNCliTarifa, " +
                    "fiNCliTipoFac, fiNCliEstable, fiNCliRutRepa, fiNCliRutMov, fcNCliDias, fcNCliFreq, fdNCliGPSLatEnt, fdNCliGPSLonEnt, " +
                    "fcNCliMAper, fcNCliMCier, fcNCliTAper, fcNCliTCier, fcNCliMotivo, fcNCliCodBaja, fiNCliDEBaja, fcNCliFechaAlta, " +
                    "fcNCliCheck, fiNCliAge, fiNCliForPago) " +
                    "Values (" + iIndice + ",?," + iEje + ",?," + iCentro + "," + iTerm + "," + dNum + ",?," +
                    iDe + ",?,?,?,?,?,?,?," +
                    "?,?,?,?,?," + iRegFis +
                    "," + iTarifa + "," + iTipoFac + "," + iEstablec + "," + iRutaRep +
                    "," + iRutaMov + ",?,?," + dLat + "," + dLon + "," +
                    "?,?,?,?," +
                    "?,?," + iDEBaja + ",?,?," +
                    iAge + "," + iFormaPAgo + ")";


           // The 25 values must stay in the same left-to-right order as the 25 placeholders above:
           // cPed, cSerie, cCodCli, then the eleven name and address fields through cEmail, then
           // cDias, cFreq, the four hours, cMotivo, cCodBaja, cFechaAlta and cCheck; adding a
           // column means adding it in both places at the same position.
           bd.execSQL(cQueryIns, new Object[]{cPed, cSerie, cCodCli,
                   cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDomi,
                   cCodPos, cPob, cProv, cTlf, cEmail,
                   cDias, cFreq,
                   cMAper, cMCier, cTAper, cTCier,
                   cMotivo, cCodBaja, cFechaAlta, cCheck});

        }

        catch (Exception ex)
        {
            Toast.makeText(actividad, "Error grabando nuevo cliente", Toast.LENGTH_SHORT).show();
            // Keeps the original exception as the cause, so the caller sees the driver's message.
            throw new SQLException(ex.getMessage(), ex);
        }

    }

    /**
     * Rewrites the client fields of the single row whose fiNCli_Ind equals indice, including
     * fiNCliDE. It leaves the document columns written by GrabaDatosDocumento as they are.
     */
    public void UpdateDatos(String cCodCli, int iDe, String cNomFis , String cNomCom,
                            String cPersona,String cCif, String cSigla, String cNum,
                            String cDomi,String cCodPos, String cPob, String cProv,
                            String cTlf,String cEmail,int iRegFis,int iTarifa, int iTipoFac,
                            int iEstablec,int iRutaRep,int iRutaMov,String cDias, String cFreq,
                            float dLat,float dLon, String cMAper, String cMCier, String cTAper,
                            String cTCier, String cMotivo,String cCodBaja, int iDEBaja, String cFechaAlta,
                            int indice,String cCheck,int iAge,int iFormaPAgo )


    {

        try
        {
            // Unlike Graba, this pads the client code to width 10 before binding it.
            cCodCli = MdShared.LPAD(cCodCli,10);

            // Binds 22 placeholders, in the order of the array below: cCodCli through cEmail, then
            // cDias, cFreq, the four hours, cMotivo, cFechaAlta and cCheck.
            String cQuery = "UPDATE NUEVOCLI SET  \tfcNCliCod = ?, fiNCliDE = " + iDe + " , fcNCliNomFis = ?" +
                   ", fcNCliNomCom = ?, fcNCliPers = ?, fcNCliCif = ?" +
                    ", fcNCliSig = ?, fcNCliNum = ?, fcNCliDom = ?" +
                    ", fcNCliCodPos = ?, fcNCliPob = ?, fcNCliProv = ?" +
                    ", fcNCliTf1 = ?, fcNCliEmail = ?, fiNCliRegFis = " + iRegFis +
                    " , fiNCliTarifa = " + iTarifa + " , fiNCliTipoFac = " + iTipoFac + " , fiNCliEstable = " + iEstablec +
                    " , fiNCliRutRepa = " + iRutaRep + " , fiNCliRutMov = " + iRutaMov +  " , " +
                    "fcNCliDias = ?, fcNCliFreq = ?, fdNCliGPSLatEnt = " + dLat + " , fdNCliGPSLonEnt = " + dLon + " ," +
                    " fcNCliMAper = ?, fcNCliMCier = ?, fcNCliTAper = ?, fcNCliTCier = ?, " +
                    "fcNCliMotivo = ?, fcNCliFechaAlta = ?, fcNCliCheck = ? , fiNCliAge = " + iAge +
                    " , fiNCliForPago = " + iFormaPAgo +
                    " where fiNCli_Ind = " + indice ;

            bd.execSQL(cQuery, new Object[]{cCodCli, cNomFis,
                    cNomCom, cPersona, cCif,
                    cSigla, cNum, cDomi,
                    cCodPos, cPob, cProv,
                    cTlf, cEmail,
                    cDias, cFreq,
                    cMAper, cMCier, cTAper, cTCier,
                    cMotivo, cFechaAlta, cCheck});
        }

        catch (Exception ex)
        {
            Toast.makeText(actividad, "Error al actualizar el cliente", Toast.LENGTH_SHORT).show();
            throw new SQLException(ex.getMessage(), ex);
        }

    }


    /**
     * Same column set as UpdateDatos except that fiNCliDE is not written.
     */
    public void UpdateDatos2(String cCodCli,String cNomFis , String cNomCom, String cPersona, String cCif, String cSigla, String cNum,
                             String cDomi,String cCodPos, String cPob, String cProv, String cTlf, String cEmail, int iRegFis,
                             int iTarifa, int iTipoFac, int iEstablec, int iRutaRep, int iRutaMov,String cDias, String cFreq, float dLat,
                             float dLon, String cMAper, String cMCier, String cTAper, String cTCier, String cMotivo,String cCodBaja,
                             int iDEBaja, String cFechaAlta, int indice,String cCheck,int iAge,int iFormaPAgo)
    {

        try
        {
            cCodCli = MdShared.LPAD(cCodCli,10);

            // The OR widens the match: with indice 5, both the row whose fiNCli_Ind is 5 and every
            // row whose fiNCliDE is 5 get the same values.
            String cQuery = "UPDATE NUEVOCLI SET  \tfcNCliCod = ?, fcNCliNomFis = ?" +
                    ", fcNCliNomCom = ?, fcNCliPers = ?, fcNCliCif = ?" +
                    ", fcNCliSig = ?, fcNCliNum = ?, fcNCliDom = ?" +
                    ", fcNCliCodPos = ?, fcNCliPob = ?, fcNCliProv = ?" +
                    ", fcNCliTf1 = ?, fcNCliEmail = ?, fiNCliRegFis = " + iRegFis +
                    " , fiNCliTarifa = " + iTarifa + " , fiNCliTipoFac = " + iTipoFac + " , fiNCliEstable = " + iEstablec +
                    " , fiNCliRutRepa = " + iRutaRep + " , fiNCliRutMov = " + iRutaMov +  " , " +
                    "fcNCliDias = ?, fcNCliFreq = ?, fdNCliGPSLatEnt = " + dLat + " , fdNCliGPSLonEnt = " + dLon + " ," +
                    " fcNCliMAper = ?, fcNCliMCier = ?, fcNCliTAper = ?, fcNCliTCier = ?, " +
                    "fcNCliMotivo = ?, fcNCliFechaAlta = ?, fcNCliCheck = ? , fiNCliAge = " + iAge +
                    " , fiNCliForPago = " + iFormaPAgo +
                    " where fiNCli_Ind = " + indice + " OR fiNCliDE = " + indice;

            bd.execSQL(cQuery, new Object[]{cCodCli, cNomFis,
                    cNomCom, cPersona, cCif,
                    cSigla, cNum, cDomi,
                    cCodPos, cPob, cProv,
                    cTlf, cEmail,
                    cDias, cFreq,
                    cMAper, cMCier, cTAper, cTCier,
                    cMotivo, cFechaAlta, cCheck});
        }

        catch (Exception ex)
        {
            Toast.makeText(actividad, "Error al actualizar el cliente", Toast.LENGTH_SHORT).show();
            throw new SQLException(ex.getMessage(), ex);
        }

    }



    /**
     * Returns column 3, the fourth column, of the first CLIMAIL row that matches the padded code
     * and the DE. It returns "" when no row matches. Because of SELECT *, the result depends on
     * the table's column order.
     */
    public String LeeEmail(String cCli,int iDe) throws SQLException
	{
		String cQuery = "SELECT * FROM CLIMAIL WHERE fcEMCod = ? and fiEMDE="+ iDe;
		Cursor crCli = bd.rawQuery(cQuery, new String[]{MdShared.LPAD(cCli, 10)});
		if (crCli.moveToFirst())
		{
			String cEmail = crCli.getString(3);
			crCli.close();
			return cEmail;
		} else {
			crCli.close();
			return "";
		}
	}



    /**
     * Matches iDe against fiNCli_Ind, not against fiNCliDE, and returns null when no row has that
     * index.
     */
    public NuevoCli LeeCliente(int iDe) throws SQLException
    {
        NuevoCli oNC = null;

        String cQuery = "SELECT * FROM NUEVOCLI WHERE fiNCli_Ind =" + iDe;
        Cursor crCli = bd.rawQuery(cQuery, null);
        if (crCli.moveToFirst())
        {
            // Reads columns 0 to 41 by position, so it assumes the table's columns are in the
            // order of Graba's INSERT list; reordering the table would put values into the wrong
            // NuevoCli fields without an error.
            oNC = new NuevoCli(crCli.getInt(0), crCli.getString(1), crCli.getInt(2), crCli.getString(3), crCli.getInt(4),
                    crCli.getInt(5),crCli.getFloat(6), crCli.getString(7), crCli.getInt(8), crCli.getString(9),
                    crCli.getString(10), crCli.getString(11), crCli.getString(12), crCli.getString(13), crCli.getString(14),
                    crCli.getString(15), crCli.getString(16), crCli.getString(17), crCli.getString(18), crCli.getString(19),
                    crCli.getString(20), crCli.getInt(21),crCli.getInt(22), crCli.getInt(23), crCli.getInt(24),
                    crCli.getInt(25), crCli.getInt(26), crCli.getString(27), crCli.getString(28), crCli.getFloat(29),
                    crCli.getFloat(30), crCli.getString(31), crCli.getString(32), crCli.getString(33), crCli.getString(34),
                    crCli.getString(35), crCli.getString(36), crCli.getInt(37), crCli.getString(38), crCli.getString(39),
                    crCli.getInt(40), crCli.getInt(41));

            crCli.close();
            return oNC;

        } else {
            crCli.close();
            return oNC;
        }
    }


    /**
     * Returns true if any NUEVOCLI row has the padded cCli as its baja code together with baja DE
     * iDe. Only the existence of a row matters, and the cursor is closed on both paths.
     */
    public boolean ComprobarCli(String cCli,int iDe)
    {
    	String cQuery = "SELECT fcNCliCodBaja  FROM NUEVOCLI  WHERE fcNCliCodBaja = ? AND fiNCliDEBaja = " + iDe;
        Cursor crCli = bd.rawQuery(cQuery, new String[]{MdShared.LPAD(cCli,10)});
        if (crCli.moveToFirst())
        {
        	crCli.close();
        	return true;
    	}
        else
        {
        	crCli.close();
        	return false;
        }

    }


    /**
     * Sets fcNCliPed, fiNCliEje, fcNCliSerie, fiNCLiCentro, fiNCliTermi and fdNCliNumero on row
     * iIndice. Because no exception reaches the caller, code after this call runs as if the update
     * had succeeded.
     */
    public void GrabaDatosDocumento(String cPed,int iEje,String cSerie,int iCentro,
                                    int iTermi,float dNumero,int iIndice)
    {

        try {

               String cQuery = "UPDATE NUEVOCLI SET  \tfcNCliPed = ?, fiNCliEje = " + iEje + " , fcNCliSerie = ?" +
                       ", fiNCLiCentro = " + iCentro + " , fiNCliTermi = " + iTermi + " , fdNCliNumero = " + dNumero +
                        " where fiNCli_Ind = " + iIndice ;

                bd.execSQL(cQuery, new Object[]{cPed, cSerie});
            }

            catch (Exception ex)
            {
                Toast.makeText(actividad, "Error al actualizar el cliente", Toast.LENGTH_SHORT).show();
            }

    }
	

    /**
     * Runs the same lookup as ComprobarCli and gives the same result for the same arguments.
     */
    public boolean ComprobarBaja(String cCliente, int iDE)
    {
    	String cQuery = " Select  fcNCliCodBaja  FROM NUEVOCLI  WHERE fcNCliCodBaja = ? AND fiNCliDEBaja = " + iDE;

        Cursor crCli = bd.rawQuery(cQuery, new String[]{MdShared.LPAD(cCliente,10)});
        if (crCli.moveToFirst())
        {
        	crCli.close();
        	return true;
    	}
        else
        {
        	crCli.close();
        	return false;
        }
    }


    /**
     * Deletes rows whose fiNCliDE is non-zero and whose fcNCliPed is an empty string. Rows with
     * fiNCliDE 0 are kept. Rows with a NULL fcNCliPed are also kept, since NULL = '' is never true
     * in SQL.
     */
    public void DeleteBlancos()
    {
        String cQuery = " DELETE FROM NUEVOCLI  WHERE NUEVOCLI.fiNCliDE <> 0  AND NUEVOCLI.fcNCliPed = '' ";
        bd.execSQL(cQuery);

    }


}
