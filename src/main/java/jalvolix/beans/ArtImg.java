/*
 * Holds up to eight values, set either all at once or, through the short constructor, with
 * fcArtImgFich alone. Only fiArtImgFam and fcArtImgFich can be read back.
 */
package jalvolix.beans;

public class ArtImg {

    private int fiArtImg_Ind;
    private String fcArtImgCod;
    private int fiArtImgPrese;
    private int fiArtImgFam;
    private int fiArtImgDiv;
    private int fiArtImgSubf;
    private String fcArtImgPredet;
    private String fcArtImgFich;

    /**
     * Leaves every other field at its default, so getFiArtImgFam returns 0 here, the same as a
     * full instance built with fiArtImgFam 0.
     */
    public ArtImg(String fcArtImgFich) {
        this.fcArtImgFich = fcArtImgFich;
    }

    public ArtImg(int fiArtImg_Ind, String fcArtImgCod, int fiArtImgPrese, int fiArtImgFam, int fiArtImgDiv,
            int fiArtImgSubf, String fcArtImgPredet, String fcArtImgFich) {
        this.fiArtImg_Ind = fiArtImg_Ind;
        this.fcArtImgCod = fcArtImgCod;
        this.fiArtImgPrese = fiArtImgPrese;
        this.fiArtImgFam = fiArtImgFam;
        this.fiArtImgDiv = fiArtImgDiv;
        this.fiArtImgSubf = fiArtImgSubf;
        this.fcArtImgPredet = fcArtImgPredet;
        this.fcArtImgFich = fcArtImgFich;
    }

    public int getFiArtImgFam() {
        return fiArtImgFam;
    }

    public String getFcArtImgFich() {
        return fcArtImgFich;
    }
}
