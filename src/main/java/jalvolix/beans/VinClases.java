/*
 * Mutable holder for one int, three strings and one more int, set all at once by its only
 * constructor and then changed field by field through the setters.
 */
package jalvolix.beans;

/**
 * Not Serializable and has no no-argument constructor, so each new instance needs all five values
 * given up front.
 */
public class VinClases {
	
	private int    iVClaInd;
	private String cVClaTipo;
	private String cVClaClase;
	private String cVClaCodigo;
	private int    iVClaMas;
	
	
	public VinClases(int iVClaInd,	String cVClaTipo, String cVClaClase, String cVClaCodigo, int iVClaMas) {
				
		// Each assignment uses this. because every parameter shadows the field of the same name.
		this.iVClaInd   = iVClaInd;
		this.cVClaTipo  = cVClaTipo;
		this.cVClaClase = cVClaClase;
		this.cVClaCodigo= cVClaCodigo;
		this.iVClaMas   = iVClaMas;
	}


	public int getiVClaInd() {
		return iVClaInd;
	}

	public void setiVClaInd(int iVClaInd) {
		this.iVClaInd = iVClaInd;
	}

	public String getcVClaTipo() {
		return cVClaTipo;
	}

	public void setcVClaTipo(String cVClaTipo) {
		this.cVClaTipo = cVClaTipo;
	}

	public String getcVClaClase() {
		return cVClaClase;
	}

	public void setcVClaClase(String cVClaClase) {
		this.cVClaClase = cVClaClase;
	}

	public String getcVClaCodigo() {
		return cVClaCodigo;
	}

	public void setcVClaCodigo(String cVClaCodigo) {
		this.cVClaCodigo = cVClaCodigo;
	}

	public int getiVClaMas() {
		return iVClaMas;
	}

	public void setiVClaMas(int iVClaMas) {
		this.iVClaMas = iVClaMas;
	}
	
	

}
