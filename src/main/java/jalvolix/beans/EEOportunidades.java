/*
 * Holds seventeen values from one constructor. Fifteen have no setter, while the booleans lVisible
 * and lAbrir can be flipped on a kept instance, so they are the only state that changes after
 * construction through this class.
 */
package jalvolix.beans;

public class EEOportunidades {

    private int iInd;
    private String cTipo;
    private int iID;
    private String cCliente;
    private int iDE;
    private String cArticulo;
    private int iPress;
    private int iLotProm;
    private String cAgru;
    private String cDeFecha;
    private String cHaFecha;
    private String cPermiteAnu;
    private String cMatado;
    private String cMess;
    private int iTipoLin;
    private boolean lVisible;
    private boolean lAbrir;

    /**
     * Arguments follow field order. cDeFecha, cHaFecha, cPermiteAnu, cMatado and cMess form a run
     * of five Strings, iPress and iLotProm sit side by side, and so do the two booleans, so a
     * swapped argument in any of these runs compiles.
     */
    public EEOportunidades(int iInd, String cTipo, int iID, String cCliente, int iDE, String cArticulo,
            int iPress, int iLotProm, String cAgru, String cDeFecha, String cHaFecha, String cPermiteAnu,
            String cMatado, String cMess, int iTipoLin, boolean lVisible, boolean lAbrir) {
        this.iInd = iInd;
        this.cTipo = cTipo;
        this.iID = iID;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.iLotProm = iLotProm;
        this.cAgru = cAgru;
        this.cDeFecha = cDeFecha;
        this.cHaFecha = cHaFecha;
        this.cPermiteAnu = cPermiteAnu;
        this.cMatado = cMatado;
        this.cMess = cMess;
        this.iTipoLin = iTipoLin;
        this.lVisible = lVisible;
        this.lAbrir = lAbrir;
    }

    public String getcTipo() {
        return cTipo;
    }

    public int getiID() {
        return iID;
    }

    public String getcArticulo() {
        return cArticulo;
    }

    public int getiPress() {
        return iPress;
    }

    public int getiLotProm() {
        return iLotProm;
    }

    public String getcAgru() {
        return cAgru;
    }

    /**
     * cPermiteAnu is kept as a String; the class neither parses it nor ties it to any boolean.
     */
    public String getcPermiteAnu() {
        return cPermiteAnu;
    }

    public String getcMess() {
        return cMess;
    }

    public int getiTipoLin() {
        return iTipoLin;
    }

    public boolean islVisible() {
        return lVisible;
    }

    /**
     * Changes this instance in place; every holder of the same reference sees the new value, since
     * the setter changes the object rather than a copy.
     */
    public void setlVisible(boolean lVisible) {
        this.lVisible = lVisible;
    }

    public boolean islAbrir() {
        return lAbrir;
    }

    /**
     * Works like setlVisible, independently of it: setting one flag leaves the other as it was.
     */
    public void setlAbrir(boolean lAbrir) {
        this.lAbrir = lAbrir;
    }
}
