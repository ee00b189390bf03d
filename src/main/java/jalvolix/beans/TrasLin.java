/*
 * Holds one record of seventy-three fields whose filled subset depends on which of four
 * constructors built it. The no-argument form leaves every field at its Java default and relies on
 * setters. The 23- and 24-argument forms fill iNum, iLin, cArti, iPress, cDes, cRes, cTipoArt,
 * three quantity floats, iDeciCan, cImagen, cTrz and the dArt* and cArtAg* values. The long form
 * fills iInd, the cSiUnid-to-dTara block, cSiEnv, six cEnv* groups, cTipoArt and cPreparada.
 * Accessors only store and return values, with no checks or derived results.
 */
package jalvolix.beans;

public class TrasLin {

    /**
     * iInd is set only by the long constructor and has no setter, so objects from the other
     * constructors always report 0 from getiInd.
     */
    private int iInd;
    private int iNum;
    /**
     * iLin is set by every argument-taking constructor but has no setter, so a TrasLin built with
     * no arguments keeps iLin at 0.
     */
    private int iLin;
    /**
     * cArti, iPress and iNum are set by all three argument-taking constructors and also have
     * setters, so they can be filled after the no-argument constructor too.
     */
    private String cArti;
    private int iPress;
    /**
     * cSiUnid through dUAlm are filled only by the long constructor or by their setters; the two
     * shorter constructors leave them at null or 0.0f.
     */
    private String cSiUnid;
    private float dUndCan;
    private float dUndTol;
    /**
     * iMedida is the only int among the fields from dUndCan to dUAlm, and its setter accepts any
     * int, negative values included.
     */
    private int iMedida;
    private float dTamU;
    private float dTamC;
    private float dMulti;
    private float dUCom;
    private float dULog;
    private float dULoB;
    private float dCalB;
    private float dUAlm;
    /**
     * dUnidades, dCANLog and dCantidad are set by all three argument-taking constructors, while
     * dCANAlm, dCANBas, dCANCom and dCANCsm are set only by the long one, so after a short
     * constructor they read 0.0f even when dCANLog is non-zero.
     */
    private float dUnidades;
    private float dCANAlm;
    private float dCANBas;
    private float dCANLog;
    private float dCANCom;
    private float dCANCsm;
    private float dCantidad;
    private float dTara;
    /**
     * cSiEnv is followed by six groups of five fields, Alm, Bas, Log, Com, Csm and Pes, each made
     * of a Cod string, a Prs int, a Tar float, a Tav string and a Can float in that order; only
     * the long constructor fills them, taking each group's arguments in that same order.
     */
    private String cSiEnv;
    private String cEnvAlmCod;
    private int iEnvAlmPrs;
    private float dEnvAlmTar;
    private String cEnvAlmTav;
    private float dEnvAlmCan;
    private String cEnvBasCod;
    private int iEnvBasPrs;
    private float dEnvBasTar;
    private String cEnvBasTav;
    private float dEnvBasCan;
    private String cEnvLogCod;
    private int iEnvLogPrs;
    private float dEnvLogTar;
    private String cEnvLogTav;
    private float dEnvLogCan;
    private String cEnvComCod;
    private int iEnvComPrs;
    private float dEnvComTar;
    private String cEnvComTav;
    private float dEnvComCan;
    private String cEnvCsmCod;
    private int iEnvCsmPrs;
    private float dEnvCsmTar;
    private String cEnvCsmTav;
    private float dEnvCsmCan;
    private String cEnvPesCod;
    private int iEnvPesPrs;
    private float dEnvPesTar;
    private String cEnvPesTav;
    private float dEnvPesCan;
    /**
     * cTipoArt is set by every argument-taking constructor and can be replaced later through
     * setcTipoArt.
     */
    private String cTipoArt;
    /**
     * cPreparada is set only by the 24-argument and long constructors; the 23-argument form leaves
     * it null, and no setter writes it.
     */
    private String cPreparada;
    /**
     * cDes through cArtAgCsm are filled only by the 23- and 24-argument constructors and have no
     * setters, so for objects from the no-argument or long constructor their getters return null,
     * 0 or 0.0f for the whole life of the object.
     */
    private String cDes;
    private String cRes;
    private int iDeciCan;
    private String cImagen;
    private String cTrz;
    private float dArtMult;
    private float dArtUndCsm;
    private float dArtUndCom;
    private float dArtUndLog;
    private float dArtUndAlm;
    private String cArtAgAlm;
    private String cArtAgBas;
    private String cArtAgLog;
    private String cArtAgCom;
    private String cArtAgCsm;

