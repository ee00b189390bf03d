/*
 * Holds one client record as a serializable bean: identity and names, address, commercial and
 * billing terms, payment days, risk limits and amounts, GPS coordinates and morning and afternoon
 * opening and closing times. Values arrive through one of several constructors that fill different
 * subsets of fields, or through the setters, and come back unchanged from the getters. Fields that
 * no constructor sets keep Java defaults (0, 0.0f or null). Most String getters turn a null field
 * into "", but the getters from the opening and closing times onwards return the field as stored,
 * so they can return null.
 */
package jalvolix.beans;

import java.io.Serializable;

public class Cliente implements Serializable {

	/**
	 * Java serialization compares this value when reading a stream, so keeping it at 1L lets older
	 * streams load after fields change; fields missing from such a stream are read back with their
	 * default values.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Internal numeric key, kept apart from the client code cCod; the constructor that takes only
	 * code, DE and names never sets it, so it stays 0 there.
	 */
	private int _id;
	private String cCod; // Identificador del cliente 
	private int iDE;
	private String cNomFis;
	private String cNomCom;
	private String cPersona;
	private String cCif;
	private String cSigla;
	private String cNumero;
	private String cDomicilio;
	private String cCodPos; //Codigo postal
	private String cPobla; //Poblacion
	private String cProvincia; //Provincia
	private String cPedania; //Pedania
	
	private int iTarifa; 
	private int iZona;
	private int iEstab;
	private int iCanal;
	private int iFideliza;
	/**
	 * Read back through getTipologia, which returns "" when this is null.
	 */
	private String cTipologia;
	private int iTipoCli;
	private int iForPago;
	
	/**
	 * Set only by the two long constructors or by setDto and setDtoDos; the class applies neither
	 * discount to any amount.
	 */
	private float dDto;
	private float dDtoDOS;
	
	private String cTelefono1;
	private String cTelefono2;
	
	private int iTipoFac;
	private int iDiaPago1;
	private int iDiaPago2;
	private int iDiaPago3;
	/**
	 * No constructor assigns cDiasRep or cDiasCer; they are filled only through their setters, and
	 * their getters return null until then.
	 */
	private String cDiasRep;
	private String cDiasCer;
    private String cVarSW; //Si es necesario o no actualizar el cliente
    
    private float dFinan;
    private float dFinanDOS;
    private int iRegimen;
    private int iTabNego;
    private int iAgencia;
    
    /**
     * Read through getRieCero, which maps null to "".
     */
    private String cRiesCero;
    private float dRiesgo;
    private float dRiesAcum;
    private int iMaxDias;
    private int iMaxDocu;
    private int iMaxDocuDOS;
    private float dMaxImp;
    
    private int iRieDocAcum; //Riesgo documentos acumulados afectos al riesgo del cliente
    private String cRieAutCla; //Riesgo autorizado por tipología cliente
    /**
     * Both risk dates are held as plain strings, unparsed; getRieDeFec and getRieHaFec return ""
     * when they are null.
     */
    private String cRieDeFec; //Fecha desde del riesgo autorizado por tipología de cliente
    private String cRieHaFec; //Fecha hasta del riesgo autorizado por tipología de cliente
    
    private String cSitu; //Situación del cliente
    private int iTabSuge; //Tabla de sugerencias del cliente
    private String cPromInt; //Si tiene promoción internet en vigor
    
    /**
     * These amounts are stored exactly as passed in; nothing in the class adds them up or derives
     * the excess values below from them.
     */
    private float dRieSal; //Importe del saldo del cliente
    private float dRieAlb; //Importe de los albaranes afectos al cliente
    private float dRieRec; //Importe de los recibos afectos al cliente
    private float dRiePed; //Importe de los pedidos afectos al cliente
    private float dRieD; //Exceso de riesgo detallado por cliente
    private float dRieDAlb; //Exceso de riesgo por albaranes pendientes por cliente
    private float dRieDPed; //Exceso de riesgo por pedidos pendientes por cliente
    private float dRiePCD; //Exceso de riesgo por pedidos con peticion de despacho de cliente
    
