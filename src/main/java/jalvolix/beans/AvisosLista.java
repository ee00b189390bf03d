/*
 * Carries the ints Contador and Tipo and the String Texto, fixed at construction and readable only
 * through the three getters.
 */
package jalvolix.beans;

public class AvisosLista {

    private int Contador;
    private int Tipo;
    private String Texto;

    public AvisosLista(int Contador, int Tipo, String Texto) {
        this.Contador = Contador;
        this.Tipo = Tipo;
        this.Texto = Texto;
    }

    public int getContador() {
        return Contador;
    }

    public int getTipo() {
        return Tipo;
    }

    public String getTexto() {
        return Texto;
    }
}
