/*
 * Holds seventeen values passed through one positional constructor, plus three more (cDeFea,
 * cHaFea, lFea) that only their setters fill, each exposed by a plain getter and setter with no
 * checks or conversion. Because the class declares a constructor with arguments, Java adds no
 * no-argument constructor, so every instance is created from the full argument list.
 */
package jalvolix.beans;

/**
 * This class is not Serializable, unlike PenCobro. All fields are package-private, so code in
 * jalvolix.beans can read and write them without the accessors.
 */
public class PlantillaProm {
    /**
     * The constructor does not touch these three fields: cDeFea and cHaFea start null and lFea
     * false until their setters run.
     */
    String cDeFea;
    String cHaFea;
    boolean lFea;
            
    int iOrden;
    int iPrs;
    int iDiv;
    int iFam;
    int iSubF;
    int iGru;
    int iSec;
    int iFab;
    int iMar;
    int iTip;
    String cArt;
    String cDes;
    String cClaArt;
    /**
     * float keeps about seven significant digits, so dValDto, dCan1 and dCan2 hold a value such as
     * 0.1f only approximately.
     */
    float dValDto;
    float dCan1;
    float dCan2;
    String cPE;

    /**
     * Arguments are positional, with long runs of adjacent ints and floats, so a swapped pair
     * still compiles.
     */
    public PlantillaProm(int iOrden, int iPrs, int iDiv, int iFam, int iSubF, int iGru, int iSec, int iFab, int iMar, int iTip, String cArt, String cDes, String cClaArt, float dValDto, float dCan1, float dCan2, String cPE) {
        // Values are stored as given with no null or range check, so a null cArt, cDes, cClaArt or
        // cPE stays null.
        this.iOrden = iOrden;
        this.iPrs = iPrs;
        this.iDiv = iDiv;
        this.iFam = iFam;
        this.iSubF = iSubF;
        this.iGru = iGru;
        this.iSec = iSec;
        this.iFab = iFab;
        this.iMar = iMar;
        this.iTip = iTip;
        this.cArt = cArt;
        this.cDes = cDes;
        this.cClaArt = cClaArt;
        this.dValDto = dValDto;
        this.dCan1 = dCan1;
        this.dCan2 = dCan2;
        this.cPE = cPE;
    }

    /**
     * Accessors keep the field's type prefix, so bean introspection sees properties named iOrden
     * and cArt rather than orden or art.
     */
    public int getiOrden() {
        return iOrden;
    }

    public void setiOrden(int iOrden) {
        this.iOrden = iOrden;
    }

    public int getiPrs() {
        return iPrs;
    }

    public void setiPrs(int iPrs) {
        this.iPrs = iPrs;
    }

    public int getiDiv() {
        return iDiv;
    }

    public void setiDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getiFam() {
        return iFam;
    }

    public void setiFam(int iFam) {
        this.iFam = iFam;
    }

    public int getiSubF() {
        return iSubF;
    }

    public void setiSubF(int iSubF) {
        this.iSubF = iSubF;
    }

    public int getiGru() {
        return iGru;
    }

    public void setiGru(int iGru) {
        this.iGru = iGru;
    }

    public int getiSec() {
        return iSec;
    }

    public void setiSec(int iSec) {
        this.iSec = iSec;
    }

    public int getiFab() {
        return iFab;
    }

    public void setiFab(int iFab) {
        this.iFab = iFab;
    }

    public int getiMar() {
        return iMar;
    }

    public void setiMar(int iMar) {
        this.iMar = iMar;
    }

    public int getiTip() {
        return iTip;
    }

    public void setiTip(int iTip) {
        this.iTip = iTip;
    }

    public String getcArt() {
        return cArt;
    }

    public void setcArt(String cArt) {
        this.cArt = cArt;
    }

    public String getcDes() {
        return cDes;
    }

    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    public String getcClaArt() {
        return cClaArt;
    }

    public void setcClaArt(String cClaArt) {
        this.cClaArt = cClaArt;
    }

    public String getcDeFea() {
        return cDeFea;
    }

    public void setcDeFea(String cDeFea) {
        this.cDeFea = cDeFea;
    }

    public String getcHaFea() {
        return cHaFea;
    }

    public void setcHaFea(String cHaFea) {
        this.cHaFea = cHaFea;
    }

    /**
     * The boolean getter uses the is prefix, which gives the bean property lFea.
     */
    public boolean islFea() {
        return lFea;
    }

    public void setlFea(boolean lFea) {
        this.lFea = lFea;
    }

    public float getdValDto() {
        return dValDto;
    }

    public void setdValDto(float dValDto) {
        this.dValDto = dValDto;
    }

    public float getdCan1() {
        return dCan1;
    }

    public void setdCan1(float dCan1) {
        this.dCan1 = dCan1;
    }

    public float getdCan2() {
        return dCan2;
    }

    public void setdCan2(float dCan2) {
        this.dCan2 = dCan2;
    }

    public String getcPE() {
        return cPE;
    }

    public void setcPE(String cPE) {
        this.cPE = cPE;
    }
    
    

    
}
