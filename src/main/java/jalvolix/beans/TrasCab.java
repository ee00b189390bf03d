/*
 * Holds five values, iNum, cFecha, iAlmaD, iAge and cHora, each copied in by the constructor with
 * no checks or conversion.
 */
package jalvolix.beans;

public class TrasCab {

    private int iNum;
    private String cFecha;
    private int iAlmaD;
    private int iAge;
    private String cHora;

    public TrasCab(int iNum, String cFecha, int iAlmaD, int iAge, String cHora) {
        this.iNum = iNum;
        this.cFecha = cFecha;
        this.iAlmaD = iAlmaD;
        this.iAge = iAge;
        this.cHora = cHora;
    }
}
