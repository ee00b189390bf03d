/*
 * Holds one customer record as a serializable data bean with no logic beyond storing and returning
 * values. Three filled-in constructors each set a different subset of fields, and every field a
 * constructor skips keeps the Java default: null for String, 0 for int, 0.0f for float. Most
 * String getters turn a null field into an empty string, but the getters with a lowercase type
 * prefix (getcEmail, getcDiasVisita, getcHoraMAper and the rest) return the raw value, which may
 * be null. Setters store whatever they receive, null included, with no checks.
 */
package jalvolix.beans;

import java.io.Serializable;

/**
 * Each private field has one getter/setter pair, so a caller reading a field another constructor
 * never sets gets the default value rather than an error.
 */
public class ClienteNuevo implements Serializable {
	/**
	 * Kept fixed at 1L so serialized instances stay readable across compatible changes, such as
	 * added fields. Changing the number makes Java reject previously serialized objects with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its default. Afterwards, null-checked String getters such as getNomFis
	 * return "", unchecked ones such as getcEmail return null, and numeric getters return 0 or
	 * 0.0f.
	 */
	public ClienteNuevo() {
		super();
	}

	/**
	 * Takes frecuencia before sigla in its parameter list, though it assigns them in the other
	 * order. A caller must match the signature, not the body. _id, cCod, the risk fields, and the
	 * fiscal and postal coordinates stay at defaults. Only the "Ent" coordinate pair is filled
	 * here.
	 */
	public ClienteNuevo(String cCliNomFis, String cCliNomCom, String cCliPers,
			String cCliDom, String cCliNum, String cCliPob, String cCliCodPos,
			String cCliProv, String cCliCif, String cCliTf1, int iCliRegimen,
			int iCliTar, int iCliTipo, String cCliTipologia,
			String cCliFrecuencia, String cCliSig, String cCliEmail,
			int iCliEstab, int iRutaMov, float dGPSLatE, float dGPSLonE) {
		super();
		this.cNomFis = cCliNomFis;
		this.cNomCom = cCliNomCom;
		this.cPersona = cCliPers;
		this.cDomicilio = cCliDom;
		this.cNumero = cCliNum;
		this.cPobla = cCliPob;
		this.cCodPos = cCliCodPos;
		this.cProvincia = cCliProv;
		this.cCif = cCliCif;
		this.cTelefono1 = cCliTf1;
		this.iRegimen = iCliRegimen;
		this.iTarifa = iCliTar;
		this.iTipoCli = iCliTipo;
		this.cTipologia = cCliTipologia;
		this.cSigla = cCliSig;
		this.cFrecuencia = cCliFrecuencia;
		this.cEmail = cCliEmail;
		this.iEstab = iCliEstab;
		this.iRutaMov = iRutaMov;
		this.dGPSLatEnt = dGPSLatE;
		this.dGPSLonEnt = dGPSLonE;

	}

