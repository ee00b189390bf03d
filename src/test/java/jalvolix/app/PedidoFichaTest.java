package jalvolix.app;

import static jalvolix.app.PedidoTest.abre;
import static jalvolix.app.PedidoTest.espera;
import static jalvolix.app.PedidoTest.idle;
import static jalvolix.app.PedidoTest.lineas;
import static jalvolix.app.PedidoTest.oficina;
import static jalvolix.app.PedidoTest.parametro;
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;

import jalvolix.beans.AvisosLista;
import jalvolix.oficina.ConOficina;

/**
 * What starts on the client's page beside the lines: the product sheet, the client's
 * notifications, the alerts and objectives, and the tele-sales orders to serve.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoFichaTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    /** The article codes in the fixed column of the product sheet, family rows included. */
    private static String filas(Activity a) {
        ViewGroup fija = a.findViewById(R.id.fixed_column);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fija.getChildCount(); i++) {
            sb.append(((TextView) ((ViewGroup) fija.getChildAt(i)).getChildAt(0)).getText().toString().trim()).append(' ');
        }
        return sb.toString().trim();
    }

    /** The sheet's row of the article, pressed; its line dialog then opens. */
    private static void pulsaArticulo(Activity a, String cArt) {
        ViewGroup fija = a.findViewById(R.id.fixed_column);
        for (int i = 0; i < fija.getChildCount(); i++) {
            View fila = fija.getChildAt(i);
            if (((TextView) ((ViewGroup) fila).getChildAt(0)).getText().toString().trim().equals(cArt)) fila.performClick();
        }
        idle();
    }

    /** The texts shown in row iFila of the sheet's table idTabla (its fixed column or its days), the empty ones left out. */
    private static String fila(Activity a, int idTabla, int iFila) {
        ViewGroup fila = (ViewGroup) ((ViewGroup) a.findViewById(idTabla)).getChildAt(iFila);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fila.getChildCount(); i++) {
            String c = ((TextView) fila.getChildAt(i)).getText().toString().trim();
            if (!c.isEmpty()) sb.append(sb.length() > 0 ? "|" : "").append(c);
        }
        return sb.toString();
    }

    private static String titulo(Dialog d) {
        return ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString();
    }

    /**
     * Runs accion and presses iBoton of the notice it shows; true when that press itself ended the code's wait, the
     * nested Looper.loop() that the button's exception leaves, as on a device. A wait that the press leaves running is
     * ended here, so that the test goes on. As in InicioTest.responde, Robolectric's main looper is marked as crashed
     * meanwhile, so that the exception out of the loop reaches the code's own catch.
     */
    static boolean avisoSeCierra(Runnable accion, int iBoton) throws ReflectiveOperationException {
        Field fc = ShadowPausedLooper.class.getDeclaredField("looperControlService");
        fc.setAccessible(true);
        Object control = fc.get(Shadow.extract(Looper.getMainLooper()));
        Field fe = control.getClass().getDeclaredField("state");
        fe.setAccessible(true);
        Object antes = fe.get(control);
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object caido = Enum.valueOf((Class) fe.getType(), "CRASHED");
        boolean[] sigue = {false};
        int[] vueltas = {0};
        Handler h = new Handler(Looper.getMainLooper());
        Runnable[] pulsa = new Runnable[1];
        pulsa[0] = () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) {
                assertTrue("no aparece el aviso", ++vueltas[0] < 1000);
                h.post(pulsa[0]);
                return;
            }
            try {
                fe.set(control, caido);
                d.findViewById(iBoton).performClick();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } finally {
                // Runs after what the press queued: still inside a Looper.loop(), the press left the wait running.
                h.post(() -> {
                    if (InicioTest.enBucle()) {
                        sigue[0] = true;
                        throw new IllegalStateException("aviso sin salida");
                    }
                });
            }
        };
        h.post(pulsa[0]);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            accion.run();
        } finally {
            h.removeCallbacks(pulsa[0]);
            fe.set(control, antes);
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        }
        idle();
        return !sigue[0];
    }

    // With the default setting the sheet by families (FrmFichaGRE); a quantity entered there is the document's line and the document is numbered
    @Test
    public void pedidoDesdeLaFichaPorFamilias() throws Exception {
        FrmVPVentas vp = ventas();
        Intent i = pulsa(vp, R.id.btnFicha);
        FrmVPFicha f = abre(FrmVPFicha.class, i);
        assertTrue(f.getSupportFragmentManager().getFragments().get(0) instanceof FrmFichaGRE);
        assertEquals("1 REF001 REF002", filas(f));
        pulsaArticulo(f, "REF001");
        unidades(f, "5");
        assertEquals("REF001|1|COLA 33|5,00 12,00|24,00", fila(f, R.id.fixed_column, 1) + " " + fila(f, R.id.scrollable_part, 1));
        f.findViewById(R.id.btnSalir).performClick();
        vuelve(vp, i, f);
        assertEquals("A000001|Pedido", of.valor("SELECT fcPedido || '|' || fcDocDoc FROM PedidosCab"));
        assertEquals("5", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE fcPed = 'A000001' AND TRIM(fcArticulo) = 'REF001'"));
    }

    // The plain sheet (FrmFicha) tells the client's reservations and is narrowed by DialogoAcotaFicha
    @Test
    public void fichaConReservasYAcotada() throws Exception {
        parametro(of, "ficha", false);
        of.sql("INSERT INTO RESERVAS (fiRsv_Ind, fcRsvCliente, fiRsvDirEnvio, fcRsvArticulo, fiRsvPresentacion, ffRsvFecha, fdRsvCantidad)"
                + " VALUES (1, '      1001', 0, '         REF002', 1, '20300115', 24)");
        of.sql("INSERT INTO Grupos (fiGruCodigo, fcGruNombre) VALUES (1, 'REFRESCOS'), (2, 'AGUAS')");
        of.sql("UPDATE Articulos SET fiArtGru = CASE TRIM(fcArtCodigo) WHEN 'REF001' THEN 1 ELSE 2 END");
        FrmVPVentas vp = ventas();
        FrmVPFicha f = abre(FrmVPFicha.class, pulsa(vp, R.id.btnFicha));
        assertTrue(f.getSupportFragmentManager().getFragments().get(0) instanceof FrmFicha);
        Dialog reservas = ShadowDialog.getLatestDialog();
        assertEquals("RESERVAS", titulo(reservas));
        assertEquals("15/01/2030\nREF002/1 AGUA 1,5 Cant:24.0", ((TextView) reservas.findViewById(R.id.tvMsj1)).getText().toString());
        reservas.findViewById(R.id.btAceptar).performClick();
        assertEquals("REF001 REF002", filas(f));
        assertEquals("REF002|1|AGUA MINERAL 1,5L 6,00", fila(f, R.id.fixed_column, 1) + " " + fila(f, R.id.scrollable_part, 1));

        shadowOf(f).clickMenuItem(2);
        Dialog acota = ShadowDialog.getLatestDialog();
        ((Spinner) acota.findViewById(R.id.spgrupos)).setSelection(2);
        idle();
        acota.findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals("REF002", filas(f));
    }

    // On a GRE distributor's sheet the client's notifications come from the office; one is annulled there, an opportunity becomes a line
    @Test
    public void notificacionesDelCliente() throws Exception {
        parametro(of, "tieneWS", true);
        of.sql("UPDATE GENERAL SET fcGenVarios = substr(fcGenVarios, 1, 3) || '1' || substr(fcGenVarios, 5)");
        of.sql("UPDATE AGENTES SET fcAgeVarWS = ?", "0111" + "0".repeat(56));
        FrmVPVentas vp = ventas();
        FrmVPFicha f = abre(FrmVPFicha.class, pulsa(vp, R.id.btnFicha));
        ShadowActivity.IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
        FrmNotificaciones noti = abre(FrmNotificaciones.class, r.intent);
        ListView lvOP = noti.findViewById(R.id.lvOP);
        ListView lvNT = noti.findViewById(R.id.lvNT);
        espera(() -> lvOP.getAdapter() != null && lvOP.getAdapter().getCount() == 2);
        // Notes start folded under their heading; opening them folds the opportunities.
        assertEquals(1, lvNT.getAdapter().getCount());
        lvNT.performItemClick(null, 0, 0);
        assertEquals(1, lvOP.getAdapter().getCount());
        lvNT.getOnItemLongClickListener().onItemLongClick(lvNT, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        espera(() -> {
            try {
                return "1".equals(oficina(of, "SELECT fcEEOpMatado FROM EEOportunidades WHERE fcEEOpTipo = 'NT'"));
            } catch (Exception e) {
                return false;
            }
        });

        lvOP.performItemClick(null, 0, 0);
        lvOP.performItemClick(null, 1, 1);
        assertTrue(noti.isFinishing());
        assertEquals("         REF002", shadowOf(noti).getResultIntent().getStringExtra("cCodigo"));
        shadowOf(f).receiveResult(r.intent, shadowOf(noti).getResultCode(), shadowOf(noti).getResultIntent());
        idle();
        unidades(f, "6");
        assertEquals("6", of.valor("SELECT CAST(fdCan AS INTEGER) FROM PedidosLin WHERE TRIM(fcArticulo) = 'REF002'"));
    }

    // The client's alerts lead to the objectives; the sales objective shows its figures and its pie
    @Test
    public void avisosYObjetivos() throws Exception {
        FrmVPVentas vp = ventas();
        FrmAvisosCli avisos = abre(FrmAvisosCli.class, pulsa(vp, R.id.btnAvisos));
        ListView lv = avisos.findViewById(R.id.lvlineas);
        int iObj = -1;
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            if (((AvisosLista) lv.getAdapter().getItem(n)).getTipo() == 4) iObj = n;
        }
        lv.performItemClick(null, iObj, iObj);
        FrmEligeObjetivos elige = abre(FrmEligeObjetivos.class, shadowOf(avisos).getNextStartedActivity());
        assertFalse(elige.findViewById(R.id.btdn).isEnabled());
        elige.findViewById(R.id.btventas).performClick();
        FrmObjetivos obj = abre(FrmObjetivos.class, shadowOf(elige).getNextStartedActivity());
        assertEquals("Dias Restantes: 6", ((TextView) obj.findViewById(R.id.tvdiasrestantes)).getText().toString());
        assertEquals("Obj.Diario: 458.33", ((TextView) obj.findViewById(R.id.tvobjdiario)).getText().toString().replace(',', '.'));
        assertTrue(obj.findViewById(R.id.tvdiasrestantes).isShown() && obj.findViewById(R.id.tvobjdiario).isShown());
        obj.findViewById(R.id.btventas).performClick();
        Field f = Chart.class.getDeclaredField("datos");
        f.setAccessible(true);
        DataSet<?> tarta = (DataSet<?>) ((ChartData) f.get(obj.findViewById(R.id.pieChart))).getDataSets().get(0);
        assertEquals(72.5f, ((Entry) tarta.getValues().get(0)).getY(), 0.001f);
        assertEquals(27.5f, ((Entry) tarta.getValues().get(1)).getY(), 0.001f);
    }

    // The office's tele-sales order is listed with its articles, chosen for its client, served by the visit's document and then gone
    @Test
    public void pedidoDeTeleventaServido() throws Exception {
        FrmVPVentas vp = ventas();
        Intent i = pulsa(vp, R.id.btnPedImp);
        FrmDocPedImpor imp = abre(FrmDocPedImpor.class, i);
        ListView lv = imp.findViewById(R.id.listView1);
        assertEquals("TV0007", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvpedido)).getText().toString());
        shadowOf(imp).clickMenuItem(0);
        FrmArtVendidos art = abre(FrmArtVendidos.class, shadowOf(imp).getNextStartedActivity());
        ListView lvArt = art.findViewById(R.id.listView1);
        assertEquals(1, lvArt.getAdapter().getCount());
        lvArt.performItemClick(null, 0, 0);
        FrmDesgArtVend desg = abre(FrmDesgArtVend.class, shadowOf(art).getNextStartedActivity());
        assertEquals(1, ((ListView) desg.findViewById(R.id.listView1)).getAdapter().getCount());

        lv.performItemClick(null, 0, 0);
        vuelve(vp, i, imp);
        assertEquals("ULTRAMARINOS PEREZ SL", ((TextView) vp.adapter.getItem(1).getView().findViewById(R.id.tvNomF)).getText().toString());
        lineas(vp, "REF002", "12");
        assertEquals("A000001|TV0007|      1002", of.valor("SELECT fcPedido || '|' || fcPINumero || '|' || fcCliente FROM PedidosCab"));
        assertEquals("0", of.valor("SELECT COUNT(*) FROM PEDIMPCAB"));
        assertEquals("0", of.valor("SELECT COUNT(*) FROM PEDIMPLIN"));
    }

    // Left with the back key, the tele-sales articles open again at their list, not at an article's detail
    @Test
    public void articulosVendidosTrasSalirConAtras() {
        FrmDocPedImpor imp = abre(FrmDocPedImpor.class, pulsa(ventas(), R.id.btnPedImp));
        shadowOf(imp).clickMenuItem(0);
        FrmArtVendidos art = abre(FrmArtVendidos.class, shadowOf(imp).getNextStartedActivity());
        art.onBackPressed();
        assertTrue(art.isFinishing());
        shadowOf(imp).clickMenuItem(0);
        art = abre(FrmArtVendidos.class, shadowOf(imp).getNextStartedActivity());
        assertNull(shadowOf(art).getNextStartedActivity());
    }

    // Left with the back key, the tele-sales returned articles open again at their list, not at an article's detail
    @Test
    public void articulosDevueltosTrasSalirConAtras() {
        FrmDocPedImpor imp = abre(FrmDocPedImpor.class, pulsa(ventas(), R.id.btnPedImp));
        shadowOf(imp).clickMenuItem(1);
        FrmArtDevueltos dev = abre(FrmArtDevueltos.class, shadowOf(imp).getNextStartedActivity());
        dev.onBackPressed();
        assertTrue(dev.isFinishing());
        shadowOf(imp).clickMenuItem(1);
        dev = abre(FrmArtDevueltos.class, shadowOf(imp).getNextStartedActivity());
        assertNull(shadowOf(dev).getNextStartedActivity());
    }

    // On a database without its general record the tele-sales articles tell so; their Aceptar lets the screen finish opening
    @Test
    public void articulosDeTeleventaSinGenerales() throws Exception {
        of.sql("DELETE FROM GENERAL");
        Intent i = new Intent(of.contexto, FrmArtVendidos.class).putExtra("PedImp", true);
        FrmArtVendidos[] art = {null};
        assertTrue(avisoSeCierra(() -> art[0] = Robolectric.buildActivity(FrmArtVendidos.class, i).setup().get(), android.R.id.button3));
        art[0].findViewById(R.id.btnSalir).performClick();
        assertTrue(art[0].isFinishing());
    }

    // The tele-sales article's quantity is split into its logistic units and then its consumption units of Mult
    @Test
    public void desgloseDelArticuloDeTeleventa() throws Exception {
        of.sql("UPDATE PEDIMPLIN SET fdPilCan = 14");
        of.sql("UPDATE Articulos SET fdArtMult = 2, fdArtUndCom = 1, fdArtUndLog = 3");
        FrmDocPedImpor imp = abre(FrmDocPedImpor.class, pulsa(ventas(), R.id.btnPedImp));
        shadowOf(imp).clickMenuItem(0);
        FrmArtVendidos art = abre(FrmArtVendidos.class, shadowOf(imp).getNextStartedActivity());
        ListView lvArt = art.findViewById(R.id.listView1);
        assertEquals("14.0 Log(2)Csm(1)", ((TextView) lvArt.getAdapter().getView(0, null, lvArt).findViewById(R.id.tvcantidad)).getText().toString());
        lvArt.performItemClick(null, 0, 0);
        ListView lvDesg = abre(FrmDesgArtVend.class, shadowOf(art).getNextStartedActivity()).findViewById(R.id.listView1);
        assertEquals("Cant.: 14.0 Log(2)Csm(1)", ((TextView) lvDesg.getAdapter().getView(0, null, lvDesg).findViewById(R.id.tvCan)).getText().toString());
    }

    // The partials list keeps the article with loose units and leaves out the service article listed after it
    @Test
    public void parcialesSinArticuloDeServicio() throws Exception {
        lineas(ventas(), "REF001", "5", "CON001", "3");
        of.sql("UPDATE Articulos SET fcArtTipArt = '2' WHERE fcArtCodigo = '         CON001'");
        of.sql("UPDATE PedidosLin SET fcTipArt = '2' WHERE fcArticulo = '         CON001'");
        FrmArtVendidos art = abre(FrmArtVendidos.class, new Intent(of.contexto, FrmArtVendidos.class));
        ListView lv = art.findViewById(R.id.listView1);
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        ((android.widget.CheckBox) art.findViewById(R.id.chkPicos)).setChecked(false);
        assertEquals(1, lv.getAdapter().getCount());
    }

    // A type 5 objective (a limit) with no presentation: amounts in euros, not finished
    @Test
    public void objetivoLimiteSinPresentacion() throws Exception {
        of.sql("INSERT INTO OBJETIVOS (fiObj_Ind, fcObjTip, fcObjArt, fiObjPre, fcObjDes, fdObjObjetivo, fdObjActual, fdObjPor)"
                + " VALUES (2, '5', 'REF001', -1, 'CADUCADOS', 300, 120, 40)");
        FrmAvisosCli avisos = abre(FrmAvisosCli.class, pulsa(ventas(), R.id.btnAvisos));
        ListView lv = avisos.findViewById(R.id.lvlineas);
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            if (((AvisosLista) lv.getAdapter().getItem(n)).getTipo() == 4) lv.performItemClick(null, n, n);
        }
        FrmEligeObjetivos elige = abre(FrmEligeObjetivos.class, shadowOf(avisos).getNextStartedActivity());
        elige.findViewById(R.id.btcaducado).performClick();
        FrmObjetivos obj = abre(FrmObjetivos.class, shadowOf(elige).getNextStartedActivity());
        ListView lineas = obj.findViewById(R.id.lvlineas);
        View fila = lineas.getAdapter().getView(0, null, lineas);
        assertEquals("REF001", ((TextView) fila.findViewById(R.id.tvcod)).getText().toString());
        assertEquals("Permitido:300.00\u20ac", ((TextView) fila.findViewById(R.id.tvObjetivo)).getText().toString().replace(',', '.'));
        assertEquals(View.GONE, fila.findViewById(R.id.tvfinalizado).getVisibility());
    }

    // An agent who works 20 of the month's 22 days gets a daily target a tenth higher
    @Test
    public void objetivoDiarioConLosDiasDelAgente() throws Exception {
        of.sql("UPDATE OBJETIVOS SET fiObjDiasAge = 20 WHERE fcObjTip = '1'");
        FrmAvisosCli avisos = abre(FrmAvisosCli.class, pulsa(ventas(), R.id.btnAvisos));
        ListView lv = avisos.findViewById(R.id.lvlineas);
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            if (((AvisosLista) lv.getAdapter().getItem(n)).getTipo() == 4) lv.performItemClick(null, n, n);
        }
        FrmEligeObjetivos elige = abre(FrmEligeObjetivos.class, shadowOf(avisos).getNextStartedActivity());
        elige.findViewById(R.id.btventas).performClick();
        FrmObjetivos obj = abre(FrmObjetivos.class, shadowOf(elige).getNextStartedActivity());
        assertEquals("Dias Restantes: 4", ((TextView) obj.findViewById(R.id.tvdiasrestantes)).getText().toString());
        // 2750 left over 6 working days, times 22 / 20
        assertEquals("Obj.Diario: 504.17", ((TextView) obj.findViewById(R.id.tvobjdiario)).getText().toString().replace(',', '.'));
    }
}
