package jalvolix.app;

import static jalvolix.app.PedidoTest.aviso;
import static jalvolix.app.PedidoTest.esPantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalvolix.oficina.ConOficina;

/**
 * The promissory notes of a collection. The day's documents, their sending and the settlement
 * are taken through FrmVentas in PedidoTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmDocRecogidosTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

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