	/**
	 * The broadest constructor and the only one that takes _id and cCod. It does not set
	 * cFrecuencia, cEmail, iRutaMov, iRutaRep, cDiasVisita, the opening hours or the cancellation
	 * fields, so those read back as null or 0. Note the order cCliSig, cCliNum, cCliDom: number
	 * comes before street, unlike the first constructor.
	 */
	public ClienteNuevo(int _id, String cCliCod, int iCliDE, String cCliNomFis,
			String cCliNomCom, String cCliPers, String cCliCif,
			String cCliSig, String cCliNum, String cCliDom, String cCliCodPos,
			String cCliPob, String cCliProv, String cCliPed, int iCliTar,
			int iCliZon, int iCliEstab, int iCliCan, int iCliFide,
			String cCliTplg, int iCliTipo, int iCliFPag, float dCliDto,
			float dCliDtoDos, String cCliTf1, String cCliTlf2, int iCliTipFac,
			int iCliDPag1, int iCliDPag2, int iCliDPag3, String cCliVarSW,
			float dCliFin, float dCliFinDos, int iCliRegimen, int iCliTabNego,
			int iCliAgencia, String cCliRieCero, float dRiesgo,
			float dCliRiesAcum, int iCliMaxDias, int iCliMaxDoc,
			int iCliMaxDocDos, float dCliMaxImp, int iRieDocAcum,
			String cRieAutCla, String cRieDeFec, String cRieHaFec,
			String cCliSiTu, int iCliTabSuge, String cCliPromInt, float dRieSal,
			float dRieAlb, float dRieRec, float dRiePed, float dRieD,
			float dRieDAlb, float dRieDPed, float dRiePCD, float dGPSLatF,
			float dGPSLonF, float dGPSLatP, float dGPSLonP, float dGPSLatE,
			float dGPSLonE) {
		super();
		// Copies the caller's id. The other two constructors leave _id at 0, so 0 is what get_id
		// reports for a bean built without it.
		this._id = _id;

		this.cCod = cCliCod;
		this.iDE = iCliDE;
		this.cNomFis = cCliNomFis;
		this.cNomCom = cCliNomCom;
		this.cPersona = cCliPers;
		this.cCif = cCliCif;
		this.cSigla = cCliSig;
		this.cNumero = cCliNum;
		this.cDomicilio = cCliDom;
		this.cCodPos = cCliCodPos;
		this.cPobla = cCliPob;
		this.cProvincia = cCliProv;
		this.cPedania = cCliPed;
		this.iTarifa = iCliTar;
		this.iZona = iCliZon;
		this.iEstab = iCliEstab;
		this.iCanal = iCliCan;
		this.iFideliza = iCliFide;
		this.cTipologia = cCliTplg;
		this.iTipoCli = iCliTipo;
		this.iForPago = iCliFPag;
		this.dDto = dCliDto;
		this.dDtoDOS = dCliDtoDos;
		this.cTelefono1 = cCliTf1;
		this.cTelefono2 = cCliTlf2;
		this.iTipoFac = iCliTipFac;
		this.iDiaPago1 = iCliDPag1;
		this.iDiaPago2 = iCliDPag2;
		this.iDiaPago3 = iCliDPag3;
		this.cVarSW = cCliVarSW;
		this.dFinan = dCliFin;
		this.dFinanDOS = dCliFinDos;
		this.iRegimen = iCliRegimen;
		this.iTabNego = iCliTabNego;
		this.iAgencia = iCliAgencia;
		this.cRiesCero = cCliRieCero;
		// The parameter shares the field's name, so the explicit this qualifier decides which one
		// is assigned. Without it the parameter would be assigned to itself.
		this.dRiesgo = dRiesgo;
		this.dRiesAcum = dCliRiesAcum;
		this.iMaxDias = iCliMaxDias;
		this.iMaxDocu = iCliMaxDoc;
		this.iMaxDocuDOS = iCliMaxDocDos;
		this.dMaxImp = dCliMaxImp;
		this.iRieDocAcum = iRieDocAcum;
		this.cRieAutCla = cRieAutCla;
		this.cRieDeFec = cRieDeFec;
		this.cRieHaFec = cRieHaFec;
		this.cSitu = cCliSiTu;
		this.iTabSuge = iCliTabSuge;
		this.cPromInt = cCliPromInt;
		this.dRieSal = dRieSal;
		this.dRieAlb = dRieAlb;
		this.dRieRec = dRieRec;
		this.dRiePed = dRiePed;
		this.dRieD = dRieD;
		this.dRieDAlb = dRieDAlb;
		this.dRieDPed = dRieDPed;
		this.dRiePCD = dRiePCD;

		// Only this constructor fills the "Fis" and "Pos" coordinate pairs. The other constructors
		// leave all four at 0.0f.
		this.dGPSLatFis = dGPSLatF;
		this.dGPSLonFis = dGPSLonF;
		this.dGPSLatPos = dGPSLatP;
		this.dGPSLonPos = dGPSLonP;
		this.dGPSLatEnt = dGPSLatE;
		this.dGPSLonEnt = dGPSLonE;

	}

