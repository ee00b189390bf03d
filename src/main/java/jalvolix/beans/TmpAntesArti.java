/*
 * Serializable holder of three int and five String values. It is created empty or from all eight
 * in one call, then handled one field at a time.
 */
package jalvolix.beans;

import java.io.Serializable;

public class TmpAntesArti implements Serializable {

    /**
     * Kept at 1L so that fields added later read as their defaults from older streams, instead of
     * making deserialization fail.
     */
    private static final long serialVersionUID = 1L;
    private int iInd;
    private String cOP;
    private String cNeg;
    private String cLin;
    private int iTipo;
    private String cClave;
    private String cArt;
    private int iPres;

    public TmpAntesArti() {
    }

    /**
     * cOP, cNeg and cLin are three String parameters in a row, as are cClave and cArt. Exchanging
     * any of them compiles and stores the values under the wrong fields.
     */
    public TmpAntesArti(int iInd, String cOP, String cNeg, String cLin, int iTipo, String cClave, String cArt, int iPres) {
        this.iInd = iInd;
        this.cOP = cOP;
        this.cNeg = cNeg;
        this.cLin = cLin;
        this.iTipo = iTipo;
        this.cClave = cClave;
        this.cArt = cArt;
        this.iPres = iPres;
    }

    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public String getcOP() {
        return cOP;
    }

    public void setcOP(String cOP) {
        this.cOP = cOP;
    }

    public String getcNeg() {
        return cNeg;
    }

    public void setcNeg(String cNeg) {
        this.cNeg = cNeg;
    }

    public String getcLin() {
        return cLin;
    }

    public void setcLin(String cLin) {
        this.cLin = cLin;
    }

    public int getiTipo() {
        return iTipo;
    }

    public void setiTipo(int iTipo) {
        this.iTipo = iTipo;
    }

    public String getcClave() {
        return cClave;
    }

    public void setcClave(String cClave) {
        this.cClave = cClave;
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
}
