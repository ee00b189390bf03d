package jalvolix.app;

import static jalvolix.app.CatalogoTest.abre;
import static jalvolix.app.CatalogoTest.esperaA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jalvolix.oficina.ConOficina;

/** Client maintenance, from the buttons of the sales page (FrmVentas). */
@RunWith(RobolectricTestRunner.class)
public class ClienteAltaTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    @Before
    public void fileProviderNuevo() throws Exception {
        new CatalogoTest().fileProviderNuevo();
    }

    private FrmVPVentas vp;

    /** FrmStart [Ventas], client 1001 picked on the route; a button of page 1 and the screen it starts. */
    private Intent pulsa(int iBoton) {
        if (vp == null) {
            vp = ClienteFichaTest.fichaDelCliente();
        }
        vp.adapter.getItem(1).getView().findViewById(iBoton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(vp).getNextStartedActivity();
    }

    static void escribe(android.app.Activity a, int iId, String cTexto) {
        ((TextView) a.findViewById(iId)).setText(cTexto);
    }

    static String aviso() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A new client created in the office on line: its code comes back and it is kept in CLIENTES. */
    @Test
    public void altaDeClienteEnLinea() throws Exception {
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("tieneWS", true).commit();
        of.sql("UPDATE AGENTES SET fcAgeVarWS = substr(fcAgeVarWS, 1, 13) || '1' || substr(fcAgeVarWS, 15)");
        of.sql("UPDATE GENERAL SET fcGenVar2 = substr(fcGenVar2, 1, 40) || '1' || substr(fcGenVar2, 42)");
        FrmNuevoCli alta = abre(FrmNuevoCli.class, pulsa(R.id.btnNuevoCli));
        alta.findViewById(R.id.btnaceptar).performClick();
        assertEquals("Nombre fiscal obligatorio", aviso());
        // A wrong control letter: the office gets the corrected tax id.
        rellenaYAcepta(alta, "12345678A");
        esperaA(() -> "KIOSKO LUNA".equals(of.valor("SELECT fcCliNomFis FROM CLIENTES WHERE fcCliCod = '      1004'")));
        assertEquals("      1004", CatalogoTest.enLaOficina(of, "SELECT fcCliCod FROM CLIENTES WHERE fcCliCif = '12345678Z'"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertTrue(alta.isFinishing());
        assertTrue(shadowOf(alta).getResultIntent().getBooleanExtra("ONLINECLI", false));
    }

    /** With a web service but an agent whose WS flags stop short of the online-save one, the new client is kept on the terminal. */
    @Test
    public void altaConIndicadoresCortosSeGuardaEnElTerminal() {
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("tieneWS", true).commit();
        of.sql("UPDATE AGENTES SET fcAgeVarWS = '0000000000'");
        FrmNuevoCli alta = abre(FrmNuevoCli.class, pulsa(R.id.btnNuevoCli));
        rellenaYAcepta(alta, "87654321X");
        assertEquals("KIOSKO LUNA|87654321X", of.valor("SELECT fcNCliNomFis || '|' || fcNCliCif FROM NUEVOCLI"));
    }

    /** The new client's form filled in for KIOSKO LUNA with tax id cCif, and Aceptar pressed. */
    private static void rellenaYAcepta(FrmNuevoCli alta, String cCif) {
        escribe(alta, R.id.etNomF, "KIOSKO LUNA");
        escribe(alta, R.id.etCif, cCif);
        escribe(alta, R.id.etDir, "LUNA");
        escribe(alta, R.id.etCodpo, "28005");
        escribe(alta, R.id.etPob, "MADRID");
        alta.findViewById(R.id.btnaceptar).performClick();
    }

    /** The tax id check button: the tax part of the answer as FrmMensaje shows it. */
    private static String compruebaCif(FrmNuevoCli alta) throws Exception {
        // Past the location permission request the screen made when it opened.
        while (shadowOf(alta).getNextStartedActivity() != null) {
        }
        alta.findViewById(R.id.btnwebservice).performClick();
        esperaA(() -> shadowOf(alta).peekNextStartedActivity() != null);
        return CatalogoTest.texto(abre(FrmMensaje.class, shadowOf(alta).getNextStartedActivity()), R.id.tv1);
    }

    /**
     * A new client: the tax id is required and checked, also on line with its check button; the one the
     * office already has is kept on the terminal.
     */
    @Test
    public void reglasDelAltaDeCliente() throws Exception {
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("tieneWS", true).commit();
        of.sql("UPDATE AGENTES SET fcAgeVarWS = substr(fcAgeVarWS, 1, 9) || '1' || substr(fcAgeVarWS, 11, 3) || '1' || substr(fcAgeVarWS, 15)");
        of.sql("UPDATE GENERAL SET fcGenVar2 = substr(fcGenVar2, 1, 40) || '1' || substr(fcGenVar2, 42)");
        CatalogoTest.enLaOficina(of, "INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fcCliNomFis, fcCliCif) VALUES (9, '      1009', 'OTRO BAR', '87654321X')");
        FrmNuevoCli alta = abre(FrmNuevoCli.class, pulsa(R.id.btnNuevoCli));
        escribe(alta, R.id.etNomF, "KIOSKO LUNA");
        escribe(alta, R.id.etDir, "LUNA");
        escribe(alta, R.id.etCodpo, "28005");
        escribe(alta, R.id.etPob, "MADRID");
        alta.findViewById(R.id.btnaceptar).performClick();
        assertEquals("Cif obligatorio", aviso());
        escribe(alta, R.id.etCif, "B12345670");
        alta.findViewById(R.id.btnaceptar).performClick();
        // The check digit of B1234567 is 4.
        assertEquals("Cif erróneo", aviso());
        // Refused and cleared; the check button asks the office, which answers it unknown.
        escribe(alta, R.id.etCif, "B12345670");
        assertEquals("NO IDENTIFICADO\n B12345670", compruebaCif(alta));
        // 1001's: the seller is asked, and declines.
        escribe(alta, R.id.etCif, "B11111119");
        InicioTest.responde(() -> alta.findViewById(R.id.btnaceptar).performClick(), R.id.btNo);
        assertEquals("0", of.valor("SELECT COUNT(*) FROM NUEVOCLI"));
        // Known only to the office: refused on line, then kept on the terminal.
        escribe(alta, R.id.etCif, "87654321X");
        assertEquals("IDENTIFICADO\n 87654321X\n KIOSKO LUNA", compruebaCif(alta));
        alta.findViewById(R.id.btnaceptar).performClick();
        esperaA(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1) != null
                && CatalogoTest.texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsj1).startsWith("ALTA NO PERMITIDA"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertEquals("KIOSKO LUNA|87654321X", of.valor("SELECT fcNCliNomFis || '|' || fcNCliCif FROM NUEVOCLI"));
        assertTrue(alta.isFinishing());
        assertEquals("KIOSKO LUNA", shadowOf(alta).getResultIntent().getStringExtra("nomf"));
    }

    /** With the replacement motive (997) first in the list, a new client opens on it and is kept on the terminal with it. */
    @Test
    public void altaConElMotivoDeSustitucion() {
        of.sql("INSERT INTO MOTISITU (fiMtvCod, fcMtvNombre, fcMtvTipo) VALUES (997, 'SUSTITUYE A OTRO', '1')");
        FrmNuevoCli alta = abre(FrmNuevoCli.class, pulsa(R.id.btnNuevoCli));
        rellenaYAcepta(alta, "87654321X");
        assertEquals("KIOSKO LUNA|997|", of.valor("SELECT fcNCliNomFis || '|' || fcNCliMotivo || '|' || TRIM(fcNCliCodBaja) FROM NUEVOCLI"));
    }

    /** A new client of an order that replaces 1003 (motive 997), found with the search and saved again: the row it adds still replaces 1003. */
    @Test
    public void sustitucionBuscadaYGuardadaDeNuevo() {
        of.sql("INSERT INTO MOTISITU (fiMtvCod, fcMtvNombre, fcMtvTipo) VALUES (997, 'SUSTITUYE A OTRO', '1')");
        of.sql("INSERT INTO NUEVOCLI (fiNCli_Ind, fcNCliPed, fcNCliNomFis, fcNCliCif, fiNCliRegFis, fiNCliTarifa, fcNCliDom, fcNCliCodPos, fcNCliPob,"
                + " fcNCliMotivo, fcNCliCodBaja) VALUES (1, 'A000001', 'KIOSKO LUNA', '87654321X', 1, 1, 'LUNA', '28005', 'MADRID', '997', '      1003')");
        FrmNuevoCli alta = abre(FrmNuevoCli.class, pulsa(R.id.btnNuevoCli));
        alta.findViewById(R.id.btnbuscar).performClick();
        // Past the location permission request the screen made when it opened.
        Intent i = shadowOf(alta).getNextStartedActivityForResult().intent;
        while (i.getComponent() == null) {
            i = shadowOf(alta).getNextStartedActivityForResult().intent;
        }
        FrmConsuNuevoCli consu = abre(FrmConsuNuevoCli.class, i);
        CatalogoTest.pulsaFila(consu, R.id.lvBusquedaCli, 0);
        shadowOf(alta).receiveResult(i, shadowOf(consu).getResultCode(), shadowOf(consu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        alta.findViewById(R.id.btnaceptar).performClick();
        assertEquals("2|KIOSKO LUNA|1003", of.valor("SELECT fiNCli_Ind || '|' || fcNCliNomFis || '|' || TRIM(fcNCliCodBaja) FROM NUEVOCLI ORDER BY fiNCli_Ind DESC"));
    }

    /** The client deactivated with a new fiscal name: the change waits in CLIMODF, audited. */
    @Test
    public void modificarYDesactivarCliente() {
        FrmCliModf modf = abre(FrmCliModf.class, pulsa(R.id.btnModCli));
        assertEquals("BAR LA ESQUINA SL", CatalogoTest.texto(modf, R.id.etNomF));
        escribe(modf, R.id.etNomF, "BAR LA ESQUINA NUEVA SL");
        ((android.widget.Spinner) modf.findViewById(R.id.spEstado)).setSelection(1);
        // Only a warning: 1001 still owes an invoice.
        assertEquals("Tiene Pendiente De Cobro", aviso());
        InicioTest.responde(() -> modf.findViewById(R.id.btnaceptar).performClick(), R.id.btAceptar);
        assertEquals("BAR LA ESQUINA NUEVA SL|0", of.valor("SELECT fcMCliNomFis || '|' || fcMCliSitu FROM CLIMODF WHERE fcMCliCod = '      1001'"));
        assertEquals("DESACTIVA CLIENTE", of.valor("SELECT fcAudCom FROM AUDITORIA WHERE fiAudCodigo = 971"));
        assertTrue(modf.isFinishing());
    }

    /** Client search: all listed, narrowed while typing; the one picked goes back to sales. */
    @Test
    public void buscarCliente() throws Exception {
        FrmConsuCli con = abre(FrmConsuCli.class, pulsa(R.id.btnbuscar));
        ListView lista = con.findViewById(R.id.lvBusquedaCli);
        esperaA(() -> lista.getCount() == 3);
        escribe(con, R.id.etbusqueda, "PEREZ");
        esperaA(() -> lista.getCount() == 1);
        CatalogoTest.pulsaFila(con, R.id.lvBusquedaCli, 0);
        assertTrue(con.isFinishing());
        assertEquals("1002", shadowOf(con).getResultIntent().getStringExtra("codigo").trim());
    }

    /** A code typed with several delivery addresses, searched by "starts with": only that client's addresses are listed. */
    @Test
    public void buscarClientePorCodigoEmpieza() {
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("clicomienza", true).commit();
        of.sql("INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliSitu)"
                + " VALUES (4, '      1002', 1, 'ULTRAMARINOS PEREZ SL', 'PEREZ ALMACEN', '1')");
        vp = ClienteFichaTest.fichaDelCliente();
        escribe(vp, R.id.etCodigo, "1002");
        escribe(vp, R.id.etDE, "");
        FrmConsuCli con = abre(FrmConsuCli.class, pulsa(R.id.btnOK));
        ListView lista = con.findViewById(R.id.lvBusquedaCli);
        assertEquals(2, lista.getCount());
    }

    /** Client search: each client shows its delivery address, or its own address when it has no delivery record. */
    @Test
    public void buscarClienteMuestraSuDireccion() throws Exception {
        of.sql("DELETE FROM ENTREGA WHERE fcETCod = '      1003'");
        FrmConsuCli con = abre(FrmConsuCli.class, pulsa(R.id.btnbuscar));
        ListView lista = con.findViewById(R.id.lvBusquedaCli);
        esperaA(() -> lista.getCount() == 3);
        StringBuilder cDirs = new StringBuilder();
        for (int n = 0; n < 3; n++) cDirs.append(CatalogoTest.texto(lista.getAdapter().getView(n, null, lista), R.id.tvcif)).append('|');
        assertEquals("CL/DEL SOL ,3|PZ/MAYOR ,1|CL/ALCALA ,45|", cDirs.toString());
    }

    /** A crate left at the client: picked among the containers, counted, kept as the client's deposit. */
    @Test
    public void depositoDeEnvases() {
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt)"
                + " VALUES (9, '          CAJA1', 1, 'CAJA DE PLASTICO', 'CAJA', '4')");
        FrmDepoCli depo = abre(FrmDepoCli.class, pulsa(R.id.btnDepositos));
        depo.findViewById(R.id.btninsertar).performClick();
        Intent i = shadowOf(depo).getNextStartedActivityForResult().intent;
        FrmDepoCliConsuArt envases = abre(FrmDepoCliConsuArt.class, i);
        assertEquals(1, ((ListView) envases.findViewById(R.id.listView1)).getCount());
        CatalogoTest.pulsaFila(envases, R.id.listView1, 0);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.etCan)).setText("12");
        d.findViewById(R.id.btSi).performClick();
        assertEquals("Cantidad superior a 9", aviso());
        ((TextView) d.findViewById(R.id.etCan)).setText("5");
        d.findViewById(R.id.btSi).performClick();
        shadowOf(depo).receiveResult(i, shadowOf(envases).getResultCode(), shadowOf(envases).getResultIntent());
        assertEquals("5", of.valor("SELECT CAST(fdDepCan AS INTEGER) FROM DepoCli WHERE fcDepCli = '      1001' AND TRIM(fcDepArt) = 'CAJA1'"));
        assertEquals(1, ((ListView) depo.findViewById(R.id.listView1)).getCount());
    }

    /** The client's pending survey: question 1 must be answered; the answer is kept and the survey done. */
    @Test
    public void encuestaDelCliente() {
        of.sql("INSERT INTO EncuestasPreg (fiEncPCodigo, fcEncPNombre, fiEncPNumNivel, fcEncPPreg1, fiEncPNumResPreg1,"
                + " fiEncPTipoResPreg1, fcEncPPreg1Resp1, fcEncPPreg1Resp2) VALUES (5, 'SERVICIO', 1, '¿Llega a su hora?', 2, 1, 'SI', 'NO')");
        of.sql("INSERT INTO EncuestasResp (fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, fiEncRActualizada)"
                + " VALUES (5, 'SERVICIO', 1, '      1001', 0, 0)");
        Intent i = pulsa(R.id.btnEncuestas);
        FrmEncuestasCli lista = abre(FrmEncuestasCli.class, i);
        CatalogoTest.pulsaFila(lista, R.id.lvlineas, 0);
        Intent e = shadowOf(lista).getNextStartedActivityForResult().intent;
        FrmEncuesta enc = abre(FrmEncuesta.class, e);
        enc.findViewById(R.id.btnOK).performClick();
        assertEquals("No ha contestado a la pregunta 1", aviso());
        ((android.widget.Spinner) enc.findViewById(R.id.sp1r1)).setSelection(2);
        enc.findViewById(R.id.btnOK).performClick();
        assertEquals("NO|1", of.valor("SELECT fcEncRPreg1Resp1 || '|' || fiEncRActualizada FROM EncuestasResp WHERE fiEncRCodigo = 5"));
        shadowOf(lista).receiveResult(e, shadowOf(enc).getResultCode(), null);
        // Nothing left to answer: the list closes.
        assertTrue(lista.isFinishing());
    }

    /** The equipment lent to the client; the client's photos, one sent by e-mail. */
    @Test
    public void mediosYGaleriaDelCliente() throws Exception {
        of.sql("INSERT INTO MEDIOS (fiMc_Ind, fcMcCli, fiMcDE, fcMcCod, fcMcMode, fcMcNom) VALUES (1, '      1001', 0, 'NEV01', 'FR-200', 'NEVERA')");
        FrmMedios medios = abre(FrmMedios.class, pulsa(R.id.btnMedios));
        assertEquals(1, ((ListView) medios.findViewById(R.id.listView1)).getCount());

        File fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(fotos.getParentFile().toPath());
        File album = new File(fotos, "IMGCLI");
        album.mkdirs();
        File foto = new File(album, "NEWCLI1001000001001LOC20240101_120000_MOTI000_AG_001_EM_01_1.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(foto)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        FrmGaleriaCli galeria = abre(FrmGaleriaCli.class, pulsa(R.id.btnGaleria));
        galeria.findViewById(R.id.btnEmail).performClick();
        FrmEnvioEmail correo = abre(FrmEnvioEmail.class, CatalogoTest.siguiente(galeria));
        escribe(correo, R.id.etreceptor, "bar@example.com");
        correo.findViewById(R.id.btAceptar).performClick();
        Intent enviar = CatalogoTest.siguiente(correo).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(enviar.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(foto.getName()));
    }

    /** The open circulation delivery note long-pressed in its list goes into the client's document. */
    @Test
    public void albaranDeCirculacion() {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 17) || '1' || substr(fcGenFun, 19)");
        of.sql("INSERT INTO ALBCIRCAB (fiAbc_Ind, fcAbcCod, fiAbcEje, fiAbcTermi, fdAbcNumero, fcAbcAbierta, fiAbcVehi, fcAbcFecha, fdAbcKM)"
                + " VALUES (1, 'AC7', 2024, 1, 7, '1', 1, '01/01/2024', 0)");
        Intent i = pulsa(R.id.btnAlbCir);
        FrmConsAlbCir alb = abre(FrmConsAlbCir.class, i);
        ListView lista = alb.findViewById(R.id.listView1);
        assertEquals(1, lista.getCount());
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        assertTrue(alb.isFinishing());
        shadowOf(vp).receiveResult(i, shadowOf(alb).getResultCode(), shadowOf(alb).getResultIntent());
        pulsa(R.id.btnLineas);
        assertEquals("AC7", of.valor("SELECT fcHR FROM PedidosCab WHERE fcPedido = ''"));
    }

    /** A stored afternoon closing time padded with spaces keeps its minutes when the client is saved. */
    @Test
    public void horaDeCierreConEspacios() {
        of.sql("UPDATE CLIENTES SET fcCliTCier = '1930  ' WHERE fcCliCod = '      1001'");
        FrmCliModf modf = abre(FrmCliModf.class, pulsa(R.id.btnModCli));
        InicioTest.responde(() -> modf.findViewById(R.id.btnaceptar).performClick(), R.id.btAceptar);
        assertEquals("1930", of.valor("SELECT fcMCliTCier FROM CLIMODF WHERE fcMCliCod = '      1001'"));
    }

    /** A company tax id whose control digit 0 is written as the letter J is accepted on the new client. */
    @Test
    public void cifDeEntidadConLetraJ() {
        FrmNuevoCli alta = abre(FrmNuevoCli.class, pulsa(R.id.btnNuevoCli));
        escribe(alta, R.id.etNomF, "KIOSKO LUNA");
        escribe(alta, R.id.etCif, "S2800004J");
        alta.findViewById(R.id.btnaceptar).performClick();
        assertEquals("S2800004J", CatalogoTest.texto(alta, R.id.etCif));
    }
}
