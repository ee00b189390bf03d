/*
 * Serializable holder for fifteen values: an int index iProv_Ind and fourteen strings, among them
 * six header strings cCabecera1 to cCabecera6 and cPie. It only stores and returns what the
 * constructor or setters receive, with no checks, defaults or derived values; the no-argument
 * constructor leaves every string null and the index 0.
 */
package jalvolix.beans;

import java.io.Serializable;

public class NEProveedores implements Serializable {

	/**
	 * Fixed stream version for Java serialization; earlier serialized copies stay readable only
	 * while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int iProv_Ind;
	private String cProv;
	private String cClave;
	private String cNombre;
	private String cDistribuidor;
	private String cCabecera1;
	private String cCabecera2;
	private String cCabecera3;
	private String cCabecera4;
	private String cCabecera5;
	private String cCabecera6;
	private String cPie;
	private String cPromExt;
	private String cLinNeg;
	private String cDocNeg;	
		
	public NEProveedores() {
}

	

	/**
	 * Every argument after the first is a string, so swapping two compiles silently; the order is
	 * iProv_Ind, cProv, cClave, cNombre, cDistribuidor, the six headers in order, cPie, cPromExt,
	 * cLinNeg, cDocNeg.
	 */
	public NEProveedores(int iProv_Ind, String cProv, String cClave,
			String cNombre, String cDistribuidor, String cCabecera1,
			String cCabecera2, String cCabecera3, String cCabecera4,
			String cCabecera5, String cCabecera6, String cPie,
			String cPromExt, String cLinNeg, String cDocNeg) {
		super();
		this.iProv_Ind = iProv_Ind;
		this.cProv = cProv;
		this.cClave = cClave;
		this.cNombre = cNombre;
		this.cDistribuidor = cDistribuidor;
		this.cCabecera1 = cCabecera1;
		this.cCabecera2 = cCabecera2;
		this.cCabecera3 = cCabecera3;
		this.cCabecera4 = cCabecera4;
		this.cCabecera5 = cCabecera5;
		this.cCabecera6 = cCabecera6;
		this.cPie = cPie;
		this.cPromExt = cPromExt;
		this.cLinNeg = cLinNeg;
		this.cDocNeg = cDocNeg;
	}



	/**
	 * Getters drop the field's type prefix and setters keep it, so getProv_Ind pairs with
	 * setiProv_Ind and getClave with setcClave.
	 */
	public int getProv_Ind() {
		return iProv_Ind;
	}

	public void setiProv_Ind(int iProv_Ind) {
		this.iProv_Ind = iProv_Ind;
	}

	public String getProv() {
		return cProv;
	}

	public void setcProv(String cProv) {
		this.cProv = cProv;
	}

	public String getClave() {
		return cClave;
	}

	public void setcClave(String cClave) {
		this.cClave = cClave;
	}

	public String getNombre() {
		return cNombre;
	}

	public void setcNombre(String cNombre) {
		this.cNombre = cNombre;
	}

	public String getDistribuidor() {
		return cDistribuidor;
	}

	public void setcDistribuidor(String cDistribuidor) {
		this.cDistribuidor = cDistribuidor;
	}

	public String getCabecera1() {
		return cCabecera1;
	}

	public void setcCabecera1(String cCabecera1) {
		this.cCabecera1 = cCabecera1;
	}

	public String getCabecera2() {
		return cCabecera2;
	}

	public void setcCabecera2(String cCabecera2) {
		this.cCabecera2 = cCabecera2;
	}

	public String getCabecera3() {
		return cCabecera3;
	}

	public void setcCabecera3(String cCabecera3) {
		this.cCabecera3 = cCabecera3;
	}

	public String getCabecera4() {
		return cCabecera4;
	}

	public void setcCabecera4(String cCabecera4) {
		this.cCabecera4 = cCabecera4;
	}

	public String getCabecera5() {
		return cCabecera5;
	}

	public void setcCabecera5(String cCabecera5) {
		this.cCabecera5 = cCabecera5;
	}

	public String gecCabecera6() {
		return cCabecera6;
	}

	public String getCabecera6() {
		return cCabecera6;
	}

	public void setcCabecera6(String cCabecera6) {
		this.cCabecera6 = cCabecera6;
	}

	public String getPie() {
		return cPie;
	}

	public void setcPie(String cPie) {
		this.cPie = cPie;
	}

	public String getPromExt() {
		return cPromExt;
	}

	public void setcPromExt(String cPromExt) {
		this.cPromExt = cPromExt;
	}

	public String getLinNeg() {
		return cLinNeg;
	}

	public void setcLinNeg(String cLinNeg) {
		this.cLinNeg = cLinNeg;
	}

	public String getDocNeg() {
		return cDocNeg;
	}

	public void setcDocNeg(String cDocNeg) {
		this.cDocNeg = cDocNeg;
	}
	
	
}
