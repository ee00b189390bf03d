/*
 * Carries six values set once through the constructor, of which only the floats dCan and dUnd can
 * be read back; there are no setters.
 */
package jalvolix.beans;

public class AlmaWW {

    private int iInd;
    private String cCod;
    private int iPres;
    private String cDos;
    private float dCan;
    private float dUnd;

    public AlmaWW(int iInd, String cCod, int iPres, String cDos, float dCan, float dUnd) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDos = cDos;
        this.dCan = dCan;
        this.dUnd = dUnd;
    }

    public float getdCan() {
        return dCan;
    }

    public float getdUnd() {
        return dUnd;
    }
}
