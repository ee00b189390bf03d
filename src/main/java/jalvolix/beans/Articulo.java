/*
 * Holds one article record as a flat serializable bean: codes, descriptions, classification
 * numbers, six tariff values and six discount strings, four unit quantities with matching integer
 * flags, several weight, volume and dimension groups, packaging entries, tare data and a separate
 * group of reservation fields. Callers pick whichever overlapping constructor covers the values
 * they have, then read them back through getters; every field a constructor skips keeps its Java
 * default of 0, false or null. Most String getters turn null into an empty string, while
 * getcVarios onward and the reservation accessors return the field as stored. Sorting goes through
 * compareTo, whose key is read from the or field, so or must be set by a constructor or setOr
 * before a list of these is sorted.
 */
package jalvolix.beans;

import java.io.Serializable;

/**
 * Comparable is used in its raw form, so compareTo receives a plain Object and casts it. The
 * ordering is not fixed for the class but chosen at run time by the receiver's or value, so the
 * same list can be sorted by code, by description or by family number without a separate
 * Comparator.
 */
public class Articulo implements Serializable, Comparable{

    /**
     * An explicit serial version means Java serialization checks only this number, not the field
     * list. Streams written by a class with a different set of fields still load, and fields
     * missing from the stream come back as 0, false or null. Changing the field list therefore
     * does not on its own make stored instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * iAgBas, iAgLog, iAgCom and iAgCsm are only stored and returned; nothing in this class reads
     * them. They are set by the constructor taking four floats and four ints, by the one that also
     * takes dCantVend, and by the full constructors. Any other constructor leaves them at 0.
     */
    private int   iAgBas;
    private int   iAgLog;
    private int   iAgCom;
    private int   iAgCsm;
    /**
     * i_ReservaInd through dReservaPrecio form a separate group. Only the ten-argument reservation
     * constructor and their own accessors write them, so on an instance built by any other
     * constructor they stay 0 or null. Their String getters do not replace null with an empty
     * string.
     */
    private int i_ReservaInd;
    private int iReservaAlmacen;
    private String cReservaCliente;
    private int iReservaDirEnvio;
    private String cReservaArticulo;
    private int iReservaPresentacion;
    private String cReservaFecha;
    private int iReservaUnidades;
    private float dReservaCantidad;
    private float dReservaPrecio;
    /**
     * The four dUnd floats arrive in a different parameter order depending on the constructor. The
     * eight-argument one takes Csm, Com, Log, Alm. The seventeen-argument one takes Csm, Alm, Com,
     * Log. The full ones take Csm, Com, Log, Alm. Mixing up these orders silently swaps values,
     * because all four parameters are float and the compiler cannot catch it.
     */
    private float dUndAlm;
    private float dUndCsm;
    private float dUndCom;
    private float dUndLog;
    /**
     * Only the full constructors and set_id write _id. Every other constructor leaves it at 0, so
     * an instance with _id 0 may simply never have been given one.
     */
    private int _id;
    /**
     * Sorting with or equal to "codigo" compares cCodigo directly, not through getCodigo. On that
     * path a null code throws instead of acting as an empty string.
     */
    private String cCodigo;
    private int iPrese;
    /**
     * With or equal to "Descripcion", cDes is compared directly. The null-to-empty mapping in
     * getDes does not protect the sort.
     */
    private String cDes;
    private String cRes;
    /**
     * ifam is the integer key for the "Familia" ordering in compareTo. Being a primitive, it is 0
     * when a constructor skips it, so such instances sort together at 0.
     */
    private int ifam;
    private int iSubf;
    private int iDiv;
    private int iGru;
    private int iFab;
    private int iMar;
    private int iSecc;
    private String cTipArt;
    private int iTiva;
    /**
     * The six tariff values are float, so they carry only about seven significant digits. For
     * example, 1234567.89 is stored as the nearest float, 1234567.875. Besides the full
     * constructors and the setters, only the eleven-argument constructor sets dTar1; nothing else
     * sets dTar2 to dTar6.
     */
    private float dTar1;
    private float dTar2;
    private float dTar3;
    private float dTar4;
    private float dTar5;
    private float dTar6;
    /**
     * cDto1 to cDto6 are kept as Strings, so any numeric parsing happens outside this class. Their
     * getters hand back an empty string when the field is null.
     */
    private String cDto1;
    private String cDto2;
    private String cDto3;
    private String cDto4;
    private String cDto5;
    private String cDto6;
    private String cSwD;
    private String cTrz;
    private String cRapp;
    private String cDtopp;
    private float dFi;
    private float dPV;
    private int iTR;
    private float dPesAprox;
    private float dTol;
    private float dMult;
    private float dSumPes;
    private float dSumVol;
    private float dSumLar;
    private float dSumAnc;
    private float dSumAlt;
    private float dComPes;
    private float dComVol;
    private float dComLar;
    private float dComAnc;
    private float dComAlt;
    private float dLogPes;
    private float dLogVol;
    private float dLoglar;
    private float dLogAnc;
    private float dLogAlt;
    private float dAlmPes;
    private float dAlmVol;
    private float dAlmLar;
    private float dAlmAnc;
    private float dAlmAlt;
    private float dAlmBase;
    private float dLogBase;
    /**
     * cDOS, cGEsUnd, cMed and cMaxUV are Strings whose getters map null to an empty string. cMed
     * is the only one of them that the seventeen-argument constructor also fills.
     */
    private String cDOS;
    private String cGEsUnd;
    private String cMed;
    private String cMaxUV;
    private float dSumTam;
    /**
     * The lSel* fields are Strings, unlike lSeleccionado and lSimple, which are boolean. Their
     * getters return an empty string for null, so a caller testing them must compare text, not
     * truth values.
     */
    private String lSelEAlm;
    private String cEAlm;
    private int iPreEAlm;
    private float dCanEAlm;
    private String lSelEBas;
    private String cEBas;
    private int iPreEBas;
    private float dCanEBas;
    private String lSelELog;
    private String cELog;
    private int iPreELog;
    private float dCanELog;
    private String lSelECom;
    private String cECom;
    private int iPreECom;
    private float dCanECom;
    private String lSelECsm;
    private String cECsm;
    private int iPreECsm;
    private float dCanECSm;
    private String lSelEPes;
    private String cEPes;
    private int iPreEPes;
    private float dCanEPes;
    private float dTara;
    private String cVArTara;
    private String cUndComF;
    private String cSiCE;
    private String cSiOfe;
    /**
     * The field name Imagen is capitalized, while the full constructors take a parameter named
     * imagen. That is why those constructors assign Imagen = imagen with no need for this.
     */
    private String Imagen;
    private float dEnvAlmTar;
    private String cEnvAlmTav;
    private float dEnvBasTar;
    private String cEnvBasTav;
    private float dEnvLogTar;
    private String cEnvLogTav;
    private float dEnvComTar;
    private String cEnvComTav;
    private float dEnvCsmTar;
    private String cEnvCsmTav;
    private float dEnvPesTar;
    private String cEnvPesTav;
    private int iSituacion;
    private int iAgAlm;
    private int iAgFra;
    private int iMinVta;
    private String cGrefu;
    /**
     * dUndConPorciones, cVarios, cTipoIva, dRentabilidad and cUbicacion, along with iMinVta and
     * cGrefu, are filled only by the constructor that ends with cUbicacion and by their setters.
     * Every other construction path leaves them 0 or null.
     */
    private float dUndConPorciones;
    private String cVarios;
    private String cTipoIva;
    private float dRentabilidad;
    private String cUbicacion;
    /**
     * lSeleccionado is set only by the constructor whose last argument is boolean lSeleccionado,
     * or by its setter. Everywhere else it starts false.
     */
    private boolean lSeleccionado;
    /**
     * dCantVend is filled only by the seventeen-argument constructor and its setter.
     */
    private float dCantVend;
    /**
     * cExiAlm and lSimple are filled by the three constructors that take ExiAlm and Simple, and by
     * their setters. The full constructors leave cExiAlm null, which getExiAlm reports as an empty
     * string.
     */
    private String cExiAlm;
    private boolean lSimple;
    /**
     * or selects the compareTo ordering. Only the two constructors that take an or argument set
     * it; all others leave it null until setOr is called.
     */
    private String or;

    /**
     * Leaves every field at its Java default: numbers 0, booleans false and objects null. Values
     * are then supplied through the setters.
     */
    public Articulo() {}

