/*
 * Holds fifteen values set once by its only constructor and read back through getters; no setter
 * exists, so an object stays as it was built.
 */
package jalvolix.beans;

public class LotesPromA {

    private int iNum;
    private String cCod;
    private int iPress;
    private String cDes;
    private String cRes;
    private float dCanLog;
    private float dCanCom;
    private float dCanCsm;
    private float dCan;
    private String cTip;
    /**
     * dVal is a float, so a value such as 0.1 is stored as 0.100000001..., and any arithmetic done
     * on it inherits that error.
     */
    private float dVal;
    private int iDeciCan;
    private int iDeciPre;
    private int iDeciDto;
    private String cImagen;

    /**
     * Argument order is the only guard: dCanLog, dCanCom, dCanCsm and dCan are four floats in a
     * row, and iDeciCan, iDeciPre and iDeciDto are three ints in a row, so a swap compiles.
     */
    public LotesPromA(int iNum, String cCod, int iPress, String cDes, String cRes, float dCanLog,
            float dCanCom, float dCanCsm, float dCan, String cTip, float dVal, int iDeciCan, int iDeciPre,
            int iDeciDto, String cImagen) {
        this.iNum = iNum;
        this.cCod = cCod;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.dCanLog = dCanLog;
        this.dCanCom = dCanCom;
        this.dCanCsm = dCanCsm;
        this.dCan = dCan;
        this.cTip = cTip;
        this.dVal = dVal;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.cImagen = cImagen;
    }

    public int getiNum() {
        return iNum;
    }

    public String getcCod() {
        return cCod;
    }

    public int getiPress() {
        return iPress;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcRes() {
        return cRes;
    }

    public float getdCan() {
        return dCan;
    }

    public String getcTip() {
        return cTip;
    }

    public float getdVal() {
        return dVal;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public int getiDeciPre() {
        return iDeciPre;
    }

    public String getcImagen() {
        return cImagen;
    }
}
