/*
 * Holds a record whose filled fields depend on the constructor used: a six-argument form for Ind,
 * Arti, Press, Und, Can and CanSin, and two long forms that add Des, Res, TipoArt, DeciCan, Img,
 * Mult, the Und* floats, the Ag* strings and SinTRZ, the longer of which also sets NumLin. Fields
 * a constructor does not assign keep Java defaults of 0, 0.0f or null. Only Can can be changed
 * afterwards, through setCan.
 */
package jalvolix.beans;

public class TmpXma {

    private int Ind;
    private String Arti;
    private int Press;
    private float Und;
    private float Can;
    private float CanSin;
    private String Des;
    private String Res;
    private String TipoArt;
    private int DeciCan;
    private String Img;
    private float Mult;
    private float UndCsm;
    private float UndCom;
    private float UndLog;
    private float UndAlm;
    private String AgAlm;
    private String AgBas;
    private String AgLog;
    private String AgCom;
    private String AgCsm;
    private int SinTRZ;
    private int NumLin;

    /**
     * Leaves Des, Res, TipoArt, Img and every Ag* string null, and DeciCan, Mult, UndCsm, UndCom,
     * UndLog, UndAlm, SinTRZ and NumLin at zero, so only the getters for its six arguments return
     * supplied values.
     */
    public TmpXma(int Ind, String Arti, int Press, float Und, float Can, float CanSin) {
        this.Ind = Ind;
        this.Arti = Arti;
        this.Press = Press;
        this.Und = Und;
        this.Can = Can;
        this.CanSin = CanSin;
    }

    /**
     * The argument order puts Can before Und, the reverse of the six-argument constructor; CanSin
     * stays 0.0f and NumLin 0, so getNumLin returns 0 for objects built here.
     */
    public TmpXma(int Ind, String Arti, int Press, String Des, String Res, String TipoArt, float Can,
            float Und, int DeciCan, String Img, float Mult, float UndCsm, float UndCom, float UndLog,
            float UndAlm, String AgAlm, String AgBas, String AgLog, String AgCom, String AgCsm, int SinTRZ) {
        this.Ind = Ind;
        this.Arti = Arti;
        this.Press = Press;
        this.Des = Des;
        this.Res = Res;
        this.TipoArt = TipoArt;
        this.Can = Can;
        this.Und = Und;
        this.DeciCan = DeciCan;
        this.Img = Img;
        this.Mult = Mult;
        this.UndCsm = UndCsm;
        this.UndCom = UndCom;
        this.UndLog = UndLog;
        this.UndAlm = UndAlm;
        this.AgAlm = AgAlm;
        this.AgBas = AgBas;
        this.AgLog = AgLog;
        this.AgCom = AgCom;
        this.AgCsm = AgCsm;
        this.SinTRZ = SinTRZ;
    }

    /**
     * Same as the previous constructor plus NumLin; it repeats every assignment instead of
     * delegating through this(...), so a field added to one must be added to the other by hand,
     * and CanSin still stays 0.0f.
     */
    public TmpXma(int Ind, String Arti, int Press, String Des, String Res, String TipoArt, float Can,
            float Und, int DeciCan, String Img, float Mult, float UndCsm, float UndCom, float UndLog,
            float UndAlm, String AgAlm, String AgBas, String AgLog, String AgCom, String AgCsm, int SinTRZ,
            int NumLin) {
        this.Ind = Ind;
        this.Arti = Arti;
        this.Press = Press;
        this.Des = Des;
        this.Res = Res;
        this.TipoArt = TipoArt;
        this.Can = Can;
        this.Und = Und;
        this.DeciCan = DeciCan;
        this.Img = Img;
        this.Mult = Mult;
        this.UndCsm = UndCsm;
        this.UndCom = UndCom;
        this.UndLog = UndLog;
        this.UndAlm = UndAlm;
        this.AgAlm = AgAlm;
        this.AgBas = AgBas;
        this.AgLog = AgLog;
        this.AgCom = AgCom;
        this.AgCsm = AgCsm;
        this.SinTRZ = SinTRZ;
        this.NumLin = NumLin;
    }

    public int getInd() {
        return Ind;
    }

    public String getArti() {
        return Arti;
    }

    public int getPress() {
        return Press;
    }

    public float getUnd() {
        return Und;
    }

    public float getCan() {
        return Can;
    }

    /**
     * Overwrites Can with no check and leaves Und and CanSin as they were.
     */
    public void setCan(float Can) {
        this.Can = Can;
    }

    public float getCanSin() {
        return CanSin;
    }

    public String getDes() {
        return Des;
    }

    public String getRes() {
        return Res;
    }

    public String getTipoArt() {
        return TipoArt;
    }

    /**
     * Returns the int given to a long constructor, or 0 when the six-argument constructor built
     * the object.
     */
    public int getDeciCan() {
        return DeciCan;
    }

    public String getImg() {
        return Img;
    }

    public float getMult() {
        return Mult;
    }

    public float getUndCom() {
        return UndCom;
    }

    public float getUndLog() {
        return UndLog;
    }

    public String getAgLog() {
        return AgLog;
    }

    /**
     * Like DeciCan, SinTRZ is 0 for objects from the six-argument constructor.
     */
    public int getSinTRZ() {
        return SinTRZ;
    }

    public int getNumLin() {
        return NumLin;
    }
}