    /**
     * Fills only the four unit quantities and four iAg* flags. Code, description and or stay null,
     * so getCodigo returns an empty string, and compareTo throws on such an instance until setOr
     * is called.
     */
    public Articulo(float dUndCsm, float dUndCom, float dUndLog, float dUndAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm)
    {
        this.dUndCsm = dUndCsm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
        this.iAgBas  = iAgBas;
        this.iAgLog  = iAgLog;
        this.iAgCom  = iAgCom;
        this.iAgCsm  = iAgCsm;
    }

    /**
     * Fills only the code, presentation number and the two tare values. Note that parameter
     * cVarTara is stored in the field spelled cVArTara.
     */
    public Articulo(String cCodigo, int iPrese, float dTara, String cVarTara)
    {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.dTara = dTara;
        this.cVArTara = cVarTara;
    }

    /**
     * Fills identification, display and availability values. or stays null, so instances made here
     * cannot be sorted until setOr gives them a key.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String Imagen, String cTipArt, String ExiAlm, boolean Simple) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.Imagen = Imagen;
        this.cTipArt = cTipArt;
        this.cExiAlm = ExiAlm;
        this.lSimple = Simple;
    }

    /**
     * Same as the eight-argument constructor plus or and iSituacion. Setting or here means a list
     * built from these can be sorted right away.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String Imagen, String cTipArt, String ExiAlm, boolean Simple, String or,
                    int iSituacion) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.Imagen = Imagen;
        this.cTipArt = cTipArt;
        this.cExiAlm = ExiAlm;
        this.lSimple = Simple;
        this.or = or;
        this.iSituacion = iSituacion;
    }

    /**
     * Adds dTar1 to the ten-argument variant, so a sortable instance also carries its first tariff
     * value. The other five tariffs stay at 0.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String Imagen, String cTipArt, String ExiAlm, boolean Simple, String or,
                    int iSituacion, float dTar1) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.Imagen = Imagen;
        this.cTipArt = cTipArt;
        this.cExiAlm = ExiAlm;
        this.lSimple = Simple;
        this.or = or;
        this.iSituacion = iSituacion;
        this.dTar1 = dTar1;
    }

    /**
     * Fills only code, presentation, both descriptions and the image. Every other field stays at
     * its default.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String Imagen) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.Imagen = Imagen;
    }

    /**
     * Parameter order for the units is dUndCsm, dUndAlm, dUndCom, dUndLog. This differs from the
     * other constructors, so a call written against one of them must be reordered before being
     * reused here. This is also the only constructor that takes dCantVend, iAgAlm, dSumTam and
     * dMult without the full list.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, float dCantVend, int iAgAlm,
                    int iAgBas, int iAgLog, int iAgCom, int iAgCsm, String cTipArt, float dSumTam, float dMult,
                    float dUndCsm, float dUndAlm, float dUndCom, float dUndLog, String cMed) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.dCantVend = dCantVend;
        this.iAgAlm = iAgAlm;
        this.iAgBas = iAgBas;
        this.iAgLog = iAgLog;
        this.iAgCom = iAgCom;
        this.iAgCsm = iAgCsm;
        this.cTipArt = cTipArt;
        this.dSumTam = dSumTam;
        this.dMult = dMult;
        this.dUndCsm = dUndCsm;
        this.dUndAlm = dUndAlm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.cMed = cMed;
    }

    /**
     * The full constructor copies every parameter into the field of the same name, one by one. It
     * leaves iMinVta, cGrefu, dUndConPorciones, cVarios, cTipoIva, dRentabilidad, cUbicacion,
     * lSeleccionado, dCantVend, cExiAlm, lSimple, or and the reservation group at their defaults.
     * Because many adjacent parameters share a type, a call with shifted arguments still compiles
     * and puts values into the wrong fields.
     */
    public Articulo(int _id, String cCodigo, int iPrese, String cDes, String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab, int iMar,
                    int iSecc, String cTipArt, int iTiva, float dTar1, float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
                    String cDto1, String cDto2, String cDto3, String cDto4, String cDto5, String cDto6, String cSwD, String cTrz,
                    String cRapp, String cDtopp, float dFi, float dPV, int iTR, float dPesAprox, float dTol, float dMult, float dUndCsm,
                    float dUndCom, float dUndLog, float dUndAlm, float dSumPes, float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
                    float dComPes, float dComVol, float dComLar, float dComAnc, float dComAlt,
                    float dLogPes, float dLogVol, float dLoglar, float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol, float dAlmLar,
                    float dAlmAnc, float dAlmAlt, float dAlmBase, float dLogBase, String cDOS, String cGEsUnd, String cMed, String cMaxUV, float dSumTam,
                    String lSelEAlm, String cEAlm, int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas, int iPreEBas, float dCanEBas,
                    String lSelELog, String cELog, int iPreELog, float dCanELog, String lSelECom, String cECom, int iPreECom, float dCanECom,
                    String lSelECsm, String cECsm, int iPreECsm, float dCanECSm, String lSelEPes, String cEPes, int iPreEPes, float dCanEPes,
                    float dTara, String cVArTara, String cUndComF, String cSiCE, String cSiOfe, String imagen, float dEnvAlmTar,
                    String cEnvAlmTav, float dEnvBasTar, String cEnvBasTav, float dEnvLogTar, String cEnvLogTav, float dEnvComTar,
                    String cEnvComTav, float dEnvCsmTar, String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav, int iSituacion,
                    int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm, int iAgFra){
        // Each assignment copies the parameter of the same name. Adding a parameter means adding a
        // matching line here, or the field silently stays at its default.
        this._id       = _id;
        this.cCodigo   = cCodigo;
        this.iPrese    = iPrese;
        this.cDes      = cDes;
        this.cRes      = cRes;
        this.ifam       = ifam;
        this.iSubf     = iSubf;
        this.iDiv      = iDiv;
        this.iGru      = iGru;
        this.iFab      = iFab;
        this.iMar      = iMar;
        this.iSecc     = iSecc;
        this.cTipArt   = cTipArt;
        this.iTiva     = iTiva;
        this.dTar1     = dTar1;
        this.dTar2     = dTar2;
        this.dTar3     = dTar3;
        this.dTar4     = dTar4;
        this.dTar5     = dTar5;
        this.dTar6     = dTar6;
        this.cDto1     = cDto1;
        this.cDto2     = cDto2;
        this.cDto3     = cDto3;
        this.cDto4     = cDto4;
        this.cDto5     = cDto5;
        this.cDto6     = cDto6;
        this.cSwD      = cSwD;
        this.cTrz      = cTrz;
        this.cRapp     = cRapp;
        this.cDtopp    = cDtopp;
        this.dFi       = dFi;
        this.dPV       = dPV;
        this.iTR       = iTR;
        this.dPesAprox = dPesAprox;
        this.dTol      = dTol;
        this.dMult     = dMult;
        this.dUndCsm   = dUndCsm;
        this.dUndCom   = dUndCom;
        this.dUndLog   = dUndLog;
        this.dUndAlm   = dUndAlm;
        this.dSumPes   = dSumPes;
        this.dSumVol   = dSumVol;
        this.dSumLar   = dSumLar;
        this.dSumAnc   = dSumAnc;
        this.dSumAlt   = dSumAlt;
        this.dComPes   = dComPes;
        this.dComVol   = dComVol;
        this.dComLar   = dComLar;
        this.dComAnc   = dComAnc;
        this.dComAlt   = dComAlt;
        this.dLogPes   = dLogPes;
        this.dLogVol   = dLogVol;
        this.dLoglar   = dLoglar;
        this.dLogAnc   = dLogAnc;
        this.dLogAlt   = dLogAlt;
        this.dAlmPes   = dAlmPes;
        this.dAlmVol   = dAlmVol;
        this.dAlmLar   = dAlmLar;
        this.dAlmAnc   = dAlmAnc;
        this.dAlmAlt   = dAlmAlt;
        this.dAlmBase  = dAlmBase;
        this.dLogBase  = dLogBase;
        this.cDOS      = cDOS;
        this.cGEsUnd   = cGEsUnd;
        this.cMed      = cMed;
        this.cMaxUV    = cMaxUV;
        this.dSumTam   = dSumTam;
        this.lSelEAlm  = lSelEAlm;
        this.cEAlm     = cEAlm;
        this.iPreEAlm  = iPreEAlm;
        this.dCanEAlm  = dCanEAlm;
        this.lSelEBas  = lSelEBas;
        this.cEBas     = cEBas;
        this.iPreEBas  = iPreEBas;
        this.dCanEBas  = dCanEBas;
        this.lSelELog  = lSelELog;
        this.cELog     = cELog;
        this.iPreELog  = iPreELog;
        this.dCanELog  = dCanELog;
        this.lSelECom  = lSelECom;
        this.cECom     = cECom;
        this.iPreECom  = iPreECom;
        this.dCanECom  = dCanECom;
        this.lSelECsm  = lSelECsm;
        this.cECsm     = cECsm;
        this.iPreECsm  = iPreECsm;
        this.dCanECSm  = dCanECSm;
        this.lSelEPes  = lSelEPes;
        this.cEPes     = cEPes;
        this.iPreEPes  = iPreEPes;
        this.dCanEPes  = dCanEPes;
        this.dTara     = dTara;
        this.cVArTara  = cVArTara;
        this.cUndComF  = cUndComF;
        this.cSiCE     = cSiCE;
        this. cSiOfe   = cSiOfe;
        // The lowercase parameter imagen lands in the capitalized field Imagen.
        this.Imagen    = imagen;
        this.dEnvAlmTar= dEnvAlmTar;
        this.cEnvAlmTav= cEnvAlmTav;
        this.dEnvBasTar= dEnvBasTar;
        this.cEnvBasTav= cEnvBasTav;
        this.dEnvLogTar= dEnvLogTar;
        this.cEnvLogTav= cEnvLogTav;
        this.dEnvComTar= dEnvComTar;
        this.cEnvComTav= cEnvComTav;
        this.dEnvCsmTar= dEnvCsmTar;
        this.cEnvCsmTav= cEnvCsmTav;
        this.dEnvPesTar= dEnvPesTar;
        this.cEnvPesTav= cEnvPesTav;
        this.iSituacion= iSituacion;
        this.iAgAlm   = iAgAlm;
        this.iAgBas   = iAgBas;
        this.iAgLog   = iAgLog;
        this.iAgCom   = iAgCom;
        this. iAgCsm  = iAgCsm;
        this.iAgFra   = iAgFra;
    }

