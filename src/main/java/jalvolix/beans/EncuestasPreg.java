/*
 * Holds twenty-nine values: a header of fiEncPCodigo, fcEncPNombre and fiEncPNumNivel, then three
 * groups numbered 1 to 3 in their names. Each group has the same shape, a Preg String, the ints
 * NumRes and TipoRes, and five Resp Strings. fiEncPRespEnlace2 and fiEncPRespEnlace3 sit just
 * before groups two and three. Everything is set once by the positional constructor. Getters cover
 * the three groups and both Enlace ints but not the three header fields, and there are no setters.
 */
package jalvolix.beans;

public class EncuestasPreg {

    private int fiEncPCodigo;
    private String fcEncPNombre;
    private int fiEncPNumNivel;
    private String fcEncPPreg1;
    private int fiEncPNumResPreg1;
    private int fiEncPTipoResPreg1;
    private String fcEncPPreg1Resp1;
    private String fcEncPPreg1Resp2;
    private String fcEncPPreg1Resp3;
    private String fcEncPPreg1Resp4;
    private String fcEncPPreg1Resp5;
    private int fiEncPRespEnlace2;
    private String fcEncPPreg2;
    private int fiEncPNumResPreg2;
    private int fiEncPTipoResPreg2;
    private String fcEncPPreg2Resp1;
    private String fcEncPPreg2Resp2;
    private String fcEncPPreg2Resp3;
    private String fcEncPPreg2Resp4;
    private String fcEncPPreg2Resp5;
    private int fiEncPRespEnlace3;
    private String fcEncPPreg3;
    private int fiEncPNumResPreg3;
    private int fiEncPTipoResPreg3;
    private String fcEncPPreg3Resp1;
    private String fcEncPPreg3Resp2;
    private String fcEncPPreg3Resp3;
    private String fcEncPPreg3Resp4;
    private String fcEncPPreg3Resp5;

    /**
     * The parameter list follows that layout: header, group 1, fiEncPRespEnlace2, group 2,
     * fiEncPRespEnlace3, group 3. Every group has the type sequence String, int, int and then five
     * Strings, so passing one group's values in another group's positions still type-checks.
     * Inside a group NumRes and TipoRes are adjacent ints and Resp1 to Resp5 adjacent Strings, so
     * swapping two of them also compiles silently.
     */
    public EncuestasPreg(int fiEncPCodigo, String fcEncPNombre, int fiEncPNumNivel, String fcEncPPreg1,
            int fiEncPNumResPreg1, int fiEncPTipoResPreg1, String fcEncPPreg1Resp1, String fcEncPPreg1Resp2,
            String fcEncPPreg1Resp3, String fcEncPPreg1Resp4, String fcEncPPreg1Resp5, int fiEncPRespEnlace2,
            String fcEncPPreg2, int fiEncPNumResPreg2, int fiEncPTipoResPreg2, String fcEncPPreg2Resp1,
            String fcEncPPreg2Resp2, String fcEncPPreg2Resp3, String fcEncPPreg2Resp4,
            String fcEncPPreg2Resp5, int fiEncPRespEnlace3, String fcEncPPreg3, int fiEncPNumResPreg3,
            int fiEncPTipoResPreg3, String fcEncPPreg3Resp1, String fcEncPPreg3Resp2, String fcEncPPreg3Resp3,
            String fcEncPPreg3Resp4, String fcEncPPreg3Resp5) {
        this.fiEncPCodigo = fiEncPCodigo;
        this.fcEncPNombre = fcEncPNombre;
        this.fiEncPNumNivel = fiEncPNumNivel;
        this.fcEncPPreg1 = fcEncPPreg1;
        this.fiEncPNumResPreg1 = fiEncPNumResPreg1;
        this.fiEncPTipoResPreg1 = fiEncPTipoResPreg1;
        this.fcEncPPreg1Resp1 = fcEncPPreg1Resp1;
        this.fcEncPPreg1Resp2 = fcEncPPreg1Resp2;
        this.fcEncPPreg1Resp3 = fcEncPPreg1Resp3;
        this.fcEncPPreg1Resp4 = fcEncPPreg1Resp4;
        this.fcEncPPreg1Resp5 = fcEncPPreg1Resp5;
        this.fiEncPRespEnlace2 = fiEncPRespEnlace2;
        this.fcEncPPreg2 = fcEncPPreg2;
        this.fiEncPNumResPreg2 = fiEncPNumResPreg2;
        this.fiEncPTipoResPreg2 = fiEncPTipoResPreg2;
        this.fcEncPPreg2Resp1 = fcEncPPreg2Resp1;
        this.fcEncPPreg2Resp2 = fcEncPPreg2Resp2;
        this.fcEncPPreg2Resp3 = fcEncPPreg2Resp3;
        this.fcEncPPreg2Resp4 = fcEncPPreg2Resp4;
        this.fcEncPPreg2Resp5 = fcEncPPreg2Resp5;
        this.fiEncPRespEnlace3 = fiEncPRespEnlace3;
        this.fcEncPPreg3 = fcEncPPreg3;
        this.fiEncPNumResPreg3 = fiEncPNumResPreg3;
        this.fiEncPTipoResPreg3 = fiEncPTipoResPreg3;
        this.fcEncPPreg3Resp1 = fcEncPPreg3Resp1;
        this.fcEncPPreg3Resp2 = fcEncPPreg3Resp2;
        this.fcEncPPreg3Resp3 = fcEncPPreg3Resp3;
        this.fcEncPPreg3Resp4 = fcEncPPreg3Resp4;
        this.fcEncPPreg3Resp5 = fcEncPPreg3Resp5;
    }

