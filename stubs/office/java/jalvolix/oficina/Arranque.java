package jalvolix.oficina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The start command (README): starts the office stand-ins on 127.0.0.1, writes the app's settings
 * pointing at them, launches the manifest's MAIN/LAUNCHER activity under Robolectric as the
 * launcher would, saves a screenshot (oficina.carpeta/pantalla.png) and prints the visible texts.
 * Run by surefire alone: mvn -q test -Dtest=Arranque (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        File carpeta = new File(System.getProperty("oficina.carpeta", "target/oficina")).getAbsoluteFile();
        // Each start begins with a new office: what an earlier one left goes.
        for (String nombre : new String[]{"oficina.db", "ftp", "mdi"}) {
            File f = new File(carpeta, nombre);
            if (f.exists()) {
                try (Stream<Path> s = Files.walk(f.toPath())) {
                    s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        Oficina oficina = new Oficina(carpeta);
        oficina.arranca();
        try {
            Context contexto = RuntimeEnvironment.getApplication();
            oficina.escribeParametros(contexto);
            Activity actividad = lanza(contexto);
            shadowOf(Looper.getMainLooper()).idle();
            View pantalla = actividad.getWindow().getDecorView();
            Dialog dialogo = ShadowDialog.getLatestDialog();
            File png = new File(carpeta, "pantalla.png");
            guarda(pantalla, png);
            System.out.println("FTP 127.0.0.1:" + oficina.getPuertoFtp() + ", SOAP http://127.0.0.1:" + oficina.getPuertoSoap()
                    + Oficina.NOMBRE_WS + ", raiz " + oficina.getRaiz());
            System.out.println("Pantalla " + actividad.getClass().getName() + " -> " + png);
            textos(pantalla);
            if (dialogo != null && dialogo.isShowing()) {
                guarda(dialogo.getWindow().getDecorView(), new File(carpeta, "dialogo.png"));
                System.out.println("Dialogo:");
                textos(dialogo.getWindow().getDecorView());
            }
        } finally {
            oficina.para();
        }
    }

    /** Resolves the MAIN/LAUNCHER activity of the app's manifest and starts it with the launcher's intent. */
    @SuppressWarnings("unchecked")
    static Activity lanza(Context contexto) throws Exception {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(contexto.getPackageName());
        ActivityInfo info = contexto.getPackageManager().queryIntentActivities(lanzador, 0).get(0).activityInfo;
        Intent intent = new Intent(lanzador).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup().get();
    }

    private static void guarda(View vista, File png) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(vista.getWidth(), 1), Math.max(vista.getHeight(), 1), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void textos(View vista) {
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().toString().trim().length() > 0) {
            TextView tv = (TextView) vista;
            System.out.println("  " + tv.getText() + (tv.isEnabled() ? "" : "  (desactivado)"));
        }
        if (vista instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) vista;
            for (int i = 0; i < g.getChildCount(); i++) {
                textos(g.getChildAt(i));
            }
        }
    }
}
