/*
 * Stores fourteen values passed positionally to one constructor and exposes only the floats dUnd
 * and dCan. AlmacenTRZ has the same fields and constructor signature, but the two types share no
 * supertype, so converting between them means copying each field.
 */
package jalvolix.beans;

public class AlmaWWTRZ {

    private int iInd;
    private String cCodigo;
    private int iPres;
    private String cLote;
    private String cFecCad;
    private String cFecCon;
    private String cFecEnv;
    private String cFecFab;
    private String cOtros;
    private float dUnd;
    private float dSin;
    private float dCan;
    private String cLoteInt;
    private String cFecAlta;

    /**
     * cLote through cOtros are six consecutive String parameters, so a swapped pair compiles
     * silently and lands in the wrong fields.
     */
    public AlmaWWTRZ(int iInd, String cCodigo, int iPres, String cLote, String cFecCad, String cFecCon,
            String cFecEnv, String cFecFab, String cOtros, float dUnd, float dSin, float dCan,
            String cLoteInt, String cFecAlta) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iPres = iPres;
        this.cLote = cLote;
        this.cFecCad = cFecCad;
        this.cFecCon = cFecCon;
        this.cFecEnv = cFecEnv;
        this.cFecFab = cFecFab;
        this.cOtros = cOtros;
        this.dUnd = dUnd;
        this.dSin = dSin;
        this.dCan = dCan;
        this.cLoteInt = cLoteInt;
        this.cFecAlta = cFecAlta;
    }

    public float getdUnd() {
        return dUnd;
    }

    public float getdCan() {
        return dCan;
    }
}
