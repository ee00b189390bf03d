/*
 * Holds an integer index plus ten numbered Hasta floats and ten numbered Valor floats, all fixed
 * by one constructor. There are no setters, so a different table means a new instance. Readers
 * reach each number through its own getter, because there is no array or indexed form.
 */
package jalvolix.beans;

public class TabGesFac {

    /**
     * Ind is stored but has no getter, so code outside this class cannot read it.
     */
    private int Ind;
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
     * Takes 21 arguments in a fixed order: Ind, then Hasta1 to Hasta10, then Valor1 to Valor10.
     * All twenty after Ind are floats, so the compiler cannot catch a misplaced argument. For
     * example, a value meant for Valor1 passed in the Hasta10 slot compiles and shifts every later
     * value by one.
     */
    public TabGesFac(int Ind, float Hasta1, float Hasta2, float Hasta3, float Hasta4, float Hasta5,
            float Hasta6, float Hasta7, float Hasta8, float Hasta9, float Hasta10, float Valor1, float Valor2,
            float Valor3, float Valor4, float Valor5, float Valor6, float Valor7, float Valor8, float Valor9,
            float Valor10) {
        this.Ind = Ind;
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
     * The Hasta getters return the stored floats unchanged. A caller that walks numbers one to ten
     * must call each getter by name.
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
     * The Valor getters return floats exactly as passed in. Nothing checks their sign, range or
     * relation to the Hasta values.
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
