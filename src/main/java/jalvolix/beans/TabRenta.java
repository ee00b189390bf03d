/*
 * Holds one int plus thirty floats, grouped as ten numbered dDesde, dHasta and dValor values, as a
 * mutable Serializable value object. Values arrive only through the all-argument constructor and
 * are then read or replaced one at a time through paired getters and setters. No method relates
 * the three groups or the ten positions to each other, so any ordering or consistency between them
 * is left to callers.
 */
package jalvolix.beans;

import java.io.Serializable;

public class TabRenta implements Serializable {

    /**
     * Fixed at 1L, so streams written before a field change still match on reading. A field
     * missing from the stream then keeps its default 0, and a stream value with no matching field
     * here is dropped, instead of the read failing.
     */
    private static final long serialVersionUID = 1L;
    private int iCod;
    /**
     * All thirty values are float, which holds about seven significant digits: 16777217 is stored
     * as 16777216, and 0.1f is only an approximation, so exact equality tests on these values can
     * miss.
     */
    private float dDesde1, dDesde2, dDesde3, dDesde4, dDesde5, dDesde6, dDesde7, dDesde8, dDesde9, dDesde10;
    private float dHasta1, dHasta2, dHasta3, dHasta4, dHasta5, dHasta6, dHasta7, dHasta8, dHasta9, dHasta10;
    private float dValor1, dValor2, dValor3, dValor4, dValor5, dValor6, dValor7, dValor8, dValor9, dValor10;

    /**
     * Declaring this constructor removes the implicit no-argument one, so every instance needs all
     * 31 arguments. After iCod the order is the ten dDesde values, then the ten dHasta values,
     * then the ten dValor values. All thirty are float, so a value passed in the wrong slot still
     * compiles and is stored silently.
     */
    public TabRenta(int iCod, float dDesde1, float dDesde2, float dDesde3, float dDesde4, float dDesde5, float dDesde6,
                    float dDesde7, float dDesde8, float dDesde9, float dDesde10, float dHasta1, float dHasta2, float dHasta3,
                    float dHasta4, float dHasta5, float dHasta6, float dHasta7, float dHasta8, float dHasta9, float dHasta10,
                    float dValor1, float dValor2, float dValor3, float dValor4, float dValor5, float dValor6, float dValor7,
                    float dValor8, float dValor9, float dValor10) {
        // Each parameter shadows its field, so the this. prefix is what makes these assignments
        // reach the object; without it each line would assign the parameter to itself.
        this.iCod = iCod;
        this.dDesde1 = dDesde1;
        this.dDesde2 = dDesde2;
        this.dDesde3 = dDesde3;
        this.dDesde4 = dDesde4;
        this.dDesde5 = dDesde5;
        this.dDesde6 = dDesde6;
        this.dDesde7 = dDesde7;
        this.dDesde8 = dDesde8;
        this.dDesde9 = dDesde9;
        this.dDesde10 = dDesde10;
        this.dHasta1 = dHasta1;
        this.dHasta2 = dHasta2;
        this.dHasta3 = dHasta3;
        this.dHasta4 = dHasta4;
        this.dHasta5 = dHasta5;
        this.dHasta6 = dHasta6;
        this.dHasta7 = dHasta7;
        this.dHasta8 = dHasta8;
        this.dHasta9 = dHasta9;
        this.dHasta10 = dHasta10;
        this.dValor1 = dValor1;
        this.dValor2 = dValor2;
        this.dValor3 = dValor3;
        this.dValor4 = dValor4;
        this.dValor5 = dValor5;
        this.dValor6 = dValor6;
        this.dValor7 = dValor7;
        this.dValor8 = dValor8;
        this.dValor9 = dValor9;
        this.dValor10 = dValor10;
    }

    /**
     * Bean-style tools read this accessor as property dDesde1, because the name after get already
     * starts lower-case and is kept as it is; the same holds for every getter in this class.
     */
    public float getdDesde1() {
        return dDesde1;
    }

    /**
     * Setters store the value as given with no check, so NaN, infinities and negatives are all
     * accepted.
     */
    public void setdDesde1(float dDesde1) {
        this.dDesde1 = dDesde1;
    }

    public float getdDesde2() {
        return dDesde2;
    }

    public void setdDesde2(float dDesde2) {
        this.dDesde2 = dDesde2;
    }

    public float getdDesde3() {
        return dDesde3;
    }

    public void setdDesde3(float dDesde3) {
        this.dDesde3 = dDesde3;
    }

