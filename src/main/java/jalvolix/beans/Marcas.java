/*
 * Pairs an int code with a description; toString returns only the description, so printing an
 * object shows that text, or null.
 */
package jalvolix.beans;

public class Marcas {
	public Marcas(int fiMarCodigo, String fcMarDescripcion) {
		this.fiMarCodigo = fiMarCodigo;
		this.fcMarDescripcion = fcMarDescripcion;
	}

	public int getCodigo() {
		return this.fiMarCodigo;
	}

	public String getNombre() {
		return this.fcMarDescripcion;
	}

	@Override
	public String toString() {
		return this.fcMarDescripcion;
	}

	private int fiMarCodigo;
	private String fcMarDescripcion;

}
