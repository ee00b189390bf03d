/*
 * Holds one record of twenty-one values as plain fields. They are filled either by one of two
 * positional constructors or by the no-argument constructor followed by setters. Getters read them
 * back with no checking or conversion. No method reads another field or derives a value, so every
 * getter returns exactly what was last stored. Because it implements Serializable and its only
 * reference fields are Strings, an instance can be written with Java object serialization.
 */
package jalvolix.beans;

import java.io.Serializable;

public class PenCobro implements Serializable {

    /**
     * Java serialization compares this value when reading a stream; while it stays 1L, a stream
     * written before a field was added still loads, with the new field left at its default.
     */
    private static final long serialVersionUID = 1L;
    private int iInd;
    private String cCli;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * dNum, dImp, dDeb and dHab are float, which keeps about seven significant digits: 16777217f
     * is stored as 16777216, so large values lose their last digits.
     */
    private float dNum;
    private String cDoc;    
    private String cFor;
    private float dImp;
    private int iVto;    
    private float dDeb;
    private float dHab;    
    private String cFevto;
    private String cFedoc;    
    private int iAge;
    private String cDos;    
    private String cTip;
    private int iDevo;
    /**
     * Neither constructor sets iDE; it stays 0 until setiDE is called.
     */
    private int iDE;
    /**
     * Only the 20-argument constructor or setiDias sets iDias; otherwise it is 0.
     */
    private int iDias;
    
    /**
     * Leaves every int at 0, every float at 0.0f and every String null until the setters are
     * called.
     */
    public PenCobro() {
        
    }
    
    /**
     * Arguments map one-to-one onto the fields in declaration order up to iDevo, while iDE and
     * iDias keep 0; neighbouring parameters share types (iCen and iTer are both int), so a swapped
     * pair still compiles.
     */
    public PenCobro (int iInd, String cCli, int iEje, String cSer, int iCen,
            int iTer, float dNum, String cDoc, String cFor, float dImp,
            int iVto, float dDeb, float dHab, String cFevto, String cFedoc,
            int iAge, String cDos, String cTip, int iDevo) {
        this.iInd = iInd;
        this.cCli = cCli;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cDoc = cDoc;
        this.cFor = cFor;
        this.dImp = dImp;
        this.iVto = iVto;
        this.dDeb = dDeb;
        this.dHab = dHab;
        this.cFevto = cFevto;
        this.cFedoc = cFedoc;
        this.iAge = iAge;
        this.cDos = cDos;
        this.cTip = cTip;
        this.iDevo = iDevo;
    }
    
    /**
     * Same as the 19-argument form with iDias added as the last argument; iDE still keeps 0.
     */
    public PenCobro (int iInd, String cCli, int iEje, String cSer, int iCen,
            int iTer, float dNum, String cDoc, String cFor, float dImp,
            int iVto, float dDeb, float dHab, String cFevto, String cFedoc,
            int iAge, String cDos, String cTip, int iDevo, int iDias) {
        this.iInd = iInd;
        this.cCli = cCli;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cDoc = cDoc;
        this.cFor = cFor;
        this.dImp = dImp;
        this.iVto = iVto;
        this.dDeb = dDeb;
        this.dHab = dHab;
        this.cFevto = cFevto;
        this.cFedoc = cFedoc;
        this.iAge = iAge;
        this.cDos = cDos;
        this.cTip = cTip;
        this.iDevo = iDevo;
        this.iDias = iDias;
    }

    /**
     * Most getters drop the field's type prefix (getInd gives bean property "ind"), but the last
     * three keep it (getiDevo gives "iDevo"), so reflection-based mapping sees mixed property
     * names.
     */
    public int getInd() {
        return iInd;
    }

    public void setInd(int iInd) {
        this.iInd = iInd;
    }

    public String getCli() {
        return cCli;
    }

    public void setCli(String cCli) {
        this.cCli = cCli;
    }

    public int getEje() {
        return iEje;
    }

    public void setEje(int iEje) {
        this.iEje = iEje;
    }

    public String getSer() {
        return cSer;
    }

    public void setSer(String cSer) {
        this.cSer = cSer;
    }

    public int getCen() {
        return iCen;
    }

    public void setCen(int iCen) {
        this.iCen = iCen;
    }

    public int getTer() {
        return iTer;
    }

    public void setTer(int iTer) {
        this.iTer = iTer;
    }

    public float getNum() {
        return dNum;
    }

    public void setNum(float dNum) {
        this.dNum = dNum;
    }

    public String getDoc() {
        return cDoc;
    }

    public void setDoc(String cDoc) {
        this.cDoc = cDoc;
    }

    public String getFor() {
        return cFor;
    }

    public void setFor(String cFor) {
        this.cFor = cFor;
    }

    public float getImp() {
        return dImp;
    }

    public void setImp(float dImp) {
        this.dImp = dImp;
    }

    public int getVto() {
        return iVto;
    }

    public void setVto(int iVto) {
        this.iVto = iVto;
    }

    public float getDeb() {
        return dDeb;
    }

    public void setDeb(float dDeb) {
        this.dDeb = dDeb;
    }

    public float getHab() {
        return dHab;
    }

    public void setHab(float dHab) {
        this.dHab = dHab;
    }

    public String getFevto() {
        return cFevto;
    }

    public void setFevto(String cFevto) {
        this.cFevto = cFevto;
    }

    public String getFedoc() {
        return cFedoc;
    }

    public void setFedoc(String cFedoc) {
        this.cFedoc = cFedoc;
    }

    public int getAge() {
        return iAge;
    }

    public void setAge(int iAge) {
        this.iAge = iAge;
    }

    public String getDos() {
        return cDos;
    }

    public void setDos(String cDos) {
        this.cDos = cDos;
    }

    public String getTip() {
        return cTip;
    }

    public void setTip(String cTip) {
        this.cTip = cTip;
    }

    public int getiDevo() {
        return iDevo;
    }

    public void setiDevo(int iDevo) {
        this.iDevo = iDevo;
    }

    public int getiDE() {
        return iDE;
    }

    public void setiDE(int iDE) {
        this.iDE = iDE;
    }

    public int getiDias() {
        return iDias;
    }

    public void setiDias(int iDias) {
        this.iDias = iDias;
    }
    
}
