package jalvolix.app;

import static jalvolix.app.PedidoTest.abre;
import static jalvolix.app.PedidoTest.articulo;
import static jalvolix.app.PedidoTest.aviso;
import static jalvolix.app.PedidoTest.dialogoLinea;
import static jalvolix.app.PedidoTest.esPantalla;
import static jalvolix.app.PedidoTest.idle;
import static jalvolix.app.PedidoTest.pulsa;
import static jalvolix.app.PedidoTest.unidades;
import static jalvolix.app.PedidoTest.ventas;
import static jalvolix.app.PedidoTest.vuelve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
 * route picked on page 0; then what it does with the client and the document, and with what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmVentasTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private FrmVPVentas vp;
    private FrmVentas ventas;

    /** FrmStart [Ventas] → FrmVPVentas → the first client of the route (1001) picked on page 0. */
    private void abreVentas() {
        vp = ventas();
        ventas = (FrmVentas) vp.adapter.getItem(1);
    }

    private void responde(Intent lanzada, int iResultado, Intent datos) {
        shadowOf(vp).receiveResult(lanzada, iResultado, datos);
        idle();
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
    public void elClienteNuevoVaEnElDocumentoComoNuevoClie() {
        of.sql("UPDATE AGENTES SET fcAgePED = '0000000000'");
        abreVentas();
        Intent i = pulsa(vp, R.id.btnNuevoCli);
        esPantalla(FrmNuevoCli.class, i);
        assertNull(i.getStringExtra("nomf"));
        responde(i, Activity.RESULT_OK, new Intent().putExtra("nomf", "KIOSKO LUNA").putExtra("nomc", "LUNA").putExtra("tifa", 0)
                .putExtra("tari", 2).putExtra("indice", 4).putExtra("ONLINECLI", false));
        Intent lineas = pulsa(vp, R.id.btnLineas);
        assertEquals("NUEVO CLIE", lineas.getStringExtra("CodCli"));
        // Invoicing type 0 is invoiced at once.
        assertEquals("Factura", lineas.getStringExtra("DocDoc"));
        assertEquals(2, documento(lineas).getTari());
        // Opened again, FrmNuevoCli gets back what it returned.
        assertEquals("KIOSKO LUNA", pulsa(vp, R.id.btnNuevoCli).getStringExtra("nomf"));
    }

    @Test
    public void buscarClienteLoCarga() {
        abreVentas();
        Intent i = pulsa(vp, R.id.btnbuscar);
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
        assertNull(pulsa(vp, R.id.btnOK));
        assertEquals("ULTRAMARINOS PEREZ SL", ((TextView) ventas.getView().findViewById(R.id.tvNomF)).getText().toString());
    }

    @Test
    public void documentoSinTerminarSeOfreceOtraVez() {
        abreVentas();
        Intent lineas = pulsa(vp, R.id.btnLineas);
        // Still open on return: the same document is offered again.
        responde(lineas, Activity.RESULT_CANCELED, null);
        pulsa(vp, R.id.btnLineas);
        assertEquals("1", of.valor("SELECT COUNT(*) FROM PedidosCab"));
    }

    @Test
    public void incidenciaDeLaVisita() {
        abreVentas();
        assertNull(pulsa(vp, R.id.btnIncidencia));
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
        Intent i = pulsa(vp, R.id.btnLineas);
        assertEquals("D", i.getStringExtra("Tipo"));
        assertEquals("1", i.getStringExtra("Dos"));
        assertEquals("1", documento(i).getDos());
        // An agent that can neither take orders nor deliver gets no document.
        of.sql("UPDATE AGENTES SET fcAgeFAC = '0000000000', fcAgePED = '0000000000'");
        abreVentas();
        assertNull(pulsa(vp, R.id.btnLineas));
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

    /** A delivery note's traced line keeps its lot on numbering; last year's unassigned lot on the same line stays out of it. */
    @Test
    public void loteDeOtroEjercicioNoPasaAlDocumento() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 12) || '1' || substr(fcGenFun, 14)");
        of.sql("UPDATE Articulos SET fcArtTrz = '1' WHERE TRIM(fcArtCodigo) = 'REF001'");
        of.sql("UPDATE AGENTES SET fcAgePED = '0000000000'");
        FrmVPVentas vp = ventas();
        Intent i = pulsa(vp, R.id.btnLineas);
        // Line 1 of last year's document, with the same series, centre and terminal, left its lot unassigned.
        of.sql("INSERT INTO PedLinTRZ (fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZCan, fcTRZLote)"
                + " SELECT '', fiEje - 1, fcSerie, fiCentro, fiTermi, 1, 0, 1, 5, 'L0' FROM PedidosCab");
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, i), "REF001");
        ((EditText) dialogoLinea(art).getDialog().findViewById(R.id.etLote)).setText("L1");
        unidades(art, "12");
        art.onBackPressed();
        idle();
        vuelve(vp, i, art);
        assertEquals("A000001|L1,|L0", of.valor("SELECT group_concat(TRIM(fcTRZPedido) || '|' || TRIM(fcTRZLote)) FROM (SELECT * FROM PedLinTRZ ORDER BY fiTRZEje DESC)"));
    }
}
