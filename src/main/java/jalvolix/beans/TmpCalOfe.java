/*
 * Serializable holder of ten values: three int, three float and four String, built empty or from
 * all ten at once. TmpCalProm declares the same fields in the same order, but the two share no
 * type beyond Serializable. Moving data between them therefore means copying each field.
 */
package jalvolix.beans;

import java.io.Serializable;

public class TmpCalOfe implements Serializable {

    private static final long serialVersionUID = 1L;
    private int iInd;
    private String cDos;
    private String cClave;
    private int iTipo;
    private float dCantidad;
    private float dImporte;
    private int iUltiLin;
    private float dUltiPre;
    private String cNeg;
    private String cRecu;

    public TmpCalOfe() {
    }

    /**
     * dCantidad and dImporte are adjacent floats, and cNeg and cRecu are adjacent Strings, so
     * swapping either pair compiles silently.
     */
    public TmpCalOfe(int iInd, String cDos, String cClave, int iTipo, float dCantidad, float dImporte, int iUltiLin, float dUltiPre, String cNeg, String cRecu) {
        this.iInd = iInd;
        this.cDos = cDos;
        this.cClave = cClave;
        this.iTipo = iTipo;
        this.dCantidad = dCantidad;
        this.dImporte = dImporte;
        this.iUltiLin = iUltiLin;
        this.dUltiPre = dUltiPre;
        this.cNeg = cNeg;
        this.cRecu = cRecu;
    }

    /**
     * Most accessors drop the field's type prefix, so bean tools see properties ind, dos, clave,
     * tipo, cantidad, importe, ultiLin and ultiPre.
     */
    public int getInd() {
        return iInd;
    }

    public void setInd(int iInd) {
        this.iInd = iInd;
    }

    public String getDos() {
        return cDos;
    }

    public void setDos(String cDos) {
        this.cDos = cDos;
    }

    public String getClave() {
        return cClave;
    }

    public void setClave(String cClave) {
        this.cClave = cClave;
    }

    public int getTipo() {
        return iTipo;
    }

    public void setTipo(int iTipo) {
        this.iTipo = iTipo;
    }

    public float getCantidad() {
        return dCantidad;
    }

    public void setCantidad(float dCantidad) {
        this.dCantidad = dCantidad;
    }

    public float getImporte() {
        return dImporte;
    }

    public void setImporte(float dImporte) {
        this.dImporte = dImporte;
    }

    public int getUltiLin() {
        return iUltiLin;
    }

    public void setUltiLin(int iUltiLin) {
        this.iUltiLin = iUltiLin;
    }

    public float getUltiPre() {
        return dUltiPre;
    }

    public void setUltiPre(float dUltiPre) {
        this.dUltiPre = dUltiPre;
    }

    /**
     * These last two accessors keep the prefix, so their properties are named cNeg and cRecu.
     */
    public String getcNeg() {
        return cNeg;
    }

    public void setcNeg(String cNeg) {
        this.cNeg = cNeg;
    }

    public String getcRecu() {
        return cRecu;
    }

    public void setcRecu(String cRecu) {
        this.cRecu = cRecu;
    }
}
