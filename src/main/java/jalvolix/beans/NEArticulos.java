/*
 * Serializable holder for five values (an int index, the strings cProv and cCod, an int iPres and
 * cCodOrigen) with no checks, defaults or derived values; the no-argument constructor leaves the
 * strings null and both ints 0.
 */
package jalvolix.beans;

import java.io.Serializable;

public class NEArticulos implements Serializable {

	private static final long serialVersionUID = 1L;

	private int iArt_Ind;
	private String cProv;
	private String cCod;
	private int iPres;
	private String cCodOrigen;
	
	public NEArticulos() {
	}	

	public NEArticulos(int iArt_Ind, String cProv, String cCod, int iPres,
			String cCodOrigen) {
		super();
		this.iArt_Ind = iArt_Ind;
		this.cProv = cProv;
		this.cCod = cCod;
		this.iPres = iPres;
		this.cCodOrigen = cCodOrigen;
	}

	/**
	 * Getters drop the field's type prefix while setters keep it, so iArt_Ind is read with
	 * getArt_Ind and written with setiArt_Ind.
	 */
	public int getArt_Ind() {
		return iArt_Ind;
	}

	public void setiArt_Ind(int iArt_Ind) {
		this.iArt_Ind = iArt_Ind;
	}

	public String getProv() {
		return cProv;
	}

	public void setcProv(String cProv) {
		this.cProv = cProv;
	}

	public String getCod() {
		return cCod;
	}

	public void setcCod(String cCod) {
		this.cCod = cCod;
	}

	public int getPres() {
		return iPres;
	}

	public void setiPres(int iPres) {
		this.iPres = iPres;
	}

	public String getCodOrigen() {
		return cCodOrigen;
	}

	public void setcCodOrigen(String cCodOrigen) {
		this.cCodOrigen = cCodOrigen;
	}

}
