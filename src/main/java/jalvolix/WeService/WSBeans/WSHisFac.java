/*
 * Carries one record of three strings, two floats and three ints that Android can pass between
 * components as a Parcel. writeToParcel flattens the fields, and the Parcel constructor, reached
 * through CREATOR, rebuilds them by reading back in the same sequence. Both a no-argument and a
 * full constructor exist, so an instance can be made empty and filled by setters or set up in one
 * call.
 */
package jalvolix.WeService.WSBeans;

import android.os.Parcel;
import android.os.Parcelable;

public class WSHisFac implements Parcelable{

    public WSHisFac() {
    }

    private String pcNum;
    private String pcFea;
    private String pcSer;
    private float pdImp; //Total importe
    private float pdNum;
    private int piEje;
    private int piTer;
    private int piCen;

    public WSHisFac(String pcNum, String pcFea, String pcSer, float pdImp, float pdNum, int piEje, int piTer, int piCen) {
        this.pcNum = pcNum;
        this.pcFea = pcFea;
        this.pcSer = pcSer;
        this.pdImp = pdImp;
        this.pdNum = pdNum;
        this.piEje = piEje;
        this.piTer = piTer;
        this.piCen = piCen;
    }

    /**
     * Reads strictly by position: strings pcNum, pcFea, pcSer, then floats pdImp, pdNum, then ints
     * piEje, piTer, piCen, matching writeToParcel; adding or reordering a field on one side only
     * makes every later value come from the wrong slot.
     */
    protected WSHisFac(Parcel in) {
        pcNum = in.readString();
        pcFea = in.readString();
        pcSer = in.readString();
        pdImp = in.readFloat();
        pdNum = in.readFloat();
        piEje = in.readInt();
        piTer = in.readInt();
        piCen = in.readInt();
    }

    /**
     * Android locates this static field by name to unmarshal the class; newArray only allocates,
     * so its slots stay null until filled.
     */
    public static final Creator<WSHisFac> CREATOR = new Creator<WSHisFac>() {
        @Override
        public WSHisFac createFromParcel(Parcel in) {
            return new WSHisFac(in);
        }

        @Override
        public WSHisFac[] newArray(int size) {
            return new WSHisFac[size];
        }
    };

    public String getPcNum() {
        return pcNum;
    }

    public void setPcNum(String pcNum) {
        this.pcNum = pcNum;
    }

    public String getPcFea() {
        return pcFea;
    }

    public void setPcFea(String pcFea) {
        this.pcFea = pcFea;
    }

    public float getPdImp() {
        return pdImp;
    }

    public void setPdImp(float pdImp) {
        this.pdImp = pdImp;
    }

    public String getPcSer() {
        return pcSer;
    }

    public void setPcSer(String pcSer) {
        this.pcSer = pcSer;
    }

    public float getPdNum() {
        return pdNum;
    }

    public void setPdNum(float pdNum) {
        this.pdNum = pdNum;
    }

    public int getPiEje() {
        return piEje;
    }

    public void setPiEje(int piEje) {
        this.piEje = piEje;
    }

    public int getPiTer() {
        return piTer;
    }

    public void setPiTer(int piTer) {
        this.piTer = piTer;
    }

    public int getPiCen() {
        return piCen;
    }

    public void setPiCen(int piCen) {
        this.piCen = piCen;
    }

    /**
     * Zero declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pcNum);
        parcel.writeString(pcFea);
        parcel.writeString(pcSer);
        parcel.writeFloat(pdImp);
        parcel.writeFloat(pdNum);
        parcel.writeInt(piEje);
        parcel.writeInt(piTer);
        parcel.writeInt(piCen);
    }
}