    // Geolocalizacion

    private float dGPSLatFis;
    /**
     * All six coordinates default to 0.0f when the chosen constructor does not take them, so a
     * stored 0 looks the same as a value that was never set.
     */
    private float dGPSLonFis;
    private float dGPSLatPos;
    private float dGPSLonPos;
    private float dGPSLatEnt;
    private float dGPSLonEnt;
    
    //Mañanas y tardes
    
    private String cMAper;
    /**
     * The four time strings are assigned only by the longest constructor or by their setters.
     */
    private String cMCier;
    private String cTAper;
    private String cTCier;
    
    //Descuento con merma pronto pago
    private float dCliDtoMer;
	/**
	 * Like dCliDtoMer, set only by the longest constructor or its setter; getcCliAvisoRies returns
	 * it without a null check.
	 */
	private String cCliAvisoRies;
	//Métodos
	
	public Cliente(){
		
		}
	
	/**
	 * Positional constructor for most of the record, called with the DB-style parameter names; it
	 * leaves the opening and closing times, dCliDtoMer, cCliAvisoRies, cDiasRep and cDiasCer
	 * unset. Long runs of float and int parameters sit side by side (for example dRieSal, dRieAlb,
	 * dRieRec, dRiePed), so swapped arguments compile without error and store values in the wrong
	 * fields.
	 */
	public Cliente(int _id,String cCliCod,int iCliDE,String cCliNomFis,String cCliNomCom,String cCliPers,String cCliCif,String cCliSig,String cCliNum,String cCliDom,String cCliCodPos,String cCliPob,String cCliProv,String cCliPed,
			int iCliTar,int iCliZon,int iCliEstab,int iCliCan,int iCliFide,String cCliTplg,int iCliTipo,int iCliFPag,float dCliDto,float dCliDtoDos,String cCliTf1,String cCliTlf2,
			int iCliTipFac,int iCliDPag1,int iCliDPag2,int iCliDPag3,String cCliVarSW,float dCliFin,float dCliFinDos,int iCliRegimen,int iCliTabNego,int iCliAgencia,String cCliRieCero,
			float dRiesgo,float dCliRiesAcum,int iCliMaxDias,int iCliMaxDoc,int iCliMaxDocDos,float dCliMaxImp,int iRieDocAcum,String cRieAutCla,String cRieDeFec,String cRieHaFec,String cCliSiTu,int iCliTabSuge,String cCliPromInt,
			float dRieSal,float dRieAlb,float dRieRec,float dRiePed,float dRieD,float dRieDAlb,float dRieDPed,float dRiePCD,float dGPSLatF,float dGPSLonF,float dGPSLatP,float dGPSLonP,float dGPSLatE,float dGPSLonE){
		
		this._id=_id;
		
		this.cCod=cCliCod;
		this.iDE=iCliDE;
		this.cNomFis=cCliNomFis;
		this.cNomCom=cCliNomCom;
		this.cPersona=cCliPers;
		this.cCif=cCliCif;
		this.cSigla=cCliSig;
		this.cNumero=cCliNum;
		this.cDomicilio=cCliDom;
		this.cCodPos=cCliCodPos;
		this.cPobla=cCliPob;
		this.cProvincia=cCliProv;
		this.cPedania=cCliPed;
		
		this.iTarifa=iCliTar;
		this.iZona=iCliZon;
		this.iEstab=iCliEstab;
		this.iCanal=iCliCan;
		this.iFideliza=iCliFide;
		this.cTipologia=cCliTplg;
		this.iTipoCli=iCliTipo;
		this.iForPago=iCliFPag;
		
		this.dDto=dCliDto;
		this.dDtoDOS=dCliDtoDos;
		
		this.cTelefono1=cCliTf1;
		this.cTelefono2=cCliTlf2;
		
		this.iTipoFac=iCliTipFac;
		this.iDiaPago1=iCliDPag1;
		this.iDiaPago2=iCliDPag2;
		this.iDiaPago3=iCliDPag3;
		this.cVarSW=cCliVarSW;
		
		this.dFinan=dCliFin;
		this.dFinanDOS=dCliFinDos;
		
		this.iRegimen=iCliRegimen;
		this.iTabNego=iCliTabNego;
		this.iAgencia=iCliAgencia;
		
		this.cRiesCero=cCliRieCero;
		this.dRiesgo=dRiesgo;
		this.dRiesAcum=dCliRiesAcum;
		this.iMaxDias=iCliMaxDias;
		this.iMaxDocu=iCliMaxDoc;
		this.iMaxDocuDOS=iCliMaxDocDos;
		this.dMaxImp=dCliMaxImp;
		this.iRieDocAcum=iRieDocAcum;
		this.cRieAutCla=cRieAutCla;
		this.cRieDeFec=cRieDeFec;
		this.cRieHaFec=cRieHaFec;
		
		this.cSitu=cCliSiTu;
		this.iTabSuge=iCliTabSuge;
		this.cPromInt=cCliPromInt;
		this.dRieSal=dRieSal;
		this.dRieAlb=dRieAlb;
		this.dRieRec=dRieRec;
		this.dRiePed=dRiePed;
		this.dRieD=dRieD;
		this.dRieDAlb=dRieDAlb;
		this.dRieDPed=dRieDPed;
		this.dRiePCD=dRiePCD;
		
		this.dGPSLatFis=dGPSLatF;
		this.dGPSLonFis=dGPSLonF;
		this.dGPSLatPos=dGPSLatP;
		this.dGPSLonPos=dGPSLonP;
		this.dGPSLatEnt=dGPSLatE;
		this.dGPSLonEnt=dGPSLonE;
		
		}
	
