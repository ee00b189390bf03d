/*
 * Robolectric tests of the sales screen's route page. ventas() launches FrmStart, presses Ventas
 * and opens the FrmVPVentas that it starts; ClienteFichaTest reuses it. ruta() calls it, moves the
 * pager to page 0 and returns that page's expandable list, storing the screen in vp for the menu
 * clicks and intent checks that follow. Tests that change GENERAL, ORDRUT, PCOB or other tables
 * through the rule do so before calling ruta(). A screen started for a result is opened with abre,
 * and its result is handed back with receiveResult. The main looper is idled after each step so
 * that work posted to it finishes before anything is asserted.
 */
package jalvolix.app;

import static jalvolix.app.CatalogoTest.abre;
import static jalvolix.app.CatalogoTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jalvolix.oficina.ConOficina;

/** The route: page 0 of sales, FrmRutero, and what its menu and rows open. */
@RunWith(RobolectricTestRunner.class)
public class ClienteRutaTest {

    /**
     * Each test gets its own database through this rule: of.sql writes to it and of.valor reads
     * one value back.
     */
    @Rule
    public ConOficina of = ConOficina.recibida();

    /**
     * Stays null until ruta() sets it, so every test that uses vp calls ruta() first.
     */
    private FrmVPVentas vp;

    /** FrmStart [Ventas] → FrmVPVentas, which opens on page 1. */
    static FrmVPVentas ventas() {
        // setup() takes the activity through create, start and resume, so the Ventas button exists
        // and can be clicked.
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Ventas).performClick();
        // abre builds the activity from the intent that FrmStart recorded as started.
        return abre(FrmVPVentas.class, siguiente(start));
    }

    private ExpandableListView ruta() {
        vp = ventas();
        // Back to page 0, the route sheet.
        vp.pagerr.setCurrentItem(0);
        // Without idling, the page change's posted work would not have run, and the page's view
        // could still be missing.
        shadowOf(Looper.getMainLooper()).idle();
        return vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
    }


    /** Daily visits: GENERAL Fun[2] and SelCli 3, the working day a Sunday (day 1 of the route rows). */
    private void visitaDiaria(String cVarios) {
        // substr is 1-based, so starting at length + 1 keeps everything after the replaced prefix.
        // For example, "000000001" has length 9: characters 1 to 9 become this string and the rest
        // is kept from 10 on. In the same way, '001' replaces the first three characters of
        // fcGenFun.
        of.sql("UPDATE GENERAL SET fcGenFun = '001' || substr(fcGenFun, 4), fcGenSelCli = '3', fcGenFecWork = '07/01/2024',"
                + " fcGenVarios = ? || substr(fcGenVarios, ?)", cVarios, cVarios.length() + 1);
        // With daily visits, the route rows need a named route 1 to group under.
        of.sql("INSERT INTO RUTASWW (fiRutWCod, fcRutWNom) VALUES (1, 'RUTA CENTRO')");
    }

    @Test
    public void elRuteroListaLaRutaYAbreLosCobros() {
        ExpandableListView ruta = ruta();
        ruta.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // In an expanded list the count is flat: one group row plus three clients gives 4.
        assertEquals(4, ruta.getCount());
        // Child 0 of group 0 is 1001, the first client of the route.
        View fila = ruta.getExpandableListAdapter().getChildView(0, 0, false, null, ruta);
        assertEquals("BAR LA ESQUINA SL", ((TextView) fila.findViewById(R.id.textView1)).getText().toString());
        assertEquals("DEL SOL,3(MADRID)", ((TextView) fila.findViewById(R.id.tvDir)).getText().toString());
        // 1001 owes an invoice: its row offers the collection.
        assertEquals(View.VISIBLE, fila.findViewById(R.id.button4).getVisibility());
        fila.findViewById(R.id.button4).performClick();
        // The collection screen is started for a result, so it is read from the for-result queue
        // and not from getNextStartedActivity.
        Intent i = shadowOf(vp).getNextStartedActivityForResult().intent;
        assertEquals("      1001", i.getStringExtra("Cliente"));
        abre(FrmPendCobro.class, i);
        // Only the clients visited: none yet.
        Spinner acota = vp.adapter.getItem(0).getView().findViewById(R.id.spinner2);
        // Choosing by label keeps the test independent of the spinner's order.
        acota.setSelection(((android.widget.ArrayAdapter<String>) acota.getAdapter()).getPosition("Visitados"));
        shadowOf(Looper.getMainLooper()).idle();
        ruta.expandGroup(0);
        // Only the group row is left, because no client has been visited.
        assertEquals(1, ruta.getCount());
    }

    @Test
    public void ordenarVisitasDelDia() throws Exception {
        visitaDiaria("0");
        // Puts '1' at position 25 of fcAgeVAR and keeps positions 1 to 24 and 26 onward.
        of.sql("UPDATE AGENTES SET fcAgeVAR = substr(fcAgeVAR, 1, 24) || '1' || substr(fcAgeVAR, 26)");
        for (int n = 1; n <= 3; n++) {
            // Orders 1 to 3 go to clients 1001 to 1003, all unmodified ('0').
            of.sql("INSERT INTO OrdenDia (fiOrdDiaRuta, fcOrdDiaDia, fiOrdDiaOrden, fcOrdDiaCliente, fiOrdDiaDirEnvio, fcOrdDiaModificado)"
                    + " VALUES (1, '2', ?, ?, 0, '0')", n, "      100" + n);
        }
        ruta();
        // Menu item 1 opens the ordering screen.
        assertTrue(shadowOf(vp).clickMenuItem(1));
        FrmOrdVisitas ord = abre(FrmOrdVisitas.class, siguiente(vp));
        ListView lv = ord.findViewById(R.id.lvordruta);
        assertEquals(3, lv.getCount());
        // CAFETERIA CENTRAL goes first.
        lv.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btprimero).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        ord.findViewById(R.id.btnOk).performClick();
        // The save completes on the office side, so the test polls until 1003 has order 1. All
        // three rows then count as modified.
        CatalogoTest.esperaA(() -> "      1003".equals(of.valor("SELECT fcOrdDiaCliente FROM OrdenDia WHERE fiOrdDiaOrden = 1")));
        assertEquals("      1001", of.valor("SELECT fcOrdDiaCliente FROM OrdenDia WHERE fiOrdDiaOrden = 2"));
        assertEquals("3", of.valor("SELECT COUNT(*) FROM OrdenDia WHERE fcOrdDiaModificado = '1'"));
    }

    @Test
    public void quincenarMuestraLosClientesDeLaQuincenaPar() {
        // The ninth character of fcGenVarios is set to '1'.
        visitaDiaria("000000001");
        of.sql("UPDATE ORDRUT SET fcOrdFreq = 'QP' WHERE fcOrdCli = '      1002'");
        ExpandableListView ruta = ruta();
        ruta.expandGroup(0);
        // 1002 is marked QP and drops out, which leaves the group row and two clients.
        assertEquals(3, ruta.getCount());
        assertTrue(shadowOf(vp).clickMenuItem(2));
        Intent i = shadowOf(vp).getNextStartedActivityForResult().intent;
        FrmQuincenar q = abre(FrmQuincenar.class, i);
        q.findViewById(R.id.chkPar).performClick();
        q.findViewById(R.id.btnAceptar).performClick();
        // Ticking chkPar makes Quincenar write '1' at position 10 of fcGenVarios.
        assertEquals("1", of.valor("SELECT substr(fcGenVarios, 10, 1) FROM GENERAL"));
        // The result goes back to vp, which reloads the route with 1002 included again.
        shadowOf(vp).receiveResult(i, shadowOf(q).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The route open before stays open.
        assertEquals(4, ruta.getCount());
    }

    @Test
    public void mapaDeLaRuta() {
        // Clients placed by the office (no address to look up).
        of.sql("UPDATE CLIENTES SET fdGPSLatFis = 40.41 + fiCli_Ind / 100.0, fdGPSLonFis = -3.70, fdGPSLatEnt = 40.41, fdGPSLonEnt = -3.70");
        ExpandableListView ruta = ruta();
        // A long press on flat position 0, the group row, asks for confirmation; btSi accepts and
        // the map intent starts.
        InicioTest.responde(() -> ruta.getOnItemLongClickListener().onItemLongClick(ruta, null, 0, ruta.getAdapter().getItemId(0)),
                R.id.btSi);
        Intent i = siguiente(vp);
        // In the order of the sheet: by fiscal name; each at its delivery address.
        assertEquals("[CL DEL SOL 3,MADRID,MADRID,ESPAÑA 28002, PZ MAYOR 1,MADRID,MADRID,ESPAÑA 28004,"
                + " CL ALCALA 45,MADRID,MADRID,ESPAÑA 28014]", i.getStringArrayListExtra("LocGPS").toString());
        // 1001 is placed at its delivery address.
        assertEquals("40.41", i.getStringArrayListExtra("GPSLatitud").get(0));
        FrmMapaRuta mapa = abre(FrmMapaRuta.class, i);
        shadowOf(Looper.getMainLooper()).idle();
        // One spinner entry for each of the three placed clients.
        assertEquals(3, ((Spinner) mapa.findViewById(R.id.spinner1)).getCount());
    }

    /** A collection from the route marks 1001 collected on each of its rows; its visit on another day stays. */
    @Test
    public void cobroDesdeLaRutaConservaLaVisitaDeOtroDia() {
        // A second ORDRUT row for 1001, index 4, on another day. Its visit mark is already set in
        // the first character.
        of.sql("INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,"
                + " fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (4, 1, 1, '      1001', 0, 'M', 'S', '2', '1234567', '1000000', '', 1)");
        ExpandableListView ruta = ruta();
        ruta.expandGroup(0);
        ruta.getExpandableListAdapter().getChildView(0, 0, false, null, ruta).findViewById(R.id.button4).performClick();
        FrmPendCobro pc = abre(FrmPendCobro.class, shadowOf(vp).getNextStartedActivityForResult().intent);
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        // Ticks the only pending document so that btnOK has something to collect.
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        InicioTest.responde(() -> pc.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // Both rows get '1' in the second character: "0000000" becomes "0100000", and the row
        // index 4 goes from "1000000" to "1100000", keeping its visit.
        assertEquals("0100000|1100000", of.valor("SELECT group_concat(fcOrdSwVis, '|') FROM"
                + " (SELECT fcOrdSwVis FROM ORDRUT WHERE fcOrdCli = '      1001' ORDER BY fiOrd_Ind)"));
    }

    /** Searching the next visit with every client already shown: the filter chosen afterwards still narrows the route. */
    @Test
    public void buscarConTodosDejaCambiarElFiltro() {
        // Search starts from route 1, order 2.
        of.sql("UPDATE GENERAL SET fcGenSelCli = '2', fiPosRuta = 1, fiPosOrden = 2");
        ExpandableListView ruta = ruta();
        View pagina = vp.adapter.getItem(0).getView();
        Spinner acota = pagina.findViewById(R.id.spinner2);
        // false selects without animation.
        acota.setSelection(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        pagina.findViewById(R.id.btnBusca).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the clients visited: none yet.
        acota.setSelection(((android.widget.ArrayAdapter<String>) acota.getAdapter()).getPosition("Visitados"), false);
        shadowOf(Looper.getMainLooper()).idle();
        // With Visitados chosen after the search, group 0 must have no children.
        assertEquals(0, ruta.getExpandableListAdapter().getChildrenCount(0));
    }

    /** Collections-only terminal: the next visit is found among the clients listed, those that owe. */
    @Test
    public void buscarConSoloCobrosSeleccionaElSiguiente() {
        // Sets position 10 of fcGenPlus to '3' and keeps the rest.
        of.sql("UPDATE GENERAL SET fcGenSelCli = '2', fiPosRuta = 1, fiPosOrden = 2, fcGenPlus = substr(fcGenPlus, 1, 9) || '3' || substr(fcGenPlus, 11)");
        // 1001 owes nothing; 1002 and 1003 owe.
        of.sql("UPDATE PCOB SET fcPcoCod = '      1003' WHERE fcPcoCod = '      1001'");
        ExpandableListView ruta = ruta();
        vp.adapter.getItem(0).getView().findViewById(R.id.btnBusca).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only 1002 and 1003 owe. From order 2, the next listed client is 1002.
        assertEquals("      1002", ((jalvolix.beans.OrdRutas) ruta.getItemAtPosition(ruta.getSelectedItemPosition())).getcCli());
    }

    /** Daily visits in the odd fortnight: the next visit is found among the clients listed, the even fortnight's left out. */
    @Test
    public void buscarEnQuincenaSeleccionaElSiguiente() {
        visitaDiaria("000000001");
        of.sql("UPDATE ORDRUT SET fcOrdFreq = 'QP' WHERE fcOrdCli = '      1002'");
        // Search starts from order 3, index 3.
        of.sql("UPDATE GENERAL SET fiPosRuta = 1, fiPosOrden = 3, fiPosInd = 3");
        ExpandableListView ruta = ruta();
        vp.adapter.getItem(0).getView().findViewById(R.id.btnBusca).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1003, the second client listed, after the route's own row.
        assertEquals(2, ruta.getSelectedItemPosition());
    }

    /** Back from Quincenar, the filter chosen next still narrows the route. */
    @Test
    public void trasQuincenarElFiltroSigueActuando() {
        visitaDiaria("000000001");
        ExpandableListView ruta = ruta();
        assertTrue(shadowOf(vp).clickMenuItem(2));
        Intent i = shadowOf(vp).getNextStartedActivityForResult().intent;
        FrmQuincenar q = abre(FrmQuincenar.class, i);
        // Accepts without ticking chkPar.
        q.findViewById(R.id.btnAceptar).performClick();
        shadowOf(vp).receiveResult(i, shadowOf(q).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the clients visited: none yet.
        Spinner acota = vp.adapter.getItem(0).getView().findViewById(R.id.spinner2);
        acota.setSelection(((android.widget.ArrayAdapter<String>) acota.getAdapter()).getPosition("Visitados"), false);
        shadowOf(Looper.getMainLooper()).idle();
        // No client visited yet, so the Visitados filter leaves group 0 empty.
        assertEquals(0, ruta.getExpandableListAdapter().getChildrenCount(0));
    }
}
