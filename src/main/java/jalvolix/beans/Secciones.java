/*
 * Pairs an integer code with a description; both are fixed in the constructor.
 */
package jalvolix.beans;

public class Secciones {
	public Secciones(int fiSecCodigo, String fcSecDescripcion) {
		this.fiSecCodigo = fiSecCodigo;
		this.fcSecDescripcion = fcSecDescripcion;
	}

	public int getCodigo() {
		return this.fiSecCodigo;
	}

	public String getNombre() {
		return this.fcSecDescripcion;
	}

	/**
	 * Returns only the description, so anything that renders this object as text shows the name
	 * without the code.
	 */
	@Override
	public String toString() {
		return this.fcSecDescripcion;
	}

	private int fiSecCodigo;
	private String fcSecDescripcion;

}
