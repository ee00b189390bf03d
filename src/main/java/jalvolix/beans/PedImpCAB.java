/*
 * Carries one document header as a read-only value: the 50-argument constructor copies each
 * argument into the private field of the same name, and the getters return stored values
 * unchanged. With no setters, every field is fixed once the object exists. Changing one value
 * means building a new instance with all 50 arguments again.
 */
package jalvolix.beans;

public class PedImpCAB {

    /**
     * An int, unlike the long id in PedidosCab, so it holds at most 2147483647.
     */
    private int _id;
    private String cPedido;
    private int iEje;
    private String cSerie;
    private int iCentro;
    private int iTermi;
    /**
     * A float holds every whole number only up to 16777216. Past that, 16777217 stored here reads
     * back as 16777216, so two distinct numbers can compare equal.
     */
    private float dNumero;
    private String cDos;
    private String cTipoDoc;
    private String cCliente;
    private int iDE;
    /**
     * Kept as text, as are the other String fields; no parsing or format check happens here.
     */
    private String cFecha;
    private String cNomFis;
    private String cNomCom;
    private String cTacto;
    private String cNIF;
    private String cFacLog;
    private int iLogIva;
    private float dFinPor;
    private int iFinIVA;
    private int iCanal;
    private int iEstab;
    private int iAgencia;
    private int iFide;
    private String cTipologia;
    private int iRegFis;
    private int iRegFisTiva;
    private String cRegFisReq;
    /**
     * dFinPor, dRegFisRete, dDtoQto and dDato48 are float and pass through with no range check, so
     * a negative or very large value is kept as is.
     */
    private float dRegFisRete;
    private int iTari;
    private int iForPago;
    private float dDtoQto;
    private String cTR;
    private String cPV;
    private int iTipoFac;
    private String cFSigla;
    private String cFDom;
    private String cFNum;
    private String cFCodPo;
    private String cFPob;
    private String cFPed;
    private String cFProv;
    private int iIvaProm;
    private int iTipoCli;
    private String cProveedor;
    private String cTipoPV;
    private String cTipoTR;
    private int iVendedor;
    private String cDirEnt;
    private float dDato48;

    /**
     * Each parameter has the same name as its field and shadows it, so every assignment needs
     * this.; without it the parameter would be assigned to itself and the field left at 0, 0.0f or
     * null. Runs such as the Strings cFSigla to cFProv mean a swapped pair still compiles.
     */
    public PedImpCAB(int _id, String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero,
            String cDos, String cTipoDoc, String cCliente, int iDE, String cFecha, String cNomFis,
            String cNomCom, String cTacto, String cNIF, String cFacLog, int iLogIva, float dFinPor,
            int iFinIVA, int iCanal, int iEstab, int iAgencia, int iFide, String cTipologia, int iRegFis,
            int iRegFisTiva, String cRegFisReq, float dRegFisRete, int iTari, int iForPago, float dDtoQto,
            String cTR, String cPV, int iTipoFac, String cFSigla, String cFDom, String cFNum, String cFCodPo,
            String cFPob, String cFPed, String cFProv, int iIvaProm, int iTipoCli, String cProveedor,
            String cTipoPV, String cTipoTR, int iVendedor, String cDirEnt, float dDato48) {
        this._id = _id;
        this.cPedido = cPedido;
        this.iEje = iEje;
        this.cSerie = cSerie;
        this.iCentro = iCentro;
        this.iTermi = iTermi;
        this.dNumero = dNumero;
        this.cDos = cDos;
        this.cTipoDoc = cTipoDoc;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cFecha = cFecha;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cTacto = cTacto;
        this.cNIF = cNIF;
        this.cFacLog = cFacLog;
        this.iLogIva = iLogIva;
        this.dFinPor = dFinPor;
        this.iFinIVA = iFinIVA;
        this.iCanal = iCanal;
        this.iEstab = iEstab;
        this.iAgencia = iAgencia;
        this.iFide = iFide;
        this.cTipologia = cTipologia;
        this.iRegFis = iRegFis;
        this.iRegFisTiva = iRegFisTiva;
        this.cRegFisReq = cRegFisReq;
        this.dRegFisRete = dRegFisRete;
        this.iTari = iTari;
        this.iForPago = iForPago;
        this.dDtoQto = dDtoQto;
        this.cTR = cTR;
        this.cPV = cPV;
        this.iTipoFac = iTipoFac;
        this.cFSigla = cFSigla;
        this.cFDom = cFDom;
        this.cFNum = cFNum;
        this.cFCodPo = cFCodPo;
        this.cFPob = cFPob;
        this.cFPed = cFPed;
        this.cFProv = cFProv;
        this.iIvaProm = iIvaProm;
        this.iTipoCli = iTipoCli;
        this.cProveedor = cProveedor;
        this.cTipoPV = cTipoPV;
        this.cTipoTR = cTipoTR;
        this.iVendedor = iVendedor;
        this.cDirEnt = cDirEnt;
        this.dDato48 = dDato48;
    }

    public int get_id() {
        return _id;
    }

    public String getcPedido() {
        return cPedido;
    }

    public int getiEje() {
        return iEje;
    }

    public String getcSerie() {
        return cSerie;
    }

    public int getiCentro() {
        return iCentro;
    }

    public int getiTermi() {
        return iTermi;
    }

    public float getdNumero() {
        return dNumero;
    }

    public String getcDos() {
        return cDos;
    }

    public String getcTipoDoc() {
        return cTipoDoc;
    }

    public String getcCliente() {
        return cCliente;
    }

    public int getiDE() {
        return iDE;
    }

    public String getcNomFis() {
        return cNomFis;
    }

    public String getcNomCom() {
        return cNomCom;
    }

    public int getiTipoCli() {
        return iTipoCli;
    }

    public String getcProveedor() {
        return cProveedor;
    }

    public String getcDirEnt() {
        return cDirEnt;
    }
}
