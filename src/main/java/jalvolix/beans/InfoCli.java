/*
 * Carries monthly and summary float figures for one record keyed by iID, filled through four
 * constructors that each set a different subset of fields; nothing writes a field after
 * construction. The constructors take 6, 8, 26 and 53 arguments, so Java picks one by arity alone.
 * Fields a constructor does not set keep Java defaults, 0.0f for floats and null for Strings, and
 * their getters return those defaults without failing. Callers must read only the getters that
 * match the constructor that built the object.
 */
package jalvolix.beans;

public class InfoCli {

    /**
     * iID is the only field that all four constructors set.
     */
    private int iID;
    /**
     * cKEy and cNom are set only by the 6- and 53-argument constructors. cMES is set only by the
     * 6- and 8-argument ones.
     */
    private String cKEy;
    private String cNom;
    private String cMES;
    /**
     * VentasAnt, Ventas, PromInt and PromIntAnt are set only by the 8-argument constructor. PromEx
     * and PromExtAnt are set by both the 6- and 8-argument ones.
     */
    private float VentasAnt;
    private float Ventas;
    private float PromInt;
    private float PromIntAnt;
    private float PromEx;
    private float PromExtAnt;
    /**
     * The twelve dAntV months plus dAntVMM and the twelve dV months are filled only by the
     * 26-argument constructor: iID, then 13 dAntV values, then 12 dV values. The dV series has no
     * MM counterpart.
     */
    private float dAntVEnero;
    private float dAntVFebrero;
    private float dAntVMarzo;
    private float dAntVAbril;
    private float dAntVMayo;
    private float dAntVJunio;
    private float dAntVJulio;
    private float dAntVAgosto;
    private float dAntVSeptiembre;
    private float dAntVOctubre;
    private float dAntVNoviembre;
    private float dAntVDiciembre;
    private float dAntVMM;
    private float dVEnero;
    private float dVFebrero;
    private float dVMarzo;
    private float dVAbril;
    private float dVMayo;
    private float dVJunio;
    private float dVJulio;
    private float dVAgosto;
    private float dVSeptiembre;
    private float dVOctubre;
    private float dVNoviembre;
    private float dVDiciembre;
    /**
     * The dPI, dAntPI, dPE and dAntPE series are filled only by the 53-argument constructor. Its
     * parameters are iID, cKEy and cNom, then 12 dPI, 12 dAntPI plus dAntPIMM, 12 dPE, and 12
     * dAntPE plus dAntPEMM: 3 + 12 + 13 + 12 + 13 = 53.
     */
    private float dPIEnero;
    private float dPIFebrero;
    private float dPIMarzo;
    private float dPIAbril;
    private float dPIMayo;
    private float dPIJunio;
    private float dPIJulio;
    private float dPIAgosto;
    private float dPISeptiembre;
    private float dPIOctubre;
    private float dPINoviembre;
    private float dPIDiciembre;
    private float dAntPIEnero;
    private float dAntPIFebrero;
    private float dAntPIMarzo;
    private float dAntPIAbril;
    private float dAntPIMayo;
    private float dAntPIJunio;
    private float dAntPIJulio;
    private float dAntPIAgosto;
    private float dAntPISeptiembre;
    private float dAntPIOctubre;
    private float dAntPINoviembre;
    private float dAntPIDiciembre;
    /**
     * As with dAntVMM, only the dAnt-prefixed series carry an MM value. dPI and dPE have none.
     */
    private float dAntPIMM;
    private float dPEEnero;
    private float dPEFebrero;
    private float dPEMarzo;
    private float dPEAbril;
    private float dPEMayo;
    private float dPEJunio;
    private float dPEJulio;
    private float dPEAgosto;
    private float dPESeptiembre;
    private float dPEOctubre;
    private float dPENoviembre;
    private float dPEDiciembre;
    private float dAntPEEnero;
    private float dAntPEFebrero;
    private float dAntPEMarzo;
    private float dAntPEAbril;
    private float dAntPEMayo;
    private float dAntPEJunio;
    private float dAntPEJulio;
    private float dAntPEAgosto;
    private float dAntPESeptiembre;
    private float dAntPEOctubre;
    private float dAntPENoviembre;
    private float dAntPEDiciembre;
    private float dAntPEMM;

