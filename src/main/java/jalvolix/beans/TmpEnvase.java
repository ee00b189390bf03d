/*
 * Holds one line of values fixed at construction. It has two constructors that differ only in
 * whether DeciCan and DeciPre are supplied. There are no setters, so a changed amount means a new
 * instance. Every field has a getter that returns it unchanged.
 */
package jalvolix.beans;

public class TmpEnvase {

    private int iInd;
    private String cCod;
    private int iPres;
    private String cDes;
    private String cTiv;
    private String cDtoPP;
    private String cSwDep;
    private float dCanEnt;
    private float dCanCamb;
    private float dCanDepo;
    private float dCanVenta;
    private float dPrecio;
    private float dFianza;
    private float dImpo;
    private float dTarCli;
    private float dFianCli;
    private int DeciCan;
    private int DeciPre;

    /**
     * Takes 18 arguments: index, code, int, four Strings, nine floats, then DeciCan and DeciPre.
     * The nine floats run in a row, so a misplaced amount compiles without error.
     */
    public TmpEnvase(int iInd, String cCod, int iPres, String cDes, String cTiv, String cDtoPP, String cSwDep,
            float dCanEnt, float dCanCamb, float dCanDepo, float dCanVenta, float dPrecio, float dFianza,
            float dImpo, float dTarCli, float dFianCli, int DeciCan, int DeciPre) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cTiv = cTiv;
        this.cDtoPP = cDtoPP;
        this.cSwDep = cSwDep;
        this.dCanEnt = dCanEnt;
        this.dCanCamb = dCanCamb;
        this.dCanDepo = dCanDepo;
        this.dCanVenta = dCanVenta;
        this.dPrecio = dPrecio;
        this.dFianza = dFianza;
        this.dImpo = dImpo;
        this.dTarCli = dTarCli;
        this.dFianCli = dFianCli;
        this.DeciCan = DeciCan;
        this.DeciPre = DeciPre;
    }

    /**
     * Same as the longer constructor but without the last two ints. DeciCan and DeciPre keep their
     * default 0, so getDeciCan and getDeciPre return 0 for objects built this way.
     */
    public TmpEnvase(int iInd, String cCod, int iPres, String cDes, String cTiv, String cDtoPP, String cSwDep,
            float dCanEnt, float dCanCamb, float dCanDepo, float dCanVenta, float dPrecio, float dFianza,
            float dImpo, float dTarCli, float dFianCli) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cTiv = cTiv;
        this.cDtoPP = cDtoPP;
        this.cSwDep = cSwDep;
        this.dCanEnt = dCanEnt;
        this.dCanCamb = dCanCamb;
        this.dCanDepo = dCanDepo;
        this.dCanVenta = dCanVenta;
        this.dPrecio = dPrecio;
        this.dFianza = dFianza;
        this.dImpo = dImpo;
        this.dTarCli = dTarCli;
        this.dFianCli = dFianCli;
    }

    public int getiInd() {
        return iInd;
    }

    public String getcCod() {
        return cCod;
    }

    public int getiPres() {
        return iPres;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcTiv() {
        return cTiv;
    }

    /**
     * cDtoPP and cSwDep are Strings returned as passed, including null. Any flag check on them is
     * the caller's job.
     */
    public String getcDtoPP() {
        return cDtoPP;
    }

    public String getcSwDep() {
        return cSwDep;
    }

    public float getdCanEnt() {
        return dCanEnt;
    }

    public float getdCanCamb() {
        return dCanCamb;
    }

    public float getdCanDepo() {
        return dCanDepo;
    }

    public float getdCanVenta() {
        return dCanVenta;
    }

    /**
     * dPrecio, dFianza and dImpo are stored independently. The constructor does not derive dImpo
     * from any quantity or price field.
     */
    public float getdPrecio() {
        return dPrecio;
    }

    public float getdFianza() {
        return dFianza;
    }

    public float getdImpo() {
        return dImpo;
    }

    public float getdTarCli() {
        return dTarCli;
    }

    public float getdFianCli() {
        return dFianCli;
    }

    /**
     * These return 0 when the 16-argument constructor was used, because that constructor never
     * assigns them.
     */
    public int getDeciCan() {
        return DeciCan;
    }

    public int getDeciPre() {
        return DeciPre;
    }
}
