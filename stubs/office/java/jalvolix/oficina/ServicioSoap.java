/*
 * Runs a small SOAP endpoint on the loopback address: `arranca` must be called before `getPuerto`
 * or `para`, since both read the server it creates. Each request is parsed with namespaces, and
 * the first element inside Body names the operation. That element's child elements are flattened
 * into a name-to-text map, while `pWSRecibeDocu` reads its nested `tmpDOC` rows from the element
 * itself. Requests are handled one at a time by locking the shared `Oficina` object, and each
 * opens its own database connection, which `opera` uses to build the reply through `Respuesta`.
 * Any exception becomes a 500 response carrying a SOAP Fault with the escaped exception text.
 */
package jalvolix.oficina;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import jalvolix.beans.MdShared;

/**
 * Stand-in for the office's SOAP service (SOAP 1.1 over the JDK's HttpServer on 127.0.0.1, any
 * path). The operation is the local name of the Body's element; each answer is the
 * &lt;opResponse&gt; the app reads by position (0 = result, then the output parameters), computed
 * from the office's database. Documents sent on line are kept in OFIDOCREG.
 */
public class ServicioSoap {
    /** Positions of the client row of pWSEnvioCliente (WSEnvioCliente reads it up to 196). */
    private static final String FILA_CLIENTE = "11=fcCliCif,14=fcCliCod,18=fcCliCodPos,28=fcCliDom,34=fcCliMCier,"
            + "35=fcCliMAper,36=fcCliNomCom,37=fcCliNomFis,38=fcCliNum,42=fcCliPed,45=fcCliPers,46=fcCliPob,"
            + "50=fcCliProv,53=fcCliSig,56=fcCliTCier,57=fcCliTAper,58=fcCliTf1,59=fcCliTlf2,64=fdCliDto,"
            + "67=fdCliFin,68=fdCliFinDOS,70=fdCliMaxImp,76=fiCliAgencia,78=fiCliCan,91=fiCliDPag1,92=fiCliDPag2,"
            + "93=fiCliDPag3,95=fiCliDE,97=fiCliEstab,98=fiCliFide,99=fiCliFPag,104=fiCliMaxDias,105=fiCliMaxDoc,"
            + "108=fiCliRegimen,109=fcCliSitu,110=fiCliTabNego,111=fiCliTar,112=fiCliTipo,113=fiCliTipFac,"
            + "146=fiCliTabSuge,147=fcCliPromInt,157=fdGPSLatFis,158=fdGPSLonFis,159=fdGPSLatPos,160=fdGPSLonPos,"
            + "161=fdGPSLatEnt,162=fdGPSLonEnt,177=fdCliDtoMer,182=fiCliZon,183=fdCliRiesgo,184=fdCliRiesAcum,"
            + "185=fiRieDocAcum,186=fcRieAutCla,187=fcRieDeFec,188=fcRieHaFec,189=fdRieSal,190=fdRieAlb,"
            + "191=fdRieRec,192=fdRiePed,193=fdRieD,194=fdRieDAlb,195=fdRieDPed,196=fdRiePCD";
    /** Positions whose logical value WSEnvioCliente turns into fcCliVarSW, in the order of its characters. */
    private static final int[] VARSW = {135, 125, 131, 132, 127, 128, 129, 130, 120, 121, 136, 137, 138, 139, 134, 133,
            164, 165, 168, 175, 176, 178};

    private final Oficina oficina;
    private HttpServer servidor;

    public ServicioSoap(Oficina oficina) {
        this.oficina = oficina;
    }

