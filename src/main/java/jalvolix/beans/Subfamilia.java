/*
 * A bean with two integer codes, a name string and an image string. It can be created empty and
 * filled through setters, or given the codes and name at once.
 */
package jalvolix.beans;

public class Subfamilia {

    private int fiSFamCod;
    private int fiSSubfCod;
    private String fcSFNom;
    private String Imagen;

    /**
     * Leaves both codes at 0 and both strings null until setters run.
     */
    public Subfamilia() {
    }

    public Subfamilia(int fiSFamCod, int fiSSubfCod, String fcSFNom) {
        this.fiSFamCod = fiSFamCod;
        this.fiSSubfCod = fiSSubfCod;
        this.fcSFNom = fcSFNom;
    }

    public void setFiSFamCod(int fiSFamCod) {
        this.fiSFamCod = fiSFamCod;
    }

    public int getFiSSubfCod() {
        return fiSSubfCod;
    }

    public void setFiSSubfCod(int fiSSubfCod) {
        this.fiSSubfCod = fiSSubfCod;
    }

    public String getFcSFNom() {
        return fcSFNom;
    }

    public void setFcSFNom(String fcSFNom) {
        this.fcSFNom = fcSFNom;
    }

    /**
     * Imagen has no setter and no constructor argument, so this returns null for objects built by
     * either constructor.
     */
    public String getImagen() {
        return Imagen;
    }
}
