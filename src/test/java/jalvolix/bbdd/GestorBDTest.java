package jalvolix.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

import jalvolix.beans.MdShared;

@RunWith(RobolectricTestRunner.class)
public class GestorBDTest {

    private Context context;
    private File fBD;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("parametros", 0).edit().putString("licencia", "ABC").putString("emisor", "01")
                .putString("empresa", "001").putString("delegacion", "02").commit();
        // El fichero que FrmStart.ExisteBD busca.
        fBD = new File(context.getExternalFilesDir(null) + "/MiBaseDeDatos/", MdShared.FormaNombreBD("ABC", "01", "001", "02"));
    }

    @Test
    public void sinFicheroRecibidoNoSeCreaLaBaseDeDatos() throws Exception {
        try {
            new GestorBD(context).createDataBase();
            fail();
        } catch (FileNotFoundException e) {
            assertFalse(fBD.exists());
        }
    }

    @Test
    public void totalDeUnDocumentoDelFicheroEnviado() {
        SQLiteDatabase db = new GestorBD(context).getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS TMPIVASTXT(fcIvPed nvarchar(40), fiIvEje Int, fcIvSer nvarchar(2), fiIvCen Int, fiIvTer Int, fdIvNum float, fiIvTip int, fdIvIva float, fdIvReq float, fdIvSub float, fdIvBaD float, fdIvDto float, fdIvBas float, fdIvBasPV float, fdIvBasTR float, fdIvCiva float, fdIvCivaPV float, fdIvCivaTR float, fdIvCreq float, fdIvCreqPV float, fdIvCreqTR float, fdIvBasProm float, fdIvCivaSC float, fdIvCreqSC float);");
        GestorTmpIvasTxt gestor = new GestorTmpIvasTxt(db);
        gestor.GrabaLinea("P1", 2024, "A", 1, 2, 15f, 21, 21f, 5.2f, 0, 0, 0, 100f, 0, 0, 21f, 0, 0, 5.2f, 0, 0, 0, 0, 0);
        gestor.GrabaLinea("P1", 2024, "A", 1, 2, 15f, 4, 4f, 0, 0, 0, 0, 50f, 0, 0, 2f, 0, 0, 0, 0, 0, 0, 0, 0);
        gestor.GrabaLinea("P1", 2024, "A", 1, 2, 16f, 21, 21f, 0, 0, 0, 0, 999f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Las dos lineas del documento 15 mas financiacion 1 + 0,21 + 0 y fianza 3.
        assertEquals(182.41f, gestor.TOTALIZA("P1", 2024, "A", 1, 2, 15f, 1f, 0.21f, 0f, 3f), 0.001f);
        db.close();
    }
}
