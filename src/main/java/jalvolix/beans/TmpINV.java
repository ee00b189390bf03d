/*
 * Holds one line of values that a 20-argument constructor fixes once, with no setters. Most values
 * are Strings; INVPress, INVCanAgru, INVDeciCan, INVRecarga and INVLineaReca are ints, and
 * INVdResto is a float. Every field except INVRes has a getter.
 */
package jalvolix.beans;

public class TmpINV {

    private String INVArt;
    private int INVPress;
    private String INVDes;
    /**
     * INVRes is set by the constructor but has no getter, so it cannot be read outside this class.
     */
    private String INVRes;
    private String INVCan;
    private String INVUnd;
    private String INVAgru;
    private String INVResto;
    private String INVTari;
    private String INVImp;
    private String INVTrz;
    private String INVCampos;
    private String INVTip;
    private String INVNeg;
    private float INVdResto;
    private int INVCanAgru;
    private int INVDeciCan;
    private String INVNomAgru;
    private int INVRecarga;
    private int INVLineaReca;

    /**
     * Arguments are assigned in declaration order. Fourteen of the first fourteen parameters are
     * Strings apart from INVPress, so swapping two of them compiles unnoticed.
     */
    public TmpINV(String INVArt, int INVPress, String INVDes, String INVRes, String INVCan, String INVUnd,
            String INVAgru, String INVResto, String INVTari, String INVImp, String INVTrz, String INVCampos,
            String INVTip, String INVNeg, float INVdResto, int INVCanAgru, int INVDeciCan, String INVNomAgru,
            int INVRecarga, int INVLineaReca) {
        this.INVArt = INVArt;
        this.INVPress = INVPress;
        this.INVDes = INVDes;
        this.INVRes = INVRes;
        this.INVCan = INVCan;
        this.INVUnd = INVUnd;
        this.INVAgru = INVAgru;
        this.INVResto = INVResto;
        this.INVTari = INVTari;
        this.INVImp = INVImp;
        this.INVTrz = INVTrz;
        this.INVCampos = INVCampos;
        this.INVTip = INVTip;
        this.INVNeg = INVNeg;
        this.INVdResto = INVdResto;
        this.INVCanAgru = INVCanAgru;
        this.INVDeciCan = INVDeciCan;
        this.INVNomAgru = INVNomAgru;
        this.INVRecarga = INVRecarga;
        this.INVLineaReca = INVLineaReca;
    }

    public String getINVArt() {
        return INVArt;
    }

    public int getINVPress() {
        return INVPress;
    }

    public String getINVDes() {
        return INVDes;
    }

    /**
     * INVCan is a String, so callers must parse it before any arithmetic.
     */
    public String getINVCan() {
        return INVCan;
    }

    public String getINVUnd() {
        return INVUnd;
    }

    public String getINVAgru() {
        return INVAgru;
    }

    /**
     * INVResto (String) and INVdResto (float) are set independently. The constructor does not
     * derive one from the other, so they can disagree.
     */
    public String getINVResto() {
        return INVResto;
    }

    public String getINVTari() {
        return INVTari;
    }

    public String getINVImp() {
        return INVImp;
    }

    public String getINVTrz() {
        return INVTrz;
    }

    public String getINVCampos() {
        return INVCampos;
    }

    public String getINVTip() {
        return INVTip;
    }

    public String getINVNeg() {
        return INVNeg;
    }

    public float getINVdResto() {
        return INVdResto;
    }

    public int getINVCanAgru() {
        return INVCanAgru;
    }

    /**
     * Returned as passed; no range is checked on construction.
     */
    public int getINVDeciCan() {
        return INVDeciCan;
    }

    public String getINVNomAgru() {
        return INVNomAgru;
    }

    /**
     * INVRecarga and INVLineaReca are plain ints with no relation enforced between them.
     */
    public int getINVRecarga() {
        return INVRecarga;
    }

    public int getINVLineaReca() {
        return INVLineaReca;
    }
}
