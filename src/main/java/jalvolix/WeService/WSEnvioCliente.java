/*
 * Fetches one customer record from the SOAP operation pWSEnvioCliente on a background thread and
 * hands it to a listener on the UI thread. The constructor stores the request keys and rewrites
 * the date to year-first order. doInBackground pads the customer code, sends the call, and copies
 * columns from the first row of the returned table into the instance fields at the bottom.
 * onPostExecute then reads those fields, or the error flag and text. Any fault, cast or parse
 * failure ends in FinalErrorRecibeCli rather than a partial record, and a null respuestaWS drops
 * the result without notice.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.beans.MdShared;

// Override AsyncTasks
public class WSEnvioCliente extends AsyncTask< String, Integer, Integer> {

    // SoapObject + Envelop + HttpTransportSE
    SoapObject request=null;
    SoapSerializationEnvelope envelope=null;
    HttpTransportSE androidHttpTransport=null;

    // Error indicators & msg
    boolean plErrWS=false;
    /**
     * Together with plErrWS this is written on the worker thread and read in onPostExecute, which
     * AsyncTask runs after doInBackground returns. It holds the text appended after the
     * connection-error prefix.
     */
    String pcErrWS="";

    // Interface
    public AsyncResponse respuestaWS = null;

    /**
     * Set only to the not-found marker when the service reports a missing customer. onPostExecute
     * treats any non-blank value here as that case, so it must stay empty for a normal result.
     */
    String cTexto2 = "";

    /**
     * Listener for the outcome, called on the UI thread from onPostExecute; one of its two methods
     * is called per run, and only when respuestaWS is non-null.
     */
    public interface AsyncResponse {
        /**
         * Arguments are positional, and onPostExecute passes fields whose names differ from these
         * parameters: fcCliSig arrives as pcDir1, fcCliNum as pcDir2, fcCliDom as pcDir3 and
         * fcCliPed as pcPais. Reordering either list changes the meaning without any compile
         * error.
         */
        void FinalCorrectoRecibeCli(
            String pcCliente, int piCliDE, String pcCliDenFis, String pcCliDenCom,
            String pcCliPers, String pcCliCIF, String pcDir1, String pcDir2,
            String pcDir3, String pcCodPos, String pcPoblacion, String pcProv,
            String pcPais, int piTarifa, int piZona, int piEstab,
            int piTCli, int piGC, String pcSTpV, int piIE,
            int     piFPago,   float pfDto1,   float pfDto2,   String pcTlf1,
            String pcTlf2,     int    piTipoF,  int   piDtoPP1, int   piDtoPP2,
            int    piDtoPP3,   String pcFilSw,  float pfDtoFin, float pfDto2Fin,
            int    piRegIva,   int    piTabNeg, int   piCodAge, String pcRieCero,
            float  pfRiesgo,   float  pfRiesAcum, int piMaxDias, int piMaxDoc,
            int    piMaxDoc2,  float  pfMaxImp, int   piRieDocAcum, String pcRieAutCla,
            String pcRieDeFec, String pcRieHaFec, String pcSitu, int piTabSug,
            String pcPromInt,
                float pfRieSal, float pfRieAlb, float pfRieRec,
                float pfRiePed, float pfRieD, float pfRieDAlb,
                float pfRieDPed, float pfRiePCD, float pfGPSLatFis,
                float pfGPSLonFis, float pfGPSLatPos, float pfGPSLonPos,
                float pfGPSLatEnt, float pfGPSLonEnt,
                String pcAperLun, String pcCierLun, String pcAperDom,
                String pcCierDom, float pfDtoMer
        );
        /**
         * Receives either the connection-error text built in onPostExecute or the fixed not-found
         * message.
         */
        void FinalErrorRecibeCli(String pcError);
    }

    /**
     * Request keys copied from the constructor and sent as properties. piDECli goes out under the
     * name pcDE.
     */
    int piEmpresa,piDelegacion,piDECli;
    /**
     * Holds the caller's date until the constructor rewrites it to year/month/day order; the
     * rewritten form is what goes out as pcFecha.
     */
    String pcFecha;
    String pcCodCli;

    String pcShURL;
    Activity activity;
    int piEjer;

    // Año, mes, dia
    String cA,cM,cD;

    // Constructor
    public WSEnvioCliente(String pcURL, Activity activ, int iEmp, int iDel, String cCodCli, int iDECli, String cFecha, int iEjerAlb) {
        super();

        pcShURL=pcURL;
        activity=activ;
        piEmpresa=iEmp;
        piDelegacion =iDel;
        pcCodCli =cCodCli;
        piDECli=iDECli;
        pcFecha=cFecha;
        piEjer=iEjerAlb;

        // Fecha DD/MM/AAAA pasa a AAAA/MM/DD
        cA = cFecha.substring(6, 10);
        // The input must have at least 10 characters, with the day at positions 0-1, the month at
        // 3-4 and the year at 6-9. A shorter string throws StringIndexOutOfBoundsException and a
        // null date throws NullPointerException here, in the constructor, before any task runs.
        // pcFecha still holds the original text at this point, so reading it or cFecha gives the
        // same characters.
        cM = pcFecha.substring(3, 5);
        cD = pcFecha.substring(0, 2);

        // Characters 2 and 5 are dropped and slashes are rebuilt, so a date written with dashes or
        // dots still comes out as year/month/day with slashes.
        pcFecha = cA + "/" + cM + "/" + cD;

    }

    // Here Android will obtain the data from the internet
    @Override
    protected Integer doInBackground(String... params) {
        // tmpCli is the table returned in property 1 of the response and regTmpCli its first row;
        // both are read only by position.
        SoapObject tmpCli=null;
        SoapObject regTmpCli=null;

        // new SoapObject with Namespace and MethodName
        request = new SoapObject(MdShared.NAMESPACE, "pWSEnvioCliente");

        // Esperamos un periodo de tiempo
        esperarXsegundos(1);

        // Rellenar segun parametros de entrada que necesite
        // Relleno por la izquierda hasta una
        // longitud total de 10 caracteres, en el caso del cliente
        pcCodCli= MdShared.LPAD(pcCodCli,10);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDelegacion);
        request.addProperty("pcCliente", pcCodCli);
        request.addProperty("pcDE", piDECli);
        request.addProperty("pcFecha",pcFecha);
        request.addProperty("piPedEje",piEjer);

        //Declare the version of the SOAP request
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER110);
        // SOAP 1.1 envelope without .NET-style serialization. bodyIn gets a placeholder here and
        // is replaced by the parsed response when call returns.
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        // Forces this XML declaration at the top of the outgoing request.
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            // 01. Se llama al SOAP de forma externa
            androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSEnvioCliente", envelope);

            String faultstring;
            // A SOAP fault in the response is left in bodyIn instead of being thrown, so it is
            // checked here. The listener then gets the fixed routine-error text, not the fault
            // string.
            if (envelope.bodyIn instanceof SoapFault) {
                faultstring = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true;
                pcErrWS="Error rutina pWSEnvioCliente";
            } else {

                SoapObject result = (SoapObject) envelope.bodyIn;
                // Exact class comparison: a subclass of SoapObject goes to the SoapEnvelope Error
                // branch. Any other non-fault body has already failed the cast above and lands in
                // the generic catch.
                if (result.getClass() == SoapObject.class) {

                    // Preguntamos si hay mensajes de error

                    if (result.getProperty (2).toString().trim().equals("CLIENTE NO EXISTE")) {
                        cTexto2 = "CLIENTE NO EXISTE";
                    } else {
                        // Every field below is taken by fixed index from this row. A change in the
                        // service's column order shifts values without any error, unless a number
                        // then fails to parse.
                        tmpCli = (SoapObject) result.getProperty(1);
                        regTmpCli = (SoapObject) tmpCli.getProperty(0);
                        regTmpCli.getPropertyCount();

                        // Text columns pass an anyType check: ksoap2 renders an element with no
                        // simple value as text containing anyType, and that text is replaced by an
                        // empty string. A real value containing that word would also be blanked.
                        fcCliCod = regTmpCli.getProperty(14).toString();
                        if (fcCliCod.contains("anyType")) { fcCliCod=""; };
                        // Numeric columns get no such check. A nil or non-numeric value makes
                        // Integer.parseInt or Float.parseFloat throw NumberFormatException, which
                        // the generic catch turns into a connection error, so the listener never
                        // sees a half-filled record.
                        fiCliDE = Integer.parseInt(regTmpCli.getProperty(95).toString());
                        fcCliNomFis = regTmpCli.getProperty(37).toString();
                        if (fcCliNomFis.contains("anyType")) { fcCliNomFis=""; };
                        fcCliNomCom = regTmpCli.getProperty(36).toString();
                        if (fcCliNomCom.contains("anyType")) { fcCliNomCom=""; };
                        fcCliPers = regTmpCli.getProperty(45).toString();
                        if (fcCliPers.contains("anyType")) { fcCliPers=""; };
                        fcCliCif = regTmpCli.getProperty(11).toString();
                        if (fcCliCif.contains("anyType")) { fcCliCif=""; };
                        fcCliSig = regTmpCli.getProperty(53).toString();
                        if (fcCliSig.contains("anyType")) { fcCliSig=""; };
                        fcCliNum = regTmpCli.getProperty(38).toString();
                        if (fcCliNum.contains("anyType")) { fcCliNum=""; };
                        fcCliDom = regTmpCli.getProperty(28).toString();
                        if (fcCliDom.contains("anyType")) { fcCliDom=""; };
                        fcCliCodPos = regTmpCli.getProperty(18).toString();
                        if (fcCliCodPos.contains("anyType")) { fcCliCodPos=""; };
                        fcCliPob = regTmpCli.getProperty(46).toString();
                        if (fcCliPob.contains("anyType")) { fcCliPob=""; };
                        fcCliProv = regTmpCli.getProperty(50).toString();
                        if (fcCliProv.contains("anyType")) { fcCliProv=""; };
                        fcCliPed = regTmpCli.getProperty(42).toString();
                        if (fcCliPed.contains("anyType")) { fcCliPed=""; };
                        fiCliTar = Integer.parseInt(regTmpCli.getProperty(111).toString());
                        fiCliZon = Integer.parseInt(regTmpCli.getProperty(182).toString());
                        fiCliEstab = Integer.parseInt(regTmpCli.getProperty(97).toString());
                        fiCliCan = Integer.parseInt(regTmpCli.getProperty(78).toString());
                        fiCliFide = Integer.parseInt(regTmpCli.getProperty(98).toString());
                        fcCliTplg = regTmpCli.getProperty(68).toString();
                        if (fcCliTplg.contains("anyType")) { fcCliTplg=""; };
                        fiCliTipo = Integer.parseInt(regTmpCli.getProperty(112).toString());
                        fiCliFPag = Integer.parseInt(regTmpCli.getProperty(99).toString());
                        fdCliDto = Float.parseFloat(regTmpCli.getProperty(64).toString());
                        fdCliDtoDOS = Float.parseFloat(regTmpCli.getProperty(64).toString());
                        fcCliTf1 = regTmpCli.getProperty(58).toString();
                        if (fcCliTf1.contains("anyType")) { fcCliTf1=""; };
                        fcCliTlf2 = regTmpCli.getProperty(59).toString();
                        if (fcCliTlf2.contains("anyType")) { fcCliTlf2=""; };
                        // These three are trimmed and kept as raw text because they are appended
                        // as-is inside fcCliVarSW below, unlike the other columns that go through
                        // fxLOGSTR2.
                        cGesEnvases = regTmpCli.getProperty(168).toString().trim();
                        if (cGesEnvases.contains("anyType")) { cGesEnvases=""; };
                        cProtDat = regTmpCli.getProperty(175).toString().trim();
                        if (cProtDat.contains("anyType")) { cProtDat=""; };
                        cProtTer = regTmpCli.getProperty(176).toString().trim();
                        if (cProtTer.contains("anyType")) { cProtTer=""; };

                        fiCliTipFac = Integer.parseInt(regTmpCli.getProperty(113).toString());
                        fiCliDPag1 = Integer.parseInt(regTmpCli.getProperty(91).toString());
                        fiCliDPag2 = Integer.parseInt(regTmpCli.getProperty(92).toString());
                        fiCliDPag3 = Integer.parseInt(regTmpCli.getProperty(93).toString());
                        // fcCliVarSW is a positional string. Each segment comes from fxLOGSTR2
                        // applied to one column in exactly this order, and the three raw columns
                        // sit just before the last segment. The receiver sees it as pcFilSw, so
                        // inserting or moving a column shifts every later segment.
                        fcCliVarSW =
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(135).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(125).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(131).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(132).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(127).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(128).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(129).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(130).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(120).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(121).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(136).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(137).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(138).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(139).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(134).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(133).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(164).toString().trim()) +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(165).toString().trim()) +
                                cGesEnvases + cProtDat + cProtTer +
                                MdShared.fxLOGSTR2( regTmpCli.getProperty(178).toString().trim());

                        fdCliFin = Float.parseFloat(regTmpCli.getProperty(67).toString());
                        fdCliFinDOS = Float.parseFloat(regTmpCli.getProperty(68).toString());
                        fiCliRegimen = Integer.parseInt(regTmpCli.getProperty(108).toString());
                        fiCliTabNego = Integer.parseInt(regTmpCli.getProperty(110).toString());
                        fiCliAgencia = Integer.parseInt(regTmpCli.getProperty(76).toString());
                        // Unlike the other text columns, this one goes through fxLOGSTR2 with no
                        // trim and no anyType check.
                        fcCliRieCero = MdShared.fxLOGSTR2( regTmpCli.getProperty(124).toString());

                        fdCliRiesgo = Float.parseFloat(regTmpCli.getProperty(183).toString());
                        fdCliRiesAcum = Float.parseFloat(regTmpCli.getProperty(184).toString());
                        fiCliMaxDias = Integer.parseInt(regTmpCli.getProperty(104).toString());
                        fiCliMaxDoc = Integer.parseInt(regTmpCli.getProperty(105).toString());
                        fiCliMaxDocDOS = Integer.parseInt(regTmpCli.getProperty(105).toString());
                        fdCliMaxImp = Float.parseFloat(regTmpCli.getProperty(70).toString());
                        fiRieDocAcum = Integer.parseInt(regTmpCli.getProperty(185).toString());
                        fcRieAutCla = regTmpCli.getProperty(186).toString();
                        if (fcRieAutCla.contains("anyType")) { fcRieAutCla=""; };
                        fcRieDeFec = regTmpCli.getProperty(187).toString();
                        if (fcRieDeFec.contains("anyType")) { fcRieDeFec=""; };
                        fcRieHaFec = regTmpCli.getProperty(188).toString();
                        if (fcRieHaFec.contains("anyType")) { fcRieHaFec=""; };
                        fcCliSitu = regTmpCli.getProperty(109).toString();
                        if (fcCliSitu.contains("anyType")) { fcCliSitu=""; };
                        fiCliTabSuge = Integer.parseInt(regTmpCli.getProperty(146).toString());
                        fcCliPromInt = regTmpCli.getProperty(147).toString();
                        if (fcCliPromInt.contains("anyType")) { fcCliPromInt=""; };
                        fdRieSal = Float.parseFloat(regTmpCli.getProperty(189).toString());
                        fdRieAlb = Float.parseFloat(regTmpCli.getProperty(190).toString());
                        fdRieRec = Float.parseFloat(regTmpCli.getProperty(191).toString());
                        fdRiePed = Float.parseFloat(regTmpCli.getProperty(192).toString());
                        fdRieD = Float.parseFloat(regTmpCli.getProperty(193).toString());
                        fdRieDAlb = Float.parseFloat(regTmpCli.getProperty(194).toString());
                        fdRieDPed = Float.parseFloat(regTmpCli.getProperty(195).toString());
                        fdRiePCD = Float.parseFloat(regTmpCli.getProperty(196).toString());
                        fdGPSLatFis = Float.parseFloat(regTmpCli.getProperty(157).toString());
                        fdGPSLonFis = Float.parseFloat(regTmpCli.getProperty(158).toString());
                        fdGPSLatPos = Float.parseFloat(regTmpCli.getProperty(159).toString());
                        fdGPSLonPos = Float.parseFloat(regTmpCli.getProperty(160).toString());
                        fdGPSLatEnt = Float.parseFloat(regTmpCli.getProperty(161).toString());
                        fdGPSLonEnt = Float.parseFloat(regTmpCli.getProperty(162).toString());
                        fcCliMAper = regTmpCli.getProperty(35).toString();
                        if (fcCliMAper.contains("anyType")) { fcCliMAper=""; };
                        fcCliMCier = regTmpCli.getProperty(34).toString();
                        if (fcCliMCier.contains("anyType")) { fcCliMCier=""; };
                        fcCliTAper = regTmpCli.getProperty(57).toString();
                        if (fcCliTAper.contains("anyType")) { fcCliTAper=""; };
                        fcCliTCier = regTmpCli.getProperty(56).toString();
                        if (fcCliTCier.contains("anyType")) { fcCliTCier=""; };
                        fdCliDtoMer =  Float.parseFloat(regTmpCli.getProperty(177).toString());

                    }
                    // Else envelope is not a SoapObject i.e. error
                } else {
                    plErrWS=true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) {
            plErrWS=true;
            // Falls back to toString when the exception has no message, so the error text never
            // reads as the word null.
            pcErrWS=e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            plErrWS=true;
            pcErrWS=e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        }
        // Runs after a success and after every caught failure, since both catch blocks fall
        // through to here.
        androidHttpTransport.reset();

        // The Integer result carries nothing; the outcome travels through the fields and flags
        // instead.
        return null;
    }

    // Devuelve el resultado del servicio a quien lo solicito
    @Override
    protected void onPostExecute(Integer aVoid) {
        super.onPostExecute(aVoid);

        // Checked first so that a failed call never reaches the not-found test or the field-based
        // success callback; the flag is cleared before reporting.
        if (plErrWS) {
            plErrWS=false;
            try {
                if (respuestaWS!=null) {
                    respuestaWS.FinalErrorRecibeCli("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Si el cliente no existe lo mostramos
        try {
            // cTexto2 is only ever set to the not-found marker, so any non-blank value selects the
            // not-found message. On success it keeps its initial empty string.
            if (!cTexto2.trim().equals("")) {
                if (respuestaWS!=null) {
                    respuestaWS.FinalErrorRecibeCli("CLIENTE NO EXISTE EN TERAGEST");
                }
            } else {
                if (respuestaWS!=null) {
                    // Reached only when every column parsed without error, so no field is left at
                    // its default. An exception thrown by the listener is caught and printed
                    // instead of propagating out of the UI thread.
                    respuestaWS.FinalCorrectoRecibeCli(
                        fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom,
                        fcCliPers, fcCliCif, fcCliSig, fcCliNum,
                        fcCliDom, fcCliCodPos, fcCliPob, fcCliProv,
                        fcCliPed, fiCliTar, fiCliZon, fiCliEstab,
                        fiCliCan, fiCliFide, fcCliTplg, fiCliTipo,
                        fiCliFPag, fdCliDto, fdCliDtoDOS, fcCliTf1,
                        fcCliTlf2, fiCliTipFac, fiCliDPag1, fiCliDPag2,
                        fiCliDPag3, fcCliVarSW, fdCliFin, fdCliFinDOS,
                        fiCliRegimen, fiCliTabNego, fiCliAgencia, fcCliRieCero,
                        fdCliRiesgo, fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc,
                        fiCliMaxDocDOS, fdCliMaxImp, fiRieDocAcum, fcRieAutCla,
                        fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge,
                        fcCliPromInt,
                            fdRieSal, fdRieAlb, fdRieRec, fdRiePed,
                            fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD,
                            fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos,
                            fdGPSLatEnt, fdGPSLonEnt,
                        fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier,
                        fdCliDtoMer
                );

            }

        }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks the calling thread for iSeg seconds, so 1 gives 1000 ms; it is called from
     * doInBackground, so it delays the worker, not the UI. An interrupt ends the wait early and
     * sets the interrupt flag again for later code to see.
     */
    private void esperarXsegundos(int iSeg){
        try {
            Thread.sleep(iSeg*1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Record fields written on the worker thread and read in onPostExecute. They keep their
     * defaults (null or 0) unless a full parse succeeds, and since an AsyncTask can be executed
     * only once, values never carry over between runs.
     */
    String fcCliCod;
    int fiCliDE;
    String fcCliNomFis;
    String fcCliNomCom;
    String fcCliPers;
    String fcCliCif;
    String fcCliSig;
    String fcCliNum;
    String fcCliDom;
    String fcCliCodPos;
    String fcCliPob;
    String fcCliProv;
    String fcCliPed;
    int fiCliTar;
    int fiCliZon;
    int fiCliEstab;
    int fiCliCan;
    int fiCliFide;
    String fcCliTplg;
    int fiCliTipo;
    int fiCliFPag;
    float fdCliDto;
    float fdCliDtoDOS;
    String fcCliTf1;
    String fcCliTlf2;
    String cGesEnvases;
    String cProtDat;
    String cProtTer;
    int fiCliTipFac;
    int fiCliDPag1;
    int fiCliDPag2;
    int fiCliDPag3;
    String fcCliVarSW;
    float fdCliFin;
    float fdCliFinDOS;
    int fiCliRegimen;
    int fiCliTabNego;
    int fiCliAgencia;
    String fcCliRieCero;
    float fdCliRiesgo;
    float fdCliRiesAcum;
    int fiCliMaxDias;
    int fiCliMaxDoc;
    int fiCliMaxDocDOS;
    float fdCliMaxImp;
    int fiRieDocAcum;
    String fcRieAutCla;
    String fcRieDeFec;
    String fcRieHaFec;
    String fcCliSitu;
    int fiCliTabSuge;
    String fcCliPromInt;
    float fdRieSal;
    float fdRieAlb;
    float fdRieRec;
    float fdRiePed;
    float fdRieD;
    float fdRieDAlb;
    float fdRieDPed;
    float fdRiePCD;
    float fdGPSLatFis;
    float fdGPSLonFis;
    float fdGPSLatPos;
    float fdGPSLonPos;
    float fdGPSLatEnt;
    float fdGPSLonEnt;
    String fcCliMAper;
    String fcCliMCier;
    String fcCliTAper;
    String fcCliTCier;
    float fdCliDtoMer;
}
