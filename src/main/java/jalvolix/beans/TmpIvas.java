/*
 * Holds an int type code and seventeen floats, all set once by the constructor with no setters.
 * Only eight of the floats can be read back.
 */
package jalvolix.beans;

public class TmpIvas {

    private int Tip;
    private float IVA;
    private float REQ;
    private float Sub;
    private float BaD;
    private float Dto;
    private float Bas;
    private float BasPV;
    private float BasTR;
    private float Civa;
    private float CivaPV;
    private float CivaTR;
    private float Creq;
    private float CreqPV;
    private float CreqTR;
    private float BasProm;
    private float CivaSC;
    private float CreqSC;

    /**
     * Stores every amount as given. It computes none of them from the rates, so Bas, Civa and Creq
     * can be inconsistent with IVA and REQ if the caller passes them so.
     */
    public TmpIvas(int Tip, float IVA, float REQ, float Sub, float BaD, float Dto, float Bas, float BasPV,
            float BasTR, float Civa, float CivaPV, float CivaTR, float Creq, float CreqPV, float CreqTR,
            float BasProm, float CivaSC, float CreqSC) {
        this.Tip = Tip;
        this.IVA = IVA;
        this.REQ = REQ;
        this.Sub = Sub;
        this.BaD = BaD;
        this.Dto = Dto;
        this.Bas = Bas;
        this.BasPV = BasPV;
        this.BasTR = BasTR;
        this.Civa = Civa;
        this.CivaPV = CivaPV;
        this.CivaTR = CivaTR;
        this.Creq = Creq;
        this.CreqPV = CreqPV;
        this.CreqTR = CreqTR;
        this.BasProm = BasProm;
        this.CivaSC = CivaSC;
        this.CreqSC = CreqSC;
    }

    /**
     * Returns the float exactly as stored, without rounding.
     */
    public float getIVA() {
        return IVA;
    }

    public float getREQ() {
        return REQ;
    }

    public float getSub() {
        return Sub;
    }

    public float getBaD() {
        return BaD;
    }

    /**
     * Bas, BasPV, BasTR and BasProm are independent values; none is a sum of the others here.
     */
    public float getBas() {
        return Bas;
    }

    public float getBasPV() {
        return BasPV;
    }

    public float getBasTR() {
        return BasTR;
    }

    public float getBasProm() {
        return BasProm;
    }
}
