package jalvolix.beans;

/**
 * Holds thirteen values given to one constructor and returns each unchanged through its own
 * getter. There are no setters and no computed members, so every value is exactly what the caller
 * supplied.
 */
public class AvisosCaducados {

    private int fiChagNum;
    private String fcChagArt;
    private int fiChagPress;
    private String fcChagDes;
    private String fcChagRes;
    private String fcChagDia;
    private float fdChagAC;
    private float fdChagACD;
    private String fcChagTipCad;
    private String fcChagACSumaACD;
    private String fcChagCli;
    private int fiChagDE;
    private String fcCliNomFis;

    /**
     * Arguments map one to one onto fields in declaration order. fcChagDes, fcChagRes and
     * fcChagDia are adjacent Strings, as are fcChagTipCad, fcChagACSumaACD and fcChagCli, so an
     * argument swapped inside either run compiles without error.
     */
    public AvisosCaducados(int fiChagNum, String fcChagArt, int fiChagPress, String fcChagDes,
            String fcChagRes, String fcChagDia, float fdChagAC, float fdChagACD, String fcChagTipCad,
            String fcChagACSumaACD, String fcChagCli, int fiChagDE, String fcCliNomFis) {
        this.fiChagNum = fiChagNum;
        this.fcChagArt = fcChagArt;
        this.fiChagPress = fiChagPress;
        this.fcChagDes = fcChagDes;
        this.fcChagRes = fcChagRes;
        this.fcChagDia = fcChagDia;
        this.fdChagAC = fdChagAC;
        this.fdChagACD = fdChagACD;
        this.fcChagTipCad = fcChagTipCad;
        this.fcChagACSumaACD = fcChagACSumaACD;
        this.fcChagCli = fcChagCli;
        this.fiChagDE = fiChagDE;
        this.fcCliNomFis = fcCliNomFis;
    }

    public int getFiChagNum() {
        return fiChagNum;
    }

    public String getFcChagArt() {
        return fcChagArt;
    }

    public int getFiChagPress() {
        return fiChagPress;
    }

    public String getFcChagDes() {
        return fcChagDes;
    }

    public String getFcChagRes() {
        return fcChagRes;
    }

    public String getFcChagDia() {
        return fcChagDia;
    }

    /**
     * fdChagAC and fdChagACD are floats, so values beyond about seven significant digits are
     * rounded, for example 1234567.89 becomes 1234567.875.
     */
    public float getFdChagAC() {
        return fdChagAC;
    }

    public float getFdChagACD() {
        return fdChagACD;
    }

    public String getFcChagTipCad() {
        return fcChagTipCad;
    }

    /**
     * Returns fcChagACSumaACD exactly as passed. It is a String kept apart from the floats
     * fdChagAC and fdChagACD, and nothing in the class derives it from them or checks that it
     * matches them.
     */
    public String getFcChagACSumaACD() {
        return fcChagACSumaACD;
    }

    public String getFcChagCli() {
        return fcChagCli;
    }

    public int getFiChagDE() {
        return fiChagDE;
    }

    public String getFcCliNomFis() {
        return fcCliNomFis;
    }
}
