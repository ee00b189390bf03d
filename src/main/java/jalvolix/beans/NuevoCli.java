/*
 * Holds forty-two private fields for one record, filled by one of two constructors and read
 * through getters; no setter exists, so an object never changes after it is built. The
 * thirty-six-argument constructor leaves iNCliEje, cNCliSerie, iNCliCentro, iNCliTermi,
 * dNCliNumero and cNCliFechaAlta at 0, 0.0f or null. The forty-two-argument constructor sets every
 * field. The two take the shared values in different orders, so code that moves from one to the
 * other must reorder its arguments.
 */
package jalvolix.beans;

public class NuevoCli {

    private int iNCli_Ind;
    private String cNCliPed;
    private int iNCliEje;
    private String cNCliSerie;
    private int iNCliCentro;
    private int iNCliTermi;
    /**
     * As a float, dNCliNumero holds whole numbers exactly only up to 16,777,216 (2^24), so
     * 16,777,217 reads back as 16,777,216. It stays 0.0f when the thirty-six-argument constructor
     * is used.
     */
    private float dNCliNumero;
    private String cNCliCod;
    private int iNCliDE;
    /**
     * The String fields are stored as passed, without trimming or null checks, so their getters
     * can return null or padded text.
     */
    private String cNCliNomFis;
    private String cNCliNomCom;
    private String cNCliPers;
    private String cNCliCif;
    private String cNCliSig;
    private String cNCliNum;
    private String cNCliDom;
    private String cNCliCodPos;
    private String cNCliPob;
    private String cNCliProv;
    private String cNCliTf1;
    private String cNCliEmail;
    /**
     * iNCliRegFis through iNCliRutMov are six consecutive int parameters in both constructors, so
     * a swap among them compiles and goes unnoticed.
     */
    private int iNCliRegFis;
    private int iNCliTarifa;
    private int iNCliTipoFac;
    private int iNCliEstable;
    private int iNCliRutRepa;
    private int iNCliRutMov;
    private String cNCliDias;
    private String cNCliFreq;
    /**
     * dNCliGPSLatEnt and dNCliGPSLonEnt are floats: near 40 the gap between neighbouring floats is
     * 2^-18, about 0.0000038, so any finer digits passed in are rounded away.
     */
    private float dNCliGPSLatEnt;
    private float dNCliGPSLonEnt;
    /**
     * cNCliMAper, cNCliMCier, cNCliTAper and cNCliTCier are four Strings in a row in both
     * constructors; only their order decides which field each value lands in.
     */
    private String cNCliMAper;
    private String cNCliMCier;
    private String cNCliTAper;
    private String cNCliTCier;
    private String cNCliMotivo;
    private String cNCliCodBaja;
    private int iNCliDEBaja;
    /**
     * Set only by the forty-two-argument constructor; the other constructor leaves it null.
     */
    private String cNCliFechaAlta;
    private String cNCliCheck;
    /**
     * iNCliAge is read through getcNCliAge, which returns this int.
     */
    private int iNCliAge;
    private int iNCliForPago;

