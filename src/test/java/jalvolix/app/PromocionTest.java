/*
 * Drives the sales screens of a Robolectric-hosted app through promotion, discount, crate, basket
 * and suggestion flows, then checks the rows each flow leaves in the local database. Each test
 * seeds data with the rule's sql, opens the sales screen through the PedidoTest helpers, and walks
 * a chain of activities. At each step it takes the intent a screen started, opens it with abre,
 * and, where the caller needs an answer, feeds the opened screen's result code and intent back
 * with receiveResult followed by idle. Assertions read single values through the rule's valor,
 * usually as '|'-joined or group_concat strings.
 */
package jalvolix.app;

import static jalvolix.app.PedidoTest.abre;
import static jalvolix.app.PedidoTest.articulo;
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
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorTmpInv;
import jalvolix.oficina.ConOficina;

/**
 * The document's discounts in goods, packaging, promotions, pending objectives, basket and
 * suggested articles, each taken from the lines page of a sale to client 1001 through its own
 * screen to what it leaves in the document.
 */
@RunWith(RobolectricTestRunner.class)
public class PromocionTest {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own rule from
     * recibida(); its sql, valor and contexto reach the database the screens use.
     */
    @Rule
    public ConOficina of = ConOficina.recibida();

    /**
     * Lists each line as "line/sub-line code quantity", for example "1/0 REF002 10.0, 1/1 CON001
     * 1.0". The inner ORDER BY fixes the order group_concat sees, and TRIM drops the leading
     * padding that stored article codes carry.
     */
    private static final String LINEAS = "SELECT group_concat(fiLinea || '/' || fiSubLinea || ' ' || TRIM(fcArticulo) || ' ' || fdCan, ', ')"
            + " FROM (SELECT * FROM PedidosLin ORDER BY fiLinea, fiSubLinea)";

