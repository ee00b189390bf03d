/*
 * Extends Cliente with the String cEmail, read back through getEmail.
 */
package jalvolix.beans;

public class ClienteEmail extends Cliente {

    private static final long serialVersionUID = 1L;
    private String cEmail;

    public ClienteEmail(String cCod, int iDE, String cEmail) {
        // Passes a fixed 0 to the parent constructor ahead of cCod and iDE.
        super(0, cCod, iDE);
        this.cEmail = cEmail;
    }

    public String getEmail() {
        return cEmail;
    }
}
