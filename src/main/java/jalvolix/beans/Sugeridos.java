/*
 * Holds an article code, an integer, a name, a second string and an image string, all fixed by the
 * constructor and read through getters.
 */
package jalvolix.beans;

public class Sugeridos {

    private String cArt;
    private int iPress;
    private String cNom;
    private String cRes;
    private String cImagen;
    private int _id;

    public Sugeridos(String cArt, int iPress, String cNom, String cRes, String cImagen) {
        this.cArt = cArt;
        this.iPress = iPress;
        this.cNom = cNom;
        this.cRes = cRes;
        this.cImagen = cImagen;
    }

    public String getcArt() {
        return cArt;
    }

    public int getiPress() {
        return iPress;
    }

    public String getcNom() {
        return cNom;
    }

    public String getcImagen() {
        return cImagen;
    }

    /**
     * _id is not assigned by the constructor, so this returns the int default 0 for every instance
     * built here.
     */
    public int get_id() {
        return _id;
    }
}
