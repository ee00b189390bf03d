/*
 * Enters sales document lines the way a seller reaches them. ventas() yields the FrmVPVentas host,
 * the delivery-note radio is checked on its page 1, and Lineas starts FrmVPArtVenta, whose page 0
 * is the FrmLineas fragment. Helpers from PedidoTest type the article and units into the line
 * dialog. menu and responde stand in for the system: they click an option, capture the started
 * Intent, feed a result back, and idle each time so queued work finishes. Checks read PedidosLin
 * and AlmaWW through the rule for quantities, discounts and working stock after each step.
 */
package jalvolix.app;

import static jalvolix.app.PedidoTest.abre;
import static jalvolix.app.PedidoTest.articulo;
import static jalvolix.app.PedidoTest.aviso;
import static jalvolix.app.PedidoTest.dialogoLinea;
import static jalvolix.app.PedidoTest.esPantalla;
import static jalvolix.app.PedidoTest.espera;
import static jalvolix.app.PedidoTest.idle;
import static jalvolix.app.PedidoTest.pulsa;
import static jalvolix.app.PedidoTest.unidades;
import static jalvolix.app.PedidoTest.ventas;
import static jalvolix.app.PedidoTest.vuelve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jalvolix.oficina.ConOficina;

/**
 * The document's lines reached as the seller does: FrmStart [Ventas], FrmVPVentas, client 1001
 * picked on the route, [Lineas]; then lines entered and the screens the lines page starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLineasTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test, and applies the rule
     * only to a public field.
     */
    @Rule
    public ConOficina of = ConOficina.recibida();

    /**
     * Set by abreLineas; pedidoDeTeleventaLimitaLasLineas sets vp and vpArt itself and leaves
     * lineas unset.
     */
    private FrmVPVentas vp;
    /**
     * The host whose menu, back key and activity results the tests drive.
     */
    private FrmVPArtVenta vpArt;
    private FrmLineas lineas;

    /** FrmStart [Ventas] → client 1001 on the sales page, a delivery note → [Lineas] → FrmVPArtVenta on its lines entry page. */
    private void abreLineas() {
        vp = ventas();
        ((RadioButton) vp.adapter.getItem(1).getView().findViewById(R.id.rbAlbaran)).setChecked(true);
        // pulsa clicks btnLineas and returns the Intent it started, and abre builds the running
        // activity from it.
        vpArt = abre(FrmVPArtVenta.class, pulsa(vp, R.id.btnLineas));
        // Adapter position 0 is the entry page; position 1 is the FrmLineasPedido list.
        lineas = (FrmLineas) vpArt.adapter.getItem(0);
    }

    private void entraLinea(String cArt, String cUnidades) throws InterruptedException {
        // Article first and units second, as the seller types them.
        articulo(vpArt, cArt);
        unidades(vpArt, cUnidades);
    }

    private Intent menu(int iOpcion) {
        // clickMenuItem takes the option id; idle lets its handler run before the started Intent,
        // possibly null, is read.
        shadowOf(vpArt).clickMenuItem(iOpcion);
        idle();
        return shadowOf(vpArt).getNextStartedActivity();
    }

    private void responde(Intent lanzada, int iResultado, Intent datos) {
        // The host passes the result on to the page that started the screen; idle then runs the
        // follow-up, such as opening a line dialog.
        shadowOf(vpArt).receiveResult(lanzada, iResultado, datos);
        idle();
    }

    @Test
    public void unaLineaEntraEnElDocumento() throws Exception {
        abreLineas();
        entraLinea("REF001", "12");
        // fcPed is still empty for the document being entered, matching the empty pedido extra
        // that menu(1) sends; the cast turns 12.0 into 12.
        assertEquals("12", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF001' AND fcPed = ''"));
        assertEquals(1, ((FrmLineasPedido) vpArt.adapter.getItem(1)).ListaLinPed().size());
        ListView lv = lineas.getView().findViewById(R.id.lvlineas);
        assertEquals(1, lv.getAdapter().getCount());
        // With GENERAL's decimals: 12.00 at 0.55.
        View fila = lv.getAdapter().getView(0, null, lv);
        // Commas become dots so the check holds with either decimal separator.
        assertEquals("12.00|0.55", (((TextView) fila.findViewById(R.id.tvCantidad)).getText() + "|"
                + ((TextView) fila.findViewById(R.id.tvPrecio)).getText()).replace(',', '.'));
        // A delivery note takes the goods from the truck's working stock.
        assertEquals("-12", of.valor("SELECT CAST(fdWWCan AS INTEGER) FROM AlmaWW WHERE TRIM(fcWWCod) = 'REF001'"));
    }

    @Test
    public void articulosElegidosFueraAbrenSuLinea() throws Exception {
        abreLineas();
        lineas.getView().findViewById(R.id.btnbuscar).performClick();
        Intent i = esPantalla(FrmConArtVenta.class, shadowOf(vpArt).getNextStartedActivity());
        assertEquals("Albaran", i.getStringExtra("tipo"));
        // Answering OK with a padded code and presentation 1 opens REF002's line directly, leaving
        // only the units to enter.
        responde(i, Activity.RESULT_OK, new Intent().putExtra("codigo", "         REF002").putExtra("prese", 1));
        unidades(vpArt, "6");
        assertEquals("6", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF002'"));
        // The catalogue leaves its choice in the settings.
        i = esPantalla(FrmGridViewCata.class, menu(2));
        assertEquals("      1001", i.getStringExtra("Cliente"));
        // Writes the catalogue's choice into the parametros preferences. Even a cancelled result
        // makes the page open a line for CON001 and then empty codigoArt.
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("codigoArt", "CON001").putString("presentacion", "1").commit();
        responde(i, Activity.RESULT_CANCELED, null);
        assertNotNull(dialogoLinea(vpArt));
        assertEquals("", of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("codigoArt", ""));
        unidades(vpArt, "1");
        // Picked through the catalogue of the article search, which closes without a result.
        lineas.getView().findViewById(R.id.btnbuscar).performClick();
        i = esPantalla(FrmConArtVenta.class, shadowOf(vpArt).getNextStartedActivity());
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("codigoArt", "REF001").putString("presentacion", "1").commit();
        // The same hand-off after the search screen is cancelled gives a REF001 line and clears
        // the key again.
        responde(i, Activity.RESULT_CANCELED, null);
        unidades(vpArt, "3");
        assertEquals("3", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF001'"));
        assertEquals("", of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("codigoArt", ""));
    }

    @Test
    public void totalesYDocumentoActual() throws Exception {
        abreLineas();
        entraLinea("REF001", "12");
        Intent i = menu(1);
        // An empty pedido marks the document as not yet saved.
        assertEquals("", i.getStringExtra("pedido"));
        assertEquals("Albaran", i.getStringExtra("tipo"));
        FrmTotales tot = abre(FrmTotales.class, i);
        tot.findViewById(R.id.btninfo).performClick();
        FrmDocActual doc = abre(FrmDocActual.class, shadowOf(tot).getNextStartedActivity());
        assertEquals("Lineas: 1", ((TextView) doc.findViewById(R.id.tvLineas)).getText().toString());
        // Worked footer: 12 × 0.55 = 6.60 subtotal, no discount so base 6.60, and 21% of 6.60 =
        // 1.386, shown as 1.39. The nested replace calls collapse the runs of spaces in the
        // fixed-width fcImpTx.
        assertTrue(((TextView) doc.findViewById(R.id.tvCliente)).getText().toString().contains("BAR LA ESQUINA SL"));
        // The open document's footer, kept for its PDF and printout: subtotal, discount, base, % IVA and IVA.
        assertEquals("6,60 0,00 6,60 21,00 1,39", of.valor("SELECT TRIM(replace(replace(replace(fcImpTx, '  ', ' '), '  ', ' '), '  ', ' '))"
                + " FROM TmpImp WHERE fcImpTip = 'Q'"));
    }

    @Test
    public void descuentoEnMercancia() throws Exception {
        // A 10% goods discount on the client; the BaseDTOMER extra must be a tenth of the fdCan ×
        // fdPrecio base read back, so a base of 5.50 would need 0.55.
        of.sql("UPDATE CLIENTES SET fdCliDtoMer = 10");
        abreLineas();
        entraLinea("REF001", "10");
        Intent i = esPantalla(FrmVPDtoMercan.class, menu(3));
        float dBase = Float.parseFloat(of.valor("SELECT fdCan * fdPrecio FROM PedidosLin"));
        assertTrue(dBase > 0);
        assertEquals(dBase, i.getFloatExtra("XXBase", 0), 0.001f);
        assertEquals(dBase / 10, i.getFloatExtra("BaseDTOMER", 0), 0.01f);
        // Terminal may contain only digits: removing them must leave nothing.
        assertEquals("", i.getStringExtra("Terminal").replaceAll("[0-9]", ""));
        assertEquals("      1001", i.getStringExtra("Cliente"));
    }

    @Test
    public void envasesYPromocionesDelDocumento() throws Exception {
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
    public void sugeridosAlTerminarElDocumento() throws Exception {
        // A suggestion table on the client makes back open FrmSugeridos before the document can
        // end.
        of.sql("UPDATE CLIENTES SET fiCliTabSuge = 1");
        abreLineas();
        Intent i = esPantalla(FrmPEP.class, menu(5));
        assertEquals("      1001", i.getStringExtra("Cliente"));
        // An article chosen in FrmPEP opens its line as a search result would, and the units then
        // save it.
        responde(i, Activity.RESULT_OK, new Intent().putExtra("codigo", "         REF001").putExtra("prese", 1).putExtra("descripcion", "0"));
        unidades(vpArt, "2");
        responde(esPantalla(FrmCesta.class, menu(6)), 1, null);
        // Back with the article empty finishes the document: the suggested articles first.
        vpArt.onBackPressed();
        i = esPantalla(FrmSugeridos.class, shadowOf(vpArt).getNextStartedActivity());
        assertTrue(i.getBooleanExtra("Finalizando", false));
        // Result 8 with CONTINUA keeps the document open; on the second back, FIN ends it with
        // RESULT_OK.
        responde(i, 8, new Intent().putExtra("codigo", "CONTINUA"));
        assertFalse(vpArt.isFinishing());
        vpArt.onBackPressed();
        responde(shadowOf(vpArt).getNextStartedActivity(), 8, new Intent().putExtra("codigo", "FIN"));
        assertTrue(vpArt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vpArt).getResultCode());
    }

    @Test
    public void documentoSinLineasSeDejaSinTerminar() {
        // Even with Firma set, a document without lines starts nothing on back and closes with
        // RESULT_CANCELED.
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("Firma", true).commit();
        abreLineas();
        vpArt.onBackPressed();
        assertNull(shadowOf(vpArt).getNextStartedActivity());
        assertTrue(vpArt.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vpArt).getResultCode());
    }

    @Test
    public void lineaModificadaYAnulada() throws Exception {
        abreLineas();
        entraLinea("REF001", "12");
        // Reopening the saved line and entering 5 replaces the 12, and AlmaWW goes from -12 to -5,
        // so stock moves by the difference.
        vpArt.ModificaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        unidades(vpArt, "5");
        assertEquals("5", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin"));
        assertEquals("-5", of.valor("SELECT CAST(fdWWCan AS INTEGER) FROM AlmaWW WHERE TRIM(fcWWCod) = 'REF001'"));
        // Cancelling the line deletes it and returns its 5 units, taking AlmaWW back to 0.
        vpArt.AnulaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        assertEquals("0", of.valor("SELECT COUNT(*) FROM PedidosLin"));
        assertEquals("0", of.valor("SELECT CAST(fdWWCan AS INTEGER) FROM AlmaWW WHERE TRIM(fcWWCod) = 'REF001'"));
    }

    // A line saved with an amount discount shows that discount again when it is modified, and keeps it
    @Test
    public void lineaModificadaConservaSuDescuentoEnImporte() throws Exception {
        // The agent may change the discount.
        of.sql("UPDATE AGENTES SET fcAgeCAM = substr(fcAgeCAM, 1, 2) || '1' || substr(fcAgeCAM, 4)");
        abreLineas();
        articulo(vpArt, "REF001");
        // The line dialog appears only after queued work runs, so the test waits for it before
        // using its buttons.
        espera(() -> dialogoLinea(vpArt) != null);
        Dialog d = dialogoLinea(vpArt).getDialog();
        d.findViewById(R.id.button6).performClick();
        ((TextView) d.findViewById(R.id.editText8)).setText("0.05");
        unidades(vpArt, "12");
        assertEquals("I|0.05", of.valor("SELECT fcTDto || '|' || ROUND(fdDto, 2) FROM PedidosLin"));
        vpArt.ModificaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        unidades(vpArt, "5");
        assertEquals("5|I|0.05", of.valor("SELECT CAST(fdCan AS INTEGER) || '|' || fcTDto || '|' || ROUND(fdDto, 2) FROM PedidosLin"));
    }

    @Test
    public void reglasDelArticulo() throws Exception {
        // REF002 is made inactive, and client table 3 lists only REF002, so REF001 is outside the
        // client's negotiation table.
        of.sql("UPDATE Articulos SET fiArtSituacion = 0 WHERE TRIM(fcArtCodigo) = 'REF002'");
        of.sql("UPDATE CLIENTES SET fiCliTabNego = 3");
        of.sql("INSERT INTO NegoLin (fiNegNum, fiNegNiv, fcNegArt, fiNegPres) VALUES (3, 1, '         REF002', 1)");
        abreLineas();
        // Outside the client's negotiation table an article is refused.
        articulo(vpArt, "REF001");
        // No line dialog opens; FrmMensaje carries the refusal in tv1.
        assertNull(dialogoLinea(vpArt));
        Intent i = esPantalla(FrmMensaje.class, shadowOf(vpArt).getNextStartedActivity());
        assertEquals("Articulo no gestionable", i.getStringExtra("tv1"));
        // An inactive one is asked about.
        articulo(vpArt, "REF002");
        assertEquals("Articulo INACTIVO ¿Desea continuar?", aviso());
        assertNull(dialogoLinea(vpArt));
        // Confirming the question opens the line dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(dialogoLinea(vpArt));
    }

    @Test
    public void existenciasConsultadasEnLaOficina() throws Exception {
        // With tieneWS on, option 12 asks the office service and the notice arrives later, hence
        // espera.
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("tieneWS", true).commit();
        abreLineas();
        entraLinea("REF001", "1");
        menu(12);
        espera(() -> aviso() != null);
        assertEquals("Existencias suficientes", aviso());
    }

    @Test
    public void pedidoDeTeleventaLimitaLasLineas() throws Exception {
        vp = ventas();
        Intent i = pulsa(vp, R.id.btnPedImp);
        FrmDocPedImpor imp = abre(FrmDocPedImpor.class, i);
        ((ListView) imp.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // Row 0 of the import list becomes the document, so the lines are bound by that order's
        // quantities.
        vuelve(vp, i, imp);
        vpArt = abre(FrmVPArtVenta.class, pulsa(vp, R.id.btnLineas));
        // TV0007 orders 12 of REF002: no more, and nothing it does not order.
        entraLinea("REF002", "13");
        // The pattern lets .* stand for the ñ of añadir, so the check does not depend on its
        // encoding.
        assertTrue(String.valueOf(aviso()), String.valueOf(aviso()).matches("\\(Pedido importado\\) No puede a.*adir lineas"));
        assertNull(of.valor("SELECT fcArticulo FROM PedidosLin"));
        // 10 go; a second line takes only the 2 left, and the first, edited, keeps its own.
        unidades(vpArt, "10");
        entraLinea("REF002", "3");
        unidades(vpArt, "2");
        vpArt.ModificaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        unidades(vpArt, "9");
        // Of the 12 ordered, the second line is held to the 2 left after 10. The first line,
        // edited, may take up to 12 − 2 = 10, so 9 is saved; ordered by fiLinea the quantities
        // read 9.0,2.0.
        assertEquals("9.0,2.0", of.valor("SELECT group_concat(fdCan) FROM (SELECT fdCan FROM PedidosLin ORDER BY fiLinea)"));
    }
}
