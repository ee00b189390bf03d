package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jalvolix.oficina.ConOficina;

/** The start screen, about/exit, identification, parameters, reset, agent and company, from FrmStart; the steps the Inicio* tests share. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    static FrmStart arranca() {
        return Robolectric.buildActivity(FrmStart.class).setup().get();
    }

    /** The screen that desde has just started, built from its intent. */
    static <T extends Activity> T abre(Activity desde, Class<T> clase) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    /** The screen it started ends: its result reaches desde. */
    static void vuelve(Activity desde, Activity hija) {
        shadowOf(desde).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FrmMenuConfig menu(FrmStart start) {
        start.findViewById(R.id.Configuracion).performClick();
        return abre(start, FrmMenuConfig.class);
    }

    /** A row of the configuration menu, tapped only if the menu enables it. */
    static void fila(FrmMenuConfig menu, int iFila) {
        ListView lista = menu.findViewById(R.id.listView1);
        assertTrue(lista.getAdapter().isEnabled(iFila));
        lista.performItemClick(null, iFila, iFila);
    }

    static void escribe(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The message of the notice on screen (the app's dialogo_comun). */
    static String aviso() {
        return texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsj1);
    }

    /**
     * Each test has its own files folder, but FileProvider keeps the roots it resolved first in a static cache that
     * outlives a test under Robolectric; it is emptied so that this test's folders are resolved.
     */
    static void rutasDeEstaPrueba() {
        try {
            Field f = FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static SharedPreferences parametros() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    /**
     * Runs accion, answering each notice it shows with the next of botones. The app waits for an answer in a nested
     * Looper.loop() that a message leaves by an exception, as on a device; Robolectric's main looper takes an exception
     * out of loop() for a crash and stops, so the looper is marked as already crashed while the answer is given: the
     * exception then goes on to the app's catch, as on a device. A notice that only an Aceptar closes leaves the loop
     * the same way after the press, unless the next notice is up first: the code went on past the press by itself.
     */
    static void responde(Runnable accion, int... botones) {
        try {
            Field fc = ShadowPausedLooper.class.getDeclaredField("looperControlService");
            fc.setAccessible(true);
            Object control = fc.get(Shadow.extract(Looper.getMainLooper()));
            Field fe = control.getClass().getDeclaredField("state");
            fe.setAccessible(true);
            Object antes = fe.get(control);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object caido = Enum.valueOf((Class) fe.getType(), "CRASHED");
            boolean[] fin = {false};
            Handler h = new Handler(Looper.getMainLooper());
            Runnable[] paso = new Runnable[1];
            int[] n = {0};
            int[] vueltas = {0};
            Runnable[] cierre = new Runnable[1];
            paso[0] = () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                View boton = d == null ? null : d.findViewById(botones[n[0]]);
                if (boton == null || !d.isShowing()) {
                    // the notice is not up yet: look again after what the looper already holds
                    assertTrue("no aparece el aviso", ++vueltas[0] < 1000);
                    h.post(paso[0]);
                    return;
                }
                n[0]++;
                h.removeCallbacks(cierre[0]);
                boton.performClick();
                try {
                    fe.set(control, caido);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                if (n[0] < botones.length) {
                    h.post(paso[0]);
                }
                h.post(cierre[0] = () -> {
                    if (!fin[0] && enBucle()) {
                        throw new IllegalStateException("aviso cerrado");
                    }
                });
            };
            h.post(paso[0]);
            ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
            try {
                accion.run();
            } finally {
                fin[0] = true;
                fe.set(control, antes);
                ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean enBucle() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
                return true;
            }
        }
        return false;
    }

    // After a receive, the start screen shows the company and agent of the received database and opens sales.
    @Test
    public void laPantallaDeInicioMuestraLaEmpresaYElAgente() {
        FrmStart start = arranca();
        assertEquals("(001)DISTRIBUCIONES LA OFICINA SL", texto(start.getWindow().getDecorView(), R.id.tvIniEmp));
        assertEquals("(1) AGENTE UNO", texto(start.getWindow().getDecorView(), R.id.tvIniAge));
        assertEquals(View.GONE, start.findViewById(R.id.tvSolocobro).getVisibility());
        assertTrue(start.findViewById(R.id.Catalogo).isEnabled());
        for (String cPalabra : new String[]{"Ventas", "Catálogo", "Sincronización", "Configuración", "Valorar"}) {
            ArrayList<View> vistas = new ArrayList<>();
            start.getWindow().getDecorView().findViewsWithText(vistas, cPalabra, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(cPalabra, !vistas.isEmpty() && vistas.get(0).isShown());
        }
        start.findViewById(R.id.Ventas).performClick();
        assertEquals(FrmVPVentas.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    // The start screen's rules: the terminal mode (GENERAL.fcGenPlus[9]), no database, no emisor, another version.
    @Test
    public void elModoYLosDatosDecidenQueSeAbre() {
        of.sql("UPDATE GENERAL SET fcGenPlus = '0000000001' || substr(fcGenPlus, 11)");
        FrmStart start = arranca();
        assertFalse(start.findViewById(R.id.Ventas).isEnabled());
        assertFalse(start.findViewById(R.id.Catalogo).isEnabled());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnInvcen).getVisibility());
        of.sql("UPDATE GENERAL SET fcGenPlus = '0000000002' || substr(fcGenPlus, 11)");
        start = arranca();
        assertFalse(start.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnReccen).getVisibility());
        of.sql("UPDATE GENERAL SET fcGenPlus = '0000000003' || substr(fcGenPlus, 11)");
        start = arranca();
        assertTrue(start.findViewById(R.id.Ventas).isEnabled());
        assertEquals(View.VISIBLE, start.findViewById(R.id.tvSolocobro).getVisibility());
        of.sql("UPDATE GENERAL SET fcVersion = '1.0'");
        start = arranca();
        assertTrue(aviso().startsWith("Version de Base de Datos diferente"));
        assertFalse(start.findViewById(R.id.Ventas).isEnabled());
        assertTrue(start.findViewById(R.id.Sincronizacion).isEnabled());
        assertTrue(of.baseDelTerminal().delete());
        start = arranca();
        assertFalse(start.findViewById(R.id.Catalogo).isEnabled());
        assertTrue(start.findViewById(R.id.Sincronizacion).isEnabled());
        parametros().edit().putString("emisor", "").commit();
        start = arranca();
        assertFalse(start.findViewById(R.id.Sincronizacion).isEnabled());
        assertTrue(start.findViewById(R.id.Configuracion).isEnabled());
    }

    // The start screen's stale-data rule: with ReciFich and data older than today, sales ask to receive first or refuse.
    @Test
    public void conDatosDeAyerPideRecibir() {
        String ayer = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        parametros().edit().putBoolean("ReciFich", true).putString("FECHABD", ayer).commit();
        FrmStart start = arranca();
        responde(() -> start.findViewById(R.id.Ventas).performClick(), R.id.btSi);
        assertEquals(FrmComm.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        parametros().edit().putBoolean("rbpregunta", false).commit();
        start.findViewById(R.id.Ventas).performClick();
        assertEquals("Debe actualizar los datos", aviso());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    // About opens the store page, the logo the versions page, Valora the rating search, Salir asks and goes home.
    @Test
    public void acercaDeYSalir() {
        // WorkManager's start-up provider of the manifest runs, as the system runs it: Salir cancels the GPS work.
        Robolectric.setupContentProvider(InitializationProvider.class, "jalvolix.app.androidx-startup");
        FrmStart start = arranca();
        start.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));
        start.findViewById(R.id.btnlogo).performLongClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().endsWith("/versiones/"));
        start.findViewById(R.id.button8).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("https://www.google.com/search"));
        assertTrue(start.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
        responde(() -> start.findViewById(R.id.Salir).performClick(), R.id.btNo);
        assertFalse(start.isFinishing());
        responde(() -> start.findViewById(R.id.Salir).performClick(), R.id.btSi);
        assertTrue(shadowOf(start).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(start.isFinishing());
    }

    // A first start; Identificación writes the settings that FTP and SOAP use, the options page its flags.
    @Test
    public void laIdentificacionGrabaLosParametros() {
        int iPuerto = of.oficina.getPuertoFtp();
        assertTrue(of.baseDelTerminal().delete());
        parametros().edit().clear().commit();
        FrmStart start = arranca();
        assertFalse(start.findViewById(R.id.Sincronizacion).isEnabled());
        FrmMenuConfig menu = menu(start);
        fila(menu, 0);
        FrmVPConfigurar vp = abre(menu, FrmVPConfigurar.class);
        View p1 = vp.adapter.getItem(0).getView();
        escribe(p1, R.id.etlicencia, "LOC");
        escribe(p1, R.id.etemisor, "1");
        escribe(p1, R.id.etempresa, "1");
        escribe(p1, R.id.etdelegacion, "0");
        escribe(p1, R.id.etusername, "oficina");
        escribe(p1, R.id.etpass, "oficina");
        escribe(p1, R.id.ethttp, "127.0.0.1");
        escribe(p1, R.id.etExterna, "127.0.0.1");
        escribe(p1, R.id.etpuerto, "" + iPuerto);
        escribe(p1, R.id.etpuertoext, "" + iPuerto);
        escribe(p1, R.id.etPuertoWS, "" + of.oficina.getPuertoSoap());
        View p2 = vp.adapter.getItem(1).getView();
        p2.findViewById(R.id.rbDescripcion).performClick();
        p2.findViewById(R.id.btnok).performClick();
        p1.findViewById(R.id.btnsignin).performClick();
        assertTrue(vp.isFinishing());
        SharedPreferences p = parametros();
        assertEquals("01", p.getString("emisor", ""));
        assertEquals("001", p.getString("empresa", ""));
        assertEquals("00", p.getString("delegacion", ""));
        assertEquals("" + iPuerto, p.getString("puerto", ""));
        vuelve(menu, vp);
        assertTrue(menu.isFinishing());
        vuelve(start, menu);
        assertTrue(start.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(start.findViewById(R.id.Ventas).isEnabled());
        assertEquals("(LOC) Emisor 01  Ver(5.0)", texto(start.getWindow().getDecorView(), R.id.tvInf));
        assertTrue(FrmStart.lshDescripcion);
    }

    // Identificación, the fields it checks: licence of three characters, emisor 1-99, a user.
    @Test
    public void laIdentificacionRechazaCamposMal() {
        FrmStart start = arranca();
        FrmMenuConfig menu = menu(start);
        assertFalse(((ListView) menu.findViewById(R.id.listView1)).getAdapter().isEnabled(0));
        FrmVPConfigurar vp = Robolectric.buildActivity(FrmVPConfigurar.class).setup().get();
        View p1 = vp.adapter.getItem(0).getView();
        escribe(p1, R.id.etlicencia, "LO");
        p1.findViewById(R.id.btnsignin).performClick();
        assertTrue(p1.findViewById(R.id.etlicencia).hasFocus());
        escribe(p1, R.id.etlicencia, "LOC");
        escribe(p1, R.id.etemisor, "0");
        p1.findViewById(R.id.btnsignin).performClick();
        assertEquals("Emisor comprendido entre 1 y 99", ((EditText) p1.findViewById(R.id.etemisor)).getError().toString());
        escribe(p1, R.id.etemisor, "1");
        escribe(p1, R.id.etusername, "");
        p1.findViewById(R.id.btnsignin).performClick();
        assertEquals("Introduzca usuario", ((EditText) p1.findViewById(R.id.etusername)).getError().toString());
        assertFalse(vp.isFinishing());
    }

    // Parámetros saves the application parameters after the question.
    @Test
    public void losParametrosSeGraban() {
        FrmStart start = arranca();
        FrmMenuConfig menu = menu(start);
        fila(menu, 2);
        FrmVPParam vp = abre(menu, FrmVPParam.class);
        View v = vp.getSupportFragmentManager().getFragments().get(0).getView();
        boolean lEan = parametros().getBoolean("ean", true);
        v.findViewById(R.id.chkEan).performClick();
        responde(() -> v.findViewById(R.id.btnok).performClick(), R.id.btSi);
        assertEquals(!lEan, parametros().getBoolean("ean", lEan));
        assertTrue(vp.isFinishing());
    }

    // Borrado, behind the day's key (a wrong one is refused), deletes the database, its backups and, if asked, the settings.
    @Test
    public void elBorradoQuitaLaBaseYLosParametros() throws Exception {
        File copia = new File(of.baseDelTerminal().getParentFile(), "Copias/copia.zip");
        copia.getParentFile().mkdirs();
        assertTrue(copia.createNewFile());
        FrmStart start = arranca();
        FrmMenuConfig menu = menu(start);
        fila(menu, 1);
        FrmInicializa ini = abre(menu, FrmInicializa.class);
        View boton = ini.findViewById(R.id.button1);
        escribe(ini.getWindow().getDecorView(), R.id.etClave, "00000");
        assertFalse(boton.isEnabled());
        // behind the gate: the button enabled, as the accepted key leaves it
        ini.btAccion.setEnabled(true);
        ini.findViewById(R.id.checkBox2).performClick();
        responde(boton::performClick, R.id.btSi);
        assertFalse(of.baseDelTerminal().exists());
        assertFalse(copia.exists());
        assertEquals("", parametros().getString("emisor", ""));
        vuelve(menu, ini);
        vuelve(start, menu);
        assertFalse(start.findViewById(R.id.Sincronizacion).isEnabled());
    }

    // Agente changes the seller after checking the seller's key.
    @Test
    public void elCambioDeVendedorPideSuClave() {
        of.sql("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeCat, fcAgeClave) VALUES (2, 'VENDEDOR DOS', '3', '2468')");
        FrmStart start = arranca();
        FrmMenuConfig menu = menu(start);
        fila(menu, 3);
        FrmAgentes ag = abre(menu, FrmAgentes.class);
        ((Spinner) ag.findViewById(R.id.spinner4)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ag.findViewById(R.id.etpassV).getVisibility());
        escribe(ag.getWindow().getDecorView(), R.id.etpassV, "1111");
        responde(() -> ag.findViewById(R.id.btnGrabar).performClick(), R.id.btSi, R.id.btAceptar);
        assertEquals("Clave vendedor errónea", aviso());
        escribe(ag.getWindow().getDecorView(), R.id.etpassV, "2468");
        responde(() -> ag.findViewById(R.id.btnGrabar).performClick(), R.id.btSi);
        assertEquals("2", of.valor("SELECT fiGenVen FROM GENERAL"));
        assertTrue(ag.isFinishing());
    }

    // Empresa, with more than one company, switches company and takes its FTP user from its database.
    @Test
    public void elCambioDeEmpresaTomaSusCredenciales() throws Exception {
        of.sql("INSERT INTO EMPRESAS (fiEmpEmpresa, fiEmpDelegacion, fcEmpNomFis) VALUES (2, 0, 'SEGUNDA EMPRESA SL')");
        of.sql("UPDATE AGENTES SET fcAgeFUN = '0000001' || substr(fcAgeFUN, 8)");
        File segunda = new File(of.baseDelTerminal().getParentFile(), "LOC0100200.db");
        Files.copy(of.baseDelTerminal().toPath(), segunda.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(segunda.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE GENERAL SET fcGenNomFiscal = ?", new Object[]{"SEGUNDA EMPRESA SL"});
        db.close();
        parametros().edit().putString("usuario", "otro").commit();
        FrmStart start = arranca();
        FrmMenuConfig menu = menu(start);
        fila(menu, 5);
        FrmEmpresa emp = abre(menu, FrmEmpresa.class);
        Spinner sp = emp.findViewById(R.id.spinner1);
        assertTrue(sp.isEnabled());
        sp.setSelection(1);
        responde(() -> emp.findViewById(R.id.btnGrabar).performClick(), R.id.btSi);
        assertEquals("002", parametros().getString("empresa", ""));
        assertEquals("oficina", parametros().getString("usuario", ""));
        vuelve(menu, emp);
        vuelve(start, menu);
        assertEquals("(002)SEGUNDA EMPRESA SL", texto(start.getWindow().getDecorView(), R.id.tvIniEmp));
    }
}
