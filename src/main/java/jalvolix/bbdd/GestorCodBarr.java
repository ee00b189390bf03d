package jalvolix.bbdd;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the database handle only and runs no queries of its own.
 */
public class GestorCodBarr {
    //Referencia a la base de datos
    private SQLiteDatabase bd;

    public GestorCodBarr(SQLiteDatabase bd)
    {
        this.bd = bd;
    }

}
