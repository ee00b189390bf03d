/*
 * Mutable holder of five boolean, five int and five float values, with a public getter and setter
 * for each. Any code sharing one instance sees every change made through a setter, so a method can
 * hand several results back to its caller through it. The short constructor fills only the first
 * boolean and the first three floats; the long one fills all fifteen.
 */
package jalvolix.beans;

public class TmpByRef {
    /**
     * lValor1 and dValor1 to dValor3 are the only fields the four-argument constructor sets.
     */
    private boolean lValor1;
    private float dValor1, dValor2, dValor3;

    private boolean lValor2, lValor3, lValor4, lValor5;
    private int iValor1, iValor2, iValor3, iValor4, iValor5;
    private float dValor4, dValor5;

    /**
     * There is no no-argument constructor. With this one, lValor2 to lValor5 stay false, every
     * iValor field stays 0, and dValor4 and dValor5 stay 0.0f.
     */
    public TmpByRef(boolean lValor1, float dValor1, float dValor2, float dValor3) {
        this.lValor1 = lValor1;
        this.dValor1 = dValor1;
        this.dValor2 = dValor2;
        this.dValor3 = dValor3;

    }

    /**
     * Arguments are grouped by type: five booleans, then five ints, then five floats. Within each
     * run the values share a type, so swapping, say, iValor2 and iValor3 compiles and goes
     * unnoticed.
     */
    public TmpByRef(boolean lValor1, boolean lValor2, boolean lValor3, boolean lValor4, boolean lValor5,
                    int iValor1, int iValor2, int iValor3, int iValor4, int iValor5,
                    float dValor1, float dValor2, float dValor3, float dValor4, float dValor5) {
        this.lValor1 = lValor1;
        this.lValor2 = lValor2;
        this.lValor3 = lValor3;
        this.lValor4 = lValor4;
        this.lValor5 = lValor5;
        this.iValor1 = iValor1;
        this.iValor2 = iValor2;
        this.iValor3 = iValor3;
        this.iValor4 = iValor4;
        this.iValor5 = iValor5;
        this.dValor1 = dValor1;
        this.dValor2 = dValor2;
        this.dValor3 = dValor3;
        this.dValor4 = dValor4;
        this.dValor5 = dValor5;
    }

    /**
     * Boolean accessors use the is prefix, so bean tools see properties lValor1 to lValor5
     * alongside the get-based iValor and dValor ones.
     */
    public boolean islValor1() {
        return lValor1;
    }

    public void setlValor1(boolean lValor1) {
        this.lValor1 = lValor1;
    }

    public boolean islValor2() {
        return lValor2;
    }

    public void setlValor2(boolean lValor2) {
        this.lValor2 = lValor2;
    }

    public boolean islValor3() {
        return lValor3;
    }

    public void setlValor3(boolean lValor3) {
        this.lValor3 = lValor3;
    }

    public boolean islValor4() {
        return lValor4;
    }

    public void setlValor4(boolean lValor4) {
        this.lValor4 = lValor4;
    }

    public boolean islValor5() {
        return lValor5;
    }

    public void setlValor5(boolean lValor5) {
        this.lValor5 = lValor5;
    }

    public int getiValor1() {
        return iValor1;
    }

    public void setiValor1(int iValor1) {
        this.iValor1 = iValor1;
    }

    public int getiValor2() {
        return iValor2;
    }

    public void setiValor2(int iValor2) {
        this.iValor2 = iValor2;
    }

    public int getiValor3() {
        return iValor3;
    }

    public void setiValor3(int iValor3) {
        this.iValor3 = iValor3;
    }

    public int getiValor4() {
        return iValor4;
    }

    public void setiValor4(int iValor4) {
        this.iValor4 = iValor4;
    }

    public int getiValor5() {
        return iValor5;
    }

    public void setiValor5(int iValor5) {
        this.iValor5 = iValor5;
    }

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
}
