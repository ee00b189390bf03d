/*
 * Holds one collection record built by a 33-argument constructor. It is read through getters, and
 * only Pen, Cob, fcM and Selected can change afterwards. Selected is not a constructor argument,
 * so it starts false until setSelected is called. The class does not recompute related amounts:
 * changing one field never updates another. Any relation among TotDoc, Pen, Cob and the per-method
 * amounts must be kept by the caller.
 */
package jalvolix.beans;

public class TmpCob {

    /**
     * Ind, Eje, Cen, Ter and Vto are ints, while Num is a float even though it sits among the
     * identifying fields.
     */
    private int Ind;
    private String Doc;
    private int Eje;
    private String Ser;
    private int Cen;
    private int Ter;
    private float Num;
    private int Vto;
    private float Pen;
    private float Cob;
    private float Efe;
    private String Dos;
    /**
     * Fec, FeV and PagVto are plain Strings, so callers must parse or compare them as text.
     */
    private String Fec;
    private String FeV;
    private String fcM;
    private float TotDoc;
    private String Pagare;
    private String PagVto;
    private float Pag;
    private String Tip;
    private int iDevo;
    private int iApunte;
    private float dAppsMovil;
    private float dTarjeta;
    private float dTalon;
    private float dPagare;
    private float dTransferencia;
    private float dPicos;
    private float dOtros;
    private String cPagareNum;
    private String cPagaeVto;
    private int iMultiple;
    private int iCheck;
    /**
     * A primitive boolean field, so it defaults to false on each new instance.
     */
    private boolean Selected;

    /**
     * Arguments are assigned in declaration order. Long runs share a type (for example the eight
     * floats from dAppsMovil to dOtros), so a misplaced argument compiles without error.
     */
    public TmpCob(int Ind, String Doc, int Eje, String Ser, int Cen, int Ter, float Num, int Vto, float Pen,
            float Cob, float Efe, String Dos, String Fec, String FeV, String fcM, float TotDoc, String Pagare,
            String PagVto, float Pag, String Tip, int iDevo, int iApunte, float dAppsMovil, float dTarjeta,
            float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum,
            String cPagaeVto, int iMultiple, int iCheck) {
        this.Ind = Ind;
        this.Doc = Doc;
        this.Eje = Eje;
        this.Ser = Ser;
        this.Cen = Cen;
        this.Ter = Ter;
        this.Num = Num;
        this.Vto = Vto;
        this.Pen = Pen;
        this.Cob = Cob;
        this.Efe = Efe;
        this.Dos = Dos;
        this.Fec = Fec;
        this.FeV = FeV;
        this.fcM = fcM;
        this.TotDoc = TotDoc;
        this.Pagare = Pagare;
        this.PagVto = PagVto;
        this.Pag = Pag;
        this.Tip = Tip;
        this.iDevo = iDevo;
        this.iApunte = iApunte;
        this.dAppsMovil = dAppsMovil;
        this.dTarjeta = dTarjeta;
        this.dTalon = dTalon;
        this.dPagare = dPagare;
        this.dTransferencia = dTransferencia;
        this.dPicos = dPicos;
        this.dOtros = dOtros;
        this.cPagareNum = cPagareNum;
        this.cPagaeVto = cPagaeVto;
        this.iMultiple = iMultiple;
        this.iCheck = iCheck;
    }

    public int getInd() {
        return Ind;
    }

    public String getDoc() {
        return Doc;
    }

    public int getEje() {
        return Eje;
    }

    public String getSer() {
        return Ser;
    }

    public int getCen() {
        return Cen;
    }

    public int getTer() {
        return Ter;
    }

    public float getNum() {
        return Num;
    }

    public int getVto() {
        return Vto;
    }

    public float getPen() {
        return Pen;
    }

    /**
     * Replaces Pen alone; Cob and TotDoc keep their old values.
     */
    public void setPen(float pen) {
        Pen = pen;
    }

    public float getCob() {
        return Cob;
    }

    /**
     * Replaces Cob alone. It does not reduce Pen or update any per-method float such as dTarjeta.
     */
    public void setCob(float cob) {
        Cob = cob;
    }

    public float getEfe() {
        return Efe;
    }

    public String getDos() {
        return Dos;
    }

    public String getFec() {
        return Fec;
    }

    public String getFeV() {
        return FeV;
    }

    public String getFcM() {
        return fcM;
    }

    /**
     * Replaces fcM with any String, including null.
     */
    public void setFcM(String fcM) {
        this.fcM = fcM;
    }

    public float getTotDoc() {
        return TotDoc;
    }

    public String getPagare() {
        return Pagare;
    }

    public String getPagVto() {
        return PagVto;
    }

    public float getPag() {
        return Pag;
    }

    public String getTip() {
        return Tip;
    }

    public int getiDevo() {
        return iDevo;
    }

    public int getiApunte() {
        return iApunte;
    }

    /**
     * These per-method floats are stored independently. The class never sums them or checks them
     * against Cob or TotDoc.
     */
    public float getdAppsMovil() {
        return dAppsMovil;
    }

    public float getdTarjeta() {
        return dTarjeta;
    }

    public float getdTalon() {
        return dTalon;
    }

    public float getdPagare() {
        return dPagare;
    }

    public float getdTransferencia() {
        return dTransferencia;
    }

    public float getdPicos() {
        return dPicos;
    }

    public float getdOtros() {
        return dOtros;
    }

    /**
     * cPagareNum and cPagaeVto are separate from the Pagare and PagVto strings, and no code here
     * keeps the two pairs equal.
     */
    public String getcPagareNum() {
        return cPagareNum;
    }

    public String getcPagaeVto() {
        return cPagaeVto;
    }

    /**
     * The only writer of Selected; this class has no getter for it.
     */
    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
