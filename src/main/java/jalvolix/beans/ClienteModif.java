package jalvolix.beans;

/**
 * Holds thirty values, built either from cMCliNomFis and cMCliCif alone or from all thirty at
 * once. Getters read back twenty-five of them and there are no setters, so a changed record means
 * a new instance. The two constructors take their arguments in different orders, which matters
 * when switching a call site from one to the other.
 */
public class ClienteModif {

    private String cMCliNomFis;
    private String cMCliCif;
    private String cMCliCod;
    private int iMCliDE;
    private String cMCliNomCom;
    private String cMCliPers;
    private String cMCliSig;
    private String cMCliNum;
    private String cMCliDom;
    private String cMCliCodPos;
    private String cMCliPob;
    private String cMCliProv;
    private String cMCliEmail;
    private String cMCliTf1;
    private String cMCliSitu;
    private float dGPSLatEnt;
    private float dMCliGPSLonEnt;
    private String cMCliMotivo;
    private String cMCliFecha;
    private String cMCliRutMov;
    private int iMCliRutRep;
    private int iMCliAgente;
    private String cMCliDias;
    private String cMCliFreq;
    private int iMCliEstab;
    private String cMCliOKMail;
    private String cMCliMAper;
    private String cMCliMCier;
    private String cMCliTAper;
    private String cMCliTCier;

    /**
     * Sets only these two fields; every other String stays null, the ints 0 and the floats 0.0, so
     * getcMCliCod or getiMCliDE return those defaults for an instance built this way.
     */
    public ClienteModif(String cMCliNomFis, String cMCliCif) {
        this.cMCliNomFis = cMCliNomFis;
        this.cMCliCif = cMCliCif;
    }

    /**
     * Starts with cMCliCod and iMCliDE, then cMCliNomFis, cMCliNomCom, cMCliPers and only then
     * cMCliCif, unlike the short constructor where cMCliCif is second. cMCliNomFis through
     * cMCliSitu are thirteen consecutive String parameters and cMCliOKMail through cMCliTCier five
     * more, so a swapped argument in either run compiles without warning.
     */
    public ClienteModif(String cMCliCod, int iMCliDE, String cMCliNomFis, String cMCliNomCom,
            String cMCliPers, String cMCliCif, String cMCliSig, String cMCliNum, String cMCliDom,
            String cMCliCodPos, String cMCliPob, String cMCliProv, String cMCliEmail, String cMCliTf1,
            String cMCliSitu, float dGPSLatEnt, float dMCliGPSLonEnt, String cMCliMotivo, String cMCliFecha,
            String cMCliRutMov, int iMCliRutRep, int iMCliAgente, String cMCliDias, String cMCliFreq,
            int iMCliEstab, String cMCliOKMail, String cMCliMAper, String cMCliMCier, String cMCliTAper,
            String cMCliTCier) {
        this.cMCliCod = cMCliCod;
        this.iMCliDE = iMCliDE;
        this.cMCliNomFis = cMCliNomFis;
        this.cMCliNomCom = cMCliNomCom;
        this.cMCliPers = cMCliPers;
        this.cMCliCif = cMCliCif;
        this.cMCliSig = cMCliSig;
        this.cMCliNum = cMCliNum;
        this.cMCliDom = cMCliDom;
        this.cMCliCodPos = cMCliCodPos;
        this.cMCliPob = cMCliPob;
        this.cMCliProv = cMCliProv;
        this.cMCliEmail = cMCliEmail;
        this.cMCliTf1 = cMCliTf1;
        this.cMCliSitu = cMCliSitu;
        // dGPSLatEnt and dMCliGPSLonEnt are floats: between 32 and 64 adjacent floats are 2^-18,
        // about 0.0000038, apart, so 40.1234567 is kept only to that step.
        this.dGPSLatEnt = dGPSLatEnt;
        this.dMCliGPSLonEnt = dMCliGPSLonEnt;
        this.cMCliMotivo = cMCliMotivo;
        this.cMCliFecha = cMCliFecha;
        this.cMCliRutMov = cMCliRutMov;
        // iMCliRutRep and iMCliAgente are adjacent int parameters, so passing them in the wrong
        // order stores each in the other's field.
        this.iMCliRutRep = iMCliRutRep;
        this.iMCliAgente = iMCliAgente;
        this.cMCliDias = cMCliDias;
        this.cMCliFreq = cMCliFreq;
        this.iMCliEstab = iMCliEstab;
        this.cMCliOKMail = cMCliOKMail;
        this.cMCliMAper = cMCliMAper;
        this.cMCliMCier = cMCliMCier;
        this.cMCliTAper = cMCliTAper;
        this.cMCliTCier = cMCliTCier;
    }

    public String getcMCliNomFis() {
        return cMCliNomFis;
    }

    public String getcMCliCif() {
        return cMCliCif;
    }

    public String getcMCliCod() {
        return cMCliCod;
    }

    public int getiMCliDE() {
        return iMCliDE;
    }

    public String getcMCliNomCom() {
        return cMCliNomCom;
    }

    public String getcMCliPers() {
        return cMCliPers;
    }

    public String getcMCliSig() {
        return cMCliSig;
    }

    public String getcMCliNum() {
        return cMCliNum;
    }

    public String getcMCliDom() {
        return cMCliDom;
    }

    public String getcMCliCodPos() {
        return cMCliCodPos;
    }

    public String getcMCliPob() {
        return cMCliPob;
    }

    public String getcMCliProv() {
        return cMCliProv;
    }

    public String getcMCliTf1() {
        return cMCliTf1;
    }

    public String getcMCliSitu() {
        return cMCliSitu;
    }

    /**
     * Returns the float as stored, with no range check; an instance from the short constructor
     * gives 0.0.
     */
    public float getdGPSLatEnt() {
        return dGPSLatEnt;
    }

    public float getdMCliGPSLonEnt() {
        return dMCliGPSLonEnt;
    }

    public String getcMCliMotivo() {
        return cMCliMotivo;
    }

    public String getcMCliDias() {
        return cMCliDias;
    }

    public String getcMCliFreq() {
        return cMCliFreq;
    }

    public int getiMCliEstab() {
        return iMCliEstab;
    }

    /**
     * Returns cMCliOKMail as text; the class neither converts nor checks it.
     */
    public String getcMCliOKMail() {
        return cMCliOKMail;
    }

    public String getcMCliMAper() {
        return cMCliMAper;
    }

    public String getcMCliMCier() {
        return cMCliMCier;
    }

    public String getcMCliTAper() {
        return cMCliTAper;
    }

    public String getcMCliTCier() {
        return cMCliTCier;
    }
}
