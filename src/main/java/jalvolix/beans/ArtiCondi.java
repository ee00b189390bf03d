/*
 * Holds eight values passed to one constructor, all readable through getters, plus _id, which the
 * constructor does not set.
 */
package jalvolix.beans;

public class ArtiCondi {

    private String Codigo;
    private int Prese;
    private String Des;
    private String Texto;
    private String Texto2;
    private String Imagen;
    private int Tamanio;
    private String cTipo;
    private int _id;

    /**
     * Prese and Tamanio are the only int parameters. The six Strings keep the order Codigo, Des,
     * Texto, Texto2, Imagen, cTipo, so mixing up Texto and Texto2 still compiles.
     */
    public ArtiCondi(String Codigo, int Prese, String Des, String Texto, String Texto2, String Imagen,
            int Tamanio, String cTipo) {
        this.Codigo = Codigo;
        this.Prese = Prese;
        this.Des = Des;
        this.Texto = Texto;
        this.Texto2 = Texto2;
        this.Imagen = Imagen;
        this.Tamanio = Tamanio;
        this.cTipo = cTipo;
    }

    public String getCodigo() {
        return Codigo;
    }

    public int getPrese() {
        return Prese;
    }

    public String getDes() {
        return Des;
    }

    public String getTexto() {
        return Texto;
    }

    public String getTexto2() {
        return Texto2;
    }

    public String getImagen() {
        return Imagen;
    }

    public int getTamanio() {
        return Tamanio;
    }

    public String getcTipo() {
        return cTipo;
    }

    /**
     * _id keeps the int default 0 after construction because no constructor parameter feeds it.
     */
    public int get_id() {
        return _id;
    }
}
