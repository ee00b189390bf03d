/*
 * Serializable bean holding one int, one string and a second int, set through the constructor or
 * the setters.
 */
package jalvolix.beans;

import java.io.Serializable;

public class tmpLinPedRow implements Serializable {
	
	private int tmpiAlb;
	private String tmpcAlbSer;
	private int tmpialbCen;
	
	public tmpLinPedRow(int tmpiAlbEje,String tmpcAlbSer, int tmpialbCen) {
	this.tmpiAlb = tmpiAlbEje;
	this.tmpcAlbSer = tmpcAlbSer;
	this.tmpialbCen = tmpialbCen;
	}
	/**
	 * The accessors named TmpiAlbEje read and write the field tmpiAlb, matching the constructor's
	 * first parameter name rather than the field name.
	 */
	public int getTmpiAlbEje() {
		return tmpiAlb;
	}
	public void setTmpiAlbEje(int tmpiAlbEje) {
		this.tmpiAlb = tmpiAlbEje;
	}
	public String getTmpcAlbSer() {
		return tmpcAlbSer;
	}
	public void setTmpcAlbSer(String tmpcAlbSer) {
		this.tmpcAlbSer = tmpcAlbSer;
	}
	public int getTmpialbCen() {
		return tmpialbCen;
	}
	public void setTmpialbCen(int tmpialbCen) {
		this.tmpialbCen = tmpialbCen;
	}

}
