/*
 * Holds fifteen values set once by its only constructor; every field is private and there is no
 * setter, so an object can't change after it is built.
 */
package jalvolix.beans;

public class InventaTRZ {

    private String cArti;
    private int iPress;
    private int iNum;
    private float dUnd;
    private float dSin;
    private float dCan;
    /**
     * Lote and the four Fec fields are kept as String exactly as passed, with no parsing, trimming
     * or null check.
     */
    private String Lote;
    private String FecCad;
    private String FecCon;
    private String FecEnv;
    private String FecFab;
    private int DeciCan;
    private String NomAgru;
    private float Agru;
    private float Resto;

    /**
     * Arguments are matched only by position: dUnd, dSin and dCan are three floats in a row, and
     * iPress and iNum are two ints in a row, so a swapped argument compiles and lands in the wrong
     * field.
     */
    public InventaTRZ(String cArti, int iPress, int iNum, float dUnd, float dSin, float dCan, String Lote,
            String FecCad, String FecCon, String FecEnv, String FecFab, int DeciCan, String NomAgru,
            float Agru, float Resto) {
        this.cArti = cArti;
        this.iPress = iPress;
        this.iNum = iNum;
        this.dUnd = dUnd;
        this.dSin = dSin;
        this.dCan = dCan;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.DeciCan = DeciCan;
        this.NomAgru = NomAgru;
        this.Agru = Agru;
        this.Resto = Resto;
    }

    public int getiNum() {
        return iNum;
    }

    public float getdUnd() {
        return dUnd;
    }

    public float getdCan() {
        return dCan;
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

    public int getDeciCan() {
        return DeciCan;
    }

    public String getNomAgru() {
        return NomAgru;
    }

    public float getAgru() {
        return Agru;
    }

    public float getResto() {
        return Resto;
    }
}