    public float getdDesde4() {
        return dDesde4;
    }

    public void setdDesde4(float dDesde4) {
        this.dDesde4 = dDesde4;
    }

    public float getdDesde5() {
        return dDesde5;
    }

    public void setdDesde5(float dDesde5) {
        this.dDesde5 = dDesde5;
    }

    public float getdDesde6() {
        return dDesde6;
    }

    public void setdDesde6(float dDesde6) {
        this.dDesde6 = dDesde6;
    }

    public float getdDesde7() {
        return dDesde7;
    }

    public void setdDesde7(float dDesde7) {
        this.dDesde7 = dDesde7;
    }

    public float getdDesde8() {
        return dDesde8;
    }

    public void setdDesde8(float dDesde8) {
        this.dDesde8 = dDesde8;
    }

    public float getdDesde9() {
        return dDesde9;
    }

    public void setdDesde9(float dDesde9) {
        this.dDesde9 = dDesde9;
    }

    public float getdDesde10() {
        return dDesde10;
    }

    public void setdDesde10(float dDesde10) {
        this.dDesde10 = dDesde10;
    }

    /**
     * The dHasta accessors follow the same numbering as the dDesde ones. Adding an eleventh
     * position means a new field, getter and setter in each of the three groups, plus three more
     * constructor parameters.
     */
    public float getdHasta1() {
        return dHasta1;
    }

    public void setdHasta1(float dHasta1) {
        this.dHasta1 = dHasta1;
    }

    public float getdHasta2() {
        return dHasta2;
    }

    public void setdHasta2(float dHasta2) {
        this.dHasta2 = dHasta2;
    }

    public float getdHasta3() {
        return dHasta3;
    }

    public void setdHasta3(float dHasta3) {
        this.dHasta3 = dHasta3;
    }

    public float getdHasta4() {
        return dHasta4;
    }

    public void setdHasta4(float dHasta4) {
        this.dHasta4 = dHasta4;
    }

    public float getdHasta5() {
        return dHasta5;
    }

    public void setdHasta5(float dHasta5) {
        this.dHasta5 = dHasta5;
    }

    public float getdHasta6() {
        return dHasta6;
    }

    public void setdHasta6(float dHasta6) {
        this.dHasta6 = dHasta6;
    }

    public float getdHasta7() {
        return dHasta7;
    }

    public void setdHasta7(float dHasta7) {
        this.dHasta7 = dHasta7;
    }

    public float getdHasta8() {
        return dHasta8;
    }

    public void setdHasta8(float dHasta8) {
        this.dHasta8 = dHasta8;
    }

    public float getdHasta9() {
        return dHasta9;
    }

    public void setdHasta9(float dHasta9) {
        this.dHasta9 = dHasta9;
    }

    public float getdHasta10() {
        return dHasta10;
    }

    public void setdHasta10(float dHasta10) {
        this.dHasta10 = dHasta10;
    }

    /**
     * Until one of these setters runs, reading a dValor returns exactly what the constructor was
     * given, since nothing else in the class assigns these fields.
     */
    public float getdValor1() {
        return dValor1;
    }

    public void setdValor1(float dValor1) {
        this.dValor1 = dValor1;
    }

    public float getdValor2() {
        return dValor2;
    }

    public void setdValor2(float dValor2) {
        this.dValor2 = dValor2;
    }

    public float getdValor3() {
        return dValor3;
    }

    public void setdValor3(float dValor3) {
        this.dValor3 = dValor3;
    }

    public float getdValor4() {
        return dValor4;
    }

    public void setdValor4(float dValor4) {
        this.dValor4 = dValor4;
    }

    public float getdValor5() {
        return dValor5;
    }

    public void setdValor5(float dValor5) {
        this.dValor5 = dValor5;
    }

    public float getdValor6() {
        return dValor6;
    }

    public void setdValor6(float dValor6) {
        this.dValor6 = dValor6;
    }

    public float getdValor7() {
        return dValor7;
    }

    public void setdValor7(float dValor7) {
        this.dValor7 = dValor7;
    }

    public float getdValor8() {
        return dValor8;
    }

    public void setdValor8(float dValor8) {
        this.dValor8 = dValor8;
    }

    public float getdValor9() {
        return dValor9;
    }

    public void setdValor9(float dValor9) {
        this.dValor9 = dValor9;
    }

    public float getdValor10() {
        return dValor10;
    }

    public void setdValor10(float dValor10) {
        this.dValor10 = dValor10;
    }
}