    /**
     * Six-argument form. VentasAnt, Ventas, PromInt and PromIntAnt stay 0.0f here even though the
     * 8-argument form fills them, and all monthly series stay 0.0f.
     */
    public InfoCli(int iID, String cKEy, String cNom, String cMES, float PromEx, float PromExtAnt) {
        this.iID = iID;
        this.cKEy = cKEy;
        this.cNom = cNom;
        this.cMES = cMES;
        this.PromEx = PromEx;
        this.PromExtAnt = PromExtAnt;
    }

    /**
     * Eight-argument form. cKEy and cNom stay null, so getcKEy and getcNom return null for objects
     * built this way. For example, new InfoCli(1, "X", 10f, 12f, 1f, 2f, 3f, 4f) gives getVentas()
     * 12.0, getPromEx() 3.0 and getcNom() null.
     */
    public InfoCli(int iID, String cMES, float VentasAnt, float Ventas, float PromInt, float PromIntAnt,
            float PromEx, float PromExtAnt) {
        this.iID = iID;
        this.cMES = cMES;
        this.VentasAnt = VentasAnt;
        this.Ventas = Ventas;
        this.PromInt = PromInt;
        this.PromIntAnt = PromIntAnt;
        this.PromEx = PromEx;
        this.PromExtAnt = PromExtAnt;
    }

    /**
     * Twenty-six-argument form. Every parameter after iID is a float, so only the count is checked
     * at compile time. Passing the dV months before the dAntV months compiles and silently swaps
     * the two series. cKEy, cNom and cMES stay null.
     */
    public InfoCli(int iID, float dAntVEnero, float dAntVFebrero, float dAntVMarzo, float dAntVAbril,
            float dAntVMayo, float dAntVJunio, float dAntVJulio, float dAntVAgosto, float dAntVSeptiembre,
            float dAntVOctubre, float dAntVNoviembre, float dAntVDiciembre, float dAntVMM, float dVEnero,
            float dVFebrero, float dVMarzo, float dVAbril, float dVMayo, float dVJunio, float dVJulio,
            float dVAgosto, float dVSeptiembre, float dVOctubre, float dVNoviembre, float dVDiciembre) {
        this.iID = iID;
        this.dAntVEnero = dAntVEnero;
        this.dAntVFebrero = dAntVFebrero;
        this.dAntVMarzo = dAntVMarzo;
        this.dAntVAbril = dAntVAbril;
        this.dAntVMayo = dAntVMayo;
        this.dAntVJunio = dAntVJunio;
        this.dAntVJulio = dAntVJulio;
        this.dAntVAgosto = dAntVAgosto;
        this.dAntVSeptiembre = dAntVSeptiembre;
        this.dAntVOctubre = dAntVOctubre;
        this.dAntVNoviembre = dAntVNoviembre;
        this.dAntVDiciembre = dAntVDiciembre;
        this.dAntVMM = dAntVMM;
        this.dVEnero = dVEnero;
        this.dVFebrero = dVFebrero;
        this.dVMarzo = dVMarzo;
        this.dVAbril = dVAbril;
        this.dVMayo = dVMayo;
        this.dVJunio = dVJunio;
        this.dVJulio = dVJulio;
        this.dVAgosto = dVAgosto;
        this.dVSeptiembre = dVSeptiembre;
        this.dVOctubre = dVOctubre;
        this.dVNoviembre = dVNoviembre;
        this.dVDiciembre = dVDiciembre;
    }

