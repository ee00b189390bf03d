package jalvolix.beans;

/**
 * Par codigo y nombre de las listas desplegables (siglas, tarifas, incidencias, rutas...).
 */
public class Combo {

    private String cCod;
    private String cNom;

    public Combo(String cCod, String cNom) {
        this.cCod = cCod;
        this.cNom = cNom;
    }

    public String getCod() {
        return cCod;
    }

    public void setCod(String cCod) {
        this.cCod = cCod;
    }

    public String getNom() {
        return cNom;
    }

    public void setNom(String cNom) {
        this.cNom = cNom;
    }
}
