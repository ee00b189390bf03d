/*
 * Pairs an int code with a name; toString returns only the name, so the object appears as its name
 * wherever it is turned into text, and as null if no name was set.
 */
package jalvolix.beans;

public class Fabricantes {
	public Fabricantes() {
	}

	public Fabricantes(int fiFabCodigo, String fcFabNombre) {
		this.fiFabCodigo = fiFabCodigo;
		this.fcFabNombre = fcFabNombre;
	}

	public int getCodigo() {
		return this.fiFabCodigo;
	}

	public void setCodigo(int fiFabCodigo) {
		this.fiFabCodigo = fiFabCodigo;
	}

	public String getNombre() {
		return this.fcFabNombre;
	}

	public void setNombre(String fcFabNombre) {
		this.fcFabNombre = fcFabNombre;
	}

	@Override
	public String toString() {
		return this.fcFabNombre;

	}

	private int fiFabCodigo;
	private String fcFabNombre;

}
