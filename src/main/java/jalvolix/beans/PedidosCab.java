/*
 * Turns one full header row into a read-only object: the constructor receives the row's values in
 * column order, copies values into private fields, and the getters return them unchanged. Some
 * values are stored under shorter names, so a getter does not always carry its parameter's name.
 * fiPedCab_Ind is read with get_id, fcFacPenTRZ with getPenTRZ and fiPedEnviado with getiEnviado.
 * There are no setters, so a header with changed values has to be built again from a full set of
 * arguments.
 */
package jalvolix.beans;

/**
 * Cabecera de un documento (pedido, albaran, factura...) que lee GestorPedCAB con Select * From
 * PedidosCab. Los parametros del constructor llevan el nombre de su columna y siguen el orden de la
 * tabla, sin las columnas 92-93 y 96-101; los _pNN son columnas que la aplicacion no usa. Las
 * posiciones concuerdan con el fichero de envio (FrmComm.ConvertirBDTXT) y su lectura en
 * FrmVerReenvio: nombres en 14-15, financiacion en 27-31 y 83-84, fianza en 35, cobro en 67-68.
 */
public class PedidosCab {

    /**
     * Declared long but filled from the int fiPedCab_Ind, so it only holds int-range values; 42
     * arrives as 42L.
     */
    private long _id;
    private String cPedido;
    private int iEje;
    private String cSerie;
    private int iCentro;
    private int iTermi;
    /**
     * A float: above 16777216 not every whole number fits, so 20000001 is stored as 20000000.
     */
    private float dNumero;
    private String cDos;
    private String cDocDoc;
    private String cTipoDoc;
    private String cCliente;
    private int iDE;
    private String cFecha;
    private String cFechaSum;
    private String cNomFis;
    private String cNomCom;
    private String cNIF;
    private String cPV;
    private int iIvaProm;
    /**
     * dFinPorce, dFinImp, dFinPorIva, dFinCiva and iFinIVA are stored as passed. This class
     * derives none of them from the others, so dFinImp is never recomputed from dFinPorce.
     */
    private float dFinPorce;
    private float dFinImp;
    private int iFinIVA;
    private float dFinPorIva;
    private float dFinCiva;
    private float dFianza;
    /**
     * iAge through iEstab come from seven consecutive int parameters, which the compiler cannot
     * tell apart, so their order in a call must match the column order exactly.
     */
    private int iAge;
    private int iVen;
    private int iTari;
    private int iRutRepa;
    private int iRutMov;
    private int iCanal;
    private int iEstab;
    private String cFacTipologia;
    private int iRegFis;
    private int iTipoCli;
    private String cTR;
    private float dGesFacImp;
    private int iAgencia;
    private int iFide;
    private float dDtoQto;
    private String cTipoPV;
    private String cTipoTR;
    private int iForPago;
    /**
     * cFSigla to cFProv come from a run of String parameters, so a swapped pair still compiles and
     * each value lands in the other's field.
     */
    private String cFSigla;
    private String cFDom;
    private String cFNum;
    private String cFCodPo;
    private String cFPob;
    private String cFProv;
    /**
     * dPagado and dEfec are independent floats; nothing here checks either against the other or
     * against any document total.
     */
    private float dPagado;
    private float dEfec;
    private String cRegFisReq;
    private float dLogImporte;
    private String cProveedor;
    private String cAlbaranNE;
    private String cPedidoNE;
    private String cDirEnt;
    private String cHoraMov;
    private float dFinPorReq;
    private float dFinCreq;
    private String cGesFac;
    private String cFacLog;
    private String cPenTRZ;
    private float dDtoMer;
    /**
     * Filled from fiPedEnviado, the second-to-last constructor argument, and read back with
     * getiEnviado. The int is kept as given with no range check.
     */
    private int iEnviado;

