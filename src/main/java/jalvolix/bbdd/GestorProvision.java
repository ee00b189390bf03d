package jalvolix.bbdd;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only the database handle. It defines no queries.
 */
public class GestorProvision {

    // ATRIBUTOS /////////////////////////////////

    // Referencia a la BBDD que se le pasa al objeto al instanciar.

    private SQLiteDatabase bd;


    // CONSTRUCTOR ///////////////////////////////

    // No se instanciará sin pasarle una conexión a la BBDD.

    public GestorProvision(SQLiteDatabase bd) {
        this.bd = bd;
    }

}
