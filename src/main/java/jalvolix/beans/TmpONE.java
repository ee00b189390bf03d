/*
 * Holds fifteen values given once to the constructor; only Und can be replaced afterwards, through
 * setUnd, and every other field keeps its constructed value.
 */
package jalvolix.beans;

public class TmpONE {

    private int Ind;
    private String CodArt;
    private int Press;
    private String Fea;
    private String Lote;
    /**
     * FecCad, FecCon, FecEnv and FecFab are stored as plain strings, unparsed, so the class
     * neither checks nor normalises their format and null passes through.
     */
    private String FecCad;
    private String FecCon;
    private String FecEnv;
    private String FecFab;
    private String Otros;
    private String Interno;
    private float Can;
    private int Und;
    private int Sin;
    private String Agru;

    /**
     * Each argument is stored unchanged in the field of the same name; Press, Und and Sin are ints
     * while Can is a float, so a fractional value fits only in Can.
     */
    public TmpONE(int Ind, String CodArt, int Press, String Fea, String Lote, String FecCad, String FecCon,
            String FecEnv, String FecFab, String Otros, String Interno, float Can, int Und, int Sin,
            String Agru) {
        this.Ind = Ind;
        this.CodArt = CodArt;
        this.Press = Press;
        this.Fea = Fea;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.Otros = Otros;
        this.Interno = Interno;
        this.Can = Can;
        this.Und = Und;
        this.Sin = Sin;
        this.Agru = Agru;
    }

    public String getCodArt() {
        return CodArt;
    }

    public int getPress() {
        return Press;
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

    public float getCan() {
        return Can;
    }

    public int getUnd() {
        return Und;
    }

    /**
     * The only mutator in the class: it overwrites Und with no range check, so later getUnd calls
     * see the new value, zero and negative values included.
     */
    public void setUnd(int Und) {
        this.Und = Und;
    }

    public String getAgru() {
        return Agru;
    }
}