    /**
     * Takes cNCliCod, iNCliDE, cNCliCheck, iNCliAge, iNCliForPago and cNCliPed at the end, after
     * iNCliDEBaja. The other constructor takes cNCliPed second and cNCliCod right after
     * dNCliNumero. Many neighbouring parameters are String, so a misplaced one still compiles and
     * fills the wrong field.
     */
    public NuevoCli(int iNCli_Ind, String cNCliNomFis, String cNCliNomCom, String cNCliPers, String cNCliCif,
            String cNCliSig, String cNCliNum, String cNCliDom, String cNCliCodPos, String cNCliPob,
            String cNCliProv, String cNCliTf1, String cNCliEmail, int iNCliRegFis, int iNCliTarifa,
            int iNCliTipoFac, int iNCliEstable, int iNCliRutRepa, int iNCliRutMov, String cNCliDias,
            String cNCliFreq, float dNCliGPSLatEnt, float dNCliGPSLonEnt, String cNCliMAper,
            String cNCliMCier, String cNCliTAper, String cNCliTCier, String cNCliMotivo, String cNCliCodBaja,
            int iNCliDEBaja, String cNCliCod, int iNCliDE, String cNCliCheck, int iNCliAge, int iNCliForPago,
            String cNCliPed) {
        this.iNCli_Ind = iNCli_Ind;
        this.cNCliNomFis = cNCliNomFis;
        this.cNCliNomCom = cNCliNomCom;
        this.cNCliPers = cNCliPers;
        this.cNCliCif = cNCliCif;
        this.cNCliSig = cNCliSig;
        this.cNCliNum = cNCliNum;
        this.cNCliDom = cNCliDom;
        this.cNCliCodPos = cNCliCodPos;
        this.cNCliPob = cNCliPob;
        this.cNCliProv = cNCliProv;
        this.cNCliTf1 = cNCliTf1;
        this.cNCliEmail = cNCliEmail;
        this.iNCliRegFis = iNCliRegFis;
        this.iNCliTarifa = iNCliTarifa;
        this.iNCliTipoFac = iNCliTipoFac;
        this.iNCliEstable = iNCliEstable;
        this.iNCliRutRepa = iNCliRutRepa;
        this.iNCliRutMov = iNCliRutMov;
        this.cNCliDias = cNCliDias;
        this.cNCliFreq = cNCliFreq;
        this.dNCliGPSLatEnt = dNCliGPSLatEnt;
        this.dNCliGPSLonEnt = dNCliGPSLonEnt;
        this.cNCliMAper = cNCliMAper;
        this.cNCliMCier = cNCliMCier;
        this.cNCliTAper = cNCliTAper;
        this.cNCliTCier = cNCliTCier;
        this.cNCliMotivo = cNCliMotivo;
        this.cNCliCodBaja = cNCliCodBaja;
        this.iNCliDEBaja = iNCliDEBaja;
        this.cNCliCod = cNCliCod;
        this.iNCliDE = iNCliDE;
        this.cNCliCheck = cNCliCheck;
        this.iNCliAge = iNCliAge;
        this.iNCliForPago = iNCliForPago;
        this.cNCliPed = cNCliPed;
    }

    /**
     * Sets all forty-two fields, and its parameter order follows the field declarations one for
     * one, from iNCli_Ind down to iNCliForPago.
     */
    public NuevoCli(int iNCli_Ind, String cNCliPed, int iNCliEje, String cNCliSerie, int iNCliCentro,
            int iNCliTermi, float dNCliNumero, String cNCliCod, int iNCliDE, String cNCliNomFis,
            String cNCliNomCom, String cNCliPers, String cNCliCif, String cNCliSig, String cNCliNum,
            String cNCliDom, String cNCliCodPos, String cNCliPob, String cNCliProv, String cNCliTf1,
            String cNCliEmail, int iNCliRegFis, int iNCliTarifa, int iNCliTipoFac, int iNCliEstable,
            int iNCliRutRepa, int iNCliRutMov, String cNCliDias, String cNCliFreq, float dNCliGPSLatEnt,
            float dNCliGPSLonEnt, String cNCliMAper, String cNCliMCier, String cNCliTAper, String cNCliTCier,
            String cNCliMotivo, String cNCliCodBaja, int iNCliDEBaja, String cNCliFechaAlta,
            String cNCliCheck, int iNCliAge, int iNCliForPago) {
        this.iNCli_Ind = iNCli_Ind;
        this.cNCliPed = cNCliPed;
        this.iNCliEje = iNCliEje;
        this.cNCliSerie = cNCliSerie;
        this.iNCliCentro = iNCliCentro;
        this.iNCliTermi = iNCliTermi;
        this.dNCliNumero = dNCliNumero;
        this.cNCliCod = cNCliCod;
        this.iNCliDE = iNCliDE;
        this.cNCliNomFis = cNCliNomFis;
        this.cNCliNomCom = cNCliNomCom;
        this.cNCliPers = cNCliPers;
        this.cNCliCif = cNCliCif;
        this.cNCliSig = cNCliSig;
        this.cNCliNum = cNCliNum;
        this.cNCliDom = cNCliDom;
        this.cNCliCodPos = cNCliCodPos;
        this.cNCliPob = cNCliPob;
        this.cNCliProv = cNCliProv;
        this.cNCliTf1 = cNCliTf1;
        this.cNCliEmail = cNCliEmail;
        this.iNCliRegFis = iNCliRegFis;
        this.iNCliTarifa = iNCliTarifa;
        this.iNCliTipoFac = iNCliTipoFac;
        this.iNCliEstable = iNCliEstable;
        this.iNCliRutRepa = iNCliRutRepa;
        this.iNCliRutMov = iNCliRutMov;
        this.cNCliDias = cNCliDias;
        this.cNCliFreq = cNCliFreq;
        this.dNCliGPSLatEnt = dNCliGPSLatEnt;
        this.dNCliGPSLonEnt = dNCliGPSLonEnt;
        this.cNCliMAper = cNCliMAper;
        this.cNCliMCier = cNCliMCier;
        this.cNCliTAper = cNCliTAper;
        this.cNCliTCier = cNCliTCier;
        this.cNCliMotivo = cNCliMotivo;
        this.cNCliCodBaja = cNCliCodBaja;
        this.iNCliDEBaja = iNCliDEBaja;
        this.cNCliFechaAlta = cNCliFechaAlta;
        this.cNCliCheck = cNCliCheck;
        this.iNCliAge = iNCliAge;
        this.iNCliForPago = iNCliForPago;
    }