    public void arranca(int puerto) throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this::atiende);
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public void para() {
        servidor.stop(0);
    }

    private void atiende(HttpExchange ex) {
        String respuesta;
        int codigo = 200;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            Element cuerpo = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
            Element op = hijos(cuerpo).get(0);
            Map<String, String> p = new HashMap<>();
            for (Element e : hijos(op)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            synchronized (oficina) {
                try (Connection cn = BaseOficina.abre(oficina.getBase())) {
                    respuesta = opera(op.getLocalName(), p, op, cn);
                }
            }
        } catch (Exception e) {
            codigo = 500;
            respuesta = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        try {
            byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                    + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>" + respuesta
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(codigo, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String opera(String op, Map<String, String> p, Element peticion, Connection cn) throws Exception {
        Respuesta r = new Respuesta(op);
        switch (op) {
            case "pWSAltaCliente": {
                String cif = p.get("tmpcNWCif").trim();
                if (!cif.isEmpty() && fila(cn, "SELECT fcCliCod FROM CLIENTES WHERE TRIM(fcCliCif) = ?", cif) != null) {
                    return r.valor("pcPermitido", "1").valor("pcMensaje", "CIF YA EXISTE").valor("pcCliente", "").fin();
                }
                String[] max = fila(cn, "SELECT MAX(CAST(TRIM(fcCliCod) AS INTEGER)) + 1, MAX(fiCli_Ind) + 1 FROM CLIENTES");
                String cod = MdShared.LPAD(max[0], 10);
                actualiza(cn, "INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers,"
                                + " fcCliCif, fcCliSig, fcCliNum, fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fcCliTf1, fiCliTar,"
                                + " fiCliEstab, fiCliTipFac, fiCliRegimen, fiCliFPag, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier)"
                                + " VALUES (?, ?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        max[1], cod, p.get("tmpcNWNomFis"), p.get("tmpcNWNomCom"), p.get("tmpcNWTacto"), cif,
                        p.get("tmpcNWSig"), p.get("tmpcNWNum"), p.get("tmpcNWDom"), p.get("tmpcNWCodPos"), p.get("tmpcNWPob"),
                        p.get("tmpcNWProv"), p.get("tmpcNWTlf1"), p.get("tmpiNWTar"), p.get("tmpiNWEstab"),
                        p.get("tmpiNWTipFac"), p.get("tmpiNWRegFis"), p.get("tmpiNWForPago"), p.get("tmpcNWMAper"),
                        p.get("tmpcNWMCier"), p.get("tmpcNWTAper"), p.get("tmpcNWTCier"));
                return r.valor("pcPermitido", "0").valor("pcMensaje", "").valor("pcCliente", cod).fin();
            }
            case "pWSEnvioCliente": {
                List<Map<String, String>> cli = filas(cn, "SELECT * FROM CLIENTES WHERE TRIM(fcCliCod) = ? AND fiCliDE = ?",
                        p.get("pcCliente").trim(), p.get("pcDE"));
                if (cli.isEmpty()) {
                    return r.tabla("tmpCli", "tmpCliRow", null).valor("pcMensaje", "CLIENTE NO EXISTE").fin();
                }
                Map<String, String> c = cli.get(0);
                String[] fila = new String[197];
                java.util.Arrays.fill(fila, "0");
                for (String par : FILA_CLIENTE.split(",")) {
                    String[] kv = par.split("=");
                    fila[Integer.parseInt(kv[0])] = c.get(kv[1]);
                }
                String varsw = c.get("fcCliVarSW");
                for (int i = 0; i < VARSW.length; i++) {
                    boolean si = i < varsw.length() && varsw.charAt(i) == '1';
                    if (i >= 18 && i <= 20) {
                        fila[VARSW[i]] = i < varsw.length() ? varsw.substring(i, i + 1) : "0";
                    } else {
                        fila[VARSW[i]] = si ? "true" : "false";
                    }
                }
                fila[124] = "1".equals(c.get("fcCliRieCero").trim()) ? "true" : "false";
                List<String[]> filas = new ArrayList<>();
                filas.add(fila);
                return r.tabla("tmpCli", "tmpCliRow", filas).valor("pcMensaje", "").fin();
            }
            case "pWSClase": {
                String[] clave = {p.get("pcTipo"), p.get("pcClase"), p.get("pcCodigo")};
                if (fila(cn, "SELECT 1 FROM VINCLASES WHERE fcVClaTipo = ? AND fcVClaClase = ? AND TRIM(fcVClaCodigo) = TRIM(?)",
                        (Object[]) clave) != null) {
                    return r.valor("pcResultado", "0").fin();
                }
                actualiza(cn, "INSERT INTO VINCLASES VALUES ((SELECT IFNULL(MAX(fiVClaInd), 0) + 1 FROM VINCLASES), ?, ?, ?, 0)",
                        (Object[]) clave);
                return r.valor("pcResultado", "1").fin();
            }
            case "pWSComprobarHora":
                return r.valor("pcHora", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())).fin();
            case "pWSRecibirFichero": {
                File dir = new File(oficina.getCarpeta(), "mdi/" + p.get("pcRutaFichero").replaceAll("[^A-Za-z0-9]+", "_"));
                dir.mkdirs();
                File destino = new File(dir, new File(p.get("pcNombreFichero")).getName());
                Files.write(destino.toPath(), Base64.getMimeDecoder().decode(p.get("pcFichero")));
                return r.valor("pcResultado", "OK").fin();
            }
            case "pWSExisteCIF": {
                // Stands in for the tax agency's check of the tax id and name, which can't be reached
                // from here: only the check digit is verified; a blank tax id gets the no-answer text.
                String cif = p.get("pcCIF").trim();
                if (cif.isEmpty()) {
                    return r.valor("pcMensaje", "No se recibió respuesta de la AEAT").valor("pcCIF", "").valor("pcNombre", "").fin();
                }
                return cifValido(cif.toUpperCase()) ? r.valor("pcMensaje", "IDENTIFICADO").valor("pcCIF", cif).valor("pcNombre", p.get("pcNom").trim()).fin()
                        : r.valor("pcMensaje", "NO IDENTIFICADO").valor("pcCIF", cif).valor("pcNombre", "").fin();
            }
            case "pWSCifExiTera": {
                String[] c = fila(cn, "SELECT fcCliCod, fcCliCif, fcCliNomFis FROM CLIENTES WHERE TRIM(fcCliCif) = TRIM(?)",
                        p.get("pcCIF"));
                return c == null ? r.valor("pcCodigo", "no existe").valor("pcCIF", p.get("pcCIF")).valor("pcNombre", "").fin()
                        : r.valor("pcCodigo", c[0].trim()).valor("pcCIF", c[1]).valor("pcNombre", c[2]).fin();
            }
            case "pleeexiwebserviceplus": {
                String[] a = fila(cn, "SELECT IFNULL(SUM(fdAlmCan), 0), IFNULL(SUM(fdAlmUni), 0) FROM Almacen"
                        + " WHERE TRIM(fcAlmCod) = TRIM(?) AND fiAlmPres = ?", p.get("lcArticulo"), p.get("liPre"));
                String[] res = fila(cn, "SELECT IFNULL(SUM(fdRsvCantidad), 0), IFNULL(SUM(fiRsvUnidades), 0) FROM RESERVAS"
                        + " WHERE TRIM(fcRsvArticulo) = TRIM(?) AND fiRsvPresentacion = ?", p.get("lcArticulo"), p.get("liPre"));
                String[] tras = fila(cn, "SELECT IFNULL(SUM(fdTralCan), 0), IFNULL(SUM(fdTralUnd), 0) FROM TrasLin"
                        + " WHERE TRIM(fcTralArti) = TRIM(?) AND fiTralPress = ?", p.get("lcArticulo"), p.get("liPre"));
                String[] dep = fila(cn, "SELECT IFNULL(SUM(fdDepCan), 0) FROM DEPOCLI WHERE TRIM(fcDepArt) = TRIM(?)"
                        + " AND fiDepPress = ?", p.get("lcArticulo"), p.get("liPre"));
                double pedido = 0, pedidoUnd = 0;
                for (String[] l : lineasDocumentos(cn, null)) {
                    if (l[0].trim().equals(p.get("lcArticulo").trim()) && Integer.parseInt(l[1].trim()) == entero(p.get("liPre"))) {
                        pedido += Double.parseDouble(l[2]);
                        pedidoUnd += Double.parseDouble(l[5]);
                    }
                }
                // Available and future: on hand less what is pending to serve and what is reserved.
                String dis = num(Double.parseDouble(a[0]) - pedido - Double.parseDouble(res[0]));
                String disUnd = num(Double.parseDouble(a[1]) - pedidoUnd - Double.parseDouble(res[1]));
                r.valor("pdExi", a[0]).valor("pdExiUnd", a[1]).valor("pdExiD", dis).valor("pdExiDUnd", disUnd);
                r.valor("pdExiF", dis).valor("pdExiFUnd", disUnd).valor("pdEPDC", "0").valor("pdUnEPDC", "0");
                r.valor("pdEPDV", num(pedido)).valor("pdUnEPDV", num(pedidoUnd)).valor("pdTrasCan", tras[0]).valor("pdTrasUnd", tras[1]);
                return r.valor("pdEDep", dep[0]).valor("pdExiRes", res[0]).valor("pdExiResUnd", res[1]).fin();
            }
            case "pWSNotificaciones": {
                if (entero(p.get("piOpcion")) == 2) {
                    actualiza(cn, "UPDATE EEOportunidades SET fcEEOpMatado = '1' WHERE fcEEOpTipo = ? AND fiEEOpID = ?",
                            p.get("pcTipo"), p.get("piID"));
                    return r.valor("pcMensaje", "").fin();
                }
                List<String[]> filas = new ArrayList<>();
                for (Map<String, String> o : filas(cn, "SELECT * FROM EEOportunidades WHERE TRIM(fcEEOpCliente) = TRIM(?)"
                        + " AND fiEEOpDE = ? AND fcEEOpMatado <> '1' ORDER BY fiEEOpInd", p.get("pcCliente"), entero(p.get("pcDE")))) {
                    filas.add(new String[]{"0", "0", o.get("fcEEOpTipo"), o.get("fiEEOpID"), o.get("fcEEOpCliente"),
                            o.get("fiEEOpDE"), o.get("fcEEOpArticulo"), o.get("fiEEOpPress"), o.get("fiEEOpLotProm"),
                            o.get("fcEEOpAgru"), o.get("fcEEOpDeFecha"), o.get("fcEEOpHaFecha"), o.get("flEEOpPermiteAnu"),
                            o.get("fcEEOpMatado"), o.get("fcEEOpMess"), "0"});
                }
                return r.valor("pcMensaje", "").tabla("tmpOpor", "tmpOporRow", filas).fin();
            }
            case "pWSRecibeDocu": {
                List<String[]> errores = new ArrayList<>();
                List<Element> filasDoc = new ArrayList<>();
                for (Element t : hijos(peticion)) {
                    if (t.getLocalName().equals("tmpDOC")) {
                        filasDoc.addAll(hijos(t));
                    }
                }
                int w = MdShared.DASENV(0f, 0).length();
                for (Element f : filasDoc) {
                    String reg = hijo(f, "tmpcDOCRegistro");
                    if (entero(hijo(f, "tmpiDOCLinea")) == 0 && reg.length() >= 76 + w) {
                        String cli = reg.substring(63 + w, 73 + w);
                        if (fila(cn, "SELECT 1 FROM CLIENTES WHERE TRIM(fcCliCod) = TRIM(?)", cli) == null) {
                            errores.add(new String[]{"1", "CLIENTE " + cli.trim() + " NO EXISTE"});
                        }
                    }
                }
                if (!errores.isEmpty()) {
                    return r.valor("plOk", "false").tabla("tmpErr", "tmpErrRow", errores).fin();
                }
                String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
                for (Element f : filasDoc) {
                    actualiza(cn, "DELETE FROM OFIDOCREG WHERE fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdDoc = ?"
                                    + " AND fiLinea = ? AND fiSubLinea = ?", hijo(f, "tmpiDOCEje"), hijo(f, "tmpcDOCSer"),
                            hijo(f, "tmpiDOCCen"), hijo(f, "tmpiDOCTer"), hijo(f, "tmpdDOCDoc"), hijo(f, "tmpiDOCLinea"),
                            hijo(f, "tmpiDOCSubLinea"));
                    actualiza(cn, "INSERT INTO OFIDOCREG VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0')", hijo(f, "tmpiDOCEje"),
                            hijo(f, "tmpcDOCSer"), hijo(f, "tmpiDOCCen"), hijo(f, "tmpiDOCTer"), hijo(f, "tmpdDOCDoc"),
                            hijo(f, "tmpcDOCCodigo"), hijo(f, "tmpiDOCLinea"), hijo(f, "tmpiDOCSubLinea"),
                            hijo(f, "tmpcDOCRegistro"), hoy);
                }
                return r.valor("plOk", "true").tabla("tmpErr", "tmpErrRow", null).fin();
            }
            case "pWSGestionTBAI": {
                String[] d = fila(cn, "SELECT fcRegistro FROM OFIDOCREG WHERE fiEje = ? AND TRIM(fcSer) = TRIM(?) AND fiCen = ?"
                                + " AND fiTer = ? AND fdDoc = ? AND fiLinea = 0", p.get("piEje"), p.get("pcSer"), p.get("piCen"),
                        p.get("piTer"), p.get("pdNum"));
                if (d == null) {
                    return r.valor("pcRes", "").valor("pcQR", "").fin();
                }
                String id = "TBAI-" + p.get("pcMDI") + "-" + p.get("piEje") + p.get("pcSer").trim() + p.get("piCen") + "-"
                        + p.get("piTer") + "-" + new BigDecimal(p.get("pdNum")).toBigInteger() + "-"
                        + String.format("%08X", d[0].hashCode());
                return r.valor("pcRes", id).valor("pcQR", "http://127.0.0.1:" + getPuerto() + "/qr?id=" + id).fin();
            }
            case "pWSMarcaMod": {
                String[] d = fila(cn, "SELECT fcMarca FROM OFIDOCREG WHERE fiEje = ? AND TRIM(fcSer) = TRIM(?) AND fiCen = ?"
                                + " AND fiTer = ? AND fdDoc = ? AND fiLinea = 0", p.get("piEje"), p.get("pcSer"), p.get("piCen"),
                        p.get("piTer"), p.get("pdDoc"));
                if (d == null || d[0].equals("1")) {
                    return r.valor("piRespuesta", d == null ? "1" : "3").fin();
                }
                actualiza(cn, "UPDATE OFIDOCREG SET fcMarca = '1' WHERE fiEje = ? AND TRIM(fcSer) = TRIM(?) AND fiCen = ?"
                        + " AND fiTer = ? AND fdDoc = ?", p.get("piEje"), p.get("pcSer"), p.get("piCen"), p.get("piTer"), p.get("pdDoc"));
                return r.valor("piRespuesta", "0").fin();
            }
            case "pWSComprobarExiPed": {
                List<String[]> filas = new ArrayList<>();
                String[] clave = {p.get("piEje"), p.get("pcSer"), p.get("piCen"), p.get("piTer"), p.get("pdDoc")};
                for (String[] l : lineasDocumentos(cn, clave)) {
                    String[] a = fila(cn, "SELECT IFNULL(SUM(fdAlmCan), 0) FROM Almacen WHERE TRIM(fcAlmCod) = TRIM(?)"
                            + " AND fiAlmPres = ?", l[0], l[1]);
                    filas.add(new String[]{l[0], l[1], l[2], a[0]});
                }
                return r.tabla("tmpExi", "tmpExiRow", filas).fin();
            }
            case "pWSLeeDocu": {
                List<String[]> filas = new ArrayList<>();
                for (String[] l : lineasDocumentos(cn, new String[]{p.get("piEje"), p.get("pcSer"), p.get("piCen"), p.get("piTer"),
                        p.get("pdDoc")})) {
                    // The 36 columns of WSLineaVta: 8 integers, 14 texts, 12 decimals and 2 logicals.
                    String[] a = fila(cn, "SELECT fcArtDes FROM Articulos WHERE TRIM(fcArtCodigo) = ? AND fiArtPrese = ?", l[0], entero(l[1]));
                    String[] f = new String[36];
                    Arrays.fill(f, 0, 8, "0");
                    Arrays.fill(f, 8, 22, "");
                    Arrays.fill(f, 22, 34, "0");
                    Arrays.fill(f, 34, 36, "false");
                    f[0] = l[3];
                    f[2] = l[1].trim();
                    f[8] = l[0];
                    f[9] = a == null ? "" : a[0];
                    f[23] = l[2];
                    f[24] = l[4];
                    filas.add(f);
                }
                return r.tablaTexto("tmpLinVta", "tmpLinVtaRow", filas).tablaTexto("tmpLVTRZ", "tmpLVTRZRow", null)
                        .tablaTexto("tmpLinEnv", "tmpLinEnvRow", null).fin();
            }
            case "pWSHistFacturas": {
                List<String[]> filas = new ArrayList<>();
                int w = MdShared.DASENV(0f, 0).length();
                for (Map<String, String> d : filas(cn, "SELECT * FROM OFIDOCREG WHERE fiLinea = 0 AND fcFecha BETWEEN ? AND ?"
                        + " ORDER BY fcFecha", fecha(p.get("pcDeFea")), fecha(p.get("pcHaFea")))) {
                    String reg = d.get("fcRegistro");
                    if (reg.length() >= 76 + w && reg.substring(63 + w, 73 + w).trim().equals(p.get("pcCli").trim())
                            && entero(reg.substring(73 + w, 76 + w)) == entero(p.get("piDE"))) {
                        double imp = 0;
                        for (String[] l : lineasDocumentos(cn, new String[]{d.get("fiEje"), d.get("fcSer"), d.get("fiCen"),
                                d.get("fiTer"), d.get("fdDoc")})) {
                            imp += Double.parseDouble(l[2]) * Double.parseDouble(l[4]);
                        }
                        filas.add(new String[]{d.get("fcCodigo").trim(), d.get("fcFecha"), d.get("fcSer"), num(imp),
                                d.get("fdDoc"), d.get("fiEje"), d.get("fiTer"), d.get("fiCen")});
                    }
                }
                return r.tablaTexto("tmpFac", "tmpFacRow", filas).fin();
            }
            case "pWSHistConsumos": {
                List<String[]> filas = new ArrayList<>();
                for (Map<String, String> e : filas(cn, "SELECT ESTCLI.*, IFNULL(fcArtDes, '') AS fcArtDes FROM ESTCLI LEFT JOIN Articulos"
                                + " ON fcArtCodigo = fcEstArt AND fiArtPrese = fiEstPre WHERE TRIM(fcEstCli) = TRIM(?) AND fiEstDE = ?"
                                + " AND fcEstFecha BETWEEN ? AND ? ORDER BY fcEstFecha", p.get("pcCli"), p.get("piDE"),
                        fecha(p.get("pcDeFea")), fecha(p.get("pcHaFea")))) {
                    filas.add(new String[]{e.get("fcEstArt"), e.get("fiEstPre"), e.get("fcArtDes"), e.get("fcEstFecha"),
                            e.get("fcEstDocum"), e.get("fiEstUni"), e.get("fdEstCan"), e.get("fdEstNeto")});
                }
                return r.tablaTexto("tmpEstCli", "tmpEstCliRow", filas).fin();
            }
            case "pWSEnvioPCobro": {
                List<String[]> filas = new ArrayList<>();
                for (Map<String, String> c : filas(cn, "SELECT * FROM Cobros WHERE TRIM(fcCobCod) = TRIM(?) AND"
                        + " (? = '' OR TRIM(fcCobDocum) = TRIM(?)) AND fdCobTotal - fdCobCobrado <> 0 ORDER BY fcCobFeV",
                        p.get("pcCli"), p.get("pcDoc").trim(), p.get("pcDoc"))) {
                    filas.add(new String[]{c.get("fcCobDocum"), c.get("fiCobEje"), c.get("fcCobSer"), c.get("fiCobCen"),
                            c.get("fiCobTer"), c.get("fdCobNum"), c.get("fiCobVto"), c.get("fcCobFeV"), c.get("fdCobTotal"),
                            num(Double.parseDouble(c.get("fdCobTotal")) - Double.parseDouble(c.get("fdCobCobrado")))});
                }
                return r.tablaTexto("tmpCob", "tmpCobRow", filas).valor("pcEstado", filas.isEmpty() ? "" : "OK").fin();
            }
            case "pWSVentasRegalos": {
                int anyo = Calendar.getInstance().get(Calendar.YEAR);
                double[] ventas = new double[25];
                Map<String, double[]> regalos = new HashMap<>();
                Map<String, String> nombres = new HashMap<>();
                for (Map<String, String> e : filas(cn, "SELECT ESTCLI.*, IFNULL(fcArtDes, '') AS fcArtDes FROM ESTCLI LEFT JOIN"
                        + " Articulos ON fcArtCodigo = fcEstArt AND fiArtPrese = fiEstPre WHERE TRIM(fcEstCli) = TRIM(?)"
                        + " AND fiEstDE = ?", p.get("pcCli"), p.get("piDE"))) {
                    String fea = e.get("fcEstFecha");
                    int a = entero(fea.substring(0, 4)), m = entero(fea.substring(4, 6)) - 1;
                    if (a != anyo && a != anyo - 1) {
                        continue;
                    }
                    if (Double.parseDouble(e.get("fdEstPrec")) == 0) {
                        String clave = e.get("fcEstArt") + e.get("fiEstPre");
                        double[] g = regalos.computeIfAbsent(clave, k -> new double[50]);
                        nombres.put(clave, e.get("fcArtDes"));
                        g[(a == anyo ? 25 : 37) + m] += Double.parseDouble(e.get("fdEstCan"));
                    } else {
                        ventas[a == anyo ? 13 + m : m] += Double.parseDouble(e.get("fdEstNeto"));
                    }
                }
                // The 13th value is last year's figure for the current month.
                ventas[12] = ventas[Calendar.getInstance().get(Calendar.MONTH)];
                List<String[]> filaVentas = new ArrayList<>();
                filaVentas.add(nums(ventas, 0));
                List<String[]> filasRegalos = new ArrayList<>();
                // First the totals row (blank key), then one row per article given.
                double[] total = new double[50];
                for (double[] g : regalos.values()) {
                    // The second block's last value is last year's figure for the current month.
                    g[49] = g[37 + Calendar.getInstance().get(Calendar.MONTH)];
                    for (int k = 0; k < total.length; k++) {
                        total[k] += g[k];
                    }
                }
                String[] t = nums(total, 2);
                t[0] = "";
                t[1] = "";
                filasRegalos.add(t);
                for (Map.Entry<String, double[]> g : regalos.entrySet()) {
                    String[] f = nums(g.getValue(), 2);
                    f[0] = g.getKey();
                    f[1] = nombres.get(g.getKey());
                    filasRegalos.add(f);
                }
                return r.valor("pcMensaje", "").tabla("tmpVentas", "tmpVentasRow", filaVentas)
                        .tabla("tmpRegalos", "tmpRegalosRow", filasRegalos).fin();
            }
            case "pWSLeeLinPed":
            case "pWSPRUEBA": {
                List<String[]> filas = new ArrayList<>();
                for (String[] l : lineasDocumentos(cn, new String[]{p.get("piPedEje"), p.get("pcPedSer"), p.get("piPedCen"),
                        p.get("piPedTer"), p.get("pdPedNum")})) {
                    String[] f = new String[36];
                    java.util.Arrays.fill(f, "0");
                    f[0] = p.get("piPedEje");
                    f[1] = p.get("pcPedSer");
                    f[2] = p.get("piPedCen");
                    f[3] = String.valueOf(entero(p.get("pdPedNum")));
                    f[4] = l[3];
                    f[6] = l[1];
                    f[7] = l[0];
                    f[9] = "";
                    f[12] = l[2];
                    f[13] = l[2];
                    f[15] = l[4];
                    filas.add(f);
                }
                return r.tabla("tmpLinPed", "tmpLinPedRow", filas).fin();
            }
            case "pWSTabla":
                return r.valor("pcResultado", String.valueOf(peticion.getTextContent().trim().length())).fin();
            default:
                throw new IllegalArgumentException("Operacion desconocida: " + op);
        }
    }

    /**
     * Lines of the documents sent on line: article, presentation, quantity, line, price and units,
     * read from the fixed-width line register (widths as MdShared.DASENV writes them).
     */
    private List<String[]> lineasDocumentos(Connection cn, String[] clave) throws Exception {
        int w = MdShared.DASENV(0f, 0).length();
        List<String[]> lineas = new ArrayList<>();
        String sql = "SELECT fiLinea, fcRegistro FROM OFIDOCREG WHERE fiLinea > 0 AND fiSubLinea = 0";
        if (clave != null) {
            sql += " AND fiEje = ? AND TRIM(fcSer) = TRIM(?) AND fiCen = ? AND fiTer = ? AND fdDoc = ?";
        }
        for (String[] l : todas(cn, sql + " ORDER BY fiLinea", clave == null ? new Object[0] : (Object[]) clave)) {
            String reg = l[1];
            int art = 57 + w;
            // fdCan follows 81 fixed characters and 11 numbers; fdPrecio the six container blocks and the tare.
            if (reg.length() >= 279 + 27 * w) {
                lineas.add(new String[]{reg.substring(art, art + 15).trim(), reg.substring(art + 15, art + 18), decimal(reg, 165 + 12 * w, w),
                        l[0], decimal(reg, 279 + 26 * w, w), reg.substring(156 + 7 * w, 165 + 7 * w).trim()});
            }
        }
        return lineas;
    }

    /** Check digit of a Spanish tax id: DNI (8 digits and letter), NIE (X, Y or Z, 7 digits and letter) or CIF. */
    private static boolean cifValido(String cif) {
        if (cif.matches("[0-9XYZ][0-9]{7}[A-Z]")) {
            int n = Integer.parseInt("XYZ".indexOf(cif.charAt(0)) >= 0 ? "XYZ".indexOf(cif.charAt(0)) + cif.substring(1, 8) : cif.substring(0, 8));
            return "TRWAGMYFPDXBNJZSQVHLCKE".charAt(n % 23) == cif.charAt(8);
        }
        if (!cif.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]")) {
            return false;
        }
        // Digits in even places add up as they are; those in odd places are doubled and their digits added.
        int suma = 0;
        for (int i = 1; i <= 7; i++) {
            int d = cif.charAt(i) - '0';
            suma += i % 2 == 0 ? d : d * 2 / 10 + d * 2 % 10;
        }
        int control = (10 - suma % 10) % 10;
        char c = cif.charAt(8);
        return c == (char) ('0' + control) || c == "JABCDEFGHI".charAt(control);
    }

    private static String decimal(String reg, int desde, int w) {
        String s = reg.substring(desde, desde + w).trim().replace(',', '.');
        return s.isEmpty() ? "0" : s;
    }

    /** dd/MM/yyyy (or yyyy/MM/dd) to yyyyMMdd, the order of ESTCLI and OFIDOCREG dates. */
    private static String fecha(String f) {
        String[] d = f.trim().split("[/-]");
        return d.length < 3 ? f.trim() : d[0].length() == 4 ? d[0] + d[1] + d[2] : d[2] + d[1] + d[0];
    }

    private static int entero(String s) {
        return new BigDecimal(s.trim()).intValue();
    }

    private static String num(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static String[] nums(double[] v, int desde) {
        String[] s = new String[v.length + desde];
        for (int i = 0; i < v.length; i++) {
            s[i + desde] = num(v[i]);
        }
        return s;
    }

    private static List<Element> hijos(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node h = n.getFirstChild(); h != null; h = h.getNextSibling()) {
            if (h instanceof Element) {
                l.add((Element) h);
            }
        }
        return l;
    }

    private static String hijo(Element e, String nombre) {
        for (Element h : hijos(e)) {
            if (h.getLocalName().equals(nombre)) {
                return h.getTextContent();
            }
        }
        return "";
    }

    private static PreparedStatement prepara(Connection cn, String sql, Object... v) throws Exception {
        PreparedStatement ps = cn.prepareStatement(sql);
        for (int i = 0; i < v.length; i++) {
            ps.setObject(i + 1, v[i]);
        }
        return ps;
    }

    private static void actualiza(Connection cn, String sql, Object... v) throws Exception {
        try (PreparedStatement ps = prepara(cn, sql, v)) {
            ps.executeUpdate();
        }
    }

    private static List<String[]> todas(Connection cn, String sql, Object... v) throws Exception {
        List<String[]> l = new ArrayList<>();
        for (Map<String, String> m : filas(cn, sql, v)) {
            l.add(m.values().toArray(new String[0]));
        }
        return l;
    }

    private static String[] fila(Connection cn, String sql, Object... v) throws Exception {
        List<String[]> l = todas(cn, sql, v);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Rows as column name to text; whole REAL values lose their ".0" so that the app's parseInt reads them. */
    private static List<Map<String, String>> filas(Connection cn, String sql, Object... v) throws Exception {
        List<Map<String, String>> l = new ArrayList<>();
        try (PreparedStatement ps = prepara(cn, sql, v); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, String> m = new java.util.LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object o = rs.getObject(i);
                    m.put(md.getColumnLabel(i), o == null ? "" : o instanceof Number ? num(((Number) o).doubleValue()) : o.toString());
                }
                l.add(m);
            }
        }
        return l;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An &lt;opResponse&gt;: result (nil) first, then the output parameters in order. */
    private static class Respuesta {
        private final StringBuilder sb = new StringBuilder();
        private final String op;

        Respuesta(String op) {
            this.op = op;
            sb.append("<ns:").append(op).append("Response xmlns:ns=\"urn:jalvolix\"><result xsi:nil=\"true\"/>");
        }

        Respuesta valor(String nombre, String v) {
            sb.append(v == null || v.isEmpty() ? "<" + nombre + "/>" : "<" + nombre + ">" + esc(v) + "</" + nombre + ">");
            return this;
        }

        /** A temp-table; with no rows an empty element. */
        Respuesta tabla(String nombre, String fila, List<String[]> filas) {
            return tabla(nombre, fila, filas, "");
        }

        /** A temp-table that the caller tests as text first: with no rows its text is a line break. */
        Respuesta tablaTexto(String nombre, String fila, List<String[]> filas) {
            return tabla(nombre, fila, filas, "\n");
        }

        private Respuesta tabla(String nombre, String fila, List<String[]> filas, String vacia) {
            sb.append("<").append(nombre).append(">");
            if (filas == null || filas.isEmpty()) {
                sb.append(vacia);
            }
            for (String[] f : filas == null ? new ArrayList<String[]>() : filas) {
                sb.append("<").append(fila).append(">");
                for (int i = 0; i < f.length; i++) {
                    valor("c" + i, f[i]);
                }
                sb.append("</").append(fila).append(">");
            }
            sb.append("</").append(nombre).append(">");
            return this;
        }

        String fin() {
            return sb.append("</ns:").append(op).append("Response>").toString();
        }
    }

    /** Runs the SOAP stand-in alone (properties oficina.carpeta, oficina.puerto); it answers from the office database in that folder. */
    public static void main(String[] args) throws Exception {
        Oficina oficina = new Oficina(new File(System.getProperty("oficina.carpeta", "target/oficina")));
        oficina.arrancaSoap(Integer.getInteger("oficina.puerto", 0));
        System.out.println("SOAP http://127.0.0.1:" + oficina.getPuertoSoap() + Oficina.NOMBRE_WS);
        Thread.currentThread().join();
    }
}
