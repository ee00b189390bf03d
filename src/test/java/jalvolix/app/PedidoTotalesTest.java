package jalvolix.app;

import static jalvolix.app.PedidoTest.abre;
import static jalvolix.app.PedidoTest.pulsa;
import static jalvolix.app.PedidoTest.ventas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jalvolix.oficina.ConOficina;

/**
 * A finished document keeps the totals of its footer: on its header and in PedidosIVA, as the totals
 * screen shows them and the settlement adds them.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoTotalesTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    static String texto(Activity a, int iId) {
        return ((TextView) a.findViewById(iId)).getText().toString().replace(',', '.');
    }

    /** The day's documents → the first one's totals screen. */
    static FrmTotales totales(FrmVPVentas vp) {
        return abre(FrmTotales.class, aTotales(vp));
    }

    /** The day's documents → what the first one's totals button starts. */
    private static Intent aTotales(FrmVPVentas vp) {
        FrmDocRecogidos doc = abre(FrmDocRecogidos.class, pulsa(vp, R.id.btnDocumentos));
        ListView lv = doc.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        Intent i = shadowOf(doc).getNextStartedActivity();
        // Opened from the day's documents, the totals keep the document's sublines.
        assertEquals("1", i.getStringExtra("SWDocReco"));
        return i;
    }

    /** Type, base and IVA of each PedidosIVA row with a base, as the totals screen prints them. */
    private String bases() {
        return of.valor("SELECT group_concat(printf('%d %.2f %.2f', fiIvTip, fdIvBas, fdIvCiva), ';') FROM"
                + " (SELECT * FROM PedidosIVA WHERE fdIvBas <> 0 ORDER BY fiIvTip)");
    }

    // An order of two tax types keeps on finishing the bases, IVA and total of its totals screen; the settlement adds it
    @Test
    public void totalesGuardadosAlTerminar() throws Exception {
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "12", "REF002", "6");
        // 12 x 0.55 at 21 % and 6 x 0.35 at 10 %.
        assertEquals("1 6.60 1.39;2 2.10 0.21", bases());
        assertEquals("8.70|1.60|0.00", of.valor("SELECT printf('%.2f|%.2f|%.2f', fdBasesIVA, fdCuotasIVA, fdCuotasREQ) FROM PedidosCab"));

        FrmTotales tot = totales(vp);
        // Its printed title row and lines within the 60 columns, each heading over its figures.
        assertEquals("ARTICULO                Ag.  CANTIDAD  PRECIO   IMP.   LOTE ;REF001 REFRESCO COLA 33 12     12,00    0,55      6,60      ",
                of.valor("SELECT group_concat(fcImpTx, ';') FROM (SELECT fcImpTx FROM TmpImp WHERE fcImpTip IN ('F', 'L') ORDER BY fcImpTip, fiImpLin LIMIT 2)"));
        assertEquals(bases(), texto(tot, R.id.textView6) + " " + texto(tot, R.id.textView9) + " " + texto(tot, R.id.textView34) + ";"
                + texto(tot, R.id.textView11) + " " + texto(tot, R.id.textView14) + " " + texto(tot, R.id.textView39));
        assertEquals("10.30", texto(tot, R.id.textView62));
        // Its printed footer: subtotal, discount, base, % IVA and IVA of each type.
        assertEquals("6,60 0,00 6,60 21,00 1,39;2,10 0,00 2,10 10,00 0,21",
                of.valor("SELECT group_concat(TRIM(replace(replace(replace(fcImpTx, '  ', ' '), '  ', ' '), '  ', ' ')), ';')"
                        + " FROM (SELECT fcImpTx FROM TmpImp WHERE fcImpTip = 'Q' ORDER BY fiImpLin)"));

        FrmVPLiqui liqui = abre(FrmVPLiqui.class, pulsa(vp, R.id.btnLiquidacion));
        liqui.adapter.getItem(0).getView().findViewById(R.id.btnOK).performClick();
        FrmLiquiTotales liq = abre(FrmLiquiTotales.class, shadowOf(liqui).getNextStartedActivity());
        assertEquals("10.30", texto(liq, R.id.tvIPV));
    }

    // A client under equivalence surcharge (regimen 2, tariff 2) pays 5.2 % on 8.00 at 21 % and 1.4 % on 8.40 at 10 %
    @Test
    public void recargoDeEquivalencia() throws Exception {
        of.sql("UPDATE CLIENTES SET fiCliTar = 2, fiCliRegimen = 2 WHERE fcCliCod = '      1001'");
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "16", "CON001", "3");
        assertEquals("0.42;0.12", of.valor("SELECT group_concat(printf('%.2f', fdIvCreq), ';') FROM (SELECT * FROM PedidosIVA WHERE fdIvBas <> 0 ORDER BY fiIvTip)"));
        assertEquals("19.46", texto(totales(vp), R.id.textView62));
    }

    // The client's 3 x 2 offer is worked out on finishing: its free units stay as a subline and out of the totals
    @Test
    public void ofertaCalculadaAlTerminar() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        of.sql("UPDATE Ofertas SET fiOfe_p19 = 2, fdOfe_p27 = 3, fdOfe_p28 = 2");
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "12");
        assertEquals("A000001|-4", of.valor("SELECT fcPed || '|' || CAST(fdCan AS INTEGER) FROM PedidosLin WHERE fiSubLinea = 1"));
        // 8 of the 12 at 0.55 are paid.
        assertEquals("1 4.40 0.92", bases());
        FrmTotales tot = totales(vp);
        assertEquals("4.40|5.32", texto(tot, R.id.textView9) + "|" + texto(tot, R.id.textView62));
    }

    // A gift article gone from the catalogue before the document is finished gives no gift, and the document's other offer is still worked out
    @Test
    public void ofertaConRegaloQueYaNoExiste() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        // One CON001 given for every 6 REF001, and 3 x 2 on REF002.
        of.sql("UPDATE Ofertas SET fiOfe_p19 = 3, fdOfe_p27 = 6, fdOfe_p28 = 1, fiOfe_p42 = 1, fcOfe_p43 = '         CON001'");
        of.sql("INSERT INTO Ofertas (fiOfeOrd, fcOfeArt, fiOfePres, fcOfeCli, fcOfeFecha, fOfeDeFec, fOfeHaFec, fiOfeDE, fiOfeAge, fiOfe_p19,"
                + " fdOfe_p27, fdOfe_p28, fcOfeTipolo) VALUES (2, '         REF002', 1, '      1001', '1', '20240101', '20991231', 0, 1, 2, 3, 2, '   ')");
        of.sql("UPDATE Articulos SET fcArt_p95 = '1' WHERE fcArtCodigo = '         REF002'");
        FrmVPVentas vp = ventas();
        Intent i = pulsa(vp, R.id.btnLineas);
        FrmVPArtVenta art = PedidoTest.articulo(abre(FrmVPArtVenta.class, i), "REF001");
        PedidoTest.unidades(art, "12");
        PedidoTest.unidades(PedidoTest.articulo(art, "REF002"), "6");
        of.sql("DELETE FROM Articulos WHERE fcArtCodigo = '         CON001'");
        art.onBackPressed();
        PedidoTest.vuelve(vp, i, art);
        assertEquals("REF002|-2", of.valor("SELECT group_concat(TRIM(fcArticulo) || '|' || CAST(fdCan AS INTEGER), ';') FROM PedidosLin WHERE fiSubLinea <> 0"));
    }

    // A 3 x 2 worked out after a gift in the same run gets no consumption or box counts of the gift, as a 3 x 2 alone
    @Test
    public void ofertaTrasRegaloSinSusCajas() throws Exception {
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        regaloY3x2(of, false);
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "12", "REF002", "6");
        assertEquals("CON001|2|2|1|0;REF002|-2|0|0|0", of.valor(SUBLINEAS));
    }

    // An express A x B worked out after an express gift in the same run gets no consumption or box counts of the gift
    @Test
    public void promocionTrasRegaloSinSusCajas() throws Exception {
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 21) || '1' || substr(fcCliVarSW, 23)");
        regaloY3x2(of, true);
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "12", "REF002", "6");
        assertEquals("CON001|2|2|1|0;REF002|-2|0|0|0", of.valor(SUBLINEAS));
    }

    /** Article, quantity, consumption, boxes and logistic boxes of each subline, in line order. */
    static final String SUBLINEAS = "SELECT group_concat(TRIM(fcArticulo) || '|' || CAST(fdCan AS INTEGER) || '|' || CAST(fdCANCsm AS INTEGER) || '|'"
            + " || CAST(fdCANCom AS INTEGER) || '|' || CAST(fdCANLog AS INTEGER), ';') FROM (SELECT * FROM PedidosLin WHERE fiSubLinea <> 0 ORDER BY fiLinea)";

    /**
     * One CON001 given for every 6 REF001, and 3 x 2 on REF002: as offers, or as express promotions (types 3 and 2)
     * applied on the invoice. REF001 comes in boxes of 2, so the 2 given make 1 box.
     */
    static void regaloY3x2(ConOficina of, boolean lExpress) {
        if (lExpress) {
            of.sql("UPDATE GENERAL SET fcGenPlus = substr(fcGenPlus, 1, 7) || '1' || substr(fcGenPlus, 9)");
            of.sql("UPDATE Articulos SET fcArtVarios = '01' || substr(fcArtVarios, 3) WHERE fcArtCodigo IN ('         REF001', '         REF002')");
            String cPromo = "INSERT INTO PromExt (fcProm_p01, fcPromArticulo, fiPromPrese, fiProm_p18, fdProm_p19, fdProm_p20, fcProm_p22, fiProm_p26, fcProm_p24,"
                    + " fcPromFecha, fcPromCliente, fcPromTipologia, fcPromClaseArt, fcPromClaseCli) VALUES (?, ?, 1, ?, ?, ?, ?, 1, '1', '0', '          ', '   ', '     ', '     ')";
            of.sql(cPromo, "         REF001", "         REF001", 3, 6, 1, "         CON001");
            of.sql(cPromo, "         REF002", "         REF002", 2, 3, 2, "");
        } else {
            of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
            of.sql("UPDATE Ofertas SET fiOfe_p19 = 3, fdOfe_p27 = 6, fdOfe_p28 = 1, fiOfe_p42 = 1, fcOfe_p43 = '         CON001'");
            of.sql("INSERT INTO Ofertas (fiOfeOrd, fcOfeArt, fiOfePres, fcOfeCli, fcOfeFecha, fOfeDeFec, fOfeHaFec, fiOfeDE, fiOfeAge, fiOfe_p19,"
                    + " fdOfe_p27, fdOfe_p28, fcOfeTipolo) VALUES (2, '         REF002', 1, '      1001', '1', '20240101', '20991231', 0, 1, 2, 3, 2, '   ')");
            of.sql("UPDATE Articulos SET fcArt_p95 = '1' WHERE fcArtCodigo = '         REF002'");
        }
        of.sql("UPDATE Articulos SET fdArtUndCom = 2 WHERE fcArtCodigo = '         REF001'");
    }

    // With the promotion's IVA kept apart (TivaProm 1), a gift's IVA stays on its own tax type
    @Test
    public void ivaDePromocionSoloEnSuTipo() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
        of.sql("UPDATE GENERAL SET fiGenTivaProm = 1");
        // One REF001 given for every 6 REF001.
        of.sql("UPDATE Ofertas SET fiOfe_p19 = 3, fdOfe_p27 = 6, fdOfe_p28 = 1, fiOfe_p42 = 1, fcOfe_p43 = '         REF001'");
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "12", "REF002", "6");
        // A document that carries the promotion's IVA.
        of.sql("UPDATE PedidosCab SET fiIvaProm = 1");
        totales(vp);
        // The 2 given at 0.55 make a promotion base of 1.10 at 21 %; REF002's type has none.
        assertEquals("1 0.23;2 0.00", of.valor("SELECT group_concat(printf('%d %.2f', fiTmpTip, fdTmpCivaSC), ';')"
                + " FROM (SELECT * FROM TmpIvas WHERE fdTmpBas <> 0 ORDER BY fiTmpTip)"));
    }

    // The totals of a document whose client is gone tell so; their Aceptar ends the notice's wait and closes the screen
    @Test
    public void totalesSinClienteSeCierranConAceptar() throws Exception {
        FrmVPVentas vp = ventas();
        PedidoTest.lineas(vp, "REF001", "12");
        of.sql("DELETE FROM CLIENTES");
        Intent i = aTotales(vp);
        FrmTotales[] tot = {null};
        assertTrue(PedidoFichaTest.avisoSeCierra(() -> tot[0] = Robolectric.buildActivity(FrmTotales.class, i).setup().get(), R.id.btAceptar));
        assertEquals("No existe Cliente", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitulo)).getText().toString());
        assertTrue(tot[0].isFinishing());
    }
}