	/**
	 * Its dLat/dLon go into the "Ent" coordinates, the same pair the first constructor fills.
	 * iFormPag lands in iForPago, the field the second constructor fills from iCliFPag. It is the
	 * only constructor that sets route, visit, opening-hour, cancellation, agent and the cPDC/cPDT
	 * fields. _id and cCod stay at their defaults.
	 */
	public ClienteNuevo(String cCliNomFis, String cCliNomCom, String cCliPers,
			String cCliCif, String cCliSig, String cCliNum, String cCliDom,
			String cCliCodPos, String cCliPob, String cCliProv, String cCliTf1,
			String cEmail, int iCliRegimen, int iTarifa, int iTipoFac,
			int iEstab, int iRutRep, int iRutMov, String cDiasVisita,
			String cFreq, float dLat, float dLon, String cHoraMAper,
			String cHoraMCierr, String cHoraTAper, String cHoraTcierr,
			String cMotivo, String cCodBaja, int iDEBaja, String cFechaAlta,
			String cCheck, int iAgente, int iFormPag, String cPDC, String cPDT) {
		super();
		this.cNomFis = cCliNomFis;
		this.cNomCom = cCliNomCom;
		this.cPersona = cCliPers;
		this.cCif = cCliCif;
		this.cSigla = cCliSig;
		this.cNumero = cCliNum;
		this.cDomicilio = cCliDom;
		this.cCodPos = cCliCodPos;
		this.cPobla = cCliPob;
		this.cProvincia = cCliProv;
		this.cTelefono1 = cCliTf1;
		this.cEmail = cEmail;
		this.iRegimen = iCliRegimen;
		this.iTarifa = iTarifa;
		this.iTipoFac = iTipoFac;
		this.iEstab = iEstab;

		this.iRutaRep = iRutRep;
		this.iRutaMov = iRutMov;
		this.cDiasVisita = cDiasVisita;
		this.cFrecuencia = cFreq;

		this.dGPSLatEnt = dLat;
		this.dGPSLonEnt = dLon;
		this.cHoraMAper = cHoraMAper;
		this.cHoraMCierr = cHoraMCierr;
		this.cHoraTAper = cHoraTAper;
		// The parameter is spelled cHoraTcierr with a lowercase c, so it is a distinct identifier
		// from the field cHoraTCierr. No this qualifier is needed to tell them apart.
		this.cHoraTCierr = cHoraTcierr;
		this.cMotivo = cMotivo;
		this.cCodBaja = cCodBaja;
		this.iDEBaja = iDEBaja;
		// The parameter cFechaAlta feeds the field cFehcaAlta. The field's accessors use the
		// field's spelling, getcFehcaAlta and setcFehcaAlta.
		this.cFehcaAlta = cFechaAlta;
		this.cCheck = cCheck;
		this.iAgente = iAgente;
		this.iForPago = iFormPag;
		this.cPDC = cPDC;
		this.cPDT = cPDT;

	}

	/**
	 * Set only by the second constructor or set_id. It defaults to 0 in every other case.
	 */
	private int _id;
	private String cCod;
	private int iDE;
	private String cNomFis;
	private String cNomCom;
	private String cPersona;
	private String cCif;
	private String cSigla;
	private String cNumero;
	private String cDomicilio;
	private String cCodPos;
	private String cPobla;
	private String cProvincia;
	private String cPedania;
	private int iTarifa;
	private int iZona;
	private int iEstab;
	private int iCanal;
	private int iFideliza;
	private String cTipologia;
	private int iTipoCli;
	private int iForPago;
	private float dDto;
	private float dDtoDOS;
	private String cTelefono1;
	private String cTelefono2;
	private int iTipoFac;
	private int iDiaPago1;
	private int iDiaPago2;
	private int iDiaPago3;
	private String cVarSW;
	private float dFinan;
	private float dFinanDOS;
	private int iRegimen;
	private int iTabNego;
	private int iAgencia;
	private String cRiesCero;
	private float dRiesgo;
	private float dRiesAcum;
	private int iMaxDias;
	private int iMaxDocu;
	private int iMaxDocuDOS;
	private float dMaxImp;
	private int iRieDocAcum;
	private String cRieAutCla;
	private String cRieDeFec;
	private String cRieHaFec;
	private String cSitu;
	private int iTabSuge;
	private String cPromInt;
	private float dRieSal;
	private float dRieAlb;
	private float dRieRec;
	private float dRiePed;
	private float dRieD;
	private float dRieDAlb;
	private float dRieDPed;
	private float dRiePCD;
	private float dGPSLatFis;
	private float dGPSLonFis;
	private float dGPSLatPos;
	private float dGPSLonPos;
	/**
	 * The entry-coordinate pair is the only GPS data that all three filled-in constructors set.
	 */
	private float dGPSLatEnt;
	private float dGPSLonEnt;
	private String cFrecuencia;
	private int iRutaMov;
	private String cEmail;
	private int iRutaRep;
	private String cDiasVisita;
	private String cHoraMAper;
	private String cHoraMCierr;
	private String cHoraTAper;
	private String cHoraTCierr;
	private String cMotivo;
	private String cCodBaja;
	private int iDEBaja;
	/**
	 * Set only by the third constructor or its setter.
	 */
	private String cFehcaAlta;
	private String cCheck;
	private int iAgente;
	private String cPDC;
	private String cPDT;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Returns "" rather than null when cCod was never set or was set to null, so callers can
	 * concatenate or call equals without a null check. The cost is that "unset" and "set to empty"
	 * cannot be told apart: setCodigo(null) and setCodigo("") both make this return "".
	 */
	public String getCodigo() {
		if (cCod == null)
			return "";
		else
			return cCod;
	}

