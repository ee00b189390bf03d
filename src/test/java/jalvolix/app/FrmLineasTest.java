package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import jalvolix.oficina.ConOficina;
import jalvolix.uti.ArtiDialogFragment;

/**
 * The document's lines reached as the seller does: FrmStart [Ventas], FrmVPVentas, client 1001
 * found on the sales page, [Lineas]; then lines entered and the screens the lines page starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLineasTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private FrmVPVentas vp;
    private FrmVPArtVenta vpArt;
    private FrmLineas lineas;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String aviso() {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        return dlg == null ? null : shadowOf(dlg).getMessage().toString();
    }

    static Intent esPantalla(Class<?> cPantalla, Intent i) {
        assertNotNull(i);
        assertEquals(cPantalla.getName(), i.getComponent().getClassName());
        return i;
    }

    /** FrmStart [Ventas] → FrmVPVentas → client 1001 found on the sales page. */
    static FrmVPVentas abreVentas() {
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Ventas).performClick();
        FrmVPVentas vp = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(start).getNextStartedActivity()).setup().get();
        vp.adapter.getItem(1).getView().findViewById(R.id.btnbuscar).performClick();
        idle();
        shadowOf(vp).receiveResult(shadowOf(vp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("codigo", "      1001").putExtra("DE", 0));
        idle();
        // The seller takes a delivery note.
        ((RadioButton) vp.adapter.getItem(1).getView().findViewById(R.id.rbAlbaran)).setChecked(true);
        return vp;
    }

    /** ... [Lineas] → FrmVPArtVenta on its lines entry page. */
    private void abreLineas() {
        vp = abreVentas();
        vp.adapter.getItem(1).getView().findViewById(R.id.btnLineas).performClick();
        idle();
        vpArt = Robolectric.buildActivity(FrmVPArtVenta.class, esPantalla(FrmVPArtVenta.class, shadowOf(vp).getNextStartedActivity())).setup().get();
        lineas = (FrmLineas) vpArt.adapter.getItem(0);
    }

    private ArtiDialogFragment dialogoLinea() {
        for (Fragment f : vpArt.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArtiDialogFragment && ((ArtiDialogFragment) f).getDialog().isShowing()) return (ArtiDialogFragment) f;
        }
        return null;
    }

    /** Types the units of consumption in the open line dialog and accepts them with Enter. */
    private void cantidad(String cUnidades) {
        Dialog d = dialogoLinea().getDialog();
        EditText etUnd = d.findViewById(R.id.editText5);
        etUnd.requestFocus();
        etUnd.setText(cUnidades);
        etUnd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        etUnd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        if (d.isShowing()) d.findViewById(R.id.btnaceptar).performClick();
        idle();
    }

    private void articulo(String cArt, String cPress) {
        ((EditText) lineas.getView().findViewById(R.id.autocomplete_region)).setText(cArt);
        ((EditText) lineas.getView().findViewById(R.id.etPrese)).setText(cPress);
        lineas.getView().findViewById(R.id.btnOK).performClick();
        idle();
    }

    private void entraLinea(String cArt, String cPress, String cUnidades) {
        articulo(cArt, cPress);
        cantidad(cUnidades);
    }

    private Intent menu(int iOpcion) {
        shadowOf(vpArt).clickMenuItem(iOpcion);
        idle();
        return shadowOf(vpArt).getNextStartedActivity();
    }

    private void responde(Intent lanzada, int iResultado, Intent datos) {
        shadowOf(vpArt).receiveResult(lanzada, iResultado, datos);
        idle();
    }

    @Test
    public void unaLineaEntraEnElDocumento() {
        abreLineas();
        entraLinea("REF001", "001", "12");
        assertEquals("12", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF001' AND fcPed = ''"));
        assertEquals(1, ((FrmLineasPedido) vpArt.adapter.getItem(1)).ListaLinPed().size());
        assertEquals(1, ((ListView) lineas.getView().findViewById(R.id.lvlineas)).getAdapter().getCount());
        // A delivery note takes the goods from the truck's working stock.
        assertEquals("-12", of.valor("SELECT CAST(fdWWCan AS INTEGER) FROM AlmaWW WHERE TRIM(fcWWCod) = 'REF001'"));
    }

    @Test
    public void articulosElegidosFueraAbrenSuLinea() {
        abreLineas();
        lineas.getView().findViewById(R.id.btnbuscar).performClick();
        Intent i = esPantalla(FrmConArtVenta.class, shadowOf(vpArt).getNextStartedActivity());
        assertEquals("Albaran", i.getStringExtra("tipo"));
        responde(i, Activity.RESULT_OK, new Intent().putExtra("codigo", "         REF002").putExtra("prese", 1));
        cantidad("6");
        assertEquals("6", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF002'"));
        // The catalogue leaves its choice in the settings.
        i = esPantalla(FrmGridViewCata.class, menu(2));
        assertEquals("      1001", i.getStringExtra("Cliente"));
        of.contexto.getSharedPreferences("parametros", 0).edit().putString("codigoArt", "CON001").putString("presentacion", "1").commit();
        responde(i, Activity.RESULT_CANCELED, null);
        assertNotNull(dialogoLinea());
        assertEquals("", of.contexto.getSharedPreferences("parametros", 0).getString("codigoArt", ""));
    }

    @Test
    public void totalesYDocumentoActual() {
        abreLineas();
        entraLinea("REF001", "001", "12");
        Intent i = esPantalla(FrmTotales.class, menu(1));
        assertEquals("", i.getStringExtra("pedido"));
        assertEquals("Albaran", i.getStringExtra("tipo"));
        FrmTotales tot = Robolectric.buildActivity(FrmTotales.class, i).setup().get();
        tot.findViewById(R.id.btninfo).performClick();
        FrmDocActual doc = Robolectric.buildActivity(FrmDocActual.class, esPantalla(FrmDocActual.class, shadowOf(tot).getNextStartedActivity())).setup().get();
        assertEquals("Lineas: 1", ((TextView) doc.findViewById(R.id.tvLineas)).getText().toString());
        assertTrue(((TextView) doc.findViewById(R.id.tvCliente)).getText().toString().contains("BAR LA ESQUINA SL"));
    }

    @Test
    public void descuentoEnMercancia() {
        of.sql("UPDATE CLIENTES SET fdCliDtoMer = 10");
        abreLineas();
        entraLinea("REF001", "001", "10");
        Intent i = esPantalla(FrmVPDtoMercan.class, menu(3));
        float dBase = Float.parseFloat(of.valor("SELECT fdCan * fdPrecio FROM PedidosLin"));
        assertTrue(dBase > 0);
        assertEquals(dBase, i.getFloatExtra("XXBase", 0), 0.001f);
        assertEquals(dBase / 10, i.getFloatExtra("BaseDTOMER", 0), 0.01f);
        assertEquals("", i.getStringExtra("Terminal").replaceAll("[0-9]", ""));
        assertEquals("      1001", i.getStringExtra("Cliente"));
    }

    @Test
    public void envasesYPromocionesDelDocumento() {
        abreLineas();
        Intent i = esPantalla(FrmEnvases.class, menu(10));
        assertEquals("Venta", i.getStringExtra("Accion"));
        // The fragment's results come back in the order its screens were started.
        responde(i, Activity.RESULT_CANCELED, null);
        i = esPantalla(FrmEscalados.class, menu(7));
        assertEquals("Albaran", i.getStringExtra("DocDoc"));
        assertEquals("0", i.getStringExtra("AgeTR"));
        assertNotNull(i.getStringExtra("TipoTRZ"));
        responde(i, Activity.RESULT_CANCELED, null);
        i = esPantalla(FrmCompletaProm.class, menu(8));
        // A promotion picked in the list sends the seller to the lines.
        responde(i, 60, null);
        assertEquals(1, vpArt.pagerr.getCurrentItem());
    }

    @Test
    public void sugeridosAlTerminarElDocumento() {
        of.sql("UPDATE CLIENTES SET fiCliTabSuge = 1");
        abreLineas();
        Intent i = esPantalla(FrmPEP.class, menu(5));
        assertEquals("      1001", i.getStringExtra("Cliente"));
        responde(i, Activity.RESULT_OK, new Intent().putExtra("codigo", "         REF001").putExtra("prese", 1).putExtra("descripcion", "0"));
        cantidad("2");
        responde(esPantalla(FrmCesta.class, menu(6)), 1, null);
        // Back with the article empty finishes the document: the suggested articles first.
        vpArt.onBackPressed();
        i = esPantalla(FrmSugeridos.class, shadowOf(vpArt).getNextStartedActivity());
        assertTrue(i.getBooleanExtra("Finalizando", false));
        responde(i, 8, new Intent().putExtra("codigo", "CONTINUA"));
        assertFalse(vpArt.isFinishing());
        vpArt.onBackPressed();
        responde(shadowOf(vpArt).getNextStartedActivity(), 8, new Intent().putExtra("codigo", "FIN"));
        assertTrue(vpArt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vpArt).getResultCode());
    }

    @Test
    public void firmaAlTerminarElDocumento() {
        of.contexto.getSharedPreferences("parametros", 0).edit().putBoolean("Firma", true).commit();
        abreLineas();
        entraLinea("REF001", "001", "1");
        vpArt.onBackPressed();
        Intent i = esPantalla(FrmFirma.class, shadowOf(vpArt).getNextStartedActivity());
        assertEquals(i.getStringExtra("Terminal"), vpArt.getIntent().getStringExtra("Terminal"));
        // Left unsigned, the document stays open.
        responde(i, Activity.RESULT_CANCELED, null);
        assertFalse(vpArt.isFinishing());
        vpArt.onBackPressed();
        responde(esPantalla(FrmFirma.class, shadowOf(vpArt).getNextStartedActivity()), 7, null);
        assertTrue(vpArt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vpArt).getResultCode());
    }

    @Test
    public void documentoSinLineasSeDejaSinTerminar() {
        of.contexto.getSharedPreferences("parametros", 0).edit().putBoolean("Firma", true).commit();
        abreLineas();
        vpArt.onBackPressed();
        assertNull(shadowOf(vpArt).getNextStartedActivity());
        assertTrue(vpArt.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vpArt).getResultCode());
    }

    @Test
    public void lineaModificadaYAnulada() {
        abreLineas();
        entraLinea("REF001", "001", "12");
        vpArt.ModificaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        cantidad("5");
        assertEquals("5", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin"));
        assertEquals("-5", of.valor("SELECT CAST(fdWWCan AS INTEGER) FROM AlmaWW WHERE TRIM(fcWWCod) = 'REF001'"));
        vpArt.AnulaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        assertEquals("0", of.valor("SELECT COUNT(*) FROM PedidosLin"));
        assertEquals("0", of.valor("SELECT CAST(fdWWCan AS INTEGER) FROM AlmaWW WHERE TRIM(fcWWCod) = 'REF001'"));
    }

    @Test
    public void reglasDelArticulo() {
        of.sql("UPDATE Articulos SET fiArtSituacion = 0 WHERE TRIM(fcArtCodigo) = 'REF002'");
        of.sql("UPDATE CLIENTES SET fiCliTabNego = 3");
        of.sql("INSERT INTO NegoLin (fiNegNum, fiNegNiv, fcNegArt, fiNegPres) VALUES (3, 1, '         REF002', 1)");
        abreLineas();
        // Outside the client's negotiation table an article is refused.
        articulo("REF001", "001");
        assertNull(dialogoLinea());
        Intent i = esPantalla(FrmMensaje.class, shadowOf(vpArt).getNextStartedActivity());
        assertEquals("Articulo no gestionable", i.getStringExtra("tv1"));
        // An inactive one is asked about.
        articulo("REF002", "001");
        assertEquals("Articulo INACTIVO ¿Desea continuar?", aviso());
        assertNull(dialogoLinea());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(dialogoLinea());
    }

    @Test
    public void existenciasConsultadasEnLaOficina() throws Exception {
        of.contexto.getSharedPreferences("parametros", 0).edit().putBoolean("tieneWS", true).commit();
        abreLineas();
        entraLinea("REF001", "001", "1");
        menu(12);
        for (int i = 0; i < 100 && !"Existencias suficientes".equals(aviso()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("Existencias suficientes", aviso());
    }
}
