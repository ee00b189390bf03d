package jalvolix.beans;

/**
 * Holds twelve values for one record, built either from eight of them or from all twelve, and
 * exposes seven through getters, with no setters. Callers can read ArtImtFamNom and ArtImtSubfNom
 * but not ArtImtFam, ArtImtSubf, ArtImtDiv, ArtImtDivNom or ArtImtPredet.
 */
public class ArtTec {

    private int _idImt;
    private String ArtImtCod;
    private int ArtImtPrese;
    private String ArtImtDes;
    private int ArtImtFam;
    private String ArtImtFamNom;
    private int ArtImtSubf;
    private String ArtImtSubfNom;
    private int ArtImtDiv;
    private String ArtImtDivNom;
    private String ArtImtPredet;
    private String ArtImtFich;

    /**
     * Leaves ArtImtDes, ArtImtFamNom, ArtImtSubfNom and ArtImtDivNom null. ArtImtFam, ArtImtSubf
     * and ArtImtDiv arrive as three adjacent ints, so swapping two of them compiles silently.
     */
    public ArtTec(int _idImt, String ArtImtCod, int ArtImtPrese, int ArtImtFam, int ArtImtSubf, int ArtImtDiv,
            String ArtImtPredet, String ArtImtFich) {
        this._idImt = _idImt;
        this.ArtImtCod = ArtImtCod;
        this.ArtImtPrese = ArtImtPrese;
        this.ArtImtFam = ArtImtFam;
        this.ArtImtSubf = ArtImtSubf;
        this.ArtImtDiv = ArtImtDiv;
        this.ArtImtPredet = ArtImtPredet;
        this.ArtImtFich = ArtImtFich;
    }

    /**
     * Each int is followed by its name String (ArtImtFam then ArtImtFamNom, and so on), so the int
     * order differs from the short constructor's run of three ints.
     */
    public ArtTec(int _idImt, String ArtImtCod, int ArtImtPrese, String ArtImtDes, int ArtImtFam,
            String ArtImtFamNom, int ArtImtSubf, String ArtImtSubfNom, int ArtImtDiv, String ArtImtDivNom,
            String ArtImtPredet, String ArtImtFich) {
        this._idImt = _idImt;
        this.ArtImtCod = ArtImtCod;
        this.ArtImtPrese = ArtImtPrese;
        this.ArtImtDes = ArtImtDes;
        this.ArtImtFam = ArtImtFam;
        this.ArtImtFamNom = ArtImtFamNom;
        this.ArtImtSubf = ArtImtSubf;
        this.ArtImtSubfNom = ArtImtSubfNom;
        this.ArtImtDiv = ArtImtDiv;
        this.ArtImtDivNom = ArtImtDivNom;
        this.ArtImtPredet = ArtImtPredet;
        this.ArtImtFich = ArtImtFich;
    }

    public int get_idImt() {
        return _idImt;
    }

    public String getArtImtCod() {
        return ArtImtCod;
    }

    public int getArtImtPrese() {
        return ArtImtPrese;
    }

    /**
     * Returns null for an instance built with the eight-argument constructor, as do
     * getArtImtFamNom and getArtImtSubfNom, so callers displaying these must handle null.
     */
    public String getArtImtDes() {
        return ArtImtDes;
    }

    public String getArtImtFamNom() {
        return ArtImtFamNom;
    }

    public String getArtImtSubfNom() {
        return ArtImtSubfNom;
    }

    public String getArtImtFich() {
        return ArtImtFich;
    }
}
