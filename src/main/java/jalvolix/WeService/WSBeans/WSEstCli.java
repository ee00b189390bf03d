/*
 * Holds one record of nineteen text values and one flag, filled through setters and read back
 * through getters with no logic between them. It declares no constructor, so the implicit
 * no-argument one leaves every String null and lCadu false until a setter runs. Nothing is
 * validated or converted: whatever a caller passes, including null or an empty string, is returned
 * unchanged by the matching getter.
 */
package jalvolix.WeService.WSBeans;

public class WSEstCli {

    /**
     * Every field except lCadu is a String, so values such as cCanti, cImpor, cFeCad and cFeFab
     * stay as text here; any parsing into numbers or dates has to be done by the code that reads
     * them.
     */
    private String cArt;
    private String cPrs;
    private String cNom;
    private String cNom1;
    private String cNom2;
    private String cUnd;
    private String cCanti;
    private String cImpor;
    private String cLot;
    private String cCon;
    private String cCom;
    private String cLog;
    private String cAlm;
    private String cFeCad;
    private String cFeFab;
    private String cNextV;
    private String cGenAv;
    private String cGruAv;
    private String cVida;
    private boolean lCadu;

    /**
     * Accessor names keep the field's lowercase first letter right after get or set, as getcArt
     * for cArt; new fields should follow the same pattern so each getter and setter stays paired
     * with its field.
     */
    public String getcArt() {
        return cArt;
    }

    public void setcArt(String cArt) {
        this.cArt = cArt;
    }

    public String getcPrs() {
        return cPrs;
    }

    public void setcPrs(String cPrs) {
        this.cPrs = cPrs;
    }

    public String getcNom() {
        return cNom;
    }

    public void setcNom(String cNom) {
        this.cNom = cNom;
    }

    public String getcNom1() {
        return cNom1;
    }

    public void setcNom1(String cNom1) {
        this.cNom1 = cNom1;
    }

    public String getcNom2() {
        return cNom2;
    }

    public void setcNom2(String cNom2) {
        this.cNom2 = cNom2;
    }

    public String getcUnd() {
        return cUnd;
    }

    public void setcUnd(String cUnd) {
        this.cUnd = cUnd;
    }

    public String getcCanti() {
        return cCanti;
    }

    public void setcCanti(String cCanti) {
        this.cCanti = cCanti;
    }

    public String getcImpor() {
        return cImpor;
    }

    public void setcImpor(String cImpor) {
        this.cImpor = cImpor;
    }

    public String getcLot() {
        return cLot;
    }

    public void setcLot(String cLot) {
        this.cLot = cLot;
    }

    public String getcCon() {
        return cCon;
    }

    public void setcCon(String cCon) {
        this.cCon = cCon;
    }

    public String getcCom() {
        return cCom;
    }

    public void setcCom(String cCom) {
        this.cCom = cCom;
    }

    public String getcLog() {
        return cLog;
    }

    public void setcLog(String cLog) {
        this.cLog = cLog;
    }

    public String getcAlm() {
        return cAlm;
    }

    public void setcAlm(String cAlm) {
        this.cAlm = cAlm;
    }

    public String getcFeCad() {
        return cFeCad;
    }

    public void setcFeCad(String cFeCad) {
        this.cFeCad = cFeCad;
    }

    public String getcFeFab() {
        return cFeFab;
    }

    public void setcFeFab(String cFeFab) {
        this.cFeFab = cFeFab;
    }

    public String getcNextV() {
        return cNextV;
    }

    public void setcNextV(String cNextV) {
        this.cNextV = cNextV;
    }

    public String getcGenAv() {
        return cGenAv;
    }

    public void setcGenAv(String cGenAv) {
        this.cGenAv = cGenAv;
    }

    public String getcGruAv() {
        return cGruAv;
    }

    public void setcGruAv(String cGruAv) {
        this.cGruAv = cGruAv;
    }

    public String getcVida() {
        return cVida;
    }

    public void setcVida(String cVida) {
        this.cVida = cVida;
    }

    /**
     * The boolean uses the is prefix instead of get, and reads false on a fresh instance until
     * setlCadu(true) is called.
     */
    public boolean islCadu() {
        return lCadu;
    }

    public void setlCadu(boolean lCadu) {
        this.lCadu = lCadu;
    }
}
