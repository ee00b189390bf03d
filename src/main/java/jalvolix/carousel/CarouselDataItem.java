package jalvolix.carousel;

/**
 * One article of the carousel: its image file (relative to the image folder), code/presentation,
 * description and the division, family and subfamily names shown in the header.
 */
public class CarouselDataItem {
    private final String m_ImgPath;
    private final long m_Id;
    private final String m_DocText;
    private final String m_DocCodyPres;
    private final String m_NomDivision;
    private final String m_NomFamilia;
    private final String m_NomSubFamilia;

    public CarouselDataItem(String imgPath, long id, String docText, String docCodyPres,
                            String nomDivision, String nomFamilia, String nomSubFamilia) {
        m_ImgPath = imgPath;
        m_Id = id;
        m_DocText = docText;
        m_DocCodyPres = docCodyPres;
        m_NomDivision = nomDivision;
        m_NomFamilia = nomFamilia;
        m_NomSubFamilia = nomSubFamilia;
    }

    public String getImgPath() {
        return m_ImgPath;
    }

    public String getDocText() {
        return m_DocText;
    }

    public String getDocCodyPres() {
        return m_DocCodyPres;
    }

    public String getNomDivision() {
        return m_NomDivision;
    }

    public String getNomFamilia() {
        return m_NomFamilia;
    }

    public String getNomSubFamilia() {
        return m_NomSubFamilia;
    }
}
