/*
 * Serializable holder for fourteen values that stores them exactly as given by the
 * fourteen-argument constructor or by setters, with no checks and nothing computed. Besides the
 * index iCli_Ind, only iDir and iTabNeg are ints; every other value, including cFecha and
 * cFechaObli, is kept as a string, so any date format or flag encoding is left to the code that
 * fills and reads it.
 */
package jalvolix.beans;

import java.io.Serializable;

public class NEClientes implements Serializable {

	/**
	 * Fixed stream version for Java serialization; it stays valid only while the field set keeps a
	 * compatible shape.
	 */
	private static final long serialVersionUID = 1L;
	
	private int iCli_Ind;
	private String cProv;
	private String cCod;
	private int iDir;
	private String cCodOrigen;
	private String cCodProv;
	private String cAlbaran;
	private String cPedido;
	private String cImpValorada;
	private int iTabNeg;
	private String cPediObli;
	private String cFecha;
	private String cFechaObli;
	private String cSepa;
	

	/**
	 * Leaves every string null and every int 0, so a caller that fills the object through setters
	 * must set each value it later reads.
	 */
	public NEClientes() {
	}
	
		
	

	/**
	 * Arguments are positional and mostly strings, so swapping two of them compiles without error;
	 * their order must match the field list exactly.
	 */
	public NEClientes(int iCli_Ind, String cProv, String cCod, int iDir,
			String cCodOrigen, String cCodProv, String cAlbaran,
			String cPedido, String cImpValorada, int iTabNeg,
			String cPediObli, String cFecha, String cFechaObli, String cSepa) {
		super();
		this.iCli_Ind = iCli_Ind;
		this.cProv = cProv;
		this.cCod = cCod;
		this.iDir = iDir;
		this.cCodOrigen = cCodOrigen;
		this.cCodProv = cCodProv;
		this.cAlbaran = cAlbaran;
		this.cPedido = cPedido;
		this.cImpValorada = cImpValorada;
		this.iTabNeg = iTabNeg;
		this.cPediObli = cPediObli;
		this.cFecha = cFecha;
		this.cFechaObli = cFechaObli;
		this.cSepa = cSepa;
	}




	public int getCli_Ind() {
		return iCli_Ind;
	}

	public void setCli_Ind(int iCli_Ind) {
		this.iCli_Ind = iCli_Ind;
	}

	public String getProv() {
		return cProv;
	}

	public void setProv(String cProv) {
		this.cProv = cProv;
	}

	public String getCod() {
		return cCod;
	}

	public void setCod(String cCod) {
		this.cCod = cCod;
	}

	public int getDir() {
		return iDir;
	}

	public void setDir(int iDir) {
		this.iDir = iDir;
	}

	public String getCodOrigen() {
		return cCodOrigen;
	}

	public void setCodOrigen(String cCodOrigen) {
		this.cCodOrigen = cCodOrigen;
	}

	public String getCodProv() {
		return cCodProv;
	}

	public void setCodProv(String cCodProv) {
		this.cCodProv = cCodProv;
	}

	public String getAlbaran() {
		return cAlbaran;
	}

	public void setAlbaran(String cAlbaran) {
		this.cAlbaran = cAlbaran;
	}

	public String getPedido() {
		return cPedido;
	}

	public void setPedido(String cPedido) {
		this.cPedido = cPedido;
	}

	public String getImpValorada() {
		return cImpValorada;
	}

	public void setImpValorada(String cImpValorada) {
		this.cImpValorada = cImpValorada;
	}

	public int getTabNeg() {
		return iTabNeg;
	}

	public void setTabNeg(int iTabNeg) {
		this.iTabNeg = iTabNeg;
	}
	
	

	/**
	 * These last four accessors keep the field prefix in both getter and setter, as in
	 * getcPediObli and setcPediObli, while the earlier ones drop it, as in getProv and setProv.
	 */
	public String getcPediObli() {
		return cPediObli;
	}

	public void setcPediObli(String cPediObli) {
		this.cPediObli = cPediObli;
	}

	public String getcFecha() {
		return cFecha;
	}

	public void setcFecha(String cFecha) {
		this.cFecha = cFecha;
	}

	public String getcFechaObli() {
		return cFechaObli;
	}

	public void setcFechaObli(String cFechaObli) {
		this.cFechaObli = cFechaObli;
	}	
	
	public String getcSepa() {
		return cSepa;
	}

	public void setcSepa(String cSepa) {
		this.cSepa = cSepa;
	}	
	

	/**
	 * Builds a one-line text of the form NEClientes [iCli_Ind=..., cProv=..., ...]; through string
	 * concatenation a null string appears as the word null, so this never throws on unset fields.
	 */
	@Override
	public String toString() {
		return "NEClientes [iCli_Ind=" + iCli_Ind + ", cProv=" + cProv
				+ ", cCod=" + cCod + ", iDir=" + iDir + ", cCodOrigen="
				+ cCodOrigen + ", cCodProv=" + cCodProv + ", cAlbaran="
				+ cAlbaran + ", cPedido=" + cPedido + ", cImpValorada="
				+ cImpValorada + ", iTabNeg=" + iTabNeg + "]";
	}

	
	
	
	
}
