package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import jalvolix.beans.AvisosWeb;
import jalvolix.beans.MdShared;
import jalvolix.oficina.ConOficina;

/**
 * Pantallas y dialogos abiertos desde sus llamadores, con la base de datos de la oficina recibida.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class FrmDialogosTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private static void espera(BooleanSupplier lHecho) throws InterruptedException {
        long lFin = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!lHecho.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < lFin);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // La clave del dia que conoce el usuario: de dd/MM/yyyy, d2 d1 M1 y3 M2
    private static String claveDelDia() {
        String f = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        return "" + f.charAt(1) + f.charAt(0) + f.charAt(3) + f.charAt(8) + f.charAt(4);
    }

    private FrmDesglosePago abreDesglose() {
        Intent i = new Intent(of.contexto, FrmDesglosePago.class).putExtra("pdPagado", 12.5f).putExtra("pdTarjeta", 12.5f)
                .putExtra("pcCliente", "      1001").putExtra("piDeCli", 0);
        return Robolectric.buildActivity(FrmDesglosePago.class, i).setup().get();
    }

    // 13/44: el cobro con tarjeta va al terminal y el desglose recibe los datos de la tarjeta
    @Test
    public void cobroConTarjetaDesdeElDesglose() throws Exception {
        of.contexto.getSharedPreferences("parametros", 0).edit().putString("DEVICE_TYPE", "TCPIP").putString("DEVICE_NAME", "TPV")
                .putString("DEVICE_IP_ADDRESS", "127.0.0.1").putInt("DEVICE_PORT", 5000).commit();
        FrmDesglosePago desglose = abreDesglose();
        desglose.findViewById(R.id.btnTarjeta).performClick();
        ShadowActivity sDesglose = shadowOf(desglose);
        espera(() -> sDesglose.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pago = sDesglose.getNextStartedActivityForResult();
        assertEquals("1250", pago.intent.getStringExtra("AMOUNT"));

        FrmPagoTarjeta tarjeta = Robolectric.buildActivity(FrmPagoTarjeta.class, pago.intent).setup().get();
        espera(tarjeta::isFinishing);
        ShadowActivity sTarjeta = shadowOf(tarjeta);
        assertEquals(Activity.RESULT_OK, sTarjeta.getResultCode());
        assertTrue(sTarjeta.getResultIntent().getStringExtra("datostarje").contains("AUT"));
        sDesglose.receiveResult(pago.intent, sTarjeta.getResultCode(), sTarjeta.getResultIntent());
        assertFalse(desglose.findViewById(R.id.ettarjeta).isEnabled());
        assertEquals("COBRO TARJETA ACEPTADO", of.valor("SELECT fcAudCom FROM AUDITORIA WHERE fiAudCodigo = 957"));
    }

    // El selector de fecha devuelve la fecha elegida al vencimiento del pagare
    @Test
    public void fechaDeVencimientoConElSelector() {
        FrmDesglosePago desglose = abreDesglose();
        desglose.findViewById(R.id.btnfecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(2030, 0, 31);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31/01/2030", ((EditText) desglose.findViewById(R.id.etFechaVto)).getText().toString());
    }

    // 8-15: Configurar pide la clave; otra clave no deja pasar, la del dia si
    @Test
    public void claveDeUtilitarios() {
        FrmUtilitarios util = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
        util.findViewById(R.id.btnconfig).performClick();
        Dialog clave = ShadowDialog.getLatestDialog();
        ((EditText) clave.findViewById(R.id.etClave)).setText("00000");
        assertEquals(View.GONE, clave.findViewById(R.id.btnaceptar).getVisibility());
        clave.findViewById(R.id.btncancelar).performClick();
        assertFalse(clave.isShowing());
        assertNull(shadowOf(util).getNextStartedActivity());

        util.findViewById(R.id.btnconfig).performClick();
        clave = ShadowDialog.getLatestDialog();
        ((EditText) clave.findViewById(R.id.etClave)).setText(claveDelDia());
        clave.findViewById(R.id.btnaceptar).performClick();
        assertEquals(FrmVPConfigurar.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());
    }

    // 69: anular una recarga pide la clave y luego confirmacion
    @Test
    public void anularRecargaConLaClave() {
        of.sql("UPDATE AGENTES SET fcAgeVarWS = ?", "000000000000000000000001000000000000000000000000000000000000");
        FrmIniRecarga ini = Robolectric.buildActivity(FrmIniRecarga.class).setup().get();
        ((Spinner) ini.findViewById(R.id.spinner2)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ini.findViewById(R.id.button3).performClick();
        Dialog clave = ShadowDialog.getLatestDialog();
        ((EditText) clave.findViewById(R.id.etClave)).setText(claveDelDia());
        clave.findViewById(R.id.btnaceptar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        assertNull(of.valor("SELECT fiTrasNum FROM TRASCAB"));
    }

    // FrmStart [Ventas], el cliente 1001 elegido en el rutero
    private FrmVPVentas abreVentas() {
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        start.findViewById(R.id.Ventas).performClick();
        FrmVPVentas vp = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ExpandableListView ruta = vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
        ruta.expandGroup(0);
        ruta.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return vp;
    }

    // 38: desde la ficha del cliente, un aviso nuevo y la pagina web de avisos
    @Test
    public void avisosYWebDelCliente() {
        of.sql("INSERT INTO Usuarios (fcUsuCod, fiUsuAgente) VALUES ('ANA', 1)");
        FrmVPVentas vp = abreVentas();
        vp.pagerr.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View ficha = vp.adapter.getItem(2).getView();
        ficha.findViewById(R.id.Button8).performClick();
        FrmNotas notas = Robolectric.buildActivity(FrmNotas.class, shadowOf(vp).getNextStartedActivity()).setup().get();
        ((EditText) notas.findViewById(R.id.etTexto)).setText("Cobrar la factura pendiente");
        notas.findViewById(R.id.chkAviso).performClick();
        notas.findViewById(R.id.btnGrabar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notas).getResultCode());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1ANA      1001",
                of.valor("SELECT fcAviFecha || fcSiAviso || fcAviUsu || fcAviCli FROM AVISOS WHERE fcAviTexto = 'Cobrar la factura pendiente'"));

        ficha.findViewById(R.id.Button7).performClick();
        Intent i = shadowOf(vp).getNextStartedActivity();
        FrmWebView web = Robolectric.buildActivity(FrmWebView.class, i).setup().get();
        String cUrl = shadowOf((WebView) web.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertEquals(i.getStringExtra("Direccion"), cUrl);
        assertTrue(cUrl.contains("/notas/index.aspx?") && cUrl.contains("&usu=ANA&cli=      1001&"));
    }

    // Un aviso ya grabado se modifica desde la lista de avisos, que se relee al volver
    @Test
    public void modificarAvisoDesdeLaLista() {
        of.sql("INSERT INTO AVISOS VALUES (1, 'ANA', '      1001', 0, '20300131', '0', 'Cobrar la factura pendiente', 0)");
        Intent a = new Intent(of.contexto, FrmAvisosWeb.class).putExtra("Cliente", "      1001");
        FrmAvisosWeb avisos = Robolectric.buildActivity(FrmAvisosWeb.class, a).setup().get();
        ListView lv = avisos.findViewById(R.id.lvlineas);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowActivity.IntentForResult edita = shadowOf(avisos).getNextStartedActivityForResult();
        FrmNotas notas = Robolectric.buildActivity(FrmNotas.class, edita.intent).setup().get();
        assertEquals("31/01/2030", ((EditText) notas.findViewById(R.id.etFecha)).getText().toString());
        ((EditText) notas.findViewById(R.id.etTexto)).setText("Factura cobrada");
        notas.findViewById(R.id.btnGrabar).performClick();
        shadowOf(avisos).receiveResult(edita.intent, shadowOf(notas).getResultCode(), null);
        assertEquals("Factura cobrada", ((AvisosWeb) lv.getAdapter().getItem(0)).getFcAviTexto());
        assertEquals("1", of.valor("SELECT COUNT(*) FROM AVISOS"));
    }

    // 29: el menu Quincenar del rutero guarda en GENERAL que quincenas se visitan
    @Test
    public void quincenarDesdeElRutero() {
        FrmVPVentas vp = abreVentas();
        vp.adapter.getItem(0).onOptionsItemSelected(new RoboMenuItem(2));
        ShadowActivity.IntentForResult q = shadowOf(vp).getNextStartedActivityForResult();
        FrmQuincenar quincenar = Robolectric.buildActivity(FrmQuincenar.class, q.intent).setup().get();
        quincenar.findViewById(R.id.chkPar).performClick();
        quincenar.findViewById(R.id.btnAceptar).performClick();
        assertEquals(888, shadowOf(quincenar).getResultCode());
        shadowOf(vp).receiveResult(q.intent, 888, null);
        assertEquals("10", of.valor("SELECT substr(fcGenVarios, 10, 2) FROM GENERAL"));
    }

    // 24: el video de una ficha tecnica se abre en el reproductor
    @Test
    public void videoDeLaFichaTecnica() {
        String cArt = MdShared.LPAD("REF001", 15);
        of.sql("INSERT INTO ARTTEC VALUES (1, ?, 1, 1, 1, 1, '1', 'montaje.mp4')", cArt);
        Intent l = new Intent(of.contexto, FrmListaArtTec.class).putExtra("Art", cArt).putExtra("Div", 1).putExtra("Fam", 1).putExtra("Subf", 1);
        FrmListaArtTec lista = Robolectric.buildActivity(FrmListaArtTec.class, l).setup().get();
        ListView lv = lista.findViewById(R.id.lvArtTec);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.imagen).performClick();
        Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
        FrmVideoPlayer video = Robolectric.buildActivity(FrmVideoPlayer.class, i).setup().get();
        assertEquals(new File(MdShared.FormaPathIMG(lista), "montaje.mp4").getPath(),
                shadowOf((VideoView) video.findViewById(R.id.vvVideo)).getVideoPath());
    }

    // 25: el email del destinatario se elige entre los clientes
    @Test
    public void emailDelCliente() {
        of.sql("INSERT INTO CLIMAIL VALUES ('', '      1002', 0, 'perez@example.com')");
        Intent i = new Intent(of.contexto, FrmImpriFichaCata.class).putExtra("tvCodPres", "REF001").putExtra("tvDes", "REFRESCO COLA 33CL");
        FrmImpriFichaCata ficha = Robolectric.buildActivity(FrmImpriFichaCata.class, i).setup().get();
        ficha.findViewById(R.id.btnBuscarEmail).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvClientes);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertEquals("perez@example.com", ((EditText) ficha.findViewById(R.id.etreceptor)).getText().toString());
    }

    // 52: una linea de envases se corrige en el dialogo y se valora
    @Test
    public void lineaDeEnvases() {
        of.sql("INSERT INTO TMPENVASE (fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvSwDep, fdEnvVenta, fdEnvPreci, fdEnvFianza) "
                + "VALUES (1, ?, 1, 'CAJA PLASTICO', '1', 3, 1.5, 0.5)", MdShared.LPAD("CAJA01", 15));
        Intent i = new Intent(of.contexto, FrmEnvases.class).putExtra("Accion", "Recarga").putExtra("Recarga", 1);
        FrmEnvases env = Robolectric.buildActivity(FrmEnvases.class, i).setup().get();
        ListView lv = env.findViewById(R.id.lvlineasPed);
        lv.performItemClick(null, 0, 0);
        Dialog envase = ShadowDialog.getLatestDialog();
        ((EditText) envase.findViewById(R.id.etVen)).setText("2");
        ((EditText) envase.findViewById(R.id.etDep)).setText("1");
        envase.findViewById(R.id.btnaceptar).performClick();
        assertFalse(envase.isShowing());
        assertEquals("1.0/2.0/3.5", of.valor("SELECT fdEnvDepo || '/' || fdEnvVenta || '/' || fdEnvImpo FROM TMPENVASE"));
    }
}