    /**
     * Leaves all fields at default; setters can fill most of them afterwards, but iInd, iLin,
     * cPreparada and the cDes-to-cArtAgCsm block stay at default because nothing else in the class
     * writes them.
     */
    public TrasLin() {
    }

    /**
     * dCANLog, dCantidad and dUnidades sit side by side between cTipoArt and iDeciCan, so a caller
     * can swap these three floats without a compile error; iInd, cPreparada, cSiUnid to dUAlm, the
     * other dCAN* floats, dTara, cSiEnv and every cEnv* group stay at default.
     */
    public TrasLin(int iNum, int iLin, String cArti, int iPress, String cDes, String cRes, String cTipoArt,
            float dCANLog, float dCantidad, float dUnidades, int iDeciCan, String cImagen, String cTrz,
            float dArtMult, float dArtUndCsm, float dArtUndCom, float dArtUndLog, float dArtUndAlm,
            String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom, String cArtAgCsm) {
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCANLog = dCANLog;
        this.dCantidad = dCantidad;
        this.dUnidades = dUnidades;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cArtAgAlm = cArtAgAlm;
        this.cArtAgBas = cArtAgBas;
        this.cArtAgLog = cArtAgLog;
        this.cArtAgCom = cArtAgCom;
        this.cArtAgCsm = cArtAgCsm;
    }

    /**
     * Identical to the 23-argument constructor except that it also takes cPreparada last; every
     * assignment is repeated rather than delegated, so a change to one must be mirrored in the
     * other.
     */
    public TrasLin(int iNum, int iLin, String cArti, int iPress, String cDes, String cRes, String cTipoArt,
            float dCANLog, float dCantidad, float dUnidades, int iDeciCan, String cImagen, String cTrz,
            float dArtMult, float dArtUndCsm, float dArtUndCom, float dArtUndLog, float dArtUndAlm,
            String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom, String cArtAgCsm,
            String cPreparada) {
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCANLog = dCANLog;
        this.dCantidad = dCantidad;
        this.dUnidades = dUnidades;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cArtAgAlm = cArtAgAlm;
        this.cArtAgBas = cArtAgBas;
        this.cArtAgLog = cArtAgLog;
        this.cArtAgCom = cArtAgCom;
        this.cArtAgCsm = cArtAgCsm;
        this.cPreparada = cPreparada;
    }

    /**
     * Takes fifty-eight arguments and sets that many fields, skipping the fifteen that only the
     * shorter constructors write; runs of same-typed neighbours such as dUCom, dULog, dULoB, dCalB
     * and dUAlm mean an argument shifted by one position compiles and lands in the wrong field.
     */
    public TrasLin(int iInd, int iNum, int iLin, String cArti, int iPress, String cSiUnid, float dUndCan,
            float dUndTol, int iMedida, float dTamU, float dTamC, float dMulti, float dUCom, float dULog,
            float dULoB, float dCalB, float dUAlm, float dUnidades, float dCANAlm, float dCANBas,
            float dCANLog, float dCANCom, float dCANCsm, float dCantidad, float dTara, String cSiEnv,
            String cEnvAlmCod, int iEnvAlmPrs, float dEnvAlmTar, String cEnvAlmTav, float dEnvAlmCan,
            String cEnvBasCod, int iEnvBasPrs, float dEnvBasTar, String cEnvBasTav, float dEnvBasCan,
            String cEnvLogCod, int iEnvLogPrs, float dEnvLogTar, String cEnvLogTav, float dEnvLogCan,
            String cEnvComCod, int iEnvComPrs, float dEnvComTar, String cEnvComTav, float dEnvComCan,
            String cEnvCsmCod, int iEnvCsmPrs, float dEnvCsmTar, String cEnvCsmTav, float dEnvCsmCan,
            String cEnvPesCod, int iEnvPesPrs, float dEnvPesTar, String cEnvPesTav, float dEnvPesCan,
            String cTipoArt, String cPreparada) {
        this.iInd = iInd;
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cSiUnid = cSiUnid;
        this.dUndCan = dUndCan;
        this.dUndTol = dUndTol;
        this.iMedida = iMedida;
        this.dTamU = dTamU;
        this.dTamC = dTamC;
        this.dMulti = dMulti;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dULoB = dULoB;
        this.dCalB = dCalB;
        this.dUAlm = dUAlm;
        this.dUnidades = dUnidades;
        this.dCANAlm = dCANAlm;
        this.dCANBas = dCANBas;
        this.dCANLog = dCANLog;
        this.dCANCom = dCANCom;
        this.dCANCsm = dCANCsm;
        this.dCantidad = dCantidad;
        this.dTara = dTara;
        this.cSiEnv = cSiEnv;
        this.cEnvAlmCod = cEnvAlmCod;
        this.iEnvAlmPrs = iEnvAlmPrs;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTav = cEnvAlmTav;
        this.dEnvAlmCan = dEnvAlmCan;
        this.cEnvBasCod = cEnvBasCod;
        this.iEnvBasPrs = iEnvBasPrs;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTav = cEnvBasTav;
        this.dEnvBasCan = dEnvBasCan;
        this.cEnvLogCod = cEnvLogCod;
        this.iEnvLogPrs = iEnvLogPrs;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTav = cEnvLogTav;
        this.dEnvLogCan = dEnvLogCan;
        this.cEnvComCod = cEnvComCod;
        this.iEnvComPrs = iEnvComPrs;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTav = cEnvComTav;
        this.dEnvComCan = dEnvComCan;
        this.cEnvCsmCod = cEnvCsmCod;
        this.iEnvCsmPrs = iEnvCsmPrs;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTav = cEnvCsmTav;
        this.dEnvCsmCan = dEnvCsmCan;
        this.cEnvPesCod = cEnvPesCod;
        this.iEnvPesPrs = iEnvPesPrs;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTav = cEnvPesTav;
        this.dEnvPesCan = dEnvPesCan;
        this.cTipoArt = cTipoArt;
        this.cPreparada = cPreparada;
    }

