/*
 * Holds a grouping's code, name and cOtros text. Only the name can be read back, through
 * getcNombre.
 */
package jalvolix.beans;

public class Agrupaciones {

    private int iCodigo;
    private String cNombre;
    private String cOtros;

    public Agrupaciones(int iCodigo, String cNombre, String cOtros) {
        this.iCodigo = iCodigo;
        this.cNombre = cNombre;
        this.cOtros = cOtros;
    }

    public String getcNombre() {
        return cNombre;
    }
}