    /**
     * The full argument list with two more floats after dLogBase (dSumBase and dComBase), which no
     * field holds. FrmFicha and FrmFichaGRE build their placeholder rows with it.
     */
    public Articulo(int _id, String cCodigo, int iPrese, String cDes, String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab, int iMar,
                    int iSecc, String cTipArt, int iTiva, float dTar1, float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
                    String cDto1, String cDto2, String cDto3, String cDto4, String cDto5, String cDto6, String cSwD, String cTrz,
                    String cRapp, String cDtopp, float dFi, float dPV, int iTR, float dPesAprox, float dTol, float dMult, float dUndCsm,
                    float dUndCom, float dUndLog, float dUndAlm, float dSumPes, float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
                    float dComPes, float dComVol, float dComLar, float dComAnc, float dComAlt,
                    float dLogPes, float dLogVol, float dLoglar, float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol, float dAlmLar,
                    float dAlmAnc, float dAlmAlt, float dAlmBase, float dLogBase, float dSumBase, float dComBase, String cDOS, String cGEsUnd,
                    String cMed, String cMaxUV, float dSumTam,
                    String lSelEAlm, String cEAlm, int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas, int iPreEBas, float dCanEBas,
                    String lSelELog, String cELog, int iPreELog, float dCanELog, String lSelECom, String cECom, int iPreECom, float dCanECom,
                    String lSelECsm, String cECsm, int iPreECsm, float dCanECSm, String lSelEPes, String cEPes, int iPreEPes, float dCanEPes,
                    float dTara, String cVArTara, String cUndComF, String cSiCE, String cSiOfe, String imagen, float dEnvAlmTar,
                    String cEnvAlmTav, float dEnvBasTar, String cEnvBasTav, float dEnvLogTar, String cEnvLogTav, float dEnvComTar,
                    String cEnvComTav, float dEnvCsmTar, String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav, int iSituacion,
                    int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm, int iAgFra){
        // Passes every remaining argument through in unchanged order, so the resulting object
        // matches one built with the full constructor directly. As a result, iMinVta and the
        // fields after it also stay at their defaults here.
        this(_id, cCodigo, iPrese, cDes, cRes, ifam, iSubf, iDiv, iGru, iFab, iMar, iSecc, cTipArt, iTiva, dTar1, dTar2, dTar3, dTar4,
                dTar5, dTar6, cDto1, cDto2, cDto3, cDto4, cDto5, cDto6, cSwD, cTrz, cRapp, cDtopp, dFi, dPV, iTR, dPesAprox, dTol, dMult,
                dUndCsm, dUndCom, dUndLog, dUndAlm, dSumPes, dSumVol, dSumLar, dSumAnc, dSumAlt, dComPes, dComVol, dComLar, dComAnc,
                dComAlt, dLogPes, dLogVol, dLoglar, dLogAnc, dLogAlt, dAlmPes, dAlmVol, dAlmLar, dAlmAnc, dAlmAlt, dAlmBase, dLogBase,
                cDOS, cGEsUnd, cMed, cMaxUV, dSumTam, lSelEAlm, cEAlm, iPreEAlm, dCanEAlm, lSelEBas, cEBas, iPreEBas, dCanEBas,
                lSelELog, cELog, iPreELog, dCanELog, lSelECom, cECom, iPreECom, dCanECom, lSelECsm, cECsm, iPreECsm, dCanECSm,
                lSelEPes, cEPes, iPreEPes, dCanEPes, dTara, cVArTara, cUndComF, cSiCE, cSiOfe, imagen, dEnvAlmTar, cEnvAlmTav,
                dEnvBasTar, cEnvBasTav, dEnvLogTar, cEnvLogTav, dEnvComTar, cEnvComTav, dEnvCsmTar, cEnvCsmTav, dEnvPesTar,
                cEnvPesTav, iSituacion, iAgAlm, iAgBas, iAgLog, iAgCom, iAgCsm, iAgFra);
    }