    public int getiInd() {
        return iInd;
    }

    public int getiNum() {
        return iNum;
    }

    /**
     * Each setter from here to setcTipoArt overwrites one field with no validation or side effect,
     * so setting dCantidad, for example, leaves dUnidades and every dCAN* value as they were.
     */
    public void setiNum(int iNum) {
        this.iNum = iNum;
    }

    public int getiLin() {
        return iLin;
    }

    public String getcArti() {
        return cArti;
    }

    public void setcArti(String cArti) {
        this.cArti = cArti;
    }

    public int getiPress() {
        return iPress;
    }

    public void setiPress(int iPress) {
        this.iPress = iPress;
    }

    public String getcSiUnid() {
        return cSiUnid;
    }

    public void setcSiUnid(String cSiUnid) {
        this.cSiUnid = cSiUnid;
    }

    public float getdUndCan() {
        return dUndCan;
    }

    public void setdUndCan(float dUndCan) {
        this.dUndCan = dUndCan;
    }

    public float getdUndTol() {
        return dUndTol;
    }

    public void setdUndTol(float dUndTol) {
        this.dUndTol = dUndTol;
    }

    public int getiMedida() {
        return iMedida;
    }

    public void setiMedida(int iMedida) {
        this.iMedida = iMedida;
    }

    public float getdTamU() {
        return dTamU;
    }

    public void setdTamU(float dTamU) {
        this.dTamU = dTamU;
    }

    public float getdTamC() {
        return dTamC;
    }

    public void setdTamC(float dTamC) {
        this.dTamC = dTamC;
    }

    public float getdMulti() {
        return dMulti;
    }

    public void setdMulti(float dMulti) {
        this.dMulti = dMulti;
    }

    public float getdUCom() {
        return dUCom;
    }

    public void setdUCom(float dUCom) {
        this.dUCom = dUCom;
    }

    public float getdULog() {
        return dULog;
    }

    public void setdULog(float dULog) {
        this.dULog = dULog;
    }

    public float getdULoB() {
        return dULoB;
    }

    public void setdULoB(float dULoB) {
        this.dULoB = dULoB;
    }

    public float getdCalB() {
        return dCalB;
    }

    public void setdCalB(float dCalB) {
        this.dCalB = dCalB;
    }

    public float getdUAlm() {
        return dUAlm;
    }

    public void setdUAlm(float dUAlm) {
        this.dUAlm = dUAlm;
    }

    public float getdUnidades() {
        return dUnidades;
    }

    /**
     * dUnidades is a float, so 0.1f is stored as about 0.100000001, and adding ten such values
     * need not give exactly 1.0f.
     */
    public void setdUnidades(float dUnidades) {
        this.dUnidades = dUnidades;
    }

    public float getdCANAlm() {
        return dCANAlm;
    }

