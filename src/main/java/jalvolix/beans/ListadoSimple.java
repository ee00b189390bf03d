/*
 * Pairs an int index with a text, both set once in the constructor and only read afterwards.
 */
package jalvolix.beans;

public class ListadoSimple {

    private int iInd;
    private String cTexto;

    public ListadoSimple(int iInd, String cTexto) {
        this.iInd = iInd;
        this.cTexto = cTexto;
    }

    public int getiInd() {
        return iInd;
    }

    public String getcTexto() {
        return cTexto;
    }
}
