/*
 * Holds one record as 25 private fields: 5 int, 10 String and 10 float. Each field has a getter
 * and setter that only read or assign it, with no checks, copies or side effects. No constructor
 * is declared, so the implicit no-arg one leaves every int and float at 0 and every String at null
 * until a setter runs; callers fill the object field by field and read it back the same way.
 */
package jalvolix.beans;

public class EnvaseLin {
	
	

	/**
	 * serialVersionUID is static and not final, so this getter and the setter below read and
	 * change one value shared by the class and all its instances, not a per-object field.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public static void setSerialversionuid(long serialversionuid) {
		serialVersionUID = serialversionuid;
	}
	
	public int getiLev_Ind() {
		return iLev_Ind;
	}
	public void setiLev_Ind(int iLev_Ind) {
		this.iLev_Ind = iLev_Ind;
	}
	public String getcPed() {
		return cPed;
	}
	public void setcPed(String cPed) {
		this.cPed = cPed;
	}
	public int getiEje() {
		return iEje;
	}
	public void setiEje(int iEje) {
		this.iEje = iEje;
	}
	public String getcSer() {
		return cSer;
	}
	public void setcSer(String cSer) {
		this.cSer = cSer;
	}
	public int getiCen() {
		return iCen;
	}
	public void setiCen(int iCen) {
		this.iCen = iCen;
	}
	public int getiTer() {
		return iTer;
	}
	public void setiTer(int iTer) {
		this.iTer = iTer;
	}
	/**
	 * dNum is a float, which holds whole numbers exactly only up to 16,777,216; passing 16,777,217
	 * here stores 16,777,216.
	 */
	public float getdNum() {
		return dNum;
	}
	public void setdNum(float dNum) {
		this.dNum = dNum;
	}
	public String getcDoc() {
		return cDoc;
	}
	public void setcDoc(String cDoc) {
		this.cDoc = cDoc;
	}
	public String getcTip() {
		return cTip;
	}
	public void setcTip(String cTip) {
		this.cTip = cTip;
	}
	public String getcArt() {
		return cArt;
	}
	public void setcArt(String cArt) {
		this.cArt = cArt;
	}
	public int getiPres() {
		return iPres;
	}
	public void setiPres(int iPres) {
		this.iPres = iPres;
	}
	public String getcDos() {
		return cDos;
	}
	public void setcDos(String cDos) {
		this.cDos = cDos;
	}
	public String getcDesc() {
		return cDesc;
	}
	public void setcDesc(String cDesc) {
		this.cDesc = cDesc;
	}
	public String getcTiva() {
		return cTiva;
	}
	public void setcTiva(String cTiva) {
		this.cTiva = cTiva;
	}
	public String getcDtoPP() {
		return cDtoPP;
	}
	public void setcDtoPP(String cDtoPP) {
		this.cDtoPP = cDtoPP;
	}
	public String getcSwDep() {
		return cSwDep;
	}
	public void setcSwDep(String cSwDep) {
		this.cSwDep = cSwDep;
	}
	public float getdCanEnt() {
		return dCanEnt;
	}
	public void setdCanEnt(float dCanEnt) {
		this.dCanEnt = dCanEnt;
	}
	public float getdCanRec() {
		return dCanRec;
	}
	public void setdCanRec(float dCanRec) {
		this.dCanRec = dCanRec;
	}
	public float getdCanDepo() {
		return dCanDepo;
	}
	public void setdCanDepo(float dCanDepo) {
		this.dCanDepo = dCanDepo;
	}
	public float getdCanVenta() {
		return dCanVenta;
	}
	public void setdCanVenta(float dCanVenta) {
		this.dCanVenta = dCanVenta;
	}
	public float getdPrecio() {
		return dPrecio;
	}
	public void setdPrecio(float dPrecio) {
		this.dPrecio = dPrecio;
	}
	public float getdFianza() {
		return dFianza;
	}
	public void setdFianza(float dFianza) {
		this.dFianza = dFianza;
	}
	public float getdTarCli() {
		return dTarCli;
	}
	public void setdTarCli(float dTarCli) {
		this.dTarCli = dTarCli;
	}
	public float getdFianCli() {
		return dFianCli;
	}
	public void setdFianCli(float dFianCli) {
		this.dFianCli = dFianCli;
	}
	public float getdImpo() {
		return dImpo;
	}
	public void setdImpo(float dImpo) {
		this.dImpo = dImpo;
	}
	
	private static long serialVersionUID= 1L;
	/**
	 * No setter validates its input, so Strings may be null and numbers may be negative or zero.
	 */
	private int			iLev_Ind;
	private String		cPed;
	private	int			iEje;	
	private	String		cSer;	
	private int			iCen;	
	private	int			iTer;	
	private	float		dNum;	
	private String 		cDoc;
	private String 		cTip; 
	private String 		cArt; 
	private	int			iPres; 
	private String 		cDos; 
	private String 		cDesc; 
	private String 		cTiva; 
	private	String 		cDtoPP; 
	private String 		cSwDep; 
	/**
	 * This field and the eight after it are floats with about seven significant decimal digits; a
	 * value such as 0.1 is kept as the nearest binary float, so sums or equality tests on them can
	 * differ slightly from the decimal input.
	 */
	private	float		dCanEnt; 
	private	float		dCanRec; 
	private	float		dCanDepo; 
	private	float		dCanVenta; 
	private	float		dPrecio; 
	private	float		dFianza; 
	private	float		dTarCli; 
	private	float		dFianCli; 
	private	float		dImpo; 
	
}