    /**
     * Fifty-three-argument form. The 50 floats run dPI months, dAntPI months, dAntPIMM, dPE
     * months, dAntPE months, then dAntPEMM. A shifted argument that keeps the total at 53 still
     * compiles and misplaces every later value. cMES stays null.
     */
    public InfoCli(int iID, String cKEy, String cNom, float dPIEnero, float dPIFebrero, float dPIMarzo,
            float dPIAbril, float dPIMayo, float dPIJunio, float dPIJulio, float dPIAgosto,
            float dPISeptiembre, float dPIOctubre, float dPINoviembre, float dPIDiciembre, float dAntPIEnero,
            float dAntPIFebrero, float dAntPIMarzo, float dAntPIAbril, float dAntPIMayo, float dAntPIJunio,
            float dAntPIJulio, float dAntPIAgosto, float dAntPISeptiembre, float dAntPIOctubre,
            float dAntPINoviembre, float dAntPIDiciembre, float dAntPIMM, float dPEEnero, float dPEFebrero,
            float dPEMarzo, float dPEAbril, float dPEMayo, float dPEJunio, float dPEJulio, float dPEAgosto,
            float dPESeptiembre, float dPEOctubre, float dPENoviembre, float dPEDiciembre, float dAntPEEnero,
            float dAntPEFebrero, float dAntPEMarzo, float dAntPEAbril, float dAntPEMayo, float dAntPEJunio,
            float dAntPEJulio, float dAntPEAgosto, float dAntPESeptiembre, float dAntPEOctubre,
            float dAntPENoviembre, float dAntPEDiciembre, float dAntPEMM) {
        this.iID = iID;
        this.cKEy = cKEy;
        this.cNom = cNom;
        this.dPIEnero = dPIEnero;
        this.dPIFebrero = dPIFebrero;
        this.dPIMarzo = dPIMarzo;
        this.dPIAbril = dPIAbril;
        this.dPIMayo = dPIMayo;
        this.dPIJunio = dPIJunio;
        this.dPIJulio = dPIJulio;
        this.dPIAgosto = dPIAgosto;
        this.dPISeptiembre = dPISeptiembre;
        this.dPIOctubre = dPIOctubre;
        this.dPINoviembre = dPINoviembre;
        this.dPIDiciembre = dPIDiciembre;
        this.dAntPIEnero = dAntPIEnero;
        this.dAntPIFebrero = dAntPIFebrero;
        this.dAntPIMarzo = dAntPIMarzo;
        this.dAntPIAbril = dAntPIAbril;
        this.dAntPIMayo = dAntPIMayo;
        this.dAntPIJunio = dAntPIJunio;
        this.dAntPIJulio = dAntPIJulio;
        this.dAntPIAgosto = dAntPIAgosto;
        this.dAntPISeptiembre = dAntPISeptiembre;
        this.dAntPIOctubre = dAntPIOctubre;
        this.dAntPINoviembre = dAntPINoviembre;
        this.dAntPIDiciembre = dAntPIDiciembre;
        this.dAntPIMM = dAntPIMM;
        this.dPEEnero = dPEEnero;
        this.dPEFebrero = dPEFebrero;
        this.dPEMarzo = dPEMarzo;
        this.dPEAbril = dPEAbril;
        this.dPEMayo = dPEMayo;
        this.dPEJunio = dPEJunio;
        this.dPEJulio = dPEJulio;
        this.dPEAgosto = dPEAgosto;
        this.dPESeptiembre = dPESeptiembre;
        this.dPEOctubre = dPEOctubre;
        this.dPENoviembre = dPENoviembre;
        this.dPEDiciembre = dPEDiciembre;
        this.dAntPEEnero = dAntPEEnero;
        this.dAntPEFebrero = dAntPEFebrero;
        this.dAntPEMarzo = dAntPEMarzo;
        this.dAntPEAbril = dAntPEAbril;
        this.dAntPEMayo = dAntPEMayo;
        this.dAntPEJunio = dAntPEJunio;
        this.dAntPEJulio = dAntPEJulio;
        this.dAntPEAgosto = dAntPEAgosto;
        this.dAntPESeptiembre = dAntPESeptiembre;
        this.dAntPEOctubre = dAntPEOctubre;
        this.dAntPENoviembre = dAntPENoviembre;
        this.dAntPEDiciembre = dAntPEDiciembre;
        this.dAntPEMM = dAntPEMM;
    }

