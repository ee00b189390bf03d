/*
 * Carries one detail row as twelve fields that a single constructor sets together, with a getter
 * and setter for each, and it shows itself as its text field when turned into a string. Dates are
 * kept as unparsed Strings, and the three float amounts are stored as given, with none derived
 * from the others.
 */
package jalvolix.beans;

public class Est2Det {
	
	/**
	 * Arguments are assigned by name, not in field-declaration order: iContador fills the index
	 * returned by getInd, and the document date comes last although its field is declared before
	 * the amounts. There is no no-arg constructor, so every instance needs all twelve values.
	 */
	public Est2Det(int iContador, String fcChazCli,
			int fiChazDE, String fcChazArt, int fiChazPress, String fcChazLote, String fcChazFechaCad,
			float fdChazAC, float fdChazACD, float fdChazACSumaACD, String fcChazTexto, String fcChazFechaDoc) {
		this.fiChazIndice=iContador;
		this.fcChazArt=fcChazArt; 
		this.fiChazPress=fiChazPress;
		this.fcChazCli=fcChazCli; 
		this.fiChazDE=fiChazDE; 
		this.fcChazLote=fcChazLote; 
		this.fcChazFechaCad=fcChazFechaCad; 
		this.fdChazAC=fdChazAC; 
		this.fdChazACD=fdChazACD; 
		this.fdChazACSumaACD=fdChazACSumaACD; 
		this.fcChazTexto=fcChazTexto; 
		this.fcChazFechaDoc=fcChazFechaDoc; 
	}

	public int getInd() {
		return this.fiChazIndice;
	}
	public void setInd(int fiChazIndice) {
		this.fiChazIndice=fiChazIndice;
	}

	public String getCli() {
		return this.fcChazCli;
	}
	public void setCli(String fcChazCli) {
		this.fcChazCli=fcChazCli;
	}

	public int getDE() {
		return this.fiChazDE;
	}
	public void setDE(int fiChazDE) {
		this.fiChazDE=fiChazDE;
	}

	public String getLote() {
		return this.fcChazLote;
	}
	public void setLote(String fcChazLote) {
		this.fcChazLote=fcChazLote;
	}

	public String getArt() {
		return this.fcChazArt;
	}
	public void setArt(String fcChazArt) {
		this.fcChazArt=fcChazArt;
	}

	public int getPres() {
		return this.fiChazPress;
	}
	public void setPres(int fiChazPress) {
		this.fiChazPress=fiChazPress;
	}

	public String getFechaDoc() {
		return this.fcChazFechaDoc;
	}
	public void setFechaDoc(String fcChazFechaDoc) {
		this.fcChazFechaDoc=fcChazFechaDoc;
	}
	public String getFechaCad() {
		return this.fcChazFechaCad;
	}
	public void setFechaCad(String fcChazFechaCad) {
		this.fcChazFechaCad=fcChazFechaCad;
	}
	public float getAC() {
		return this.fdChazAC;
	}
	public void setAC(float fdChazAC) {
		this.fdChazAC=fdChazAC;
	}
	public float getACD() {
		return this.fdChazACD;
	}
	public void setACD(float fdChazACD) {
		this.fdChazACD=fdChazACD;
	}
	/**
	 * Returns the stored sum only; it is not recomputed from AC or ACD, so setAC or setACD leave
	 * it unchanged unless setACSumaACD is also called.
	 */
	public float getACSumaACD() {
		return this.fdChazACSumaACD;
	}
	public void setACSumaACD(float fdChazACSumaACD) {
		this.fdChazACSumaACD=fdChazACSumaACD;
	}
	public String getTexto() {
		return this.fcChazTexto;
	}
	public void setTexto(String fcChazTexto) {
		this.fcChazTexto=fcChazTexto;
	}
	
	/**
	 * Returns the text field as is, so an object whose text was never set yields null here rather
	 * than a string.
	 */
	@Override
	public String toString() {
		return this.fcChazTexto;
		
	}

	private int fiChazIndice;
	private String fcChazCli; 
	private int fiChazDE;
	private String fcChazArt; 
	private int fiChazPress;
	private String fcChazLote; 
	private String fcChazFechaCad; 
	private String fcChazFechaDoc; 
	private float fdChazAC;
	private float fdChazACD;
	private float fdChazACSumaACD;
	private String fcChazTexto; 
}
