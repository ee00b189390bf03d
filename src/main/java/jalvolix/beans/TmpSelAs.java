/*
 * Holds an int Ord, a string Cod, an int Pres and a float Can, all set by the constructor and
 * never changed by the class afterwards.
 */
package jalvolix.beans;

public class TmpSelAs {

    private int Ord;
    private String Cod;
    private int Pres;
    private float Can;

    public TmpSelAs(int Ord, String Cod, int Pres, float Can) {
        this.Ord = Ord;
        this.Cod = Cod;
        this.Pres = Pres;
        this.Can = Can;
    }

    public String getCod() {
        return Cod;
    }

    public int getPres() {
        return Pres;
    }

    public float getCan() {
        return Can;
    }
}
