/*
 * Holds one record of 36 values, grouped by type as eight ints, fourteen Strings, twelve floats
 * and two booleans, with a getter and setter for each. It has no behaviour of its own: values go
 * in either through the all-arguments constructor or one setter at a time, and come back unchanged
 * from the getters. No field depends on another, so setting them in any order gives the same
 * object, and nothing checks ranges, signs or nulls.
 */
package jalvolix.WeService.WSBeans;

public class WSLineaVta {

    /**
     * Every field named with pi is an int, pc a String, pd a float and pl a boolean; after the
     * no-argument constructor they start as 0, null, 0.0f and false.
     */
    private int piLin;
    private int piSubL;
    private int piPrs;
    private int piUni;
    private int piProm;
    private int piOfeTip;
    private int piPrETip;
    private int piCoeTip;
    private String pcArt;
    private String pcDes;
    private String pcDes1;
    private String pcTip;
    private String pcRecu;
    private String pcTipDto;
    private String pcClaveLP;
    private String pcOfeCla;
    private String pcPrECla;
    private String pcClasesArt;
    private String pcClaveAP;
    private String pcPrERefeEsta;
    private String pcProvision;
    private String pcDepoExc;
    /**
     * A float keeps about seven significant decimal digits, so larger or fractional values are
     * rounded when stored: 12345.678 is held as 12345.677734375, and 0.1 as roughly 0.10000000149.
     * Sums or products built from these getters carry that rounding along.
     */
    private float pdLog;
    private float pdCan;
    private float pdPre;
    private float pdDto;
    private float pdMulT;
    private float pdUCom;
    private float pdULog;
    private float pdULoB;
    private float pdCAlB;
    private float pdUAlm;
    private float pdPrEEXterna;
    private float pdPrEVal;
    private boolean plTrz;
    private boolean plReserva;

    /**
     * Leaves every field at its Java default, so a caller filling the line by setters must set
     * each value it later reads; an unset String getter returns null, not an empty string.
     */
    public WSLineaVta() {
    }

    /**
     * Parameters are positional and follow the field declaration order exactly: the eight ints,
     * then the fourteen Strings from pcArt to pcDepoExc, then the twelve floats from pdLog to
     * pdPrEVal, then plTrz and plReserva. Because long runs share one type, swapping two
     * neighbours such as pdCan and pdPre still compiles and silently stores each value in the
     * other field.
     */
    public WSLineaVta(int piLin, int piSubL, int piPrs, int piUni, int piProm, int piOfeTip, int piPrETip, int piCoeTip, String pcArt, String pcDes, String pcDes1, String pcTip, String pcRecu, String pcTipDto, String pcClaveLP, String pcOfeCla, String pcPrECla, String pcClasesArt, String pcClaveAP, String pcPrERefeEsta, String pcProvision, String pcDepoExc, float pdLog, float pdCan, float pdPre, float pdDto, float pdMulT, float pdUCom, float pdULog, float pdULoB, float pdCAlB, float pdUAlm, float pdPrEEXterna, float pdPrEVal, boolean plTrz, boolean plReserva) {
        this.piLin = piLin;
        this.piSubL = piSubL;
        this.piPrs = piPrs;
        this.piUni = piUni;
        this.piProm = piProm;
        this.piOfeTip = piOfeTip;
        this.piPrETip = piPrETip;
        this.piCoeTip = piCoeTip;
        this.pcArt = pcArt;
        this.pcDes = pcDes;
        this.pcDes1 = pcDes1;
        this.pcTip = pcTip;
        this.pcRecu = pcRecu;
        this.pcTipDto = pcTipDto;
        this.pcClaveLP = pcClaveLP;
        this.pcOfeCla = pcOfeCla;
        this.pcPrECla = pcPrECla;
        this.pcClasesArt = pcClasesArt;
        this.pcClaveAP = pcClaveAP;
        this.pcPrERefeEsta = pcPrERefeEsta;
        this.pcProvision = pcProvision;
        this.pcDepoExc = pcDepoExc;
        // Float arguments are stored as given; no rounding or scaling is applied here.
        this.pdLog = pdLog;
        this.pdCan = pdCan;
        this.pdPre = pdPre;
        this.pdDto = pdDto;
        this.pdMulT = pdMulT;
        this.pdUCom = pdUCom;
        this.pdULog = pdULog;
        this.pdULoB = pdULoB;
        this.pdCAlB = pdCAlB;
        this.pdUAlm = pdUAlm;
        this.pdPrEEXterna = pdPrEEXterna;
        this.pdPrEVal = pdPrEVal;
        this.plTrz = plTrz;
        this.plReserva = plReserva;
    }

    /**
     * Getters return the stored value directly and setters overwrite it with no check, so a
     * negative count, a NaN float or a null String passes through unchanged.
     */
    public int getPiLin() {
        return piLin;
    }

    public void setPiLin(int piLin) {
        this.piLin = piLin;
    }

    public int getPiSubL() {
        return piSubL;
    }

    public void setPiSubL(int piSubL) {
        this.piSubL = piSubL;
    }

    public int getPiPrs() {
        return piPrs;
    }

    public void setPiPrs(int piPrs) {
        this.piPrs = piPrs;
    }

    public int getPiUni() {
        return piUni;
    }

    public void setPiUni(int piUni) {
        this.piUni = piUni;
    }

    public int getPiProm() {
        return piProm;
    }

    public void setPiProm(int piProm) {
        this.piProm = piProm;
    }

    public int getPiOfeTip() {
        return piOfeTip;
    }

