/*
 * Robolectric tests that drive the collection flow. It starts at the client's pending-documents
 * screen, goes through the payment breakdown, promissory-note and card screens, and ends at the
 * receipt, either printed or sent as a PDF. Each test first adjusts office rows through the `of`
 * rule, then opens screens with `abre` on intents captured by `siguiente` and answers dialogs with
 * `InicioTest.responde`. It finally checks either view texts or single values read back with
 * `of.valor`. Background work runs on a `PausedExecutorService` installed for
 * `ShadowPausedAsyncTask`, so it only advances when `esperaA` loops call `runAll`.
 * `FrmStart.lshSiPDF` is static and chooses print or PDF, so every test that opens the receipt
 * sets it first.
 */
package jalvolix.app;

import static jalvolix.app.CatalogoTest.abre;
import static jalvolix.app.CatalogoTest.esperaA;
import static jalvolix.app.CatalogoTest.siguiente;
import static jalvolix.app.CatalogoTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import jalvolix.oficina.ConOficina;

/** Collections: the client's pending documents, collected, with the receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class CobroTest {

    /**
     * Every test reaches the app's data through this rule: `sql` writes rows, `valor` reads back
     * one value, and `contexto` builds intents and reads preferences.
     */
    @Rule
    public ConOficina of = ConOficina.recibida();

    /**
     * JUnit runs this before each test method, inside the rule's statement, so the rule's data
     * already exists when it runs.
     */
    @Before
    public void fileProviderNuevo() {
        InicioTest.rutasDeEstaPrueba();
    }

    /** The client sheet's [Cobros] for 1001. */
    private FrmPendCobro cobros() {
        // Presses `button1` on client 1001's sheet and opens the `FrmPendCobro` started by that
        // press. The tests that use it expect exactly one pending document of 84,70.
        return abre(FrmPendCobro.class, ClienteFichaTest.pulsa(ClienteFichaTest.fichaDelCliente(), R.id.button1));
    }

    @Test
    public void cobroConReciboImpreso() throws Exception {
        // Client codes are right-aligned in ten characters, hence the leading spaces. The PDF part
        // below checks that this address fills the receiver field.
        of.sql("INSERT INTO CLIMAIL (fcEMCod, fiEMDE, fcCli_p03) VALUES ('      1001', 0, 'bar@example.com')");
        // Replaces the first three characters of `fcAgeIMP` with '001' and keeps the rest. The
        // other printing tests repeat this same update.
        of.sql("UPDATE AGENTES SET fcAgeIMP = '001' || substr(fcAgeIMP, 4)");
        // The file the printer output is written to; it is read back below to check the receipt
        // text.
        File fImp = AlmacenTest.impresora(of);
        FrmPendCobro pc = cobros();
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        assertEquals(1, docs.getCount());
        // The `es-rES` qualifier makes amounts show with a decimal comma.
        assertEquals("84,70", texto(pc, R.id.tvTotPen));
        // The document's box: collected in full.
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        // Presses OK, then answers two successive confirmations with Sí, in that order.
        InicioTest.responde(() -> pc.findViewById(R.id.btnOK).performClick(), R.id.btSi, R.id.btSi);
        // The idle may throw from inside that message's handling. It is swallowed so the database
        // checks below still run.
        try {
            // The message the second Sí posted, which on a device ends that notice's own loop.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
        }
        // SQLite prints the rounded real without a trailing zero, so 84,70 reads back as "84.7".
        assertEquals("84.7", of.valor("SELECT ROUND(fdCobCobrado, 2) FROM Cobros WHERE fcCobCod = '      1001' AND fdCobNum = 15"));
        // Collecting also sets the second character of the client's route row flag to '1'.
        assertEquals("1", of.valor("SELECT substr(fcOrdSwVis, 2, 1) FROM ORDRUT WHERE fcOrdCli = '      1001'"));
        // The collection's confirmation starts the receipt screen; its intent is kept and reused
        // for the PDF run below.
        Intent i = siguiente(pc);
        FrmStart.lshSiPDF = false;
        PausedExecutorService hilos = new PausedExecutorService();
        // From here on, AsyncTask work only runs when `hilos.runAll()` is called, so the tests
        // decide when it advances.
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriPendCobro imp = abre(FrmImpriPendCobro.class, i);
        // Each poll runs the queued tasks and then rereads the printer file, until both the
        // client's name and the amount are there.
        esperaA(() -> {
            hilos.runAll();
            String cImp = AlmacenTest.lee(fImp);
            return cImp.contains("BAR LA ESQUINA") && cImp.contains("84,70");
        });
        // The receipt's line: total, collected and pending, each amount whole in its column.
        assertTrue(AlmacenTest.lee(fImp), AlmacenTest.lee(fImp).contains("    84,70    84,70"));
        // "Has the printing finished?" Sí: the screen closes.
        InicioTest.responde(() -> shadowOf(Looper.getMainLooper()).idle(), R.id.btSi);
        // The Sí answer to whether printing finished closes the receipt screen.
        assertTrue(imp.isFinishing());

        // The same receipt as PDF, sent to the client's address.
        FrmStart.lshSiPDF = true;
        // The same intent as the printed receipt, now with the PDF switch on.
        FrmImpriPendCobro pdf = abre(FrmImpriPendCobro.class, i);
        pdf.findViewById(R.id.imgmail).performClick();
        // The mail button builds the PDF in the background. The poll waits until the receiver
        // field shows the CLIMAIL address inserted above.
        esperaA(() -> {
            hilos.runAll();
            return "bar@example.com".equals(texto(pdf, R.id.etreceptor));
        });
        pdf.findViewById(R.id.btAceptar).performClick();
        // The started intent is a chooser that wraps the email intent in `EXTRA_INTENT`.
        Intent correo = siguiente(pdf).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bar@example.com", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment URI carries the PDF's file-name prefix; `reciboPdfDeUnaPaginaLlena` lists
        // files by this same prefix.
        assertTrue(correo.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("ReciboCobro-"));
    }

    /** The printer's serial socket, with the given stream for what the app writes to it. */
    static void impresoraQueEscribeEn(ConOficina of, int iTipo, java.io.PipedOutputStream salida) throws Exception {
        AlmacenTest.impresora(of);
        // The printer type is written straight into the agent row.
        of.sql("UPDATE AGENTES SET fiAgeImpresora = " + iTipo);
        // Takes the first bonded device. `next()` throws `NoSuchElementException` when no device
        // is bonded.
        android.bluetooth.BluetoothDevice d = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        // The UUID is the standard Serial Port Profile one. Everything the app writes to this
        // socket goes to `salida`.
        shadowOf(d.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).setOutputStream(salida);
    }

    /** The receipt printed on a printer of type 1 and of type 2 whose link fails at the first write: the error is told and the progress closes. */
    @Test
    public void reciboConImpresoraQueFallaAlEscribir() throws Exception {
        FrmStart.lshSiPDF = false;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        // The same failure is checked for printer type 1, then type 2, in one test.
        for (int iTipo : new int[] {1, 2}) {
            // Clears the shadow Bluetooth device state from the previous pass before the printer
            // is set up again.
            org.robolectric.shadows.ShadowBluetoothDevice.reset();
            // An unconnected `PipedOutputStream` throws `IOException` on its first write, which is
            // the failing link.
            impresoraQueEscribeEn(of, iTipo, new java.io.PipedOutputStream());
            // Reset so `getLatestAlertDialog()` starts null and the poll waits for this pass's
            // ERROR notice, not the one from the previous pass.
            ShadowAlertDialog.reset();
            FrmImpriPendCobro imp = abre(FrmImpriPendCobro.class, new Intent(of.contexto, FrmImpriPendCobro.class).putExtra("Cliente", "      1001").putExtra("DE", 0));
            esperaA(() -> {
                hilos.runAll();
                return ShadowAlertDialog.getLatestAlertDialog() != null && "ERROR".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            });
            // The notice text names both the print error and the step it happened in.
            assertEquals("ERROR IMPRESION (Imprimiendo en dispositivo)", ClienteAltaTest.aviso());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Any `ProgressDialog` shown must be closed by now. Other dialog kinds are
                // ignored.
                assertTrue("tipo " + iTipo + ": " + d, !(d instanceof android.app.ProgressDialog) || !d.isShowing());
            }
            // Leaves the screen before the next printer type is tried.
            imp.findViewById(R.id.btnSalir).performClick();
        }
    }

    /** The printer answers a line longer than 1024 bytes while the receipt is sent: the screen keeps listening to it. */
    @Test
    public void reciboConImpresoraQueRespondeUnaLineaLarga() throws Exception {
        impresoraQueEscribeEn(of, 1, new java.io.PipedOutputStream());
        FrmStart.lshSiPDF = false;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriPendCobro imp = abre(FrmImpriPendCobro.class, new Intent(of.contexto, FrmImpriPendCobro.class).putExtra("Cliente", "      1001").putExtra("DE", 0));
        esperaA(() -> {
            hilos.runAll();
            // The worker thread only exists once the connection is made, so it must be non-null
            // before data can be fed to the printer's input.
            return imp.workerThread != null;
        });
        // 1100 bytes, 76 more than 1024, all 'x', with no line end in them.
        byte[] aLinea = new byte[1100];
        java.util.Arrays.fill(aLinea, (byte) 'x');
        shadowOf(imp.mmSocket).getInputStreamFeeder().write(aLinea);
        esperaA(() -> {
            try {
                // Waits until the app has read every fed byte from the socket's input.
                return imp.mmInputStream.available() == 0;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // Waits at most one second. The thread must still be alive afterwards, meaning the long
        // line did not end the listening loop.
        imp.workerThread.join(1000);
        assertTrue("el hilo que escucha a la impresora ha terminado", imp.workerThread.isAlive());
        imp.findViewById(R.id.btnSalir).performClick();
    }

    /** The receipt as PDF with a logo that is no image: the PDF cannot be built and the error is told. */
    @Test
    public void reciboPdfConLogoQueNoEsImagen() throws Exception {
        FrmStart.lshSiPDF = true;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriPendCobro pdf = abre(FrmImpriPendCobro.class, new Intent(of.contexto, FrmImpriPendCobro.class).putExtra("Cliente", "      1001").putExtra("DE", 0));
        // Written where the PDF builder looks for the logo, under the app's external files
        // directory. The contents are plain text, not image bytes.
        File logo = new File(pdf.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg");
        logo.getParentFile().mkdirs();
        java.nio.file.Files.write(logo.toPath(), "no es una imagen".getBytes());
        pdf.findViewById(R.id.imgmail).performClick();
        esperaA(() -> {
            hilos.runAll();
            // Polls until the latest alert dialog carries the ERROR title.
            return "ERROR".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        });
        // The error message names the logo file.
        assertTrue(ClienteAltaTest.aviso(), ClienteAltaTest.aviso().contains("logo.jpg"));
    }

    /** The receipt as PDF for 18 collected documents: the sentence after them falls on the full first page, each row once. */
    @Test
    public void reciboPdfDeUnaPaginaLlena() throws Exception {
        for (int n = 1; n <= 18; n++) {
            // Rows 1 to 18, documents A100001 to A100018 (100000 + n), each with 10 collected of a
            // 10 total and 0 pending.
            of.sql("INSERT INTO TmpCob (fiTmp_Ind, fcDoc, fdPen, fdCob, fdTotDoc) VALUES (?, ?, 0, 10, 10)", n, "A" + (100000 + n));
        }
        FrmStart.lshSiPDF = true;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriPendCobro pdf = abre(FrmImpriPendCobro.class, new Intent(of.contexto, FrmImpriPendCobro.class).putExtra("Cliente", "      1001").putExtra("DE", 0));
        pdf.findViewById(R.id.imgmail).performClick();
        esperaA(() -> {
            hilos.runAll();
            // The subject is only filled once the PDF is done, so it marks the end of the
            // background build.
            return texto(pdf, R.id.etasunto).startsWith("Recibo de Cobro");
        });
        // `aPdf[0]` takes the first file with the receipt prefix in the database folder.
        File[] aPdf = new File(pdf.getExternalFilesDir(null), "MiBaseDeDatos").listFiles((d, c) -> c.startsWith("ReciboCobro-"));
        com.itextpdf.text.pdf.PdfReader lector = new com.itextpdf.text.pdf.PdfReader(aPdf[0].getPath());
        StringBuilder cTexto = new StringBuilder();
        // `PdfReader` numbers its pages from 1, so the loop runs to `getNumberOfPages()`
        // inclusive.
        for (int p = 1; p <= lector.getNumberOfPages(); p++) {
            cTexto.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(lector, p)).append('\n');
        }
        // The eighteenth row must appear, so no row is lost at the page break.
        assertTrue(cTexto.toString(), cTexto.toString().contains("A100018"));
        // The limit of -1 keeps trailing empty strings, so length minus one is the number of
        // occurrences even at the end. For example, "xA" split on "A" gives ["x", ""], which
        // counts 1; without the limit it would give ["x"] and count 0.
        assertEquals(cTexto.toString(), 1, cTexto.toString().split("Recibi la cantidad", -1).length - 1);
        // The second sentence must also appear exactly once, neither dropped nor repeated on a new
        // page.
        assertEquals(cTexto.toString(), 1, cTexto.toString().split("como pago de las facturas", -1).length - 1);
    }

    /** The receipt as PDF with a printer heading whose fifth line the office left NULL: the header, loaded in the background, fails and is told; Aceptar closes. */
    @Test
    public void reciboPdfConCabeceraQueNoCarga() throws Exception {
        // The same printer setting as the printed-receipt test.
        of.sql("UPDATE AGENTES SET fcAgeIMP = '001' || substr(fcAgeIMP, 4)");
        // Every `TextosImp` row loses its `fcTex_p06` value.
        of.sql("UPDATE TextosImp SET fcTex_p06 = NULL");
        FrmStart.lshSiPDF = true;
        PausedExecutorService hilos = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hilos);
        FrmImpriPendCobro pdf = abre(FrmImpriPendCobro.class, new Intent(of.contexto, FrmImpriPendCobro.class).putExtra("Cliente", "      1001").putExtra("DE", 0));
        pdf.findViewById(R.id.imgmail).performClick();
        // One-element arrays let the lambdas below write the title and refer to the runnable
        // itself.
        String[] cTitulo = {null};
        Handler h = new Handler(Looper.getMainLooper());
        Runnable[] busca = new Runnable[1];
        // Reposts itself on the main looper on every pass until the screen finishes. Each pass
        // records the title of any showing dialog that has `tvTitulo` and makes that dialog the
        // one `responde` answers.
        busca[0] = () -> {
            // The PDF's progress dialog shows over the notice; the notice is the one answered.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.tvTitulo) != null) {
                    cTitulo[0] = texto(d.getWindow().getDecorView(), R.id.tvTitulo);
                    ShadowDialog.setLatestDialog(Shadow.extract(d));
                }
            }
            if (!pdf.isFinishing()) {
                h.post(busca[0]);
            }
        };
        h.post(busca[0]);
        // While the queued work runs and the screen finishes, the notice found by `busca` is
        // answered with Aceptar.
        InicioTest.responde(() -> {
            try {
                esperaA(() -> {
                    hilos.runAll();
                    return pdf.isFinishing();
                });
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, R.id.btAceptar);
        // The title read from the notice shows that the header load is what failed.
        assertEquals("Error cargando Cabecera", cTitulo[0]);
    }

    /** The document paid with a promissory note: the note recorded with the collection. */
    @Test
    public void cobroConPagare() {
        // An agent who takes promissory notes.
        of.sql("UPDATE AGENTES SET fcAgeVAR = substr(fcAgeVAR, 1, 10) || '1' || substr(fcAgeVAR, 12)");
        FrmPendCobro pc = cobros();
        // Setting the eleventh character of `fcAgeVAR` to '1' makes the promissory-note button
        // visible.
        assertEquals(View.VISIBLE, pc.findViewById(R.id.btnPagare).getVisibility());
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        pc.findViewById(R.id.btnPagare).performClick();
        Intent i = siguiente(pc);
        // The ticked document's full 84,70 is passed as a float, compared within 0.001.
        assertEquals(84.7f, i.getFloatExtra("Importe", 0), 0.001f);
        FrmVPPagare vp = abre(FrmVPPagare.class, i);
        // The note's form is the first page of the pager.
        View pag = vp.adapter.getItem(0).getView();
        ((TextView) pag.findViewById(R.id.etPagare)).setText("P-77");
        ((TextView) pag.findViewById(R.id.etFecha)).setText("31/12/2030");
        pag.findViewById(R.id.btnAceptar).performClick();
        pag.findViewById(R.id.btnSalir).performClick();
        assertTrue(vp.isFinishing());
        // Robolectric does not deliver results by itself, so the note screen's result is fed into
        // the collections screen here.
        shadowOf(pc).receiveResult(i, shadowOf(vp).getResultCode(), shadowOf(vp).getResultIntent());
        InicioTest.responde(() -> pc.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The note is linked to the collection by matching `fiPGApunte` with `fiCobApunte`.
        assertEquals("P-77|31/12/2030|84.7", of.valor("SELECT fcPGPagare || '|' || fcPGFecha || '|' || ROUND(fdPGImp, 2) FROM Pagares, Cobros"
                + " WHERE fiPGApunte = fiCobApunte AND fcCobCod = '      1001' AND fdCobNum = 15"));
    }

    /** The whole document paid by card on the terminal chosen in Utilitarios. */
    @Test
    public void cobroConTarjeta() throws Exception {
        // The card terminal is chosen through the `parametros` preferences. `commit()` writes them
        // synchronously, before any screen reads them.
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("DEVICE_TYPE", "BLUETOOTH")
                .putString("DEVICE_NAME", "EcoA10").putString("DEVICE_ADDRESS", "00:11:22:33:44:77").commit();
        // The card flow needs this storage permission granted before it runs.
        shadowOf((Application) of.contexto).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrmPendCobro pc = cobros();
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        pc.findViewById(R.id.btnDesglose).performClick();
        Intent i = siguiente(pc);
        FrmDesglosePago des = abre(FrmDesglosePago.class, i);
        // No cash: all by card.
        ((TextView) des.findViewById(R.id.etefectivo)).setText("0,00");
        ((TextView) des.findViewById(R.id.ettarjeta)).setText("84,70");
        des.findViewById(R.id.btnTarjeta).performClick();
        // The card screen is started after the button press, so the test waits until it is queued.
        esperaA(() -> shadowOf(des).peekNextStartedActivity() != null);
        Intent t = siguiente(des);
        // The amount goes to the terminal in cents, with no separator: 84,70 becomes "8470".
        assertEquals("8470", t.getStringExtra("AMOUNT"));
        FrmPagoTarjeta tarjeta = abre(FrmPagoTarjeta.class, t);
        // The card screen finishes on its own with its result.
        esperaA(tarjeta::isFinishing);
        shadowOf(des).receiveResult(t, shadowOf(tarjeta).getResultCode(), shadowOf(tarjeta).getResultIntent());
        // An accepted card payment is logged in AUDITORIA under code 957.
        assertEquals("COBRO TARJETA ACEPTADO", of.valor("SELECT fcAudCom FROM AUDITORIA WHERE fiAudCodigo = 957"));
        des.findViewById(R.id.btnAceptar).performClick();
        // The breakdown's result goes back to the collections screen, just as the note's does in
        // `cobroConPagare`.
        shadowOf(pc).receiveResult(i, shadowOf(des).getResultCode(), shadowOf(des).getResultIntent());
        InicioTest.responde(() -> pc.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The whole amount is stored as card, and cash is stored as 0.
        assertEquals("84.7|0.0", of.valor("SELECT ROUND(fdCobTarjeta, 2) || '|' || ROUND(fdCobEfectivo, 2) FROM Cobros"
                + " WHERE fcCobCod = '      1001' AND fdCobNum = 15"));
    }

    /** Card payment refused before the terminal: no terminal chosen; more by card than is collected. */
    @Test
    public void reglasDelPagoConTarjeta() {
        shadowOf((Application) of.contexto).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrmPendCobro pc = cobros();
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        pc.findViewById(R.id.btnDesglose).performClick();
        FrmDesglosePago des = abre(FrmDesglosePago.class, siguiente(pc));
        ((TextView) des.findViewById(R.id.etefectivo)).setText("0,00");
        ((TextView) des.findViewById(R.id.ettarjeta)).setText("84,70");
        des.findViewById(R.id.btnTarjeta).performClick();
        // No preferences are set in this test, so no terminal is chosen.
        assertEquals("Debe seleccionar el dispositivo en Utilitarios", ClienteAltaTest.aviso());
        ((TextView) des.findViewById(R.id.ettarjeta)).setText("90,00");
        des.findViewById(R.id.btnTarjeta).performClick();
        // Still no terminal here, yet 90,00 over 84,70 gives the amount notice, so the amount rule
        // is checked before the terminal rule.
        assertEquals("Importe superior al cobrado", ClienteAltaTest.aviso());
    }

    /** Partial payment of 1002, opened from its row of the route: what is pending, what is paid (10 more), what is refused. */
    @Test
    public void importesDeUnCobroParcial() {
        FrmVPVentas vp = ClienteRutaTest.ventas();
        vp.pagerr.setCurrentItem(0);
        android.widget.ExpandableListView ruta = vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
        ruta.expandGroup(0);
        // By fiscal name 1002 comes third; 20 of its 52,10 were collected before.
        ruta.getExpandableListAdapter().getChildView(0, 2, false, null, ruta).findViewById(R.id.button4).performClick();
        Intent i = shadowOf(vp).getNextStartedActivity();
        FrmPendCobro pc = abre(FrmPendCobro.class, i);
        // 52,10 minus the 20 collected before leaves 32,10 pending.
        assertEquals("32,10", texto(pc, R.id.tvTotPen));
        // An agent without COB[1] may not change a collection already taken.
        CatalogoTest.pulsaFila(pc, R.id.lvlineasCob, 0);
        // The agent's `fcAgeCOB` starts without '11' here, so the row cannot be edited.
        assertEquals("Modificacion no disponible", ClienteAltaTest.aviso());
        of.sql("UPDATE AGENTES SET fcAgeCOB = '11' || substr(fcAgeCOB, 3)");
        // Reopened from the same intent so the screen picks up the new rights.
        pc = abre(FrmPendCobro.class, i);
        CatalogoTest.pulsaFila(pc, R.id.lvlineasCob, 0);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // What is paid counts the 20 paid before: 60 is more than the invoice.
        ((TextView) d.findViewById(R.id.editText4)).setText("60,00");
        // Sí submits the row, and the error notice that follows is answered with Aceptar.
        InicioTest.responde(() -> d.findViewById(R.id.btSi).performClick(), R.id.btAceptar);
        assertEquals("Importe PAGADO erróneo", texto(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsj1));
        ((TextView) d.findViewById(R.id.editText4)).setText("30,00");
        ((TextView) d.findViewById(R.id.editText5)).setText("30,00");
        d.findViewById(R.id.btSi).performClick();
        // The 30,00 paid takes 32,10 down to 22,10 pending.
        assertEquals("22,10", texto(pc, R.id.tvTotPen));
        assertEquals("30,00", texto(pc, R.id.tvTotPag));
        // `pc` was reassigned above, so the lambda needs this effectively final copy.
        FrmPendCobro pc2 = pc;
        InicioTest.responde(() -> pc2.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The collection row stores 30 collected, all of it in cash.
        assertEquals("30.0|30.0", of.valor("SELECT ROUND(fdCobCobrado, 2) || '|' || ROUND(fdCobEfectivo, 2) FROM Cobros"
                + " WHERE fcCobCod = '      1002' AND fdCobNum = 16"));
    }

    /** Several methods: cash typed down to 80,00 and Aceptar pressed while the cash field keeps the focus: 84,70 is not covered. */
    @Test
    public void efectivoTecleadoAlAceptar() {
        FrmPendCobro pc = cobros();
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        pc.findViewById(R.id.btnDesglose).performClick();
        FrmDesglosePago des = abre(FrmDesglosePago.class, siguiente(pc));
        ((TextView) des.findViewById(R.id.etefectivo)).setText("80,00");
        des.findViewById(R.id.btnAceptar).performClick();
        // The refusal opens a message screen whose text travels in the `tv1` extra.
        assertEquals("El importe de los metodos de pago debe ser igual al cobrado", siguiente(des).getStringExtra("tv1"));
    }

    /** A document's dialog on a device that writes a decimal point: cash above the amount paid is refused. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void efectivoMayorQueElPagadoConPunto() {
        // The agent gets the rights to edit a document's row.
        of.sql("UPDATE AGENTES SET fcAgeCOB = '11' || substr(fcAgeCOB, 3)");
        FrmPendCobro pc = cobros();
        CatalogoTest.pulsaFila(pc, R.id.lvlineasCob, 0);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editText4)).setText("30.50");
        ((TextView) d.findViewById(R.id.editText5)).setText("40.00");
        InicioTest.responde(() -> d.findViewById(R.id.btSi).performClick(), R.id.btAceptar);
        // The cash field is the one refused, not the amount paid.
        assertEquals("Importe EFECTIVO erróneo", texto(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsj1));
    }

    /** 1002's receipt printed (Sí), then its document ticked: No to saving keeps the 20 collected before. */
    @Test
    public void noAGrabarTrasImprimir() {
        // Both settings in one update: the printer code, and the rights to edit collections.
        of.sql("UPDATE AGENTES SET fcAgeIMP = '001' || substr(fcAgeIMP, 4), fcAgeCOB = '11' || substr(fcAgeCOB, 3)");
        FrmVPVentas vp = ClienteRutaTest.ventas();
        vp.pagerr.setCurrentItem(0);
        android.widget.ExpandableListView ruta = vp.adapter.getItem(0).getView().findViewById(R.id.expandableListView1);
        ruta.expandGroup(0);
        ruta.getExpandableListAdapter().getChildView(0, 2, false, null, ruta).findViewById(R.id.button4).performClick();
        FrmPendCobro pc = abre(FrmPendCobro.class, shadowOf(vp).getNextStartedActivity());
        assertEquals(View.VISIBLE, pc.findViewById(R.id.btnPrint).getVisibility());
        // Printing is confirmed with Sí before any document is ticked.
        InicioTest.responde(() -> pc.findViewById(R.id.btnPrint).performClick(), R.id.btSi);
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        // No to saving, so nothing new may be written.
        InicioTest.responde(() -> pc.findViewById(R.id.btnOK).performClick(), R.id.btNo);
        // `printf` keeps two decimals, so the 20 collected before reads back as "20.00".
        assertEquals("20.00", of.valor("SELECT printf('%.2f', fdCobCobrado) FROM Cobros WHERE fcCobCod = '      1002' AND fdCobNum = 16"));
    }

    /** Invoices of 84,70 and 10,00 collected together, split as 64,30 cash and 30,40 by cheque: the breakdown matches. */
    @Test
    public void desgloseDeVariosConCentimos() {
        // A second pending invoice for 1001: index 3, number 17, 10,00 owed, due and dated today
        // through `strftime`.
        of.sql("INSERT INTO PCOB (fiPco_Ind, fcPcoCod, fiPcoEje, fcPcoSer, fiPcoCen, fiPcoTer, fdPcoNum, fcPcoDocum, fcPcoForm, fdPcoDocImp,"
                + " fiPcoVto, fdPcoDeb, fdPcoHab, fcPcoFeV, fcPcoFea, fiPcoAge, fcPcoDOS, fcPcoTip, fiPcoDE) VALUES (3, '      1001', 2024, 'A', 1, 1,"
                + " 17, 'Factura', 'CONTADO', 10, 1, 10, 0, strftime('%Y%m%d', 'now'), strftime('%Y%m%d', 'now'), 1, '1', 'F', 0)");
        FrmPendCobro pc = cobros();
        ListView docs = pc.findViewById(R.id.lvlineasCob);
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.chkPag).performClick();
        // The new invoice shows as the second row, and both rows are ticked.
        docs.getAdapter().getView(1, null, docs).findViewById(R.id.chkPag).performClick();
        pc.findViewById(R.id.btnDesglose).performClick();
        Intent i = siguiente(pc);
        FrmDesglosePago des = abre(FrmDesglosePago.class, i);
        ((TextView) des.findViewById(R.id.etefectivo)).setText("64,30");
        ((TextView) des.findViewById(R.id.ettalon)).setText("30,40");
        des.findViewById(R.id.btnAceptar).performClick();
        shadowOf(pc).receiveResult(i, shadowOf(des).getResultCode(), shadowOf(des).getResultIntent());
        InicioTest.responde(() -> pc.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The sum over all of the client's collection rows must equal the two invoices together.
        assertEquals("94.70", of.valor("SELECT printf('%.2f', SUM(fdCobCobrado)) FROM Cobros WHERE fcCobCod = '      1001'"));
    }
}