    /**
     * Positions in the column list count from 0, and each parameter with a _pNN suffix sits at
     * position NN. For example, fiPedCab_Ind is 0, fcNomFis 14, fcFac_p16 16 and fdFianza 35, so a
     * call can be checked against the table one index at a time.
     */
    public PedidosCab(int fiPedCab_Ind, String fcPedido, int fiEje, String fcSerie, int fiCentro,
            int fiTermi, float fdNumero, String fcDos, String fcDocDoc, String fcTipoDoc, String fcCliente,
            int fiDE, String fcFecha, String fcFechaSum, String fcNomFis, String fcNomCom, String fcFac_p16,
            String fcNIF, float fdFac_p18, float fdFac_p19, float fdFac_p20, String fcPV, float fdFac_p22,
            float fdFac_p23, float fdFac_p24, float fdFac_p25, int fiIvaProm, float fdFinPorce,
            float fdFinImp, int fiFinIVA, float fdFinPorIva, float fdFinCiva, float fdFac_p32,
            float fdFac_p33, float fdFac_p34, float fdFianza, int fiAge, int fiVen, int fiTari,
            int fiRutRepa, int fiRutMov, int fiCanal, int fiEstab, String fcFacTipologia, int fiRegFis,
            int fiTipoCli, String fcTR, float fdGesFacImp, int fiAgencia, int fiFac_p49, int fiFide,
            float fdDtoQto, String fcTipoPV, String fcTipoTR, int fiForPago, int fiFac_p55, int fiFac_p56,
            int fiFac_p57, String fcFSigla, String fcFDom, String fcFNum, String fcFCodPo, String fcFPob,
            String fcFProv, String fcFac_p64, int fiFac_p65, int fiFac_p66, float fdPagado, float fdEfec,
            String fcRegFisReq, float fdLogImporte, int fiFac_p71, int fiFac_p72, int fiFac_p73,
            int fiFac_p74, float fdFac_p75, float fdFac_p76, String fcProveedor, String fcAlbaranNE,
            String fcPedidoNE, String fcDirEnt, String fcHoraMov, String fcFechaMov, float fdFinPorReq,
            float fdFinCreq, String fcGesFac, String fcFacLog, String fcFac_p87, String fcFac_p88,
            String fcFac_p89, String fcComodin, String fcObs, String fcFacRepYaServida, String fcFacPenTRZ,
            String fcFechaNE, float fdDtoMer, String fcClasesCli, float fdFacAppsMovil, float fdFacTarjeta,
            float fdFacTalon, float fdFacPagare, float fdFacTransferencia, float fdFacPicos,
            float fdFacOtros, String fcFacPagareNum, String fcFacPagaeVto, int fiPedEnviado, String fcTBAI) {
        // The 108 parameters contain long same-typed runs, such as the floats fdFac_p18 to
        // fdFac_p25 around fcPV or the ints fiFac_p71 to fiFac_p74. A shifted argument there still
        // compiles and lands in the wrong field.
        this._id = fiPedCab_Ind;
        this.cPedido = fcPedido;
        this.iEje = fiEje;
        this.cSerie = fcSerie;
        this.iCentro = fiCentro;
        this.iTermi = fiTermi;
        this.dNumero = fdNumero;
        this.cDos = fcDos;
        this.cDocDoc = fcDocDoc;
        this.cTipoDoc = fcTipoDoc;
        this.cCliente = fcCliente;
        this.iDE = fiDE;
        this.cFecha = fcFecha;
        this.cFechaSum = fcFechaSum;
        this.cNomFis = fcNomFis;
        this.cNomCom = fcNomCom;
        this.cNIF = fcNIF;
        this.cPV = fcPV;
        this.iIvaProm = fiIvaProm;
        this.dFinPorce = fdFinPorce;
        this.dFinImp = fdFinImp;
        this.iFinIVA = fiFinIVA;
        this.dFinPorIva = fdFinPorIva;
        this.dFinCiva = fdFinCiva;
        this.dFianza = fdFianza;
        this.iAge = fiAge;
        this.iVen = fiVen;
        this.iTari = fiTari;
        this.iRutRepa = fiRutRepa;
        this.iRutMov = fiRutMov;
        this.iCanal = fiCanal;
        this.iEstab = fiEstab;
        this.cFacTipologia = fcFacTipologia;
        this.iRegFis = fiRegFis;
        this.iTipoCli = fiTipoCli;
        this.cTR = fcTR;
        this.dGesFacImp = fdGesFacImp;
        this.iAgencia = fiAgencia;
        this.iFide = fiFide;
        this.dDtoQto = fdDtoQto;
        this.cTipoPV = fcTipoPV;
        this.cTipoTR = fcTipoTR;
        this.iForPago = fiForPago;
        this.cFSigla = fcFSigla;
        this.cFDom = fcFDom;
        this.cFNum = fcFNum;
        this.cFCodPo = fcFCodPo;
        this.cFPob = fcFPob;
        this.cFProv = fcFProv;
        this.dPagado = fdPagado;
        this.dEfec = fdEfec;
        this.cRegFisReq = fcRegFisReq;
        this.dLogImporte = fdLogImporte;
        this.cProveedor = fcProveedor;
        this.cAlbaranNE = fcAlbaranNE;
        this.cPedidoNE = fcPedidoNE;
        this.cDirEnt = fcDirEnt;
        this.cHoraMov = fcHoraMov;
        this.dFinPorReq = fdFinPorReq;
        this.dFinCreq = fdFinCreq;
        this.cGesFac = fcGesFac;
        this.cFacLog = fcFacLog;
        this.cPenTRZ = fcFacPenTRZ;
        this.dDtoMer = fdDtoMer;
        this.iEnviado = fiPedEnviado;
    }

