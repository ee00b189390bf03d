/*
 * Holds one route-order row as a mutable object: the 12-argument constructor fills the first
 * twelve fields, and setters change most fields afterwards. cNomF, cNomC, cDir, cPob and cNomInc
 * are not constructor arguments, so they stay null until their setters run.
 */
package jalvolix.beans;

public class OrdRutas {

    /**
     * The int fields default to 0 and the String fields to null whenever neither a constructor nor
     * a setter has set them.
     */
    private int iInd;
    private int iCodRuta;
    private int iOrd;
    private String cCli;
    private int iDE;
    /**
     * cDias, cFreq, cDiaSem and cTurno are kept as plain text; nothing here parses or validates
     * them.
     */
    private String cDias;
    private String cFreq;
    private String cDiaSem;
    private String cTurno;
    private String cSWVis;
    private String cFecha;
    private int iAge;
    private String cNomF;
    private String cNomC;
    private String cDir;
    private String cPob;
    private String cNomInc;

    /**
     * Leaves every field at its default, for building a row one setter at a time.
     */
    public OrdRutas() {
    }

    /**
     * A row built here still has its last five text fields null; getcNomF and the others return
     * null until the matching setter is called.
     */
    public OrdRutas(int iInd, int iCodRuta, int iOrd, String cCli, int iDE, String cDias, String cFreq,
            String cDiaSem, String cTurno, String cSWVis, String cFecha, int iAge) {
        this.iInd = iInd;
        this.iCodRuta = iCodRuta;
        this.iOrd = iOrd;
        this.cCli = cCli;
        this.iDE = iDE;
        this.cDias = cDias;
        this.cFreq = cFreq;
        this.cDiaSem = cDiaSem;
        this.cTurno = cTurno;
        this.cSWVis = cSWVis;
        this.cFecha = cFecha;
        this.iAge = iAge;
    }

    public int getiInd() {
        return iInd;
    }

    /**
     * Setters replace the value in place with no checks, so any other reference to this same
     * object sees the new value at once.
     */
    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public int getiCodRuta() {
        return iCodRuta;
    }

    public void setiCodRuta(int iCodRuta) {
        this.iCodRuta = iCodRuta;
    }

    public int getiOrd() {
        return iOrd;
    }

    public void setiOrd(int iOrd) {
        this.iOrd = iOrd;
    }

    public String getcCli() {
        return cCli;
    }

    public void setcCli(String cCli) {
        this.cCli = cCli;
    }

    public int getiDE() {
        return iDE;
    }

    public void setiDE(int iDE) {
        this.iDE = iDE;
    }

    public String getcDias() {
        return cDias;
    }

    public void setcDias(String cDias) {
        this.cDias = cDias;
    }

    public String getcFreq() {
        return cFreq;
    }

    public void setcFreq(String cFreq) {
        this.cFreq = cFreq;
    }

    public String getcDiaSem() {
        return cDiaSem;
    }

    public void setcDiaSem(String cDiaSem) {
        this.cDiaSem = cDiaSem;
    }

    public void setcTurno(String cTurno) {
        this.cTurno = cTurno;
    }

    public String getcSWVis() {
        return cSWVis;
    }

    public void setcSWVis(String cSWVis) {
        this.cSWVis = cSWVis;
    }

    public String getcNomF() {
        return cNomF;
    }

    public void setcNomF(String cNomF) {
        this.cNomF = cNomF;
    }

    public String getcNomC() {
        return cNomC;
    }

    public void setcNomC(String cNomC) {
        this.cNomC = cNomC;
    }

    public String getcDir() {
        return cDir;
    }

    public void setcDir(String cDir) {
        this.cDir = cDir;
    }

    public String getcPob() {
        return cPob;
    }

    public void setcPob(String cPob) {
        this.cPob = cPob;
    }

    public String getcNomInc() {
        return cNomInc;
    }

    public void setcNomInc(String cNomInc) {
        this.cNomInc = cNomInc;
    }
}