	/**
	 * The widest constructor: the same fields as the one above, plus the four opening and closing
	 * times, dCliDtoMer and cCliAvisoRies. cDiasRep and cDiasCer are still left null. The explicit
	 * super() only calls Object's constructor and changes nothing.
	 */
	public Cliente(int _id, String cCod, int iDE, String cNomFis,
			String cNomCom, String cPersona, String cCif, String cSigla,
			String cNumero, String cDomicilio, String cCodPos, String cPobla,
			String cProvincia, String cPedania, int iTarifa, int iZona,
			int iEstab, int iCanal, int iFideliza, String cTipologia,
			int iTipoCli, int iForPago, float dDto, float dDtoDOS,
			String cTelefono1, String cTelefono2, int iTipoFac, int iDiaPago1,
			int iDiaPago2, int iDiaPago3, String cVarSW, float dFinan,
			float dFinanDOS, int iRegimen, int iTabNego, int iAgencia,
			String cRiesCero, float dRiesgo, float dRiesAcum, int iMaxDias,
			int iMaxDocu, int iMaxDocuDOS, float dMaxImp, int iRieDocAcum,
			String cRieAutCla, String cRieDeFec, String cRieHaFec, String cSitu,
			int iTabSuge, String cPromInt, float dRieSal, float dRieAlb,
			float dRieRec, float dRiePed, float dRieD, float dRieDAlb,
			float dRieDPed, float dRiePCD, float dGPSLatFis, float dGPSLonFis,
			float dGPSLatPos, float dGPSLonPos, float dGPSLatEnt, float dGPSLonEnt,
			String cMAper, String cMCier, String cTAper, String cTCier, float dCliDtoMer, String cCliAvisoRies) {
		super();

		this._id=_id;
		
		this.cCod = cCod;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cPersona = cPersona;
		this.cCif = cCif;
		this.cSigla = cSigla;
		this.cNumero = cNumero;
		this.cDomicilio = cDomicilio;
		this.cCodPos = cCodPos;
		this.cPobla = cPobla;
		this.cProvincia = cProvincia;
		this.cPedania = cPedania;
		this.iTarifa = iTarifa;
		this.iZona = iZona;
		this.iEstab = iEstab;
		this.iCanal = iCanal;
		this.iFideliza = iFideliza;
		this.cTipologia = cTipologia;
		this.iTipoCli = iTipoCli;
		this.iForPago = iForPago;
		this.dDto = dDto;
		this.dDtoDOS = dDtoDOS;
		this.cTelefono1 = cTelefono1;
		this.cTelefono2 = cTelefono2;
		this.iTipoFac = iTipoFac;
		this.iDiaPago1 = iDiaPago1;
		this.iDiaPago2 = iDiaPago2;
		this.iDiaPago3 = iDiaPago3;
		this.cVarSW = cVarSW;
		this.dFinan = dFinan;
		this.dFinanDOS = dFinanDOS;
		this.iRegimen = iRegimen;
		this.iTabNego = iTabNego;
		this.iAgencia = iAgencia;
		this.cRiesCero = cRiesCero;
		this.dRiesgo = dRiesgo;
		this.dRiesAcum = dRiesAcum;
		this.iMaxDias = iMaxDias;
		this.iMaxDocu = iMaxDocu;
		this.iMaxDocuDOS = iMaxDocuDOS;
		this.dMaxImp = dMaxImp;
		this.iRieDocAcum = iRieDocAcum;
		this.cRieAutCla = cRieAutCla;
		this.cRieDeFec = cRieDeFec;
		this.cRieHaFec = cRieHaFec;
		this.cSitu = cSitu;
		this.iTabSuge = iTabSuge;
		this.cPromInt = cPromInt;
		this.dRieSal = dRieSal;
		this.dRieAlb = dRieAlb;
		this.dRieRec = dRieRec;
		this.dRiePed = dRiePed;
		this.dRieD = dRieD;
		this.dRieDAlb = dRieDAlb;
		this.dRieDPed = dRieDPed;
		this.dRiePCD = dRiePCD;
		this.dGPSLatFis = dGPSLatFis;
		this.dGPSLonFis = dGPSLonFis;
		this.dGPSLatPos = dGPSLatPos;
		this.dGPSLonPos = dGPSLonPos;
		this.dGPSLatEnt = dGPSLatEnt;
		this.dGPSLonEnt = dGPSLonEnt;
		this.cMAper = cMAper;
		this.cMCier = cMCier;
		this.cTAper = cTAper;
		this.cTCier = cTCier;		
		
		this.dCliDtoMer = dCliDtoMer;
		this.cCliAvisoRies = cCliAvisoRies;
	}
	
