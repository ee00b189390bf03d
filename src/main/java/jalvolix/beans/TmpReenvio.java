/*
 * Holds one record of eighteen constructor-supplied values plus a long Id, each exposed through a
 * getter, with no method that changes a field after construction.
 */
package jalvolix.beans;

public class TmpReenvio {

    private String cPedido;
    private int iEje;
    private String cSerie;
    private int iCentro;
    private int iTermi;
    /**
     * As a float, dNumero holds whole numbers exactly only up to 16,777,216; 16,777,217 passed in
     * is stored and returned as 16,777,216.
     */
    private float dNumero;
    private String cCliente;
    private int iDE;
    private String cNomFis;
    private String cNomCom;
    /**
     * dTotal and the dCob and dFac values are floats with about seven significant digits, so
     * 12345.67 is stored as 12345.669921875 and comparisons between them should allow for
     * rounding.
     */
    private float dTotal;
    private String cCobDocum;
    private String cCobNomFis;
    private float dCobTotal;
    private float dCobCobrado;
    private float dCobEfectivo;
    private float dFacCobrado;
    private float dFacEfectivo;
    /**
     * No constructor argument feeds Id, so getId returns the long default 0 for objects built by
     * this constructor.
     */
    private long Id;

    /**
     * Copies the eighteen arguments field for field in the listed order; swapping two same-typed
     * arguments, such as cNomFis and cNomCom or dCobCobrado and dCobEfectivo, compiles without
     * error and stores them in each other's fields.
     */
    public TmpReenvio(String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero,
            String cCliente, int iDE, String cNomFis, String cNomCom, float dTotal, String cCobDocum,
            String cCobNomFis, float dCobTotal, float dCobCobrado, float dCobEfectivo, float dFacCobrado,
            float dFacEfectivo) {
        this.cPedido = cPedido;
        this.iEje = iEje;
        this.cSerie = cSerie;
        this.iCentro = iCentro;
        this.iTermi = iTermi;
        this.dNumero = dNumero;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.dTotal = dTotal;
        this.cCobDocum = cCobDocum;
        this.cCobNomFis = cCobNomFis;
        this.dCobTotal = dCobTotal;
        this.dCobCobrado = dCobCobrado;
        this.dCobEfectivo = dCobEfectivo;
        this.dFacCobrado = dFacCobrado;
        this.dFacEfectivo = dFacEfectivo;
    }

    public String getcPedido() {
        return cPedido;
    }

    public int getiEje() {
        return iEje;
    }

    public String getcSerie() {
        return cSerie;
    }

    public int getiCentro() {
        return iCentro;
    }

    public int getiTermi() {
        return iTermi;
    }

    public float getdNumero() {
        return dNumero;
    }

    public String getcCliente() {
        return cCliente;
    }

    public int getiDE() {
        return iDE;
    }

    public String getcNomFis() {
        return cNomFis;
    }

    public String getcNomCom() {
        return cNomCom;
    }

    public float getdTotal() {
        return dTotal;
    }

    public String getcCobDocum() {
        return cCobDocum;
    }

    public String getcCobNomFis() {
        return cCobNomFis;
    }

    public float getdCobTotal() {
        return dCobTotal;
    }

    public float getdCobCobrado() {
        return dCobCobrado;
    }

    public float getdCobEfectivo() {
        return dCobEfectivo;
    }

    public float getdFacCobrado() {
        return dFacCobrado;
    }

    public float getdFacEfectivo() {
        return dFacEfectivo;
    }

    public long getId() {
        return Id;
    }
}
