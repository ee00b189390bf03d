package jalvolix.app;

import static jalvolix.app.CatalogoTest.abre;
import static jalvolix.app.CatalogoTest.pulsaFila;
import static jalvolix.app.CatalogoTest.siguiente;
import static jalvolix.app.CatalogoTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jalvolix.oficina.ConOficina;

/** The client sheet: page 2 of sales for the client picked on the route, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ClienteFichaTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    @Before
    public void fileProviderNuevo() {
        InicioTest.rutasDeEstaPrueba();
    }

    private FrmVPVentas vp;

    /** FrmStart [Ventas]: 1001 picked on the route sheet, then the swipe to page 2. */
    static FrmVPVentas fichaDelCliente() {
        return fichaDelCliente(1);
    }

    /** The same for the client in row iFila of the route (1001, 1003, 1002). */
    static FrmVPVentas fichaDelCliente(int iFila) {
        FrmVPVentas vp = ClienteRutaTest.ventas();
        ExpandableListView ruta = vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
        ruta.expandGroup(0);
        ruta.performItemClick(null, iFila, 0);
        vp.pagerr.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return vp;
    }

    /** Presses a button of the sheet and returns the screen it starts. */
    static Intent pulsa(FrmVPVentas vp, int iBoton) {
        vp.adapter.getItem(2).getView().findViewById(iBoton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(vp).getNextStartedActivity();
    }

    private void abreFicha() {
        vp = fichaDelCliente();
    }

    private Intent pulsa(int iBoton) {
        return pulsa(vp, iBoton);
    }

    /** 1002's sheet: its delivery address (CL ALCALA) is not its fiscal one (AV DE LA PAZ). */
    @Test
    public void laFichaDelCliente() {
        vp = fichaDelCliente(3);
        assertEquals("Datos Cliente 1002/000", texto(vp, R.id.tvCod));
        assertEquals("ULTRAMARINOS PEREZ SL", texto(vp, R.id.textView1));
        assertEquals("AV/DE LA PAZ,10", texto(vp, R.id.textView6));
        Intent i = pulsa(R.id.lytlf1);
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:912222222", i.getDataString());
        // The map goes to the delivery address, with its own street type.
        assertEquals("https://www.google.es/maps/place/CL+ALCALA,45,MADRID,ES+28014", pulsa(R.id.button4).getDataString());
    }

    /** [Info] of 1002: its hours, the web-shop link sent by e-mail, then a class added to the client through the office. */
    @Test
    public void infoDelClienteEnlaceWebYClases() throws Exception {
        of.sql("INSERT INTO Clases (fcClaTipo, fcClaClase, fcClaNombre) VALUES ('CLI', 'HOSTEL  ', 'HOSTELERIA'), ('CLI', 'VIP     ', 'CLIENTE VIP')");
        of.sql("INSERT INTO VinClases (fiVClaInd, fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas) VALUES (1, 'CLI', 'HOSTEL  ', '      1002', 0)");
        vp = fichaDelCliente(3);
        FrmInfoCli info = abre(FrmInfoCli.class, pulsa(R.id.btninfo));
        assertEquals("ULTRAMARINOS PEREZ SL", texto(info, R.id.textView6));
        assertEquals("(08:30 - 14:00) / (17:30 - 20:30)", texto(info, R.id.tvHora));
        info.findViewById(R.id.btnWebPedidos).performClick();
        FrmWebPedidos web = abre(FrmWebPedidos.class, siguiente(info));
        web.findViewById(R.id.imgEmail).performClick();
        pulsaFila(web, R.id.lvOpciones, 1);
        web.findViewById(R.id.btAceptarOpcion).performClick();
        ((TextView) web.findViewById(R.id.etreceptor)).setText("bar@example.com");
        web.findViewById(R.id.btAceptar).performClick();
        Intent correo = siguiente(web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://pedidos.example/pedidos/login.aspx?autoLog=ok&cli=1002&direnv=0&page=consu",
                correo.getStringExtra(Intent.EXTRA_TEXT));

        info.findViewById(R.id.btnVerClases).performClick();
        FrmClasesCli clases = abre(FrmClasesCli.class, siguiente(info));
        assertEquals(1, ((ListView) clases.findViewById(R.id.lvClases)).getCount());
        clases.findViewById(R.id.lyAbrirClasesDisp).performClick();
        ListView disp = clases.findViewById(R.id.lvClasesDisp);
        assertEquals(1, disp.getCount());
        pulsaFila(clases, R.id.lvClasesDisp, 0);
        clases.findViewById(R.id.btnAceptar).performClick();
        CatalogoTest.esperaA(() -> of.valor("SELECT COUNT(*) FROM VinClases").equals("2"));
        assertEquals("La clase se ha agregado correctamente", texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsj1));
        assertEquals("      1002", CatalogoTest.enLaOficina(of, "SELECT fcVClaCodigo FROM VINCLASES WHERE fcVClaClase = 'VIP     '"));
    }

    /** [Riesgo]: the client's risk, and the invoice overdue past the client's days. */
    @Test
    public void riesgoConDocumentoVencido() {
        of.sql("UPDATE CLIENTES SET fiCliMaxDias = 30, fdRieSal = 84.70 WHERE fcCliCod = '      1001'");
        of.sql("UPDATE PCOB SET fcPcoFeV = strftime('%Y%m%d', 'now', '-40 days') WHERE fcPcoCod = '      1001'");
        abreFicha();
        FrmRiesgos r = abre(FrmRiesgos.class, pulsa(R.id.button2));
        assertEquals("BAR LA ESQUINA SL", texto(r, R.id.textView26));
        assertEquals(View.VISIBLE, r.findViewById(R.id.text17).getVisibility());
        r.findViewById(R.id.btnInfo).performClick();
        FrmListaPcob lista = abre(FrmListaPcob.class, siguiente(r));
        ListView docs = lista.findViewById(R.id.listView1);
        assertEquals(1, docs.getCount());
        assertEquals("40", texto(docs.getAdapter().getView(0, null, docs), R.id.tvcantidadFalt).trim());
    }

    /** [Estad.]: the articles bought, one article's movements and its lots. */
    @Test
    public void estadisticasDelCliente() {
        of.sql("INSERT INTO FICHATRZ (fcChazCli, fiChazDE, fcChazArt, fiChazPress, fcChazLote, fcChazFechaCad, fdChazAC, fcChazDia)"
                + " VALUES ('      1001', 0, '         REF001', 1, 'L2401', '31/12/2030', 48, '20240105')");
        abreFicha();
        FrmEstadisticas est = abre(FrmEstadisticas.class, pulsa(R.id.button3));
        ListView arts = est.findViewById(R.id.listView1);
        assertEquals(2, arts.getCount());
        int iRef = "         REF001".equals(((jalvolix.adapters.EstadisAdapter) arts.getAdapter()).getArt(0)) ? 0 : 1;
        pulsaFila(est, R.id.listView1, iRef);
        FrmEstadisticas2 mov = abre(FrmEstadisticas2.class, shadowOf(est).getNextStartedActivityForResult().intent);
        assertEquals(1, ((ListView) mov.findViewById(R.id.lvArt)).getCount());
        mov.findViewById(R.id.btnPlus).performClick();
        FrmEstadisticas2Det lotes = abre(FrmEstadisticas2Det.class, siguiente(mov));
        assertEquals(1, ((ListView) lotes.findViewById(R.id.lvArt)).getCount());
    }

    /** [Condiciones]: a type-12 promotion offers its tiers; all conditions asked; the client's offer listed with its dates; its article handed back. */
    @Test
    public void condicionesDelCliente() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenPlus = substr(fcGenPlus, 1, 7) || '1' || substr(fcGenPlus, 9)");
        // A promotion for every client and article, by tiers (type 12); blank classes are five spaces.
        of.sql("INSERT INTO PromExt (fiProm_p18, fcPromFecha, fcPromArticulo, fcPromCliente, fcPromTipologia, fcPromClaseArt,"
                + " fcPromClaseCli, fiPromOrden) VALUES (12, '0', '               ', '          ', '   ', '     ', '     ', 12)");
        abreFicha();
        FrmAcotaCondiCli acota = abre(FrmAcotaCondiCli.class, pulsa(R.id.Button02));
        assertEquals(View.VISIBLE, acota.findViewById(R.id.button3).getVisibility());
        acota.findViewById(R.id.btnaceptar).performClick();
        Intent i = shadowOf(acota).getNextStartedActivityForResult().intent;
        FrmCondiCli condi = abre(FrmCondiCli.class, i);
        ListView lista = condi.findViewById(R.id.lista_articulos);
        CatalogoTest.esperaA(() -> lista.getCount() > 0);
        assertEquals("01/01/2024-31/12/2099", texto(lista.getAdapter().getView(0, null, lista), R.id.tvTexto));
        pulsaFila(condi, R.id.lista_articulos, 0);
        shadowOf(acota).receiveResult(i, shadowOf(condi).getResultCode(), shadowOf(condi).getResultIntent());
        assertEquals(78, shadowOf(acota).getResultCode());
        assertEquals("         REF001", shadowOf(acota).getResultIntent().getStringExtra("art"));
    }

    /** [Condiciones]: a condition table for everyone that excludes client 1001 lists none of its lines for 1001. */
    @Test
    public void condicionExcluidaParaElCliente() throws Exception {
        of.sql("INSERT INTO CondiAsig (fiCondi_p00, fiCondiNiv) VALUES (1, 0)");
        of.sql(LINEA_TABLA1);
        // The assignment's key: no article nor article levels, then its blank client, DE and attribute slots.
        String cClave = "C" + " ".repeat(15) + "0".repeat(26) + " ".repeat(10) + "0".repeat(25) + "  0" + "0".repeat(6);
        of.sql("INSERT INTO CondiExc (fcCondiExcClave, fiCondiExcNum, fcCondiExcCodigo, fiCondiExcDE) VALUES (?, 1, '           1001', 0)", cClave);
        condicionesListadas();
        assertEquals("0", of.valor(LISTADAS_TABLA1));
    }

    /** [Condiciones]: a condition table assigned to the client's agency lists its lines. */
    @Test
    public void condicionDeLaAgenciaDelCliente() throws Exception {
        of.sql("UPDATE CLIENTES SET fiCliAgencia = 3 WHERE fcCliCod = '      1001'");
        of.sql("INSERT INTO CondiAsig (fiCondi_p00, fiCondiNiv, fiCondiAgencia) VALUES (1, 8, 3)");
        of.sql(LINEA_TABLA1);
        condicionesListadas();
        assertEquals("1", of.valor(LISTADAS_TABLA1));
    }

    /** [Condiciones]: with alphanumeric article codes, a promotion by quantity table (type 7) shows its table's tier. */
    @Test
    public void promocionPorTablaConArticulosAlfanumericos() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenPlus = substr(fcGenPlus, 1, 6) || '11' || substr(fcGenPlus, 9)");
        of.sql("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 21) || '1' || substr(fcCliVarSW, 23) WHERE fcCliCod = '      1001'");
        of.sql("INSERT INTO PromExt (fiProm_p18, fcPromFecha, fcPromArticulo, fcPromCliente, fcPromTipologia, fcPromClaseArt,"
                + " fcPromClaseCli) VALUES (7, '0', '               ', '          ', '   ', '     ', '     ')");
        // Its table, keyed by the promotion's 95 characters padded to 120: 12 units give 1.
        String cClave = " ".repeat(15) + "0".repeat(26) + " ".repeat(10) + "0".repeat(25) + "   " + "0".repeat(6) + " ".repeat(35);
        of.sql("INSERT INTO PrxTabProCan (fdPrx_p02, fdPrx_p12, fcPrx_p22, fcPrx_p23, fcPrxTClave) VALUES (12, 1, '0', '1', ?)", cClave);
        condicionesListadas();
        assertEquals("Promoción en cantidad segun Tabla|12.00+1.00", of.valor("SELECT fcTmpATxt || '|' || fcTmpATxt2 FROM TmpFichArti WHERE fcTmpATipo = 'P'"));
    }

    /** [Condiciones]: a condition line whose second period has no dates shows its error, and the client's offer is still listed. */
    @Test
    public void errorEnUnaCondicionNoPierdeLasOfertas() throws Exception {
        of.sql("INSERT INTO CondiAsig (fiCondi_p00, fiCondiNiv) VALUES (1, 0)");
        of.sql("INSERT INTO CondiLin (fiCondiLNum, fiCondiLNiv, fcCondi_p13, fcCondi_p25) VALUES (1, 0, NULL, NULL)");
        condicionesListadas();
        assertEquals("ERROR (LeeCondiones)", texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTitulo));
    }

    /** [Condiciones]: an offer excluded for the client, read after the client's offer, adds nothing of that offer again. */
    @Test
    public void ofertaExcluidaTrasOtraOferta() throws Exception {
        of.sql("INSERT INTO Ofertas (fiOfeOrd, fcOfeArt, fiOfePres, fcOfeCli, fcOfeFecha, fOfeDeFec, fOfeHaFec, fiOfe_p19, fcOfeTipolo)"
                + " VALUES (2, '         REF002', 1, '      1001', '1', '20250101', '20991231', 4, '   ')");
        // Its key: article, presentation and article levels, the client and its DE and attribute slots, tipologia and the last two.
        String cClave = "         REF002" + "0001" + "0".repeat(22) + "      1001" + "0".repeat(25) + "   " + "0".repeat(6);
        of.sql("INSERT INTO OfertasExc (fcOfeExcClave, fcOfeExcCodigo, fiOfeExcDE) VALUES (?, '           1001', 0)", "C" + cClave);
        condicionesListadas();
        assertEquals("1", of.valor("SELECT COUNT(*) FROM TmpFichArti WHERE fcTmpATipo = 'A'"));
    }

    /** Line of table 1: REF001/1, a discount (type 1) in force from 2024 to 2099 as its first period. */
    static final String LINEA_TABLA1 = "INSERT INTO CondiLin (fiCondi_p01, fcCondi_p02, fiCondi_p03, fcCondi_p12, fcCondi_p24, fcCondi_p36, fiCondiLNum,"
            + " fiCondiLNiv, fcCondiLArt, fiCondiLPrese) VALUES (0, '         REF001', 1, '20240101', '20991231', '1', 1, 0, '         REF001', 1)";
    /** How many lines of table 1 the conditions listed. */
    static final String LISTADAS_TABLA1 = "SELECT COUNT(*) FROM TmpFichArti WHERE fcTmpATxt LIKE 'TABLA(000001)%'";

    /** Opens the sheet's conditions with the bounds as they come and waits until they are listed. */
    private void condicionesListadas() throws Exception {
        abreFicha();
        FrmAcotaCondiCli acota = abre(FrmAcotaCondiCli.class, pulsa(R.id.Button02));
        acota.findViewById(R.id.btnaceptar).performClick();
        FrmCondiCli condi = abre(FrmCondiCli.class, shadowOf(acota).getNextStartedActivityForResult().intent);
        ListView lista = condi.findViewById(R.id.lista_articulos);
        CatalogoTest.esperaA(() -> lista.getCount() > 0);
    }

    /** [Foto]: the camera's picture kept in the client's albums, sent by e-mail, confirmed with its reason. */
    @Test
    public void fotoDelClientePorCorreo() throws Exception {
        File fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // As on a device: Pictures lies in the mounted external storage that the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(fotos.getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "camara.example";
        camara.activityInfo.name = "Camara";
        shadowOf(of.contexto.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        shadowOf((Application) of.contexto).grantPermissions(Manifest.permission.CAMERA);
        abreFicha();
        FrmCamara cam = abre(FrmCamara.class, pulsa(R.id.Button01));
        cam.findViewById(R.id.btnIntend).performClick();
        Intent foto = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.getAction());
        // The camera writes the picture where it was asked to.
        File[] hist = new File(fotos, "IMGCLIHIST").listFiles();
        assertEquals(1, hist.length);
        try (FileOutputStream out = new FileOutputStream(hist[0])) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cam).receiveResult(foto, Activity.RESULT_OK, null);
        File cli = new File(new File(fotos, "IMGCLI"), hist[0].getName());
        assertTrue(cli.length() > 0);
        cam.findViewById(R.id.btnEmail).performClick();
        FrmEnvioEmail correo = abre(FrmEnvioEmail.class, siguiente(cam));
        ((TextView) correo.findViewById(R.id.etreceptor)).setText("bar@example.com");
        correo.findViewById(R.id.btAceptar).performClick();
        Intent enviar = siguiente(correo).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Envio imagen cliente", enviar.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(enviar.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(hist[0].getName()));
        cam.findViewById(R.id.btnOK).performClick();
        assertTrue(new File(hist[0].getParentFile(), hist[0].getName().replace("MOTI_000", "MOTI000")).exists());
        assertTrue(new File(cli.getParentFile(), cli.getName().replace("MOTI_000", "MOTI000")).exists());
    }

    /** [Avisos] and [Web]: they need the agent's web user; a notice is written; the notes page opens with the client. */
    @Test
    public void avisosYNotasWebDelCliente() {
        abreFicha();
        assertNull(pulsa(R.id.Button8));
        assertEquals("Agente sin usuario vinculado", ShadowToast.getTextOfLatestToast());
        of.sql("INSERT INTO Usuarios (fcUsuCod, fiUsuAgente) VALUES ('AGE1', 1)");
        of.sql("UPDATE GENERAL SET fcGenVarios = substr(fcGenVarios, 1, 35) || '8080 ' || substr(fcGenVarios, 41)");
        vp.pagerr.setCurrentItem(1);
        vp.pagerr.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        FrmNotas notas = abre(FrmNotas.class, pulsa(R.id.Button8));
        notas.findViewById(R.id.btnGrabar).performClick();
        assertEquals("Escriba el texto del aviso", ShadowToast.getTextOfLatestToast());
        ((TextView) notas.findViewById(R.id.etTexto)).setText("LLAMAR ANTES DE IR");
        notas.findViewById(R.id.btnGrabar).performClick();
        assertEquals("AGE1", of.valor("SELECT fcAviUsu FROM AVISOS WHERE fcAviCli = '      1001' AND fcAviTexto = 'LLAMAR ANTES DE IR'"));
        FrmWebView web = abre(FrmWebView.class, pulsa(R.id.Button7));
        assertEquals("http://127.0.0.1:8080/notas/index.aspx?emp=001&del=00&usu=AGE1&cli=      1001&direnv=000&lic=LOC",
                shadowOf((WebView) web.findViewById(R.id.wvWeb)).getLastLoadedUrl());
    }

    /** [Datos]: the consent form as PDF by e-mail; accepting it records the consent and its audit. */
    @Test
    public void proteccionDeDatos() throws Exception {
        of.sql("INSERT INTO CLIMAIL (fcEMCod, fiEMDE, fcCli_p03) VALUES ('      1001', 0, 'bar@example.com')");
        abreFicha();
        FrmProteccionDatos pd = abre(FrmProteccionDatos.class, pulsa(R.id.btnDatos));
        InicioTest.responde(() -> pd.findViewById(R.id.imgmail).performClick(), R.id.btSi);
        File pdf = new File(of.contexto.getExternalFilesDir(null), "MiBaseDeDatos/protecciondedatos.pdf");
        CatalogoTest.esperaA(() -> "bar@example.com".equals(texto(pd, R.id.etreceptor)));
        assertTrue(pdf.length() > 0);
        pd.findViewById(R.id.btAceptar).performClick();
        Intent correo = siguiente(pd).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bar@example.com", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        InicioTest.responde(() -> pd.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        assertEquals("10", of.valor("SELECT substr(fcCliVarSW, 20, 2) FROM CLIENTES WHERE fcCliCod = '      1001'"));
        assertEquals("AUTORIZACION CLIENTE (RGPD)", of.valor("SELECT fcAudCom FROM AUDITORIA WHERE fiAudCodigo = 961"));
        assertTrue(pd.isFinishing());
    }

    /** [InfoCli] of the GRE distributor: the client's sales and gifts by month from the office, and their chart. */
    @Test
    public void ventasYRegalosEnLinea() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenVarios = '0001' || substr(fcGenVarios, 5)");
        // Sold last year: 100 in this month, 50 six months away.
        CatalogoTest.enLaOficina(of, "INSERT INTO ESTCLI (fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha, fdEstPrec, fdEstNeto) VALUES"
                + " ('      1001', 0, '         REF001', 1, strftime('%Y%m%d', 'now', 'localtime', 'start of month', '-1 year'), 1, 100),"
                + " ('      1001', 0, '         REF001', 1, strftime('%Y', 'now', 'localtime', '-1 year')"
                + " || printf('%02d', (strftime('%m', 'now', 'localtime') + 5) % 12 + 1) || '15', 1, 50)");
        // Given free (no price): 5 last year in this month, 3 this month.
        CatalogoTest.enLaOficina(of, "INSERT INTO ESTCLI (fcEstCli, fcEstArt, fiEstPre, fcEstFecha, fdEstCan) VALUES"
                + " ('      1001', '         REF002', 1, strftime('%Y%m%d', 'now', 'localtime', 'start of month', '-1 year'), 5),"
                + " ('      1001', '         REF002', 1, strftime('%Y%m%d', 'now', 'localtime', 'start of month'), 3)");
        abreFicha();
        FrmInfoVenCli info = abre(FrmInfoVenCli.class, pulsa(R.id.btnInfoCli));
        ListView meses = info.findViewById(R.id.listView1);
        CatalogoTest.esperaA(() -> meses.getAdapter() != null && meses.getCount() > 0);
        // Twelve months and the year's total; this month's row shows last year's same month.
        assertEquals(13, meses.getCount());
        int iMes = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
        View fila = meses.getAdapter().getView(iMes, null, meses);
        assertEquals("100", texto(fila, R.id.tvVenAnt));
        assertEquals("5 | 3", texto(fila, R.id.tvPrAnt) + " | " + texto(fila, R.id.tvPrAct));
        info.findViewById(R.id.lyVentas).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.lychart1).getVisibility());
    }

    /** [Consultas]: the client's consumption history, read from the office: per article, its amount. */
    @Test
    public void historicoDeConsumosEnLinea() throws Exception {
        abreFicha();
        FrmConsultasCli con = abre(FrmConsultasCli.class, pulsa(R.id.btnConsultas));
        con.findViewById(R.id.btnHisCon).performClick();
        FrmListaConsuCli lista = abre(FrmListaConsuCli.class, siguiente(con));
        ListView lv = lista.findViewById(R.id.listView1);
        CatalogoTest.esperaA(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("REFRESCO COLA 33CL", texto(fila, R.id.tvDes));
        assertEquals("Importe: 26.4\u20ac", texto(fila, R.id.tvImp));
    }

    /** The first class linked to a client while the terminal holds no class links at all is kept. */
    @Test
    public void primeraClaseDelCliente() throws Exception {
        of.sql("INSERT INTO Clases (fcClaTipo, fcClaClase, fcClaNombre) VALUES ('CLI', 'VIP     ', 'CLIENTE VIP')");
        vp = fichaDelCliente(3);
        FrmInfoCli info = abre(FrmInfoCli.class, pulsa(R.id.btninfo));
        info.findViewById(R.id.btnVerClases).performClick();
        FrmClasesCli clases = abre(FrmClasesCli.class, siguiente(info));
        clases.findViewById(R.id.lyAbrirClasesDisp).performClick();
        pulsaFila(clases, R.id.lvClasesDisp, 0);
        clases.findViewById(R.id.btnAceptar).performClick();
        CatalogoTest.esperaA(() -> "1".equals(of.valor("SELECT COUNT(*) FROM VinClases")));
    }

    /** [Datos] with the GPS setting on: a changed third-party consent is audited with the position. */
    @Test
    public void elConsentimientoDeTercerosLlevaLaPosicion() {
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("sdGPS", true).commit();
        Application app = (Application) of.contexto;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location sitio = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        sitio.setLatitude(40.5);
        sitio.setLongitude(-3.25);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, sitio);
        vp = fichaDelCliente();
        FrmProteccionDatos pd = abre(FrmProteccionDatos.class, pulsa(R.id.btnDatos));
        pd.findViewById(R.id.checkBoxProv).performClick();
        InicioTest.responde(() -> pd.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        assertEquals("40.5 -3.25", of.valor("SELECT fdAudGPSLat || ' ' || fdAudGPSLong FROM AUDITORIA WHERE fiAudCodigo = 960"));
    }

    /** [Riesgo]: the overdue invoice paid off in two collections is no longer listed. */
    @Test
    public void riesgoConDocumentoCobradoEnDosVeces() {
        of.sql("UPDATE CLIENTES SET fiCliMaxDias = 30 WHERE fcCliCod = '      1001'");
        of.sql("UPDATE PCOB SET fcPcoFeV = strftime('%Y%m%d', 'now', '-40 days') WHERE fcPcoCod = '      1001'");
        for (double dImp : new double[]{0.01, 84.69}) {
            of.sql("INSERT INTO Cobros (fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, fdCobNum, fcCobDocum, fiCobVto, fdCobCobrado)"
                    + " VALUES ('      1001', 2024, 'A', 1, 1, 15, 'Factura', 1, ?)", dImp);
        }
        abreFicha();
        FrmRiesgos r = abre(FrmRiesgos.class, pulsa(R.id.button2));
        assertEquals(View.GONE, r.findViewById(R.id.text17).getVisibility());
    }
}
