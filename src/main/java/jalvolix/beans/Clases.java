/*
 * Groups the three Strings cClaTipo, cClaClase and cClaNombre, set by the constructor in that
 * order and read back through matching getters.
 */
package jalvolix.beans;

public class Clases {

    private String cClaTipo;
    private String cClaClase;
    private String cClaNombre;

    public Clases(String cClaTipo, String cClaClase, String cClaNombre) {
        this.cClaTipo = cClaTipo;
        this.cClaClase = cClaClase;
        this.cClaNombre = cClaNombre;
    }

    public String getcClaTipo() {
        return cClaTipo;
    }

    public String getcClaClase() {
        return cClaClase;
    }

    public String getcClaNombre() {
        return cClaNombre;
    }
}
