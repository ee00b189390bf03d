package jalvolix.app;

import static jalvolix.app.InicioTest.abre;
import static jalvolix.app.InicioTest.arranca;
import static jalvolix.app.InicioTest.aviso;
import static jalvolix.app.InicioTest.escribe;
import static jalvolix.app.InicioTest.fila;
import static jalvolix.app.InicioTest.menu;
import static jalvolix.app.InicioTest.parametros;
import static jalvolix.app.InicioTest.responde;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import jalvolix.oficina.ConOficina;
import jalvolix.uti.DialogoClaveActi;

/** The utilities, from FrmStart through Configuración and Utilitarios. */
@RunWith(RobolectricTestRunner.class)
public class InicioUtilTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private FrmUtilitarios util;

    @Before
    public void tareasEnElMomento() {
        // An AsyncTask's background part runs when it is started; its end comes with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InicioTest.rutasDeEstaPrueba();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    private FrmUtilitarios utilitarios() {
        FrmMenuConfig menu = menu(arranca());
        fila(menu, 4);
        util = abre(menu, FrmUtilitarios.class);
        return util;
    }

    private static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The key dialog (DialogoClaveActi) refuses a wrong key; behind it, the answer that the accepted key gives. */
    private static void trasLaClave() {
        DialogoClaveActi d = (DialogoClaveActi) ShadowDialog.getLatestDialog();
        escribe(d.getWindow().getDecorView(), R.id.etClave, "12345");
        assertFalse(d.findViewById(R.id.btnaceptar).isShown());
        d.dismiss();
        d.myListener.finDialogoKK(true);
    }

    private static BluetoothDevice emparejado(String cNombre) {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(d).setName(cNombre);
        shadowOf(bt).setBondedDevices(Collections.singleton(d));
        return d;
    }

    // Backup copies the database into Copias/ and hands a mail copy to the mail chooser.
    @Test
    public void laCopiaDeSeguridadCopiaLaBase() {
        utilitarios().findViewById(R.id.button1).performClick();
        FrmCopiaSeguridad cs = abre(util, FrmCopiaSeguridad.class);
        cs.findViewById(R.id.btnIniciar).performClick();
        espera();
        File bak = new File(of.baseDelTerminal().getParentFile(), "Copias/" + of.baseDelTerminal().getName() + ".bak1");
        assertEquals(of.baseDelTerminal().length(), bak.length());
        assertEquals("Copia de Seguridad FINALIZADA", aviso());
        cs.findViewById(R.id.btnCorreo).performClick();
        espera();
        Intent correo = shadowOf(cs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertTrue(((Uri) correo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".bak1"));
    }

    // The Drive icon signs in and, once signed in, asks whether to disconnect the account.
    @Test
    public void laCuentaDeDriveSeVinculaYSeDesconecta() {
        utilitarios().findViewById(R.id.btnDrive).performClick();
        Intent i = shadowOf(util).getNextStartedActivity();
        assertTrue(i.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(util).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        espera();
        assertEquals("¿desea desconectar la cuenta?", aviso());
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        espera();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(util.isFinishing());
    }

    // The printer test prints the sample page on the agent's paired printer (type 1, raw over RFCOMM).
    @Test
    public void laPruebaDeImpresoraImprimeLaPagina() throws Exception {
        String cTexto = pruebaDeImpresora();
        assertTrue(cTexto, cTexto.contains("C L I E N T E"));
        // The sample line within the 60 columns, under its headings.
        assertTrue(cTexto, cTexto.contains("ARTICULO                Ag.  CANTIDAD  PRECIO   IMP.   LOTE \n\u001b-\u0000000    Articulo          1      1,00    1,00      0,99   000\n"));
        // The sample footer's bases, %IVA and amounts keep their whole part in their narrow columns.
        assertTrue(cTexto, cTexto.contains("1,00   1,00     1,00   1,00     1,00"));
    }

    // Regenera rebuilds the truck stock from the received snapshot plus the transfers.
    @Test
    public void laRegeneracionRehaceElStock() {
        of.sql("INSERT INTO ALMACENII SELECT fiAlm_Ind, fcAlmCod, fiAlmPres, '0', fdAlmCan, fdAlmUni FROM Almacen");
        of.sql("UPDATE Almacen SET fdAlmCan = 0, fdAlmUni = 0");
        utilitarios().findViewById(R.id.btnRegenera).performClick();
        FrmRegenera reg = abre(util, FrmRegenera.class);
        reg.findViewById(R.id.btnregenerar).performClick();
        espera();
        assertEquals(288, Double.parseDouble(of.valor("SELECT fdAlmCan FROM Almacen WHERE trim(fcAlmCod) = 'REF001'")), 0);
        assertEquals(60, Double.parseDouble(of.valor("SELECT fdAlmCan FROM Almacen WHERE trim(fcAlmCod) = 'CON001'")), 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Traspasos de Almacen: 2"));
    }

    // A sale's packaging lines move the packaging's stock by their deposit and sale; its units stay.
    @Test
    public void laRegeneracionAplicaLosEnvases() {
        of.sql("INSERT INTO ALMACENII SELECT fiAlm_Ind, fcAlmCod, fiAlmPres, '0', fdAlmCan, fdAlmUni FROM Almacen");
        of.sql("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc)"
                + " VALUES ('A000001', 2024, 'A', 1, 1, 1, '0', 'Albaran', 'V')");
        of.sql("INSERT INTO PedidosLin (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fiPress, fdCan, fiUnd, fcRecu)"
                + " VALUES ('A000001', 2024, 'A', 1, 1, 1, 1, 0, '         REF001', 1, 5, 5, 'R')");
        of.sql("INSERT INTO EnvaseLin (fcLevPedido, fiLevEje, fcLevSerie, fiLevCentro, fiLevTermi, fdLevNumero, fcLevArt, fiLevPres, fdLevDepo, fdLevVenta)"
                + " VALUES ('A000001', 2024, 'A', 1, 1, 1, '         CON001', 1, 2, 1)");
        utilitarios().findViewById(R.id.btnRegenera).performClick();
        FrmRegenera reg = abre(util, FrmRegenera.class);
        reg.findViewById(R.id.btnregenerar).performClick();
        espera();
        assertEquals("57.0 60.0", of.valor("SELECT fdAlmCan || ' ' || fdAlmUni FROM Almacen WHERE trim(fcAlmCod) = 'CON001'"));
    }

    // Under the limit every document is applied: 60 headers, 60 documents.
    @Test
    public void laRegeneracionAplicaTodosLosDocumentos() {
        of.sql("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc)"
                + " WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 60)"
                + " SELECT printf('A%06d', i), 2024, 'A', 1, 1, i, '0', 'Albaran', 'V' FROM n");
        utilitarios().findViewById(R.id.btnRegenera).performClick();
        FrmRegenera reg = abre(util, FrmRegenera.class);
        reg.findViewById(R.id.btnregenerar).performClick();
        espera();
        String cMensaje = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(cMensaje, cMensaje.startsWith("Documentos: 60\n"));
    }

    // With 99 documents or more Regenera stops; its background part, on a thread of its own as on the device, says why.
    @Test
    public void laRegeneracionConDemasiadosDocumentosAvisa() throws Exception {
        of.sql("INSERT INTO PedidosCab (fcPedido, fcDocDoc, fcTipoDoc) WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 99)"
                + " SELECT printf('A%06d', i), 'Albaran', 'V' FROM n");
        utilitarios().findViewById(R.id.btnRegenera).performClick();
        FrmRegenera reg = abre(util, FrmRegenera.class);
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        reg.findViewById(R.id.btnregenerar).performClick();
        CatalogoTest.esperaA(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Exceso de documentos para regenerar".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    // Descarga brings the images of /imagenes, /LOT and /AGR from the office's FTP.
    @Test
    public void lasImagenesSeDescargan() throws Exception {
        Files.write(new File(of.oficina.getRaiz(), "imagenes/REF001.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(of.oficina.getRaiz(), "LOT/1.jpg").toPath(), new byte[]{4});
        Files.write(new File(of.oficina.getRaiz(), "AGR/A1.jpg").toPath(), new byte[]{5});
        utilitarios().findViewById(R.id.btnImagenes).performClick();
        util.findViewById(R.id.btnDescarga).performClick();
        assertEquals("Debe seleccionar un ip", ShadowToast.getTextOfLatestToast());
        util.findViewById(R.id.chkInterna).performClick();
        util.findViewById(R.id.btnDescarga).performClick();
        espera();
        File dir = of.baseDelTerminal().getParentFile();
        assertEquals(3, new File(dir, "Pictures/REF001.jpg").length());
        assertTrue(new File(dir, "LOT/1.jpg").exists());
        assertTrue(new File(dir, "AGR/A1.jpg").exists());
    }

    // Sis. pago stores the chosen card terminal.
    @Test
    public void elTerminalDePagoSeGuarda() {
        emparejado("A10 Pagos");
        utilitarios().findViewById(R.id.btnSisPago).performClick();
        FrmSelecDispositivo sel = abre(util, FrmSelecDispositivo.class);
        ListView lista = sel.findViewById(R.id.lvlineasPed);
        assertEquals(3, lista.getAdapter().getCount());
        lista.performItemClick(null, 2, 2);
        assertEquals("BLUETOOTH", parametros().getString("DEVICE_TYPE", ""));
        assertEquals("00:11:22:33:44:55", parametros().getString("DEVICE_ADDRESS", ""));
        assertTrue(sel.isFinishing());
    }

    // Settings, behind the key, sets the open-document flag; then Configurar: cancelled opens nothing, past the key Identificación.
    @Test
    public void elAjusteDeDocumentoAbiertoPideClave() {
        utilitarios().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        trasLaClave();
        FrmSettings st = abre(util, FrmSettings.class);
        st.findViewById(R.id.chkdocu).performClick();
        assertTrue(parametros().getBoolean("DocAbi", false));
        util.findViewById(R.id.btnconfig).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancelar).performClick();
        assertNull(shadowOf(util).getNextStartedActivity());
        util.findViewById(R.id.btnconfig).performClick();
        trasLaClave();
        assertEquals(FrmVPConfigurar.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());
    }

    // Actualiza, behind the key (a wrong one is refused), marks the first unsent order as sent; Info shows its lines.
    @Test
    public void elPrimerPedidoSinEnviarSeMarca() {
        of.sql("UPDATE AGENTES SET fcAgeVarWS = '00000000000000100000'");
        of.sql("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcCliente) "
                + "VALUES ('PED-7', 2024, 'A', 1, 1, 7, 'Pedido', 'V', '      1001')");
        utilitarios().findViewById(R.id.btnActualiza).performClick();
        trasLaClave();
        assertEquals("Se maracará como enviado el pedido PED-7\n Cliente: 1001/000", aviso());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInfo).performClick();
        Intent info = shadowOf(util).getNextStartedActivity();
        assertEquals(FrmListadoSimple.class.getName(), info.getComponent().getClassName());
        assertEquals("PED-7", info.getStringExtra("pedido"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        assertEquals("1", of.valor("SELECT fiPedEnviado FROM PedidosCab WHERE fcPedido = 'PED-7'"));
        util.findViewById(R.id.btnActualiza).performClick();
        trasLaClave();
        assertEquals("No hay pedidos para enviar.", aviso());
    }

    // The Wi-Fi icon opens the system panel; the Bluetooth icon switches Bluetooth off, then asks to switch it on.
    @Test
    public void wifiYBluetooth() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        utilitarios().findViewById(R.id.btnWiffi).performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(util).getNextStartedActivity().getAction());
        util.findViewById(R.id.btnBTT).performClick();
        assertFalse(bt.isEnabled());
        util.findViewById(R.id.btnBTT).performClick();
        Intent i = shadowOf(util).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, i.getAction());
        shadowOf(util).receiveResult(i, Activity.RESULT_OK, null);
        assertTrue(util.isFinishing());
    }

    // The utilities' refusals: stock rebuilt while truck lines are pending, both addresses for the images, a cancelled sign-in.
    @Test
    public void losUtilitariosAvisanDeLoQueFalta() {
        of.sql("INSERT INTO AlmaWW (fcWWCod, fiWWPres, fcWWDOS, fdWWCan, fdWWUni) VALUES ('REF001', 1, '0', 1, 1)");
        utilitarios().findViewById(R.id.btnRegenera).performClick();
        assertEquals("Lineas Pendientes", aviso());
        assertNull(shadowOf(util).getNextStartedActivity());
        util.findViewById(R.id.chkInterna).performClick();
        util.findViewById(R.id.chkExterna).performClick();
        util.findViewById(R.id.btnDescarga).performClick();
        assertEquals("Debe seleccionar una sola ip", ShadowToast.getTextOfLatestToast());
        util.findViewById(R.id.btnDrive).performClick();
        shadowOf(util).receiveResult(shadowOf(util).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        espera();
        assertTrue(util.isFinishing());
    }

    // Backup, its rule: with copies one to eight kept, the new copy takes slot nine and none of them is dropped.
    @Test
    public void laNovenaCopiaGuardaLasOcho() throws Exception {
        File copias = new File(of.baseDelTerminal().getParentFile(), "Copias");
        String cNombre = of.baseDelTerminal().getName() + ".bak";
        copias.mkdirs();
        for (int i = 1; i <= 8; i++) {
            Files.write(new File(copias, cNombre + i).toPath(), new byte[]{1});
        }
        utilitarios().findViewById(R.id.button1).performClick();
        abre(util, FrmCopiaSeguridad.class).findViewById(R.id.btnIniciar).performClick();
        espera();
        assertTrue(new File(copias, cNombre + "8").exists());
        assertEquals(of.baseDelTerminal().length(), new File(copias, cNombre + "9").length());
    }

    // Backup, its rule: a parameters copy that finds no parameters file after a backup says so, not that it finished.
    @Test
    public void laCopiaDeParametrosSinFicheroTrasUnaCopiaAvisa() {
        utilitarios().findViewById(R.id.button1).performClick();
        FrmCopiaSeguridad cs = abre(util, FrmCopiaSeguridad.class);
        cs.findViewById(R.id.btnIniciar).performClick();
        espera();
        cs.findViewById(R.id.btnShared).performClick();
        espera();
        assertEquals("Fichero de ORIGEN no encontrado!", aviso());
    }

    /** The printer test of Utilitarios, two sample lines printed and Sí to the question: what reached the paired printer. */
    private String pruebaDeImpresora() throws Exception {
        BluetoothSocket s = emparejado("BT-200 Ruta").createRfcommSocketToServiceRecord(UUID.randomUUID());
        ByteArrayOutputStream impreso = new ByteArrayOutputStream();
        InputStream in = shadowOf(s).getOutputStreamSink();
        Thread lector = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = in.read(b)) > 0; ) {
                    impreso.write(b, 0, n);
                }
            } catch (Exception e) {
                // the printer is switched off when the screen closes
            }
        });
        lector.setDaemon(true);
        lector.start();
        utilitarios().findViewById(R.id.btntest).performClick();
        FrmTestImpresion test = abre(util, FrmTestImpresion.class);
        escribe(test.getWindow().getDecorView(), R.id.editText2, "2");
        test.findViewById(R.id.imgBt).performClick();
        responde(InicioUtilTest::espera, R.id.btSi);
        assertTrue(test.isFinishing());
        lector.join(10000);
        return impreso.toString(StandardCharsets.ISO_8859_1.name());
    }

    // The printer test, printer type 2: the 48-column sample page is loaded and printed, not a page of blank lines.
    @Test
    public void laPruebaDeImpresoraTipo2ImprimeLaPagina() throws Exception {
        of.sql("UPDATE AGENTES SET fiAgeImpresora = 2");
        String cTexto = pruebaDeImpresora();
        assertTrue(cTexto, cTexto.contains("C L I E N T E"));
        assertTrue(cTexto, cTexto.contains(" Articulo                  1   1     1,00   0,00 Articulo                  1   1     1,00   0,00 T.R 1.00P.V 1.00"));
    }

    // The printer test, the line settings: the code with its press number, and no lot column when its width is 0.
    @Test
    public void laPruebaDeImpresoraSigueElFormatoDeLinea() throws Exception {
        of.sql("UPDATE AGENTES SET fcAgeLIN = substr(fcAgeLIN, 1, 13) || '0' || substr(fcAgeLIN, 15, 7) || '1' || substr(fcAgeLIN, 23)");
        String cTexto = pruebaDeImpresora();
        assertTrue(cTexto, cTexto.contains("ARTICULO                    Ag.  CANTIDAD  PRECIO   IMP.    \n\u001b-\u0000000/000    Articulo          1      1,00    1,00      0,99 \n"));
    }

    // Regenera on a device without Bluetooth: the screen still opens its database, so Regenera opens.
    @Test
    public void sinBluetoothLaRegeneracionSeAbre() {
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        utilitarios().findViewById(R.id.btnRegenera).performClick();
        assertFalse(util.findViewById(R.id.btnBTT).isEnabled());
        assertEquals(FrmRegenera.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());
    }

    // Settings cancelled at the key: Configurar past the key then opens Identificación, not Settings.
    @Test
    public void losAjustesCanceladosNoQuedanPendientes() {
        utilitarios().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancelar).performClick();
        util.findViewById(R.id.btnconfig).performClick();
        trasLaClave();
        assertEquals(FrmVPConfigurar.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());
    }
}
