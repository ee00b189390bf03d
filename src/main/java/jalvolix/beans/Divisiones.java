/*
 * Pairs the int fiDivCod with the String fcInlNom, both fixed by the constructor and read back
 * through getters.
 */
package jalvolix.beans;

public class Divisiones {

    private int fiDivCod;
    private String fcInlNom;

    public Divisiones(int fiDivCod, String fcInlNom) {
        this.fiDivCod = fiDivCod;
        this.fcInlNom = fcInlNom;
    }

    public int getFiDivCod() {
        return fiDivCod;
    }

    public String getFcInlNom() {
        return fcInlNom;
    }
}
