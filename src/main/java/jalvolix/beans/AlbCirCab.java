/*
 * Holds the header of one AlbCir record: its _id, code, iEje, iTer, number, the cSWOpen flag,
 * vehicle, date and kilometres. Because it implements Serializable, the whole object can be put
 * into an Intent extra or a Bundle.
 */
package jalvolix.beans;

import java.io.Serializable;

public class AlbCirCab implements Serializable {

    private int _id;
    private String cCodigo;
    private int iEje;
    private int iTer;
    private float dNum;
    private String cSWOpen;
    /**
     * iVehi and dKM are stored and travel with the object, but they have no getter and cannot be
     * read from outside it.
     */
    private int iVehi;
    private String cFec;
    private float dKM;

    public AlbCirCab(int _id, String cCodigo, int iEje, int iTer, float dNum, String cSWOpen, int iVehi,
            String cFec, float dKM) {
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iEje = iEje;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cSWOpen = cSWOpen;
        this.iVehi = iVehi;
        this.cFec = cFec;
        this.dKM = dKM;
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

    public float getdNum() {
        return dNum;
    }

    public String getcSWOpen() {
        return cSWOpen;
    }

    public String getcFec() {
        return cFec;
    }
}
