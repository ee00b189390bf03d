/*
 * Plain data holder for a string code, an int, three strings cMen1 to cMen3 and a string cVer,
 * with no logic, so each getter returns exactly what the constructor or the matching setter last
 * stored. Accessor names drop the fields' one-letter type prefix, so getCodigo reads cCodigo and
 * getDirecc reads iDirecc.
 */
package jalvolix.beans;

import java.io.Serializable;

public class Mensajes implements Serializable {

    /**
     * Fixed stream version for Java serialization; keep it while earlier serialized copies must
     * still be readable, and change it only when they should be rejected.
     */
    private static final long serialVersionUID = 1L;
    private String cCodigo;
    private int iDirecc;
    private String cMen1;
    private String cMen2;
    private String cMen3;
    private String cVer;

    public Mensajes() {
    }

    public Mensajes(String cCodigo, int iDirecc, String cMen1, String cMen2, String cMen3, String cVer) {
        super();
        this.cCodigo = cCodigo;
        this.iDirecc = iDirecc;
        this.cMen1 = cMen1;
        this.cMen2 = cMen2;
        this.cMen3 = cMen3;
        this.cVer = cVer;
    }

    public String getCodigo() {
        return cCodigo;
    }

    public void setCodigo(String cCodigo) {
        this.cCodigo = cCodigo;
    }

    public int getDirecc() {
        return iDirecc;
    }

    public void setDirecc(int iDirecc) {
        this.iDirecc = iDirecc;
    }

    public String getMen1() {
        return cMen1;
    }

    public void setMen1(String cMen1) {
        this.cMen1 = cMen1;
    }

    public String getMen2() {
        return cMen2;
    }

    public void setMen2(String cMen2) {
        this.cMen2 = cMen2;
    }

    public String getMen3() {
        return cMen3;
    }

    public void setMen3(String cMen3) {
        this.cMen3 = cMen3;
    }

    public String getVer() {
        return cVer;
    }

    public void setVer(String cVer) {
        this.cVer = cVer;
    }

}
