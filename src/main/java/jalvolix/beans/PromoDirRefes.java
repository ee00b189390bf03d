/*
 * Stores six values given to its constructor and exposes only cReferencia and dExterna through
 * getters. With no setters, nothing in the class changes a field after construction.
 */
package jalvolix.beans;

public class PromoDirRefes {

    private int iInd;
    private String cReferencia;
    private String cDescripcion;
    private float dExterna;
    private String cDeFecha;
    private String cHaFecha;

    public PromoDirRefes(int iInd, String cReferencia, String cDescripcion, float dExterna, String cDeFecha,
            String cHaFecha) {
        this.iInd = iInd;
        this.cReferencia = cReferencia;
        this.cDescripcion = cDescripcion;
        this.dExterna = dExterna;
        this.cDeFecha = cDeFecha;
        this.cHaFecha = cHaFecha;
    }

    public String getcReferencia() {
        return cReferencia;
    }

    public float getdExterna() {
        return dExterna;
    }
}
