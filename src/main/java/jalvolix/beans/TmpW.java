/*
 * Holds fifteen ints, strings and floats copied field for field from the constructor; the class
 * offers no way to change them afterwards.
 */
package jalvolix.beans;

public class TmpW {

    private int iInd;
    private String cCod;
    private int iPrese;
    private String cDes;
    private float dCanVen;
    private float dCanDev;
    private int iFam;
    private int iSubf;
    private int iDiv;
    private String cTip;
    private float dMult;
    private int iUnd;
    private float dUndCom;
    private float dUndLog;
    private float dUndAlm;

    /**
     * No argument is checked or converted; with neighbouring same-typed parameters such as iFam,
     * iSubf and iDiv or dUndCom, dUndLog and dUndAlm, an argument placed in the wrong slot still
     * compiles and is stored silently.
     */
    public TmpW(int iInd, String cCod, int iPrese, String cDes, float dCanVen, float dCanDev, int iFam,
            int iSubf, int iDiv, String cTip, float dMult, int iUnd, float dUndCom, float dUndLog,
            float dUndAlm) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.dCanVen = dCanVen;
        this.dCanDev = dCanDev;
        this.iFam = iFam;
        this.iSubf = iSubf;
        this.iDiv = iDiv;
        this.cTip = cTip;
        this.dMult = dMult;
        this.iUnd = iUnd;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
    }
}