    /**
     * Identical to the full constructor up to iAgFra, then also takes iMinVta, cGrefu,
     * dUndConPorciones, cVarios, cTipoIva, dRentabilidad and cUbicacion. It is the only
     * constructor that fills those seven fields. It does not delegate, so a change to the shared
     * part has to be repeated here.
     */
    public Articulo(int _id, String cCodigo, int iPrese, String cDes, String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab, int iMar,
                    int iSecc, String cTipArt, int iTiva, float dTar1, float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
                    String cDto1, String cDto2, String cDto3, String cDto4, String cDto5, String cDto6, String cSwD, String cTrz,
                    String cRapp, String cDtopp, float dFi, float dPV, int iTR, float dPesAprox, float dTol, float dMult, float dUndCsm,
                    float dUndCom, float dUndLog, float dUndAlm, float dSumPes, float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
                    float dComPes, float dComVol, float dComLar, float dComAnc, float dComAlt,
                    float dLogPes, float dLogVol, float dLoglar, float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol, float dAlmLar,
                    float dAlmAnc, float dAlmAlt, float dAlmBase, float dLogBase, String cDOS, String cGEsUnd, String cMed, String cMaxUV, float dSumTam,
                    String lSelEAlm, String cEAlm, int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas, int iPreEBas, float dCanEBas,
                    String lSelELog, String cELog, int iPreELog, float dCanELog, String lSelECom, String cECom, int iPreECom, float dCanECom,
                    String lSelECsm, String cECsm, int iPreECsm, float dCanECSm, String lSelEPes, String cEPes, int iPreEPes, float dCanEPes,
                    float dTara, String cVArTara, String cUndComF, String cSiCE, String cSiOfe, String imagen, float dEnvAlmTar,
                    String cEnvAlmTav, float dEnvBasTar, String cEnvBasTav, float dEnvLogTar, String cEnvLogTav, float dEnvComTar,
                    String cEnvComTav, float dEnvCsmTar, String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav, int iSituacion,
                    int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm, int iAgFra, int iMinVta, String cGrefu,
                    float dUndConPorciones, String cVarios, String cTipoIva, float dRentabilidad, String cUbicacion){
        this._id       = _id;
        this.cCodigo   = cCodigo;
        this.iPrese    = iPrese;
        this.cDes      = cDes;
        this.cRes      = cRes;
        this.ifam       = ifam;
        this.iSubf     = iSubf;
        this.iDiv      = iDiv;
        this.iGru      = iGru;
        this.iFab      = iFab;
        this.iMar      = iMar;
        this.iSecc     = iSecc;
        this.cTipArt   = cTipArt;
        this.iTiva     = iTiva;
        this.dTar1     = dTar1;
        this.dTar2     = dTar2;
        this.dTar3     = dTar3;
        this.dTar4     = dTar4;
        this.dTar5     = dTar5;
        this.dTar6     = dTar6;
        this.cDto1     = cDto1;
        this.cDto2     = cDto2;
        this.cDto3     = cDto3;
        this.cDto4     = cDto4;
        this.cDto5     = cDto5;
        this.cDto6     = cDto6;
        this.cSwD      = cSwD;
        this.cTrz      = cTrz;
        this.cRapp     = cRapp;
        this.cDtopp    = cDtopp;
        this.dFi       = dFi;
        this.dPV       = dPV;
        this.iTR       = iTR;
        this.dPesAprox = dPesAprox;
        this.dTol      = dTol;
        this.dMult     = dMult;
        this.dUndCsm   = dUndCsm;
        this.dUndCom   = dUndCom;
        this.dUndLog   = dUndLog;
        this.dUndAlm   = dUndAlm;
        this.dSumPes   = dSumPes;
        this.dSumVol   = dSumVol;
        this.dSumLar   = dSumLar;
        this.dSumAnc   = dSumAnc;
        this.dSumAlt   = dSumAlt;
        this.dComPes   = dComPes;
        this.dComVol   = dComVol;
        this.dComLar   = dComLar;
        this.dComAnc   = dComAnc;
        this.dComAlt   = dComAlt;
        this.dLogPes   = dLogPes;
        this.dLogVol   = dLogVol;
        this.dLoglar   = dLoglar;
        this.dLogAnc   = dLogAnc;
        this.dLogAlt   = dLogAlt;
        this.dAlmPes   = dAlmPes;
        this.dAlmVol   = dAlmVol;
        this.dAlmLar   = dAlmLar;
        this.dAlmAnc   = dAlmAnc;
        this.dAlmAlt   = dAlmAlt;
        this.dAlmBase  = dAlmBase;
        this.dLogBase  = dLogBase;
        this.cDOS      = cDOS;
        this.cGEsUnd   = cGEsUnd;
        this.cMed      = cMed;
        this.cMaxUV    = cMaxUV;
        this.dSumTam   = dSumTam;
        this.lSelEAlm  = lSelEAlm;
        this.cEAlm     = cEAlm;
        this.iPreEAlm  = iPreEAlm;
        this.dCanEAlm  = dCanEAlm;
        this.lSelEBas  = lSelEBas;
        this.cEBas     = cEBas;
        this.iPreEBas  = iPreEBas;
        this.dCanEBas  = dCanEBas;
        this.lSelELog  = lSelELog;
        this.cELog     = cELog;
        this.iPreELog  = iPreELog;
        this.dCanELog  = dCanELog;
        this.lSelECom  = lSelECom;
        this.cECom     = cECom;
        this.iPreECom  = iPreECom;
        this.dCanECom  = dCanECom;
        this.lSelECsm  = lSelECsm;
        this.cECsm     = cECsm;
        this.iPreECsm  = iPreECsm;
        this.dCanECSm  = dCanECSm;
        this.lSelEPes  = lSelEPes;
        this.cEPes     = cEPes;
        this.iPreEPes  = iPreEPes;
        this.dCanEPes  = dCanEPes;
        this.dTara     = dTara;
        this.cVArTara  = cVArTara;
        this.cUndComF  = cUndComF;
        this.cSiCE     = cSiCE;
        this.cSiOfe    = cSiOfe;
        this.Imagen    = imagen;
        this.dEnvAlmTar= dEnvAlmTar;
        this.cEnvAlmTav= cEnvAlmTav;
        this.dEnvBasTar= dEnvBasTar;
        this.cEnvBasTav= cEnvBasTav;
        this.dEnvLogTar= dEnvLogTar;
        this.cEnvLogTav= cEnvLogTav;
        this.dEnvComTar= dEnvComTar;
        this.cEnvComTav= cEnvComTav;
        this.dEnvCsmTar= dEnvCsmTar;
        this.cEnvCsmTav= cEnvCsmTav;
        this.dEnvPesTar= dEnvPesTar;
        this.cEnvPesTav= cEnvPesTav;
        this.iSituacion= iSituacion;
        this.iAgAlm   = iAgAlm;
        this.iAgBas   = iAgBas;
        this.iAgLog   = iAgLog;
        this.iAgCom   = iAgCom;
        this.iAgCsm   = iAgCsm;
        this.iAgFra   = iAgFra;
        // These seven assignments are what set this constructor apart from the full one. Without
        // them, the matching getters return 0 or null.
        this.iMinVta  = iMinVta;
        this.cGrefu   = cGrefu;
        this.dUndConPorciones= dUndConPorciones;
        this.cVarios  = cVarios;
        this.cTipoIva = cTipoIva;
        this.dRentabilidad = dRentabilidad;
        this.cUbicacion = cUbicacion;
    }

