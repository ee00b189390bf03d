/*
 * Holds ten values that one constructor fixes once; only the two name strings, Nom and Nom2, can
 * be read back.
 */
package jalvolix.beans;

public class Series {

    private int Centro;
    private int Codigo;
    private String Serie;
    private String Nom;
    private String Nom2;
    private String Otros1;
    private String Otros2;
    private float Conta;
    private float Reci;
    private String Simpli;

    /**
     * Arguments are assigned in declaration order. Several neighbours share a type (Serie, Nom,
     * Nom2, Otros1, Otros2 are Strings; Conta and Reci are floats), so a swapped argument compiles
     * without error.
     */
    public Series(int Centro, int Codigo, String Serie, String Nom, String Nom2, String Otros1, String Otros2,
            float Conta, float Reci, String Simpli) {
        this.Centro = Centro;
        this.Codigo = Codigo;
        this.Serie = Serie;
        this.Nom = Nom;
        this.Nom2 = Nom2;
        this.Otros1 = Otros1;
        this.Otros2 = Otros2;
        this.Conta = Conta;
        this.Reci = Reci;
        this.Simpli = Simpli;
    }

    public String getNom() {
        return Nom;
    }

    public String getNom2() {
        return Nom2;
    }
}
