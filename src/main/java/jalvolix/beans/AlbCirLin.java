/*
 * Holds eleven values fixed by a single positional constructor and exposes the first nine through
 * getters. The class has no setters, so a different value means building a new instance.
 */
package jalvolix.beans;

public class AlbCirLin {

    private int _id;
    private String cCodigo;
    private int iEje;
    private int iTer;
    private float dNum;
    private String cArticulo;
    private int iPress;
    private String cDesc;
    private float dCarga;
    private String cCRE;
    private String cCheck;

    /**
     * Arguments are assigned by position in declaration order. cCRE and cCheck are adjacent
     * Strings, so passing them swapped compiles without error and stores each in the other's
     * field.
     */
    public AlbCirLin(int _id, String cCodigo, int iEje, int iTer, float dNum, String cArticulo, int iPress,
            String cDesc, float dCarga, String cCRE, String cCheck) {
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iEje = iEje;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.cDesc = cDesc;
        this.dCarga = dCarga;
        this.cCRE = cCRE;
        this.cCheck = cCheck;
    }

    public int get_id() {
        return _id;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiEje() {
        return iEje;
    }

    public int getiTer() {
        return iTer;
    }

    /**
     * dNum and dCarga are floats holding about seven significant digits, so 1234567.89 is stored
     * as 1234567.875.
     */
    public float getdNum() {
        return dNum;
    }

    public String getcArticulo() {
        return cArticulo;
    }

    public int getiPress() {
        return iPress;
    }

    public String getcDesc() {
        return cDesc;
    }

    public float getdCarga() {
        return dCarga;
    }
}