    /**
     * The classification parameters come in the order iDiv, ifam, iSubf, whereas the full
     * constructors take ifam, iSubf, iDiv. All three are int, so a swapped call compiles and
     * misfiles the values.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String Imagen, int iDiv, int ifam, int iSubf) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.Imagen = Imagen;
        this.iDiv = iDiv;
        this.ifam = ifam;
        this.iSubf = iSubf;
    }

    /**
     * Same copying as the full constructor, with lSeleccionado appended as the last argument. It
     * lets a list of preselected rows be built in one call. It does not delegate either, so edits
     * to the shared part must be made here too.
     */
    public Articulo(int _id, String cCodigo, int iPrese, String cDes, String cRes, int ifam, int iSubf, int iDiv, int iGru, int iFab, int iMar,
                    int iSecc, String cTipArt, int iTiva, float dTar1, float dTar2, float dTar3, float dTar4, float dTar5, float dTar6,
                    String cDto1, String cDto2, String cDto3, String cDto4, String cDto5, String cDto6, String cSwD, String cTrz,
                    String cRapp, String cDtopp, float dFi, float dPV, int iTR, float dPesAprox, float dTol, float dMult, float dUndCsm,
                    float dUndCom, float dUndLog, float dUndAlm, float dSumPes, float dSumVol, float dSumLar, float dSumAnc, float dSumAlt,
                    float dComPes, float dComVol, float dComLar, float dComAnc, float dComAlt,
                    float dLogPes, float dLogVol, float dLoglar, float dLogAnc, float dLogAlt, float dAlmPes, float dAlmVol, float dAlmLar,
                    float dAlmAnc, float dAlmAlt, float dAlmBase, float dLogBase, String cDOS, String cGEsUnd, String cMed, String cMaxUV, float dSumTam,
                    String lSelEAlm, String cEAlm, int iPreEAlm, float dCanEAlm, String lSelEBas, String cEBas, int iPreEBas, float dCanEBas,
                    String lSelELog, String cELog, int iPreELog, float dCanELog, String lSelECom, String cECom, int iPreECom, float dCanECom,
                    String lSelECsm, String cECsm, int iPreECsm, float dCanECSm, String lSelEPes, String cEPes, int iPreEPes, float dCanEPes,
                    float dTara, String cVArTara, String cUndComF, String cSiCE, String cSiOfe, String imagen, float dEnvAlmTar,
                    String cEnvAlmTav, float dEnvBasTar, String cEnvBasTav, float dEnvLogTar, String cEnvLogTav, float dEnvComTar,
                    String cEnvComTav, float dEnvCsmTar, String cEnvCsmTav, float dEnvPesTar, String cEnvPesTav, int iSituacion,
                    int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm, int iAgFra, boolean lSeleccionado){
        this._id       = _id;
        this.cCodigo   = cCodigo;
        this.iPrese    = iPrese;
        this.cDes      = cDes;
        this.cRes      = cRes;
        this.ifam       = ifam;
        this.iSubf     = iSubf;
        this.iDiv      = iDiv;
        this.iGru      = iGru;
        this.iFab      = iFab;
        this.iMar      = iMar;
        this.iSecc     = iSecc;
        this.cTipArt   = cTipArt;
        this.iTiva     = iTiva;
        this.dTar1     = dTar1;
        this.dTar2     = dTar2;
        this.dTar3     = dTar3;
        this.dTar4     = dTar4;
        this.dTar5     = dTar5;
        this.dTar6     = dTar6;
        this.cDto1     = cDto1;
        this.cDto2     = cDto2;
        this.cDto3     = cDto3;
        this.cDto4     = cDto4;
        this.cDto5     = cDto5;
        this.cDto6     = cDto6;
        this.cSwD      = cSwD;
        this.cTrz      = cTrz;
        this.cRapp     = cRapp;
        this.cDtopp    = cDtopp;
        this.dFi       = dFi;
        this.dPV       = dPV;
        this.iTR       = iTR;
        this.dPesAprox = dPesAprox;
        this.dTol      = dTol;
        this.dMult     = dMult;
        this.dUndCsm   = dUndCsm;
        this.dUndCom   = dUndCom;
        this.dUndLog   = dUndLog;
        this.dUndAlm   = dUndAlm;
        this.dSumPes   = dSumPes;
        this.dSumVol   = dSumVol;
        this.dSumLar   = dSumLar;
        this.dSumAnc   = dSumAnc;
        this.dSumAlt   = dSumAlt;
        this.dComPes   = dComPes;
        this.dComVol   = dComVol;
        this.dComLar   = dComLar;
        this.dComAnc   = dComAnc;
        this.dComAlt   = dComAlt;
        this.dLogPes   = dLogPes;
        this.dLogVol   = dLogVol;
        this.dLoglar   = dLoglar;
        this.dLogAnc   = dLogAnc;
        this.dLogAlt   = dLogAlt;
        this.dAlmPes   = dAlmPes;
        this.dAlmVol   = dAlmVol;
        this.dAlmLar   = dAlmLar;
        this.dAlmAnc   = dAlmAnc;
        this.dAlmAlt   = dAlmAlt;
        this.dAlmBase  = dAlmBase;
        this.dLogBase  = dLogBase;
        this.cDOS      = cDOS;
        this.cGEsUnd   = cGEsUnd;
        this.cMed      = cMed;
        this.cMaxUV    = cMaxUV;
        this.dSumTam   = dSumTam;
        this.lSelEAlm  = lSelEAlm;
        this.cEAlm     = cEAlm;
        this.iPreEAlm  = iPreEAlm;
        this.dCanEAlm  = dCanEAlm;
        this.lSelEBas  = lSelEBas;
        this.cEBas     = cEBas;
        this.iPreEBas  = iPreEBas;
        this.dCanEBas  = dCanEBas;
        this.lSelELog  = lSelELog;
        this.cELog     = cELog;
        this.iPreELog  = iPreELog;
        this.dCanELog  = dCanELog;
        this.lSelECom  = lSelECom;
        this.cECom     = cECom;
        this.iPreECom  = iPreECom;
        this.dCanECom  = dCanECom;
        this.lSelECsm  = lSelECsm;
        this.cECsm     = cECsm;
        this.iPreECsm  = iPreECsm;
        this.dCanECSm  = dCanECSm;
        this.lSelEPes  = lSelEPes;
        this.cEPes     = cEPes;
        this.iPreEPes  = iPreEPes;
        this.dCanEPes  = dCanEPes;
        this.dTara     = dTara;
        this.cVArTara  = cVArTara;
        this.cUndComF  = cUndComF;
        this.cSiCE     = cSiCE;
        this.cSiOfe    = cSiOfe;
        this.Imagen    = imagen;
        this.dEnvAlmTar= dEnvAlmTar;
        this.cEnvAlmTav= cEnvAlmTav;
        this.dEnvBasTar= dEnvBasTar;
        this.cEnvBasTav= cEnvBasTav;
        this.dEnvLogTar= dEnvLogTar;
        this.cEnvLogTav= cEnvLogTav;
        this.dEnvComTar= dEnvComTar;
        this.cEnvComTav= cEnvComTav;
        this.dEnvCsmTar= dEnvCsmTar;
        this.cEnvCsmTav= cEnvCsmTav;
        this.dEnvPesTar= dEnvPesTar;
        this.cEnvPesTav= cEnvPesTav;
        this.iSituacion= iSituacion;
        this.iAgAlm   = iAgAlm;
        this.iAgBas   = iAgBas;
        this.iAgLog   = iAgLog;
        this.iAgCom   = iAgCom;
        this.iAgCsm   = iAgCsm;
        this.iAgFra   = iAgFra;
        // Only this constructor sets lSeleccionado at creation; every other path starts it false.
        this.lSeleccionado = lSeleccionado;
    }

    // Reservation data
    public Articulo(int i_Ind, int iAlmacen, String cCliente, int iDirEnvio, String cArticulo, int iPresentacion, String cFecha, int iUnidades, float dCantidad, float dPrecio)
    {
        // Only the reservation fields are written, so cCodigo, cDes and or stay null. getCodigo
        // therefore returns an empty string, the reserved article's code is read through
        // getcReservaArticulo, and compareTo throws on these instances until setOr is called.
        this.i_ReservaInd = i_Ind;
        this.iReservaAlmacen = iAlmacen;
        this.cReservaCliente = cCliente;
        this.iReservaDirEnvio = iDirEnvio;
        this.cReservaArticulo = cArticulo;
        this.iReservaPresentacion = iPresentacion;
        // The date is kept as whatever String the caller passes; this class never parses or checks
        // it.
        this.cReservaFecha = cFecha;
        this.iReservaUnidades = iUnidades;
        this.dReservaCantidad = dCantidad;
        this.dReservaPrecio = dPrecio;
    }

    /**
     * Returns the stored id, which is 0 unless a full constructor or set_id supplied one.
     */
    public int get_id() {
        return _id;
    }
    public void set_id(int _id) { this._id = _id; }

    /**
     * Maps a null code to an empty string, so display code can append it without a check. The
     * ordering in compareTo reads the field itself and does not get this mapping.
     */
    public String getCodigo() {
        if (cCodigo == null)return "";
        else return cCodigo;
    }
    public void setcCodigo(String cCodigo) {
        this.cCodigo = cCodigo;
    }

    /**
     * iPrese is a primitive, so it reads 0 when a constructor did not set it.
     */
    public int getPrese() {
        return iPrese;
    }
    public void setiPrese(int iPrese) {
        this.iPrese = iPrese;
    }

    /**
     * Null descriptions come back as an empty string. Callers cannot tell a missing description
     * from a blank one.
     */
    public String getDes() {
        if (cDes == null)return "";
        else return cDes;
    }
    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    /**
     * Same null-to-empty rule as getDes, applied to cRes.
     */
    public String getRes() {
        if (cRes == null) return "";
        else return cRes;
    }
    public void setcRes(String cRes) {
        this.cRes = cRes;
    }

    /**
     * Returns the same ifam value that the "Familia" ordering compares.
     */
    public int getfam() {
        return ifam;
    }
    public void setIfam(int ifam) {
        this.ifam = ifam;
    }

    public int getSubf() {
        return iSubf;
    }
    public void setiSubf(int iSubf) {
        this.iSubf = iSubf;
    }

    public int getDiv() {
        return iDiv;
    }
    public void setiDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getGru() {
        return iGru;
    }
    public void setiGru(int iGru) {
        this.iGru = iGru;
    }

    public int getFab() {
        return iFab;
    }
    public void setiFab(int iFab) {
        this.iFab = iFab;
    }

    public int getMar() {
        return iMar;
    }
    public void setiMar(int iMar) {
        this.iMar = iMar;
    }

    public int getSecc() {
        return iSecc;
    }
    public void setiSecc(int iSecc) {
        this.iSecc = iSecc;
    }

    /**
     * Returns an empty string when cTipArt was not supplied, which happens with every constructor
     * that does not list it.
     */
    public String getTipArt() {
        if (cTipArt == null)return "";
        else return cTipArt;
    }
    public void setcTipArt(String cTipArt) {
        this.cTipArt = cTipArt;
    }

    /**
     * iTiva is only stored and returned. The String field cTipoIva is separate and has its own
     * accessor.
     */
    public int getTiva() {
        return iTiva;
    }
    public void setiTiva(int iTiva) {
        this.iTiva = iTiva;
    }

    /**
     * Returns the float as stored, with the float rounding described at the field. The other five
     * tariff getters behave the same way.
     */
    public float getTar1() {
        return dTar1;
    }
    public void setdTar1(float dTar1) {
        this.dTar1 = dTar1;
    }

    public float getTar2() {
        return dTar2;
    }
    public void setdTar2(float dTar2) {
        this.dTar2 = dTar2;
    }

    public float getTar3() {
        return dTar3;
    }
    public void setdTar3(float dTar3) {
        this.dTar3 = dTar3;
    }

    public float getTar4() {
        return dTar4;
    }
    public void setdTar4(float dTar4) {
        this.dTar4 = dTar4;
    }

    public float getTar5() {
        return dTar5;
    }
    public void setdTar5(float dTar5) {
        this.dTar5 = dTar5;
    }

    public float getTar6() {
        return dTar6;
    }
    public void setdTar6(float dTar6) {
        this.dTar6 = dTar6;
    }

