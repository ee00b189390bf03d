/*
 * Holds nine values passed to one constructor, each returned unchanged by its own getter, with no
 * setters.
 */
package jalvolix.beans;

public class AvisosWeb {

    private int fiAvi_Ind;
    private String fcAviUsu;
    private String fcAviCli;
    private int fiAviDE;
    private String fcAviNomFisCli;
    private String fcAviFecha;
    private String fcAviSiAviso;
    private String fcAviTexto;
    private int fiAviRegistro;

    /**
     * fcAviUsu and fcAviCli are adjacent Strings, as are fcAviNomFisCli, fcAviFecha, fcAviSiAviso
     * and fcAviTexto, so a swap inside either run compiles. Besides fiAvi_Ind, fiAviDE and
     * fiAviRegistro are the only ints, at positions four and nine.
     */
    public AvisosWeb(int fiAvi_Ind, String fcAviUsu, String fcAviCli, int fiAviDE, String fcAviNomFisCli,
            String fcAviFecha, String fcAviSiAviso, String fcAviTexto, int fiAviRegistro) {
        this.fiAvi_Ind = fiAvi_Ind;
        this.fcAviUsu = fcAviUsu;
        this.fcAviCli = fcAviCli;
        this.fiAviDE = fiAviDE;
        this.fcAviNomFisCli = fcAviNomFisCli;
        this.fcAviFecha = fcAviFecha;
        this.fcAviSiAviso = fcAviSiAviso;
        this.fcAviTexto = fcAviTexto;
        this.fiAviRegistro = fiAviRegistro;
    }

    public int getFiAvi_Ind() {
        return fiAvi_Ind;
    }

    public String getFcAviUsu() {
        return fcAviUsu;
    }

    public String getFcAviCli() {
        return fcAviCli;
    }

    public int getFiAviDE() {
        return fiAviDE;
    }

    public String getFcAviNomFisCli() {
        return fcAviNomFisCli;
    }

    public String getFcAviFecha() {
        return fcAviFecha;
    }

    /**
     * fcAviSiAviso is a String, not a boolean; the class neither parses nor validates it, so
     * callers get back whatever text was stored, null included.
     */
    public String getFcAviSiAviso() {
        return fcAviSiAviso;
    }

    public String getFcAviTexto() {
        return fcAviTexto;
    }

    public int getFiAviRegistro() {
        return fiAviRegistro;
    }
}