	/**
	 * Accepts null unchanged. The null is hidden from callers only by getCodigo's substitution.
	 */
	public void setCodigo(String cCodigo) {
		this.cCod = cCodigo;
	}

	public int getDE() {
		return iDE;
	}

	public void setDE(int iCliDE) {
		this.iDE = iCliDE;
	}

	public String getNomFis() {
		if (cNomFis == null)
			return "";
		else
			return cNomFis;
	}

	public void setNomFis(String cNombreFis) {
		this.cNomFis = cNombreFis;
	}

	public String getNomCom() {
		if (cNomCom == null)
			return "";
		else
			return cNomCom;
	}

	public void setNomCom(String cNombreCom) {
		this.cNomCom = cNombreCom;
	}

	public String getPersona() {
		if (cPersona == null)
			return "";
		else
			return cPersona;
	}

	public void setPersona(String cCliPersona) {
		this.cPersona = cCliPersona;
	}

	public String getCif() {
		if (cCif == null)
			return "";
		else
			return cCif;
	}

	public void setCif(String cCliCif) {
		this.cCif = cCliCif;
	}

	public String getSigla() {
		if (cSigla == null)
			return "";
		else
			return cSigla;
	}

	public void setSigla(String cCliSigla) {
		this.cSigla = cCliSigla;
	}

	public String getNumero() {
		if (cNumero == null)
			return "";
		else
			return cNumero;
	}

	public void setNumero(String cCliNumero) {
		this.cNumero = cCliNumero;
	}

	public String getDomicilio() {
		if (cDomicilio == null)
			return "";
		else
			return cDomicilio;
	}

	public void setDomicilio(String cCliDom) {
		this.cDomicilio = cCliDom;
	}

	public String getCodPos() {
		if (cCodPos == null)
			return "";
		else
			return cCodPos;
	}

	public void setCodPos(String cCliCodPos) {
		this.cCodPos = cCliCodPos;
	}

	public String getPoblacion() {
		if (cPobla == null)
			return "";
		else
			return cPobla;
	}

	public void setPoblacion(String cCliPobla) {
		this.cPobla = cCliPobla;
	}

	public String getProvincia() {
		if (cProvincia == null)
			return "";
		else
			return cProvincia;
	}

	public void setProvincia(String cCliProv) {
		this.cProvincia = cCliProv;
	}

	/**
	 * cPedania is filled only by the second constructor or this bean's setter, so beans from the
	 * other constructors report "".
	 */
	public String getPedania() {
		if (cPedania == null)
			return "";
		else
			return cPedania;
	}

	public void setPedania(String cCliPed) {
		this.cPedania = cCliPed;
	}

	/**
	 * iTarifa is set by all three filled-in constructors, from iCliTar in the first two and from
	 * iTarifa in the third.
	 */
	public int getTarifa() {
		return iTarifa;
	}

	public void setTarifa(int iCliTar) {
		this.iTarifa = iCliTar;
	}

	public int getZona() {
		return iZona;
	}

	public void setZona(int iCliZon) {
		this.iZona = iCliZon;
	}

	public int getEstab() {
		return iEstab;
	}

	public void setEstab(int iCliEstab) {
		this.iEstab = iCliEstab;
	}

