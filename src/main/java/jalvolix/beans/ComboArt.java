/*
 * Keeps cCod, cPress, cNom and cNomRes as Strings fixed at construction and read through getters.
 * cPress is text here, while DepoCli holds iPress as an int, so callers comparing the two must
 * convert.
 */
package jalvolix.beans;

/**
 * Articulo de un codigo de barras: codigo, presentacion, descripcion y descripcion resumida.
 */
public class ComboArt {

    private String cCod;
    private String cPress;
    private String cNom;
    private String cNomRes;

    public ComboArt(String cCod, String cPress, String cNom, String cNomRes) {
        this.cCod = cCod;
        this.cPress = cPress;
        this.cNom = cNom;
        this.cNomRes = cNomRes;
    }

    public String getCod() {
        return cCod;
    }

    public String getPress() {
        return cPress;
    }

    public String getNom() {
        return cNom;
    }

    public String getNomRes() {
        return cNomRes;
    }
}
