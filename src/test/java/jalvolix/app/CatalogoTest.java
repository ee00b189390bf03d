package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.beans.Articulo;
import jalvolix.beans.Familias;
import jalvolix.beans.KittArt;
import jalvolix.oficina.ConOficina;

/** The catalogue, from FrmStart [Catálogo] or the article search, as the user goes. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    @After
    public void spinnerDeRobolectric() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Each test has new folders while FileProvider keeps, in a static, the roots it read in an earlier test: forgotten
     * before each test, as a new process would.
     */
    @Before
    public void fileProviderNuevo() {
        InicioTest.rutasDeEstaPrueba();
    }

    static <T extends Activity> T abre(Class<T> c, Intent i) {
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent siguiente(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static void pulsaFila(Activity a, int iLista, int iPos) {
        AdapterView<?> l = a.findViewById(iLista);
        l.performItemClick(l.getAdapter().getView(iPos, null, l), iPos, l.getAdapter().getItemId(iPos));
    }

    static String texto(Activity a, int iId) {
        return texto(a.getWindow().getDecorView(), iId);
    }

    static String texto(View v, int iId) {
        return ((TextView) v.findViewById(iId)).getText().toString();
    }

    /** Lets the main looper and background tasks run until the condition holds (10 s at most). */
    static void esperaA(BooleanSupplier lHecho) throws InterruptedException {
        for (int n = 0; n < 500 && !lHecho.getAsBoolean(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lHecho.getAsBoolean());
    }

    /** Runs SQL on the office's database: the first column of the first row it answers, or null. */
    static String enLaOficina(ConOficina of, String cSql) throws Exception {
        try (Connection cn = DriverManager.getConnection("jdbc:sqlite:" + of.oficina.getBase());
             Statement st = cn.createStatement()) {
            if (!st.execute(cSql)) {
                return null;
            }
            try (ResultSet rs = st.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** FrmStart [Catálogo] → families → the family's subfamilies → articles → carousel → zoom → sheet; back out. */
    @Test
    public void recorreElCatalogo() {
        of.sql("UPDATE ARTICULOS SET fcArtSiCata = '1'");
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = abre(FrmGridViewCata.class, siguiente(start));
        shadowOf(Looper.getMainLooper()).idle();
        // BEBIDAS, CONSERVAS, VerTodo
        assertEquals(3, ((AdapterView<?>) grid.findViewById(R.id.gridView1)).getCount());
        pulsaFila(grid, R.id.gridView1, 0);
        FrmSubFyArt sub = abre(FrmSubFyArt.class, siguiente(grid));
        // REFRESCOS and VerTodo
        assertEquals(2, ((AdapterView<?>) sub.findViewById(R.id.gvSubfamilias)).getCount());
        pulsaFila(sub, R.id.gvSubfamilias, 0);
        AdapterView<?> arts = sub.findViewById(R.id.gvArticulos);
        assertEquals(View.VISIBLE, arts.getVisibility());
        assertEquals(2, arts.getCount());
        pulsaFila(sub, R.id.gvArticulos, 1);
        FrmCataArti cata = abre(FrmCataArti.class, siguiente(sub));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AGUA MINERAL 1,5L", texto(cata, R.id.tvCab));
        assertEquals("REF002/001", texto(cata, R.id.tvSubCab));
        // All divisions: the family heads the header, the subfamily under it.
        assertEquals("BEBIDAS", texto(cata, R.id.tvDiv));
        assertEquals("REFRESCOS", texto(cata, R.id.tvFam));
        pulsaFila(cata, R.id.gridView1, 0);
        FrmArtiGaleriaDetalle det = abre(FrmArtiGaleriaDetalle.class, siguiente(cata));
        assertTrue(texto(det, R.id.title).startsWith("REF002/001 - AGUA"));
        det.findViewById(R.id.btInfo).performClick();
        FrmInfoArtCatalogo info = abre(FrmInfoArtCatalogo.class, siguiente(det));
        assertEquals("ARTICULO: REF002/001", texto(info, R.id.tvCodPres));
        // Back: from the articles to the subfamilies, and from there out.
        sub.onBackPressed();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.gvSubfamilias).getVisibility());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    /** The class view (the setting's sixth catalogue view): a class tile opens the articles of that class. */
    @Test
    public void claseDelCatalogo() {
        of.sql("UPDATE ARTICULOS SET fcArtSiCata = '1'");
        of.sql("INSERT INTO Clases (fiCla_p00, fcClaClase, fcClaNombre, fcClaTipo) VALUES (1, 'LATA', 'LATAS', 'ART')");
        of.sql("INSERT INTO VINCLASES (fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas) VALUES ('ART', 'LATA', ?, 1)", CON001);
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("OpcionVerCata", 6).commit();
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = abre(FrmGridViewCata.class, siguiente(start));
        // LATAS, VerTodo
        assertEquals(2, ((AdapterView<?>) grid.findViewById(R.id.gridView1)).getCount());
        pulsaFila(grid, R.id.gridView1, 0);
        FrmSubFyArt sub = abre(FrmSubFyArt.class, siguiente(grid));
        AdapterView<?> arts = sub.findViewById(R.id.gvArticulos);
        assertEquals(1, arts.getCount());
        assertEquals(CON001, ((Articulo) arts.getItemAtPosition(0)).getCodigo());
    }

    /** A class linked to several articles is one tile; a class whose articles have no image takes none from the class before. */
    @Test
    public void claseConVariosArticulosEsUnaFicha() {
        of.sql("UPDATE ARTICULOS SET fcArtSiCata = '1'");
        of.sql("INSERT INTO Clases (fiCla_p00, fcClaClase, fcClaNombre, fcClaTipo) VALUES (1, 'BOTE', 'BOTES', 'ART'), (2, 'LATA', 'LATAS', 'ART')");
        of.sql("INSERT INTO VINCLASES (fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas) VALUES ('ART', 'BOTE', ?, 1)", CON001);
        of.sql("INSERT INTO VINCLASES (fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas) VALUES ('ART', 'LATA', ?, 1), ('ART', 'LATA', ?, 1)", REF001, REF002);
        of.sql("INSERT INTO ARTIMG (fcArtImgCod, fiArtImgPrese, fcArtImgFich) VALUES (?, 1, 'con001.jpg')", CON001);
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("OpcionVerCata", 6).commit();
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = abre(FrmGridViewCata.class, siguiente(start));
        StringBuilder cFichas = new StringBuilder();
        AdapterView<?> gv = grid.findViewById(R.id.gridView1);
        for (int n = 0; n < gv.getCount(); n++) {
            Familias f = (Familias) gv.getItemAtPosition(n);
            cFichas.append(f.getFcFamNom()).append('/').append(f.getImagen()).append(' ');
        }
        assertEquals("BOTES/con001.jpg LATAS/ VerTodo/vertodo ", cFichas.toString());
    }

    static final String CON001 = "         CON001", REF002 = "         REF002", REF001 = "         REF001";

    /** The article sheet as the carousel's [Info] opens it. */
    private FrmInfoArtCatalogo ficha() {
        of.sql("UPDATE ARTICULOS SET fcArtSiCata = '1'");
        FrmCataArti cata = abre(FrmCataArti.class, new Intent(of.contexto, FrmCataArti.class).putExtra("CODIGO", 1)
                .putExtra("siVerTodo", -2).putExtra("FamVerTodo", -2));
        cata.findViewById(R.id.btInfo).performClick();
        return abre(FrmInfoArtCatalogo.class, siguiente(cata));
    }

    /** The sheet of a kit (the carousel opens on CON001): its parts; its technical sheets: a web page and a video. */
    @Test
    public void fichaConKitYFichasTecnicas() {
        of.sql("UPDATE ARTICULOS SET fcArtTipArt = '6' WHERE fcArtCodigo = ?", CON001);
        of.sql("INSERT INTO KITS (fcKtsArticulo, fiKtsPresentacion, fcKtsComArticulo, fiKtsComPresentacion, fdKtsCantidad)"
                + " VALUES (?, 1, ?, 1, 6)", CON001, REF002);
        of.sql("INSERT INTO ARTTEC (fiArtImt_Ind, fcArtImtCod, fiArtImtDiv, fiArtImtFam, fiArtImtSubf, fiArtImtPrese, fcArtImtFich)"
                + " VALUES (1, ?, 1, 2, 1, 1, 'https://fichas.example/con001'), (2, ?, 1, 2, 1, 1, 'anuncio.mp4')", CON001, CON001);
        FrmInfoArtCatalogo info = ficha();
        info.findViewById(R.id.btnKitt).performClick();
        FrmKittDes kit = abre(FrmKittDes.class, siguiente(info));
        ListView partes = kit.findViewById(R.id.listView1);
        assertEquals(1, partes.getCount());
        assertEquals("AGUA MINERAL 1,5L", ((KittArt) partes.getItemAtPosition(0)).getDes());

        info.findViewById(R.id.btnFichaTec).performClick();
        FrmListaArtTec tec = abre(FrmListaArtTec.class, siguiente(info));
        ListView fichas = tec.findViewById(R.id.lvArtTec);
        assertEquals(2, fichas.getCount());
        fichas.getAdapter().getView(0, null, fichas).findViewById(R.id.imagen).performClick();
        Intent web = siguiente(tec);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://fichas.example/con001", web.getDataString());
        fichas.getAdapter().getView(1, null, fichas).findViewById(R.id.imagen).performClick();
        FrmVideoPlayer video = abre(FrmVideoPlayer.class, siguiente(tec));
        assertEquals("anuncio.mp4", video.getTitle().toString());
    }

    /** The sheet as PDF, opened in the viewer; then as PDF attached to an e-mail. */
    @Test
    public void fichaEnPdfYPorCorreo() throws Exception {
        FrmInfoArtCatalogo info = ficha();
        info.findViewById(R.id.btnEmail).performClick();
        Intent i = siguiente(info);
        FrmImpriFichaCata imp = abre(FrmImpriFichaCata.class, i);
        imp.findViewById(R.id.imgBt).performClick();
        FrmImpriFichaCata impPdf = imp;
        esperaA(() -> shadowOf(impPdf).peekNextStartedActivity() != null);
        Intent ver = siguiente(imp);
        assertEquals("application/pdf", ver.getType());
        File pdf = new File(of.contexto.getExternalFilesDir(null), "MiBaseDeDatos/FichaCatalogo-"
                + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".pdf");
        assertTrue(pdf.length() > 0);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        imp = abre(FrmImpriFichaCata.class, i);
        imp.findViewById(R.id.imgmail).performClick();
        View correoVisible = imp.findViewById(R.id.lyEmail);
        esperaA(() -> correoVisible.getVisibility() == View.VISIBLE);
        ((TextView) imp.findViewById(R.id.etreceptor)).setText("bar@example.com");
        imp.findViewById(R.id.btAceptar).performClick();
        Intent correo = siguiente(imp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertEquals("bar@example.com", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNotNull(correo.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The sheet as PDF on a device with no agent set: the PDF is built all the same. */
    @Test
    public void fichaEnPdfSinAgente() throws Exception {
        of.sql("UPDATE GENERAL SET fiGenAge = 0");
        FrmInfoArtCatalogo info = ficha();
        info.findViewById(R.id.btnEmail).performClick();
        FrmImpriFichaCata imp = abre(FrmImpriFichaCata.class, siguiente(info));
        imp.findViewById(R.id.imgBt).performClick();
        esperaA(() -> shadowOf(imp).peekNextStartedActivity() != null);
        File pdf = new File(of.contexto.getExternalFilesDir(null), "MiBaseDeDatos/FichaCatalogo-"
                + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".pdf");
        String cTexto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(new com.itextpdf.text.pdf.PdfReader(pdf.getPath()), 1);
        assertTrue(cTexto, cTexto.contains("Ficha de catálogo:"));
    }

    /** The sheet as PDF with a logo that is no image: the PDF cannot be built and the error is told. */
    @Test
    public void fichaEnPdfConLogoQueNoEsImagen() throws Exception {
        FrmInfoArtCatalogo info = ficha();
        info.findViewById(R.id.btnEmail).performClick();
        FrmImpriFichaCata imp = abre(FrmImpriFichaCata.class, siguiente(info));
        File logo = new File(of.contexto.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg");
        logo.getParentFile().mkdirs();
        Files.write(logo.toPath(), new byte[0]);
        imp.findViewById(R.id.imgBt).performClick();
        esperaA(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("logo.jpg"));
    }

    /** The sheet asked for on a database without its general record tells so; its Aceptar closes the screen. */
    @Test
    public void fichaSinGeneralesSeCierraConAceptar() throws Exception {
        of.sql("DELETE FROM GENERAL");
        Intent i = new Intent(of.contexto, FrmImpriFichaCata.class).putExtra("tvCodPres", "REF001").putExtra("tvDes", "REFRESCO COLA 33CL");
        FrmImpriFichaCata[] imp = {null};
        assertTrue(PedidoFichaTest.avisoSeCierra(() -> imp[0] = Robolectric.buildActivity(FrmImpriFichaCata.class, i).setup().get(), R.id.btAceptar));
        assertTrue(imp[0].isFinishing());
    }

    /** Article search of a document → catalogue filters → group → the article picked goes back to the document. */
    @Test
    public void articuloElegidoPorFiltroDeGrupo() {
        of.sql("UPDATE ARTICULOS SET fcArtSiCata = '1', fiArtGru = CASE fcArtCodigo WHEN ? THEN 1 ELSE 0 END", CON001);
        of.sql("INSERT INTO Grupos (fiGruCodigo, fcGruNombre) VALUES (1, 'LATAS')");
        // As on a device: a selection of -1 selects nothing (Robolectric's own spinner would pass it on).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Robolectric.buildActivity(FrmStart.class).setup();
        // As FrmLineas opens the search.
        FrmConArtVenta con = abre(FrmConArtVenta.class, new Intent(of.contexto, FrmConArtVenta.class).putExtra("proveedor", "")
                .putExtra("agevar", "0".repeat(30)).putExtra("tipo", "Albaran").putExtra("decican", 2).putExtra("presentaciones", "")
                .putExtra("Tabnego", 0));
        con.findViewById(R.id.button1).performClick();
        FrmCatalogo cat = abre(FrmCatalogo.class, shadowOf(con).getNextStartedActivityForResult().intent);
        ExpandableListView filtros = cat.findViewById(R.id.exlvFiltros);
        filtros.expandGroup(0);
        // LATAS, Todo, Sin Grupo
        filtros.performItemClick(null, 1, 0);
        FrmConsuArt lista = abre(FrmConsuArt.class, siguiente(cat));
        ListView arts = lista.findViewById(R.id.lista_articulos);
        assertEquals(1, arts.getCount());
        arts.performItemClick(arts.getAdapter().getView(0, null, arts), 0, 0);
        assertEquals(CON001, of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("codigoArt", ""));
        assertTrue(lista.isFinishing() && cat.isFinishing() && con.isFinishing());

        // Browsing only (siCata): the article opens its gallery.
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("siCata", true).commit();
        lista = abre(FrmConsuArt.class, lista.getIntent());
        arts = lista.findViewById(R.id.lista_articulos);
        arts.performItemClick(arts.getAdapter().getView(0, null, arts), 0, 0);
        abre(FrmGaleria.class, siguiente(lista));
    }

    /** Negotiated tariff and a manufacturer (as inventory by manufacturer opens the search): each level lists its own articles of that manufacturer. */
    @Test
    public void negociadosDeUnFabricante() {
        of.sql("UPDATE ARTICULOS SET fiArtFab = CASE fcArtCodigo WHEN ? THEN 0 ELSE 7 END", REF002);
        // Table 5: family 1 (level 4) and group 9 (level 5, no article); '0' is no exception key.
        of.sql("INSERT INTO NegoLin (fiNegNum, fiNegNiv, fiNegFam, fcNegArt) VALUES (5, 4, 1, '0')");
        of.sql("INSERT INTO NegoLin (fiNegNum, fiNegNiv, fiNegGru, fcNegArt) VALUES (5, 5, 9, '0')");
        Robolectric.buildActivity(FrmStart.class).setup();
        FrmConArtVenta con = abre(FrmConArtVenta.class, new Intent(of.contexto, FrmConArtVenta.class).putExtra("fabricante", 7).putExtra("Tabnego", 5));
        ListView arts = con.findViewById(R.id.lvart);
        assertEquals(1, arts.getCount());
        assertEquals(REF001, ((ArtListAdapter) arts.getAdapter()).getCodigo(0));
    }

    /** A carousel search that finds nothing: its [Info] opens no sheet. */
    @Test
    public void busquedaSinArticulos() {
        FrmCataArti cata = abre(FrmCataArti.class, new Intent(of.contexto, FrmCataArti.class).putExtra("CODIGO", 2).putExtra("BUSQUEDA", "ZZZ"));
        cata.findViewById(R.id.btInfo).performClick();
        assertNull(siguiente(cata));
    }

    /** After a rate change the sheet shows the rate in force now, not the one it replaced. */
    @Test
    public void fichaConElIvaVigente() {
        of.sql("UPDATE Ivas SET fcIvaFec = '20240101'");
        of.sql("INSERT INTO Ivas (fiIvaCod, fdIva_p01, fdIva_p02, fcIvaFec) VALUES (2, 7, 1, '20100101')");
        assertEquals("10.00", texto(ficha(), R.id.tvIva).replace(',', '.'));
    }

    /** A search typed in the catalogue that an order opened (as FrmLineas opens it) hands the order's context on with it. */
    @Test
    public void busquedaDesdeUnPedido() {
        FrmGridViewCata grid = abre(FrmGridViewCata.class, new Intent(of.contexto, FrmGridViewCata.class).putExtra("CODIGO", 1)
                .putExtra("Cliente", "      1001").putExtra("DE", 2).putExtra("cpedido", "").putExtra("cprove", "").putExtra("piTabNego", 0));
        grid.onQueryTextSubmit("AGUA");
        Intent i = siguiente(grid);
        assertEquals(FrmSubFyArt.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("CODIGO", 0));
        assertEquals("      1001", i.getStringExtra("Cliente"));
        assertEquals(2, i.getIntExtra("DE", 0));
    }

    /** Catalogue filters: a subfamily saved under one family is not carried to another family with fewer subfamilies. */
    @Test
    public void filtroConOtraFamilia() {
        of.sql("INSERT INTO SUBFAMILIAS (fiSSubfCod, fiSFamCod, fcSFNom) VALUES (2, 1, 'ZUMOS')");
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("FamiliaG", 1).putInt("SubfamiliaG", 2).commit();
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = abre(FrmGridViewCata.class, siguiente(start));
        shadowOf(grid).clickMenuItem(R.id.action_filtrar);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog filtro = ShadowDialog.getLatestDialog();
        // CONSERVAS: Todas and PESCADO
        ((Spinner) filtro.findViewById(R.id.spfamilias)).setSelection(2);
        filtro.findViewById(R.id.btnaceptar).performClick();
        Intent i = siguiente(grid);
        assertEquals(2, i.getIntExtra("Familia", 0));
        assertEquals(-2, i.getIntExtra("Subfamilia", 0));
    }
}
