package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.oficina.ConOficina;
import jalvolix.beans.PedidosCab;
import jalvolix.uti.DialogoInci;

/**
 * FrmVentas reached as the seller does: FrmStart [Ventas], FrmVPVentas, client 1001 of the office's
 * route picked on page 0; then each button and the screen it starts, with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmVentasTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private FrmVPVentas vp;
    private FrmVentas ventas;

    /** FrmStart [Ventas] → FrmVPVentas → the first client of the route (1001) picked on page 0. */
    private void abreVentas() {
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Ventas).performClick();
        Intent i = shadowOf(start).getNextStartedActivity();
        assertEquals(FrmVPVentas.class.getName(), i.getComponent().getClassName());
        vp = Robolectric.buildActivity(FrmVPVentas.class, i).setup().get();
        ExpandableListView ruta = vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
        ruta.expandGroup(0);
        ruta.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ventas = (FrmVentas) vp.adapter.getItem(1);
        // The seller takes a delivery note where the agent may make one.
        RadioButton rb = ventas.getView().findViewById(R.id.rbAlbaran);
        if (rb.isEnabled()) rb.setChecked(true);
    }

    private Intent pulsa(int iBoton) {
        ventas.getView().findViewById(iBoton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(vp).getNextStartedActivity();
    }

    private void responde(Intent lanzada, int iResultado, Intent datos) {
        shadowOf(vp).receiveResult(lanzada, iResultado, datos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String aviso() {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        return dlg == null ? null : shadowOf(dlg).getMessage().toString();
    }

    private static void esPantalla(Class<?> cPantalla, Intent i) {
        assertNotNull(i);
        assertEquals(cPantalla.getName(), i.getComponent().getClassName());
    }

    private PedidosCab documento(Intent i) {
        SQLiteDatabase db = new GestorBD(of.contexto).getReadableDatabase();
        PedidosCab oPed = new GestorPedCAB(db).leePedido(i.getStringExtra("Pedido"), i.getIntExtra("Ejercicio", 0),
                i.getStringExtra("Serie"), i.getIntExtra("Centro", 0), Integer.parseInt(i.getStringExtra("Terminal")),
                i.getFloatExtra("Numero", -1));
        db.close();
        return oPed;
    }

    @Test
    public void elClienteDelRuteroLlegaALaPaginaDeVentas() {
        of.sql("UPDATE AGENTES SET fcAgePED = '0000000000'");
        abreVentas();
        assertEquals(1, vp.pagerr.getCurrentItem());
        assertEquals("BAR LA ESQUINA SL", ((TextView) ventas.getView().findViewById(R.id.tvNomF)).getText().toString());
        // The agent may deliver (FAC) but not take orders (PED); the client is invoiced by delivery note.
        assertFalse(ventas.getView().findViewById(R.id.rbPedido).isEnabled());
        assertTrue(((RadioButton) ventas.getView().findViewById(R.id.rbAlbaran)).isChecked());
        // FrmVPVentas hands back to FrmVentas, which leaves sales.
        vp.onBackPressed();
        assertTrue(vp.isFinishing());
    }

    @Test
    public void lineasAbrenElDocumentoQueSeEscribe() {
        abreVentas();
        Intent i = pulsa(R.id.btnLineas);
        esPantalla(FrmVPArtVenta.class, i);
        PedidosCab oPed = documento(i);
        assertEquals("      1001", oPed.getCliente());
        assertEquals("Albaran", i.getStringExtra("DocDoc"));
        assertEquals("Albaran", oPed.getDocDoc());
        assertEquals("V", i.getStringExtra("Tipo"));
        assertEquals("0", i.getStringExtra("Dos"));
        assertEquals("      1001", i.getStringExtra("CodCli"));
        assertEquals("BAR LA ESQUINA SL", i.getStringExtra("NomFis"));
    }

    @Test
    public void fichaAbreElMismoDocumento() {
        abreVentas();
        Intent i = pulsa(R.id.btnFicha);
        esPantalla(FrmVPFicha.class, i);
        SQLiteDatabase db = new GestorBD(of.contexto).getReadableDatabase();
        assertNotNull(new GestorPedCAB(db).leePedido(i.getStringExtra("pedido"), i.getIntExtra("ejercicio", 0),
                i.getStringExtra("serie"), i.getIntExtra("centro", 0), Integer.parseInt(i.getStringExtra("emisor")),
                i.getFloatExtra("numero", -1)));
        db.close();
        assertEquals("0", i.getStringExtra("Modifica"));
        assertEquals("0", i.getStringExtra("orden"));
    }

    @Test
    public void documentosDelDiaYLiquidacion() {
        abreVentas();
        esPantalla(FrmDocRecogidos.class, pulsa(R.id.btnDocumentos));
        esPantalla(FrmVPLiqui.class, pulsa(R.id.btnLiquidacion));
    }

    @Test
    public void elPedidoDeTeleventaElegidoLoSirveElDocumento() {
        abreVentas();
        Intent i = pulsa(R.id.btnPedImp);
        esPantalla(FrmDocPedImpor.class, i);
        responde(i, Activity.RESULT_OK, new Intent().putExtra("TVPedido", "TV1").putExtra("TVEjer", 2024).putExtra("TVSerie", "T")
                .putExtra("TVCentro", 1).putExtra("TVTerminal", 3).putExtra("TVNumero", 7f).putExtra("TVCli", "1002").putExtra("TVCliDE", 0));
        Intent lineas = pulsa(R.id.btnLineas);
        assertEquals("      1002", lineas.getStringExtra("CodCli"));
        assertEquals("TV1", of.valor("SELECT fcPINumero FROM PedidosCab WHERE fcPISerie = 'T' AND fiPIEje = 2024 AND fdPINumero = 7"));
    }

    @Test
    public void elClienteNuevoVaEnElDocumentoComoNuevoClie() {
        of.sql("UPDATE AGENTES SET fcAgePED = '0000000000'");
        abreVentas();
        Intent i = pulsa(R.id.btnNuevoCli);
        esPantalla(FrmNuevoCli.class, i);
        assertNull(i.getStringExtra("nomf"));
        responde(i, Activity.RESULT_OK, new Intent().putExtra("nomf", "KIOSKO LUNA").putExtra("nomc", "LUNA").putExtra("tifa", 0)
                .putExtra("tari", 2).putExtra("indice", 4).putExtra("ONLINECLI", false));
        Intent lineas = pulsa(R.id.btnLineas);
        assertEquals("NUEVO CLIE", lineas.getStringExtra("CodCli"));
        // Invoicing type 0 is invoiced at once.
        assertEquals("Factura", lineas.getStringExtra("DocDoc"));
        assertEquals(2, documento(lineas).getTari());
        // Opened again, FrmNuevoCli gets back what it returned.
        assertEquals("KIOSKO LUNA", pulsa(R.id.btnNuevoCli).getStringExtra("nomf"));
    }

    @Test
    public void modificarClienteRehaceElRuteroAlVolver() {
        abreVentas();
        ventas.getView().findViewById(R.id.btnModCli).performClick();
        ShadowActivity.IntentForResult r = shadowOf(vp).getNextStartedActivityForResult();
        Intent i = r.intent;
        esPantalla(FrmCliModf.class, i);
        // FrmVPVentas rebuilds the route list for request code 9.
        assertEquals(9, r.requestCode);
        assertEquals("      1001", i.getStringExtra("codCli"));
        assertEquals("000", i.getStringExtra("deCli"));
    }

    @Test
    public void buscarClienteLoCarga() {
        abreVentas();
        Intent i = pulsa(R.id.btnbuscar);
        esPantalla(FrmConsuCli.class, i);
        assertEquals("", i.getStringExtra("Cliente"));
        responde(i, Activity.RESULT_OK, new Intent().putExtra("codigo", "      1003").putExtra("DE", 0));
        assertEquals("CAFETERIA CENTRAL CB", ((TextView) ventas.getView().findViewById(R.id.tvNomF)).getText().toString());
        // Page 2 reads the client chosen by hand from GENERAL.
        assertEquals("      1003", of.valor("SELECT fcYaCli FROM GENERAL"));
        assertEquals("1", of.valor("SELECT fcGenManual FROM GENERAL"));
        // A code typed by hand, with a single delivery address, is loaded directly.
        ((TextView) ventas.getView().findViewById(R.id.etCodigo)).setText("1002");
        ((TextView) ventas.getView().findViewById(R.id.etDE)).setText("");
        assertNull(pulsa(R.id.btnOK));
        assertEquals("ULTRAMARINOS PEREZ SL", ((TextView) ventas.getView().findViewById(R.id.tvNomF)).getText().toString());
    }

    @Test
    public void pantallasDelCliente() throws Exception {
        abreVentas();
        Intent i = pulsa(R.id.btnDepositos);
        esPantalla(FrmDepoCli.class, i);
        assertEquals("      1001", i.getStringExtra("Cliente"));
        assertEquals("BAR LA ESQUINA", i.getStringExtra("NomC"));
        assertTrue(i.getBooleanExtra("Modificar", false));
        i = pulsa(R.id.btnEncuestas);
        esPantalla(FrmEncuestasCli.class, i);
        assertEquals(1, i.getIntExtra("Ruta", 0));
        esPantalla(FrmMedios.class, pulsa(R.id.btnMedios));
        i = pulsa(R.id.btnAvisos);
        esPantalla(FrmAvisosCli.class, i);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()), i.getStringExtra("fecha"));

        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), of.contexto.getString(R.string.album_cli));
        album.mkdirs();
        File foto = new File(album, "NEWCLI1001000001001LOC20240101_120000_MOTI_000_AG_001_EM_01_1.jpg");
        foto.createNewFile();
        new File(album, "NEWCLI1002000001001LOC20240101_120000_MOTI_000_AG_001_EM_01_1.jpg").createNewFile();
        i = pulsa(R.id.btnGaleria);
        esPantalla(FrmGaleriaCli.class, i);
        assertEquals(1, i.getStringArrayListExtra("ListaImagenesCliente").size());
        assertEquals(foto.getAbsolutePath(), i.getStringArrayListExtra("ListaImagenesCliente").get(0));
    }

    @Test
    public void albaranDeCirculacionElegidoVaEnElDocumento() {
        of.sql("UPDATE GENERAL SET fcGenFun = '000000000000000001000000000000'");
        of.sql("INSERT INTO ALBCIRCAB (fiAbc_Ind, fcAbcCod, fiAbcEje, fiAbcTermi, fdAbcNumero, fcAbcAbierta, fiAbcVehi, fcAbcFecha, fdAbcKM)"
                + " VALUES (1, 'AC1', 2024, 1, 1, '1', 1, '01/01/2024', 0)");
        abreVentas();
        Intent i = pulsa(R.id.btnAlbCir);
        esPantalla(FrmConsAlbCir.class, i);
        assertTrue(i.getBooleanExtra("historico", false));
        assertEquals(1, ((java.util.ArrayList<?>) i.getSerializableExtra("arraAlb")).size());
        responde(i, Activity.RESULT_OK, new Intent().putExtra("Codigo", "AC1"));
        pulsa(R.id.btnLineas);
        assertEquals("AC1", of.valor("SELECT fcHR FROM PedidosCab WHERE fcPedido = ''"));
    }

    @Test
    public void documentoCerradoMarcaLaVisitaYSeEnviaEnLinea() {
        of.contexto.getSharedPreferences("parametros", 0).edit().putBoolean("tieneWS", true).commit();
        of.sql("UPDATE AGENTES SET fcAgeVarWS = '000000000000001000000000000000'");
        abreVentas();
        Intent lineas = pulsa(R.id.btnLineas);
        // Still open on return: the same document is offered again.
        responde(lineas, Activity.RESULT_CANCELED, null);
        pulsa(R.id.btnLineas);
        assertEquals("1", of.valor("SELECT COUNT(*) FROM PedidosCab"));
        // What the lines screen does on closing it.
        of.sql("UPDATE PedidosCab SET fcPedido = 'A0001', fdNumero = 1 WHERE fcPedido = ''");
        responde(lineas, Activity.RESULT_OK, null);
        Intent i = shadowOf(vp).getNextStartedActivity();
        esPantalla(FrmCommOnline.class, i);
        assertEquals("FrmVentas", i.getStringExtra("pcPantalla"));
        assertEquals("A0001", i.getStringExtra("pcPedido"));
        assertEquals("Albaran", i.getStringExtra("pcDocDoc"));
        assertEquals(1f, i.getFloatExtra("pdNum", 0), 0f);
        assertEquals("1", of.valor("SELECT substr(fcOrdSwVis, 1, 1) FROM ORDRUT WHERE fcOrdCli = '      1001'"));
        // A new visit starts a new document.
        assertEquals("", pulsa(R.id.btnLineas).getStringExtra("Pedido"));
        assertEquals("2", of.valor("SELECT COUNT(*) FROM PedidosCab"));
    }

    @Test
    public void incidenciaDeLaVisita() {
        abreVentas();
        assertNull(pulsa(R.id.btnIncidencia));
        DialogoInci dlg = null;
        for (Fragment f : vp.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogoInci) dlg = (DialogoInci) f;
        }
        assertEquals("      1001", dlg.pcCli);
        dlg.mListener.setOnFINSubmitListener("N", "", "");
        dlg.mListener.setOnFINSubmitListener("Y", "000", "");
        assertEquals("0", of.valor("SELECT COUNT(*) FROM AUDITORIA"));
        dlg.mListener.setOnFINSubmitListener("Y", "005", "CERRADO");
        assertEquals("5", of.valor("SELECT fiAudCodigo FROM AUDITORIA WHERE fcAudCliente = '      1001' AND fcAudCom = 'CERRADO'"));
        assertEquals("1", of.valor("SELECT substr(fcOrdSwVis, 3, 1) FROM ORDRUT WHERE fcOrdCli = '      1001'"));
    }

    @Test
    public void reglasDelDocumento() {
        abreVentas();
        // A return in the second accounting is another document.
        ventas.getView().findViewById(R.id.chkDevolucion).performClick();
        ventas.PintaDOS(true);
        Intent i = pulsa(R.id.btnLineas);
        assertEquals("D", i.getStringExtra("Tipo"));
        assertEquals("1", i.getStringExtra("Dos"));
        assertEquals("1", documento(i).getDos());
        // An agent that can neither take orders nor deliver gets no document.
        of.sql("UPDATE AGENTES SET fcAgeFAC = '0000000000', fcAgePED = '0000000000'");
        abreVentas();
        assertNull(pulsa(R.id.btnLineas));
        assertEquals("El agente no puede hacer documentos a este cliente", aviso());
        // The collections-only terminal makes no documents.
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000300000000000000000000'");
        abreVentas();
        assertFalse(ventas.getView().findViewById(R.id.btnLineas).isEnabled());
    }

    @Test
    public void avisosDelDiaSeAbrenAlLlegarAlCliente() {
        of.sql("INSERT INTO AVISOS (fiAvi_Ind, fcAviUsu, fcAviCli, fiAviDE, fcAviFecha, fcSiAviso, fcAviTexto) VALUES (1, '', '', 0, ?, '1', 'INVENTARIO')",
                new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        abreVentas();
        esPantalla(FrmAvisosCli.class, shadowOf(vp).getNextStartedActivity());
    }

    @Test
    public void horaDelTerminalDistintaDeLaDelServidor() {
        abreVentas();
        String cAntes = aviso();
        ventas.FinalCorrectoHora(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
        assertEquals(cAntes, aviso());
        ventas.FinalCorrectoHora("01-01-2000 10:00:00");
        assertEquals("La hora del servidor es 01-01-2000 10:00:00. Corrija la del terminal.", aviso());
    }
}