	public int getCanal() {
		return iCanal;
	}

	public void setCanal(int iCliCan) {
		this.iCanal = iCliCan;
	}

	public int getFideliza() {
		return iFideliza;
	}

	public void setFideliza(int iCliFide) {
		this.iFideliza = iCliFide;
	}

	public String getTipologia() {
		if (cTipologia == null)
			return "";
		else
			return cTipologia;
	}

	public void setTipologia(String cCliTplg) {
		this.cTipologia = cCliTplg;
	}

	public int getTipoCli() {
		return iTipoCli;
	}

	public void setTipoCli(int iCliTipo) {
		this.iTipoCli = iCliTipo;
	}

	/**
	 * Reads iForPago, which the second constructor fills from iCliFPag and the third from
	 * iFormPag. The first constructor leaves it at 0.
	 */
	public int getForPag() {
		return iForPago;
	}

	public void setForPag(int iCliFPag) {
		this.iForPago = iCliFPag;
	}

	/**
	 * A float discount, 0.0f unless the second constructor or the setter provides one.
	 */
	public float getDto() {
		return dDto;
	}

	public void setDto(float dCliDto) {
		this.dDto = dCliDto;
	}

	public float getDtoDos() {
		return dDtoDOS;
	}

	public void setDtoDos(float dDtoDos) {
		this.dDtoDOS = dDtoDos;
	}

	public String getTelefono1() {
		if (cTelefono1 == null)
			return "";
		else
			return cTelefono1;
	}

	public void setTelefono1(String cCliTf1) {
		this.cTelefono1 = cCliTf1;
	}

	public String getTelefono2() {
		if (cTelefono2 == null)
			return "";
		else
			return cTelefono2;
	}

	public void setTelefono2(String cCliTlf2) {
		this.cTelefono2 = cCliTlf2;
	}

	public int getTipoFac() {
		return iTipoFac;
	}

	public void setTipoFac(int iCliTipFac) {
		this.iTipoFac = iCliTipFac;
	}

	public int getDiaPag1() {
		return iDiaPago1;
	}

	public void setDiaPag1(int iCliDPag1) {
		this.iDiaPago1 = iCliDPag1;
	}

	public int getDiaPag2() {
		return iDiaPago2;
	}

	public void setDiaPag2(int iCliDPag2) {
		this.iDiaPago2 = iCliDPag2;
	}

	public int getDiaPag3() {
		return iDiaPago3;
	}

	public void setDiaPag3(int iCliDPag3) {
		this.iDiaPago3 = iCliDPag3;
	}

	/**
	 * The getter name differs from the field: it reads cVarSW and applies the usual null-to-""
	 * substitution.
	 */
	public String getCliSW() {
		if (cVarSW == null)
			return "";
		else
			return cVarSW;
	}

	public void setCliSW(String cCliVarSW) {
		this.cVarSW = cCliVarSW;
	}

	public float getFinan() {
		return dFinan;
	}

	public void setFinan(float dCliFin) {
		this.dFinan = dCliFin;
	}

	public float getFinanDos() {
		return dFinanDOS;
	}

	public void setFinanDos(float dCliFinDos) {
		this.dFinanDOS = dCliFinDos;
	}

	public int getRegimen() {
		return iRegimen;
	}

	public void setRegimen(int iCliRegimen) {
		this.iRegimen = iCliRegimen;
	}

	public int getTabNego() {
		return iTabNego;
	}

	public void setTabNego(int iCliTabNego) {
		this.iTabNego = iCliTabNego;
	}

	public int getAgencia() {
		return iAgencia;
	}

	public void setAgencia(int iCliAgencia) {
		this.iAgencia = iCliAgencia;
	}

	public String getRieCero() {
		if (cRiesCero == null)
			return "";
		else
			return cRiesCero;
	}

	public void setRieCero(String cCliRieCero) {
		this.cRiesCero = cCliRieCero;
	}

	/**
	 * dRiesgo and the other risk amounts below are plain stored floats. Nothing here sums or
	 * checks them against dMaxImp or iMaxDias, so any such rule lives with the caller.
	 */
	public float getRiesgo() {
		return dRiesgo;
	}