	/**
	 * Short form for list views: sets id, code, DE, both names, sigla, number and address. The
	 * parameter cDominio is stored into cDomicilio. cPersona and cCif stay null, so getPersona and
	 * getCif return "".
	 */
	public Cliente(int _id, String cCod,int iDE,String cNomFis,String cNomCom,String cSigla,String cNumero,String cDominio){
		
		this._id = _id;
		this.cCod = cCod;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cSigla = cSigla;
		this.cNumero = cNumero;
		this.cDomicilio = cDominio;
	}
	
	/**
	 * Builds a client with no _id, so get_id returns 0. Every other field keeps its default; for
	 * example getTarifa gives 0 and getPoblacion gives "".
	 */
	public Cliente(String cCod,int iDE, String cNomFis,String cNomCom){
		this.cCod = cCod;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
	}
	
	/**
	 * Same as the eight-argument form above, but it also sets cPersona and cCif.
	 */
	public Cliente(int _id,String cCliCod,int iCliDE,String cCliNomFis,String cCliNomCom,String cCliPers,String cCliCif,String cCliSig,String cCliNum,String cCliDom){
		
		this._id=_id;
		
		this.cCod=cCliCod;
		this.iDE=iCliDE;
		this.cNomFis=cCliNomFis;
		this.cNomCom=cCliNomCom;
		this.cPersona=cCliPers;
		this.cCif=cCliCif;
		this.cSigla=cCliSig;
		this.cNumero=cCliNum;
		this.cDomicilio=cCliDom;
	}
	/**
	 * Minimal form that carries only the keys. A call such as new Cliente(5, "C1", 2) leaves
	 * getNomFis returning "" and getRiesgo returning 0.0f.
	 */
	public Cliente(int _id,String cCod,int iDE){
		
		this._id=_id;
		this.cCod=cCod;
		this.iDE=iDE;
	}
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Null is replaced by "" so callers can concatenate or compare without a null check.
	 * setCodigo(null) followed by getCodigo() gives "", not null.
	 */
	public String getCodigo(){
		if (cCod == null)
			return "";
		else
			return cCod;
	}
	