    /**
     * cDto1 to cDto6 all use the same null-to-empty rule, so callers get "" rather than null for
     * an unset entry.
     */
    public String getDto1() {
        if (cDto1 == null)return "";
        else return cDto1;
    }
    public void setcDto1(String cDto1) {
        this.cDto1 = cDto1;
    }

    public String getDto2() {
        if (cDto2 == null)return "";
        else return cDto2;
    }
    public void setcDto2(String cDto2) {
        this.cDto2 = cDto2;
    }

    public String getDto3() {
        if (cDto3 == null)return "";
        else return cDto3;
    }
    public void setcDto3(String cDto3) {
        this.cDto3 = cDto3;
    }

    public String getDto4() {
        if (cDto4 == null)return "";
        else return cDto4;
    }
    public void setcDto4(String cDto4) {
        this.cDto4 = cDto4;
    }

    public String getDto5() {
        if (cDto5 == null)return "";
        else return cDto5;
    }
    public void setcDto5(String cDto5) {
        this.cDto5 = cDto5;
    }

    public String getDto6() {
        if (cDto6 == null)return "";
        else return cDto6;
    }
    public void setcDto6(String cDto6) {
        this.cDto6 = cDto6;
    }

    /**
     * cSwD, cTrz, cRapp and cDtopp follow the same pattern: a null field is reported as "".
     */
    public String getSwD() {
        if (cSwD == null)return "";
        else return cSwD;
    }
    public void setcSwD(String cSwD) {
        this.cSwD = cSwD;
    }

    public String getTrz() {
        if (cTrz == null)return "";
        else return cTrz;
    }
    public void setcTrz(String cTrz) {
        this.cTrz = cTrz;
    }

    public String getRapp() {
        if (cRapp == null)return "";
        else return cRapp;
    }
    public void setcRapp(String cRapp) {
        this.cRapp = cRapp;
    }

    public String getDtopp() {
        if (cDtopp == null)return "";
        else return cDtopp;
    }
    public void setcDtopp(String cDtopp) {
        this.cDtopp = cDtopp;
    }

    /**
     * dFi and dPV are stored and returned unchanged; no method here derives one from the other.
     */
    public float getFi() {
        return dFi;
    }
    public void setdFi(float dFi) {
        this.dFi = dFi;
    }

    public float getPV() {
        return dPV;
    }
    public void setdPV(float dPV) {
        this.dPV = dPV;
    }

    public int getTR() {
        return iTR;
    }
    public void setiTR(int iTR) {
        this.iTR = iTR;
    }

    public float getPesAprox() {
        return dPesAprox;
    }
    public void setdPesAprox(float dPesAprox) {
        this.dPesAprox = dPesAprox;
    }

    public float getTol() {
        return dTol;
    }
    public void setdTol(float dTol) {
        this.dTol = dTol;
    }

    /**
     * dMult is only stored and returned; this class does not apply it to any other value.
     */
    public float getMult() {
        return dMult;
    }
    public void setdMult(float dMult) {
        this.dMult = dMult;
    }

    /**
     * The four unit getters return exactly what was passed in. Because the constructors take these
     * values in different orders, a wrong reading here usually traces back to the argument order
     * at construction.
     */
    public float getUndCsm() {
        return dUndCsm;
    }
    public void setdUndCsm(float dUndCsm) {
        this.dUndCsm = dUndCsm;
    }

    public float getUndCom() {
        return dUndCom;
    }
    public void setdUndCom(float dUndCom) {
        this.dUndCom = dUndCom;
    }

    public float getUndLog() {
        return dUndLog;
    }
    public void setdUndLog(float dUndLog) {
        this.dUndLog = dUndLog;
    }

    public float getUndAlm() {
        return dUndAlm;
    }
    public void setdUndAlm(float dUndAlm) {
        this.dUndAlm = dUndAlm;
    }

    /**
     * The Sum, Com, Log and Alm weight, volume and dimension getters below are plain reads.
     * Nothing here computes a volume from length, width and height, so those values can disagree
     * if callers set them separately.
     */
    public float getSumPes() {return dSumPes;}
    public void setdSumPes(float dSumPes) {
        this.dSumPes = dSumPes;
    }

    public float getSumVol() {
        return dSumVol;
    }
    public void setdSumVol(float dSumVol) {
        this.dSumVol = dSumVol;
    }

    public float getSumLar() {
        return dSumLar;
    }
    public void setdSumLar(float dSumLar) {
        this.dSumLar = dSumLar;
    }

    public float getSumAnc() {
        return dSumAnc;
    }
    public void setdSumAnc(float dSumAnc) {
        this.dSumAnc = dSumAnc;
    }

    public float getSumAlt() {
        return dSumAlt;
    }
    public void setdSumAlt(float dSumAlt) {
        this.dSumAlt = dSumAlt;
    }

    public float getComPes() {
        return dComPes;
    }
    public void setdComPes(float dComPes) {
        this.dComPes = dComPes;
    }

    public float getComVol() {
        return dComVol;
    }
    public void setdComVol(float dComVol) {
        this.dComVol = dComVol;
    }

    public float getComLar() {
        return dComLar;
    }
    public void setdComLar(float dComLar) {
        this.dComLar = dComLar;
    }

    public float getComAnc() {
        return dComAnc;
    }
    public void setdComAnc(float dComAnc) {
        this.dComAnc = dComAnc;
    }

    public float getComAlt() {
        return dComAlt;
    }
    public void setdComAlt(float dComAlt) {
        this.dComAlt = dComAlt;
    }

    public float getLogPes() {
        return dLogPes;
    }
    public void setdLogPes(float dLogPes) {
        this.dLogPes = dLogPes;
    }

    public float getLogVol() {
        return dLogVol;
    }
    public void setdLogVol(float dLogVol) {
        this.dLogVol = dLogVol;
    }

    /**
     * Unlike its neighbours, this getter keeps the d prefix and reads the lowercase-lar field
     * dLoglar.
     */
    public float getdLoglar() {
        return dLoglar;
    }
    public void setdLoglar(float dLoglar) {
        this.dLoglar = dLoglar;
    }

    public float getLogAnc() {
        return dLogAnc;
    }
    public void setdLogAnc(float dLogAnc) {
        this.dLogAnc = dLogAnc;
    }

    public float getLogAlt() {
        return dLogAlt;
    }
    public void setdLogAlt(float dLogAlt) {
        this.dLogAlt = dLogAlt;
    }

    public float getAlmPes() {
        return dAlmPes;
    }
    public void setdAlmPes(float dAlmPes) {
        this.dAlmPes = dAlmPes;
    }

    public float getAlmVol() {
        return dAlmVol;
    }
    public void setdAlmVol(float dAlmVol) {
        this.dAlmVol = dAlmVol;
    }

    public float getAlmLar() {
        return dAlmLar;
    }
    public void setdAlmLar(float dAlmLar) {
        this.dAlmLar = dAlmLar;
    }

    public float getAlmAnc() {
        return dAlmAnc;
    }
    public void setdAlmAnc(float dAlmAnc) {
        this.dAlmAnc = dAlmAnc;
    }

    public float getAlmAlt() {
        return dAlmAlt;
    }
    public void setdAlmAlt(float dAlmAlt) {
        this.dAlmAlt = dAlmAlt;
    }

    /**
     * dAlmBase and dLogBase have fields and accessors. The dSumBase and dComBase arguments of the
     * delegating constructor do not.
     */
    public float getAlmBase() {
        return dAlmBase;
    }
    public void setdAlmBase(float dAlmBase) {
        this.dAlmBase = dAlmBase;
    }

    public float getLogBase() {
        return dLogBase;
    }
    public void setdLogBase(float dLogBase) {
        this.dLogBase = dLogBase;
    }

    /**
     * Returns an empty string for a null cDOS.
     */
    public String getDOS() {
        if (cDOS == null)return "";
        else return cDOS;
    }
    public void setcDOS(String cDOS) {
        this.cDOS = cDOS;
    }

    public String getGEsUnd() {
        if (cGEsUnd == null)return "";
        else return cGEsUnd;
    }
    public void setcGEsUnd(String cGEsUnd) {
        this.cGEsUnd = cGEsUnd;
    }

    public String getMed() {
        if (cMed == null)return "";
        else return cMed;
    }
    public void setcMed(String cMed) {
        this.cMed = cMed;
    }

    public String getMaxUV() {
        if (cMaxUV == null)return "";
        else return cMaxUV;
    }
    public void setcMaxUV(String cMaxUV) {
        this.cMaxUV = cMaxUV;
    }

