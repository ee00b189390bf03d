/*
 * Holds one day-order row as a read-only value: the 11-argument constructor copies each value into
 * a private field and the getters return it unchanged. With no setters, a changed row needs a new
 * instance.
 */
package jalvolix.beans;

public class OrdenDia {

    private int iOrdDiaRuta;
    private String cOrdDiaDia;
    private int iOrdDiaOrden;
    private String cOrdDiaCliente;
    private int iOrdDiaDirEnvio;
    private String cNomFis;
    private String cNomCom;
    private String cDireccion;
    private String cSigla;
    /**
     * Stored as given with no range check; negative or zero values come back unchanged.
     */
    private int iBaja;
    private String cFreq;

    /**
     * Four int and seven String parameters are positional. Swapping two Strings such as cNomFis
     * and cNomCom still compiles and stores each in the other's field.
     */
    public OrdenDia(int iOrdDiaRuta, String cOrdDiaDia, int iOrdDiaOrden, String cOrdDiaCliente,
            int iOrdDiaDirEnvio, String cNomFis, String cNomCom, String cDireccion, String cSigla, int iBaja,
            String cFreq) {
        this.iOrdDiaRuta = iOrdDiaRuta;
        this.cOrdDiaDia = cOrdDiaDia;
        this.iOrdDiaOrden = iOrdDiaOrden;
        this.cOrdDiaCliente = cOrdDiaCliente;
        this.iOrdDiaDirEnvio = iOrdDiaDirEnvio;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cDireccion = cDireccion;
        this.cSigla = cSigla;
        this.iBaja = iBaja;
        this.cFreq = cFreq;
    }

    public int getiOrdDiaRuta() {
        return iOrdDiaRuta;
    }

    public String getcOrdDiaDia() {
        return cOrdDiaDia;
    }

    public int getiOrdDiaOrden() {
        return iOrdDiaOrden;
    }

    public String getcOrdDiaCliente() {
        return cOrdDiaCliente;
    }

    public int getiOrdDiaDirEnvio() {
        return iOrdDiaDirEnvio;
    }

    public String getcNomFis() {
        return cNomFis;
    }

    public String getcNomCom() {
        return cNomCom;
    }

    public String getcDireccion() {
        return cDireccion;
    }

    public String getcSigla() {
        return cSigla;
    }

    public int getiBaja() {
        return iBaja;
    }

    public String getcFreq() {
        return cFreq;
    }
}
