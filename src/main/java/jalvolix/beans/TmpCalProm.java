/*
 * Same shape as TmpCalOfe: a Serializable holder of iInd, cDos, cClave, iTipo, dCantidad,
 * dImporte, iUltiLin, dUltiPre, cNeg and cRecu. It is built empty or from all ten values, then
 * read or changed field by field. The two classes are separate types, so a method taking one will
 * not accept the other, and a field added to one is not added to the other.
 */
package jalvolix.beans;

import java.io.Serializable;

public class TmpCalProm implements Serializable {

    /**
     * The class name is part of the serialized form, so a stream written from a TmpCalOfe cannot
     * be read back as a TmpCalProm, even though the fields and this value match.
     */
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

    /**
     * Leaves the four String fields null and the numeric fields 0.
     */
    public TmpCalProm() {
    }

    public TmpCalProm(int iInd, String cDos, String cClave, int iTipo, float dCantidad, float dImporte, int iUltiLin, float dUltiPre, String cNeg,
                      String cRecu) {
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
     * Getter and setter names drop the i, c and d prefixes here, while getcNeg and getcRecu
     * further down keep theirs.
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
