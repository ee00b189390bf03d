/*
 * Holds seven values passed to one constructor, each returned unchanged by its own getter, with no
 * setters.
 */
package jalvolix.beans;

public class EncuestasLista {

    private int fiEncRCodigo;
    private String fcEncRNombre;
    private int fiEncRRuta;
    private String fcEncRCliente;
    private int fiEncRDE;
    private String fcCliNomFis;
    private String fcCliNomCom;

    /**
     * fiEncRCodigo, fiEncRRuta and fiEncRDE are the ints at positions one, three and five. The
     * Strings fcCliNomFis and fcCliNomCom come last and adjacent, so passing them swapped compiles
     * and exchanges the two getters' results.
     */
    public EncuestasLista(int fiEncRCodigo, String fcEncRNombre, int fiEncRRuta, String fcEncRCliente,
            int fiEncRDE, String fcCliNomFis, String fcCliNomCom) {
        this.fiEncRCodigo = fiEncRCodigo;
        this.fcEncRNombre = fcEncRNombre;
        this.fiEncRRuta = fiEncRRuta;
        this.fcEncRCliente = fcEncRCliente;
        this.fiEncRDE = fiEncRDE;
        this.fcCliNomFis = fcCliNomFis;
        this.fcCliNomCom = fcCliNomCom;
    }

    public int getFiEncRCodigo() {
        return fiEncRCodigo;
    }

    public String getFcEncRNombre() {
        return fcEncRNombre;
    }

    public int getFiEncRRuta() {
        return fiEncRRuta;
    }

    public String getFcEncRCliente() {
        return fcEncRCliente;
    }

    public int getFiEncRDE() {
        return fiEncRDE;
    }

    public String getFcCliNomFis() {
        return fcCliNomFis;
    }

    public String getFcCliNomCom() {
        return fcCliNomCom;
    }
}
