/*
 * Holds one record of twenty-four private fields, filled by one of four constructors that each set
 * a different subset; any field a constructor skips keeps Java's default of 0, 0.0f or null. Only
 * the seven fields that the seven-argument constructor sets (_id, cCodigo, iPrese, dUnd, dCan,
 * cFecha, iSiInventa) have setters. The other seventeen can change only by building a new object.
 */
package jalvolix.beans;

public class Inventa {

    /**
     * _id stays 0 unless the seven-argument constructor or set_id supplies it; neither of the two
     * long constructors sets it.
     */
    private int _id;
    private String cCodigo;
    private int iPrese;
    private float dUnd;
    /**
     * As a float, dCan keeps about seven significant digits: 0.1 is stored as 0.100000001..., and
     * whole values above 16,777,216 (2^24) lose exactness, so 16,777,217 reads back as 16,777,216.
     */
    private float dCan;
    /**
     * cFecha is set only by the seven-argument constructor or by setcFecha; the two long
     * constructors leave it null.
     */
    private String cFecha;
    private int iSiInventa;
    private String cDes;
    private String cRes;
    private String cTipoArt;
    private int iDeciCan;
    private String cImagen;
    private String cTrz;
    private float dArtMult;
    private float dArtUndCsm;
    private float dArtUndCom;
    private float dArtUndLog;
    private float dArtUndAlm;
    private String cArtAgAlm;
    private String cArtAgBas;
    private String cArtAgLog;
    private String cArtAgCom;
    private String cArtAgCsm;
    /**
     * Only the twenty-two-argument constructor sets cUbica; with any other constructor getcUbica
     * returns null.
     */
    private String cUbica;

    /**
     * Leaves every field at its default, so the getters return 0 or null until the setters fill
     * the seven settable fields.
     */
    public Inventa() {
    }

    /**
     * Sets exactly the seven fields that have setters; the other seventeen stay 0 or null, so
     * getcDes and getters like it return null.
     */
    public Inventa(int _id, String cCodigo, int iPrese, float dUnd, float dCan, String cFecha, int iSiInventa) {
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.dUnd = dUnd;
        this.dCan = dCan;
        this.cFecha = cFecha;
        this.iSiInventa = iSiInventa;
    }

    /**
     * Takes dCan before dUnd, the reverse of the seven-argument constructor; both are float, so
     * swapping them compiles and silently stores each value in the other field. It leaves _id and
     * iSiInventa at 0 and cFecha and cUbica null.
     */
    public Inventa(String cCodigo, int iPrese, String cDes, String cRes, String cTipoArt, float dCan,
            float dUnd, int iDeciCan, String cImagen, String cTrz, float dArtMult, float dArtUndCsm,
            float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cArtAgAlm, String cArtAgBas,
            String cArtAgLog, String cArtAgCom, String cArtAgCsm) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCan = dCan;
        this.dUnd = dUnd;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cArtAgAlm = cArtAgAlm;
        this.cArtAgBas = cArtAgBas;
        this.cArtAgLog = cArtAgLog;
        this.cArtAgCom = cArtAgCom;
        this.cArtAgCsm = cArtAgCsm;
    }

    /**
     * Same parameter order as the twenty-argument constructor, with iSiInventa and cUbica added at
     * the end; only _id and cFecha stay at their defaults.
     */
    public Inventa(String cCodigo, int iPrese, String cDes, String cRes, String cTipoArt, float dCan,
            float dUnd, int iDeciCan, String cImagen, String cTrz, float dArtMult, float dArtUndCsm,
            float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cArtAgAlm, String cArtAgBas,
            String cArtAgLog, String cArtAgCom, String cArtAgCsm, int iSiInventa, String cUbica) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCan = dCan;
        this.dUnd = dUnd;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cArtAgAlm = cArtAgAlm;
        this.cArtAgBas = cArtAgBas;
        this.cArtAgLog = cArtAgLog;
        this.cArtAgCom = cArtAgCom;
        this.cArtAgCsm = cArtAgCsm;
        this.iSiInventa = iSiInventa;
        this.cUbica = cUbica;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public void setcCodigo(String cCodigo) {
        this.cCodigo = cCodigo;
    }

    public int getiPrese() {
        return iPrese;
    }

    public void setiPrese(int iPrese) {
        this.iPrese = iPrese;
    }

    public float getdUnd() {
        return dUnd;
    }

    public void setdUnd(float dUnd) {
        this.dUnd = dUnd;
    }

    public float getdCan() {
        return dCan;
    }

    public void setdCan(float dCan) {
        this.dCan = dCan;
    }

    public String getcFecha() {
        return cFecha;
    }

    public void setcFecha(String cFecha) {
        this.cFecha = cFecha;
    }

    /**
     * Returns 0 for objects built with the no-argument or twenty-argument constructor unless
     * setiSiInventa has run.
     */
    public int getiSiInventa() {
        return iSiInventa;
    }

    public void setiSiInventa(int iSiInventa) {
        this.iSiInventa = iSiInventa;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcRes() {
        return cRes;
    }

    public String getcTipoArt() {
        return cTipoArt;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public String getcImagen() {
        return cImagen;
    }

    public String getcTrz() {
        return cTrz;
    }

    public float getdArtMult() {
        return dArtMult;
    }

    public float getdArtUndCom() {
        return dArtUndCom;
    }

    public float getdArtUndLog() {
        return dArtUndLog;
    }

    public String getcArtAgLog() {
        return cArtAgLog;
    }

    public String getcUbica() {
        return cUbica;
    }
}
