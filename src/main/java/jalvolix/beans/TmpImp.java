/*
 * Holds one line of values fixed by a 16-argument constructor. Cond, Tx, eight of the nine
 * numbered T strings and cEAN can be read; iInd, cTip, iLin, T3 and dImpo have no getter.
 */
package jalvolix.beans;

public class TmpImp {

    private int iInd;
    private String cTip;
    private int iLin;
    private String Cond;
    private String Tx;
    private String T1;
    private String T2;
    private String T3;
    private String T4;
    private String T5;
    private String T6;
    private String T7;
    private String T8;
    private String T9;
    private float dImpo;
    private String cEAN;

    /**
     * Assigns in declaration order: index, cTip, iLin, Cond, Tx, T1 to T9, dImpo, then cEAN.
     * Thirteen of these are consecutive Strings, so a shifted argument compiles without error.
     */
    public TmpImp(int iInd, String cTip, int iLin, String Cond, String Tx, String T1, String T2, String T3,
            String T4, String T5, String T6, String T7, String T8, String T9, float dImpo, String cEAN) {
        this.iInd = iInd;
        this.cTip = cTip;
        this.iLin = iLin;
        this.Cond = Cond;
        this.Tx = Tx;
        this.T1 = T1;
        this.T2 = T2;
        this.T3 = T3;
        this.T4 = T4;
        this.T5 = T5;
        this.T6 = T6;
        this.T7 = T7;
        this.T8 = T8;
        this.T9 = T9;
        this.dImpo = dImpo;
        this.cEAN = cEAN;
    }

    public String getCond() {
        return Cond;
    }

    public String getTx() {
        return Tx;
    }

    /**
     * Each T getter returns its own String unchanged, including null. There is no getter for T3.
     */
    public String getT1() {
        return T1;
    }

    public String getT2() {
        return T2;
    }

    public String getT4() {
        return T4;
    }

    public String getT5() {
        return T5;
    }

    public String getT6() {
        return T6;
    }

    public String getT7() {
        return T7;
    }

    public String getT8() {
        return T8;
    }

    public String getT9() {
        return T9;
    }

    /**
     * cEAN is returned as passed; no format is checked.
     */
    public String getcEAN() {
        return cEAN;
    }
}
