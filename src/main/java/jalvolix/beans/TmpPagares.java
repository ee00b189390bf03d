/*
 * Holds an int index, two strings and a float, set by the constructor and only read afterwards
 * through getters.
 */
package jalvolix.beans;

public class TmpPagares {

    private int iInd;
    private String cPagare;
    private String cFec;
    /**
     * dImp is a float, so decimal values are stored approximately; 0.1f, for example, is held as
     * about 0.100000001.
     */
    private float dImp;

    public TmpPagares(int iInd, String cPagare, String cFec, float dImp) {
        this.iInd = iInd;
        this.cPagare = cPagare;
        this.cFec = cFec;
        this.dImp = dImp;
    }

    public int getiInd() {
        return iInd;
    }

    public String getcPagare() {
        return cPagare;
    }

    public String getcFec() {
        return cFec;
    }

    public float getdImp() {
        return dImp;
    }
}
