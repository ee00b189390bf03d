/*
 * Holds one objectives row as a read-only value: each constructor copies its arguments into
 * private fields and the getters return them unchanged, with no setters, checks or conversions.
 * All three constructors take the same first ten arguments. The type of an eleventh argument
 * decides whether cFechaWork or dObjNeto is filled, and the field left out keeps its default, null
 * or 0.0f.
 */
package jalvolix.beans;

public class Objetivos {

    private int iObjInd;
    private String cObjTipo;
    private String cObjArt;
    private int iObjPre;
    private String cObjDes;
    /**
     * dObjObjetivo, dObjActual and dObjPor are float and keep only about seven significant digits:
     * 123456789 passed in reads back as 123456792.
     */
    private float dObjObjetivo;
    private float dObjActual;
    private float dObjPor;
    /**
     * cObjFeIni, cObjFeFin and cFechaWork are kept as plain text exactly as passed; nothing in
     * this class parses, checks or compares them.
     */
    private String cObjFeIni;
    private String cObjFeFin;
    private String cFechaWork;
    private float dObjNeto;

    public Objetivos(int iObjInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes,
            float dObjObjetivo, float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin) {
        this.iObjInd = iObjInd;
        this.cObjTipo = cObjTipo;
        this.cObjArt = cObjArt;
        this.iObjPre = iObjPre;
        this.cObjDes = cObjDes;
        this.dObjObjetivo = dObjObjetivo;
        this.dObjActual = dObjActual;
        this.dObjPor = dObjPor;
        this.cObjFeIni = cObjFeIni;
        this.cObjFeFin = cObjFeFin;
    }

    /**
     * A null eleventh argument resolves to this constructor, because the float overload cannot
     * take null.
     */
    public Objetivos(int iObjInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes,
            float dObjObjetivo, float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin,
            String cFechaWork) {
        this.iObjInd = iObjInd;
        this.cObjTipo = cObjTipo;
        this.cObjArt = cObjArt;
        this.iObjPre = iObjPre;
        this.cObjDes = cObjDes;
        this.dObjObjetivo = dObjObjetivo;
        this.dObjActual = dObjActual;
        this.dObjPor = dObjPor;
        this.cObjFeIni = cObjFeIni;
        this.cObjFeFin = cObjFeFin;
        this.cFechaWork = cFechaWork;
    }

    /**
     * An int eleventh argument such as 5 widens to 5.0f and selects this overload rather than the
     * String one.
     */
    public Objetivos(int iObjInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes,
            float dObjObjetivo, float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin,
            float dObjNeto) {
        this.iObjInd = iObjInd;
        this.cObjTipo = cObjTipo;
        this.cObjArt = cObjArt;
        this.iObjPre = iObjPre;
        this.cObjDes = cObjDes;
        this.dObjObjetivo = dObjObjetivo;
        this.dObjActual = dObjActual;
        this.dObjPor = dObjPor;
        this.cObjFeIni = cObjFeIni;
        this.cObjFeFin = cObjFeFin;
        this.dObjNeto = dObjNeto;
    }

    public int getiObjInd() {
        return iObjInd;
    }

    public String getcObjTipo() {
        return cObjTipo;
    }

    public String getcObjArt() {
        return cObjArt;
    }

    public int getiObjPre() {
        return iObjPre;
    }

    public String getcObjDes() {
        return cObjDes;
    }

    public float getdObjObjetivo() {
        return dObjObjetivo;
    }

    public float getdObjActual() {
        return dObjActual;
    }

    public float getdObjPor() {
        return dObjPor;
    }

    public String getcObjFeIni() {
        return cObjFeIni;
    }

    public String getcObjFeFin() {
        return cObjFeFin;
    }

    public String getcFechaWork() {
        return cFechaWork;
    }

    public float getdObjNeto() {
        return dObjNeto;
    }
}
