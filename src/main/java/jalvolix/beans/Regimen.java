/*
 * Stores seven values once through its constructor. The class declares no getters, setters or
 * other methods, so its fields cannot be read or changed through it.
 */
package jalvolix.beans;

public class Regimen {

    private int iCod;
    private String cTexto;
    private int iTipoIva;
    private String cDato3;
    private float dDato4;
    private String cDato5;
    private String cDato6;

    public Regimen(int iCod, String cTexto, int iTipoIva, String cDato3, float dDato4, String cDato5,
            String cDato6) {
        this.iCod = iCod;
        this.cTexto = cTexto;
        this.iTipoIva = iTipoIva;
        this.cDato3 = cDato3;
        this.dDato4 = dDato4;
        this.cDato5 = cDato5;
        this.cDato6 = cDato6;
    }
}