	public void setRiesgo(float dCliRiesgo) {
		this.dRiesgo = dCliRiesgo;
	}

	public float getRiesAcum() {
		return dRiesAcum;
	}

	public void setRiesAcum(float dCliRiesAcum) {
		this.dRiesAcum = dCliRiesAcum;
	}

	public int getMaxDias() {
		return iMaxDias;
	}

	public void setMaxDias(int iCliMaxDias) {
		this.iMaxDias = iCliMaxDias;
	}

	public int getMaxDoc() {
		return iMaxDocu;
	}

	public void setMaxDoc(int iCliMaxDoc) {
		this.iMaxDocu = iCliMaxDoc;
	}

	public int getMaxDocDos() {
		return iMaxDocuDOS;
	}

	public void setMaxDocDos(int iCliMaxDocDos) {
		this.iMaxDocuDOS = iCliMaxDocDos;
	}

	public float getMaxImp() {
		return dMaxImp;
	}

	public void setMaxImp(float dCliMaxImp) {
		this.dMaxImp = dCliMaxImp;
	}

	public int getRieDocAcum() {
		return iRieDocAcum;
	}

	public void setRieDocAcum(int iRieDocAcum) {
		this.iRieDocAcum = iRieDocAcum;
	}

	public String getRieAutCla() {
		if (cRieAutCla == null)
			return "";
		else
			return cRieAutCla;
	}

	public void setRieAutCla(String cRieAutCla) {
		this.cRieAutCla = cRieAutCla;
	}

	public String getRieDeFec() {
		if (cRieDeFec == null)
			return "";
		else
			return cRieDeFec;
	}

	public void setRieDeFec(String cRieDeFec) {
		this.cRieDeFec = cRieDeFec;
	}

	public String getRieHaFec() {
		if (cRieHaFec == null)
			return "";
		else
			return cRieHaFec;
	}

	public void setRieHaFec(String cRieHaFec) {
		this.cRieHaFec = cRieHaFec;
	}

	/**
	 * Reads cSitu. Like the other older String getters, it returns "" for null.
	 */
	public String getSiTu() {
		if (cSitu == null)
			return "";
		else
			return cSitu;
	}

	public void setSiTu(String cCliSiTu) {
		this.cSitu = cCliSiTu;
	}

	public int getTabSuge() {
		return iTabSuge;
	}

	public void setTabSuge(int iCliTabSuge) {
		this.iTabSuge = iCliTabSuge;
	}

	public String getPromInt() {
		if (cPromInt == null)
			return "";
		else
			return cPromInt;
	}

	public void setPromInt(String cCliPromInt) {
		this.cPromInt = cCliPromInt;
	}

	/**
	 * A static accessor for the constant, so it always returns 1L whatever instance state exists.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public float getRieSal() {
		return dRieSal;
	}

	public void setRieSal(float dCliRieSal) {
		this.dRieSal = dCliRieSal;
	}

	public float getRieAlb() {
		return dRieAlb;
	}

	public void setRieAlb(float dCliRieAlb) {
		this.dRieAlb = dCliRieAlb;
	}

	public float getRieRec() {
		return dRieRec;
	}

	public void setRieRec(float dCliRieRec) {
		this.dRieRec = dCliRieRec;
	}

	public float getRiePed() {
		return dRiePed;
	}

	public void setRiePed(float dCliRiePed) {
		this.dRiePed = dCliRiePed;
	}

	public float getRieD() {
		return dRieD;
	}

	public void setRieD(float dCliRieD) {
		this.dRieD = dCliRieD;
	}

	public float getRieDAlb() {
		return dRieDAlb;
	}

	public void setRieDAlb(float dCliRieDAlb) {
		this.dRieDAlb = dCliRieDAlb;
	}

	public float getRieDPed() {
		return dRieDPed;
	}

	public void setRieDPed(float dCliRieDPed) {
		this.dRieDPed = dCliRieDPed;
	}

	public float getRiePCD() {
		return dRiePCD;
	}

	public void setRiePCD(float dCliRiePCD) {
		this.dRiePCD = dCliRiePCD;
	}

	/**
	 * Returns 0.0f for beans from the first or third constructor, since only the second fills the
	 * fiscal coordinates. A 0.0f here may therefore mean "never provided" rather than a real
	 * position.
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
	 * Null-safe like the older getters. The first and third constructors set it, the second does
	 * not, so a bean from the second returns "".
	 */
	public String getFrecuencia() {
		if (cFrecuencia == null)
			return "";
		else
			return cFrecuencia;
	}

