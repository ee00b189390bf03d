/*
 * Holds an integer index, two strings (Acum and Devol), and three numbered sets of ten: Hasta
 * floats, Tipo strings and Valor floats. One constructor fixes every value, and there are no
 * setters. Each entry is read through its own getter, so a caller that walks one to ten must call
 * them by name. The class only stores values; it computes nothing from them.
 */
package jalvolix.beans;

public class TabLogi {

    /**
     * Ind is kept but has no getter, so code outside this class cannot read it.
     */
    private int Ind;
    private String Acum;
    private String Devol;
    private float Hasta1;
    private float Hasta2;
    private float Hasta3;
    private float Hasta4;
    private float Hasta5;
    private float Hasta6;
    private float Hasta7;
    private float Hasta8;
    private float Hasta9;
    private float Hasta10;
    private String Tipo1;
    private String Tipo2;
    private String Tipo3;
    private String Tipo4;
    private String Tipo5;
    private String Tipo6;
    private String Tipo7;
    private String Tipo8;
    private String Tipo9;
    private String Tipo10;
    private float Valor1;
    private float Valor2;
    private float Valor3;
    private float Valor4;
    private float Valor5;
    private float Valor6;
    private float Valor7;
    private float Valor8;
    private float Valor9;
    private float Valor10;

    /**
     * Takes 33 arguments in this order: Ind, Acum, Devol, Hasta1 to Hasta10, Tipo1 to Tipo10, then
     * Valor1 to Valor10. Within each run of ten the types match, so a shifted argument compiles
     * unnoticed. For example, omitting Hasta3 while adding an extra Hasta later would move Hasta4
     * into the Hasta3 field.
     */
    public TabLogi(int Ind, String Acum, String Devol, float Hasta1, float Hasta2, float Hasta3, float Hasta4,
            float Hasta5, float Hasta6, float Hasta7, float Hasta8, float Hasta9, float Hasta10, String Tipo1,
            String Tipo2, String Tipo3, String Tipo4, String Tipo5, String Tipo6, String Tipo7, String Tipo8,
            String Tipo9, String Tipo10, float Valor1, float Valor2, float Valor3, float Valor4, float Valor5,
            float Valor6, float Valor7, float Valor8, float Valor9, float Valor10) {
        this.Ind = Ind;
        this.Acum = Acum;
        this.Devol = Devol;
        this.Hasta1 = Hasta1;
        this.Hasta2 = Hasta2;
        this.Hasta3 = Hasta3;
        this.Hasta4 = Hasta4;
        this.Hasta5 = Hasta5;
        this.Hasta6 = Hasta6;
        this.Hasta7 = Hasta7;
        this.Hasta8 = Hasta8;
        this.Hasta9 = Hasta9;
        this.Hasta10 = Hasta10;
        this.Tipo1 = Tipo1;
        this.Tipo2 = Tipo2;
        this.Tipo3 = Tipo3;
        this.Tipo4 = Tipo4;
        this.Tipo5 = Tipo5;
        this.Tipo6 = Tipo6;
        this.Tipo7 = Tipo7;
        this.Tipo8 = Tipo8;
        this.Tipo9 = Tipo9;
        this.Tipo10 = Tipo10;
        this.Valor1 = Valor1;
        this.Valor2 = Valor2;
        this.Valor3 = Valor3;
        this.Valor4 = Valor4;
        this.Valor5 = Valor5;
        this.Valor6 = Valor6;
        this.Valor7 = Valor7;
        this.Valor8 = Valor8;
        this.Valor9 = Valor9;
        this.Valor10 = Valor10;
    }

    /**
     * Acum and Devol are returned exactly as passed, including null. They are Strings, so any
     * comparison belongs to the caller.
     */
    public String getAcum() {
        return Acum;
    }

    public String getDevol() {
        return Devol;
    }

    /**
     * The Hasta getters return the floats unchanged. Nothing enforces an order among them, such as
     * Hasta1 not exceeding Hasta2.
     */
    public float getHasta1() {
        return Hasta1;
    }

    public float getHasta2() {
        return Hasta2;
    }

    public float getHasta3() {
        return Hasta3;
    }

    public float getHasta4() {
        return Hasta4;
    }

    public float getHasta5() {
        return Hasta5;
    }

    public float getHasta6() {
        return Hasta6;
    }

    public float getHasta7() {
        return Hasta7;
    }

    public float getHasta8() {
        return Hasta8;
    }

    public float getHasta9() {
        return Hasta9;
    }

    public float getHasta10() {
        return Hasta10;
    }

    /**
     * Each Tipo string is independent of the others, and a null passed to the constructor comes
     * back as null.
     */
    public String getTipo1() {
        return Tipo1;
    }

    public String getTipo2() {
        return Tipo2;
    }

    public String getTipo3() {
        return Tipo3;
    }

    public String getTipo4() {
        return Tipo4;
    }

    public String getTipo5() {
        return Tipo5;
    }

    public String getTipo6() {
        return Tipo6;
    }

    public String getTipo7() {
        return Tipo7;
    }

    public String getTipo8() {
        return Tipo8;
    }

    public String getTipo9() {
        return Tipo9;
    }

    public String getTipo10() {
        return Tipo10;
    }

    /**
     * Valor floats are returned as stored; the class does no rounding or scaling.
     */
    public float getValor1() {
        return Valor1;
    }

    public float getValor2() {
        return Valor2;
    }

    public float getValor3() {
        return Valor3;
    }

    public float getValor4() {
        return Valor4;
    }

    public float getValor5() {
        return Valor5;
    }

    public float getValor6() {
        return Valor6;
    }

    public float getValor7() {
        return Valor7;
    }

    public float getValor8() {
        return Valor8;
    }

    public float getValor9() {
        return Valor9;
    }

    public float getValor10() {
        return Valor10;
    }
}
