package jalvolix.app;

import static jalvolix.app.InicioTest.abre;
import static jalvolix.app.InicioTest.arranca;
import static jalvolix.app.InicioTest.aviso;
import static jalvolix.app.InicioTest.escribe;
import static jalvolix.app.InicioTest.parametros;
import static jalvolix.app.InicioTest.responde;
import static jalvolix.app.InicioTest.texto;
import static jalvolix.app.InicioTest.vuelve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import jalvolix.beans.PedidosLin;
import jalvolix.oficina.ConOficina;

/** Synchronisation with the office, from FrmStart [Sincronización] (FrmComm). */
@RunWith(RobolectricTestRunner.class)
public class InicioSyncTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private FrmStart start;

    @Before
    public void tareasEnElMomento() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InicioTest.rutasDeEstaPrueba();
    }

    private FrmComm comm() {
        start = arranca();
        start.findViewById(R.id.Sincronizacion).performClick();
        return abre(start, FrmComm.class);
    }

    private static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String accion(FrmComm comm) {
        return texto(comm.getWindow().getDecorView(), R.id.textView1);
    }

    private File local(String cNombre) {
        return new File(of.baseDelTerminal().getParentFile(), cNombre);
    }

    /** The day's data: GENERAR FICHERO writes the send file, ENVIAR FICHERO A PC puts it on the office's FTP. */
    private FrmComm generaYEnvia() {
        FrmComm comm = comm();
        assertEquals("GENERAR FICHERO A ENVIAR", accion(comm));
        assertEquals("Ejecutar", texto(comm.getWindow().getDecorView(), R.id.button1));
        responde(() -> comm.findViewById(R.id.button1).performClick(), R.id.btAceptar);
        assertEquals("ENVIAR FICHERO A PC", accion(comm));
        comm.findViewById(R.id.button1).performClick();
        responde(InicioSyncTest::espera, R.id.btAceptar, R.id.btAceptar);
        return comm;
    }

    // A first receive brings the office's database; back on the start screen its company and agent show.
    @Test
    public void recibirLaBaseDeLaOficina() {
        assertTrue(of.baseDelTerminal().delete());
        FrmComm comm = comm();
        assertEquals("RECIBIR BD", accion(comm));
        assertEquals(View.GONE, comm.findViewById(R.id.button3).getVisibility());
        comm.findViewById(R.id.button1).performClick();
        responde(InicioSyncTest::espera, R.id.btAceptar);
        assertTrue(comm.isFinishing());
        assertTrue(of.baseDelTerminal().exists());
        assertFalse(new File(of.oficina.getRaiz(), of.oficina.getNombreBD()).exists());
        assertEquals("3", of.valor("SELECT count(*) FROM ALMACENII"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), parametros().getString("FECHABD", ""));
        vuelve(start, comm);
        assertEquals("(001)DISTRIBUCIONES LA OFICINA SL", texto(start.getWindow().getDecorView(), R.id.tvIniEmp));
        assertEquals("(1) AGENTE UNO", texto(start.getWindow().getDecorView(), R.id.tvIniAge));
        assertTrue(start.findViewById(R.id.Ventas).isEnabled());
    }

    // The receive's rules: a wrong FTP password, and unprepared recharges in issuer-recharge mode, stop the receive.
    @Test
    public void laRecepcionSeNiegaConErrores() {
        of.sql("UPDATE GENERAL SET fcGenPlus = '0000000002' || substr(fcGenPlus, 11)");
        of.sql("DELETE FROM Cobros");
        of.sql("UPDATE TrasLin SET fcTralPreparada = '0'");
        FrmComm comm = comm();
        assertEquals("RECIBIR BD", accion(comm));
        responde(() -> comm.findViewById(R.id.button1).performClick(), R.id.btAceptar);
        assertEquals("Recargas pendientes de preparar", aviso());
        assertTrue(new File(of.oficina.getRaiz(), of.oficina.getNombreBD()).exists());
        assertTrue(of.baseDelTerminal().delete());
        parametros().edit().putString("contraseña", "mala").commit();
        FrmComm comm2 = comm();
        comm2.findViewById(R.id.button1).performClick();
        responde(InicioSyncTest::espera, R.id.btAceptar);
        assertEquals("Error Usuario/Contraseña", aviso());
        assertFalse(of.baseDelTerminal().exists());
    }

    // The day's file is generated from the pending tables, sent to the office's FTP and kept in Copias.
    @Test
    public void generarYEnviarElFicheroDelDia() throws Exception {
        FrmComm comm = generaYEnvia();
        assertTrue(comm.isFinishing());
        File enviado = new File(of.oficina.getRaiz(), "ACXRECLOC0100100.txt");
        String cTexto = new String(Files.readAllBytes(enviado.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(cTexto.startsWith("***Generales"));
        assertTrue(cTexto.contains("***Final"));
        assertFalse(local("TLXRECLOC0100100.txt").exists());
        assertEquals("0", of.valor("SELECT count(*) FROM Cobros"));
        assertEquals(1, local("Copias").list().length);
    }

    // Pending client photos and signatures go to the office's FTP.
    @Test
    public void enviarFotosYFirmas() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File fotos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.album_cli));
        fotos.mkdirs();
        Files.write(new File(fotos, "NEWCLI_1001.jpg").toPath(), new byte[]{1, 2});
        File firmas = local("Firmas");
        firmas.mkdirs();
        Files.write(new File(firmas, "FIRMA_PED1.jpg").toPath(), new byte[]{3});
        FrmComm comm = comm();
        assertEquals(View.VISIBLE, comm.findViewById(R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, comm.findViewById(R.id.button3).getVisibility());
        comm.findViewById(R.id.button2).performClick();
        responde(InicioSyncTest::espera, R.id.btAceptar);
        assertTrue(new File(of.oficina.getRaiz(), "NEWCLI_1001.jpg").exists());
        comm.findViewById(R.id.button3).performClick();
        responde(InicioSyncTest::espera, R.id.btAceptar);
        assertTrue(new File(of.oficina.getRaiz(), "FIRMA_PED1.jpg").exists());
        assertEquals(0, firmas.list().length);
    }

    // Reenvio fichero, behind the day's key (a wrong one is refused), shows an earlier send file, makes its PDF and puts it back to send.
    @Test
    public void reenviarUnFicheroAnterior() {
        generaYEnvia();
        FrmComm comm = comm();
        comm.onOptionsItemSelected(new RoboMenuItem(2));
        FrmReenvio re = abre(comm, FrmReenvio.class);
        escribe(re.getWindow().getDecorView(), R.id.etClave, "00000");
        assertEquals(View.GONE, re.findViewById(R.id.btnok).getVisibility());
        re.findViewById(R.id.btverreenvio).performClick();
        FrmVerReenvio ver = abre(re, FrmVerReenvio.class);
        assertEquals(2, ((ListView) ver.findViewById(R.id.lvverpedidos)).getAdapter().getCount());
        ver.findViewById(R.id.btenviar).performClick();
        FrmImpriReenvios pdf = abre(ver, FrmImpriReenvios.class);
        pdf.findViewById(R.id.btAceptar).performClick();
        assertEquals("Email incorrecto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        escribe(pdf.getWindow().getDecorView(), R.id.etreceptor, "oficina@example.com");
        pdf.findViewById(R.id.btAceptar).performClick();
        espera();
        File[] pdfs = local("").listFiles((d, n) -> n.startsWith("Envios-") && n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        assertNotNull(shadowOf(pdf).getNextStartedActivity());
        // behind the gate: Aceptar shown, as the accepted key shows it
        re.btnOK.setVisibility(View.VISIBLE);
        responde(() -> re.findViewById(R.id.btnok).performClick(), R.id.btAceptar);
        assertTrue(local("TLXRECLOC0100100.txt").exists());
        vuelve(comm, re);
        assertTrue(comm.isFinishing());
    }

    // A logo that is no image stops the send file's PDF; its background part, on a thread of its own as on the device, says why.
    @Test
    public void elPdfDelReenvioSinLogoValidoAvisa() throws Exception {
        FrmVerReenvio ver = verReenvio();
        ver.findViewById(R.id.btenviar).performClick();
        FrmImpriReenvios pdf = abre(ver, FrmImpriReenvios.class);
        Files.write(local("logo.jpg").toPath(), new byte[0]);
        escribe(pdf.getWindow().getDecorView(), R.id.etreceptor, "oficina@example.com");
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        pdf.findViewById(R.id.btAceptar).performClick();
        CatalogoTest.esperaA(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("logo.jpg"));
    }

    // The send file's PDF on a database without its general record tells so; its Aceptar ends the notice's wait and closes the screen.
    @Test
    public void elPdfDelReenvioSinGeneralesSeCierraConAceptar() throws Exception {
        FrmVerReenvio ver = verReenvio();
        ver.findViewById(R.id.btenviar).performClick();
        Intent i = shadowOf(ver).getNextStartedActivity();
        of.sql("DELETE FROM GENERAL");
        FrmImpriReenvios[] pdf = {null};
        assertTrue(PedidoFichaTest.avisoSeCierra(() -> pdf[0] = Robolectric.buildActivity(FrmImpriReenvios.class, i).setup().get(), R.id.btAceptar));
        assertTrue(pdf[0].isFinishing());
    }

    // Reenvio fichero: an order's line names its logistic unit by the article's own grouping.
    @Test
    public void lineaReenviadaConLaAgrupacionDelArticulo() {
        of.sql("INSERT INTO Agrupaciones (fiAgrCodigo, fcAgrNombre) VALUES (2, 'PALET')");
        of.sql("UPDATE Articulos SET fiArtAgLog = 2 WHERE fcArtCodigo = '         REF001'");
        of.sql("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcCliente) "
                + "VALUES ('PED-7', 2024, 'A', 1, 1, 7, 'Pedido', 'V', '      1001')");
        of.sql("INSERT INTO PedidosLin (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fcArticulo, fiPress) "
                + "VALUES ('PED-7', 2024, 'A', 1, 1, 7, 1, '         REF001', 1)");
        FrmVerReenvio ver = verReenvio();
        ListView docs = ver.findViewById(R.id.lvverpedidos);
        int n = 0;
        while (ver.adapter.getcCobDocum(n) != null) {
            n++;
        }
        docs.performItemClick(null, n, 0);
        FrmVerLinReenvio lin = abre(ver, FrmVerLinReenvio.class);
        assertEquals("PALET", ((PedidosLin) lin.adapter.getItem(0)).getcArtAgLog());
    }

    /** Makes and sends the day's file, then opens Reenvio fichero's list of earlier send files. */
    private FrmVerReenvio verReenvio() {
        generaYEnvia();
        FrmComm comm = comm();
        comm.onOptionsItemSelected(new RoboMenuItem(2));
        FrmReenvio re = abre(comm, FrmReenvio.class);
        re.findViewById(R.id.btverreenvio).performClick();
        return abre(re, FrmVerReenvio.class);
    }

    // The automatic copy (backup with auto) generates a copy of the day's file and sends it to the backup SOAP host.
    @Test
    public void copiaDelFicheroEnLaNube() {
        FrmCopiaSeguridad cs = Robolectric.buildActivity(FrmCopiaSeguridad.class,
                new Intent().putExtra("auto", true)).setup().get();
        espera();
        FrmComm comm = abre(cs, FrmComm.class);
        espera();
        assertTrue(comm.isFinishing());
        File copia = new File(of.oficina.getCarpeta(), "mdi/C_ANDROIDCOPIAS_LOC_/1CopiaTLXRECLOC0100100.txt");
        assertTrue(copia.exists());
        assertEquals(1, parametros().getInt("copiaSrv", 0));
        assertEquals("2", of.valor("SELECT count(*) FROM Cobros"));
    }

    // IP EXTERNA switches the connection to the external address and keeps the choice; the Wi-Fi item opens the panel.
    @Test
    public void laIpExternaYElWifi() {
        assertTrue(of.baseDelTerminal().delete());
        parametros().edit().putString("puerto", "1").commit();
        FrmComm comm = comm();
        RoboMenuItem ip = new RoboMenuItem(3);
        comm.onOptionsItemSelected(ip);
        assertTrue(parametros().getBoolean("ipEXTER", false));
        assertEquals("IP INTERNA", ip.getTitle().toString());
        comm.findViewById(R.id.button1).performClick();
        responde(InicioSyncTest::espera, R.id.btAceptar);
        assertTrue(of.baseDelTerminal().exists());
        FrmComm comm2 = comm();
        comm2.onOptionsItemSelected(new RoboMenuItem(R.id.wifion));
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(comm2).getNextStartedActivity().getAction());
    }

    // Reenvio fichero with the day's file generated and not yet sent: the resend screen says so, without waiting in a loop of its own, and closes on Aceptar.
    @Test
    public void reenvioConUnEnvioPendiente() {
        parametros().edit().putBoolean("sdBD", true).commit();
        FrmComm comm = comm();
        responde(() -> comm.findViewById(R.id.button1).performClick(), R.id.btAceptar);
        assertEquals("ENVIAR FICHERO A PC", accion(comm));
        comm.onOptionsItemSelected(new RoboMenuItem(2));
        boolean[] enSuAviso = {false};
        FrmReenvio[] re = new FrmReenvio[1];
        responde(() -> {
            new Handler(Looper.getMainLooper()).post(() -> enSuAviso[0] = Arrays.stream(new Throwable().getStackTrace())
                    .anyMatch(e -> e.getMethodName().equals("DialogoAviso")));
            re[0] = abre(comm, FrmReenvio.class);
        }, R.id.btAceptar);
        assertEquals("Existe envio pendiente", aviso());
        assertFalse(enSuAviso[0]);
        assertTrue(re[0].isFinishing());
    }

    // Without the SD setting the day's file, generated and not yet sent, is pending all the same: Reenvio fichero says so.
    @Test
    public void reenvioSinSDConUnEnvioPendiente() {
        parametros().edit().putBoolean("sdBD", false).commit();
        FrmComm comm = comm();
        responde(() -> comm.findViewById(R.id.button1).performClick(), R.id.btAceptar);
        comm.onOptionsItemSelected(new RoboMenuItem(2));
        abre(comm, FrmReenvio.class);
        assertEquals("Existe envio pendiente", aviso());
    }
}
