/*
 * Reads article, image, class, reservation and provision data from a local SQLite database and
 * turns rows into Articulo objects, VinClases lists or text summaries for callers. Most article
 * lookups key on a code left-padded to 15 characters by MdShared.LPAD plus a numeric presentation,
 * while class, reservation and provision lookups compare trimmed codes instead. Several readers
 * map cursor columns by position, so they depend on each table's column order. The reservation and
 * provision message builders call leeRessumida for a short description on each line, and
 * YaProvision uses StringTofloat to compare document numbers. The only shared state is the
 * database handle, so the methods have no required call order.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;
import jalvolix.beans.VinClases;

/**
 * Every public reader opens one cursor, reads what it needs and closes that cursor before
 * returning on the normal path; all reservation and provision readers except YaProvision also wrap
 * their work in try/catch and turn any exception into an empty, false or null result.
 */
public class GestorArt {
    /**
     * Database handle given to the constructor; every query in this class runs on it, and nothing
     * here opens or closes it.
     */
    private final SQLiteDatabase bd;
    //************************************************************************************
    //************************************************************************************
    //                                Metodos para los Articulos
    //************************************************************************************
    /**************************************************************************************
     *                              Articulo:Constructor
     *                       Recibo bd el objeto de base de datos
     **************************************************************************************/
    public  GestorArt (SQLiteDatabase bd) {
        // The handle is stored as given, so a null one only shows up when the first query is run.
        this.bd = bd;
    }
    //----------------------------------------------------------------------------
    //------Selecciona un registro de Articulos solo con los campos del envase
    //----------------------------------------------------------------------------
    public Articulo leeArtEnva (String cCodigo, String cPresentacion) {
        // A presentation rejected by MdShared.isNumerico falls back to "000", which the SQL text
        // reads as presentation 0; the presentation is written into the query text while the code
        // goes in as a bound argument.
        if (!MdShared.isNumerico(cPresentacion,0)) cPresentacion = "000";
        // Only four columns are fetched, so the short Articulo constructor is used with code,
        // presentation, fdArtTara and fcArtVarTara in that order.
        String cQuery = "SELECT fcArtCodigo, fiArtPrese, fdArtTara, fcArtVarTara " +
                "FROM ARTICULOS " +
                "WHERE fcArtCodigo= ? " +
                "and fiArtPrese = " + cPresentacion + " order by fcArtCodigo, fiArtPrese";
        // The code is left-padded to 15 characters with MdShared.LPAD before binding, the same
        // form most lookups in this class use against fcArtCodigo.
        Cursor crART  = bd.rawQuery ( cQuery, new String[]{MdShared.LPAD(cCodigo,15)} );
        // Only the first row is used; the ORDER BY fixes which row that is if code and
        // presentation ever repeat.
        if (crART.moveToFirst()) {
            Articulo ART = new Articulo(crART.getString(0), crART.getInt(1), crART.getFloat(2), crART.getString(3));
            crART.close();
            return ART;
        }
        // No match yields null, so callers must check the result before using it.
        crART.close();
        return null;
    }
    //----------------------------------------------------------------------------
    //                      Selecciona un registro de Articulos
    //----------------------------------------------------------------------------
    public Articulo leeArt (String cCodigo, String cPresentacion, boolean lMaxUV) {
        // Padding is done once up front so the bound argument below is already in the 15-character
        // form.
        cCodigo=MdShared.LPAD(cCodigo,15);
        if (!MdShared.isNumerico(cPresentacion,0)) cPresentacion = "000";
        // SELECT * ties every index read below to the physical column order of ARTICULOS; adding,
        // removing or reordering a column shifts all later positions and feeds wrong values to the
        // constructor without any error.
        String cQuery = "SELECT * FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + cPresentacion + " order by fcArtCodigo, fiArtPrese";
        Cursor crART  = bd.rawQuery ( cQuery, new String[]{cCodigo} );
        if (crART.moveToFirst()) {
            // Column 93 is read before the constructor call because it decides how the flag below
            // is adjusted; it is still passed again at its own position in the argument list.
            String cUndComFija = crART.getString(93);
            // Columns 39, 38 and 36 are copied into locals so they can be zeroed and then passed
            // in place of the raw column values.
            float dAlm = (crART.getFloat(39));
            float dLog = (crART.getFloat(38));
            float dCsm = (crART.getFloat(36));
            // When lMaxUV is false the three values pass through exactly as read.
            if (lMaxUV) {
                // The flag is read from column 65, the same column that is also passed unchanged
                // to the constructor further down.
                String cMaxUV = crART.getString(65);
                // Worked case: with column 93 equal to "1" and the flag equal to "2", the flag
                // becomes "3", so only dAlm is zeroed instead of both dAlm and dLog.
                if (cUndComFija.trim().equals("1") && cMaxUV.trim().equals("2")) cMaxUV = "3";
                // Flag "1" zeroes all three values, "2" zeroes dAlm and dLog, "3" zeroes only
                // dAlm, and any other text leaves them as read; every comparison trims first, so "
                // 2" counts as "2".
                if (cMaxUV.trim().equals("1")) {
                    dCsm = 0;
                    dLog = 0;
                    dAlm = 0;
                } else if (cMaxUV.trim().equals("2")) {
                    dAlm = 0;
                    dLog = 0;
                } else if (cMaxUV.trim().equals("3")) {
                    dAlm = 0;
                }
            }

            // The full constructor takes its values strictly by position, so this list must follow
            // its parameter order exactly; the trailing comments name the column each index was
            // read from.
            Articulo ART = new Articulo(
                    crART.getInt(0),      //"fiArt_Ind	INTEGER "
                    crART.getString(1),   //"fcArtCodigo VARCHAR(15) "
                    crART.getInt(2),      //"fiArtPrese	INTEGER "
                    crART.getString(3),   //"fcArtDes VARCHAR(50) "
                    crART.getString(4),   //"fcArtRes VARCHAR(26) "
                    crART.getInt(5),      //"fiArtEst2	INTEGER "
                    crART.getInt(6),      //"fiArtEst3	INTEGER "
                    crART.getInt(7),      //"fiArtEst4	INTEGER "
                    crART.getInt(8),      //"fiArtSituacion	INTEGER "
                    crART.getInt(9),      //"fiArtMinPed	INTEGER "
                    crART.getInt(10),     //"fiArtMaxPed	INTEGER "
                    crART.getInt(11),     //"flArtReqStkNeg	INTEGER "
                    crART.getString(12),  //"fcArtObs VARCHAR(60) "
                    crART.getInt(13),     //"fiArtPlantillaDatos	INTEGER "
                    crART.getFloat(14),   //"fdArtTar1 DOUBLE(15,2) "
                    crART.getFloat(15),   //"fdArtTar2 DOUBLE(15,2) "
                    crART.getFloat(16),   //"fdArtTar3 DOUBLE(15,2) "
                    crART.getFloat(17),   //"fdArtTar4 DOUBLE(15,2) "
                    crART.getFloat(18),   //"fdArtTar5 DOUBLE(15,2) "
                    crART.getFloat(19),   //"fdArtTar6 DOUBLE(15,2) "
                    crART.getString(20),   //"fcArtCodFab VARCHAR(20) "
                    crART.getString(21),   //"fcArtCodFam VARCHAR(20) "
                    crART.getString(22),  //"fcArtCodCat VARCHAR(20) "
                    crART.getString(23),  //"fcArtProve1 VARCHAR(20) "
                    crART.getString(24),  //"fcArtProve2 VARCHAR(20) "
                    crART.getString(25),  //"fcArtProve3 VARCHAR(20) "
                    crART.getString(26),  //"fcArtProve4 VARCHAR(30) "
                    crART.getString(27),  //"fcArtProve5 VARCHAR(30) "
                    crART.getString(28),  //"fcArtProve6 VARCHAR(30) "
                    crART.getString(29),  //"fcArtAuxiliar VARCHAR(254) "
                    crART.getFloat(30),   //"fdArtAuxiliar1 DOUBLE(15,2) "
                    crART.getFloat(31),   //"fdArtAuxiliar2 DOUBLE(15,2) "
                    crART.getInt(32),      //"fiArtAuxiliar3	INTEGER "
                    crART.getFloat(33),   //"fdArtVolumen1 numeric(15) "
                    crART.getFloat(34),
                    crART.getFloat(35),   //"fdArtVolumen3 numeric(15) "
                    dCsm,                 //"fdArtUndCsm numeric(15,2) "
                    crART.getFloat(37),   //"fdArtUndCom numeric(15,2) "
                    dLog,                 //"fdArtUndLog numeric(15,2)"
                    dAlm,                 //"fdArtUndAlm numeric(15,2)"
                    crART.getFloat(40),   //"fcArt_Bascula numeric(15,0) "
                    crART.getFloat(41),   //"fcArt_UndTratamientos numeric(15,0) "
                    crART.getFloat(42),   //"fcArtTramCourier numeric(15,0) "
                    crART.getFloat(43),   //"fdArt_Embalado numeric(15,0) "
                    crART.getFloat(44),   //"fdArt_PVTIva numeric(15,0) "
                    crART.getFloat(45),   //"fdArt_PVPIva numeric(15,0) "
                    crART.getFloat(46),   //"fdArt_Comision numeric(15,0) "
                    crART.getFloat(47),   //"fdArt_Costo numeric(15,0) "
                    crART.getFloat(48),   //"fdArt_Transporte numeric(15,0) "
                    crART.getFloat(49),   //"fdArt_PCD_IM numeric(15,0) "
                    crART.getFloat(50),   //"fdArt_PCV_IM numeric(15,0) "
                    crART.getFloat(51),   //"fdArt_Descuento numeric(15,0) "
                    crART.getFloat(52),   //"fcArt_PVPDtoIva numeric(15,0) "
                    crART.getFloat(53),   //"fdArt_PesoPrpio numeric(15,0) "
                    crART.getFloat(54),   //"fdArt_PesoLiquido numeric(15,0) "
                    crART.getFloat(55),   //"fdArt_PMD numeric(15,0) "
                    crART.getFloat(56),   //"fdArt_PMP numeric(15,0) "
                    crART.getFloat(57),   //"fdArt_PesoEspecifico numeric(15,0) "
                    crART.getFloat(58),   //"fdArt_PBE numeric(15,0) "
                    crART.getFloat(59),   //"fdArt_PNE numeric(15,0) "
                    crART.getFloat(60),   //"fdArt_PBC numeric(15,0) "
                    crART.getFloat(61),   //"fdArt_PNC numeric(15,0) "
                    crART.getString(62),  //"fcArt_Tipo "
                    crART.getString(63),  //"fcArt_Tipo_IVA "
                    crART.getString(64),  //"fcArt_Tipo_Tarifa "
                    crART.getString(65),  //"fcArt_Calculo_Vta "
                    crART.getFloat(66),  //"fdArt_PeriodoGtia numeric(15,0) "
                    crART.getString(67),  //"fcArt_Tipo_Gtia "
                    crART.getString(68),  //"fcArt_Proveedor "
                    crART.getInt(69),     //"fiArt_Ajuste_NUMX1 "
                    crART.getFloat(70),   //"fdArt_Ajuste_NUM1 "
                    crART.getString(71),  //"fcArt_Ajuste_CARX1 "
                    crART.getString(72),  //"fcArt_Ajuste_CAR1 "
                    crART.getInt(73),     //"fiArt_Ajuste_NUMX2 "
                    crART.getFloat(74),   //"fdArt_Ajuste_NUM2 "
                    crART.getString(75),  //"fcArt_Ajuste_CARX2 "
                    crART.getString(76),  //"fcArt_Ajuste_CAR2 "
                    crART.getInt(77),     //"fiArt_Ajuste_NUMX3 "
                    crART.getFloat(78),   //"fdArt_Ajuste_NUM3 "
                    crART.getString(79),  //"fcArt_Ajuste_CARX3 "
                    crART.getString(80),  //"fcArt_Ajuste_CAR3 "
                    crART.getInt(81),     //"fiArt_Ajuste_NUMX4 "
                    crART.getFloat(82),   //"fdArt_Ajuste_NUM4 "
                    crART.getString(83),  //"fcArt_Ajuste_CARX4 "
                    crART.getString(84),  //"fcArt_Ajuste_CAR4 "
                    crART.getInt(85),     //"fiArt_Ajuste_NUMX5 "
                    crART.getFloat(86),   //"fdArt_Ajuste_NUM5 "
                    crART.getString(87),  //"fcArt_Ajuste_CARX5 "
                    crART.getString(88),  //"fcArt_Ajuste_CAR5 "
                    crART.getInt(89),     //"fiArt_Ajuste_NUMX6 "
                    crART.getFloat(90),   //"fdArt_Ajuste_NUM6 "
                    crART.getFloat(91),   //"fdArt_Peso "
                    crART.getString(92),  //"fcArt_Tipo_Edicion "
                    crART.getString(93),  //"fcArt_Uds_Fijas VARCHAR(1)   "
                    crART.getString(94),  //"fcArt_Guarda "
                    crART.getString(95),  //"fcArt_ImportadorCod "
                    crART.getString(96),  //"fcArt_Importador "
                    crART.getFloat(97),   //"fdArt_ImportadorPor "
                    crART.getString(98),  //"fcArt_GeneradorCod "
                    crART.getFloat(99),   //"fdArt_GeneradorPor "
                    crART.getString(100),  //"fcArt_PintaCod "
                    crART.getFloat(101),  //"fdArt_PintaPor "
                    crART.getString(102),  //"fcArt_Retorna "
                    crART.getFloat(103),   //"fdArt_RetornaUds "
                    crART.getString(104),  //"fcArt_Tratamiento_Especial "
                    crART.getFloat(105),   //"fdArt_Palet2 "
                    crART.getString(106),  //"fcArt_Conversion "
                    crART.getFloat(107),   //"fdArt_Palet3 "
                    crART.getString(108),  //"fcArt_EsPacket "
                    crART.getInt(109),     //"fiArt_AfecTem1 "
                    crART.getInt(110),     //"fiArt_AfecTem2 "
                    crART.getInt(111),     //"fiArt_AfecTem3 "
                    crART.getInt(112),     //"fiArt_AfecTem4 "
                    crART.getInt(113),     //"fiArt_AfecTem5 "
                    crART.getInt(114),     //"fiArt_AfecTem6 "
                    crART.getInt(115),     //"fiArt_AfecTem7 "
                    crART.getInt(116),     //"fiArtMSN "
                    crART.getString(117),  //"fcArt_RetornaTodos "
                    crART.getFloat(118),   //"fdArt_Min_Tara "
                    crART.getString(119),  //"fcArt_VariasBonifica "
                    crART.getString(120),  //"fcArt_VariosKilos "
                    crART.getFloat(121),   //"fdArt_PorcentajeDilucion "
                    crART.getString(122)  //"fcArt_Is_Huevo "
            );

            // The cursor is closed before the built object is returned.
            crART.close();
            return ART;
        }
        // Reached only when no row matches; the cursor is closed and null returned.
        crART.close() ;

        return null;
    }
    //----------------------------------------------------------------------------
    //            Comprueba la existencia de un Artículo/Presentación
    //----------------------------------------------------------------------------
    public boolean Existe (String cCodigo, String cPresentacion) {
        boolean lRes=false;
        if (!MdShared.isNumerico(cPresentacion,0)) cPresentacion = "000";
        // All columns are selected although only the presence of a row matters here.
        String cQuery = "SELECT * FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + cPresentacion;
        Cursor cur = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)});
        // The loop walks every matching row but only sets the flag, so the result is true when at
        // least one row exists and false when none does.
        if ( cur.moveToFirst()) {
            do
            {
                lRes = true;
            } while(cur.moveToNext());
        }
        cur.close();
        return lRes;
    }
    //----------------------------------------------------------------------------
    //                          Tiene presentaciones Adicionales
    //----------------------------------------------------------------------------
    public boolean TienePrese (String cCodigo) {
        boolean lRes=false;

        // Every presentation of the code is listed, so a code whose only row is presentation 0
        // returns false, as does an unknown code.
        String cQuery ="Select fiArtPrese From ARTICULOS where fcArtCodigo = ?";
        Cursor crPrese = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)} );
        // The scan stops at the first non-zero presentation because one is enough to answer true.
        while (crPrese.moveToNext())
        {
            if (crPrese.getInt(0)!=0) {
                lRes = true;
                break;
            }
        }
        crPrese.close();
        return lRes;
    }
    //----------------------------------------------------------------------------
    //     Comprueba si un Artículo/Presentación tiene imagen predeterminada
    //----------------------------------------------------------------------------
    public boolean TieneIMG (String cCodigo, String cPresentacion) {
        boolean lRes=false;
        // The presentation text is inserted into the query exactly as received, with no "000"
        // fallback.
        String cQuery = "Select fcArtImgPredet from ARTIMG WHERE fcArtImgCod = ? and fiArtImgPrese = "+ cPresentacion;
        Cursor crPrese = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)} );
        // Each image row's fcArtImgPredet is read as an integer; the first non-zero value makes
        // the result true, while no rows or only zero values give false.
        while (crPrese.moveToNext())
        {
            if (crPrese.getInt(0)!=0) {
                lRes = true;
                break;
            }
        }
        crPrese.close();
        return lRes;
    }
    //----------------------------------------------------------------------------
    //   Me devuelve el fichero de la imagen de la presentación que se ha elegido
    //----------------------------------------------------------------------------
    public String LeeIMGPredeterminada (String cCodigo, String cPresentacion) {
        // An empty string is returned when the code and presentation have no image row.
        String cRes="";
        String cQuery = "Select fcArtImgFich from ARTIMG WHERE fcArtImgCod = ? and fiArtImgPrese = "+ cPresentacion;
        Cursor crPrese = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)} );
        // Only the first row the cursor yields is used and its fcArtImgPredet value is not
        // checked, so with several images the file returned depends on row order.
        if (crPrese.moveToNext())
        {
            cRes=crPrese.getString(0);
        }
        crPrese.close();
        return cRes;
    }

    //----------------------------------------------------------------------------
    //                      Selecciona un registro de Articulos para estos campos
    //----------------------------------------------------------------------------
    public Articulo leeArticulos (String cCodigo, String cPresentacion, String cDes,float dCantidad) {
        cCodigo=MdShared.LPAD(cCodigo,15);
        if (!MdShared.isNumerico(cPresentacion,0)) cPresentacion = "000";
        // Thirteen columns are selected and read by index 0 to 12 below, so the order of this list
        // must match the get calls in the constructor arguments.
        String Campos = "fiArtAgAlm , fiArtAgBas,fiArtAgLog ,fiArtAgCom,fiArtAgCsM ,fcArtTipArt, fdArtSumTam,  fdArtMult  ,  fdArtUndCsm,fdArtUndAlm ,fdArtUndCom , fdArtUndLog  , fcArtMed ";
        String cQuery = "SELECT " + Campos + " FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + cPresentacion + " order by fcArtCodigo, fiArtPrese";
        Cursor crART  = bd.rawQuery ( cQuery, new String[]{cCodigo} );
        if (crART.moveToFirst()) {
            // Caller data and table data are mixed: the padded code, the presentation parsed back
            // to int, and the caller's description and quantity come first, then the thirteen
            // columns. Example: presentation "001" is passed as 1.
            Articulo ART = new Articulo(
                    cCodigo,                    //"fcArt_Codigo VARCHAR(15) "
                    Integer.parseInt(cPresentacion),    //"fiArt_Prese	INTEGER "
                    cDes,                       //"fcVenDescrip VARCHAR(240) "
                    dCantidad,                  //"fdVenUnidades numeric(15,2) "
                    crART.getInt(0),            //"fiArtAgAlm INTEGER "
                    crART.getInt(1),            //"fiArtAgBas INTEGER "
                    crART.getInt(2),            //"fiArtAgLog INTEGER "
                    crART.getInt(3),            //"fiArtAgCom INTEGER "
                    crART.getInt(4),            //"fiArtAgCsM INTEGER "
                    crART.getString(5),          //"fcArtTipArt VARCHAR(1) "
                    crART.getFloat(6),          //"fdArtSumTam numeric(15) "
                    crART.getFloat(7),          //"fdArtMult"
                    crART.getFloat(8),          //"fdArtUndCsm numeric(15,2) ",
                    crART.getFloat(9),          //"fdArtUndAlm numeric(15,2)"
                    crART.getFloat(10),          //"fdArtUndCom numeric(15,2) ",
                    crART.getFloat(11),          //"fdArtUndLog numeric(15,2)"
                    crART.getString(12));        //"fcArtMed VARCHAR(5) ";

            crART.close();
            return ART;
        } else {
            // Null signals that the code/presentation pair is absent.
            crART.close() ;
            return null;
        }
    }
    //----------------------------------------------------------------------------
    //                      Selecciona un registro de Articulos para estos campos
    //----------------------------------------------------------------------------
    public Articulo leeArti (String cCodigo, int iPresentacion) {
        cCodigo=MdShared.LPAD(cCodigo,15);
        // Only index, code, presentation, description and summary are fetched; the int
        // presentation needs no numeric check because it is concatenated as a number.
        String Campos = "fiArt_Ind ,fcArtCodigo , fiArtPrese,fcArtDes,fcArtRes";
        String cQuery = "SELECT " + Campos + " FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + iPresentacion + " order by fcArtCodigo, fiArtPrese";
        Cursor c = bd.rawQuery(cQuery, new String[]{cCodigo});
        if (c.moveToFirst()) {
            // All remaining arguments of the full constructor are filled with 0 or null, so
            // objects from this method carry only those five fields; prices, units and the other
            // columns are available through leeArt.
            Articulo ART = new Articulo(c.getInt(0),c.getString(1),c.getInt(2),c.getString(3),c.getString(4),
                    0,0,0,0,0,0,0,null,0,
                    0,0,0,0,0,0,
                    null,null,null,null,null,null,null,null,null,null,
                    0,0,0,
                    0,0,0,0,0,0,0,0,0,0,
                    0,0,0,0,0,0,0,0,0,0,
                    0,0,0,0,0,0,0,0,0,
                    null,null,null,null,0,
                    null,null,0,0,null,null,0,0,null,null,0,0,
                    null,null,0,0,null,null,0,0,null,null,0,0,0,
                    null,null,null,null,null,
                    0,null,0,null,0,null,0,null,0,null,0,null,
                    0,0,0,0,0,0,0);
            c.close();
            return ART;
        } else {
            c.close() ;
            return null;
        }
    }
    //----------------------------------------------------------------------------
    //               Si Hay codigo trazable, devuelve TRUE sino FALSE
    //----------------------------------------------------------------------------
    public  boolean HayArtTRZ(String cArti, int iPres) throws SQLException {
        boolean lRes=false;

        // The presentation is formatted with %03d, so 5 becomes 005, which SQL still reads as the
        // number 5.
        String cQuery = "SELECT fcArtTrz FROM ARTICULOS " +
                "WHERE ARTICULOS.fcArtCodigo = ? AND ARTICULOS.fiArtPrese = " +
                String.format(Locale.getDefault(),"%03d",iPres);
        // Here the article code is bound as given rather than padded with LPAD, so the caller has
        // to pass it in the form stored in fcArtCodigo.
        Cursor cursor = bd.rawQuery(cQuery, new String[]{String.valueOf(cArti)});
        if (cursor.moveToFirst()){

            do {
                // A row counts only when fcArtTrz is exactly "1", with no trimming; once any row
                // sets the flag it stays true.
                if (cursor.getString(0).equals("1"))   lRes=true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lRes;
    }

    //----------------------------------------------------------------------------
    //                      Selecciona la descripcion de un Artículo
    //----------------------------------------------------------------------------
    public String leeDescripcion(String cCodigo, int iPresentacion){

        // An empty string, not null, is the result when no row matches.
        String cDescripcion="";

        String cQuery = "SELECT fcArtDes FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese=" + iPresentacion;
        Cursor c = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)} );
        if (c.moveToFirst())  cDescripcion = c.getString(0);
        c.close();
        return cDescripcion;
    }
    //----------------------------------------------------------------------------
    //                 Selecciona la descripcion resumida de un Artículo
    //----------------------------------------------------------------------------
    public String leeRessumida(String cCodigo, int iPresentacion){

        String cDescripcion="";

        // Returns fcArtRes, or an empty string when the article is unknown; the reservation and
        // provision message builders call this for each line, so an unknown article there just
        // shows no description.
        String cQuery = "SELECT fcArtRes FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese=" + iPresentacion;
        Cursor c = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)} );
        if (c.moveToFirst())  cDescripcion = c.getString(0);
        c.close();
        return cDescripcion;
    }
    //----------------------------------------------------------------------------
    //   Si tiene el // GESTION DE INVENTARIO // (campo fcArtVarios) me devuelve true
    //----------------------------------------------------------------------------
    public    boolean TieneGestInventario(String cCodigo, int iPresentacion) {
        boolean lRes=false;

        String cQuery = "SELECT fcArtVarios FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + iPresentacion;
        Cursor cur = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)});
        if ( cur.moveToFirst()) {
            do
            {
                String cVarios = cur.getString(0);
                // A blank field is replaced by a string whose first character is "1", so a blank
                // field counts as true.
                if (cVarios.trim().equals("")) cVarios = "10000000000000000000";
                // Only the first character after trimming decides: text starting "0" gives false,
                // text starting "1" gives true. With several rows each one overwrites the result,
                // so the last row wins.
                if (cVarios.trim().substring(0,1).equals("1")) {
                    lRes=true;
                } else {
                    lRes=false;
                }
            } while(cur.moveToNext());
        }
        cur.close();
        return lRes;
    }
    //----------------------------------------------------------------------------
    //   Me devuelve la situación de un Artículo (campo fiArtSituacion)
    //----------------------------------------------------------------------------
    public    int SituacionArt(String cCodigo, int iPresentacion) {
        int iRes=0;

        String cQuery = "SELECT fiArtSituacion FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + iPresentacion;
        Cursor cur = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)});
        if ( cur.moveToFirst()) {
            do {
                // Each row overwrites iRes, so the last matching row wins, and no row leaves 0.
                iRes= cur.getInt(0);
            } while(cur.moveToNext());
        }
        cur.close();
        return iRes;
    }
    //----------------------------------------------------------------------------
    //   Me devuelve el concepto de Rentabilidad de un Artículo
    //----------------------------------------------------------------------------
    public    float ArtRentabilidad(String cCodigo, int iPresentacion) {
        float dRes=0;

        String cQuery = "SELECT fdArtRentabilidad FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + iPresentacion;
        Cursor cur = bd.rawQuery( cQuery, new String[]{MdShared.LPAD(cCodigo,15)});
        if ( cur.moveToFirst()) {
            do {
                // Same pattern as SituacionArt: the last matching row wins and a missing article
                // gives 0.
                dRes= cur.getFloat(0);
            } while(cur.moveToNext());
        }
        cur.close();
        return dRes;
    }
    //----------------------------------------------------------------------------
    //          Me devuelve el array de Clases de un Artículo/Presentación
    //----------------------------------------------------------------------------
    public    ArrayList<VinClases> ClasesART(String cCod, int iPres) {
        // An empty list, never null, is returned when no class matches.
        ArrayList<VinClases> arrVC = new ArrayList<VinClases>();

        // Links are matched on type 'ART', on the code trimmed on both sides so padded and
        // unpadded forms compare equal, and on fiVClaMas equal to the presentation.
        String cQuery = "Select * from Vinclases  where fcVClaTipo = 'ART'  and TRIM(fcVClaCodigo) = ? and fiVClaMas = "+iPres;
        Cursor cur = bd.rawQuery( cQuery, new String[]{cCod.trim()});
        if ( cur.moveToFirst()) {
            do {
                // The first five columns are passed by position to VinClases, so the Vinclases
                // column order must stay as read here.
                VinClases oVC = new VinClases(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getInt(4));
                arrVC.add(oVC);
            } while(cur.moveToNext());
        }
        cur.close();
        return arrVC;
    }
    //----------------------------------------------------------------------------
    //   Me devuelve las clases de un Array separadas por TAB
    //----------------------------------------------------------------------------
    public    String ClasesArtString (ArrayList<VinClases> arrVC) {
        String cClases="";
        for ( VinClases oVC : arrVC )
        {
            // While the accumulated text is still blank the class replaces it instead of being
            // appended, so classes "", "A" and "B" give A and B separated by a single TAB with no
            // leading TAB; an empty list gives an empty string.
            if (cClases.trim().equals("")) {
                cClases = oVC.getcVClaClase().trim();
            } else {
                cClases = cClases + "\t"+ oVC.getcVClaClase().trim();
            }
        }
        return cClases;
    }
    //----------------------------------------------------------------------------
    //   Me devuelve las clases de un Array terminadas en punto y coma
    //----------------------------------------------------------------------------
    public    String ClasesArtStringBuscar (ArrayList<VinClases> arrVC) {
        String cClases="";
        for ( VinClases oVC : arrVC )
        {
            // Every class is trimmed and followed by a semicolon, so classes "A" and "B" give
            // "A;B;", a blank class still adds a lone ";", and an empty list gives an empty
            // string.
            cClases =cClases + oVC.getcVClaClase().trim()+";";
        }
        return cClases;
    }
    //----------------------------------------------------------------------------
    //          Si Tiene una Clase
    //----------------------------------------------------------------------------
    public boolean TieneClase(String cCod, int iPres, String cClase) {
        boolean lEntra=false;
        // True when at least one link row exists for this code, presentation and trimmed class
        // name; code and class are bound as arguments while the presentation is concatenated.
        String cQuery = "Select * from Vinclases  where fcVClaTipo = 'ART'  and TRIM(fcVClaCodigo) = ? and fiVClaMas = "+iPres+" and trim(fcVClaClase) = ?";
        Cursor cur = bd.rawQuery( cQuery, new String[]{cCod.trim(), String.valueOf(cClase)});
        if ( cur.moveToFirst()) lEntra= true;
        cur.close();
        return lEntra;
    }
    //----------------------------------------------------------------------------
    //          Me devuelve el importe de una Tarifa de un Artículo
    //----------------------------------------------------------------------------
    public float leeTarifa(String cCodigo, int iPresentacion, int iTarifa){

        float dTarifa=0;                              // valor de la tarifa del Artículo

        cCodigo=MdShared.LPAD(cCodigo,15);

        // Tariff numbers 2 to 6 pick fdArtTar2 to fdArtTar6, while 1 and any other value, such as
        // 0 or 7, fall back to fdArtTar1; the column name comes only from this fixed set, so
        // iTarifa never reaches the SQL text.
        String cTarifa = "fdArtTar1";
        if (iTarifa==2) cTarifa = "fdArtTar2";
        if (iTarifa==3) cTarifa = "fdArtTar3";
        if (iTarifa==4) cTarifa = "fdArtTar4";
        if (iTarifa==5) cTarifa = "fdArtTar5";
        if (iTarifa==6) cTarifa = "fdArtTar6";

        String cQuery = "SELECT "+cTarifa+" FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese=" + iPresentacion ;
        Cursor c = bd.rawQuery( cQuery, new String[]{cCodigo});
        // A missing article or presentation gives 0, the same as a zero tariff.
        if (c.moveToFirst()) dTarifa= c.getFloat(0);
        c.close();
        return dTarifa;
    }
    //----------------------------------------------------------------------------
    //   Si tiene RESERVAS, me devuelve la lista de Artículos ahi pendientes
    //----------------------------------------------------------------------------

    public String TieneReservas (String cCodCli, int iDE) {
        String cMensaje = "";
        try {
            // Reservations are matched on the trimmed client code and on fiRsvDirEnvio equal to
            // iDE.
            String cQuery = "SELECT * FROM RESERVAS WHERE  trim(fcRsvCliente) = ?" +
                    " AND fiRsvDirEnvio = " + iDE;

            Cursor cur = bd.rawQuery(cQuery, new String[]{cCodCli.trim()});
            if (cur.moveToFirst()) {
                do {
                    // Column 6 is taken as year in characters 0 to 3, month in 4 to 5 and day in 6
                    // to 7, and rebuilt as day/month/year; a value shorter than eight characters
                    // throws, and the catch below then discards the whole message.
                    String cFecha = cur.getString(6);
                    String cA = cFecha.substring(0, 4);
                    String cM = cFecha.substring(4, 6);
                    String cD = cFecha.substring(6, 8);

                    cFecha = cD + "/" + cM + "/" + cA;
                    String cArt = cur.getString(4);
                    int iPres = cur.getInt(5);
                    // Each line gets the article's short description from leeRessumida, which pads
                    // the code itself.
                    String cDescripcion = leeRessumida(cArt, iPres);
                    float dCantidad = cur.getFloat(8);
                    // Rows whose quantity in column 8 is zero or less are left out of the message.
                    if (dCantidad>0) {
                        // Each reservation adds two text lines: the rebuilt date, then trimmed
                        // code, "/", presentation, description and "Cant:" with the quantity.
                        String cLinea = cFecha + "\n" + cArt.trim() + "/" + iPres + " " + cDescripcion + " Cant:" + dCantidad;
                        // The first line is stored as is and later ones are joined with a newline,
                        // so the message has no leading or trailing newline.
                        if (cMensaje.trim().equals("")) {
                            cMensaje = cLinea;
                        } else {
                            cMensaje = cMensaje + "\n" + cLinea;
                        }
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e){
            // Any exception gives an empty message, the same result as having no listed
            // reservations.
            cMensaje = "";
        }
        return cMensaje;
    }
    //----------------------------------------------------------------------------
    //   Comprueba si tiene alguna RESERVA
    //----------------------------------------------------------------------------

    public boolean SiTieneReserva (String cCodCli, int iDE) {
        // True as soon as any reservation row exists for the client and iDE, whatever its
        // quantity, unlike TieneReservas, which lists only positive quantities.
        boolean lTiene = false;

        try {
            String cQuery = "SELECT * FROM RESERVAS WHERE  trim(fcRsvCliente) = ?" +
                    " AND fiRsvDirEnvio = " + iDE;

            Cursor cur = bd.rawQuery(cQuery, new String[]{cCodCli.trim()});
            if (cur.moveToFirst()) {
                // lTiene is already true after the first pass, so the loop runs until the cursor
                // is exhausted and the result stays true.
                do {
                    lTiene = true;
                } while (cur.moveToNext() || !lTiene);
            }
            cur.close();
        } catch (Exception e){
            lTiene = false;
        }
        return lTiene;
    }
    //----------------------------------------------------------------------------
    //   Me devuelve los datos de la RESERVA de un Artículo, si está pendiente
    //----------------------------------------------------------------------------
    public Articulo DatosReserva (String cCodCli, int iDE, String cCodART, int iPres) {
        Articulo oArt = null;
        try {
            // Client and article are both compared trimmed, while iDE and the presentation are
            // concatenated as numbers.
            String cQuery = "SELECT * FROM RESERVAS WHERE  trim(fcRsvCliente) = ? "+
                    " AND fiRsvDirEnvio = "+iDE+
                    " AND trim(fcRsvArticulo) = ? "+
                    " AND fiRsvPresentacion = " + iPres;

            Cursor cur = bd.rawQuery( cQuery, new String[]{cCodCli.trim(), cCodART.trim()});
            // Only the first matching row is examined.
            if ( cur.moveToFirst()) {
                // When that row's quantity is zero or less the result is null even if later rows
                // exist.
                if (cur.getFloat(8)>0) {
                    // Same date rearrangement as in TieneReservas: day/month/year from the eight
                    // leading characters.
                    String cFecha = cur.getString(6);
                    String cA = cFecha.substring(0, 4);
                    String cM = cFecha.substring(4, 6);
                    String cD = cFecha.substring(6, 8);

                    cFecha = cD + "/" + cM + "/" + cA;
                    // The reservation constructor takes ten values by position: columns 0 to 5,
                    // the rebuilt date, then columns 7 to 9.
                    oArt = new Articulo (
                            cur.getInt(0),                  // ID
                            cur.getInt(1),                  // cRsvTipoEjer
                            cur.getString(2),               // cRsvSerie
                            cur.getInt(3),                  // cRsvCentroGestion
                            cur.getString(4),               // cRsvArticulo
                            cur.getInt(5),                  // cRsvPresentacion
                            cFecha,                         // cRsvFecha
                            cur.getInt(7),                  // cRsvUnidades
                            cur.getFloat(8),                // cRsvCantidad
                            cur.getFloat(9)                 // cRsvPrecio
                    );
                } else {
                    oArt = null;
                }
            }
            cur.close();
        } catch (Exception e){
            // Any failure, including a date shorter than eight characters, yields null.
            oArt = null;
        }
        return oArt;
    }
    //----------------------------------------------------------------------------
    //   Si tiene PROVISIONES, me devuelve la lista de Artículos ahi pendientes
    //----------------------------------------------------------------------------

    public String TieneProvisiones (String cCodCli, int iDE) {
            String cMensaje = "";
            try {
                // Provisions are matched on the trimmed client code and on fiPrvsDE equal to iDE.
                String cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ?" +
                        " AND fiPrvsDE = " + iDE;

                Cursor cur = bd.rawQuery(cQuery, new String[]{cCodCli.trim()});
                if (cur.moveToFirst()) {
                    do {
                        // Columns 11 and 12 hold two quantities and columns 13 and 14 two unit
                        // counts; their differences decide whether the provision is still pending.
                        float dCanF = cur.getFloat(11);
                        float dCanS = cur.getFloat(12);
                        int iUndF   = cur.getInt(13);
                        int iUndS   = cur.getInt(14);
                        // A provision is pending when either difference is non-zero, compared
                        // exactly. Example: quantities 10 and 10 with units 2 and 1 still count as
                        // pending because the units differ, and the line shows Cant:0.0.
                        if (!((dCanF-dCanS) == 0 && (iUndF-iUndS)==0)) {
                            String cArt = cur.getString(3);
                            int iPres = cur.getInt(4);
                            String cDescripcion = leeRessumida(cArt, iPres);
                            // Each pending provision adds column 10 trimmed on one line, then
                            // trimmed code, "/", presentation, short description and the quantity
                            // difference on the next.
                            String cLinea = cur.getString(10).trim() + "\n" + cArt.trim() + "/" + iPres + " " +
                                    cDescripcion + " Cant:" + (dCanF-dCanS);
                            if (cMensaje.trim().equals("")) {
                                cMensaje = cLinea;
                            } else {
                                cMensaje = cMensaje + "\n" + cLinea;
                            }
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            } catch (Exception e) {
                // Any exception empties the whole message.
                cMensaje = "";
            }
            return cMensaje;
    }
    //----------------------------------------------------------------------------
    //                           Yá existe esa Provisión
    //----------------------------------------------------------------------------

    public String YaProvision (String cPedido, String cCodCli, int iDE, String cCodART, int iPres, String cProvision,float dCanAntes, int iUndAntes) {
        String cRes = "";
        int iNum = 0;
        // cProvision must hold at least five TAB-separated fields; fewer raise an
        // ArrayIndexOutOfBoundsException that this method does not catch, and any fields after the
        // fifth are ignored.
        String[] parts = cProvision.split("\t");
        String cPEje = parts[0];
        String cPSer = parts[1];
        String cPCen = parts[2];
        String cPTer = parts[3];
        String cPDoc = parts[4];
        // Every provision for this client, iDE, article and presentation is scanned.
        String cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ? "+
                " AND fiPrvsDE = "+iDE+
                " AND trim(fcPrvsArt) = ? "+
                " AND fiPrvsPress = " + iPres;
        Cursor cur = bd.rawQuery( cQuery, new String[]{cCodCli.trim(), cCodART.trim()});
        if ( cur.moveToFirst()) {
            do {
                float dNum = cur.getFloat(9);
                // The fifth field is parsed with StringTofloat and compared exactly with column 9;
                // unparsable text becomes 0 and so only matches a 0 there.
                if (StringTofloat(cPDoc)==dNum) {
                    float dCanF = cur.getFloat(11);
                    float dCanS = cur.getFloat(12);
                    int   iUndF = cur.getInt(13);
                    int   iUndS = cur.getInt(14);
                    // With a non-blank cPedido the caller's previous quantity and units are
                    // subtracted from columns 12 and 14 first. Example: column 11 = 10, column 12
                    // = 4 and dCanAntes = 4 give a combined quantity of 10 + 0 = 10.
                    if (!cPedido.trim().equals("")) {
                        dCanS = dCanS-dCanAntes;
                        iUndS = iUndS-iUndAntes;
                    }
                    // The result starts with iNum as %03d, then the five fields of cProvision, the
                    // combined quantity through MdShared.DASENV with 5, and the combined units; if
                    // several rows match, the last one overwrites the earlier text.
                    cRes = String.format(Locale.getDefault(), "%03d", iNum) + "\t" +
                            cPEje + "\t" + cPSer + "\t" + cPCen + "\t" + cPTer + "\t" +
                            cPDoc + "\t" +
                            MdShared.DASENV(dCanF + dCanS,5) + "\t" +
                            String.format(Locale.getDefault(), "%d",iUndF + iUndS);
                }
                // iNum counts every row read, matching or not, so it gives the zero-based cursor
                // position of the match rather than a count of matches.
                iNum++;
            } while(cur.moveToNext());
        }
        cur.close();
        // An empty string means no row matched the document number.
        return cRes;
    }
    //----------------------------------------------------------------------------
    //   Si tiene PROVISIONES pendientes, me devuelve el número de ellas y los
    //   datos de la primera separados por TAB
    //----------------------------------------------------------------------------

    public String Provision (String cCodCli, int iDE, String cCodART, int iPres) {
        String cRes = "";
        int iNum = 0;
        int iPEje=0,iPCen=0,iPTer=0,iPUnd=0;
        String cPSer="";
        float dPCan=0,dPNum=0;
        boolean lPasa=false;
        try {
            String cQuery = "";
            String[] aArgs;
            // A blank article code widens the search to every provision of the client and iDE;
            // otherwise article and presentation narrow it, and aArgs is built to match the
            // placeholders of the chosen query.
            if (cCodART.trim().equals("")) {
                cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ?" +
                         " AND fiPrvsDE = " + iDE;
                aArgs = new String[]{cCodCli.trim()};

            } else {
                cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ?" +
                        " AND fiPrvsDE = " + iDE + " " +
                        "AND trim(fcPrvsArt) = ? " +
                        "AND fiPrvsPress = " + iPres;
                aArgs = new String[]{cCodCli.trim(), cCodART.trim()};
            }
            // aArgs is always assigned by one branch above, so the argument count matches the
            // chosen query.
            Cursor cur = bd.rawQuery(cQuery, aArgs);
            if (cur.moveToFirst()) {
                do {
                    float dCanF = cur.getFloat(11);
                    float dCanS = cur.getFloat(12);
                    int iUndF   = cur.getInt(13);
                    int iUndS   = cur.getInt(14);
                    // Same pending test as TieneProvisiones: a non-zero quantity or unit
                    // difference.
                    if (!((dCanF-dCanS)== 0 && (iUndF-iUndS)==0)) {
                        // lPasa keeps the columns of the first pending row only; later pending
                        // rows just raise the count.
                        if (!lPasa) {
                            lPasa = true;
                            iPEje = cur.getInt(5);
                            cPSer = cur.getString(6);
                            iPCen = cur.getInt(7);
                            iPTer = cur.getInt(8);
                            dPNum = cur.getFloat(9);
                            dPCan = dCanF-dCanS;
                            iPUnd = iUndF-iUndS;
                        }
                        // iNum counts pending rows only, unlike YaProvision, which counts every
                        // row.
                        iNum++;
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            // The result is built only when the kept series text is non-blank, so no pending rows,
            // or a first pending row with a blank series, gives an empty string.
            if (!cPSer.trim().equals("")) {
                // Fields are TAB-separated: the count as %03d, columns 5 to 8, column 9 through
                // DASENV with 1, the outstanding quantity through DASENV with 5, and the
                // outstanding units. Example: three pending rows give a leading 003.
                cRes = String.format(Locale.getDefault(),"%03d",iNum)+"\t"+
                        String.format(Locale.getDefault(),"%d",iPEje)+"\t"+
                        cPSer+"\t"+
                        String.format(Locale.getDefault(),"%d",iPCen)+"\t"+
                        String.format(Locale.getDefault(),"%d",iPTer)+"\t"+
                        MdShared.DASENV(dPNum,1)+"\t"+
                        MdShared.DASENV(dPCan,5)+"\t"+
                        String.format(Locale.getDefault(),"%d",iPUnd);
            }
        } catch (Exception e) {
            // Any failure gives an empty string, the same as the no-pending case.
            cRes = "";
        }
        return cRes;
    }

//----------------------------------------------------------------------------
    //   Comprueba si hay alguna Provisión
    //----------------------------------------------------------------------------

    public boolean SiTieneProvision (String cCodCli, int iDE) {
        boolean lRes=false;
        try {
            String cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ?" +
                    " AND fiPrvsDE = " + iDE;

            Cursor cur = bd.rawQuery(cQuery, new String[]{cCodCli.trim()});
            if (cur.moveToFirst()) {
                // The loop condition checks lRes before moving, so scanning stops at the first
                // pending row.
                do {
                    float dCanF = cur.getFloat(11);
                    float dCanS = cur.getFloat(12);
                    int   iUndF = cur.getInt(13);
                    int   iUndS = cur.getInt(14);
                    // Same pending test as in Provision: either the quantity or the unit
                    // difference is non-zero.
                    if (!((dCanF-dCanS)==0 && (iUndF-iUndS)==0)) {
                        lRes=true;
                    }
                } while (!lRes && cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            // Any exception is reported as having no pending provision.
            lRes = false;
        }
        return lRes;
    }
    //------------------------------------------------------------------------------------------------
    //--                          R U T I N A S   Auxiliares     //
    //-------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------
    private float StringTofloat (String cValor) {
        try {
            // Spaces are trimmed and commas become dots before parsing, so " 12,5" yields 12.5.
            float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        }
        catch(NumberFormatException nfe)  {
            // Text that cannot be parsed returns 0 instead of throwing.
            return 0;
        }
    }
    // ------------------------------------------------------------------------------------------------

}