    public int getiNCli_Ind() {
        return iNCli_Ind;
    }

    public String getcNCliPed() {
        return cNCliPed;
    }

    public String getcNCliCod() {
        return cNCliCod;
    }

    public int getiNCliDE() {
        return iNCliDE;
    }

    public String getcNCliNomFis() {
        return cNCliNomFis;
    }

    public String getcNCliNomCom() {
        return cNCliNomCom;
    }

    public String getcNCliPers() {
        return cNCliPers;
    }

    public String getcNCliCif() {
        return cNCliCif;
    }

    public String getcNCliSig() {
        return cNCliSig;
    }

    public String getcNCliNum() {
        return cNCliNum;
    }

    public String getcNCliDom() {
        return cNCliDom;
    }

    public String getcNCliCodPos() {
        return cNCliCodPos;
    }

    public String getcNCliPob() {
        return cNCliPob;
    }

    public String getcNCliProv() {
        return cNCliProv;
    }

    public String getcNCliTf1() {
        return cNCliTf1;
    }

    public String getcNCliEmail() {
        return cNCliEmail;
    }

    public int getiNCliRegFis() {
        return iNCliRegFis;
    }

    public int getiNCliTarifa() {
        return iNCliTarifa;
    }

    public int getiNCliTipoFac() {
        return iNCliTipoFac;
    }

    public int getiNCliEstable() {
        return iNCliEstable;
    }

    public int getiNCliRutMov() {
        return iNCliRutMov;
    }

    public String getcNCliDias() {
        return cNCliDias;
    }

    public String getcNCliFreq() {
        return cNCliFreq;
    }

    /**
     * Returns the float as stored, which was already rounded to float precision at construction.
     */
    public float getdNCliGPSLatEnt() {
        return dNCliGPSLatEnt;
    }

    public float getdNCliGPSLonEnt() {
        return dNCliGPSLonEnt;
    }

    public String getcNCliMAper() {
        return cNCliMAper;
    }

    public String getcNCliMCier() {
        return cNCliMCier;
    }

    public String getcNCliTAper() {
        return cNCliTAper;
    }

    public String getcNCliTCier() {
        return cNCliTCier;
    }

    public String getcNCliMotivo() {
        return cNCliMotivo;
    }

    public String getcNCliCodBaja() {
        return cNCliCodBaja;
    }

    public int getiNCliDEBaja() {
        return iNCliDEBaja;
    }

    public String getcNCliCheck() {
        return cNCliCheck;
    }

    /**
     * Returns the int field iNCliAge; it is the only getter here whose name differs from its
     * field's.
     */
    public int getcNCliAge() {
        return iNCliAge;
    }

    public int getiNCliForPago() {
        return iNCliForPago;
    }
}
