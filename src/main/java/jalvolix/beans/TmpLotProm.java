/*
 * Carries one record as eleven values copied in by the constructor; nothing in the class changes
 * them later, so each getter returns exactly what was passed in.
 */
package jalvolix.beans;

public class TmpLotProm {

    private int iNum;
    private String cDes;
    private String cSiFec;
    /**
     * cSiFec, cIniFec and cFinFec are kept as plain strings with no parsing or format check, so
     * any text, an empty string or null is accepted and returned unchanged.
     */
    private String cIniFec;
    private String cFinFec;
    private float dCanMax;
    private float dMaxCli;
    private float dDato7;
    private float dDato8;
    private String cExt;
    private String cAviso;

    /**
     * No argument is checked, so null strings and negative or NaN floats are stored as they come.
     */
    public TmpLotProm(int iNum, String cDes, String cSiFec, String cIniFec, String cFinFec, float dCanMax,
            float dMaxCli, float dDato7, float dDato8, String cExt, String cAviso) {
        this.iNum = iNum;
        this.cDes = cDes;
        this.cSiFec = cSiFec;
        this.cIniFec = cIniFec;
        this.cFinFec = cFinFec;
        this.dCanMax = dCanMax;
        this.dMaxCli = dMaxCli;
        this.dDato7 = dDato7;
        this.dDato8 = dDato8;
        this.cExt = cExt;
        this.cAviso = cAviso;
    }

    public int getiNum() {
        return iNum;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcSiFec() {
        return cSiFec;
    }

    public String getcIniFec() {
        return cIniFec;
    }

    public String getcFinFec() {
        return cFinFec;
    }

    public String getcExt() {
        return cExt;
    }
}
