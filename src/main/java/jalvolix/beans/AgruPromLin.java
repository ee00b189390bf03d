/*
 * Holds one line of a promotional grouping: its line and sub-line numbers, a code, quantities, a
 * discount, and display text and image. The three constructors fill different subsets of the 16
 * fields. The 8-argument one leaves out the grouping, the code type, the quantity type and every
 * amount. The 14-argument one adds those but not cTipoCod or dCantObli. The 16-argument one sets
 * everything. Fields a constructor skips keep Java defaults: null for strings and 0 for numbers.
 * Only dCantidad can change afterwards.
 */
package jalvolix.beans;

public class AgruPromLin {

    private int iID;
    private String cAgrupacion;
    private String cTipoLinea;
    private int iLinea;
    private int iSubLin;
    private String cTipoCod;
    private String cCodigo;
    private int iMas;
    private String cTipoCant;
    private float dCantidad;
    private float dCantObli;
    private float dCanMax;
    private String cTdt;
    private float dDto;
    private String cDescripcion;
    private String cImg;

    /**
     * On an object built here, the getters return null for cAgrupacion, cTipoCod, cTipoCant and
     * cTdt, and 0 for dCantidad, dCantObli, dCanMax and dDto.
     */
    public AgruPromLin(int iID, String cTipoLinea, int iLinea, int iSubLin, String cCodigo, int iMas,
            String cDescripcion, String cImg) {
        this.iID = iID;
        this.cTipoLinea = cTipoLinea;
        this.iLinea = iLinea;
        this.iSubLin = iSubLin;
        this.cCodigo = cCodigo;
        this.iMas = iMas;
        this.cDescripcion = cDescripcion;
        this.cImg = cImg;
    }

    /**
     * This form differs from the 16-argument one only by lacking cTipoCod after iSubLin and
     * dCantObli after dCantidad. As a result, getcTipoCod gives null and getdCantObli gives 0.
     */
    public AgruPromLin(int iID, String cAgrupacion, String cTipoLinea, int iLinea, int iSubLin,
            String cCodigo, int iMas, String cTipoCant, float dCantidad, float dCanMax, String cTdt,
            float dDto, String cDescripcion, String cImg) {
        this.iID = iID;
        this.cAgrupacion = cAgrupacion;
        this.cTipoLinea = cTipoLinea;
        this.iLinea = iLinea;
        this.iSubLin = iSubLin;
        this.cCodigo = cCodigo;
        this.iMas = iMas;
        this.cTipoCant = cTipoCant;
        this.dCantidad = dCantidad;
        this.dCanMax = dCanMax;
        this.cTdt = cTdt;
        this.dDto = dDto;
        this.cDescripcion = cDescripcion;
        this.cImg = cImg;
    }

    public AgruPromLin(int iID, String cAgrupacion, String cTipoLinea, int iLinea, int iSubLin,
            String cTipoCod, String cCodigo, int iMas, String cTipoCant, float dCantidad, float dCantObli,
            float dCanMax, String cTdt, float dDto, String cDescripcion, String cImg) {
        this.iID = iID;
        this.cAgrupacion = cAgrupacion;
        this.cTipoLinea = cTipoLinea;
        this.iLinea = iLinea;
        this.iSubLin = iSubLin;
        this.cTipoCod = cTipoCod;
        this.cCodigo = cCodigo;
        this.iMas = iMas;
        this.cTipoCant = cTipoCant;
        this.dCantidad = dCantidad;
        this.dCantObli = dCantObli;
        this.dCanMax = dCanMax;
        this.cTdt = cTdt;
        this.dDto = dDto;
        this.cDescripcion = cDescripcion;
        this.cImg = cImg;
    }

    public int getiID() {
        return iID;
    }

    public String getcAgrupacion() {
        return cAgrupacion;
    }

    public String getcTipoLinea() {
        return cTipoLinea;
    }

    public int getiLinea() {
        return iLinea;
    }

    public int getiSubLin() {
        return iSubLin;
    }

    public String getcTipoCod() {
        return cTipoCod;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiMas() {
        return iMas;
    }

    public String getcTipoCant() {
        return cTipoCant;
    }

    public float getdCantidad() {
        return dCantidad;
    }

    /**
     * This is the only setter. dCantidad can be overwritten after construction while dCantObli and
     * dCanMax stay as built, and no bound against them is checked here.
     */
    public void setdCantidad(float dCantidad) {
        this.dCantidad = dCantidad;
    }

    public float getdCantObli() {
        return dCantObli;
    }

    public float getdCanMax() {
        return dCanMax;
    }

    public String getcTdt() {
        return cTdt;
    }

    public float getdDto() {
        return dDto;
    }

    public String getcDescripcion() {
        return cDescripcion;
    }

    public String getcImg() {
        return cImg;
    }
}