	/**
	 * Accepts null; only the getter hides it.
	 */
	public void setCodigo(String cCodigo){
		this.cCod = cCodigo;
	}
	
	public int getDE(){
		return iDE;
	}
	
	public void setDE(int iCliDE){
		this.iDE = iCliDE;
	}
	
	/**
	 * The same null-to-"" rule holds for each String getter from here through getPromInt.
	 */
	public String getNomFis(){
		if (cNomFis == null)
			return "";
		else
			return cNomFis;
	}
	
	public void setNomFis(String cNombreFis){
		this.cNomFis = cNombreFis;
	}
	
	public String getNomCom(){
		if (cNomCom == null)
			return "";
		else
			return cNomCom;
	}
	
	public void setNomCom(String cNombreCom){
		this.cNomCom = cNombreCom;
	}
	
	public String getPersona(){
		if (cPersona == null)
			return "";
		else
			return cPersona;
	}
	
	public void setPersona(String cCliPersona){
		this.cPersona = cCliPersona;
	}
	
	public String getCif(){
		if (cCif == null)
			return "";
		else
			return cCif;
	}
	
	public void setCif(String cCliCif){
		this.cCif = cCliCif;
	}
	
	public String getSigla(){
		if (cSigla == null)
			return "";
		else
			return cSigla;
	}
	
	public void setSigla(String cCliSigla){
		this.cSigla = cCliSigla;
	}
	
	public String getNumero(){
		if (cNumero == null)
			return "";
		else
			return cNumero;
	}
	
	public void setNumero(String cCliNumero){
		this.cNumero = cCliNumero;
	}
	
	public String getDomicilio(){
		if (cDomicilio == null)
			return "";
		else
			return cDomicilio;
	}
	
	public void setDomicilio(String cCliDom){
		this.cDomicilio = cCliDom;
	}
	
	public String getCodPos(){
		if (cCodPos == null)
			return "";
		else
			return cCodPos;
	}
	
	public void setCodPos(String cCliCodPos){
		this.cCodPos = cCliCodPos;
	}
	
	public String getPoblacion(){
		if (cPobla == null)
			return "";
		else
			return cPobla;
	}
	
	public void setPoblacion(String cCliPobla){
		this.cPobla = cCliPobla;
	}
	
	public String getProvincia(){
		if (cProvincia == null)
			return "";
		else
			return cProvincia;
	}
	
	public void setProvincia(String cCliProv){
		this.cProvincia = cCliProv;
	}
	
	public String getPedania(){
		if (cPedania == null)
			return "";
		else
			return cPedania;
	}
	
	public void setPedania(String cCliPed){
		this.cPedania = cCliPed;
	}
	
	public int getTarifa(){
		return iTarifa;
	}
	
	public void setTarifa(int iCliTar){
		this.iTarifa = iCliTar;
	}
	
	public int getZona(){
		return iZona;
	}
	
	public void setZona(int iCliZon){
		this.iZona = iCliZon;
	}
	
	public int getEstab(){
		return iEstab;
	}
	
	public void setEstab(int iCliEstab){
		this.iEstab = iCliEstab;
	}
	
	public int getCanal(){
		return iCanal;
	}
	
	public void setCanal(int iCliCan){
		this.iCanal = iCliCan;
	}
	
	public int getFideliza(){
		return iFideliza;
	}
	
	public void setFideliza(int iCliFide){
		this.iFideliza = iCliFide;
	}
	
	public String getTipologia(){
		if (cTipologia == null)
			return "";
		else
			return cTipologia;
	}
	
	public void setTipologia(String cCliTplg){
		this.cTipologia = cCliTplg;
	}
	
