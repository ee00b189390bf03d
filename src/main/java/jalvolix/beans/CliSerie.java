/*
 * Stores eleven values given once to the constructor; the class declares no getters or setters.
 */
package jalvolix.beans;

public class CliSerie {

    private int iInd;
    private String cCodigo;
    private int iDE;
    private String cDato3;
    private String cDato4;
    private String cDato5;
    private String cDato6;
    private String cDato7;
    private String cDato8;
    private String cDato9;
    private String cDato10;

    /**
     * After iInd, cCodigo and iDE come eight consecutive Strings, cDato3 to cDato10, so an
     * argument shifted within that run compiles and lands in the neighbouring field.
     */
    public CliSerie(int iInd, String cCodigo, int iDE, String cDato3, String cDato4, String cDato5,
            String cDato6, String cDato7, String cDato8, String cDato9, String cDato10) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iDE = iDE;
        this.cDato3 = cDato3;
        this.cDato4 = cDato4;
        this.cDato5 = cDato5;
        this.cDato6 = cDato6;
        this.cDato7 = cDato7;
        this.cDato8 = cDato8;
        this.cDato9 = cDato9;
        this.cDato10 = cDato10;
    }
}
