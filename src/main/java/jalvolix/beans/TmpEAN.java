/*
 * A mutable bean that starts empty and is filled field by field through setters. Most fields have
 * a matching getter, but EANPide and EANPeso can be written and not read back here.
 */
package jalvolix.beans;

public class TmpEAN {

    private String EANArt;
    private int EANPress;
    private String EANBarr;
    private String EANCan;
    private String EANUnd;
    private String EANLote;
    private String EANObli;
    private String EANFfab;
    private String EANFcad;
    private String EANFcon;
    private String EANFenv;
    private String EANAgru;
    private String EANTrz;
    private String EANPide;
    private boolean EANPeso;

    /**
     * Leaves every String null, EANPress at 0 and EANPeso false until the matching setters run.
     */
    public TmpEAN() {
    }

    public String getEANArt() {
        return EANArt;
    }

    public void setEANArt(String eANArt) {
        EANArt = eANArt;
    }

    /**
     * EANPress is the only int field among the readable ones. Every other getter returns a String
     * or null.
     */
    public int getEANPress() {
        return EANPress;
    }

    public void setEANPress(int eANPress) {
        EANPress = eANPress;
    }

    public String getEANBarr() {
        return EANBarr;
    }

    public void setEANBarr(String eANBarr) {
        EANBarr = eANBarr;
    }

    /**
     * EANCan is kept as a String, not a number, so any arithmetic on it needs parsing by the
     * caller.
     */
    public String getEANCan() {
        return EANCan;
    }

    public void setEANCan(String eANCan) {
        EANCan = eANCan;
    }

    public String getEANUnd() {
        return EANUnd;
    }

    public void setEANUnd(String eANUnd) {
        EANUnd = eANUnd;
    }

    public String getEANLote() {
        return EANLote;
    }

    public void setEANLote(String eANLote) {
        EANLote = eANLote;
    }

    public String getEANObli() {
        return EANObli;
    }

    public void setEANObli(String eANObli) {
        EANObli = eANObli;
    }

    /**
     * EANFfab, EANFcad, EANFcon and EANFenv are plain Strings, so no format is checked on set.
     */
    public String getEANFfab() {
        return EANFfab;
    }

    public void setEANFfab(String eANFfab) {
        EANFfab = eANFfab;
    }

    public String getEANFcad() {
        return EANFcad;
    }

    public void setEANFcad(String eANFcad) {
        EANFcad = eANFcad;
    }

    public String getEANFcon() {
        return EANFcon;
    }

    public void setEANFcon(String eANFcon) {
        EANFcon = eANFcon;
    }

    public String getEANFenv() {
        return EANFenv;
    }

    public void setEANFenv(String eANFenv) {
        EANFenv = eANFenv;
    }

    public String getEANAgru() {
        return EANAgru;
    }

    public void setEANAgru(String eANAgru) {
        EANAgru = eANAgru;
    }

    public String getEANTrz() {
        return EANTrz;
    }

    public void setEANTrz(String eANTrz) {
        EANTrz = eANTrz;
    }

    /**
     * Setter only; this class has no getter for EANPide.
     */
    public void setEANPide(String eANPide) {
        EANPide = eANPide;
    }

    /**
     * Setter only; this class has no getter for EANPeso.
     */
    public void setEANPeso(boolean eANPeso) {
        EANPeso = eANPeso;
    }
}
