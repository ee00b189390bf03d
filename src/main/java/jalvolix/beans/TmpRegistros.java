/*
 * Holds ten values set once by the constructor and returned unchanged by matching getters; the
 * class has no setters.
 */
package jalvolix.beans;

public class TmpRegistros {

    private int iTipo;
    private int iEjer;
    private String cSer;
    private int iCentro;
    private int iTerminal;
    /**
     * dDoc is a float while iTipo, iEjer, iCentro, iTerminal, iLin and iSubLin are ints, so above
     * 16,777,216 it loses exactness: 16,777,217 comes back as 16,777,216.
     */
    private float dDoc;
    private String cCodigo;
    private int iLin;
    private int iSubLin;
    private String cResgistro;

    /**
     * Arguments are stored without checks, so null strings and negative ints reach the getters
     * unchanged, and adjacent ints such as iCentro and iTerminal can be swapped by a caller
     * without a compile error.
     */
    public TmpRegistros(int iTipo, int iEjer, String cSer, int iCentro, int iTerminal, float dDoc,
            String cCodigo, int iLin, int iSubLin, String cResgistro) {
        this.iTipo = iTipo;
        this.iEjer = iEjer;
        this.cSer = cSer;
        this.iCentro = iCentro;
        this.iTerminal = iTerminal;
        this.dDoc = dDoc;
        this.cCodigo = cCodigo;
        this.iLin = iLin;
        this.iSubLin = iSubLin;
        this.cResgistro = cResgistro;
    }

    public int getiTipo() {
        return iTipo;
    }

    public int getiEjer() {
        return iEjer;
    }

    public String getcSer() {
        return cSer;
    }

    public int getiCentro() {
        return iCentro;
    }

    public int getiTerminal() {
        return iTerminal;
    }

    public float getdDoc() {
        return dDoc;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiLin() {
        return iLin;
    }

    public int getiSubLin() {
        return iSubLin;
    }

    public String getcResgistro() {
        return cResgistro;
    }
}
