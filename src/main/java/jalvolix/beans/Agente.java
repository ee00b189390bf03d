/*
 * Keeps the agent settings from one AGENTES row. The constructor copies 26 of its 46 parameters
 * into fields and drops the other 20: fcAgeCat, fdAgeMinPed and every _pNN column. Each field is
 * private with a plain getter and no setter, so an Agente keeps the values it was built with.
 */
package jalvolix.beans;

/**
 * Fila de AGENTES que lee GestorAgente.leeAgente con Select *. Los parametros del constructor
 * siguen el orden de las 46 columnas de la tabla y llevan su nombre; los _pNN son columnas que la
 * aplicacion no usa. LIN, VAR, IMP, CAM, COB, REC, FUN y cVarWS son cadenas de opciones que se leen
 * caracter a caracter.
 */
public class Agente {

    private int iCodigo;
    private String cNom;
    private String cFAC;
    private String cPED;
    private String cNE;
    /**
     * cLIN through cFUN hold the option strings that are read one character at a time. They are
     * stored exactly as passed, with no trimming, length check or default.
     */
    private String cLIN;
    private String cVAR;
    private String cIMP;
    private String cCAM;
    private String cCOB;
    private String cREC;
    private String cFUN;
    private int iImpresora;
    private int iLinImp;
    private String cNomArt;
    private String cNomCli;
    private String cClave;
    private int iCentro;
    private int iSeccion;
    private String cSRCD;
    private String cExiControl;
    private String cPreMinimo;
    private String cTarifaMin;
    private String cAgruDef;
    private String cPriDoc;
    private String cVarWS;

    /**
     * The parameters are positional and must follow the table's column order. A column shifted by
     * one would land silently in the wrong field wherever neighbouring types match. For example,
     * fcAgeNomArt and fcAgeNomCli are both String, so swapping them compiles and runs.
     */
    public Agente(int fiAgeCod, String fcAgeNom, String fcAgeCat, String fcAgeFAC, String fcAgePED,
            String fcAgeNE, String fcAgeLIN, String fcAgeVAR, String fcAgeIMP, String fcAgeCAM,
            String fcAgeCOB, String fcAgeREC, String fcAgeFUN, int fiAgeImpresora, int fiAgeLinImp,
            String fcAgeNomArt, String fcAgeNomCli, String fcAgeClave, int fiAgeCentro, int fiAgeSecc,
            String fcAgeSRCD, String fcAgeExiControl, int fiAge_p22, String fcAgePreMinimo, int fiAge_p24,
            String fcAgeTarifaMin, int fiAge_p26, String fcAgeAgruDef, String fcAgePriDoc, String fcAge_p29,
            String fcAge_p30, String fcAge_p31, int fiAge_p32, int fiAge_p33, int fiAge_p34, int fiAge_p35,
            int fiAge_p36, int fiAge_p37, int fiAge_p38, String fcAge_p39, String fcAge_p40,
            String fcAge_p41, String fcAge_p42, String fcAge_p43, float fdAgeMinPed, String fcAgeVarWS) {
        this.iCodigo = fiAgeCod;
        this.cNom = fcAgeNom;
        this.cFAC = fcAgeFAC;
        this.cPED = fcAgePED;
        this.cNE = fcAgeNE;
        this.cLIN = fcAgeLIN;
        this.cVAR = fcAgeVAR;
        this.cIMP = fcAgeIMP;
        this.cCAM = fcAgeCAM;
        this.cCOB = fcAgeCOB;
        this.cREC = fcAgeREC;
        this.cFUN = fcAgeFUN;
        this.iImpresora = fiAgeImpresora;
        this.iLinImp = fiAgeLinImp;
        this.cNomArt = fcAgeNomArt;
        this.cNomCli = fcAgeNomCli;
        this.cClave = fcAgeClave;
        this.iCentro = fiAgeCentro;
        this.iSeccion = fiAgeSecc;
        this.cSRCD = fcAgeSRCD;
        this.cExiControl = fcAgeExiControl;
        // cPreMinimo takes the 24th column, and the int columns on either side of it, fiAge_p22
        // and fiAge_p24, are skipped.
        this.cPreMinimo = fcAgePreMinimo;
        this.cTarifaMin = fcAgeTarifaMin;
        this.cAgruDef = fcAgeAgruDef;
        this.cPriDoc = fcAgePriDoc;
        // fcAgeVarWS is the 46th and last column. It is stored after the unused run from fcAge_p29
        // to fdAgeMinPed.
        this.cVarWS = fcAgeVarWS;
    }

    public int getCodigo() {
        return iCodigo;
    }

    public String getNom() {
        return cNom;
    }

    public String getFAC() {
        return cFAC;
    }

    public String getPED() {
        return cPED;
    }

    public String getNE() {
        return cNE;
    }

    public String getLIN() {
        return cLIN;
    }

    public String getVAR() {
        return cVAR;
    }

    public String getIMP() {
        return cIMP;
    }

    public String getCAM() {
        return cCAM;
    }

    public String getCOB() {
        return cCOB;
    }

    public String getREC() {
        return cREC;
    }

    public String getFUN() {
        return cFUN;
    }

    public int getImpresora() {
        return iImpresora;
    }

    public int getLinImp() {
        return iLinImp;
    }

    public String getNomArt() {
        return cNomArt;
    }

    public String getNomCli() {
        return cNomCli;
    }

    public String getClave() {
        return cClave;
    }

    public int getCentro() {
        return iCentro;
    }

    public int getSeccion() {
        return iSeccion;
    }

    public String getSRCD() {
        return cSRCD;
    }

    public String getExiControl() {
        return cExiControl;
    }

    public String getPreMinimo() {
        return cPreMinimo;
    }

    public String getTarifaMin() {
        return cTarifaMin;
    }

    public String getAgruDef() {
        return cAgruDef;
    }

    public String getPriDoc() {
        return cPriDoc;
    }

    /**
     * Unlike the other getters here, this one keeps the c prefix of the field name, so callers
     * must use getcVarWS.
     */
    public String getcVarWS() {
        return cVarWS;
    }
}
