/*
 * Serializable holder of four int and three String values. It is built either empty or from all
 * seven at once, then read or changed field by field.
 */
package jalvolix.beans;

import java.io.Serializable;

public class TmpART implements Serializable {

    private static final long serialVersionUID = 1L;
    private int iInd;
    private String cTip;
    private int iLin;
    private String cArt;
    private int iPres;
    private String cDes;
    private int iSul;

    /**
     * Leaves cTip, cArt and cDes null and the int fields 0.
     */
    public TmpART() {
    }

    /**
     * Parameter types alternate int, String, int, String, int, String, int, and the order differs
     * from the getter order, so check each position when calling. A String or int swapped with
     * another of its own type still compiles.
     */
    public TmpART(int iInd, String cTip, int iLin, String cArt, int iPres, String cDes, int iSul) {
        this.iInd = iInd;
        this.cTip = cTip;
        this.iLin = iLin;
        this.cArt = cArt;
        this.iPres = iPres;
        this.cDes = cDes;
        this.iSul = iSul;
    }

    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public String getcTip() {
        return cTip;
    }

    public void setcTip(String cTip) {
        this.cTip = cTip;
    }

    public String getcDes() {
        return cDes;
    }

    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    public String getcArt() {
        return cArt;
    }

    public void setcArt(String cArt) {
        this.cArt = cArt;
    }

    public int getiPres() {
        return iPres;
    }

    public void setiPres(int iPres) {
        this.iPres = iPres;
    }

    public int getiLin() {
        return iLin;
    }

    public void setiLin(int iLin) {
        this.iLin = iLin;
    }

    public int getiSul() {
        return iSul;
    }

    public void setiSul(int iSul) {
        this.iSul = iSul;
    }
}