    public int getiID() {
        return iID;
    }

    /**
     * Returns null unless the object was built by the 6- or 53-argument constructor.
     */
    public String getcKEy() {
        return cKEy;
    }

    public String getcNom() {
        return cNom;
    }

    /**
     * Returns null unless the object was built by the 6- or 8-argument constructor.
     */
    public String getcMES() {
        return cMES;
    }

    /**
     * getVentasAnt through getPromIntAnt return 0.0f unless the 8-argument constructor built the
     * object.
     */
    public float getVentasAnt() {
        return VentasAnt;
    }

    public float getVentas() {
        return Ventas;
    }

    public float getPromInt() {
        return PromInt;
    }

    public float getPromIntAnt() {
        return PromIntAnt;
    }

    /**
     * getPromEx and getPromExtAnt are the only float getters fed by two constructors, the 6- and
     * 8-argument forms.
     */
    public float getPromEx() {
        return PromEx;
    }

    public float getPromExtAnt() {
        return PromExtAnt;
    }

    /**
     * getdAntVEnero through getdVDiciembre return 0.0f unless the 26-argument constructor built
     * the object.
     */
    public float getdAntVEnero() {
        return dAntVEnero;
    }

    public float getdAntVFebrero() {
        return dAntVFebrero;
    }

    public float getdAntVMarzo() {
        return dAntVMarzo;
    }

    public float getdAntVAbril() {
        return dAntVAbril;
    }

    public float getdAntVMayo() {
        return dAntVMayo;
    }

    public float getdAntVJunio() {
        return dAntVJunio;
    }

    public float getdAntVJulio() {
        return dAntVJulio;
    }

    public float getdAntVAgosto() {
        return dAntVAgosto;
    }

    public float getdAntVSeptiembre() {
        return dAntVSeptiembre;
    }

    public float getdAntVOctubre() {
        return dAntVOctubre;
    }

    public float getdAntVNoviembre() {
        return dAntVNoviembre;
    }

    public float getdAntVDiciembre() {
        return dAntVDiciembre;
    }

    /**
     * dAntVMM is parameter 14 of the 26-argument constructor, right after dAntVDiciembre and
     * before dVEnero.
     */
    public float getdAntVMM() {
        return dAntVMM;
    }

    public float getdVEnero() {
        return dVEnero;
    }

    public float getdVFebrero() {
        return dVFebrero;
    }

    public float getdVMarzo() {
        return dVMarzo;
    }

    public float getdVAbril() {
        return dVAbril;
    }

    public float getdVMayo() {
        return dVMayo;
    }

    public float getdVJunio() {
        return dVJunio;
    }

    public float getdVJulio() {
        return dVJulio;
    }

    public float getdVAgosto() {
        return dVAgosto;
    }

    public float getdVSeptiembre() {
        return dVSeptiembre;
    }

    public float getdVOctubre() {
        return dVOctubre;
    }

    public float getdVNoviembre() {
        return dVNoviembre;
    }

    public float getdVDiciembre() {
        return dVDiciembre;
    }

    /**
     * getdPIEnero through getdAntPEMM return 0.0f unless the 53-argument constructor built the
     * object.
     */
    public float getdPIEnero() {
        return dPIEnero;
    }

    public float getdPIFebrero() {
        return dPIFebrero;
    }

    public float getdPIMarzo() {
        return dPIMarzo;
    }

    public float getdPIAbril() {
        return dPIAbril;
    }

