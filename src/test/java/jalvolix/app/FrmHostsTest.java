package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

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

    private static void espera(BooleanSupplier lHecho) throws InterruptedException {
        long lFin = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!lHecho.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < lFin);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SharedPreferences prefe() {
        return of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    private static Intent siguiente(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void pulsa(GridView gv, int iPos) {
        shadowOf(Looper.getMainLooper()).idle();
        gv.performItemClick(null, iPos, gv.getAdapter().getItemId(iPos));
    }

    private FrmMenuConfig menuConfig() {
        return Robolectric.buildActivity(FrmMenuConfig.class).setup().get();
    }

    // 3: la identificacion del terminal desde el menu de configuracion, sus dos paginas
    @Test
    public void identificacion() {
        prefe().edit().clear().commit();
        FrmMenuConfig menu = menuConfig();
        shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(0);
        FrmVPConfigurar vp = Robolectric.buildActivity(FrmVPConfigurar.class, siguiente(menu, FrmVPConfigurar.class)).setup().get();

        // Pagina 2: Cancelar vuelve a la primera, Aceptar graba las opciones y cierra
        vp.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) vp.findViewById(R.id.chkFirma)).setChecked(true);
        vp.findViewById(R.id.btncancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, vp.pager.getCurrentItem());
        assertFalse(prefe().getBoolean("Firma", false));

        ((EditText) vp.findViewById(R.id.etlicencia)).setText("LOC");
        ((EditText) vp.findViewById(R.id.etemisor)).setText("1");
        ((EditText) vp.findViewById(R.id.etempresa)).setText("1");
        ((EditText) vp.findViewById(R.id.etdelegacion)).setText("0");
        ((EditText) vp.findViewById(R.id.etusername)).setText("oficina");
        ((EditText) vp.findViewById(R.id.etpass)).setText("oficina");
        ((EditText) vp.findViewById(R.id.ethttp)).setText("127.0.0.1");
        ((EditText) vp.findViewById(R.id.etPuertoWS)).setText(String.valueOf(of.oficina.getPuertoSoap()));
        vp.findViewById(R.id.btnsignin).performClick();
        assertTrue(vp.isFinishing());
        assertEquals("LOC/01/001/00/127.0.0.1", prefe().getString("licencia", "") + "/" + prefe().getString("emisor", "") + "/"
                + prefe().getString("empresa", "") + "/" + prefe().getString("delegacion", "") + "/" + prefe().getString("conexion", ""));

        FrmVPConfigurar vp2 = Robolectric.buildActivity(FrmVPConfigurar.class, new Intent(of.contexto, FrmVPConfigurar.class)).setup().get();
        vp2.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) vp2.findViewById(R.id.chkFirma)).setChecked(true);
        vp2.findViewById(R.id.btnok).performClick();
        assertTrue(prefe().getBoolean("Firma", false));
        assertTrue(vp2.isFinishing());
    }

    // 4: los parametros de la aplicacion muestran los grabados; cancelar sale sin grabar. (Grabar confirma con
    // un dialogo que espera en un Looper.loop() anidado, que Robolectric no deja terminar en el hilo principal.)
    @Test
    public void parametros() {
        prefe().edit().putBoolean("impripdf", true).commit();
        FrmMenuConfig menu = menuConfig();
        shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(2);
        FrmVPParam vp = Robolectric.buildActivity(FrmVPParam.class, siguiente(menu, FrmVPParam.class)).setup().get();
        CheckBox chkPdf = vp.findViewById(R.id.chkpdf);
        assertTrue(chkPdf.isChecked());
        chkPdf.setChecked(false);
        vp.findViewById(R.id.btncancel).performClick();
        assertTrue(vp.isFinishing());
        assertTrue(prefe().getBoolean("impripdf", false));
    }

    // 23: el catalogo, de la familia a sus subfamilias, a los articulos y al carrusel del articulo
    @Test
    public void catalogo() {
        of.sql("UPDATE Articulos SET fcArtSiCata = '1'");
        Intent e = new Intent(of.contexto, FrmGridViewCata.class).putExtra("CODIGO", 0);
        FrmGridViewCata cata = Robolectric.buildActivity(FrmGridViewCata.class, e).setup().get();
        GridView familias = cata.findViewById(R.id.gridView1);
        pulsa(familias, 0);    // BEBIDAS
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, siguiente(cata, FrmSubFyArt.class)).setup().get();
        assertTrue(FrmSubFyArt.Articulo == sub);

        GridView subfamilias = sub.findViewById(R.id.gvSubfamilias);
        assertEquals(2, subfamilias.getAdapter().getCount());    // REFRESCOS y VerTodo
        pulsa(subfamilias, 0);
        GridView articulos = sub.findViewById(R.id.gvArticulos);
        assertEquals(View.VISIBLE, articulos.getVisibility());
        assertEquals(2, articulos.getAdapter().getCount());
        pulsa(articulos, 1);
        Intent i = siguiente(sub, FrmCataArti.class);
        assertEquals(1, i.getIntExtra("posicion", -1));
        FrmCataArti arti = Robolectric.buildActivity(FrmCataArti.class, i).setup().get();
        assertEquals("[REF001/001, REF002/001]", arti.ListaCodArticulos.toString());

        // Volver: de los articulos a las subfamilias, y de ahi fuera
        sub.onBackPressed();
        assertEquals(View.VISIBLE, subfamilias.getVisibility());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    // 23: por marca ("Sin Marca") y por busqueda de texto los articulos se abren en la galeria con la lista
    @Test
    public void catalogoPorMarcaYBusqueda() {
        of.sql("UPDATE Articulos SET fcArtSiCata = '1'");
        of.sql("UPDATE Articulos SET fiArtMar = 7 WHERE TRIM(fcArtCodigo) = 'CON001'");
        of.sql("INSERT INTO MARCAS (fiMarCodigo, fcMarDescripcion) VALUES (7, 'MARCA SIETE')");
        prefe().edit().putInt("OpcionVerCata", 5).commit();
        Intent e = new Intent(of.contexto, FrmGridViewCata.class).putExtra("CODIGO", 0);
        FrmGridViewCata cata = Robolectric.buildActivity(FrmGridViewCata.class, e).setup().get();
        pulsa((GridView) cata.findViewById(R.id.gridView1), 0);    // Sin Marca
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, siguiente(cata, FrmSubFyArt.class)).setup().get();
        GridView articulos = sub.findViewById(R.id.gvArticulos);
        assertEquals(2, articulos.getAdapter().getCount());
        pulsa(articulos, 1);
        Intent i = siguiente(sub, FrmArtiGaleria.class);
        assertEquals("[REF001/001, REF002/001]", i.getStringArrayListExtra("ListaCodArticulos").toString());
        assertEquals("BEBIDAS", i.getStringExtra("cNomFamilia"));
        Robolectric.buildActivity(FrmArtiGaleria.class, i).setup();

        cata.onQueryTextSubmit("atun");
        sub = Robolectric.buildActivity(FrmSubFyArt.class, siguiente(cata, FrmSubFyArt.class)).setup().get();
        articulos = sub.findViewById(R.id.gvArticulos);
        assertEquals(1, articulos.getAdapter().getCount());
        pulsa(articulos, 0);
        assertEquals("[CON001/001]", siguiente(sub, FrmArtiGaleria.class).getStringArrayListExtra("ListaCodArticulos").toString());
    }

    private FrmListaConsuCli abreLista(FrmConsultasCli consultas, int iBoton) throws InterruptedException {
        consultas.findViewById(iBoton).performClick();
        FrmListaConsuCli lista = Robolectric.buildActivity(FrmListaConsuCli.class, siguiente(consultas, FrmListaConsuCli.class)).setup().get();
        ListView lv = lista.findViewById(R.id.listView1);
        espera(() -> lv.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return lista;
    }

    // 41: los historicos de consumos y de facturas del cliente, leidos de la oficina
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

        FrmListaConsuCli consumos = abreLista(consultas, R.id.btnHisCon);
        ListView lv = consumos.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("REFRESCO COLA 33CL", ((TextView) fila.findViewById(R.id.tvDes)).getText().toString());
        assertEquals("Importe: 26.4\u20ac", ((TextView) fila.findViewById(R.id.tvImp)).getText().toString());

        FrmListaConsuCli facturas = abreLista(consultas, R.id.btnHisFac);
        lv = facturas.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("FA-15", ((TextView) fila.findViewById(R.id.tvDoc)).getText().toString());
        fila.findViewById(R.id.btnInfo).performClick();
        Intent i = siguiente(facturas, FrmListaConsuCli.class);
        assertEquals(3, i.getIntExtra("iLis", 0));
        WSHisFac oFac = i.getParcelableExtra("factura");
        assertEquals(15f, oFac.getPdNum(), 0f);
        FrmListaConsuCli lineas = Robolectric.buildActivity(FrmListaConsuCli.class, i).setup().get();
        ListView lvLin = lineas.findViewById(R.id.listView1);
        espera(() -> lvLin.getAdapter() != null);
        fila = lvLin.getAdapter().getView(0, null, lvLin);
        assertEquals("REFRESCO COLA 33CL 2.0 0.55", ((TextView) fila.findViewById(R.id.tvDescripcion)).getText() + " "
                + ((TextView) fila.findViewById(R.id.tvCantidad)).getText() + " " + ((TextView) fila.findViewById(R.id.tvPrecio)).getText());
        assertEquals("Factura FA-15  " + cHoy, ((TextView) lineas.findViewById(R.id.tvTitulo)).getText().toString());
    }

    // 41: sin servicio web el historico avisa del error de conexion
    @Test
    public void historicoSinConexion() throws Exception {
        of.oficina.para();
        Intent e = new Intent(of.contexto, FrmConsultasCli.class).putExtra("Cliente", "      1001").putExtra("DE", 0);
        FrmConsultasCli consultas = Robolectric.buildActivity(FrmConsultasCli.class, e).setup().get();
        abreLista(consultas, R.id.btnHisCon);
        assertEquals("Error de conexion", ShadowToast.getTextOfLatestToast());
    }

    // 72: la preparacion por lectura de las lineas de la recarga que pasa FrmRecarga; volver devuelve INCOMPLETA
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

    // 70: el listado de la recarga por impresora, ordenado por grupo
    @Test
    public void impresionRecarga() throws Exception {
        of.sql("UPDATE AGENTES SET fiAgeImpresora = 3");
        of.sql("UPDATE Articulos SET fiArtGru = CASE TRIM(fcArtCodigo) WHEN 'REF001' THEN 1 ELSE 2 END");
        prefe().edit().putInt("retardobt", 0).putInt("retardobtli", 0).commit();
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:70");
        shadowOf(impresora).setName("BT-PTR");
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(impresora));
        File fImp = new File(System.getProperty("java.io.tmpdir"), "impresora/00_11_22_33_44_70.prn");
        fImp.delete();

        Intent e = new Intent(of.contexto, FrmAcotaRecarga.class).putExtra("Recarga", 1);
        FrmAcotaRecarga acota = Robolectric.buildActivity(FrmAcotaRecarga.class, e).setup().get();
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        ((RadioButton) acota.findViewById(R.id.rbGrup)).setChecked(true);
        acota.findViewById(R.id.btnOK).performClick();
        Intent i = siguiente(acota, FrmImpriRecarga.class);
        assertEquals("5", i.getStringExtra("Ord"));
        FrmStart.lshSiPDF = false;    // como lo deja FrmStart.leeParametros sin "impripdf"
        // Las tareas de impresion se ejecutan a mano: al terminar, la pantalla pide confirmar el fin de la
        // impresion en un dialogo que espera en un Looper.loop() anidado, y esa respuesta no se ejecuta.
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        Robolectric.buildActivity(FrmImpriRecarga.class, i).setup();
        for (int n = 0; n < 5 && !fImp.exists(); n++) {
            hilos.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        hilos.runAll();
        String cImp = new String(lee(fImp), StandardCharsets.ISO_8859_1);
        assertTrue(cImp, cImp.contains("LISTADO RECARGA") && cImp.contains("Fecha :" + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertTrue(cImp, cImp.contains("REFRESCO COLA") && cImp.indexOf("REFRESCO COLA") < cImp.indexOf("ATUN EN ACEITE"));
    }

    private static byte[] lee(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
