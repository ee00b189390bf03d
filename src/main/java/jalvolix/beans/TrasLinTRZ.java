/*
 * Holds one record of fifteen values in a mutable, serializable bean, filled by either of two
 * constructors or by the setters and read back through matching getters. No method checks,
 * converts or derives anything, so each getter returns exactly the last value stored in its field.
 */
package jalvolix.beans;

import java.io.Serializable;

public class TrasLinTRZ implements Serializable {
	/**
	 * Explicit serial version: Java deserialization compares this value instead of a computed
	 * class hash, so adding or removing fields does not by itself make older streams unreadable.
	 */
	private static final long serialVersionUID = 1L;	
	private int Codigo;
	private int Linea;
	private int Num;
	private float Unidades;
	private float Sin;
	private float Can;
	private String Lote;
	/**
	 * The four Fec values are kept as plain strings; no format is checked or parsed here, so any
	 * date handling or ordering is left to the caller.
	 */
	private String FecCad;
	private String FecCon;
	private String FecEnv;
	private String FecFab;
	private int DeciCan;
	private String NomAgru;
	private float Agru;
	private float Resto;
	
	
	/**
	 * Leaves every int and float at zero and every string at null until the setters run.
	 */
	public TrasLinTRZ() {
		
	}
	
	
	public TrasLinTRZ(int codigo, int linea, int num, float unidades,
			float sin, float can, String lote, String fecCad, String fecCon,
			String fecEnv, String fecFab, int iDeciCan, String cNomAgru,
			float dAgru, float dResto) {
		
		Codigo = codigo;
		Linea = linea;
		Num = num;
		Unidades = unidades;
		Sin = sin;
		Can = can;
		Lote = lote;
		FecCad = fecCad;
		FecCon = fecCon;
		FecEnv = fecEnv;
		FecFab = fecFab;
		DeciCan = iDeciCan;
		NomAgru = cNomAgru;
		Agru = dAgru;
		Resto = dResto;
	}
	
	/**
	 * Sets the first eleven fields only; DeciCan, Agru and Resto stay 0 and NomAgru stays null, so
	 * a caller that reads those must set them afterwards.
	 */
	public TrasLinTRZ(int codigo, int linea, int num, float unidades,
			float sin, float can, String lote, String fecCad, String fecCon,
			String fecEnv, String fecFab) {
		
		Codigo = codigo;
		Linea = linea;
		Num = num;
		Unidades = unidades;
		Sin = sin;
		Can = can;
		Lote = lote;
		FecCad = fecCad;
		FecCon = fecCon;
		FecEnv = fecEnv;
		FecFab = fecFab;
	}


	
	public int getCodigo() {
		return Codigo;
	}
	public void setCodigo(int codigo) {
		Codigo = codigo;
	}
	public int getLinea() {
		return Linea;
	}
	public void setLinea(int linea) {
		Linea = linea;
	}
	public int getNum() {
		return Num;
	}
	public void setNum(int num) {
		Num = num;
	}
	public float getUnidades() {
		return Unidades;
	}
	public void setUnidades(float unidades) {
		Unidades = unidades;
	}
	public float getSin() {
		return Sin;
	}
	public void setSin(float sin) {
		Sin = sin;
	}
	public float getCan() {
		return Can;
	}
	public void setCan(float can) {
		Can = can;
	}
	public String getLote() {
		return Lote;
	}
	public void setLote(String lote) {
		Lote = lote;
	}
	public String getFecCad() {
		return FecCad;
	}
	public void setFecCad(String fecCad) {
		FecCad = fecCad;
	}
	public String getFecCon() {
		return FecCon;
	}
	public void setFecCon(String fecCon) {
		FecCon = fecCon;
	}
	public String getFecEnv() {
		return FecEnv;
	}
	public void setFecEnv(String fecEnv) {
		FecEnv = fecEnv;
	}
	public String getFecFab() {
		return FecFab;
	}
	public void setFecFab(String fecFab) {
		FecFab = fecFab;
	}
	public int getDeciCan() {
		return DeciCan;
	}
	public void setDeciCan(int deciCan) {
		DeciCan = deciCan;
	}
	public String getNomAgru() {
		return NomAgru;
	}
	public void setNomAgru(String nomAgru) {
		NomAgru = nomAgru;
	}
	public float getAgru() {
		return Agru;
	}
	public void setAgru(float agru) {
		Agru = agru;
	}
	public float getResto() {
		return Resto;
	}
	public void setResto(float resto) {
		Resto = resto;
	}
	
	

}
