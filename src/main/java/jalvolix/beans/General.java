/*
 * Keeps 46 of the row's values in private typed fields, each with exactly one getter and none with
 * a setter, so an object never changes after construction. The caller passes every column
 * positionally to the constructor, which copies the kept ones and drops the rest. Field prefixes
 * follow the value type: i for int, c for String, d for float.
 */
package jalvolix.beans;

/**
 * Fila de GENERAL (fiGenCod 1) que lee GestorGeneral.leeGeneral con Select *. Los parametros del
 * constructor siguen el orden de las 77 columnas de la tabla y llevan su nombre; los _pNN son
 * columnas que la aplicacion no usa.
 */
public class General {

    /**
     * Field order matches the order in which the kept parameters appear in the constructor, so
     * reading both side by side shows which column feeds which field.
     */
    private int iAge;
    private int iVen;
    private int iVeh;
    private int iEje;
    private int iAlm;
    private int iRegi;
    private int iDeciCan;
    private String cPlus;
    private String cFun;
    private String cEnvases;
    /**
     * iDeciCan, iDeciPre, iDeciDto and iDeciPV are plain ints with no range check here. Whatever
     * the column holds, negative included, is returned unchanged.
     */
    private int iDeciPre;
    private int iDeciDto;
    private String cSelCli;
    /**
     * cFecWork stays a String, so its format is whatever the column holds. No parsing or
     * validation happens in this class.
     */
    private String cFecWork;
    private int iDeciPV;
    private String cTrzObli;
    private String cTrzPedi;
    private String cVerde;
    private String cGesDOS;
    private String cResiduos;
    private String cDtoMenVta;
    private String cF10E;
    private String cF10I;
    private String cPrEx;
    private String cPrDef;
    private int iAgAlm;
    private int iAgBas;
    private String cRutero;
    private String cManual;
    private String cVisita;
    private int iAgLog;
    private int iAgCom;
    private int iAgCsm;
    private int iTivaProm;
    private String cYaCli;
    private int iYaDE;
    private int iTivaGF;
    private int iTivaLog;
    private int iPosRuta;
    private int iPosOrden;
    /**
     * Although prefixed d, dMaxEfe and dRenta are float and keep about seven significant digits. A
     * column value of 123456.78 is held as 123456.78125, because floats between 65536 and 131072
     * are spaced 0.0078125 apart.
     */
    private float dMaxEfe;
    private int iPosDia;
    private int iPosInd;
    private String cVarios;
    private float dRenta;
    private String cVar2;

    /**
     * Of the constructor's parameters, 31 are not stored: fiGenCod, fcGenNomFiscal, fcGenNomComer,
     * fcVersion, fiGenCopias and every _pNN value. Binding is by position and many neighbours
     * share a type. Swapping two adjacent String or int arguments therefore still compiles and
     * silently moves a column's value into another field.
     */
    public General(int fiGenCod, int fiGenAge, int fiGenVen, int fiGenVeh, int fiGenEje, int fiGenAlm,
            int fiGenRegi, int fiGenDeciCan, String fcGenNomFiscal, String fcGenNomComer, String fcVersion,
            String fcGenPlus, String fcGenFun, String fcGenEnvases, int fiGenDeciPre, int fiGenDeciDto,
            String fcGenSelCli, String fcGenFecWork, int fiGenDeciPV, String fcGenTrzObli,
            String fcGenTrzPedi, String fcGenVerde, String fcGenGesDOS, String fcGenResiduos,
            String fcGenDtoMenVta, String fcGenF10E, String fcGenF10I, String fcGenPrEx, String fcGenPrDef,
            String fcGen_p29, int fiGenAgAlm, int fiGenAgBas, String fcGenRutero, String fcGenManual,
            String fcGenVisita, int fiGenAgLog, int fiGenAgCom, int fiGenAgCsm, int fiGenTivaProm,
            String fcYaCli, int fiYaDE, int fiGenTivaGF, String fcGen_p42, int fiGenTivaLog, int fiPosRuta,
            String fcGen_p45, String fcGen_p46, String fcGen_p47, String fcGen_p48, String fcGen_p49,
            String fcGen_p50, String fcGen_p51, String fcGen_p52, int fiPosOrden, float fdGenMaxEfe,
            float fdGen_p55, String fcGen_p56, String fcGen_p57, String fcGen_p58, String fcGen_p59,
            String fcGen_p60, String fcGen_p61, int fiPosDia, int fiPosInd, int fiGen_p64, int fiGen_p65,
            int fiGen_p66, int fiGen_p67, int fiGen_p68, int fiGen_p69, int fiGen_p70, int fiGen_p71,
            int fiGen_p72, String fcGenVarios, int fiGenCopias, float fdGenRenta, String fcGenVar2) {
        // fiGenCod is not copied, so an object carries no record of which row code it was built
        // from.
        this.iAge = fiGenAge;
        this.iVen = fiGenVen;
        this.iVeh = fiGenVeh;
        this.iEje = fiGenEje;
        this.iAlm = fiGenAlm;
        this.iRegi = fiGenRegi;
        this.iDeciCan = fiGenDeciCan;
        this.cPlus = fcGenPlus;
        this.cFun = fcGenFun;
        this.cEnvases = fcGenEnvases;
        this.iDeciPre = fiGenDeciPre;
        this.iDeciDto = fiGenDeciDto;
        this.cSelCli = fcGenSelCli;
        this.cFecWork = fcGenFecWork;
        this.iDeciPV = fiGenDeciPV;
        this.cTrzObli = fcGenTrzObli;
        this.cTrzPedi = fcGenTrzPedi;
        this.cVerde = fcGenVerde;
        this.cGesDOS = fcGenGesDOS;
        this.cResiduos = fcGenResiduos;
        this.cDtoMenVta = fcGenDtoMenVta;
        this.cF10E = fcGenF10E;
        this.cF10I = fcGenF10I;
        this.cPrEx = fcGenPrEx;
        this.cPrDef = fcGenPrDef;
        this.iAgAlm = fiGenAgAlm;
        this.iAgBas = fiGenAgBas;
        this.cRutero = fcGenRutero;
        this.cManual = fcGenManual;
        this.cVisita = fcGenVisita;
        this.iAgLog = fiGenAgLog;
        this.iAgCom = fiGenAgCom;
        this.iAgCsm = fiGenAgCsm;
        this.iTivaProm = fiGenTivaProm;
        this.cYaCli = fcYaCli;
        this.iYaDE = fiYaDE;
        this.iTivaGF = fiGenTivaGF;
        this.iTivaLog = fiGenTivaLog;
        // iPosRuta, iPosOrden, iPosDia and iPosInd come from non-adjacent parameters separated by
        // runs of _pNN columns. Their place in the argument list has to be checked one by one when
        // the column list changes.
        this.iPosRuta = fiPosRuta;
        this.iPosOrden = fiPosOrden;
        this.dMaxEfe = fdGenMaxEfe;
        this.iPosDia = fiPosDia;
        this.iPosInd = fiPosInd;
        this.cVarios = fcGenVarios;
        this.dRenta = fdGenRenta;
        this.cVar2 = fcGenVar2;
    }

