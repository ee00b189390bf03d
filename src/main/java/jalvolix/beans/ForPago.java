/*
 * Holds one record of an int code, a name, three further ints and one String, with plain getters
 * and setters and no validation; the no-arg constructor leaves them at 0 or null.
 */
package jalvolix.beans;

public class ForPago {
	
	public ForPago(){
		
	}
	
	/**
	 * Parameter names differ from the fields: iFpReci goes to iRecibos, iFpDias1 to iDias1Vto,
	 * iFpDiasCad to iDiasCad and cFpRigu to cRigu.
	 */
	public ForPago(int iFpCod, String cFpNom, int iFpReci, int iFpDias1,
			int iFpDiasCad, String cFpRigu) {
		this.iCod = iFpCod;
		this.cNom = cFpNom;
		this.iRecibos = iFpReci;
		this.iDias1Vto = iFpDias1;
		this.iDiasCad = iFpDiasCad;
		this.cRigu = cFpRigu;
	}
	
	public int getCodigo() {
		return this.iCod;
	}

	public void setCodigo(int iCodigo) {
		this.iCod = iCodigo;
	}
	
	public String getNom() {
		return this.cNom;
	}

	public void setNom(String cNombre) {
		this.cNom = cNombre;
	}
	
	public int getRecibos() {
		return this.iRecibos;
	}

	public void setRecibos(int iRecibos) {
		this.iRecibos = iRecibos;
	}

	public int getDias1Vto() {
		return this.iDias1Vto;
	}

	public void setDias1Vto(int iDias1Vto) {
		this.iDias1Vto = iDias1Vto;
	}	

	public int getDiasCad() {
		return this.iDiasCad;
	}

	public void setDiasCad(int iDiasCad) {
		this.iDiasCad = iDiasCad;
	}

	public String getRigu() {
		return this.cRigu;
	}

	public void setRigu(String cRigu) {
		this.cRigu = cRigu;
	}
	
	private int 	iCod;
	private String 	cNom;
	private int 	iRecibos;
	private int 	iDias1Vto;
	private int 	iDiasCad;
	private String  cRigu;
	
}
