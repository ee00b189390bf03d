/*
 * Holds four values that the constructor fixes once. Nothing can change them later, and callers
 * can read back only the Tipo string and the Importe float.
 */
package jalvolix.beans;

public class Residuos {

    private int Grupo;
    private String Tipo;
    private String Otros;
    private float Importe;

    public Residuos(int Grupo, String Tipo, String Otros, float Importe) {
        this.Grupo = Grupo;
        this.Tipo = Tipo;
        this.Otros = Otros;
        this.Importe = Importe;
    }

    public String getTipo() {
        return Tipo;
    }

    public float getImporte() {
        return Importe;
    }
}