	public int getTipoCli(){
		return iTipoCli;
	}
	
	public void setTipoCli(int iCliTipo){
		this.iTipoCli = iCliTipo;
	}
	
	/**
	 * Getter and setter are named ForPag while the field is iForPago.
	 */
	public int getForPag(){
		return iForPago;
	}
	
	public void setForPag(int iCliFPag){
		this.iForPago = iCliFPag;
	}
	
	public float getDto(){
		return dDto;
	}
	
	public void setDto(float dCliDto){
		this.dDto = dCliDto;
	}

    public float getDtoDos() {
	    return dDtoDOS;
    }

    public void setDtoDos(float dDtoDos) {
	    this.dDtoDOS = dDtoDos;
    }
    
    public String getTelefono1(){
		if (cTelefono1 == null)
			return "";
		else
			return cTelefono1;
	}
	
	public void setTelefono1(String cCliTf1){
		this.cTelefono1 = cCliTf1;
	}
	
	public String getTelefono2(){
		if (cTelefono2 == null)
			return "";
		else
			return cTelefono2;
	}
	
	public void setTelefono2(String cCliTlf2){
		this.cTelefono2 = cCliTlf2;
	}
    
    public int getTipoFac(){
		return iTipoFac;
	}
	
	public void setTipoFac(int iCliTipFac){
		this.iTipoFac = iCliTipFac;
	}
	
	public int getDiaPag1(){
		return iDiaPago1;
	}
	
	public void setDiaPag1(int iCliDPag1){
		this.iDiaPago1 = iCliDPag1;
	}
	
	public int getDiaPag2(){
		return iDiaPago2;
	}
	
	public void setDiaPag2(int iCliDPag2){
		this.iDiaPago2 = iCliDPag2;
	}
	
	public int getDiaPag3(){
		return iDiaPago3;
	}
	
	public void setDiaPag3(int iCliDPag3){
		this.iDiaPago3 = iCliDPag3;
	}
	
	/**
	 * Exposes cVarSW under the name CliSW, with null read back as "".
	 */
	public String getCliSW(){
		if (cVarSW == null)
			return "";
		else
			return cVarSW;
	}
	
	public void setCliSW(String cCliVarSW){
		this.cVarSW = cCliVarSW;
	}
	
	/**
	 * dFinan and dFinanDOS are stored independently; nothing links one to the other.
	 */
	public float getFinan(){
		return dFinan;
	}
	
	public void setFinan(float dCliFin){
		this.dFinan = dCliFin;
	}
	
	 /**
	  * Read and write pair for dFinanDOS, the second financing value set by the two long
	  * constructors.
	  */
	 public float getFinanDos() {
		    return dFinanDOS;
    }

    public void setFinanDos(float dCliFinDos) {
	    this.dFinanDOS = dCliFinDos;
    }
	 
	public int getRegimen(){
		return iRegimen;
	}
	
	public void setRegimen(int iCliRegimen){
		this.iRegimen = iCliRegimen;
	}
	
	public int getTabNego(){
		return iTabNego;
	}
	
	public void setTabNego(int iCliTabNego){
		this.iTabNego = iCliTabNego;
	}
	
	public int getAgencia(){
		return iAgencia;
	}
	
	public void setAgencia(int iCliAgencia){
		this.iAgencia = iCliAgencia;
	}
	
	/**
	 * Accessor name RieCero maps to the field cRiesCero.
	 */
	public String getRieCero(){
		if (cRiesCero == null)
			return "";
		else
			return cRiesCero;
	}
	
	public void setRieCero(String cCliRieCero){
		this.cRiesCero = cCliRieCero;
	}
	
	/**
	 * dRiesgo and dRiesAcum are separate stored values; setting one does not change the other.
	 */
	public float getRiesgo(){
		return dRiesgo;
	}
	
	public void setRiesgo(float dCliRiesgo){
		this.dRiesgo = dCliRiesgo;
	}
	
	public float getRiesAcum(){
		return dRiesAcum;
	}
	
