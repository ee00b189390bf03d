/*
 * Extends TmpART with four more values and passes the remaining constructor arguments up to the
 * TmpART constructor.
 */
package jalvolix.beans;

public class TmpNewArt extends TmpART {

    private static final long serialVersionUID = 1L;
    private int iTip;
    private String cCla;
    private float dCan;
    private float dPrecio;

    public TmpNewArt(int iInd, int iTip, String cTip, String cDes, String cCla, String cArt, int iPres, int iLin,
            int iSul, float dCan, float dPrecio) {
        // The superclass takes seven of the arguments in a different order from this constructor's
        // list, so cTip and cArt must still be passed third and sixth here.
        super(iInd, cTip, iLin, cArt, iPres, cDes, iSul);
        this.iTip = iTip;
        this.cCla = cCla;
        this.dCan = dCan;
        this.dPrecio = dPrecio;
    }

    public String getcCla() {
        return cCla;
    }
}
