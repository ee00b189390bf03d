/*
 * Holds a code, a second int, a name and an optional image string, plus a list of Subfamilia
 * objects that starts empty rather than null. Only the four-argument constructor or setImagen sets
 * the image. toString shows fiFamCod, fiFamDiv and fcFamNom, but neither the image nor the list.
 */
package jalvolix.beans;

import java.util.ArrayList;

public class Familias {
	public Familias(){
		
	}
	
	public Familias(int fiFamCod, int fiFamDiv, String fcFamNom) {
		super();
		this.fiFamCod = fiFamCod;
		this.fiFamDiv = fiFamDiv;
		this.fcFamNom = fcFamNom;
	}
	
	public Familias(int fiFamCod, int fiFamDiv, String fcFamNom,
			String imagen) {
		super();
		this.fiFamCod = fiFamCod;
		this.fiFamDiv = fiFamDiv;
		this.fcFamNom = fcFamNom;
		Imagen = imagen;
	}

	public int getFiFamCod() {
		return fiFamCod;
	}
	
	public void setFiFamCod(int fiFamCod) {
		this.fiFamCod = fiFamCod;
	}
	
	public int getFiFamDiv() {
		return fiFamDiv;
	}
	
	public void setFiFamDiv(int fiFamDiv) {
		this.fiFamDiv = fiFamDiv;
	}
	
	public String getFcFamNom() {
		return fcFamNom;
	}
	
	public void setFcFamNom(String fcFamNom) {
		this.fcFamNom = fcFamNom;
	}
	
	@Override
	public String toString() {
		return "Familias [ fiFamCod=" + fiFamCod + ", "
				+ "fiFamDiv=" + fiFamDiv + ", fcFamNom=" + fcFamNom + "]";
	}
	

	public String getImagen() {
		return Imagen;
	}

	public void setImagen(String imagen) {
		Imagen = imagen;
	}
	


	/**
	 * Returns the list itself, so adding to it changes this object; setSubf replaces the
	 * reference, and passing null makes this return null.
	 */
	public ArrayList<Subfamilia> getSubf() {
		return subf;
	}

	public void setSubf(ArrayList<Subfamilia> subf) {
		this.subf = subf;
	}


	private int fiFamCod;
	private int fiFamDiv;
	private String fcFamNom;
	private String Imagen;
	private ArrayList<Subfamilia> subf  = new ArrayList<Subfamilia>();
	
	

}
