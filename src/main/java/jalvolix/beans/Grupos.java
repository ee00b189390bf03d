/*
 * Pairs an int code with a name, both read-only after construction.
 */
package jalvolix.beans;

public class Grupos {
	public Grupos(int fiGruCodigo, String fcGruNombre) {
		this.fiGruCodigo = fiGruCodigo;
		this.fcGruNombre = fcGruNombre;
	}

	public int getCodigo() {
		return this.fiGruCodigo;
	}

	public String getNombre() {
		return this.fcGruNombre;
	}

	/**
	 * Returns only the name, so anything that renders the object through toString shows the name.
	 * A null name makes this return null.
	 */
	@Override
	public String toString() {
		return this.fcGruNombre;
	}

	private int fiGruCodigo;
	private String fcGruNombre;

}