    public float getdPIMayo() {
        return dPIMayo;
    }

    public float getdPIJunio() {
        return dPIJunio;
    }

    public float getdPIJulio() {
        return dPIJulio;
    }

    public float getdPIAgosto() {
        return dPIAgosto;
    }

    public float getdPISeptiembre() {
        return dPISeptiembre;
    }

    public float getdPIOctubre() {
        return dPIOctubre;
    }

    public float getdPINoviembre() {
        return dPINoviembre;
    }

    public float getdPIDiciembre() {
        return dPIDiciembre;
    }

    public float getdAntPIEnero() {
        return dAntPIEnero;
    }

    public float getdAntPIFebrero() {
        return dAntPIFebrero;
    }

    public float getdAntPIMarzo() {
        return dAntPIMarzo;
    }

    public float getdAntPIAbril() {
        return dAntPIAbril;
    }

    public float getdAntPIMayo() {
        return dAntPIMayo;
    }

    public float getdAntPIJunio() {
        return dAntPIJunio;
    }

    public float getdAntPIJulio() {
        return dAntPIJulio;
    }

    public float getdAntPIAgosto() {
        return dAntPIAgosto;
    }

    public float getdAntPISeptiembre() {
        return dAntPISeptiembre;
    }

    public float getdAntPIOctubre() {
        return dAntPIOctubre;
    }

    public float getdAntPINoviembre() {
        return dAntPINoviembre;
    }

    public float getdAntPIDiciembre() {
        return dAntPIDiciembre;
    }

    /**
     * dAntPIMM is the 25th float and 28th parameter of the 53-argument constructor, sitting
     * between dAntPIDiciembre and dPEEnero.
     */
    public float getdAntPIMM() {
        return dAntPIMM;
    }

    public float getdPEEnero() {
        return dPEEnero;
    }

    public float getdPEFebrero() {
        return dPEFebrero;
    }

    public float getdPEMarzo() {
        return dPEMarzo;
    }

    public float getdPEAbril() {
        return dPEAbril;
    }

    public float getdPEMayo() {
        return dPEMayo;
    }

    public float getdPEJunio() {
        return dPEJunio;
    }

    public float getdPEJulio() {
        return dPEJulio;
    }

    public float getdPEAgosto() {
        return dPEAgosto;
    }

    public float getdPESeptiembre() {
        return dPESeptiembre;
    }

    public float getdPEOctubre() {
        return dPEOctubre;
    }

    public float getdPENoviembre() {
        return dPENoviembre;
    }

    public float getdPEDiciembre() {
        return dPEDiciembre;
    }

    /**
     * The dAntPE getters read parameters 41 to 52 of the 53-argument constructor, after the twelve
     * dPE months.
     */
    public float getdAntPEEnero() {
        return dAntPEEnero;
    }

    public float getdAntPEFebrero() {
        return dAntPEFebrero;
    }

    public float getdAntPEMarzo() {
        return dAntPEMarzo;
    }

    public float getdAntPEAbril() {
        return dAntPEAbril;
    }

    public float getdAntPEMayo() {
        return dAntPEMayo;
    }

    public float getdAntPEJunio() {
        return dAntPEJunio;
    }

    public float getdAntPEJulio() {
        return dAntPEJulio;
    }

    public float getdAntPEAgosto() {
        return dAntPEAgosto;
    }

    public float getdAntPESeptiembre() {
        return dAntPESeptiembre;
    }

    public float getdAntPEOctubre() {
        return dAntPEOctubre;
    }

    public float getdAntPENoviembre() {
        return dAntPENoviembre;
    }

    public float getdAntPEDiciembre() {
        return dAntPEDiciembre;
    }

    /**
     * dAntPEMM is the last parameter, number 53, of that constructor, following the twelve dAntPE
     * months.
     */
    public float getdAntPEMM() {
        return dAntPEMM;
    }
}