    /**
     * Returns long, so a caller storing it in an int needs a cast even though the value came in as
     * an int.
     */
    public long get_id() {
        return _id;
    }

    public String getPedido() {
        return cPedido;
    }

    public int getEje() {
        return iEje;
    }

    public String getSerie() {
        return cSerie;
    }

    public int getCentro() {
        return iCentro;
    }

    public int getTermi() {
        return iTermi;
    }

    public float getNumero() {
        return dNumero;
    }

    public String getDos() {
        return cDos;
    }

    public String getDocDoc() {
        return cDocDoc;
    }

    public String getTipoDoc() {
        return cTipoDoc;
    }

    public String getCliente() {
        return cCliente;
    }

    public int getDE() {
        return iDE;
    }

    public String getFecha() {
        return cFecha;
    }

    public String getFechaSum() {
        return cFechaSum;
    }

    public String getNomFis() {
        return cNomFis;
    }

    public String getNomCom() {
        return cNomCom;
    }

    public String getNIF() {
        return cNIF;
    }

    public String getPV() {
        return cPV;
    }

    public int getIvaProm() {
        return iIvaProm;
    }

    public float getFinPorce() {
        return dFinPorce;
    }

    public float getdFinImp() {
        return dFinImp;
    }

    public int getFinIVA() {
        return iFinIVA;
    }

    public float getFinPorIva() {
        return dFinPorIva;
    }

    public float getFinCiva() {
        return dFinCiva;
    }

    public float getFianza() {
        return dFianza;
    }

    public int getAge() {
        return iAge;
    }

    public int getVen() {
        return iVen;
    }

    public int getTari() {
        return iTari;
    }

    public int getRutRepa() {
        return iRutRepa;
    }

    public int getRutMov() {
        return iRutMov;
    }

    public int getCanal() {
        return iCanal;
    }

    public int getEstab() {
        return iEstab;
    }

    public String getFacTipologia() {
        return cFacTipologia;
    }

    public int getRegFis() {
        return iRegFis;
    }

    public int getTipoCli() {
        return iTipoCli;
    }

    public String getTR() {
        return cTR;
    }

    public float getGesFacImp() {
        return dGesFacImp;
    }

    public int getAgencia() {
        return iAgencia;
    }

    public int getFide() {
        return iFide;
    }

    public float getDtoQto() {
        return dDtoQto;
    }

    public String getTipoPV() {
        return cTipoPV;
    }

    public String getTipoTR() {
        return cTipoTR;
    }

    public int getForPago() {
        return iForPago;
    }

    public String getFSigla() {
        return cFSigla;
    }

    public String getFDom() {
        return cFDom;
    }

    public String getFNum() {
        return cFNum;
    }

    public String getFCodPo() {
        return cFCodPo;
    }

    public String getFPob() {
        return cFPob;
    }

    public String getFProv() {
        return cFProv;
    }

    public float getPagado() {
        return dPagado;
    }

    public float getEfec() {
        return dEfec;
    }

    public String getRegFisReq() {
        return cRegFisReq;
    }

    public float getLogImporte() {
        return dLogImporte;
    }

    public String getProveedor() {
        return cProveedor;
    }

    public String getAlbaranNE() {
        return cAlbaranNE;
    }

    public String getPedidoNE() {
        return cPedidoNE;
    }

    public String getcDirEnt() {
        return cDirEnt;
    }

    public String getHoraMov() {
        return cHoraMov;
    }

    public float getFinPorReq() {
        return dFinPorReq;
    }

    public float getFinCreq() {
        return dFinCreq;
    }

    public String getGesFac() {
        return cGesFac;
    }

    public String getFacLog() {
        return cFacLog;
    }

    /**
     * Returns what was passed as fcFacPenTRZ.
     */
    public String getPenTRZ() {
        return cPenTRZ;
    }

    public float getdDtoMer() {
        return dDtoMer;
    }

    public int getiEnviado() {
        return iEnviado;
    }
}
