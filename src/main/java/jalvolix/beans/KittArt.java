/*
 * Holds fourteen private fields filled by one of two constructors and read through getters. There
 * are no setters, so the values are fixed once the object is built.
 */
package jalvolix.beans;

public class KittArt {

    private String CodK;
    private int PresK;
    private String Des;
    private String Res;
    private float CanLog;
    private float CanCom;
    private float CanCsm;
    private float Can;
    private int DeciCan;
    private int DeciPre;
    private int DeciDto;
    private String Imagen;
    /**
     * iRegalos stays 0 when the twelve-argument constructor is used.
     */
    private int iRegalos;
    private int Num;

    /**
     * CanLog, CanCom, CanCsm and Can are four consecutive floats, and DeciCan, DeciPre and DeciDto
     * are three consecutive ints, so callers must keep this exact order; a swap still compiles.
     */
    public KittArt(String CodK, int PresK, String Des, String Res, float CanLog, float CanCom, float CanCsm,
            float Can, int DeciCan, int DeciPre, int DeciDto, String Imagen) {
        this.CodK = CodK;
        this.PresK = PresK;
        this.Des = Des;
        this.Res = Res;
        this.CanLog = CanLog;
        this.CanCom = CanCom;
        this.CanCsm = CanCsm;
        this.Can = Can;
        this.DeciCan = DeciCan;
        this.DeciPre = DeciPre;
        this.DeciDto = DeciDto;
        this.Imagen = Imagen;
    }

    /**
     * Delegates to the twelve-argument constructor for the shared fields and then sets iRegalos,
     * so a change to the shared assignments needs making in one place only.
     */
    public KittArt(String CodK, int PresK, String Des, String Res, float CanLog, float CanCom, float CanCsm,
            float Can, int DeciCan, int DeciPre, int DeciDto, String Imagen, int iRegalos) {
        this(CodK, PresK, Des, Res, CanLog, CanCom, CanCsm, Can, DeciCan, DeciPre, DeciDto, Imagen);
        this.iRegalos = iRegalos;
    }

    public String getCodK() {
        return CodK;
    }

    public int getPresK() {
        return PresK;
    }

    public String getDes() {
        return Des;
    }

    public String getRes() {
        return Res;
    }

    public float getCanLog() {
        return CanLog;
    }

    public float getCanCom() {
        return CanCom;
    }

    public float getCan() {
        return Can;
    }

    public int getDeciCan() {
        return DeciCan;
    }

    public int getDeciPre() {
        return DeciPre;
    }

    public int getDeciDto() {
        return DeciDto;
    }

    public String getImagen() {
        return Imagen;
    }

    public int getiRegalos() {
        return iRegalos;
    }

    public int getNum() {
        return Num;
    }
}
