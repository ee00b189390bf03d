/*
 * Holds one incident entry: an order number, an incident code, a description, a sign string, two
 * float amounts, date and time strings, and an int called iAge. All nine values are set in the
 * constructor and read back through matching getters.
 */
package jalvolix.beans;

public class IncDay {

    private int iOrd;
    private int iInci;
    private String cDes;
    private String cSigno;
    private float dPagado;
    private float dEfec;
    /**
     * cFecha and cHora are kept as Strings with no parsing, so comparing or sorting them follows
     * string order. This matches date or time order only if the stored format is fixed-width.
     */
    private String cFecha;
    private String cHora;
    private int iAge;

    public IncDay(int iOrd, int iInci, String cDes, String cSigno, float dPagado, float dEfec, String cFecha,
            String cHora, int iAge) {
        this.iOrd = iOrd;
        this.iInci = iInci;
        this.cDes = cDes;
        this.cSigno = cSigno;
        this.dPagado = dPagado;
        this.dEfec = dEfec;
        this.cFecha = cFecha;
        this.cHora = cHora;
        this.iAge = iAge;
    }

    public int getiOrd() {
        return iOrd;
    }

    public int getiInci() {
        return iInci;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcSigno() {
        return cSigno;
    }

    public float getdPagado() {
        return dPagado;
    }

    public float getdEfec() {
        return dEfec;
    }

    public String getcFecha() {
        return cFecha;
    }

    public String getcHora() {
        return cHora;
    }

    public int getiAge() {
        return iAge;
    }
}
