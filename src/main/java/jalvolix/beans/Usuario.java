/*
 * Serializable bean for one int id, three strings and one more int, with getters and setters whose
 * names differ from the fields they reach.
 */
package jalvolix.beans;

import java.io.Serializable;

public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id;
	private String cCod;
	private String cNombre;
	private String cClave;
	private int iAge;

	public Usuario() {

	}

	public Usuario(int _id, String cUsuCod, String cUsuNom, String cUsuClave,
			int iUsuAge) {
		this._id = _id;
		this.cCod = cUsuCod;
		this.cNombre = cUsuNom;
		this.cClave = cUsuClave;
		this.iAge = iUsuAge;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * getCodigo and setCodigo read and write cCod; in the same way Nom maps to cNombre, Clave to
	 * cClave and Age to iAge.
	 */
	public String getCodigo() {
		return cCod;
	}

	public void setCodigo(String cCodigo) {
		this.cCod = cCodigo;
	}

	public String getNom() {
		return cNombre;
	}

	public void setNom(String cNom) {
		this.cNombre = cNom;
	}

	public String getClave() {
		return cClave;
	}

	public void setClave(String cKey) {
		this.cClave = cKey;
	}

	public int getAge() {
		return iAge;
	}

	public void setAge(int iAgente) {
		this.iAge = iAgente;
	}

	@Override
	public String toString() {
		// Labels in the output are fixed text rather than the field names, so for example the cCod
		// value appears after fcUsuCod=.
		return "Usuario [_id=" + _id + ", fcUsuCod=" + cCod + ", fcUsuNom="
				+ cNombre + ", fcUsuClave=" + cClave + ", fiUsuAgente="
				+ iAge + "]";
	}


}
