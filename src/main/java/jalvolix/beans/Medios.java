/*
 * Holds three Strings fixed at construction, with no setters. All three share one type, so the
 * constructor order fcMcCod, fcMcMode, fcMcNom must be kept.
 */
package jalvolix.beans;

public class Medios {

    private String fcMcCod;
    private String fcMcMode;
    private String fcMcNom;

    public Medios(String fcMcCod, String fcMcMode, String fcMcNom) {
        this.fcMcCod = fcMcCod;
        this.fcMcMode = fcMcMode;
        this.fcMcNom = fcMcNom;
    }

    public String getFcMcCod() {
        return fcMcCod;
    }

    public String getFcMcMode() {
        return fcMcMode;
    }

    public String getFcMcNom() {
        return fcMcNom;
    }
}