    public int getAge() {
        return iAge;
    }

    public int getVen() {
        return iVen;
    }

    public int getVeh() {
        return iVeh;
    }

    public int getEje() {
        return iEje;
    }

    public int getAlm() {
        return iAlm;
    }

    public int getRegi() {
        return iRegi;
    }

    public int getDeciCan() {
        return iDeciCan;
    }

    public String getPlus() {
        return cPlus;
    }

    public String getFun() {
        return cFun;
    }

    public String getEnvases() {
        return cEnvases;
    }

    public int getDeciPre() {
        return iDeciPre;
    }

    public int getDeciDto() {
        return iDeciDto;
    }

    public String getSelCli() {
        return cSelCli;
    }

    public String getFecWork() {
        return cFecWork;
    }

    public int getDeciPV() {
        return iDeciPV;
    }

    public String getTrzObli() {
        return cTrzObli;
    }

    public String getTrzPedi() {
        return cTrzPedi;
    }

    public String getVerde() {
        return cVerde;
    }

    public String getGesDOS() {
        return cGesDOS;
    }

    public String getResiduos() {
        return cResiduos;
    }

    public String getDtoMenVta() {
        return cDtoMenVta;
    }

    public String getF10E() {
        return cF10E;
    }

    public String getF10I() {
        return cF10I;
    }

    public String getPrEx() {
        return cPrEx;
    }

    public String getPrDef() {
        return cPrDef;
    }

    public int getAgAlm() {
        return iAgAlm;
    }

    public int getAgBas() {
        return iAgBas;
    }

    public String getRutero() {
        return cRutero;
    }

    public String getManual() {
        return cManual;
    }

    public String getVisita() {
        return cVisita;
    }

    public int getAgLog() {
        return iAgLog;
    }

    public int getAgCom() {
        return iAgCom;
    }

    public int getAgCsm() {
        return iAgCsm;
    }

    public int getTivaProm() {
        return iTivaProm;
    }

    public String getYaCli() {
        return cYaCli;
    }

    public int getYaDE() {
        return iYaDE;
    }

    public int getTivaGF() {
        return iTivaGF;
    }

    public int getTivaLog() {
        return iTivaLog;
    }

    public int getPosRuta() {
        return iPosRuta;
    }

    public int getPosOrden() {
        return iPosOrden;
    }

    public float getMaxEfe() {
        return dMaxEfe;
    }

    public int getPosDia() {
        return iPosDia;
    }

    public int getPosInd() {
        return iPosInd;
    }

    public String getVarios() {
        return cVarios;
    }

    public float getRenta() {
        return dRenta;
    }

    /**
     * getcVar2 keeps the field's c prefix, unlike every other getter here, which drops it. Callers
     * must use that exact name.
     */
    public String getcVar2() {
        return cVar2;
    }
}
