/*
 * Holds twelve values set once by the constructor and never changed by the class; getUnd and
 * getCan return two of its float values.
 */
package jalvolix.beans;

public class TmpXml {

    private int iInd;
    private String cCodigo;
    private int iPres;
    private int iNum;
    private float Und;
    private float Can;
    private String cLote;
    private String cFecCad;
    private String cFecCon;
    private String cFecEnv;
    private String cFecFab;
    private float dSin;

    /**
     * Und precedes Can in the argument list, dSin is a float while iPres and iNum are ints, and
     * the strings cLote through cFecFab are stored unparsed, null included.
     */
    public TmpXml(int iInd, String cCodigo, int iPres, int iNum, float Und, float Can, String cLote,
            String cFecCad, String cFecCon, String cFecEnv, String cFecFab, float dSin) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iPres = iPres;
        this.iNum = iNum;
        this.Und = Und;
        this.Can = Can;
        this.cLote = cLote;
        this.cFecCad = cFecCad;
        this.cFecCon = cFecCon;
        this.cFecEnv = cFecEnv;
        this.cFecFab = cFecFab;
        this.dSin = dSin;
    }

    public float getUnd() {
        return Und;
    }

    public float getCan() {
        return Can;
    }
}
