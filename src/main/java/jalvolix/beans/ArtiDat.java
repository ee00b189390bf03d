/*
 * Holds nine values from one positional constructor and exposes four of its floats, dPreU, dPreC,
 * dCan and dPreP, without setters.
 */
package jalvolix.beans;

public class ArtiDat {

    private int iInd;
    private String cCod;
    private int iPres;
    private String cFec;
    private float dPreU;
    private float dPreC;
    private float dCan;
    private float dUnd;
    private float dPreP;

    /**
     * Five floats follow cFec in a row (dPreU, dPreC, dCan, dUnd, dPreP), so the compiler cannot
     * catch two of them passed in swapped order.
     */
    public ArtiDat(int iInd, String cCod, int iPres, String cFec, float dPreU, float dPreC, float dCan,
            float dUnd, float dPreP) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cFec = cFec;
        this.dPreU = dPreU;
        this.dPreC = dPreC;
        this.dCan = dCan;
        this.dUnd = dUnd;
        this.dPreP = dPreP;
    }

    public float getdPreU() {
        return dPreU;
    }

    public float getdPreC() {
        return dPreC;
    }

    public float getdCan() {
        return dCan;
    }

    public float getdPreP() {
        return dPreP;
    }
}
