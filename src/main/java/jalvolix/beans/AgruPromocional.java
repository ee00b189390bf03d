/*
 * Holds the header of one promotional grouping: an index, the grouping code, a name, lFecha with
 * the cDFecha and cHFecha strings, and three amounts. Every value is stored exactly as passed to
 * the constructor.
 */
package jalvolix.beans;

public class AgruPromocional {

    private int iInd;
    private String cAgrupacion;
    private String cNombre;
    private String lFecha;
    private String cDFecha;
    private String cHFecha;
    private float dPExterna;
    /**
     * dCantidadMax and dCantidadCli are stored but have no getter, so nothing outside the class
     * can read them.
     */
    private float dCantidadMax;
    private float dCantidadCli;

    public AgruPromocional(int iInd, String cAgrupacion, String cNombre, String lFecha, String cDFecha,
            String cHFecha, float dPExterna, float dCantidadMax, float dCantidadCli) {
        this.iInd = iInd;
        this.cAgrupacion = cAgrupacion;
        this.cNombre = cNombre;
        this.lFecha = lFecha;
        this.cDFecha = cDFecha;
        this.cHFecha = cHFecha;
        this.dPExterna = dPExterna;
        this.dCantidadMax = dCantidadMax;
        this.dCantidadCli = dCantidadCli;
    }

    public int getiInd() {
        return iInd;
    }

    public String getcAgrupacion() {
        return cAgrupacion;
    }

    public String getcNombre() {
        return cNombre;
    }

    public String getlFecha() {
        return lFecha;
    }

    public String getcDFecha() {
        return cDFecha;
    }

    public String getcHFecha() {
        return cHFecha;
    }

    public float getdPExterna() {
        return dPExterna;
    }
}
