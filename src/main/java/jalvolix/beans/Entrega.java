/*
 * Holds one delivery address and contact record: an index, a code, an int DE, street details,
 * town, postal code, province, name, two phones, an email and two extra strings. It is
 * Serializable, so it can be written to a stream as a whole. Getters cover only the values from
 * iDE through Email.
 */
package jalvolix.beans;

import java.io.Serializable;

public class Entrega implements Serializable {

    /**
     * Serialization checks this fixed value against the class being loaded. Changing it makes
     * streams written with 1L fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Ind, Codigo, Otros1 and Otros2 have no getters here, but as non-transient fields they are
     * still written and read by Java serialization.
     */
    private int Ind;
    private String Codigo;
    private int iDE;
    private String Sigla;
    private String Domicilio;
    /**
     * Numero, CodPos and the phone numbers are kept as Strings, so leading zeros survive. For
     * example, a postal code "08001" stays "08001" rather than becoming 8001.
     */
    private String Numero;
    private String Pobla;
    private String CodPos;
    private String Provincia;
    private String Nombre;
    private String Tlf1;
    private String Tlf2;
    private String Email;
    private String Otros1;
    private String Otros2;

    public Entrega(int Ind, String Codigo, int iDE, String Sigla, String Domicilio, String Numero,
            String Pobla, String CodPos, String Provincia, String Nombre, String Tlf1, String Tlf2,
            String Email, String Otros1, String Otros2) {
        this.Ind = Ind;
        this.Codigo = Codigo;
        this.iDE = iDE;
        this.Sigla = Sigla;
        this.Domicilio = Domicilio;
        this.Numero = Numero;
        this.Pobla = Pobla;
        this.CodPos = CodPos;
        this.Provincia = Provincia;
        this.Nombre = Nombre;
        this.Tlf1 = Tlf1;
        this.Tlf2 = Tlf2;
        this.Email = Email;
        this.Otros1 = Otros1;
        this.Otros2 = Otros2;
    }

    public int getiDE() {
        return iDE;
    }

    public String getSigla() {
        return Sigla;
    }

    public String getDomicilio() {
        return Domicilio;
    }

    public String getNumero() {
        return Numero;
    }

    public String getPobla() {
        return Pobla;
    }

    public String getCodPos() {
        return CodPos;
    }

    public String getProvincia() {
        return Provincia;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getTlf1() {
        return Tlf1;
    }

    public String getTlf2() {
        return Tlf2;
    }

    public String getEmail() {
        return Email;
    }
}
