/*
 * Holds fourteen values, but its one constructor fills only the eleven from cArt onward. Every
 * field has a getter and none has a setter.
 */
package jalvolix.beans;

public class DepoCli {

    private int _id;
    private String cCli;
    private int iDE;
    private String cArt;
    private int iPress;
    private String cNom;
    private float dCan;
    private float dFia;
    private String Imagen;
    private int iDeciCan;
    private int iDeciPre;
    private float dCanAnt;
    private int iRegularizado;
    private String cExc;

    /**
     * Arguments go to fields in declaration order. dCan and dFia are adjacent floats and iDeciCan
     * and iDeciPre adjacent ints, so swapping either pair compiles silently.
     */
    public DepoCli(String cArt, int iPress, String cNom, float dCan, float dFia, String Imagen, int iDeciCan,
            int iDeciPre, float dCanAnt, int iRegularizado, String cExc) {
        this.cArt = cArt;
        this.iPress = iPress;
        this.cNom = cNom;
        this.dCan = dCan;
        this.dFia = dFia;
        this.Imagen = Imagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.dCanAnt = dCanAnt;
        this.iRegularizado = iRegularizado;
        this.cExc = cExc;
    }

    /**
     * No constructor assigns _id, so after construction it holds the int default 0; getcCli and
     * getiDE likewise return null and 0.
     */
    public int get_id() {
        return _id;
    }

    public String getcCli() {
        return cCli;
    }

    public int getiDE() {
        return iDE;
    }

    public String getcArt() {
        return cArt;
    }

    public int getiPress() {
        return iPress;
    }

    public String getcNom() {
        return cNom;
    }

    public float getdCan() {
        return dCan;
    }

    public float getdFia() {
        return dFia;
    }

    public String getImagen() {
        return Imagen;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public int getiDeciPre() {
        return iDeciPre;
    }

    public float getdCanAnt() {
        return dCanAnt;
    }

    /**
     * iRegularizado is an int, not a boolean, and the class passes through whatever number it was
     * given.
     */
    public int getiRegularizado() {
        return iRegularizado;
    }

    public String getcExc() {
        return cExc;
    }
}