    public void setdCANAlm(float dCANAlm) {
        this.dCANAlm = dCANAlm;
    }

    public float getdCANBas() {
        return dCANBas;
    }

    public void setdCANBas(float dCANBas) {
        this.dCANBas = dCANBas;
    }

    public float getdCANLog() {
        return dCANLog;
    }

    public void setdCANLog(float dCANLog) {
        this.dCANLog = dCANLog;
    }

    public float getdCANCom() {
        return dCANCom;
    }

    public void setdCANCom(float dCANCom) {
        this.dCANCom = dCANCom;
    }

    public float getdCANCsm() {
        return dCANCsm;
    }

    public void setdCANCsm(float dCANCsm) {
        this.dCANCsm = dCANCsm;
    }

    public float getdCantidad() {
        return dCantidad;
    }

    public void setdCantidad(float dCantidad) {
        this.dCantidad = dCantidad;
    }

    public float getdTara() {
        return dTara;
    }

    public void setdTara(float dTara) {
        this.dTara = dTara;
    }

    public String getcSiEnv() {
        return cSiEnv;
    }

    public void setcSiEnv(String cSiEnv) {
        this.cSiEnv = cSiEnv;
    }

    /**
     * The Alm accessors read and write the five cEnvAlm values independently; nothing keeps
     * cEnvAlmCod, iEnvAlmPrs, dEnvAlmTar, cEnvAlmTav and dEnvAlmCan consistent with each other, so
     * a caller changing one must update the rest itself.
     */
    public String getcEnvAlmCod() {
        return cEnvAlmCod;
    }

    public void setcEnvAlmCod(String cEnvAlmCod) {
        this.cEnvAlmCod = cEnvAlmCod;
    }

    public int getiEnvAlmPrs() {
        return iEnvAlmPrs;
    }

    public void setiEnvAlmPrs(int iEnvAlmPrs) {
        this.iEnvAlmPrs = iEnvAlmPrs;
    }

    public float getdEnvAlmTar() {
        return dEnvAlmTar;
    }

    public void setdEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    public String getcEnvAlmTav() {
        return cEnvAlmTav;
    }

    public void setcEnvAlmTav(String cEnvAlmTav) {
        this.cEnvAlmTav = cEnvAlmTav;
    }

    public float getdEnvAlmCan() {
        return dEnvAlmCan;
    }

    public void setdEnvAlmCan(float dEnvAlmCan) {
        this.dEnvAlmCan = dEnvAlmCan;
    }

    /**
     * The Bas group follows the same five-accessor pattern, independent of the Alm group and of
     * dCANBas.
     */
    public String getcEnvBasCod() {
        return cEnvBasCod;
    }

    public void setcEnvBasCod(String cEnvBasCod) {
        this.cEnvBasCod = cEnvBasCod;
    }

    public int getiEnvBasPrs() {
        return iEnvBasPrs;
    }

    public void setiEnvBasPrs(int iEnvBasPrs) {
        this.iEnvBasPrs = iEnvBasPrs;
    }

    public float getdEnvBasTar() {
        return dEnvBasTar;
    }

    public void setdEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public String getcEnvBasTav() {
        return cEnvBasTav;
    }

    public void setcEnvBasTav(String cEnvBasTav) {
        this.cEnvBasTav = cEnvBasTav;
    }

    public float getdEnvBasCan() {
        return dEnvBasCan;
    }

    public void setdEnvBasCan(float dEnvBasCan) {
        this.dEnvBasCan = dEnvBasCan;
    }

    /**
     * Setting dEnvLogCan does not touch dCANLog; they are separate fields that no accessor links.
     */
    public String getcEnvLogCod() {
        return cEnvLogCod;
    }

    public void setcEnvLogCod(String cEnvLogCod) {
        this.cEnvLogCod = cEnvLogCod;
    }

    public int getiEnvLogPrs() {
        return iEnvLogPrs;
    }

    public void setiEnvLogPrs(int iEnvLogPrs) {
        this.iEnvLogPrs = iEnvLogPrs;
    }

    public float getdEnvLogTar() {
        return dEnvLogTar;
    }

    public void setdEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public String getcEnvLogTav() {
        return cEnvLogTav;
    }

    public void setcEnvLogTav(String cEnvLogTav) {
        this.cEnvLogTav = cEnvLogTav;
    }

    public float getdEnvLogCan() {
        return dEnvLogCan;
    }

    public void setdEnvLogCan(float dEnvLogCan) {
        this.dEnvLogCan = dEnvLogCan;
    }

