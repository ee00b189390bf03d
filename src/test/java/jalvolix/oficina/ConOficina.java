package jalvolix.oficina;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jalvolix.bbdd.GestorBD;

/**
 * Rule for the tests: the office on 127.0.0.1 (FTP, SOAP, its database) for each test, the app's settings
 * pointing at it, and, with recibida(), the office database already received where the app keeps it.
 */
public class ConOficina implements TestRule {

    private final TemporaryFolder carpeta = new TemporaryFolder();
    private final boolean recibida;
    public Oficina oficina;
    public Context contexto;

    private ConOficina(boolean recibida) {
        this.recibida = recibida;
    }

    /** The office running and the settings written; the app has not received anything yet. */
    public static ConOficina sinRecibir() {
        return new ConOficina(false);
    }

    /** The office running, the settings written and its database received, as after a synchronisation. */
    public static ConOficina recibida() {
        return new ConOficina(true);
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return carpeta.apply(new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                contexto = RuntimeEnvironment.getApplication();
                oficina = new Oficina(carpeta.getRoot());
                oficina.arranca();
                oficina.escribeParametros(contexto);
                // The device's storage is mounted: with sdBD the app keeps its files there.
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                if (recibida) {
                    File bd = baseDelTerminal();
                    bd.getParentFile().mkdirs();
                    Files.copy(new File(oficina.getRaiz(), oficina.getNombreBD()).toPath(), bd.toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }

            @Override
            protected void after() {
                oficina.para();
            }
        }.apply(base, description), description);
    }

    /** Where the app keeps the received database (GestorBD's file). */
    public File baseDelTerminal() {
        return new File(contexto.getExternalFilesDir(null), "MiBaseDeDatos/" + oficina.getNombreBD());
    }

    /** Runs SQL on the terminal's database, with its values as parameters. */
    public void sql(String cSql, Object... aArgs) {
        SQLiteDatabase db = new GestorBD(contexto).getWritableDatabase();
        try {
            db.execSQL(cSql, aArgs);
        } finally {
            db.close();
        }
    }

    /** The first column of the first row of a query on the terminal's database, or null. */
    public String valor(String cSql, String... aArgs) {
        SQLiteDatabase db = new GestorBD(contexto).getReadableDatabase();
        try (Cursor c = db.rawQuery(cSql, aArgs)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
