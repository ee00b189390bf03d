package jalvolix.oficina;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jalvolix.beans.MdShared;

/**
 * Stand-in for the office the app synchronises with: its database (BaseOficina), its FTP server
 * (ServidorFtp) and its SOAP service (ServicioSoap), all on 127.0.0.1, in one folder:
 * oficina.db is the office's database, ftp/ the FTP user's root.
 */
public class Oficina {
    public static final String USUARIO = "oficina";
    public static final String CLAVE = "oficina";
    public static final String LICENCIA = "LOC";
    public static final String EMISOR = "01";
    public static final String EMPRESA = "001";
    public static final String DELEGACION = "00";
    public static final String NOMBRE_WS = "/wsa/wsa1";
    /** Folders of the FTP root that the app reads (images, logo) and writes (copies); recibidos keeps the day's files taken in. */
    private static final String[] CARPETAS = {"imagenes", "LOT", "AGR", "logo", "CopiasAndroid", "recibidos"};

    static {
        // The project has log4j's API without its implementation (FtpServer and sqlite-jdbc log through it).
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private final File carpeta;
    private final File raiz;
    private final File base;
    private ServidorFtp ftp;
    private ServicioSoap soap;

    public Oficina(File carpeta) {
        this.carpeta = carpeta;
        this.raiz = new File(carpeta, "ftp");
        this.base = new File(carpeta, "oficina.db");
    }

    public void arranca() throws Exception {
        arrancaFtp(0);
        arrancaSoap(0);
    }

    public void arrancaFtp(int puerto) throws Exception {
        prepara();
        ftp = new ServidorFtp(raiz, USUARIO, CLAVE, this::procesa);
        ftp.arranca(puerto);
    }

    public void arrancaSoap(int puerto) throws Exception {
        prepara();
        soap = new ServicioSoap(this);
        soap.arranca(puerto);
    }

    public void para() {
        if (ftp != null) {
            ftp.para();
        }
        if (soap != null) {
            soap.para();
        }
    }

    private synchronized void prepara() throws Exception {
        if (!base.exists()) {
            BaseOficina.construye(base);
        }
        for (String c : CARPETAS) {
            new File(raiz, c).mkdirs();
        }
        procesa();
    }

    /**
     * The office's work between two connections: each day's file sent (ACXREC...) is taken into
     * recibidos/, and the database is laid in the root for the next receive.
     */
    public synchronized void procesa() {
        try {
            File[] ficheros = raiz.listFiles();
            for (File f : ficheros == null ? new File[0] : ficheros) {
                if (f.isFile() && f.getName().startsWith("ACXREC")) {
                    Files.move(f.toPath(), new File(raiz, "recibidos/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            File bd = new File(raiz, getNombreBD());
            if (!bd.exists()) {
                Files.copy(base.toPath(), bd.toPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the app's settings (SharedPreferences "parametros") pointing at this office; runs inside Robolectric. */
    public void escribeParametros(Context contexto) {
        String ftpPuerto = String.valueOf(getPuertoFtp());
        contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("conexion", "127.0.0.1").putString("puerto", ftpPuerto)
                .putString("externa", "127.0.0.1").putString("puertoext", ftpPuerto)
                .putString("puertoWS", String.valueOf(getPuertoSoap())).putString("nombreWS", NOMBRE_WS)
                .putString("urlMDI", "http://127.0.0.1:" + getPuertoSoap())
                .putString("usuario", USUARIO).putString("contraseña", CLAVE)
                .putString("licencia", LICENCIA).putString("emisor", EMISOR)
                .putString("empresa", EMPRESA).putString("delegacion", DELEGACION)
                .putBoolean("sdBD", true)
                .commit();
    }

    public String getNombreBD() {
        return MdShared.FormaNombreBD(LICENCIA, EMISOR, EMPRESA, DELEGACION);
    }

    public File getCarpeta() {
        return carpeta;
    }

    public File getRaiz() {
        return raiz;
    }

    public File getBase() {
        return base;
    }

    public int getPuertoFtp() {
        return ftp == null ? 0 : ftp.getPuerto();
    }

    public int getPuertoSoap() {
        return soap == null ? 0 : soap.getPuerto();
    }
}