    /**
     * dSumTam is filled by the seventeen-argument constructor and the full constructors, and read
     * back here unchanged.
     */
    public float getSumTam() {
        return dSumTam;
    }
    public void setdSumTam(float dSumTam) {
        this.dSumTam = dSumTam;
    }

    /**
     * lSelEAlm is a String, so this returns text; a null field yields "". The same holds for the
     * other lSelE* getters.
     */
    public String getSelEAlm() {
        if (lSelEAlm == null)return "";
        else return lSelEAlm;
    }
    public void setlSelEAlm(String lSelEAlm) {
        this.lSelEAlm = lSelEAlm;
    }

    public String getEAlm() {
        if (cEAlm == null)return "";
        else return cEAlm;
    }
    public void setcEAlm(String cEAlm) {
        this.cEAlm = cEAlm;
    }

    /**
     * The iPreE* ints are returned as stored and read 0 when unset.
     */
    public int getPreEAlm() {
        return iPreEAlm;
    }
    public void setiPreEAlm(int iPreEAlm) {
        this.iPreEAlm = iPreEAlm;
    }

    public float getCanEAlm() {
        return dCanEAlm;
    }
    public void setdCanEAlm(float dCanEAlm) {
        this.dCanEAlm = dCanEAlm;
    }

    public String getSelEBas() {
        if (lSelEBas == null)return "";
        else return lSelEBas;
    }
    public void setlSelEBas(String lSelEBas) {
        this.lSelEBas = lSelEBas;
    }

    public String getEBas() {
        if (cEBas == null)return "";
        else return cEBas;
    }
    public void setcEBas(String cEBas) {
        this.cEBas = cEBas;
    }

    public int getPreEBas() {
        return iPreEBas;
    }
    /**
     * This setter writes iPreEBas even though its name starts with setc like the String setters.
     */
    public void setcPreEBas(int iPreEBas) {
        this.iPreEBas = iPreEBas;
    }

    /**
     * The dCanE* quantities are floats returned without conversion.
     */
    public float getCanEBas() {
        return dCanEBas;
    }
    public void setdCanEBas(float dCanEBas) {
        this.dCanEBas = dCanEBas;
    }

    public String getSelELog() {
        if (lSelELog == null)return "";
        else return lSelELog;
    }
    public void setlSelELog(String lSelELog) {
        this.lSelELog = lSelELog;
    }

    public String getELog() {
        if (cELog == null)return "";
        else return cELog;
    }
    public void setcELog(String cELog) {
        this.cELog = cELog;
    }

    public int getPreELog() {
        return iPreELog;
    }
    public void setiPreELog(int iPreELog) {
        this.iPreELog = iPreELog;
    }

    public float getCanELog() {
        return dCanELog;
    }
    public void setdCanELog(float dCanELog) {
        this.dCanELog = dCanELog;
    }

    public String getSelECom() {
        if (lSelECom == null)return "";
        else return lSelECom;
    }
    public void setlSelECom(String lSelECom) {
        this.lSelECom = lSelECom;
    }

    public String getECom() {
        if (cECom == null)return "";
        else return cECom;
    }
    public void setcECom(String cECom) {
        this.cECom = cECom;
    }

    public int getPreECom() {
        return iPreECom;
    }
    public void setiPreECom(int iPreECom) {
        this.iPreECom = iPreECom;
    }

    public float getCanECom() {
        return dCanECom;
    }
    public void setdCanECom(float dCanECom) {
        this.dCanECom = dCanECom;
    }

    public String getSelECsm() {
        if (lSelECsm == null)return "";
        else return lSelECsm;
    }
    public void setlSelECsm(String lSelECsm) {
        this.lSelECsm = lSelECsm;
    }

    public String getECsm() {
        if (cECsm == null)return "";
        else return cECsm;
    }
    public void setcECsm(String cECsm) {
        this.cECsm = cECsm;
    }

    public int getPreECsm() {
        return iPreECsm;
    }
    public void setiPreECsm(int iPreECsm) {
        this.iPreECsm = iPreECsm;
    }

    public float getCanECSm() {
        return dCanECSm;
    }
    public void setdCanECSm(float dCanECSm) {
        this.dCanECSm = dCanECSm;
    }

    public String getSelEPes() {
        if (lSelEPes == null)return "";
        else return lSelEPes;
    }
    public void setlSelEPes(String lSelEPes) {
        this.lSelEPes = lSelEPes;
    }

    public String getEPes() {
        if (cEPes == null)return "";
        else return cEPes;
    }
    public void setcEPes(String cEPes) {
        this.cEPes = cEPes;
    }

    public int getPreEPes() {
        return iPreEPes;
    }
    public void setiPreEPes(int iPreEPes) {
        this.iPreEPes = iPreEPes;
    }

    public float getCanEPes() {
        return dCanEPes;
    }
    public void setdCanEPes(float dCanEPes) {
        this.dCanEPes = dCanEPes;
    }

    /**
     * dTara is filled by the four-argument tare constructor, by the full constructors and by this
     * field's setter.
     */
    public float getTara() {
        return dTara;
    }
    public void setdTara(float dTara) {
        this.dTara = dTara;
    }

    /**
     * Reads cVArTara, the field that the tare constructor's cVarTara parameter fills. It returns
     * "" when that field is null.
     */
    public String getVArTara() {
        if (cVArTara == null)return "";
        else return cVArTara;
    }
    public void setcVArTara(String cVArTara) {
        this.cVArTara = cVArTara;
    }

    public String getUndComF() {
        if (cUndComF == null)return "";
        else return cUndComF;
    }
    public void setcUndComF(String cUndComF) {
        this.cUndComF = cUndComF;
    }

    public String getSiCE() {
        if (cSiCE == null)return "";
        else return cSiCE;
    }
    public void setcSiCE(String cSiCE) {
        this.cSiCE = cSiCE;
    }

    public String getSiOfe() {
        if (cSiOfe == null)return "";
        else return cSiOfe;
    }
    public void setcSiOfe(String cSiOfe) {
        this.cSiOfe = cSiOfe;
    }

    /**
     * A null image name becomes an empty string, so callers building a path from it receive ""
     * rather than null.
     */
    public String getImagen() {
        if (Imagen == null)return "";
        else return Imagen;
    }
    /**
     * Assigns without this because the parameter and the field differ in case.
     */
    public void setImagen(String imagen) {
        Imagen = imagen;
    }

    /**
     * The dEnv*Tar floats pair with the cEnv*Tav Strings. Only the String side is mapped from null
     * to "" by its getters.
     */
    public float getEnvAlmTar() {
        return dEnvAlmTar;
    }
    public void setEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    public String getEnvAlmTav() {
        if (cEnvAlmTav == null)return "";
        else return cEnvAlmTav;
    }
    public void setEnvAlmTav(String cEnvAlmTav) {
        this.cEnvAlmTav = cEnvAlmTav;
    }

    public float getEnvBasTar() {
        return dEnvBasTar;
    }
    public void setEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public String getEnvBasTav() {
        if (cEnvBasTav == null)return "";
        else return cEnvBasTav;
    }
    public void setEnvBasTav(String cEnvBasTav) {
        this.cEnvBasTav = cEnvBasTav;
    }

    public float getEnvLogTar() {
        return dEnvLogTar;
    }
    public void setEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public String getEnvLogTav() {
        if (cEnvLogTav == null)return "";
        else return cEnvLogTav;
    }
    public void setEnvLogTav(String cEnvLogTav) {
        this.cEnvLogTav = cEnvLogTav;
    }

    public float getEnvComTar() {
        return dEnvComTar;
    }
    public void setEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public String getEnvComTav() {
        if (cEnvComTav == null)return "";
        else return cEnvComTav;
    }
    public void setEnvComTav(String cEnvComTav) {
        this.cEnvComTav = cEnvComTav;
    }

    public float getEnvCsmTar() {
        return dEnvCsmTar;
    }
    public void setEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public String getEnvCsmTav() {
        if (cEnvCsmTav == null)return "";
        else return cEnvCsmTav;
    }
    public void setEnvCsmTav(String cEnvCsmTav) {
        this.cEnvCsmTav = cEnvCsmTav;
    }

    public float getEnvPesTar() {
        return dEnvPesTar;
    }
    public void setEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    public String getEnvPesTav() {
        if (cEnvPesTav == null)return "";
        else return cEnvPesTav;
    }
    public void setEnvPesTav(String cEnvPesTav) {
        this.cEnvPesTav = cEnvPesTav;
    }