	public void setFrecuencia(String cFrecuencia) {
		this.cFrecuencia = cFrecuencia;
	}

	/**
	 * Filled by the first and third constructors. The second constructor leaves it at 0.
	 */
	public int getRutaMov() {
		return iRutaMov;
	}

	public void setRutaMov(int iRutaMov) {
		this.iRutaMov = iRutaMov;
	}

	/**
	 * Unlike most String getters, this one does not substitute "". A bean from the second
	 * constructor or the no-arg constructor returns null, so callers must check before using the
	 * value.
	 */
	public String getcEmail() {
		return cEmail;
	}

	public void setcEmail(String cEmail) {
		this.cEmail = cEmail;
	}

	/**
	 * Set only by the third constructor or this setter, otherwise 0.
	 */
	public int getiRutaRep() {
		return iRutaRep;
	}

	public void setiRutaRep(int iRutaRep) {
		this.iRutaRep = iRutaRep;
	}

	/**
	 * Returns the raw string, null unless the third constructor or the setter supplied one.
	 */
	public String getcDiasVisita() {
		return cDiasVisita;
	}

	public void setcDiasVisita(String cDiasVisita) {
		this.cDiasVisita = cDiasVisita;
	}

	/**
	 * The four opening-hour strings are stored exactly as given, with no format check and no null
	 * substitution. Each getter may return null.
	 */
	public String getcHoraMAper() {
		return cHoraMAper;
	}

	public void setcHoraMAper(String cHoraMAper) {
		this.cHoraMAper = cHoraMAper;
	}

	public String getcHoraMCierr() {
		return cHoraMCierr;
	}

	public void setcHoraMCierr(String cHoraMCierr) {
		this.cHoraMCierr = cHoraMCierr;
	}

	public String getcHoraTAper() {
		return cHoraTAper;
	}

	public void setcHoraTAper(String cHoraTAper) {
		this.cHoraTAper = cHoraTAper;
	}

	public String getcHoraTCierr() {
		return cHoraTCierr;
	}

	public void setcHoraTCierr(String cHoraTCierr) {
		this.cHoraTCierr = cHoraTCierr;
	}

	public String getcMotivo() {
		return cMotivo;
	}

	public void setcMotivo(String cMotivo) {
		this.cMotivo = cMotivo;
	}

	/**
	 * The cancellation code and its companion iDEBaja come only from the third constructor or
	 * their setters. A default bean reports null and 0.
	 */
	public String getcCodBaja() {
		return cCodBaja;
	}

	public void setcCodBaja(String cCodBaja) {
		this.cCodBaja = cCodBaja;
	}

	public int getiDEBaja() {
		return iDEBaja;
	}

	public void setiDEBaja(int iDEBaja) {
		this.iDEBaja = iDEBaja;
	}

	public String getcFehcaAlta() {
		return cFehcaAlta;
	}

	public void setcFehcaAlta(String cFehcaAlta) {
		this.cFehcaAlta = cFehcaAlta;
	}

	/**
	 * Returned raw, so null when unset.
	 */
	public String getcCheck() {
		return cCheck;
	}

	public void setcCheck(String cCheck) {
		this.cCheck = cCheck;
	}

	/**
	 * An int agent field, 0 whenever the third constructor or the setter did not provide it.
	 */
	public int getiAgente() {
		return iAgente;
	}

	public void setiAgente(int iAgente) {
		this.iAgente = iAgente;
	}

	/**
	 * cPDC and cPDT are stored and returned unchanged. Both are null unless the third constructor
	 * or a setter filled them.
	 */
	public String getcPDC() {
		return cPDC;
	}

	public void setcPDC(String cPDC) {
		this.cPDC = cPDC;
	}

	public String getcPDT() {
		return cPDT;
	}

	/**
	 * The last setter. Like every other setter here, it assigns without validation, so a null
	 * argument makes getcPDT return null.
	 */
	public void setcPDT(String cPDT) {
		this.cPDT = cPDT;
	}

}