	public void setRiesAcum(float dCliRiesAcum){
		this.dRiesAcum = dCliRiesAcum;
	}
	
	public int getMaxDias(){
		return iMaxDias;
	}
	
	public void setMaxDias(int iCliMaxDias){
		this.iMaxDias = iCliMaxDias;
	}
	
	/**
	 * getMaxDoc and getMaxDocDos read two separate fields, iMaxDocu and iMaxDocuDOS.
	 */
	public int getMaxDoc(){
		return iMaxDocu;
	}
	
	public void setMaxDoc(int iCliMaxDoc){
		this.iMaxDocu = iCliMaxDoc;
	}

    public int getMaxDocDos() {
	    return iMaxDocuDOS;
    }

    public void setMaxDocDos(int iCliMaxDocDos) {
	    this.iMaxDocuDOS = iCliMaxDocDos;
    }
	
	public float getMaxImp(){
		return dMaxImp;
	}
	
	public void setMaxImp(float dCliMaxImp){
		this.dMaxImp = dCliMaxImp;
	}
	
	/**
	 * An int count, unlike the float risk amounts around it.
	 */
	public int getRieDocAcum(){
		return iRieDocAcum;
	}
	
	public void setRieDocAcum(int iRieDocAcum){
		this.iRieDocAcum = iRieDocAcum;
	}
	
	public String getRieAutCla(){
		if (cRieAutCla == null)
			return "";
		else
			return cRieAutCla;
	}
	
	public void setRieAutCla(String cRieAutCla){
		this.cRieAutCla = cRieAutCla;
	}
	
	public String getRieDeFec(){
		if (cRieDeFec == null)
			return "";
		else
			return cRieDeFec;
	}
	
	public void setRieDeFec(String cRieDeFec){
		this.cRieDeFec = cRieDeFec;
	}
	
	public String getRieHaFec(){
		if (cRieHaFec == null)
			return "";
		else
			return cRieHaFec;
	}
	
	public void setRieHaFec(String cRieHaFec){
		this.cRieHaFec = cRieHaFec;
	}
	
	/**
	 * Accessor name SiTu maps to cSitu; a null situation reads back as "".
	 */
	public String getSiTu(){
		if (cSitu == null)
			return "";
		else
			return cSitu;
	}
	
	public void setSiTu(String cCliSiTu){
		this.cSitu = cCliSiTu;
	}
	
	public int getTabSuge(){
		return iTabSuge;
	}
	
	public void setTabSuge(int iCliTabSuge){
		this.iTabSuge = iCliTabSuge;
	}
	
	public String getPromInt(){
		if (cPromInt == null)
			return "";
		else
			return cPromInt;
	}
	
	public void setPromInt(String cCliPromInt){
		this.cPromInt = cCliPromInt;
	}
	
    
	
	/**
	 * Static accessor for the serialization constant; it returns 1L and belongs to no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	/**
	 * The risk amount getters from here down return stored floats with no rounding and no default
	 * other than 0.0f.
	 */
	public float getRieSal(){
		return dRieSal;
	}

    public void setRieSal(float dCliRieSal){
	    this.dRieSal = dCliRieSal;
    }
    
   
	
	public float getRieAlb(){
		return dRieAlb;
	}
	
	public void setRieAlb(float dCliRieAlb){
		this.dRieAlb = dCliRieAlb;
	}
	
	public float getRieRec(){
		return dRieRec;
	}
	
	public void setRieRec(float dCliRieRec){
		this.dRieRec = dCliRieRec;
	}
	
	public float getRiePed(){
		return dRiePed;
	}
	
	public void setRiePed(float dCliRiePed){
		this.dRiePed = dCliRiePed;
	}
	
	/**
	 * dRieD and the three detailed excess values that follow are independent fields; the class
	 * keeps no rule that they add up to one another.
	 */
	public float getRieD(){
		return dRieD;
	}
	
	public void setRieD(float dCliRieD){
		this.dRieD = dCliRieD;
	}
	
	public float getRieDAlb(){
		return dRieDAlb;
	}
	