    public void setPiOfeTip(int piOfeTip) {
        this.piOfeTip = piOfeTip;
    }

    public int getPiPrETip() {
        return piPrETip;
    }

    public void setPiPrETip(int piPrETip) {
        this.piPrETip = piPrETip;
    }

    public int getPiCoeTip() {
        return piCoeTip;
    }

    public void setPiCoeTip(int piCoeTip) {
        this.piCoeTip = piCoeTip;
    }

    /**
     * String fields hold references, but Strings cannot be changed after creation, so a caller
     * cannot alter the stored text through the returned value.
     */
    public String getPcArt() {
        return pcArt;
    }

    public void setPcArt(String pcArt) {
        this.pcArt = pcArt;
    }

    public String getPcDes() {
        return pcDes;
    }

    public void setPcDes(String pcDes) {
        this.pcDes = pcDes;
    }

    public String getPcDes1() {
        return pcDes1;
    }

    public void setPcDes1(String pcDes1) {
        this.pcDes1 = pcDes1;
    }

    public String getPcTip() {
        return pcTip;
    }

    public void setPcTip(String pcTip) {
        this.pcTip = pcTip;
    }

    public String getPcRecu() {
        return pcRecu;
    }

    public void setPcRecu(String pcRecu) {
        this.pcRecu = pcRecu;
    }

    public String getPcTipDto() {
        return pcTipDto;
    }

    public void setPcTipDto(String pcTipDto) {
        this.pcTipDto = pcTipDto;
    }

    public String getPcClaveLP() {
        return pcClaveLP;
    }

    public void setPcClaveLP(String pcClaveLP) {
        this.pcClaveLP = pcClaveLP;
    }

    public String getPcOfeCla() {
        return pcOfeCla;
    }

    public void setPcOfeCla(String pcOfeCla) {
        this.pcOfeCla = pcOfeCla;
    }

    public String getPcPrECla() {
        return pcPrECla;
    }

    public void setPcPrECla(String pcPrECla) {
        this.pcPrECla = pcPrECla;
    }

    public String getPcClasesArt() {
        return pcClasesArt;
    }

    public void setPcClasesArt(String pcClasesArt) {
        this.pcClasesArt = pcClasesArt;
    }

    public String getPcClaveAP() {
        return pcClaveAP;
    }

    public void setPcClaveAP(String pcClaveAP) {
        this.pcClaveAP = pcClaveAP;
    }

    public String getPcPrERefeEsta() {
        return pcPrERefeEsta;
    }

    public void setPcPrERefeEsta(String pcPrERefeEsta) {
        this.pcPrERefeEsta = pcPrERefeEsta;
    }

    public String getPcProvision() {
        return pcProvision;
    }

    public void setPcProvision(String pcProvision) {
        this.pcProvision = pcProvision;
    }

    public String getPcDepoExc() {
        return pcDepoExc;
    }

    public void setPcDepoExc(String pcDepoExc) {
        this.pcDepoExc = pcDepoExc;
    }

    public float getPdLog() {
        return pdLog;
    }

    public void setPdLog(float pdLog) {
        this.pdLog = pdLog;
    }

    public float getPdCan() {
        return pdCan;
    }

    public void setPdCan(float pdCan) {
        this.pdCan = pdCan;
    }

    /**
     * Nothing in this class combines pdCan, pdPre and pdDto; any line total is computed by code
     * that reads these getters.
     */
    public float getPdPre() {
        return pdPre;
    }

    public void setPdPre(float pdPre) {
        this.pdPre = pdPre;
    }

    public float getPdDto() {
        return pdDto;
    }

    public void setPdDto(float pdDto) {
        this.pdDto = pdDto;
    }

    public float getPdMulT() {
        return pdMulT;
    }

    public void setPdMulT(float pdMulT) {
        this.pdMulT = pdMulT;
    }

    public float getPdUCom() {
        return pdUCom;
    }

    public void setPdUCom(float pdUCom) {
        this.pdUCom = pdUCom;
    }

    public float getPdULog() {
        return pdULog;
    }

    public void setPdULog(float pdULog) {
        this.pdULog = pdULog;
    }

    public float getPdULoB() {
        return pdULoB;
    }

    public void setPdULoB(float pdULoB) {
        this.pdULoB = pdULoB;
    }

    public float getPdCAlB() {
        return pdCAlB;
    }

    public void setPdCAlB(float pdCAlB) {
        this.pdCAlB = pdCAlB;
    }

    public float getPdUAlm() {
        return pdUAlm;
    }

    public void setPdUAlm(float pdUAlm) {
        this.pdUAlm = pdUAlm;
    }

    public float getPdPrEEXterna() {
        return pdPrEEXterna;
    }

    public void setPdPrEEXterna(float pdPrEEXterna) {
        this.pdPrEEXterna = pdPrEEXterna;
    }

    public float getPdPrEVal() {
        return pdPrEVal;
    }

    public void setPdPrEVal(float pdPrEVal) {
        this.pdPrEVal = pdPrEVal;
    }

    /**
     * plTrz and plReserva follow the boolean is prefix, as isPlTrz, so their getter names differ
     * in shape from the get-prefixed ones above.
     */
    public boolean isPlTrz() {
        return plTrz;
    }

    public void setPlTrz(boolean plTrz) {
        this.plTrz = plTrz;
    }

    public boolean isPlReserva() {
        return plReserva;
    }

    /**
     * A new field needs its declaration, a constructor parameter in the matching position and a
     * getter and setter added together, to keep the three in step.
     */
    public void setPlReserva(boolean plReserva) {
        this.plReserva = plReserva;
    }
}
