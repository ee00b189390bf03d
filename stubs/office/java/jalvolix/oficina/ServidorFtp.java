package jalvolix.oficina;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the office's FTP server: Apache FtpServer on 127.0.0.1 with one user whose home is
 * the root folder. Before each session the office's processing (alEntrar) runs, as the PC would
 * have done between two connections.
 */
public class ServidorFtp {
    private final File raiz;
    private final String usuario;
    private final String clave;
    private final Runnable alEntrar;
    private FtpServer servidor;
    private int puerto;

    public ServidorFtp(File raiz, String usuario, String clave, Runnable alEntrar) {
        this.raiz = raiz;
        this.usuario = usuario;
        this.clave = clave;
        this.alEntrar = alEntrar;
    }

    /** Port 0 takes a free one. */
    public void arranca(int puertoPedido) throws FtpException {
        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        escucha.setPort(puertoPedido);
        DataConnectionConfigurationFactory datos = new DataConnectionConfigurationFactory();
        datos.setPassiveAddress("127.0.0.1");
        escucha.setDataConnectionConfiguration(datos.createDataConnectionConfiguration());
        Listener listener = escucha.createListener();
        fabrica.addListener("default", listener);

        UserManager usuarios = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(usuario);
        user.setPassword(clave);
        user.setHomeDirectory(raiz.getAbsolutePath());
        List<Authority> permisos = new ArrayList<>();
        permisos.add(new WritePermission());
        user.setAuthorities(permisos);
        usuarios.save(user);
        fabrica.setUserManager(usuarios);

        fabrica.setFtplets(new HashMap<>());
        fabrica.getFtplets().put("oficina", new DefaultFtplet() {
            @Override
            public FtpletResult onConnect(FtpSession session) {
                if (alEntrar != null) {
                    alEntrar.run();
                }
                return FtpletResult.DEFAULT;
            }
        });
        servidor = fabrica.createServer();
        servidor.start();
        puerto = listener.getPort();
    }

    public int getPuerto() {
        return puerto;
    }

    public void para() {
        if (servidor != null) {
            servidor.stop();
        }
    }

    /** Runs the FTP stand-in alone (properties oficina.carpeta, oficina.puerto); the office's database and folders are laid in it. */
    public static void main(String[] args) throws Exception {
        Oficina oficina = new Oficina(new File(System.getProperty("oficina.carpeta", "target/oficina")));
        oficina.arrancaFtp(Integer.getInteger("oficina.puerto", 0));
        System.out.println("FTP 127.0.0.1:" + oficina.getPuertoFtp() + " usuario " + Oficina.USUARIO + " clave "
                + Oficina.CLAVE + " raiz " + oficina.getRaiz());
        Thread.currentThread().join();
    }
}