	public void setRieDAlb(float dCliRieDAlb){
		this.dRieDAlb = dCliRieDAlb;
	}
	
	public float getRieDPed(){
		return dRieDPed;
	}
	
	public void setRieDPed(float dCliRieDPed){
		this.dRieDPed = dCliRieDPed;
	}
	
	public float getRiePCD(){
		return dRiePCD;
	}
	
	public void setRiePCD(float dCliRiePCD){
		this.dRiePCD = dCliRiePCD;
	}

	/**
	 * Fiscal, postal and delivery coordinates are stored in three separate latitude and longitude
	 * pairs. Each setter changes only its own half of a pair, so updating a location takes both
	 * calls.
	 */
	public float getGPSLatFis() {
		return dGPSLatFis;
	}

	public void setGPSLatFis(float dGPSLatFis) {
		this.dGPSLatFis = dGPSLatFis;
	}

	public float getGPSLonFis() {
		return dGPSLonFis;
	}

	public void setGPSLonFis(float dGPSLonFis) {
		this.dGPSLonFis = dGPSLonFis;
	}

	public float getGPSLatPos() {
		return dGPSLatPos;
	}

	public void setGPSLatPos(float dGPSLatPos) {
		this.dGPSLatPos = dGPSLatPos;
	}

	public float getGPSLonPos() {
		return dGPSLonPos;
	}

	public void setGPSLonPos(float dGPSLonPos) {
		this.dGPSLonPos = dGPSLonPos;
	}

	public float getGPSLatEnt() {
		return dGPSLatEnt;
	}

	public void setGPSLatEnt(float dGPSLatEnt) {
		this.dGPSLatEnt = dGPSLatEnt;
	}

	public float getGPSLonEnt() {
		return dGPSLonEnt;
	}

	public void setGPSLonEnt(float dGPSLonEnt) {
		this.dGPSLonEnt = dGPSLonEnt;
	}

	/**
	 * Unlike the earlier String getters, this and the following time getters return null when the
	 * field was never set. Only the longest constructor or setcMAper fills it, so callers must
	 * check for null.
	 */
	public String getcMAper() {
		return cMAper;
	}

	public void setcMAper(String cMAper) {
		this.cMAper = cMAper;
	}

	/**
	 * Returns null unless set by the longest constructor or setcMCier.
	 */
	public String getcMCier() {
		return cMCier;
	}

	public void setcMCier(String cMCier) {
		this.cMCier = cMCier;
	}

	/**
	 * Afternoon opening time, returned raw with no null-to-"" mapping.
	 */
	public String getcTAper() {
		return cTAper;
	}

	public void setcTAper(String cTAper) {
		this.cTAper = cTAper;
	}

	/**
	 * Afternoon closing time, returned raw with no null-to-"" mapping.
	 */
	public String getcTCier() {
		return cTCier;
	}

	public void setcTCier(String cTCier) {
		this.cTCier = cTCier;
	}

	/**
	 * Returns 0.0f for clients built with any constructor except the longest one, unless the
	 * setter has been called.
	 */
	public float getdCliDtoMer() {
		return dCliDtoMer;
	}

	public void setdCliDtoMer(float dCliDtoMer) {
		this.dCliDtoMer = dCliDtoMer;
	}

	public String getcCliAvisoRies() {
		return cCliAvisoRies;
	}

	public void setcCliAvisoRies(String cCliAvisoRies) {
		this.cCliAvisoRies = cCliAvisoRies;
	}

	/**
	 * Always null until setcDiasRep is called, because no constructor assigns it.
	 */
	public String getcDiasRep() {
		return cDiasRep;
	}

	public void setcDiasRep(String cDiasRep) {
		this.cDiasRep = cDiasRep;
	}

	/**
	 * Always null until setcDiasCer is called, because no constructor assigns it.
	 */
	public String getcDiasCer() {
		return cDiasCer;
	}

	public void setcDiasCer(String cDiasCer) {
		this.cDiasCer = cDiasCer;
	}

	
}
