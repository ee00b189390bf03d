/*
 * Holds eighteen values given to one constructor and exposes eleven through getters, with no
 * setters.
 */
package jalvolix.beans;

public class EmisorTRZ {

    private int Id;
    private String cCodigo;
    private int iPres;
    private String Lote;
    private String FecCad;
    private String FecCon;
    private String FecEnv;
    private String FecFab;
    private String cOtros;
    private float dUnd;
    private float dSinMulti;
    private float dCan;
    private String cLoteInt;
    private String cFecAlta;
    private int DeciCan;
    private float Agru;
    private float Resto;
    private String NomAgruLog;

    /**
     * Parameters run in field order. Lote through cOtros are six consecutive Strings, dUnd,
     * dSinMulti and dCan three consecutive floats, and Agru and Resto two more floats, so swaps
     * inside any of these runs compile silently.
     */
    public EmisorTRZ(int Id, String cCodigo, int iPres, String Lote, String FecCad, String FecCon,
            String FecEnv, String FecFab, String cOtros, float dUnd, float dSinMulti, float dCan,
            String cLoteInt, String cFecAlta, int DeciCan, float Agru, float Resto, String NomAgruLog) {
        this.Id = Id;
        this.cCodigo = cCodigo;
        this.iPres = iPres;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.cOtros = cOtros;
        this.dUnd = dUnd;
        this.dSinMulti = dSinMulti;
        this.dCan = dCan;
        this.cLoteInt = cLoteInt;
        this.cFecAlta = cFecAlta;
        this.DeciCan = DeciCan;
        this.Agru = Agru;
        this.Resto = Resto;
        this.NomAgruLog = NomAgruLog;
    }

    public int getId() {
        return Id;
    }

    public String getLote() {
        return Lote;
    }

    public String getFecCad() {
        return FecCad;
    }

    public String getFecCon() {
        return FecCon;
    }

    public String getFecEnv() {
        return FecEnv;
    }

    public String getFecFab() {
        return FecFab;
    }

    /**
     * dCan is a float, so a value such as 1234567.89 comes back as 1234567.875.
     */
    public float getdCan() {
        return dCan;
    }

    public int getDeciCan() {
        return DeciCan;
    }

    /**
     * Agru and Resto are stored as passed; nothing here computes one from the other or from dCan.
     */
    public float getAgru() {
        return Agru;
    }

    public float getResto() {
        return Resto;
    }

    public String getNomAgruLog() {
        return NomAgruLog;
    }
}
