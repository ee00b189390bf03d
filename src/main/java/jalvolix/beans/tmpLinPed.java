/*
 * Serializable wrapper holding a single tmpLinPedRow, which is itself Serializable, so the two
 * serialize together.
 */
package jalvolix.beans;

import java.io.Serializable;

public class tmpLinPed implements Serializable {

	private tmpLinPedRow oLin;
	public tmpLinPed(tmpLinPedRow oLin){
		this.oLin = oLin;
	}
	public tmpLinPedRow getoLin() {
		return oLin;
	}


	public void setoLin(tmpLinPedRow oLin) {
		this.oLin = oLin;
	}

}
