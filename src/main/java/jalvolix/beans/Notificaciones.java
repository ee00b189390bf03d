/*
 * Serializable holder for ten values: the ints iId, iClave, iDE, iPres and iTipo, the strings
 * cCliente, cArticulo and cTexto, and the booleans lVisible and lAbrir. It stores exactly what the
 * constructor or setters receive and computes nothing.
 */
package jalvolix.beans;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape, and adding or removing a
 * field changes it and makes earlier serialized copies unreadable.
 */
public class Notificaciones implements Serializable {
    private int iId;
    private int iClave;
    private String cCliente;
    private int iDE;
    private String cArticulo;
    private int iPres;
    private String cTexto;
    private int iTipo;
    private boolean lVisible;
    private boolean lAbrir;

    /**
     * Leaves both flags false, every int 0 and every string null.
     */
    public Notificaciones() {
        super();
    }

    /**
     * Arguments are positional, and neighbouring ints and the two booleans can be swapped without
     * a compile error, so their order must match the parameter list.
     */
    public Notificaciones(int iId, int iClave, String cCliente, int iDE,
            String cArticulo, int iPres, String cTexto, int iTipo,
                          boolean lVisible, boolean lAbrir) {
        super();
        this.iId = iId;
        this.iClave = iClave;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cArticulo = cArticulo;
        this.iPres = iPres;
        this.cTexto = cTexto;
        this.iTipo = iTipo;
        this.lVisible = lVisible;
        this.lAbrir = lAbrir;
    }

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public int getiClave() {
        return iClave;
    }

    public void setiClave(int iClave) {
        this.iClave = iClave;
    }

    public String getcCliente() {
        return cCliente;
    }

    public void setcCliente(String cCliente) {
        this.cCliente = cCliente;
    }

    public int getiDE() {
        return iDE;
    }

    public void setiDE(int iDE) {
        this.iDE = iDE;
    }

    public String getcArticulo() {
        return cArticulo;
    }

    public void setcArticulo(String cArticulo) {
        this.cArticulo = cArticulo;
    }

    public int getiPres() {
        return iPres;
    }

    public void setiPres(int iPres) {
        this.iPres = iPres;
    }

    public String getcTexto() {
        return cTexto;
    }

    public void setcTexto(String cTexto) {
        this.cTexto = cTexto;
    }

    public int getiTipo() {
        return iTipo;
    }

    public void setiTipo(int iTipo) {
        this.iTipo = iTipo;
    }

    /**
     * Boolean getters use the is prefix and keep the field's l, as in islVisible and islAbrir,
     * while the setters are setlVisible and setlAbrir.
     */
    public boolean islVisible() {
        return lVisible;
    }

    public void setlVisible(boolean lVisible) {
        this.lVisible = lVisible;
    }

    public boolean islAbrir() {
        return lAbrir;
    }

    public void setlAbrir(boolean lAbrir) {
        this.lAbrir = lAbrir;
    }
}
