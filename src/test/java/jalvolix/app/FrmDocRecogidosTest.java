package jalvolix.app;

import static jalvolix.app.FrmLineasTest.aviso;
import static jalvolix.app.FrmLineasTest.esPantalla;
import static jalvolix.app.FrmLineasTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalvolix.oficina.ConOficina;

/**
 * The screens reached beside the lines: the day's documents and their sending, the settlement
 * pager with the daily expenses (from FrmVentas), and the promissory notes of a collection.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmDocRecogidosTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    /** FrmVentas opens a document for client 1001, which is then closed with number 1, and lists the day's documents. */
    private FrmDocRecogidos abreDocumentos() {
        FrmVPVentas vp = FrmLineasTest.abreVentas();
        vp.adapter.getItem(1).getView().findViewById(R.id.btnLineas).performClick();
        idle();
        of.sql("UPDATE PedidosCab SET fcPedido = 'A0001', fdNumero = 1 WHERE fcPedido = ''");
        vp.adapter.getItem(1).getView().findViewById(R.id.btnDocumentos).performClick();
        idle();
        Intent i = shadowOf(vp).getNextStartedActivity();
        while (i != null && !FrmDocRecogidos.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(vp).getNextStartedActivity();
        }
        return Robolectric.buildActivity(FrmDocRecogidos.class, esPantalla(FrmDocRecogidos.class, i)).setup().get();
    }

    @Test
    public void documentosDelDiaConSusTotales() {
        FrmDocRecogidos doc = abreDocumentos();
        ListView lv = doc.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        Intent i = esPantalla(FrmTotales.class, shadowOf(doc).getNextStartedActivity());
        assertEquals("A0001", i.getStringExtra("pedido"));
        assertEquals(1f, i.getFloatExtra("numero", 0), 0f);
        assertEquals("1", i.getStringExtra("SWDocReco"));
    }

    @Test
    public void documentosPendientesEnviadosALaOficina() throws Exception {
        FrmDocRecogidos doc = abreDocumentos();
        // Without the signing setting, the orders are what goes.
        of.sql("UPDATE PedidosCab SET fcDocDoc = 'Pedido'");
        shadowOf(doc).clickMenuItem(1);
        Intent i = esPantalla(FrmCommOnline.class, shadowOf(doc).getNextStartedActivity());
        assertEquals("FrmDocRecogidos", i.getStringExtra("pcPantalla"));
        Robolectric.buildActivity(FrmCommOnline.class, i).setup();
        for (int n = 0; n < 100 && !"1".equals(of.valor("SELECT fiPedEnviado FROM PedidosCab")); n++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("1", of.valor("SELECT fiPedEnviado FROM PedidosCab"));
    }

    @Test
    public void liquidacionYGastosDelDia() {
        FrmVPLiqui liqui = Robolectric.buildActivity(FrmVPLiqui.class).setup().get();
        liqui.adapter.getItem(0).getView().findViewById(R.id.btnOK).performClick();
        idle();
        esPantalla(FrmLiquiTotales.class, shadowOf(liqui).getNextStartedActivity());
        shadowOf(liqui).clickMenuItem(1);
        idle();
        esPantalla(FrmVPGastos.class, shadowOf(liqui).getNextStartedActivity());
    }

    @Test
    public void pagaresDeUnCobro() {
        // As FrmPendCobro and FrmDesglosePago start it.
        FrmVPPagare vp = Robolectric.buildActivity(FrmVPPagare.class,
                new Intent(of.contexto, FrmVPPagare.class).putExtra("Importe", 100f).putExtra("Fvto", "31/12/2030")).setup().get();
        FrmPagares pag = (FrmPagares) vp.adapter.getItem(0);
        EditText etPagare = pag.getView().findViewById(R.id.etPagare);
        EditText etImporte = pag.getView().findViewById(R.id.etImporte);
        assertEquals("100.00", etImporte.getText().toString());
        etPagare.setText("P1");
        etImporte.setText("60");
        pag.getView().findViewById(R.id.btnAceptar).performClick();
        assertEquals("P1|31/12/2030|60", of.valor("SELECT fcTPPagare || '|' || fcTPFecha || '|' || CAST(fdTPImp AS INTEGER) FROM TmpPagares"));
        // The next note is offered for what is left, on page 1 the notes add up.
        assertEquals("40.00", etImporte.getText().toString());
        assertEquals("60.00", ((TextView) vp.adapter.getItem(1).getView().findViewById(R.id.tvTot)).getText().toString());
        // A number already taken or a wrong date is refused.
        etPagare.setText("P1");
        pag.getView().findViewById(R.id.btnAceptar).performClick();
        assertEquals("Pagaré ya recogido", aviso());
        etPagare.setText("P2");
        ((EditText) pag.getView().findViewById(R.id.etFecha)).setText("31/02/2030");
        pag.getView().findViewById(R.id.btnAceptar).performClick();
        assertEquals("Fecha de vencimiento errónea", aviso());
        assertEquals("1", of.valor("SELECT COUNT(*) FROM TmpPagares"));
        // Leaving short of the amount asks first.
        pag.getView().findViewById(R.id.btnSalir).performClick();
        Intent i = esPantalla(FrmMensaje.class, shadowOf(vp).getNextStartedActivity());
        assertEquals("FrmPagares", i.getStringExtra("Ventana"));
        shadowOf(vp).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertFalse(vp.isFinishing());
        // A note tapped on page 1 is edited here; with the amount covered, Salir leaves.
        vp.ModificaLin(1);
        assertEquals("P1", etPagare.getText().toString());
        etImporte.setText("100");
        pag.getView().findViewById(R.id.btnAceptar).performClick();
        assertEquals("1", of.valor("SELECT COUNT(*) FROM TmpPagares WHERE fdTPImp = 100"));
        pag.getView().findViewById(R.id.btnSalir).performClick();
        assertTrue(vp.isFinishing());
    }
}