    /** [Lineas] with one line of cArt already entered. */
    private static FrmVPArtVenta lineas(FrmVPVentas vp, String cArt, String cUnidades) throws InterruptedException {
        // Presses btnLineas on the sales screen, opens the intent it started as the lines screen,
        // then enters the article and the units through the PedidoTest helpers, in that order.
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, pulsa(vp, R.id.btnLineas)), cArt);
        unidades(art, cUnidades);
        return art;
    }

    /**
     * Clicks the option-menu item whose id is iOpcion, lets the main looper run so the click's
     * work is done, and returns the activity the screen started. Robolectric returns null when
     * nothing was started.
     */
    static Intent menu(Activity a, int iOpcion) {
        shadowOf(a).clickMenuItem(iOpcion);
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The texts a list row shows, in order. */
    private static String fila(ListView lv, int iFila) {
        // Builds row iFila fresh from the adapter, with no view to recycle, and flattens its
        // texts; the trim removes the trailing space that textos leaves.
        return textos(lv.getAdapter().getView(iFila, null, lv)).trim();
    }

    private static String textos(View v) {
        // A TextView adds its text and one space, but nothing when its text is blank, so empty
        // fields add no double spaces. Children "AG01", "" and "VERANO COLA" give "AG01 VERANO
        // COLA ".
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim().isEmpty() ? "" : ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        // Walks a ViewGroup's children in child order, recursing into each. A view that is neither
        // a TextView nor a ViewGroup fails the loop test at once and adds "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(textos(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** FrmVPDtoMercan's page with the article cArt given in cUnidades units. */
    private static View regalo(FrmVPDtoMercan dto, String cArt, String cUnidades) throws InterruptedException {
        // The gift entry lives in the first fragment the screen's support fragment manager holds,
        // so the fields are looked up in that fragment's view rather than in the activity.
        View v = dto.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) v.findViewById(R.id.autocomplete_region)).setText(cArt);
        ((EditText) v.findViewById(R.id.etPrese)).setText("001");
        // OK adds the article with presentation "001"; idle lets it settle before unidades types
        // the gift units on the activity. The fragment view is returned so callers can read its
        // totals and list.
        v.findViewById(R.id.btnOK).performClick();
        idle();
        unidades(dto, cUnidades);
        return v;
    }

    // The client's 10 % of the document given in goods becomes a sub-line of the last line at price 0
    @Test
    public void descuentoEnMercancia() throws Exception {
        // Gives the client a goods discount of 10 on the document.
        of.sql("UPDATE CLIENTES SET fdCliDtoMer = 10");
        FrmVPArtVenta art = lineas(ventas(), "REF002", "10");
        // Menu option 3 of the lines screen starts the goods-discount screen; the intent is kept
        // so its answer can be returned to the lines screen later.
        Intent i = menu(art, 3);
        FrmVPDtoMercan dto = abre(FrmVPDtoMercan.class, i);
        View v = regalo(dto, "REF002", "1");
        // The allowed amount (etAplicar) and the gift's computed worth (etCalculado) are equal, so
        // one unit of REF002 fits the margin.
        assertEquals("0.35", ((EditText) v.findViewById(R.id.etAplicar)).getText().toString());
        assertEquals("0.35", ((EditText) v.findViewById(R.id.etCalculado)).getText().toString());
        // btnCancelar leaves the screen; with the gift inside the margin, it closes with RESULT_OK
        // and writes the gift line.
        v.findViewById(R.id.btnCancelar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dto).getResultCode());
        assertEquals("(P-DTOM)AGUA MINERAL 1,5L|0.0|1|DtoMer|1.0",
                of.valor("SELECT TRIM(fcDesc) || '|' || fdPrecio || '|' || fcPrE || '|' || fcPrECla || '|' || fdPrEVal FROM PedidosLin WHERE fiSubLinea = 1"));
        // Returning RESULT_OK for the menu intent lets the lines screen reload its pages.
        shadowOf(art).receiveResult(i, Activity.RESULT_OK, null);
        idle();
        // Adapter item 1 is the lines page; it now holds the sold line and its gift sub-line.
        assertEquals(2, ((FrmLineasPedido) art.adapter.getItem(1)).ListaLinPed().size());
    }

    // A gift worth more than the discount is refused; none at all is asked about, and confirmed leaves without lines
    @Test
    public void descuentoEnMercanciaFueraDeMargen() throws Exception {
        // Same 10 % margin as before; the gift of 2 units below is worth more than it allows.
        of.sql("UPDATE CLIENTES SET fdCliDtoMer = 10");
        FrmVPDtoMercan dto = abre(FrmVPDtoMercan.class, menu(lineas(ventas(), "REF002", "10"), 3));
        View v = regalo(dto, "REF002", "2");
        v.findViewById(R.id.btnCancelar).performClick();
        // Leaving over the margin starts a warning screen instead of closing; its message travels
        // in the "tv1" extra.
        Intent i = shadowOf(dto).getNextStartedActivity();
        assertEquals("Descuento calculado mayor que descuento a aplicar", i.getStringExtra("tv1"));
        // Even accepted, the warning saves nothing and the screen stays.
        shadowOf(dto).receiveResult(i, Activity.RESULT_OK, null);
        idle();
        assertFalse(dto.isFinishing());
        ListView lv = v.findViewById(R.id.lvlineas);
        // Long-clicking row 0 and confirming with btSi removes the gift, so the computed discount
        // drops to zero.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        v.findViewById(R.id.btnCancelar).performClick();
        i = shadowOf(dto).getNextStartedActivity();
        // With no gift at all, leaving asks a second question, this time about a zero discount.
        assertEquals("Descuento calculado es CERO", i.getStringExtra("tv1"));
        shadowOf(dto).receiveResult(i, Activity.RESULT_OK, null);
        idle();
        // Confirming the zero-discount warning closes the screen.
        assertTrue(dto.isFinishing());
        // Only the REF002 line is left; no gift sub-line was written.
        assertEquals("1", of.valor("SELECT COUNT(*) FROM PedidosLin"));
    }

    // A gift of a box of an article packed 6 a box carries its box and logistic units and counts
    @Test
    public void descuentoEnMercanciaConUnidadesDelRegalo() throws Exception {
        of.sql("UPDATE CLIENTES SET fdCliDtoMer = 10");
        // 60 units sold leave enough margin for a gift of 6 units.
        FrmVPDtoMercan dto = abre(FrmVPDtoMercan.class, menu(lineas(ventas(), "REF002", "60"), 3));
        regalo(dto, "REF002", "6").findViewById(R.id.btnCancelar).performClick();
        // 6 gift units at 6 per box give 1 box: box and logistic units are both 6.0, and both
        // counts 1.0.
        assertEquals("6.0|6.0|1.0|1.0", of.valor("SELECT fdUCom || '|' || fdULog || '|' || fdCANCom || '|' || fdCANLog FROM PedidosLin WHERE fiSubLinea = 1"));
    }

    // The crates the lines carry are counted, rounded up, as sold; the seller then takes one back
    @Test
    public void envasesDelDocumento() throws Exception {
        // REF002 is tied to crate ENV001, presentation 1, with fdArtCanECsm 6; ENV001 is added as
        // an article whose fdArtTar1 is 1.50.
        of.sql("UPDATE GENERAL SET fcGenEnvases = '3'");
        of.sql("UPDATE Articulos SET fcArtECsm = '         ENV001', fiArtPreECsm = 1, fdArtCanECsm = 6 WHERE TRIM(fcArtCodigo) = 'REF002'");
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtTipArt, fiArtTiva, fdArtTar1, fdArtFi, fcArtSwD, fdArtMult)"
                + " VALUES (9, '         ENV001', 1, 'CAJA 6 BOTELLAS', 'N', 1, 1.50, 0.50, '1', 1)");
        FrmVPVentas vp = ventas();
        Intent lin = pulsa(vp, R.id.btnLineas);
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, lin), "REF002");
        unidades(art, "10");
        // Menu option 10 starts the crate screen, which fills TmpEnvase from the document's lines.
        Intent i = menu(art, 10);
        FrmEnvases env = abre(FrmEnvases.class, i);
        String cEnvase = "SELECT fdEnvEnt || '|' || fdEnvCamb || '|' || fdEnvVenta || '|' || fdEnvImpo FROM TmpEnvase WHERE TRIM(fcEnvCod) = 'ENV001'";
        // 10 bottles at 6 a crate is 1.67, rounded up to 2 crates delivered and 2 sold; 2 × 1.50
        // gives 3.0.
        assertEquals("2.0|0.0|2.0|3.0", of.valor(cEnvase));
        ListView lv = env.findViewById(R.id.lvlineasPed);
        assertEquals(1, lv.getAdapter().getCount());
        // Clicking the crate row opens a dialog; the values are then typed into its decor view.
        lv.performItemClick(null, 0, 0);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.etRec)).setText("1");
        ((EditText) d.findViewById(R.id.etVen)).setText("1");
        d.findViewById(R.id.btnaceptar).performClick();
        // 1 received and 1 sold leaves 1.0 sold, worth 1 × 1.50 = 1.5, while 2.0 delivered is
        // unchanged.
        assertEquals("2.0|1.0|1.0|1.5", of.valor(cEnvase));
        env.findViewById(R.id.btnSalir).performClick();
        assertTrue(env.isFinishing());
        // The finished document keeps them.
        art.onBackPressed();
        // vuelve hands the lines screen's result back to the sales screen for the intent that
        // opened it, which closes document A000001.
        vuelve(vp, lin, art);
        // EnvaseLin ties the crate figures to A000001 under the trimmed code ENV001.
        assertEquals("A000001|ENV001|2.0|1.0|1.0|1.5", of.valor("SELECT fcLevPedido || '|' || TRIM(fcLevArt) || '|' || fdLevEnt || '|' || fdLevRec"
                + " || '|' || fdLevVenta || '|' || fdLevImpo FROM EnvaseLin"));
    }

    // Of the tier's gifts the seller keeps group 2: only its article stays as a type-12 sub-line
    @Test
    public void escaladoElegido() throws Exception {
        // TmpSelAs is preloaded with the gifts of two groups, orders 1 and 2, standing for a
        // reached tier.
        of.sql("INSERT INTO TmpSelAs (fiSelOrd, fcSelArt, fiSelPres, fdSelCan) VALUES (1, '         REF001', 1, 2), (2, '         CON001', 1, 1)");
        FrmVPArtVenta art = lineas(ventas(), "REF002", "10");
        Intent i = menu(art, 7);
        FrmEscalados esc = abre(FrmEscalados.class, i);
        ListView lv = esc.findViewById(R.id.listView1);
        // The list shows 4 rows; row 3 names CON001 with a gift quantity of 1.00.
        assertEquals(4, lv.getAdapter().getCount());
        assertTrue(fila(lv, 3), fila(lv, 3).contains("CON001") && fila(lv, 3).contains("Cant.Regalo: 1.00"));
        // Clicking position 2 chooses group 2 and closes the screen with RESULT_OK.
        lv.performItemClick(null, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(esc).getResultCode());
        assertEquals("1/0 REF002 10.0, 1/1 CON001 1.0", of.valor(LINEAS));
        assertEquals("12|0.0", of.valor("SELECT fiPrETipo || '|' || fdPrecio FROM PedidosLin WHERE fiSubLinea = 1"));
        // The chosen group is the only one left in TmpSelAs.
        assertEquals("2", of.valor("SELECT group_concat(fiSelOrd) FROM TmpSelAs"));
    }

    // 8 sold of a 12-unit tiered offer: the promotion is listed 4 short; picking it answers 60 (back to the lines)
    @Test
    public void promocionIncompleta() throws Exception {
        // Sets character 7 of fcGenFun to '1' and keeps the rest: substr(1, 6) + '1' + substr(8).
        // The next line does the same to character 17 of fcCliVarSW.
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        of.sql("UPDATE Ofertas SET fiOfe_p19 = 7, fcOfe_p21 = 'COLA 12 + 1'");
        FrmVPArtVenta art = lineas(ventas(), "REF001", "8");
        // The offer key written on the sold line is read back so the tier table row can be linked
        // to it.
        String cClave = of.valor("SELECT fcOfeCla FROM PedidosLin");
        // The tier row is keyed by the first 85 characters of that key plus 35 spaces, 120 in all;
        // it sets a tier of 12 with 1 unit given.
        of.sql("INSERT INTO OfeTabProCan (fdOfe_p02, fdOfe_p12, fcOfeTClave) VALUES (12, 1, ?)", cClave.substring(0, 85) + " ".repeat(35));
        FrmCompletaProm prom = abre(FrmCompletaProm.class, menu(art, 8));
        ListView lv = prom.findViewById(R.id.listView1);
        // 8 sold against the tier of 12 leaves 12 − 8 = 4 to complete, shown after the quantity
        // 8.0.
        assertTrue(fila(lv, 0), fila(lv, 0).startsWith("COLA 12 + 1 Cantidad 8.0 4.0"));
        lv.performItemClick(null, 0, 0);
        // Choosing the promotion closes the screen with result code 60 rather than RESULT_OK.
        assertEquals(60, shadowOf(prom).getResultCode());
    }

    // The client's alerts open the promotional groupings and lots on offer, and a lot's articles
    @Test
    public void agrupacionesYLotesAvisados() throws Exception {
        // Grouping AG01 has fcAgPAviso '1' and one header line of type 'C' with code type 'TOD';
        // lot 5 has fcLPAviso '1' and one article, REF001 × 12.
        of.sql("INSERT INTO AGPROMOS (fiAgPInd, fcAgPAgrupacion, fcAgPNombre, fcAgPFechas, fcAgPAviso) VALUES (1, 'AG01', 'VERANO COLA', '0', '1')");
        of.sql("INSERT INTO AGPROMOSLINS (fiAgPLsInd, fcAgPLsAgrupacion, fcAgPLsTipoLinea, fiAgPLsLinea, fcAgPLsTipoCodigo) VALUES (1, 'AG01', 'C', 1, 'TOD')");
        of.sql("INSERT INTO LOTESPROM (fiLPNum, fcLPNom, fcL_p02, fcLPAviso) VALUES (5, 'LOTE VERANO', '0', '1')");
        of.sql("INSERT INTO LOTESPROMA (fcLPACodigo, fiLPANum, fiLPAPres, fdLPACan, fcLPATipo) VALUES ('         REF001', 5, 1, 12, 'V')");
        // btnAvisos on the sales screen opens the client's alerts list.
        Activity av = abre(FrmAvisosCli.class, pulsa(ventas(), R.id.btnAvisos));
        ListView lv = av.findViewById(R.id.lvlineas);
        // Row 2 of the alerts list opens the groupings; row 3, checked after that click, opens the
        // lots.
        assertEquals("Agrupaciones promocionales recomendadas", fila(lv, 2));
        lv.performItemClick(null, 2, 0);
        // Clicking an alert row starts the next screen, which is opened from the alerts screen's
        // started intent.
        ListView agru = abre(FrmAgruProm.class, shadowOf(av).getNextStartedActivity()).findViewById(R.id.listView1);
        assertEquals(1, agru.getAdapter().getCount());
        assertTrue(fila(agru, 0), fila(agru, 0).startsWith("AG01 VERANO COLA"));
        assertEquals("Lotes promocionales recomendados", fila(lv, 3));
        lv.performItemClick(null, 3, 0);
        FrmLotProm lot = abre(FrmLotProm.class, shadowOf(av).getNextStartedActivity());
        ListView lotes = lot.findViewById(R.id.listView1);
        assertTrue(fila(lotes, 0), fila(lotes, 0).contains("LOTE VERANO"));
        // Valued as its 12 units at the article's tariff, 0.55
        assertTrue(fila(lotes, 0), fila(lotes, 0).matches(".*6[.,]60\u20ac.*"));
        // The info button inside lot row 0 starts the screen that lists the lot's articles.
        lotes.getAdapter().getView(0, null, lotes).findViewById(R.id.btninfo).performClick();
        ListView des = abre(FrmLotPromDes.class, shadowOf(lot).getNextStartedActivity()).findViewById(R.id.listView1);
        assertEquals(1, des.getAdapter().getCount());
        assertTrue(fila(des, 0), fila(des, 0).contains("REFRESCO COLA 33CL"));
    }

    /** [Ficha] answered with the lot or grouping chosen there: the lines it opens. */
    private static Intent ficha(FrmVPVentas vp, int iLote, String cAgru) {
        // Presses btnFicha and at once answers that intent with RESULT_OK and the extras iLoteProm
        // and cAgruProm, as the sheet would. After idle, it returns the lines-screen intent the
        // sales screen starts in response.
        shadowOf(vp).receiveResult(pulsa(vp, R.id.btnFicha), Activity.RESULT_OK, new Intent().putExtra("iLoteProm", iLote).putExtra("cAgruProm", cAgru));
        idle();
        return shadowOf(vp).getNextStartedActivity();
    }

    // A lot, then a grouping, chosen on the client's sheet are sold: the lot's line over its articles (the gift one free), the grouping's at its discount
    @Test
    public void loteYAgrupacionElegidosEnLaFicha() throws Exception {
        // Lot 21 has fcLPAviso '0'. It holds REF001 × 12 of type 'V' and REF002 × 6 of type 'R';
        // the test's own comment calls the second one the gift.
        of.sql("INSERT INTO LOTESPROM (fiLPNum, fcLPNom, fcL_p02, fcLPAviso) VALUES (21, 'LOTE VERANO', '0', '0')");
        of.sql("INSERT INTO LOTESPROMA (fcLPACodigo, fiLPANum, fiLPAPres, fdLPACan, fcLPATipo) VALUES ('         REF001', 21, 1, 12, 'V'),"
                + " ('         REF002', 21, 1, 6, 'R')");
        // Grouping AG01 has fcAgPPedirCan '0', so it is not expected to ask for a count. It has a
        // 'C' header, a 'V' line for REF001 × 12 and an 'O' line for REF002 × 2; the defaults give
        // REF001 a discount of 10.
        of.sql("INSERT INTO AGPROMOS (fiAgPInd, fcAgPAgrupacion, fcAgPNombre, fcAgPFechas, fcAgPAviso, fcAgPPedirCan) VALUES (1, 'AG01', 'VERANO COLA', '0', '0', '0')");
        of.sql("INSERT INTO AGPROMOSLINS (fiAgPLsInd, fcAgPLsAgrupacion, fcAgPLsTipoLinea, fiAgPLsLinea, fiAgPLsSublinea, fcAgPLsTipoCodigo, fcAgPLsCodigo,"
                + " fiAgPLsMas, fcAgPLsTipoCantidad, fdAgPLsCantidad) VALUES (1, 'AG01', 'C', 1, 0, 'TOD', '', 0, '', 0),"
                + " (2, 'AG01', 'V', 1, 1, 'ART', '         REF001', 1, 'U', 12), (3, 'AG01', 'O', 2, 1, 'ART', '         REF002', 1, 'U', 2)");
        of.sql("INSERT INTO AGPROMOSADEF (fiAgPDfInd, fcAgPDfAgrupacion, fcAgPDfTipoLinea, fiAgPDfLinea, fiAgPDfSublinea, fcAgPDfArticulo,"
                + " fiAgPDfPresentacion, fcAgPDfTipoCantidad, fdAgPDfCantidad, fdAgPDfDto) VALUES (1, 'AG01', 'V', 1, 1, '         REF001', 1, 'U', 12, 10),"
                + " (2, 'AG01', 'O', 2, 1, '         REF002', 1, 'U', 2, 0)");
        FrmVPVentas vp = ventas();
        Intent f = ficha(vp, 21, "");
        FrmVPArtVenta art = abre(FrmVPArtVenta.class, f);
        // Opening the lines screen with a lot chosen immediately starts the lot screen.
        Intent i = shadowOf(art).getNextStartedActivity();
        FrmLotProm lot = abre(FrmLotProm.class, i);
        // The lot screen's own result code and intent are passed back unchanged to the lines
        // screen.
        shadowOf(art).receiveResult(i, shadowOf(lot).getResultCode(), shadowOf(lot).getResultIntent());
        idle();
        // Reads only lines with an empty fcPed, that is, lines of the document still open. The tab
        // character that may separate key parts is replaced with '/'.
        String cLineas = "SELECT group_concat(fiLinea || '/' || fiSubLinea || ' ' || TRIM(fcArticulo) || ' ' || fdCan || ' ' || fdPrecio || ' ' || fdDto || ' '"
                + " || replace(fcClaveLP || fcClaveAP, char(9), '/'), ', ') FROM (SELECT * FROM PedidosLin WHERE fcPed = '' ORDER BY fiLinea, fiSubLinea)";
        assertEquals("1/0 *** 1.0 0.0 0.0 LP000021001001, 1/1 REF001 12.0 0.55 0.0 LP000021001001, 1/2 REF002 6.0 0.0 0.0 LP000021001001",
                of.valor(cLineas));
        // Page 1 lists the lot's articles, which Articulos holds.
        assertEquals(2, ((FrmLineasPedido) art.adapter.getItem(1)).ListaLinPed().size());
        art.onBackPressed();
        vuelve(vp, f, art);
        // Booked at the articles' tax, none as deposit.
        assertEquals("6.60|1.39|0.00", of.valor("SELECT printf('%.2f|%.2f|%.2f', fdBasesIVA, fdCuotasIVA, fdFianza) FROM PedidosCab"));

        // The same sales screen is reused for the grouping pass, with lot 0 and grouping AG01.
        art = abre(FrmVPArtVenta.class, ficha(vp, 0, "AG01"));
        i = shadowOf(art).getNextStartedActivity();
        FrmAgruProm agru = abre(FrmAgruProm.class, i);
        // The grouping screen starts its lines screen at once. Results are chained back in order:
        // lines to grouping, then grouping to the lines screen.
        Intent l = shadowOf(agru).getNextStartedActivity();
        FrmAgruPromLin lin = abre(FrmAgruPromLin.class, l);
        lin.findViewById(R.id.btnAceptar).performClick();
        shadowOf(agru).receiveResult(l, shadowOf(lin).getResultCode(), shadowOf(lin).getResultIntent());
        shadowOf(art).receiveResult(i, shadowOf(agru).getResultCode(), shadowOf(agru).getResultIntent());
        idle();
        // The lot's lines were booked under A000001 by vuelve, so only the grouping's two lines
        // are open. REF001 keeps its 10 discount, REF002 × 2 is at price 0, and both carry
        // AG01/001.
        assertEquals("1/0 REF001 12.0 0.55 10.0 AG01/001, 2/0 REF002 2.0 0.0 0.0 AG01/001", of.valor(cLineas));
    }

    // A lot sold on a delivery note takes its articles from the truck's stock, and cancelling the lot's line gives them back
    @Test
    public void loteAnuladoDevuelveSusExistencias() throws Exception {
        of.sql("INSERT INTO LOTESPROM (fiLPNum, fcLPNom, fcL_p02, fcLPAviso) VALUES (21, 'LOTE VERANO', '0', '0')");
        of.sql("INSERT INTO LOTESPROMA (fcLPACodigo, fiLPANum, fiLPAPres, fdLPACan, fcLPATipo) VALUES ('         REF001', 21, 1, 12, 'V'),"
                + " ('         REF002', 21, 1, 6, 'R')");
        FrmVPVentas vp = ventas();
        ((RadioButton) vp.adapter.getItem(1).getView().findViewById(R.id.rbAlbaran)).setChecked(true);
        FrmVPArtVenta art = abre(FrmVPArtVenta.class, ficha(vp, 21, ""));
        Intent i = shadowOf(art).getNextStartedActivity();
        FrmLotProm lot = abre(FrmLotProm.class, i);
        shadowOf(art).receiveResult(i, shadowOf(lot).getResultCode(), shadowOf(lot).getResultIntent());
        idle();
        // AlmaWW holds stock movements per article; CAST drops the decimals so the values read as
        // -12 and -6.
        String cExis = "SELECT group_concat(TRIM(fcWWCod) || ' ' || CAST(fdWWCan AS INTEGER), ', ') FROM (SELECT * FROM AlmaWW ORDER BY fcWWCod)";
        // Both lot articles are taken from stock, the gift REF002 included.
        assertEquals("REF001 -12, REF002 -6", of.valor(cExis));
        // Cancelling through AnulaLin with these arguments removes the lot's header and both
        // sub-lines.
        art.AnulaLin("", 0, "", 0, 0, 0, "1", 1, 0, "0");
        idle();
        assertEquals("0", of.valor("SELECT COUNT(*) FROM PedidosLin"));
        // Each article's movement returns to 0 once the lot is cancelled.
        assertEquals("REF001 0, REF002 0", of.valor(cExis));
    }

    // The pending objectives of the client's sheet give the next line; the basket lists what it holds
    @Test
    public void objetivosPendientesYCesta() throws Exception {
        // The client sheet lists REF001 and REF002 in family BEBIDAS; REF002 is an objective for
        // client 1001, whose code is padded to 10 characters. TmpINV holds CON001 × 3 in the
        // basket.
        of.sql("INSERT INTO PEPFICHA (fiPep_Ind, fiPepOrden, fiPepFam, fcPepNom, fcPepArt, fiPepPrs) VALUES"
                + " (1, 1, 1, 'BEBIDAS', '         REF001', 1), (2, 1, 1, 'BEBIDAS', '         REF002', 1)");
        of.sql("INSERT INTO PEPOBJ (fiPepObj_Ind, fcPepObjCli, fiPepObjDE, fcPepObjArt, fiPepObjPrs) VALUES (1, '      1001', 0, '         REF002', 1)");
        of.sql("INSERT INTO TmpINV (INVArt, INVPress, INVCan) VALUES ('         CON001', 1, '3')");
        FrmVPArtVenta art = lineas(ventas(), "REF001", "4");
        // Menu option 5 starts the pending-objectives screen.
        Intent i = menu(art, 5);
        FrmPEP pep = abre(FrmPEP.class, i);
        ListView lv = pep.findViewById(R.id.listView1);
        assertEquals(3, lv.getAdapter().getCount());
        // Only the objectives not yet ordered.
        pep.findViewById(R.id.btnPlus).performClick();
        // REF001 is already on the document with 4 units, so the filter leaves 2 rows, and row 1
        // is REF002.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(fila(lv, 1), fila(lv, 1).contains("REF002"));
        lv.performItemClick(null, 1, 0);
        shadowOf(art).receiveResult(i, shadowOf(pep).getResultCode(), shadowOf(pep).getResultIntent());
        idle();
        unidades(art, "6");
        assertEquals("1/0 REF001 4.0, 2/0 REF002 6.0", of.valor(LINEAS));

        // Menu option 6 starts the basket, which shows TmpINV's CON001 row with its 3.0.
        FrmCesta cesta = abre(FrmCesta.class, menu(art, 6));
        ListView lc = cesta.findViewById(R.id.listView1);
        assertEquals(1, lc.getAdapter().getCount());
        assertTrue(fila(lc, 0), fila(lc, 0).contains("ATUN EN ACEITE PACK 3") && fila(lc, 0).contains("3.0"));
    }

    // The same article recorded three times into the basket is one line of three
    @Test
    public void cestaAcumulaLoGrabado() throws Exception {
        FrmVPArtVenta art = lineas(ventas(), "REF001", "4");
        SQLiteDatabase db = new GestorBD(of.contexto).getWritableDatabase();
        // Records CON001, presentation 1, three times through GestorTmpInv on one writable
        // database, which is closed before the basket screen reads the data.
        for (int n = 0; n < 3; n++) new GestorTmpInv(db).GrabarLin("         CON001", 1, art);
        db.close();
        FrmCesta cesta = abre(FrmCesta.class, menu(art, 6));
        ListView lc = cesta.findViewById(R.id.listView1);
        // The three records show as a single basket row with 3.0.
        assertEquals(1, lc.getAdapter().getCount());
        assertTrue(fila(lc, 0), fila(lc, 0).contains("ATUN EN ACEITE PACK 3") && fila(lc, 0).contains("3.0"));
    }

    // On finishing, the client's suggested articles not yet in the document; one is taken, then the document ends
    @Test
    public void sugeridosAlTerminar() throws Exception {
        // Suggestion table 1 is assigned to client 1001; it holds REF001 and CON001, while REF002
        // belongs to table 2.
        of.sql("UPDATE CLIENTES SET fiCliTabSuge = 1 WHERE fcCliCod = '      1001'");
        of.sql("INSERT INTO Sugelin (fcSugArt, fiSugPres, fiSugNum) VALUES ('         REF001', 1, 1), ('         CON001', 1, 1), ('         REF002', 1, 2)");
        FrmVPVentas vp = ventas();
        Intent lin = pulsa(vp, R.id.btnLineas);
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, lin), "REF001");
        unidades(art, "4");
        // Going back with suggestions still pending starts the suggestions screen instead of
        // closing the document.
        art.onBackPressed();
        Intent i = shadowOf(art).getNextStartedActivity();
        FrmSugeridos sug = abre(FrmSugeridos.class, i);
        ListView lv = sug.findViewById(R.id.listView1);
        // REF001 is already sold and REF002 is in another table, so only CON001 is listed.
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(fila(lv, 0), fila(lv, 0).contains("CON001"));
        // Long-clicking the row and confirming with btSi takes CON001. The answer opens a line for
        // it, which then gets 2 units.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        shadowOf(art).receiveResult(i, shadowOf(sug).getResultCode(), shadowOf(sug).getResultIntent());
        idle();
        unidades(art, "2");
        art.onBackPressed();
        i = shadowOf(art).getNextStartedActivity();
        sug = abre(FrmSugeridos.class, i);
        // On the second back press nothing is left to suggest, and btnSalir's answer lets the
        // lines screen finish.
        assertEquals(0, ((ListView) sug.findViewById(R.id.listView1)).getAdapter().getCount());
        sug.findViewById(R.id.btnSalir).performClick();
        shadowOf(art).receiveResult(i, shadowOf(sug).getResultCode(), shadowOf(sug).getResultIntent());
        assertTrue(art.isFinishing());
        vuelve(vp, lin, art);
        // The closed document A000001 holds the two lines, REF001 and CON001.
        assertEquals("A000001|2", of.valor("SELECT fcPedido || '|' || (SELECT COUNT(*) FROM PedidosLin WHERE fcPed = 'A000001') FROM PedidosCab"));
        // No line is left on an open document.
        assertNull(of.valor("SELECT fcArticulo FROM PedidosLin WHERE fcPed = ''"));
    }

    // 12 sold reach the second of the tiers 6, 12 and 24 exactly: nothing is missing, so no promotion is listed
    @Test
    public void promocionEnUnEscalon() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        of.sql("UPDATE Ofertas SET fiOfe_p19 = 7");
        FrmVPArtVenta art = lineas(ventas(), "REF001", "12");
        String cClave = of.valor("SELECT fcOfeCla FROM PedidosLin");
        // Tiers of 6, 12 and 24, each giving 1 unit, are linked to the line's offer key as in
        // promocionIncompleta.
        of.sql("INSERT INTO OfeTabProCan (fdOfe_p02, fdOfe_p03, fdOfe_p04, fdOfe_p12, fdOfe_p13, fdOfe_p14, fcOfeTClave) VALUES (6, 12, 24, 1, 1, 1, ?)",
                cClave.substring(0, 85) + " ".repeat(35));
        // 12 sold match the tier of 12 exactly, so the completion screen has nothing to list and
        // closes as soon as it opens.
        assertTrue(abre(FrmCompletaProm.class, menu(art, 8)).isFinishing());
    }

    // A grouping that asks how many times it applies: text that is no number is refused, No applies it once with its lines
    @Test
    public void agrupacionQuePideLasVeces() throws Exception {
        // fcAgPPedirCan '1' makes the grouping's lines screen ask how many times to apply it.
        of.sql("INSERT INTO AGPROMOS (fiAgPInd, fcAgPAgrupacion, fcAgPNombre, fcAgPFechas, fcAgPAviso, fcAgPPedirCan) VALUES (1, 'AG01', 'VERANO COLA', '0', '0', '1')");
        of.sql("INSERT INTO AGPROMOSLINS (fiAgPLsInd, fcAgPLsAgrupacion, fcAgPLsTipoLinea, fiAgPLsLinea, fcAgPLsTipoCodigo) VALUES (1, 'AG01', 'C', 1, 'TOD')");
        of.sql("INSERT INTO AGPROMOSADEF (fiAgPDfInd, fcAgPDfAgrupacion, fcAgPDfTipoLinea, fiAgPDfLinea, fiAgPDfSublinea, fcAgPDfArticulo,"
                + " fiAgPDfPresentacion, fcAgPDfTipoCantidad, fdAgPDfCantidad) VALUES (1, 'AG01', 'V', 1, 1, '         REF001', 1, 'U', 12)");
        FrmAgruProm agru = abre(FrmAgruProm.class, shadowOf(abre(FrmVPArtVenta.class, ficha(ventas(), 0, "AG01"))).getNextStartedActivity());
        FrmAgruPromLin lin = abre(FrmAgruPromLin.class, shadowOf(agru).getNextStartedActivity());
        // The count dialog is the latest one shown when the lines screen opens.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        d.findViewById(R.id.btSi).performClick();
        // Empty text is not a number, so btSi leaves the dialog open.
        assertTrue(d.isShowing());
        // btNo applies the grouping once, listing its single REF001 line.
        d.findViewById(R.id.btNo).performClick();
        ListView lv = lin.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(fila(lv, 0), fila(lv, 0).contains("REF001"));
    }

    // Crates all taken back earn nothing on the next opening, whatever the crate before them earned
    @Test
    public void envaseDevueltoSinImporte() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenEnvases = '3'");
        of.sql("UPDATE Articulos SET fcArtECsm = '         ENV001', fiArtPreECsm = 1, fdArtCanECsm = 6 WHERE TRIM(fcArtCodigo) = 'REF002'");
        // REF002 uses crate ENV001 with 6 per crate at 1.50; CON001 uses crate ENV002 with 3 per
        // crate at 1.
        of.sql("UPDATE Articulos SET fcArtECsm = '         ENV002', fiArtPreECsm = 1, fdArtCanECsm = 3 WHERE TRIM(fcArtCodigo) = 'CON001'");
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtTipArt, fiArtTiva, fdArtTar1, fdArtFi, fcArtSwD, fdArtMult)"
                + " VALUES (9, '         ENV001', 1, 'CAJA 6 BOTELLAS', 'N', 1, 1.50, 0.50, '1', 1), (10, '         ENV002', 1, 'CAJA ATUN', 'N', 1, 1, 0.50, '1', 1)");
        FrmVPArtVenta art = lineas(ventas(), "REF002", "10");
        unidades(articulo(art, "CON001"), "3");
        FrmEnvases env = abre(FrmEnvases.class, menu(art, 10));
        ((ListView) env.findViewById(R.id.lvlineasPed)).performItemClick(null, 1, 0);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.etRec)).setText("1");
        ((EditText) d.findViewById(R.id.etVen)).setText("0");
        d.findViewById(R.id.btnaceptar).performClick();
        env.findViewById(R.id.btnSalir).performClick();
        // Reopening the crate screen recomputes TmpEnvase for the same document.
        abre(FrmEnvases.class, menu(art, 10));
        // ENV001 keeps 2 crates × 1.50 = 3.0, while the returned ENV002 is worth 0.0.
        assertEquals("ENV001 3.0, ENV002 0.0", of.valor("SELECT group_concat(TRIM(fcEnvCod) || ' ' || fdEnvImpo, ', ') FROM TmpEnvase"));
    }

    // On a tariff-4 client the tier's gift line keeps the price of tariff 4
    @Test
    public void escaladoConTarifaCuatro() throws Exception {
        // The client is set to tariff 4, and a single CON001 gift is placed in TmpSelAs.
        of.sql("UPDATE CLIENTES SET fiCliTar = 4");
        of.sql("INSERT INTO TmpSelAs (fiSelOrd, fcSelArt, fiSelPres, fdSelCan) VALUES (1, '         CON001', 1, 1)");
        FrmEscalados esc = abre(FrmEscalados.class, menu(lineas(ventas(), "REF002", "10"), 7));
        ((ListView) esc.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // The gift sub-line stores tariff 4's price, 2.6, in fdPrTarifa.
        assertEquals("2.6", of.valor("SELECT fdPrTarifa FROM PedidosLin WHERE fiSubLinea = 1"));
    }

    // A tier's gift of 12 of an article packed 12 a box: the line carries its box and logistic units and counts
    @Test
    public void escaladoConUnidadesDelRegalo() throws Exception {
        of.sql("INSERT INTO TmpSelAs (fiSelOrd, fcSelArt, fiSelPres, fdSelCan) VALUES (1, '         CON001', 1, 12)");
        FrmEscalados esc = abre(FrmEscalados.class, menu(lineas(ventas(), "REF002", "10"), 7));
        ((ListView) esc.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // 12 gift units at 12 per box give 1 box: box and logistic units are both 12.0, and both
        // counts 1.0.
        assertEquals("12.0|12.0|1.0|1.0", of.valor("SELECT fdUCom || '|' || fdULog || '|' || fdCANCom || '|' || fdCANLog FROM PedidosLin WHERE fiSubLinea = 1"));
    }

    // A lot's quantity left empty is refused with a notice, and the lots stay open
    @Test
    public void loteSinCantidad() throws Exception {
        of.sql("INSERT INTO LOTESPROM (fiLPNum, fcLPNom, fcL_p02, fcLPAviso) VALUES (5, 'LOTE VERANO', '0', '1')");
        of.sql("INSERT INTO LOTESPROMA (fcLPACodigo, fiLPANum, fiLPAPres, fdLPACan, fcLPATipo) VALUES ('         REF001', 5, 1, 12, 'V')");
        Activity av = abre(FrmAvisosCli.class, pulsa(ventas(), R.id.btnAvisos));
        ListView lv = av.findViewById(R.id.lvlineas);
        // The lots row is found by its text rather than by position, and clicked.
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            if (fila(lv, n).equals("Lotes promocionales recomendados")) lv.performItemClick(null, n, 0);
        }
        FrmLotProm lot = abre(FrmLotProm.class, shadowOf(av).getNextStartedActivity());
        ListView lotes = lot.findViewById(R.id.listView1);
        // A long click on lot row 0 opens the dialog that asks for the lot's quantity.
        lotes.getOnItemLongClickListener().onItemLongClick(lotes, null, 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        d.findViewById(R.id.btSi).performClick();
        // An empty quantity is refused with a toast, and the lots screen stays open.
        assertEquals("Cantidad no valida", ShadowToast.getTextOfLatestToast());
        assertFalse(lot.isFinishing());
    }

    // A grouping's sale line that names a class counts the class's articles toward its mandatory quantity
    @Test
    public void agrupacionPorClase() {
        of.sql("INSERT INTO VINCLASES (fiVClaInd, fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas) VALUES (1, 'ART', 'BEBIDAS ', '         REF001', 1)");
        of.sql("INSERT INTO TmpAP (fiTmpAP_ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSul, fcTmpAPCod, fiTmpAPPress, fcTmpAPTiC, fdTmpAPCan)"
                + " VALUES (1, 'V', 1, 1, '         REF001', 1, 'U', 12)");
        // A readable database is enough; it is closed after the query.
        android.database.sqlite.SQLiteDatabase db = new jalvolix.bbdd.GestorBD(of.contexto).getReadableDatabase();
        assertEquals(12f, new jalvolix.bbdd.GestorTmpAP(db, null).SumaCanObliLin("CLA", "V", 1, "         REF001", 1, "BEBIDAS", 1), 0);
        db.close();
    }
}