    public String getFcEncPPreg1() {
        return fcEncPPreg1;
    }

    /**
     * fiEncPNumResPreg1 is stored as passed; nothing checks it against the five fcEncPPreg1Resp
     * fields, so it may differ from how many of them are non-null. The same holds for groups two
     * and three.
     */
    public int getFiEncPNumResPreg1() {
        return fiEncPNumResPreg1;
    }

    public int getFiEncPTipoResPreg1() {
        return fiEncPTipoResPreg1;
    }

    /**
     * Each Resp getter returns its String unchanged, null included when null was passed. There is
     * no indexed accessor, so a caller walking answers 1 to 5 must call each getter by name.
     */
    public String getFcEncPPreg1Resp1() {
        return fcEncPPreg1Resp1;
    }

    public String getFcEncPPreg1Resp2() {
        return fcEncPPreg1Resp2;
    }

    public String getFcEncPPreg1Resp3() {
        return fcEncPPreg1Resp3;
    }

    public String getFcEncPPreg1Resp4() {
        return fcEncPPreg1Resp4;
    }

    public String getFcEncPPreg1Resp5() {
        return fcEncPPreg1Resp5;
    }

    /**
     * fiEncPRespEnlace2 sits between group 1 and group 2 in both the field list and the
     * constructor; no Enlace field comes before group 1.
     */
    public int getFiEncPRespEnlace2() {
        return fiEncPRespEnlace2;
    }

    public String getFcEncPPreg2() {
        return fcEncPPreg2;
    }

    public int getFiEncPNumResPreg2() {
        return fiEncPNumResPreg2;
    }

    public int getFiEncPTipoResPreg2() {
        return fiEncPTipoResPreg2;
    }

    public String getFcEncPPreg2Resp1() {
        return fcEncPPreg2Resp1;
    }

    public String getFcEncPPreg2Resp2() {
        return fcEncPPreg2Resp2;
    }

    public String getFcEncPPreg2Resp3() {
        return fcEncPPreg2Resp3;
    }

    public String getFcEncPPreg2Resp4() {
        return fcEncPPreg2Resp4;
    }

    public String getFcEncPPreg2Resp5() {
        return fcEncPPreg2Resp5;
    }

    /**
     * fiEncPRespEnlace3 likewise comes just before group 3, and the class does not relate its
     * value to either neighbouring group.
     */
    public int getFiEncPRespEnlace3() {
        return fiEncPRespEnlace3;
    }

    public String getFcEncPPreg3() {
        return fcEncPPreg3;
    }

    public int getFiEncPNumResPreg3() {
        return fiEncPNumResPreg3;
    }

    public int getFiEncPTipoResPreg3() {
        return fiEncPTipoResPreg3;
    }

    public String getFcEncPPreg3Resp1() {
        return fcEncPPreg3Resp1;
    }

    public String getFcEncPPreg3Resp2() {
        return fcEncPPreg3Resp2;
    }

    public String getFcEncPPreg3Resp3() {
        return fcEncPPreg3Resp3;
    }

    public String getFcEncPPreg3Resp4() {
        return fcEncPPreg3Resp4;
    }

    public String getFcEncPPreg3Resp5() {
        return fcEncPPreg3Resp5;
    }
}
