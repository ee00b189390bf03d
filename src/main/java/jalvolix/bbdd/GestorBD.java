package jalvolix.bbdd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jalvolix.beans.MdShared;

/**
 * Abre la base de datos del terminal, MiBaseDeDatos/<MdShared.FormaNombreBD> en la carpeta externa
 * de la aplicacion, con la licencia, emisor, empresa y delegacion de las preferencias "parametros".
 * El fichero llega entero de la oficina por FTP; aqui no se crean ni se borran tablas, y las
 * columnas de versiones nuevas las anade FrmStart.ComprobarVersion.
 */
public class GestorBD extends SQLiteOpenHelper {

    private final String pcRutaBD;

    public GestorBD(Context context) {
        super(context, RutaBD(context), null, 1);
        pcRutaBD = RutaBD(context);
    }

    private static String RutaBD(Context context) {
        SharedPreferences prefe = context.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        return MdShared.NombreBDTotal(prefe.getString("licencia", ""), prefe.getString("emisor", ""),
                prefe.getString("empresa", ""), prefe.getString("delegacion", ""), context);
    }

    /**
     * Deja preparada la carpeta de la base de datos. La base de datos no se crea en el terminal:
     * si el fichero aun no se ha recibido, avisa con FileNotFoundException.
     */
    public void createDataBase() throws IOException {
        File fBD = new File(pcRutaBD);
        File dir = fBD.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("No se puede crear la carpeta " + dir);
        }
        if (!fBD.exists()) {
            throw new FileNotFoundException("No existe la base de datos " + fBD.getName());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Un fichero recibido de la oficina llega con user_version 0: sus tablas ya estan creadas.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Las versiones de la base de datos las sigue FrmStart.ComprobarVersion con MdShared.cshVersion.
    }
}