    /**
     * iSituacion is set by the two or-taking constructors and by the full constructors; otherwise
     * it is 0.
     */
    public int getSituacion() {
        return iSituacion;
    }
    public void setSituacion(int iSituacion) {
        this.iSituacion = iSituacion;
    }

    /**
     * iAgAlm is set only by the seventeen-argument constructor and the full ones. The
     * eight-argument unit constructor leaves it 0.
     */
    public int getAgAlm() {
        return iAgAlm;
    }

    public void setAgAlm(int iAgAlm) {
        this.iAgAlm = iAgAlm;
    }

    public int getAgBas() {
        return iAgBas;
    }

    public void setAgBas(int iAgBas) {
        this.iAgBas = iAgBas;
    }

    public int getAgLog() {
        return iAgLog;
    }

    public void setAgLog(int iAgLog) {
        this.iAgLog = iAgLog;
    }

    public int getAgCom() {
        return iAgCom;
    }

    public void setAgCom(int iAgCom) {
        this.iAgCom = iAgCom;
    }

    public int getAgCsm() {
        return iAgCsm;
    }

    public void setAgCsm(int iAgCsm) {
        this.iAgCsm = iAgCsm;
    }

    /**
     * iAgFra is set only through the full constructors and this field's setter.
     */
    public int getAgFra() {
        return iAgFra;
    }

    public void setAgFra(int iAgFra) {
        this.iAgFra = iAgFra;
    }

    /**
     * Returns "" when the availability text was never supplied, which is the case for the full
     * constructors.
     */
    public String getExiAlm() {
        if (cExiAlm == null) return "";
        else return cExiAlm;
    }
    public void setExiAlm(String cExiAlm) {
        this.cExiAlm = cExiAlm;
    }

    /**
     * False unless one of the ExiAlm/Simple constructors or the setter set it.
     */
    public boolean islSimple() {
        return lSimple;
    }
    public void setlSimple(boolean lSimple) {
        this.lSimple = lSimple;
    }


    /**
     * The ordering key is this.or, the receiver's key; the argument's own or is never read. Every
     * element of a list being sorted should therefore carry the same key, otherwise comparisons in
     * opposite directions can use different rules. Each branch reduces the comparison to -1, 0 or
     * 1.
     */
    @Override
    public int compareTo(Object o) {
        // Stays 0 for any key other than the three recognised ones, so an unknown key makes all
        // elements compare equal and a stable sort keeps the input order.
        int resu = 0;
        // The raw Comparable signature means any non-Articulo argument fails here with
        // ClassCastException.
        Articulo f = (Articulo) o;
        // The key must be non-null, or equals throws NullPointerException. The match is
        // case-sensitive: "codigo" is lowercase while "Descripcion" and "Familia" are capitalized.
        // For example, "Codigo" matches nothing and falls through to 0.
        if (or.equals("codigo"))
        {
            // String.compareTo orders by UTF-16 code units, not numerically. For example, "A10"
            // against "A9" compares '1' with '9' and gives a negative result, so "A10" sorts
            // first. A null code on either side throws.
            int compare=cCodigo.compareTo(f.cCodigo);
            if(compare>0) {
                return 1;
            }
            else if(compare<0) {
                return -1;
            }
            else return 0;

        }
        else if (or.equals("Descripcion"))
        {
            // Uses the same code-unit comparison, so uppercase letters sort before lowercase. For
            // example, "Zeta" comes before "agua", and accented letters come after all unaccented
            // ASCII letters. A null description on either side throws.
            int compare=cDes.compareTo(f.cDes);
            if(compare>0) {
                return 1;
            }
            else if(compare<0) {
                return -1;
            }
            else return 0;
        }
        else if (or.equals("Familia"))
        {
                // Compares with < and >, not subtraction, so extreme values cannot overflow. For
                // example, 3 against 7 returns -1.
                int  compare = this.ifam;
                if(compare>f.ifam) {
                    return 1;
                }
                else if(compare<f.ifam) {
                    return -1;
                }
                else return 0;
        }
        // Reached only when the key matched none of the three branches.
        return resu;
    }

    /**
     * Filled only by the seventeen-argument constructor or this field's setter.
     */
    public float getdCantVend() {
        return dCantVend;
    }
    public void setdCantVend(float dCantVend) {
        this.dCantVend = dCantVend;
    }

    /**
     * iMinVta is 0 unless the constructor ending in cUbicacion or this field's setter supplied it.
     */
    public int getMinVta() {
        return iMinVta;
    }
    public void setMinVta(int iMinVta) {
        this.iMinVta = iMinVta;
    }

    public float getdUndConPorciones() {
        return dUndConPorciones;
    }
    public void setdUndConPorciones(float dUndConPorciones) {
        this.dUndConPorciones = dUndConPorciones;
    }

    /**
     * Unlike the older String getters, this returns null when unset. The same holds for
     * getcTipoIva, getOr, getcGrefu and getcUbicacion.
     */
    public String getcVarios() {
        return cVarios;
    }
    public void setcVarios(String cVarios) {
        this.cVarios = cVarios;
    }

    public String getcTipoIva() {
        return cTipoIva;
    }
    public void setcTipoIva(String cTipoIva) {
        this.cTipoIva = cTipoIva;
    }

    /**
     * Returns the current ordering key, null until a constructor or setOr provides one.
     */
    public String getOr() {
        return or;
    }
    /**
     * Must be called on every element, with the same value, before sorting instances built by a
     * constructor that does not take or. Otherwise compareTo fails on the null key or mixes rules.
     */
    public void setOr(String or) {
        this.or = or;
    }

    /**
     * Starts false unless the constructor ending in lSeleccionado set it.
     */
    public boolean islSeleccionado() {
        return lSeleccionado;
    }
    public void setlSeleccionado(boolean lSeleccionado) {
        this.lSeleccionado = lSeleccionado;
    }

    public String getcGrefu() {
        return cGrefu;
    }
    public void setcGrefu(String cGrefu) {
        this.cGrefu = cGrefu;
    }

    /**
     * The float is stored as given; nothing in this class computes it from the tariffs or the
     * prices.
     */
    public float getdRentabilidad() {
        return dRentabilidad;
    }
    public void setdRentabilidad(float dRentabilidad) {
        this.dRentabilidad = dRentabilidad;
    }

    /**
     * Returns null when unset, because no null-to-empty mapping is applied here.
     */
    public String getcUbicacion() { return cUbicacion; }
    public void setcUbicacion(String cUbicacion) { this.cUbicacion = cUbicacion; }


    // Reservation data
    public int getI_ReservaInd() {return i_ReservaInd;}
    /**
     * The reservation accessors read and write only their own group, so setting them never changes
     * cCodigo or the other catalogue fields used by compareTo.
     */
    public void setI_ReservaInd(int i_Ind) { this.i_ReservaInd = i_Ind; }
    public int getiReservaAlmacen() { return iReservaAlmacen; }
    public void setiReservaAlmacen(int iAlmacen) { this.iReservaAlmacen = iAlmacen; }
    public String getcReservaCliente() { return cReservaCliente; }
    public void setcReservaCliente (String cCliente) { this.cReservaCliente = cCliente; }
    public int getiReservaDirEnvio() { return iReservaDirEnvio; }
    public void setiReservaDirEnvio (int iDirEnvio) { this.iReservaDirEnvio = iDirEnvio; }
    public String getcReservaArticulo() { return cReservaArticulo; }
    public void setcReservaArticulo (String cArticulo) { this.cReservaArticulo = cArticulo; }
    public int getiReservaPresentacion() { return iReservaPresentacion; }
    public void setiReservaPresentacion (int iPresentacion) { this.iReservaPresentacion = iPresentacion; }
    /**
     * Returns the date text as passed in, or null on instances not built by the reservation
     * constructor.
     */
    public String getcReservaFecha() { return cReservaFecha; }
    public void setcReservaFecha (String cFecha) { this.cReservaFecha = cFecha; }
    public int getiReservaUnidades() { return iReservaUnidades; }
    public void setiReservaUnidades (int iUnidades) { this.iReservaUnidades = iUnidades; }
    /**
     * The quantity and the price are floats, with the same precision limits described for the
     * tariff fields.
     */
    public float getdReservaCantidad() { return dReservaCantidad; }
    public void setdReservaCantidad (float dCantidad) { this.dReservaCantidad = dCantidad; }
    public float getdReservaPrecio() { return dReservaPrecio; }
    public void setdReservaPrecio (float dPrecio) { this.dReservaPrecio = dPrecio; }

}
