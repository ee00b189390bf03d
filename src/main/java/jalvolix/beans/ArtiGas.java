/*
 * Groups fourteen values: iInd, cCod, iPres, the Strings cIndu to cEpi, six floats dImp1 to dImp6
 * and a trailing cAlbCir. All are set once by the constructor, and the class declares no getters
 * or setters.
 */
package jalvolix.beans;

public class ArtiGas {

    private int iInd;
    private String cCod;
    private int iPres;
    private String cIndu;
    private String cBoni;
    private String cAdu;
    private String cEpi;
    private float dImp1;
    private float dImp2;
    private float dImp3;
    private float dImp4;
    private float dImp5;
    private float dImp6;
    private String cAlbCir;

    /**
     * cIndu through cEpi and dImp1 through dImp6 are runs of one type each, so an argument shifted
     * by one position within either run still compiles.
     */
    public ArtiGas(int iInd, String cCod, int iPres, String cIndu, String cBoni, String cAdu, String cEpi,
            float dImp1, float dImp2, float dImp3, float dImp4, float dImp5, float dImp6, String cAlbCir) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cIndu = cIndu;
        this.cBoni = cBoni;
        this.cAdu = cAdu;
        this.cEpi = cEpi;
        this.dImp1 = dImp1;
        this.dImp2 = dImp2;
        this.dImp3 = dImp3;
        this.dImp4 = dImp4;
        this.dImp5 = dImp5;
        this.dImp6 = dImp6;
        this.cAlbCir = cAlbCir;
    }
}
