/*
 * Holds an index, a series string and a float, all set once by the constructor, with no accessors.
 */
package jalvolix.beans;

public class SeriesPlus {

    private int iInd;
    private String cSerie;
    private float dConta;

    public SeriesPlus(int iInd, String cSerie, float dConta) {
        this.iInd = iInd;
        this.cSerie = cSerie;
        this.dConta = dConta;
    }
}
