package jalvolix.app;

import static jalvolix.app.AlmacenTest.impresora;
import static jalvolix.app.AlmacenTest.lee;
import static jalvolix.app.CatalogoTest.abre;
import static jalvolix.app.CatalogoTest.esperaA;
import static jalvolix.app.CatalogoTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalvolix.WeService.WSBeans.WSHisFac;
import jalvolix.beans.MdShared;
import jalvolix.oficina.ConOficina;

/**
 * Los anfitriones de paginas (FrmVPConfigurar, FrmVPParam, FrmVPXm) y las pantallas FrmSubFyArt,
 * FrmListaConsuCli y FrmImpriRecarga, abiertos desde sus llamadores con la base de datos de la
 * oficina recibida.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class FrmHostsTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private SharedPreferences prefe() {
        return of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    private static void pulsa(GridView gv, int iPos) {
        shadowOf(Looper.getMainLooper()).idle();
        gv.performItemClick(null, iPos, gv.getAdapter().getItemId(iPos));
    }

    private FrmMenuConfig menuConfig() {
        return Robolectric.buildActivity(FrmMenuConfig.class).setup().get();
    }

    // La pagina 2 de la identificacion: Cancelar vuelve a la primera sin grabar las opciones
    @Test
    public void identificacion() {
        FrmVPConfigurar vp = Robolectric.buildActivity(FrmVPConfigurar.class, new Intent(of.contexto, FrmVPConfigurar.class)).setup().get();
        vp.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) vp.findViewById(R.id.chkFirma)).setChecked(true);
        vp.findViewById(R.id.btncancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, vp.pager.getCurrentItem());
        assertFalse(prefe().getBoolean("Firma", false));
    }

    // Los parametros de la aplicacion muestran los grabados; cancelar sale sin grabar. (Grabar confirma con
    // un dialogo que espera en un Looper.loop() anidado, que Robolectric no deja terminar en el hilo principal.)
    @Test
    public void parametros() {
        prefe().edit().putBoolean("impripdf", true).commit();
        FrmMenuConfig menu = menuConfig();
        shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(2);
        FrmVPParam vp = abre(FrmVPParam.class, siguiente(menu));
        CheckBox chkPdf = vp.findViewById(R.id.chkpdf);
        assertTrue(chkPdf.isChecked());
        chkPdf.setChecked(false);
        vp.findViewById(R.id.btncancel).performClick();
        assertTrue(vp.isFinishing());
        assertTrue(prefe().getBoolean("impripdf", false));
    }

    // Por marca ("Sin Marca") y por busqueda de texto los articulos se abren en la galeria con la lista
    @Test
    public void catalogoPorMarcaYBusqueda() {
        of.sql("UPDATE Articulos SET fcArtSiCata = '1'");
        of.sql("UPDATE Articulos SET fiArtMar = 7 WHERE TRIM(fcArtCodigo) = 'CON001'");
        of.sql("INSERT INTO MARCAS (fiMarCodigo, fcMarDescripcion) VALUES (7, 'MARCA SIETE')");
        prefe().edit().putInt("OpcionVerCata", 5).commit();
        Intent e = new Intent(of.contexto, FrmGridViewCata.class).putExtra("CODIGO", 0);
        FrmGridViewCata cata = Robolectric.buildActivity(FrmGridViewCata.class, e).setup().get();
        pulsa((GridView) cata.findViewById(R.id.gridView1), 0);    // Sin Marca
        FrmSubFyArt sub = abre(FrmSubFyArt.class, siguiente(cata));
        GridView articulos = sub.findViewById(R.id.gvArticulos);
        assertEquals(2, articulos.getAdapter().getCount());
        pulsa(articulos, 1);
        Intent i = siguiente(sub);
        assertEquals("[REF001/001, REF002/001]", i.getStringArrayListExtra("ListaCodArticulos").toString());
        assertEquals("BEBIDAS", i.getStringExtra("cNomFamilia"));
        abre(FrmArtiGaleria.class, i);

        cata.onQueryTextSubmit("atun");
        sub = abre(FrmSubFyArt.class, siguiente(cata));
        articulos = sub.findViewById(R.id.gvArticulos);
        assertEquals(1, articulos.getAdapter().getCount());
        pulsa(articulos, 0);
        assertEquals("[CON001/001]", siguiente(sub).getStringArrayListExtra("ListaCodArticulos").toString());
    }

    private FrmListaConsuCli abreLista(FrmConsultasCli consultas, int iBoton) throws InterruptedException {
        consultas.findViewById(iBoton).performClick();
        FrmListaConsuCli lista = abre(FrmListaConsuCli.class, siguiente(consultas));
        ListView lv = lista.findViewById(R.id.listView1);
        esperaA(() -> lv.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return lista;
    }

    // El historico de facturas del cliente, leido de la oficina, y las lineas de una factura
    @Test
    public void historicoDelCliente() throws Exception {
        String cHoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
        try (Connection cn = DriverManager.getConnection("jdbc:sqlite:" + of.oficina.getBase())) {
            // Cabecera de una factura enviada: cliente y DE tras 63 caracteres y un importe
            PreparedStatement ps = cn.prepareStatement("INSERT INTO OFIDOCREG VALUES (2024, 'A', 1, 1, 15, 'FA-15', 0, 0, ?, ?, '0')");
            ps.setString(1, String.format("%77s%10s%3s", "", "1001", "000"));
            ps.setString(2, cHoy);
            ps.execute();
            // Its line: article and presentation after 57 characters and a number, 2 units and the price in their places
            int w = MdShared.DASENV(0f, 0).length();
            StringBuilder lin = new StringBuilder(MdShared.Repite(" ", 279 + 27 * w));
            lin.replace(57 + w, 75 + w, "REF001         001");
            lin.replace(165 + 12 * w, 165 + 13 * w, String.format("%" + w + "s", "2"));
            lin.replace(279 + 26 * w, 279 + 27 * w, String.format("%" + w + "s", "0.55"));
            ps = cn.prepareStatement("INSERT INTO OFIDOCREG VALUES (2024, 'A', 1, 1, 15, 'FA-15', 1, 0, ?, ?, '0')");
            ps.setString(1, lin.toString());
            ps.setString(2, cHoy);
            ps.execute();
        }
        Intent e = new Intent(of.contexto, FrmConsultasCli.class).putExtra("Cliente", "      1001").putExtra("DE", 0);
        FrmConsultasCli consultas = Robolectric.buildActivity(FrmConsultasCli.class, e).setup().get();

        FrmListaConsuCli facturas = abreLista(consultas, R.id.btnHisFac);
        ListView lv = facturas.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("FA-15", ((TextView) fila.findViewById(R.id.tvDoc)).getText().toString());
        fila.findViewById(R.id.btnInfo).performClick();
        Intent i = siguiente(facturas);
        assertEquals(3, i.getIntExtra("iLis", 0));
        WSHisFac oFac = i.getParcelableExtra("factura");
        assertEquals(15f, oFac.getPdNum(), 0f);
        FrmListaConsuCli lineas = abre(FrmListaConsuCli.class, i);
        ListView lvLin = lineas.findViewById(R.id.listView1);
        esperaA(() -> lvLin.getAdapter() != null);
        fila = lvLin.getAdapter().getView(0, null, lvLin);
        assertEquals("REFRESCO COLA 33CL 2.0 0.55", ((TextView) fila.findViewById(R.id.tvDescripcion)).getText() + " "
                + ((TextView) fila.findViewById(R.id.tvCantidad)).getText() + " " + ((TextView) fila.findViewById(R.id.tvPrecio)).getText());
        assertEquals("Factura FA-15  " + cHoy, ((TextView) lineas.findViewById(R.id.tvTitulo)).getText().toString());
    }

    // Sin servicio web el historico avisa del error de conexion
    @Test
    public void historicoSinConexion() throws Exception {
        of.oficina.para();
        Intent e = new Intent(of.contexto, FrmConsultasCli.class).putExtra("Cliente", "      1001").putExtra("DE", 0);
        FrmConsultasCli consultas = Robolectric.buildActivity(FrmConsultasCli.class, e).setup().get();
        abreLista(consultas, R.id.btnHisCon);
        assertEquals("Error de conexion", ShadowToast.getTextOfLatestToast());
    }

    // La preparacion por lectura de las lineas de la recarga que pasa FrmRecarga; volver devuelve INCOMPLETA
    @Test
    public void preparacionXm() {
        prefe().edit().putBoolean("LinNoTRZRec", true).commit();
        Intent i = new Intent(of.contexto, FrmVPXm.class).putExtra("UsuVar", "").putExtra("Recarga", 1);
        FrmVPXm xm = Robolectric.buildActivity(FrmVPXm.class, i).setup().get();
        assertEquals(2, ((ListView) xm.findViewById(R.id.lvlineas)).getAdapter().getCount());
        xm.onBackPressed();
        assertTrue(xm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(xm).getResultCode());
        assertEquals("INCOMPLETA", shadowOf(xm).getResultIntent().getStringExtra("Resultado"));
    }

    /** Abre FrmImpriRecarga con el intent de FrmAcotaRecarga y devuelve lo que manda a la impresora. */
    private static String imprime(Intent i, File fImp) {
        FrmStart.lshSiPDF = false;    // como lo deja FrmStart.leeParametros sin "impripdf"
        // Las tareas de impresion se ejecutan a mano: al terminar, la pantalla pide confirmar el fin de la
        // impresion en un dialogo que espera en un Looper.loop() anidado, y esa respuesta no se ejecuta.
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        abre(FrmImpriRecarga.class, i);
        for (int n = 0; n < 5 && !fImp.exists(); n++) {
            hilos.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        hilos.runAll();
        return lee(fImp);
    }

    // El listado de la recarga por impresora, ordenado por grupo
    @Test
    public void impresionRecarga() throws Exception {
        of.sql("UPDATE Articulos SET fiArtGru = CASE TRIM(fcArtCodigo) WHEN 'REF001' THEN 1 ELSE 2 END");
        File fImp = impresora(of);

        Intent e = new Intent(of.contexto, FrmAcotaRecarga.class).putExtra("Recarga", 1);
        FrmAcotaRecarga acota = Robolectric.buildActivity(FrmAcotaRecarga.class, e).setup().get();
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        ((RadioButton) acota.findViewById(R.id.rbGrup)).setChecked(true);
        ((CheckBox) acota.findViewById(R.id.chkVal)).setChecked(true);
        acota.findViewById(R.id.btnOK).performClick();
        Intent i = siguiente(acota);
        assertEquals("5", i.getStringExtra("Ord"));
        String cImp = imprime(i, fImp);
        assertTrue(cImp, cImp.contains("LISTADO RECARGA") && cImp.contains("Fecha :" + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertTrue(cImp, cImp.contains("REFRESCO COLA") && cImp.indexOf("REFRESCO COLA") < cImp.indexOf("ATUN EN ACEITE"));
        assertTrue(cImp, cImp.contains("TOTAL RECARGA    97,20"));
    }

    // Con desglose de lotes y agrupacion comercial (24), el resto de un lote (30 = 1 x 24 + 6) no suma al total
    @Test
    public void impresionRecargaConLotes() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 12) || '1' || substr(fcGenFun, 14)");
        of.sql("INSERT INTO TrasLinTRZ (fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlCan, fcTrzlLote) VALUES (1, 1, 1, 30, 'L1'), (1, 1, 2, 18, 'L2')");
        File fImp = impresora(of);

        Intent e = new Intent(of.contexto, FrmAcotaRecarga.class).putExtra("Recarga", 1);
        FrmAcotaRecarga acota = Robolectric.buildActivity(FrmAcotaRecarga.class, e).setup().get();
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        ((CheckBox) acota.findViewById(R.id.chkVal)).setChecked(true);
        ((CheckBox) acota.findViewById(R.id.chkTrz)).setChecked(true);
        acota.findViewById(R.id.chkAgru).performClick();
        acota.spAgru.setSelection(1);    // Comercial
        acota.findViewById(R.id.btnOK).performClick();
        Intent i = siguiente(acota);
        assertEquals("Comercial", i.getStringExtra("Agru"));
        String cImp = imprime(i, fImp);
        assertTrue(cImp, cImp.contains("L1") && cImp.contains("L2"));
        assertTrue(cImp, cImp.contains("TOTAL RECARGA    97,20"));
    }

    // Una recarga sin lineas avisa de que no hay datos, y no del fallo de la carga
    @Test
    public void impresionRecargaVacia() throws Exception {
        of.sql("DELETE FROM TrasLin");
        impresora(of);

        Intent e = new Intent(of.contexto, FrmAcotaRecarga.class).putExtra("Recarga", 1);
        FrmAcotaRecarga acota = Robolectric.buildActivity(FrmAcotaRecarga.class, e).setup().get();
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        acota.findViewById(R.id.btnOK).performClick();
        FrmStart.lshSiPDF = false;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriRecarga impri = abre(FrmImpriRecarga.class, siguiente(acota));
        hilos.runAll();
        InicioTest.responde(PedidoTest::idle, R.id.btAceptar);
        TextView tvMsj2 = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2);
        assertEquals("No existen datos en las acotaciones", tvMsj2.getText().toString());
        assertTrue(impri.isFinishing());
    }
}
