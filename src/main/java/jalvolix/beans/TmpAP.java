/*
 * Mutable holder for twelve values: four String, five int and three float. It is filled either all
 * at once by the positional constructor, or one field at a time through setters after the
 * no-argument constructor. It does not implement Serializable.
 */
package jalvolix.beans;

public class TmpAP {
    private int Ind;
    private String TiL;
    private int Lin;
    private int Sul;
    private String CodArt;
    private int Press;
    private String TiC;
    private float Can;
    private int Sub;
    private float CanMax;
    private String Tdt;
    private float Dto;

    /**
     * Leaves the String fields null and the numeric fields 0 until setters run.
     */
    public TmpAP() {
    }

    /**
     * Positional order is ind, til, lin, sul, codart, press, tic, can, sub, canMax, tdt, dto.
     */
    public TmpAP(int ind, String til, int lin, int sul, String codart, int press, String tic, float can, int sub, float canMax, String tdt, float dto) {
        // Fields start upper-case and parameters lower-case, so these bare assignments reach the
        // fields. If a parameter were renamed to match its field, it would shadow the field and
        // turn the line into a self-assignment.
        Ind = ind;
        TiL = til;
        Lin = lin;
        Sul = sul;
        CodArt = codart;
        Press = press;
        TiC = tic;
        Can = can;
        Sub = sub;
        CanMax = canMax;
        Tdt = tdt;
        Dto = dto;
    }


    public int getInd() {
        return Ind;
    }

    public void setInd(int ind) {
        Ind = ind;
    }

    /**
     * Bean introspection lower-cases the first letter here and names the property tiL; likewise
     * getCodArt gives codArt and getTdt gives tdt.
     */
    public String getTiL() {
        return TiL;
    }

    public void setTiL(String tiL) {
        TiL = tiL;
    }

    public int getLin() {
        return Lin;
    }

    public void setLin(int lin) {
        Lin = lin;
    }

    public int getSul() {
        return Sul;
    }

    public void setSul(int sul) {
        Sul = sul;
    }

    public String getCodArt() {
        return CodArt;
    }

    public void setCodArt(String codArt) {
        CodArt = codArt;
    }

    public int getPress() {
        return Press;
    }

    public void setPress(int press) {
        Press = press;
    }

    public String getTiC() {
        return TiC;
    }

    public void setTiC(String tiC) {
        TiC = tiC;
    }

    public float getCan() {
        return Can;
    }

    public void setCan(float can) {
        Can = can;
    }

    public int getSub() {
        return Sub;
    }

    public void setSub(int sub) {
        Sub = sub;
    }

    public float getCanMax() {
        return CanMax;
    }

    public void setCanMax(float canMax) {
        CanMax = canMax;
    }

    public String getTdt() {
        return Tdt;
    }

    public void setTdt(String tdt) {
        Tdt = tdt;
    }

    public float getDto() {
        return Dto;
    }

    public void setDto(float dto) {
        Dto = dto;
    }
}