    /**
     * dEnvComCan and dCANCom are likewise separate, and no accessor copies one into the other.
     */
    public String getcEnvComCod() {
        return cEnvComCod;
    }

    public void setcEnvComCod(String cEnvComCod) {
        this.cEnvComCod = cEnvComCod;
    }

    public int getiEnvComPrs() {
        return iEnvComPrs;
    }

    public void setiEnvComPrs(int iEnvComPrs) {
        this.iEnvComPrs = iEnvComPrs;
    }

    public float getdEnvComTar() {
        return dEnvComTar;
    }

    public void setdEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public String getcEnvComTav() {
        return cEnvComTav;
    }

    public void setcEnvComTav(String cEnvComTav) {
        this.cEnvComTav = cEnvComTav;
    }

    public float getdEnvComCan() {
        return dEnvComCan;
    }

    public void setdEnvComCan(float dEnvComCan) {
        this.dEnvComCan = dEnvComCan;
    }

    public String getcEnvCsmCod() {
        return cEnvCsmCod;
    }

    public void setcEnvCsmCod(String cEnvCsmCod) {
        this.cEnvCsmCod = cEnvCsmCod;
    }

    public int getiEnvCsmPrs() {
        return iEnvCsmPrs;
    }

    public void setiEnvCsmPrs(int iEnvCsmPrs) {
        this.iEnvCsmPrs = iEnvCsmPrs;
    }

    public float getdEnvCsmTar() {
        return dEnvCsmTar;
    }

    public void setdEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public String getcEnvCsmTav() {
        return cEnvCsmTav;
    }

    public void setcEnvCsmTav(String cEnvCsmTav) {
        this.cEnvCsmTav = cEnvCsmTav;
    }

    public float getdEnvCsmCan() {
        return dEnvCsmCan;
    }

    public void setdEnvCsmCan(float dEnvCsmCan) {
        this.dEnvCsmCan = dEnvCsmCan;
    }

    /**
     * Pes is the only group without a matching dCAN* field in this class; its accessors follow the
     * same five-field pattern.
     */
    public String getcEnvPesCod() {
        return cEnvPesCod;
    }

    public void setcEnvPesCod(String cEnvPesCod) {
        this.cEnvPesCod = cEnvPesCod;
    }

    public int getiEnvPesPrs() {
        return iEnvPesPrs;
    }

    public void setiEnvPesPrs(int iEnvPesPrs) {
        this.iEnvPesPrs = iEnvPesPrs;
    }

    public float getdEnvPesTar() {
        return dEnvPesTar;
    }

    public void setdEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    public String getcEnvPesTav() {
        return cEnvPesTav;
    }

    public void setcEnvPesTav(String cEnvPesTav) {
        this.cEnvPesTav = cEnvPesTav;
    }

    public float getdEnvPesCan() {
        return dEnvPesCan;
    }

    public void setdEnvPesCan(float dEnvPesCan) {
        this.dEnvPesCan = dEnvPesCan;
    }

    public String getcTipoArt() {
        return cTipoArt;
    }

    public void setcTipoArt(String cTipoArt) {
        this.cTipoArt = cTipoArt;
    }

    /**
     * Returns null unless the object came from the 23- or 24-argument constructor, since no setter
     * writes cDes.
     */
    public String getcDes() {
        return cDes;
    }

    public String getcRes() {
        return cRes;
    }

    /**
     * Returns 0 for objects from the no-argument or long constructor; otherwise it returns the int
     * that was passed as iDeciCan.
     */
    public int getiDeciCan() {
        return iDeciCan;
    }

    public String getcImagen() {
        return cImagen;
    }

    /**
     * cTrz is copied unchanged from the shorter constructors and never interpreted here, so any
     * value, null included, comes back as given.
     */
    public String getcTrz() {
        return cTrz;
    }

    /**
     * dArtMult is separate from dMulti: the shorter constructors set only dArtMult, the long one
     * only dMulti, and setdMulti never changes dArtMult.
     */
    public float getdArtMult() {
        return dArtMult;
    }

    /**
     * dArtUndCom and dArtUndLog also stand apart from dUCom and dULog, so reading one pair on an
     * object built by the other constructor family gives 0.0f.
     */
    public float getdArtUndCom() {
        return dArtUndCom;
    }

    public float getdArtUndLog() {
        return dArtUndLog;
    }

    public String getcArtAgLog() {
        return cArtAgLog;
    }
}
