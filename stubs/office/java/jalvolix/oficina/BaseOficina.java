package jalvolix.oficina;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import jalvolix.beans.MdShared;

/**
 * Stand-in for the office (its PC side): builds the office's SQLite database, the file that the app
 * receives whole by FTP, from the schema and seed SQL in oficina/esquema.sql and oficina/datos.sql.
 * sqlite-jdbc reads and writes it, so the office also runs outside Robolectric.
 */
public class BaseOficina {

    public static void construye(File fichero) throws Exception {
        fichero.getParentFile().mkdirs();
        fichero.delete();
        try (Connection cn = abre(fichero); Statement st = cn.createStatement()) {
            cn.setAutoCommit(false);
            ejecuta(st, "oficina/esquema.sql");
            ejecuta(st, "oficina/datos.sql");
            // The GENERAL row carries the version of the app that reads this file.
            try (PreparedStatement ps = cn.prepareStatement("UPDATE GENERAL SET fcVersion = ? WHERE fiGenCod = 1")) {
                ps.setString(1, MdShared.cshVersion);
                ps.executeUpdate();
            }
            cn.commit();
        }
    }

    public static Connection abre(File fichero) throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + fichero.getAbsolutePath());
    }

    /** Runs a script whose statements end with ';' at the end of a line; '--' lines are comments. */
    private static void ejecuta(Statement st, String recurso) throws Exception {
        InputStream in = BaseOficina.class.getClassLoader().getResourceAsStream(recurso);
        if (in == null) {
            throw new IllegalStateException("Falta el recurso " + recurso);
        }
        StringBuilder sql = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String linea;
            while ((linea = br.readLine()) != null) {
                if (linea.trim().startsWith("--")) {
                    continue;
                }
                sql.append(linea).append('\n');
                if (linea.trim().endsWith(";")) {
                    st.executeUpdate(sql.toString());
                    sql.setLength(0);
                }
            }
        }
    }
}
