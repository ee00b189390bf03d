package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jalvolix.oficina.BaseOficina;
import jalvolix.oficina.ConOficina;
import jalvolix.uti.ArtiDialogFragment;

/**
 * A document taken as the seller takes it: FrmStart [Ventas], client 1001 picked on the route,
 * its lines, its number on finishing, the day's documents, the online send, the print and PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    @Before
    public void fileProviderNuevo() {
        InicioTest.rutasDeEstaPrueba();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void espera(BooleanSupplier lHecho) throws InterruptedException {
        long lFin = System.currentTimeMillis() + 10000;
        idle();
        while (!lHecho.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < lFin);
            Thread.sleep(20);
            idle();
        }
    }

    static Intent esPantalla(Class<?> cPantalla, Intent i) {
        assertNotNull(i);
        assertEquals(cPantalla.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T abre(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, esPantalla(c, i)).setup().get();
    }

    static String aviso() {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        return dlg == null ? null : shadowOf(dlg).getMessage().toString();
    }

    static void parametro(ConOficina of, String cClave, boolean lValor) {
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean(cClave, lValor).commit();
    }

    /** FrmStart [Ventas] → FrmVPVentas → client 1001, the first of the route, on the sales page. */
    static FrmVPVentas ventas() {
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Ventas).performClick();
        FrmVPVentas vp = abre(FrmVPVentas.class, shadowOf(start).getNextStartedActivity());
        ExpandableListView ruta = vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
        ruta.expandGroup(0);
        ruta.performItemClick(null, 1, 0);
        idle();
        return vp;
    }

    /** A button of the sales page and the screen it starts. */
    static Intent pulsa(FrmVPVentas vp, int iBoton) {
        vp.adapter.getItem(1).getView().findViewById(iBoton).performClick();
        idle();
        return shadowOf(vp).getNextStartedActivity();
    }

    /** What a screen started by the sales page answers, handed back to it. */
    static void vuelve(FrmVPVentas vp, Intent i, Activity a) {
        shadowOf(vp).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    static ArtiDialogFragment dialogoLinea(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArtiDialogFragment && ((ArtiDialogFragment) f).getDialog().isShowing()) return (ArtiDialogFragment) f;
        }
        return null;
    }

    /** Units typed in the line dialog once it shows, accepted with Enter (and Aceptar if it stays). */
    static void unidades(FragmentActivity a, String cUnidades) throws InterruptedException {
        espera(() -> dialogoLinea(a) != null);
        Dialog d = dialogoLinea(a).getDialog();
        EditText et = d.findViewById(R.id.editText5);
        et.requestFocus();
        et.setText(cUnidades);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        if (d.isShowing()) d.findViewById(R.id.btnaceptar).performClick();
        idle();
    }

    /** The article typed on the lines page, its line opened. */
    static FrmVPArtVenta articulo(FrmVPArtVenta art, String cArt) {
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        ((EditText) lin.getView().findViewById(R.id.autocomplete_region)).setText(cArt);
        ((EditText) lin.getView().findViewById(R.id.etPrese)).setText("001");
        lin.getView().findViewById(R.id.btnOK).performClick();
        idle();
        return art;
    }

    // Pairs the BT-200 printer and opens the print screen from the lines page's menu
    static FrmBluetooth bluetooth(FrmVPVentas vp, BluetoothDevice impresora) {
        shadowOf(impresora).setName("BT-200");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
        return abre(FrmBluetooth.class, aImprimir(vp));
    }

    /** [Lineas] menu 11: the intent that opens the print screen. */
    static Intent aImprimir(FrmVPVentas vp) {
        return PromocionTest.menu(abre(FrmVPArtVenta.class, pulsa(vp, R.id.btnLineas)), 11);
    }

    /** [Lineas]: one line of cArt, then back with the article empty to finish the document. */
    static FrmVPArtVenta lineas(FrmVPVentas vp, String cArt, String cUnidades, String... aMas) throws InterruptedException {
        Intent i = pulsa(vp, R.id.btnLineas);
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, i), cArt);
        unidades(art, cUnidades);
        // Further lines, as article and units in pairs.
        for (int n = 0; n < aMas.length; n += 2) {
            articulo(art, aMas[n]);
            unidades(art, aMas[n + 1]);
        }
        art.onBackPressed();
        idle();
        vuelve(vp, i, art);
        return art;
    }

    /** First column of the first row of a query on the office's database. */
    static String oficina(ConOficina of, String cSql) throws Exception {
        try (Connection cn = BaseOficina.abre(of.oficina.getBase()); ResultSet rs = cn.createStatement().executeQuery(cSql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // An order taken line by line gets the series' next number on finishing, then goes to the office from the day's documents
    @Test
    public void pedidoNumeradoYEnviado() throws Exception {
        FrmVPVentas vp = ventas();
        lineas(vp, "REF001", "12");
        assertEquals("A000001|1|Pedido", of.valor("SELECT fcPedido || '|' || CAST(fdNumero AS INTEGER) || '|' || fcDocDoc FROM PedidosCab"));
        assertEquals("A000001|1", of.valor("SELECT fcPed || '|' || CAST(fdNum AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF001'"));
        assertEquals("1", of.valor("SELECT CAST(fdSerConta AS INTEGER) FROM Series WHERE fcSerie = 'A'"));
        assertEquals("1", of.valor("SELECT substr(fcOrdSwVis, 1, 1) FROM ORDRUT WHERE fcOrdCli = '      1001'"));

        FrmDocRecogidos doc = abre(FrmDocRecogidos.class, pulsa(vp, R.id.btnDocumentos));
        ListView lv = doc.findViewById(R.id.listView1);
        assertEquals("A000001", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvpedido)).getText().toString());
        shadowOf(doc).clickMenuItem(1);
        Intent i = shadowOf(doc).getNextStartedActivity();
        assertEquals("FrmDocRecogidos", i.getStringExtra("pcPantalla"));
        abre(FrmCommOnline.class, i);
        espera(() -> "1".equals(of.valor("SELECT fiPedEnviado FROM PedidosCab")));
        assertTrue(oficina(of, "SELECT fcRegistro FROM OFIDOCREG WHERE fiLinea = 0").startsWith("A000001"));
    }

    /** An invoice for 1001 finished with online sending and signing on: the send screen it starts. */
    private Intent facturaConFirma() throws Exception {
        parametro(of, "tieneWS", true);
        of.sql("UPDATE CLIENTES SET fiCliTipFac = 0 WHERE fcCliCod = '      1001'");
        of.sql("UPDATE AGENTES SET fcAgePED = '0', fcAgeVarWS = ?", "000000000000001" + "0".repeat(45));
        of.sql("UPDATE GENERAL SET fcGenVar2 = substr(fcGenVar2, 1, 40) || '1' || substr(fcGenVar2, 42)");
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "6");
        Intent i = shadowOf(vp).getNextStartedActivity();
        assertEquals("Factura", i.getStringExtra("pcDocDoc"));
        return i;
    }

    // An invoice finished with online sending goes at once and comes back with its TicketBAI code and QR
    @Test
    public void facturaEnviadaConSuCodigoTicketBai() throws Exception {
        abre(FrmCommOnline.class, facturaConFirma());
        espera(() -> of.valor("SELECT fcURL FROM QRTBAI") != null);
        assertTrue(of.valor("SELECT fcTBAI FROM PedidosCab WHERE fcPedido = 'A000001'").startsWith("TBAI-LOC-"));
        assertTrue(of.valor("SELECT fcURL FROM QRTBAI").contains("/qr?id=TBAI-LOC-"));
        assertEquals("1", of.valor("SELECT fiPedEnviado FROM PedidosCab"));
    }

    // The invoice is sent but the office is gone before it is signed: the error is told and Aceptar closes the screen
    @Test
    public void facturaEnviadaQueNoSePuedeFirmar() throws Exception {
        FrmCommOnline com = abre(FrmCommOnline.class, facturaConFirma());
        espera(() -> "1".equals(of.valor("SELECT fiPedEnviado FROM PedidosCab")));
        of.oficina.para();
        espera(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1) != null);
        assertEquals("ERROR Error de conexion", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitulo)).getText() + " "
                + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertTrue(com.isFinishing());
    }

    // The finished document's totals make its PDF; the lines page prints to the BT-200
    @Test
    public void documentoEnPdfEImpreso() throws Exception {
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmTotales tot = PedidoTotalesTest.totales(vp);
        tot.findViewById(R.id.impdf).performClick();
        espera(() -> shadowOf(tot).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(tot).getNextStartedActivity().getType());
        PdfReader pdf = new PdfReader(new File(of.contexto.getExternalFilesDir(null), "MiBaseDeDatos/infoDocu.pdf").getPath());
        String cTexto = PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(cTexto, cTexto.contains("A000001") && cTexto.contains("REF002 AGUA MINERAL 1,5 10 10,00"));

        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        FrmBluetooth bt = bluetooth(vp, impresora);
        bt.findViewById(R.id.button2).performClick();
        byte[] aLeido = new byte[200];
        int n = shadowOf(bt.mmSocket).getOutputStreamSink().read(aLeido);
        assertTrue(new String(aLeido, 0, n).startsWith("Prueba de impresion de Android documento"));
    }

    // Print pressed twice: the second press closes the first connection before it opens its own
    @Test
    public void impresionRepetidaCierraLaConexionAnterior() throws Exception {
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmBluetooth bt = bluetooth(vp, impresora);
        bt.findViewById(R.id.button2).performClick();
        android.bluetooth.BluetoothSocket primera = bt.mmSocket;
        // Robolectric hands out one socket per run; a device gives a new one for each connection.
        ShadowBluetoothDevice.reset();
        bt.findViewById(R.id.button2).performClick();
        assertTrue(bt.mmSocket != primera && bt.mmSocket.isConnected());
        assertTrue("la primera conexion sigue abierta", !primera.isConnected());
    }

    // Print pressed with the printer switched off: the connection fails and the screen says so
    @Test
    public void impresionConLaImpresoraApagada() throws Exception {
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        android.bluetooth.BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        shadowOf(socket).setConnectException(new java.io.IOException("read failed, socket might closed or timeout"));
        socket.close();
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmBluetooth bt = bluetooth(vp, impresora);
        bt.findViewById(R.id.button2).performClick();
        assertEquals("read failed, socket might closed or timeout", ShadowToast.getTextOfLatestToast());
    }

    // The printer answers with a line longer than 1024 bytes: the screen keeps listening to it
    @Test
    public void impresoraQueRespondeUnaLineaLarga() throws Exception {
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmBluetooth bt = bluetooth(vp, impresora);
        bt.findViewById(R.id.button2).performClick();
        byte[] aLinea = new byte[1100];
        java.util.Arrays.fill(aLinea, (byte) 'x');
        shadowOf(bt.mmSocket).getInputStreamFeeder().write(aLinea);
        espera(() -> { try { return bt.mmInputStream.available() == 0; } catch (java.io.IOException e) { throw new AssertionError(e); } });
        bt.workerThread.join(1000);
        assertTrue("el hilo que escucha a la impresora ha terminado", bt.workerThread.isAlive());
        bt.findViewById(R.id.button1).performClick();
    }

    // On a device without Bluetooth the print screen shows its toggle as ON; pressing it leaves the screen as it is
    @Test
    public void impresionSinBluetooth() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmBluetooth bt = abre(FrmBluetooth.class, aImprimir(vp));
        assertEquals("Bluetooth apagado", aviso());
        TextView onOff = bt.findViewById(R.id.button3);
        assertEquals("ON", onOff.getText().toString());
        onOff.performClick();
        assertEquals("ON", onOff.getText().toString());
        assertTrue(!bt.isFinishing() && !bt.findViewById(R.id.button2).isEnabled());
    }

    // Bluetooth off when the print screen opens: once the user switches it on, the paired BT-200 is found and print is enabled
    @Test
    public void impresionConElBluetoothApagado() throws Exception {
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(impresora).setName("BT-200");
        ShadowBluetoothAdapter adaptador = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adaptador.setEnabled(false);
        // An adapter that is off lists no paired devices.
        adaptador.setBondedDevices(Collections.emptySet());
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmBluetooth bt = abre(FrmBluetooth.class, aImprimir(vp));
        Intent pide = shadowOf(bt).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pide.getAction());
        assertNull("avisa de que no hay dispositivos antes de encender el Bluetooth", aviso());
        adaptador.setEnabled(true);
        adaptador.setBondedDevices(Collections.singleton(impresora));
        shadowOf(bt).receiveResult(pide, Activity.RESULT_OK, null);
        assertTrue(bt.findViewById(R.id.button2).isEnabled());
    }

    // The print screen opened for an order no longer stored: its error stays up and Aceptar closes the screen
    @Test
    public void impresionDeUnPedidoQueNoEsta() throws Exception {
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        Intent i = aImprimir(vp);
        of.sql("DELETE FROM PedidosCab");
        FrmBluetooth bt = abre(FrmBluetooth.class, i);
        assertTrue(aviso(), aviso().startsWith("Pedido ") && aviso().endsWith(" no encontrado."));
        assertTrue("la pantalla se cierra antes de leer el aviso", !bt.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(bt.isFinishing());
    }

    // A logo that is no image stops the document's PDF, made in the background; the error is shown
    @Test
    public void documentoEnPdfConUnLogoQueNoEsImagen() throws Exception {
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "10");
        FrmTotales tot = PedidoTotalesTest.totales(vp);
        File carpeta = new File(of.contexto.getExternalFilesDir(null), "MiBaseDeDatos");
        carpeta.mkdirs();
        java.nio.file.Files.write(new File(carpeta, "logo.jpg").toPath(), new byte[0]);
        tot.findViewById(R.id.impdf).performClick();
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("logo.jpg"));
    }

    // While a line is taken, its dialog shows the document's profitability and opens FrmRenta with it
    @Test
    public void rentabilidadDesdeLaLinea() throws Exception {
        of.sql("UPDATE GENERAL SET fdGenRenta = 20");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 22) || '1' || substr(fcCliVarSW, 24)");
        of.sql("UPDATE AGENTES SET fcAgeVAR = ?", "0".repeat(39) + "1" + "0".repeat(20));
        of.sql("INSERT INTO ARTIDAT (fcDATCod, fiDATPres, fdDATPreU, fdDATPreC, fdDATPreP) VALUES ('         REF002', 1, 0.25, 0.25, 0.25)");
        FrmVPVentas vp = ventas();
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, pulsa(vp, R.id.btnLineas)), "REF002");
        unidades(art, "10");
        articulo(art, "REF002");
        espera(() -> dialogoLinea(art) != null);
        dialogoLinea(art).getDialog().findViewById(R.id.lyRenta).performClick();
        FrmRenta renta = abre(FrmRenta.class, shadowOf(art).getNextStartedActivity());
        // 10 at 0.35 against a cost of 0.25: 40 % over cost.
        assertEquals("Rentabilidad : 40.00", ((TextView) renta.findViewById(R.id.tvTituPie)).getText().toString());
    }

    // The profitability screen works out a 3 x 2 after a gift in the same run with no consumption or box counts of the gift
    @Test
    public void rentabilidadConOfertaTrasRegalo() throws Exception {
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18, 5) || '1' || substr(fcCliVarSW, 24)");
        rentaTrasRegaloY3x2(false);
    }

    // The profitability screen works out an express 3 x 2 after an express gift with no consumption or box counts of the gift
    @Test
    public void rentabilidadConPromocionTrasRegalo() throws Exception {
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 21) || '1' || substr(fcCliVarSW, 23)");
        rentaTrasRegaloY3x2(true);
    }

    /** Takes 12 REF001 and 6 REF002 under PedidoTotalesTest.regaloY3x2, opens FrmRenta from a third line and checks the sublines it works out. */
    private void rentaTrasRegaloY3x2(boolean lExpress) throws Exception {
        of.sql("UPDATE GENERAL SET fdGenRenta = 20");
        of.sql("UPDATE AGENTES SET fcAgeVAR = ?", "0".repeat(39) + "1" + "0".repeat(20));
        PedidoTotalesTest.regaloY3x2(of, lExpress);
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, pulsa(ventas(), R.id.btnLineas)), "REF001");
        unidades(art, "12");
        unidades(articulo(art, "REF002"), "6");
        articulo(art, "REF002");
        espera(() -> dialogoLinea(art) != null);
        dialogoLinea(art).getDialog().findViewById(R.id.lyRenta).performClick();
        abre(FrmRenta.class, shadowOf(art).getNextStartedActivity());
        assertEquals("CON001|2|2|1|0;REF002|-2|0|0|0", of.valor(PedidoTotalesTest.SUBLINEAS));
    }

    // The client's offer (10 % off REF001 at 0.55) sets the line's price when offers are in force
    @Test
    public void ofertaEnLaLinea() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        lineas(ventas(), "REF001", "10");
        assertEquals("1|0.5", of.valor("SELECT fcOfe || '|' || ROUND(fdPrecio, 2) FROM PedidosLin"));
    }

    // An agent without web-service options still takes a line at the client's tariff price
    @Test
    public void lineaConAgenteSinOpcionesWS() throws Exception {
        of.sql("UPDATE AGENTES SET fcAgeVarWS = NULL");
        lineas(ventas(), "REF002", "10");
        assertEquals("10.0|0.35", of.valor("SELECT fdCan || '|' || ROUND(fdPrecio, 2) FROM PedidosLin"));
    }

    // Numbering: a document left without lines keeps no number; each finished one takes the next
    @Test
    public void numeracionDeLosDocumentos() throws Exception {
        FrmVPVentas vp = ventas();
        Intent i = pulsa(vp, R.id.btnLineas);
        FrmVPArtVenta art = abre(FrmVPArtVenta.class, i);
        art.onBackPressed();
        vuelve(vp, i, art);
        assertEquals("|0", of.valor("SELECT fcPedido || '|' || CAST(fdNumero AS INTEGER) FROM PedidosCab"));
        assertNull(shadowOf(vp).getNextStartedActivity());
        // The product sheet left without lines answers OK: still no number.
        i = pulsa(vp, R.id.btnFicha);
        FrmVPFicha f = abre(FrmVPFicha.class, i);
        f.findViewById(R.id.btnSalir).performClick();
        vuelve(vp, i, f);
        assertEquals("0", of.valor("SELECT COUNT(*) FROM PedidosCab WHERE fcPedido <> ''"));
        lineas(vp, "REF001", "1");
        lineas(vp, "REF002", "2");
        assertEquals("A000001,A000002", of.valor("SELECT group_concat(fcPedido) FROM (SELECT fcPedido FROM PedidosCab ORDER BY fdNumero)"));
        assertEquals("2", of.valor("SELECT CAST(fdSerConta AS INTEGER) FROM Series"));
        assertEquals("2", of.valor("SELECT COUNT(*) FROM PedidosLin WHERE fcPed <> ''"));
    }

    // The document signed on finishing, once numbered: FrmFirma keeps the signature as a JPEG named by it, with the signer in its EXIF
    @Test
    public void firmaDelDocumento() throws Exception {
        parametro(of, "Firma", true);
        FrmVPVentas vp = ventas();
        lineas(vp, "REF002", "1");
        FrmFirma firma = abre(FrmFirma.class, shadowOf(vp).getNextStartedActivity());
        ((EditText) firma.findViewById(R.id.etnombre)).setText("LUIS GARCIA");
        firma.findViewById(R.id.btnOK).performClick();
        File[] aFirmas = new File(jalvolix.beans.MdShared.RutaFirmas(of.contexto)).listFiles();
        assertEquals(1, aFirmas.length);
        // Company, delegation, year, series, centre and terminal, then A000001's number.
        assertTrue(aFirmas[0].getName(), aFirmas[0].getName().matches("00100\\d{4}A001011\\.jpg"));
        assertEquals("LUIS GARCIA  ", new android.media.ExifInterface(aFirmas[0].getPath()).getAttribute(android.media.ExifInterface.TAG_USER_COMMENT));
    }

    // The day's expense entered on the settlement's expenses pages; the settlement on screen, printed and online
    @Test
    public void liquidacionConGastosDelDia() throws Exception {
        // The agent's web user, which the online settlement sends.
        of.sql("INSERT INTO Usuarios (fcUsuCod, fiUsuAgente) VALUES ('AGE1', 1)");
        FrmVPVentas vp = ventas();
        FrmVPLiqui liqui = abre(FrmVPLiqui.class, pulsa(vp, R.id.btnLiquidacion));
        shadowOf(liqui).clickMenuItem(1);
        FrmVPGastos gastos = abre(FrmVPGastos.class, shadowOf(liqui).getNextStartedActivity());
        View pagina = gastos.adapter.getItem(0).getView();
        pagina.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Sin Incidencia", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ((Spinner) pagina.findViewById(R.id.spInci)).setSelection(1);
        ((EditText) pagina.findViewById(R.id.editText1)).setText("12.50");
        pagina.findViewById(R.id.btnAceptar).performClick();
        // Paid in cash: the amount paid is also the cash.
        assertEquals("GASOIL|2|12.5|12.5", of.valor("SELECT fcDayDes || '|' || fcDaySig || '|' || fdDayImp || '|' || fdDayEfe FROM IncDay"));

        View liq = liqui.adapter.getItem(0).getView();
        liq.findViewById(R.id.btnOK).performClick();
        FrmLiquiTotales tot = abre(FrmLiquiTotales.class, shadowOf(liqui).getNextStartedActivity());
        assertEquals("-12.50", ((TextView) tot.findViewById(R.id.tvIGA)).getText().toString().replace(',', '.'));
        // The 20 collected from 1002 less the expense.
        assertEquals("7.50", ((TextView) tot.findViewById(R.id.tvITOT)).getText().toString().replace(',', '.'));

        // An invoice of the day, its VAT broken down in the printout.
        of.sql("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcCliente, fcNomFis) VALUES ('A000009', 2025, 'A', 1, 1, 9, 'Factura', 'F', '      1001', 'BAR LA ESQUINA SL')");
        of.sql("INSERT INTO PedidosIVA (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvBas, fdIvCiva) VALUES ('A000009', 2025, 'A', 1, 1, 9, 1, 21, 100, 21)");
        ((CheckBox) liq.findViewById(R.id.chkDesgloBas)).setChecked(true);
        of.sql("UPDATE AGENTES SET fiAgeImpresora = 3");
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("retardobt", 0).putInt("retardobtli", 0).commit();
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(impresora).setName("BT-PTR");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
        File fImp = new File(System.getProperty("java.io.tmpdir"), "impresora/00_11_22_33_44_77.prn");
        fImp.delete();
        ((RadioButton) liq.findViewById(R.id.rbImpresora)).setChecked(true);
        InicioTest.responde(() -> liq.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The printer stand-in keeps the printout; the end-of-print question is answered.
        Intent impri = shadowOf(liqui).getNextStartedActivity();
        InicioTest.responde(() -> abre(FrmImpriLiquida.class, impri), R.id.btSi);
        String cImp = new String(lee(fImp), StandardCharsets.ISO_8859_1);
        assertTrue(cImp, cImp.contains("GASOIL") && cImp.contains(" (1)  100,00  21,00    21,00 "));
        // The expenses' total row keeps its count whole.
        assertTrue(cImp, cImp.contains("Incidencias   1     TOTALES"));

        // On line: the collections not yet sent are told first.
        ((RadioButton) liq.findViewById(R.id.rbOnLine)).setChecked(true);
        InicioTest.responde(() -> liq.findViewById(R.id.btnOK).performClick(), android.R.id.button3);
        assertEquals("Datos todavia sin enviar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent web = shadowOf(liqui).getNextStartedActivity();
        assertEquals(FrmWebView.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("Direccion").contains("/ConsulCliAndroid.aspx?") && web.getStringExtra("Direccion").contains("&usu=AGE1&") && web.getStringExtra("Direccion").endsWith("cConsul=liqui"));
    }

    // The settlement's printout with a paired device that has no name: the search fails and the screen says so
    @Test
    public void liquidacionConImpresoraSinNombre() {
        of.sql("UPDATE AGENTES SET fiAgeImpresora = 3");
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("retardobt", 0).putInt("retardobtli", 0).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:77")));
        FrmStart.lshSiPDF = false;
        InicioTest.responde(() -> abre(FrmImpriLiquida.class, new Intent(of.contexto, FrmImpriLiquida.class).putExtra("altura", 0)), R.id.btAceptar);
        assertEquals("No encuentra dispositivo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("ERROR 17:"));
    }

    // The settlement printed on a printer of type 1 and of type 2 whose link fails at the first write: the error is told, the progress closes and the listener stops
    @Test
    public void liquidacionConImpresoraQueFallaAlEscribir() throws Exception {
        FrmVPLiqui liqui = abre(FrmVPLiqui.class, pulsa(ventas(), R.id.btnLiquidacion));
        View liq = liqui.adapter.getItem(0).getView();
        ((RadioButton) liq.findViewById(R.id.rbImpresora)).setChecked(true);
        InicioTest.responde(() -> liq.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        Intent impri = shadowOf(liqui).getNextStartedActivity();
        FrmStart.lshSiPDF = false;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        for (int iTipo : new int[] {1, 2}) {
            ShadowBluetoothDevice.reset();
            CobroTest.impresoraQueEscribeEn(of, iTipo, new java.io.PipedOutputStream());
            ShadowAlertDialog.reset();
            FrmImpriLiquida imp = abre(FrmImpriLiquida.class, impri);
            hilos.runAll();
            idle();
            hilos.runAll();
            InicioTest.responde(PedidoTest::idle, android.R.id.button3);
            assertTrue(aviso(), aviso().startsWith("ERROR IMPRESION-(Imprimiendo en dispositivo)"));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertTrue("tipo " + iTipo + ": " + d, !(d instanceof android.app.ProgressDialog) || !d.isShowing());
            }
            imp.workerThread.join(2000);
            assertTrue("tipo " + iTipo, !imp.workerThread.isAlive());
        }
    }

    // The settlement as PDF with a logo that is no image: the PDF cannot be built and the error is told
    @Test
    public void liquidacionPdfConLogoQueNoEsImagen() throws Exception {
        FrmStart.lshSiPDF = true;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriLiquida pdf = abre(FrmImpriLiquida.class, new Intent(of.contexto, FrmImpriLiquida.class).putExtra("altura", 0));
        File logo = new File(pdf.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg");
        logo.getParentFile().mkdirs();
        java.nio.file.Files.write(logo.toPath(), "no es una imagen".getBytes());
        pdf.findViewById(R.id.imgmail).performClick();
        hilos.runAll();
        InicioTest.responde(PedidoTest::idle, android.R.id.button3);
        assertTrue(aviso(), aviso().contains("logo.jpg"));
    }

    // The settlement as PDF with an invoice's VAT broken down: the breakdown's title keeps its seventh column
    @Test
    public void liquidacionPdfConDesgloseDeIva() throws Exception {
        parametro(of, "impripdf", true);
        FrmVPVentas vp = ventas();
        FrmVPLiqui liqui = abre(FrmVPLiqui.class, pulsa(vp, R.id.btnLiquidacion));
        of.sql("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcCliente, fcNomFis) VALUES ('A000009', 2025, 'A', 1, 1, 9, 'Factura', 'F', '      1001', 'BAR LA ESQUINA SL')");
        of.sql("INSERT INTO PedidosIVA (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvBas, fdIvCiva) VALUES ('A000009', 2025, 'A', 1, 1, 9, 1, 21, 100, 21)");
        View liq = liqui.adapter.getItem(0).getView();
        ((CheckBox) liq.findViewById(R.id.chkDesgloBas)).setChecked(true);
        ((RadioButton) liq.findViewById(R.id.rbImpresora)).setChecked(true);
        InicioTest.responde(() -> liq.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        FrmImpriLiquida imp = abre(FrmImpriLiquida.class, shadowOf(liqui).getNextStartedActivity());
        imp.findViewById(R.id.imgmail).performClick();
        espera(() -> shadowOf(imp).peekNextStartedActivity() != null);
        String cTexto = PdfTextExtractor.getTextFromPage(new PdfReader(new File(imp.getExternalFilesDir(null), "MiBaseDeDatos/Liquidacion-"
                + new java.text.SimpleDateFormat("yyyy_MM_dd").format(new java.util.Date()) + ".pdf").getPath()), 1);
        assertTrue(cTexto, cTexto.contains("%REQ REQ"));
    }

    static byte[] lee(File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // On the expenses page, cash above the amount paid is refused
    @Test
    public void gastoConEfectivoMayorQueElPagado() throws Exception {
        FrmVPVentas vp = ventas();
        FrmVPLiqui liqui = abre(FrmVPLiqui.class, pulsa(vp, R.id.btnLiquidacion));
        shadowOf(liqui).clickMenuItem(1);
        FrmVPGastos gastos = abre(FrmVPGastos.class, shadowOf(liqui).getNextStartedActivity());
        View pagina = gastos.adapter.getItem(0).getView();
        ((Spinner) pagina.findViewById(R.id.spInci)).setSelection(1);
        ((EditText) pagina.findViewById(R.id.editText1)).setText("12.50");
        ((EditText) pagina.findViewById(R.id.editText3)).setText("20");
        pagina.findViewById(R.id.btnAceptar).performClick();
        assertEquals("0", of.valor("SELECT COUNT(*) FROM IncDay"));
        assertEquals("Importe EFECTIVO erróneo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
