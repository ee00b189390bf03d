/*
 * Robolectric tests that drive the truck warehouse screens against the office database that the
 * ConOficina rule supplies, and assert the database rows, dialog texts, printer files,
 * spreadsheets, PDFs and started Intents that result. Each screen is built from the Intent that
 * the previous screen started (abre), starting at FrmStart's menu (menu, opcion). Lines are typed
 * on entry pages with linea. Every action that blocks on dialogs runs through responde, where a
 * watcher thread presses the next listed button on each new dialog. The tests share the main
 * looper, ShadowDialog's latest dialog, the "parametros" preferences and the static
 * FrmStart.lshSiPDF flag, and they rely on preparaLaOficina having normalised the data first.
 */
package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpINV;
import jalvolix.oficina.ConOficina;
import jalvolix.uti.DialogoClaveActi;

/**
 * The truck warehouse's tasks from FrmStart's menu "Almacen Camión", with the office's database received,
 * then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmacenTest {

    /**
     * MAC address of the simulated printer: impresora pairs a shadow device at this address and
     * returns a .prn file named after it with colons turned into underscores, for example
     * 00_11_22_33_44_66.prn.
     */
    private static final String IMPRESORA = "00:11:22:33:44:66";

    /**
     * A fresh office and terminal database for each test; of.sql writes to it, with optional bound
     * parameters, and of.valor reads one value back as a String.
     */
    @Rule
    public ConOficina of = ConOficina.recibida();

    /**
     * The office's articles with codes right-aligned in 15 as the app reads them, stock in the first
     * accounting, a warehouse, and an agent that may reload, modify and annul reloads.
     */
    @Before
    public void preparaLaOficina() throws Exception {
        // Runs AsyncTask work on the calling thread, so a task's results are in the database
        // before the next assertion reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the first test's folders in a static cache.
        InicioTest.rutasDeEstaPrueba();
        // The substr trick left-pads to 15: fifteen spaces plus the trimmed code, keeping the last
        // 15 characters, so 'REF001' becomes nine spaces followed by REF001. Every article is also
        // given fiArtSituacion 1.
        of.sql("UPDATE Articulos SET fiArtSituacion = 1, fcArtCodigo = substr('               ' || TRIM(fcArtCodigo), -15)");
        // The same padding for the stock rows, and fcAlmDOS set to '0' on each of them, which is
        // the value that existencia filters on.
        of.sql("UPDATE Almacen SET fcAlmDOS = '0', fcAlmCod = substr('               ' || TRIM(fcAlmCod), -15)");
        // Pads the reload lines' article codes as well, so they still match the padded Articulos
        // and Almacen codes.
        of.sql("UPDATE TrasLin SET fcTralArti = substr('               ' || TRIM(fcTralArti), -15)");
        // Names warehouse 1, which a new reload records in fiTrasAlmaD; reglasDeLaRecarga
        // renumbers it to 0 to get the "Almacen erróneo" refusal.
        of.sql("INSERT INTO NOMALMACENES (fiNalAlmacen, fcNalNombre) VALUES (1, 'CENTRAL')");
        // The agent's permission strings. reglasDeLaRecarga zeroes fcAgeVarWS and gets the modify
        // and annul refusals, so the nonzero value set here is what lets the other reload tests
        // through.
        of.sql("UPDATE AGENTES SET fcAgeREC = '1000000000', fcAgeVAR = '000000000100000000000000000010', fcAgeVarWS = '000000000000000000000011000000'");
    }

    // A new reload, its line written with its stock and audit, closed without printing
    @Test
    public void recargaNueva() throws Exception {
        // Position 0 of the reload list is the new reload, which is why button1 reads "Nueva
        // Recarga".
        FrmIniRecarga ini = iniRecarga(0);
        assertEquals("Nueva Recarga", texto(ini, R.id.button1));
        ini.findViewById(R.id.button1).performClick();
        // abre builds FrmVPRecarga from the Intent that ini started; its adapter's page 0 is the
        // entry page used below.
        FrmVPRecarga vp = abre(ini, FrmVPRecarga.class);
        Fragment reca = vp.adapter.getItem(0);
        // The received reload is number 1, so the question offers number 2; linea answers it with
        // Yes.
        assertEquals("[¿Iniciamos recarga (2)?]", linea(reca, "REF001", "12", R.id.btSi).toString());
        assertEquals("1", of.valor("SELECT fiTrasAlmaD FROM TrasCab WHERE fiTrasNum = 2"));
        assertEquals("12", of.valor("SELECT fdTralCan FROM TrasLin WHERE fiTralNum = 2 AND TRIM(fcTralArti) = 'REF001'"));
        // 252 is the stock after the 12 units are added, so it was 240 before; the 235 in
        // regularizacion is that same 240 less 5.
        assertEquals("252", existencia("REF001"));
        // The audit row with code 990 carries the reload's number in its comment.
        assertEquals("Recarga 2", of.valor("SELECT fcAudCom FROM AUDITORIA WHERE fiAudCodigo = 990"));
        // Cancel on the entry page closes the reload: Yes to finishing and No to printing, so
        // nothing is printed and the screen ends.
        assertEquals("[¿Confirma finalizar recarga (2)?, ¿Confirma Imprimir recarga (2)?]",
                responde(() -> vista(reca, R.id.btnCancelar).performClick(), R.id.btSi, R.id.btNo).toString());
        assertTrue(vp.isFinishing());
    }

    // Annulling a reload is behind the key (a wrong one is refused); its stock goes back
    @Test
    public void anulaRecargaTrasLaClave() throws Exception {
        // Position 1 of the list is the received reload 1.
        FrmIniRecarga ini = iniRecarga(1);
        ini.findViewById(R.id.button3).performClick();
        // button3 shows the key dialog; the latest dialog is cast to DialogoClaveActi to reach its
        // field and its listener.
        DialogoClaveActi clave = (DialogoClaveActi) ShadowDialog.getLatestDialog();
        ((TextView) clave.findViewById(R.id.etClave)).setText("0");
        // With the wrong key "0" typed, the accept button stays hidden, so the key is then given
        // through the listener directly.
        assertEquals(View.GONE, clave.findViewById(R.id.btnaceptar).getVisibility());
        // finDialogoKK(true) stands for a correct key and leads to the one Yes/No question about
        // annulling.
        assertEquals("[¿Anulamos Recarga (001)?]", responde(() -> clave.myListener.finDialogoKK(true), R.id.btSi).toString());
        // The database held only reload 1, so annulling it leaves TrasCab and TrasLin both empty.
        assertEquals("0", of.valor("SELECT COUNT(*) FROM TrasCab"));
        assertEquals("0", of.valor("SELECT COUNT(*) FROM TrasLin"));
        // The annulment takes the reload's units back out of stock for both of its articles.
        assertEquals("192", existencia("REF001"));
        assertEquals("12", existencia("CON001"));
        // Only the new-reload entry remains in the list once reload 1 is gone.
        assertEquals(1, ((Spinner) ini.findViewById(R.id.spinner2)).getCount());
    }

    // The packaging of the received reload, settled on FrmEnvases and kept when it is closed
    @Test
    public void envasesDeLaRecarga() throws Exception {
        // Sets the GENERAL flag string that this test's packaging path runs under; the string is
        // replaced whole, not edited.
        of.sql("UPDATE GENERAL SET fcGenPlus = '100000000000000000000000000000'");
        // A packaging article, ENV001, with its code padded to 15 by MdShared.LPAD so that it
        // matches the normalised codes.
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fiArtSituacion) VALUES (4, ?, 1, 'CAJA PLASTICO', 1)", MdShared.LPAD("ENV001", 15));
        // Every line of the received reload is marked prepared and carries 1 of ENV001 as its
        // packaging.
        of.sql("UPDATE TrasLin SET fcTralPreparada = '1', fcTralEnvComCod = ?, fiTralEnvComPrs = 1, fdTralEnvComCan = 1", MdShared.LPAD("ENV001", 15));
        FrmVPRecarga vp = recargaRealizada();
        // Menu item 2 of the reload screen opens FrmEnvases.
        assertTrue(shadowOf(vp).clickMenuItem(2));
        FrmEnvases env = abre(vp, FrmEnvases.class);
        ListView lv = env.findViewById(R.id.lvlineasPed);
        assertEquals(1, lv.getCount());
        shadowOf(lv).performItemClick(0);
        Dialog d = ShadowDialog.getLatestDialog();
        // The regex drops a trailing decimal separator and its zeros, so "4.00" and "4,00" both
        // compare as "4".
        assertEquals("4", ((TextView) d.findViewById(R.id.etEnt)).getText().toString().replaceAll("[.,]0*$", ""));
        ((TextView) d.findViewById(R.id.etRec)).setText("1");
        ((TextView) d.findViewById(R.id.etVen)).setText("3");
        // Entered 4, returned 1 and sold 3 are accepted for the single packaging row.
        d.findViewById(R.id.btnaceptar).performClick();
        // Closes the reload with Yes to finishing and No to printing, which is when the packaging
        // row is written.
        responde(() -> vista(vp.adapter.getItem(0), R.id.btnCancelar).performClick(), R.id.btSi, R.id.btNo);
        // TrasEnv keeps entered, returned and sold; replace(".0", "") strips the real-column
        // formatting, so "4.0|1.0|3.0" becomes "4|1|3".
        assertEquals("4|1|3", of.valor("SELECT fdTravEnt || '|' || fdTravRec || '|' || fdTravVenta FROM TrasEnv WHERE fiTravNum = 1 AND TRIM(fcTravArt) = 'ENV001'")
                .replace(".0", ""));
    }

    // A weighed article's line counts its consumption packaging by its units, on FrmEnvases and when the reload is closed
    @Test
    public void envasesDeConsumoDeUnPesado() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenPlus = '100000000000000000000000000000'");
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fiArtSituacion) VALUES (4, ?, 1, 'BANDEJA', 1)", MdShared.LPAD("ENV001", 15));
        of.sql("UPDATE TrasLin SET fcTralPreparada = '1'");
        of.sql("UPDATE TrasLin SET fcTralTipArt = '2', fdTralCan = 7.5, fcTralEnvCsmCod = ?, fiTralEnvCsmPrs = 1, fdTralEnvCsmCan = 1 WHERE fiTralLin = 2", MdShared.LPAD("ENV001", 15));
        FrmVPRecarga vp = recargaRealizada();
        assertTrue(shadowOf(vp).clickMenuItem(2));
        // FrmEnvases opened from menu item 2, as in envasesDeLaRecarga; only its list is needed
        // here.
        ListView lv = abre(vp, FrmEnvases.class).findViewById(R.id.lvlineasPed);
        assertEquals(1, lv.getCount());
        shadowOf(lv).performItemClick(0);
        Dialog d = ShadowDialog.getLatestDialog();
        // The entered count shown for the packaging row before it is accepted unchanged.
        assertEquals("24", ((TextView) d.findViewById(R.id.etEnt)).getText().toString().replaceAll("[.,]0*$", ""));
        d.findViewById(R.id.btnaceptar).performClick();
        responde(() -> vista(vp.adapter.getItem(0), R.id.btnCancelar).performClick(), R.id.btSi, R.id.btNo);
        // CAST to INTEGER so the real column reads "24" whatever its decimal formatting.
        assertEquals("24", of.valor("SELECT CAST(fdTravEnt AS INTEGER) FROM TrasEnv WHERE fiTravNum = 1 AND TRIM(fcTravArt) = 'ENV001'"));
    }

    // The received reload listed on screen (its printout is FrmHostsTest's)
    @Test
    public void listadoRecargaEnPantalla() throws Exception {
        FrmIniRecarga ini = iniRecarga(1);
        // button2 opens the listing's bounds screen, FrmAcotaRecarga.
        ini.findViewById(R.id.button2).performClick();
        FrmAcotaRecarga acota = abre(ini, FrmAcotaRecarga.class);
        // The screen destination; the listing opens after the single confirmation.
        marca(acota, R.id.rbPantalla);
        assertEquals("[¿Confirma listado?]", responde(() -> acota.findViewById(R.id.btnOK).performClick(), R.id.btSi).toString());
        FrmListaRecarga lista = abre(acota, FrmListaRecarga.class);
        ListView lv = lista.findViewById(R.id.listView1);
        // One row for each of the received reload's two lines.
        assertEquals(2, lv.getCount());
        TmpINV lin = (TmpINV) lv.getItemAtPosition(0);
        // Items are TmpINV; the code is trimmed because it is stored padded to 15.
        assertEquals("CON001 ATUN EN ACEITE PACK 3 24.00", lin.getINVArt().trim() + " " + lin.getINVDes() + " " + lin.getINVCan());
    }

    // An issuer's recharge, left by the office on the FTP server, received in SOLORECA mode
    @Test
    public void recargaDeEmisorRecibidaPorFtp() throws Exception {
        // "0".repeat(47) + "1000" puts '1' at index 47 of fcGenVarios, which is the condition
        // under which option 0 opens FrmIniMAXReca rather than FrmIniPlusReca.
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000200000000000000000000', fcGenVarios = ?", "0".repeat(47) + "1000");
        // Issuer 2 belongs to agent 1, so its button is offered on FrmIniMAXReca.
        of.sql("INSERT INTO EMISORES (fiEmiCodigo, fcEmiNom, fiEmiAgente) VALUES (2, 'TERMINAL 02', 1)");
        // The file is placed in the office's root; the two digits after RCMENVLOC are the issuer,
        // as the failure message for issuer 03 in recepcionFallidaTrasUnaBuena shows.
        File fich = new File(of.oficina.getRaiz(), "RCMENVLOC0200100.TXT");
        // A header of "****001001" followed by a date and a time, then two lines built by
        // lineaRCM, all separated by CRLF and written as ISO-8859-1.
        Files.write(fich.toPath(), ("****001001" + "01/02/2025" + "07:30:00\r\n" + lineaRCM(1, "REF002", 6) + "\r\n"
                + lineaRCM(2, "NOEXISTE", 1) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // Option 0 under the flags set above.
        FrmIniMAXReca reca = opcion(0, FrmIniMAXReca.class);
        View emi2 = null;
        // Issuer buttons are spread over three rows; the one labelled "02(*)" is picked.
        for (int id : new int[] {R.id.llBotonera, R.id.llBotonera2, R.id.llBotonera3}) {
            ViewGroup g = reca.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) {
                if (((TextView) g.getChildAt(i)).getText().toString().trim().equals("02(*)")) emi2 = g.getChildAt(i);
            }
        }
        // An effectively final copy, so the lambda below can use it.
        View boton = emi2;
        // The long press opens the issuer's options, their Accept starts the receive, and
        // btAceptar answers the closing notice.
        assertEquals("[Fichero recibido correctamente.]", responde(() -> {
            boton.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        }, R.id.btAceptar).toString());
        // The received file becomes reload 2 and takes its date from the file's header.
        assertEquals("01/02/2025", of.valor("SELECT fcTrasFecha FROM TrasCab WHERE fiTrasNum = 2"));
        // Only REF002 is stored; the NOEXISTE line yields no row.
        assertEquals("REF002 6", of.valor("SELECT group_concat(TRIM(fcTralArti) || ' ' || fdTralCan) FROM TrasLin WHERE fiTralNum = 2").replace(".0", ""));
        // The issuer's last-receive date is set to the file's date.
        assertEquals("01/02/2025", of.valor("SELECT fcEmiRecFec FROM EMISORES WHERE fiEmiCodigo = 2"));
        // The receive deletes the file from the office's root.
        assertFalse(fich.exists());
        // The third-last shown dialog is the notice about the unknown article, whose text ends
        // with "|NOEXISTE".
        assertTrue(texto(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 3)).endsWith("|NOEXISTE"));
    }

    // A receive that fails (the office left the issuer's file empty) after one that went through tells its failure
    @Test
    public void recepcionFallidaTrasUnaBuena() throws Exception {
        // The same issuer-recharge flags as in recargaDeEmisorRecibidaPorFtp.
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000200000000000000000000', fcGenVarios = ?", "0".repeat(47) + "1000");
        of.sql("INSERT INTO EMISORES (fiEmiCodigo, fcEmiNom, fiEmiAgente) VALUES (2, 'TERMINAL 02', 1), (3, 'TERMINAL 03', 1)");
        Files.write(new File(of.oficina.getRaiz(), "RCMENVLOC0200100.TXT").toPath(), ("****001001" + "01/02/2025" + "07:30:00\r\n"
                + lineaRCM(1, "REF002", 6) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // Issuer 3's file exists but holds no bytes.
        Files.write(new File(of.oficina.getRaiz(), "RCMENVLOC0300100.TXT").toPath(), new byte[0]);
        FrmIniMAXReca reca = opcion(0, FrmIniMAXReca.class);
        // The good receive comes first, so the failure message below is the second receive's own.
        assertEquals("[Fichero recibido correctamente.]", opcionEmisor(reca, "02(*)").toString());
        // The empty file is reported with the not-found message, which includes the file's name.
        assertEquals("[Fichero no encontrado en servidor ftp! RCMENVLOC0300100.TXT]", opcionEmisor(reca, "03(*)").toString());
    }

    // A send that the office can't store (its disk is full) after one that went through keeps the reload and tells its failure
    @Test
    public void envioFallidoTrasUnoBueno() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000200000000000000000000', fcGenVarios = ?", "0".repeat(47) + "1000");
        of.sql("INSERT INTO EMISORES (fiEmiCodigo, fcEmiNom, fiEmiAgente) VALUES (2, 'TERMINAL 02', 1)");
        // A second reload, number 2, for agent 1, written directly into the database.
        of.sql("INSERT INTO TrasCab (fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (2, '01/02/2025', 1, 1, '07:00')");
        // All lines are prepared, so the first send can go through.
        of.sql("UPDATE TrasLin SET fcTralPreparada = '1'");
        FrmIniMAXReca reca = opcion(0, FrmIniMAXReca.class);
        // Sending issuer 01 succeeds and removes reload 1 from the database.
        assertEquals("[El fichero ha sido enviado satisfactoriamente]", opcionEmisor(reca, "01").toString());
        assertEquals("0", of.valor("SELECT COUNT(*) FROM TrasCab WHERE fiTrasNum = 1"));
        // Links that name in the office's root to /dev/full, where every write fails for lack of
        // space; the link is created only after the first send has gone through.
        Files.createSymbolicLink(new File(of.oficina.getRaiz(), "TLXRECLOC0100100.txt").toPath(), new File("/dev/full").toPath());
        assertEquals("[Archivo no enviado. ERROR comunicacion]", opcionEmisor(reca, "02").toString());
        // The failed send leaves reload 2 in place.
        assertEquals("1", of.valor("SELECT COUNT(*) FROM TrasCab WHERE fiTrasNum = 2"));
    }

    // A long press on an issuer's button, held and released as a finger does, opens its options and not also its load screen
    @Test
    public void pulsacionLargaDeEmisorSoloAbreSusOpciones() throws Exception {
        // The flags with fcGenVarios index 47 set to '1', so option 0 opens FrmIniMAXReca.
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000200000000000000000000', fcGenVarios = ?", "0".repeat(47) + "1000");
        FrmIniMAXReca reca = opcion(0, FrmIniMAXReca.class);
        View boton = botonEmisor(reca, "01");
        // One timestamp serves as the down time of both events.
        long t = SystemClock.uptimeMillis();
        // A finger down at (1, 1) on issuer 01's button.
        boton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper past the tap and long-press timeouts plus 100 ms, so the long
        // press fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The release that follows the long press; the assertions below check that it opens
        // nothing more.
        boton.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // rb3 belongs to the options dialog, so finding it shows that dialog is the one open.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rb3));
        // No activity was started, so the button's plain click did not also run on release.
        assertNull(shadowOf(reca).getNextStartedActivity());
    }

    // Annulling an issuer's reload whose stock stops being written at its second line tells the failure
    @Test
    public void anulacionDeEmisorFallidaAvisa() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000200000000000000000000', fcGenVarios = ?", "0".repeat(47) + "1000");
        // The trigger makes any UPDATE of CON001's stock row fail with RAISE(ABORT, 'disco
        // lleno'), so the annulment fails at that article.
        of.sql("CREATE TRIGGER lleno BEFORE UPDATE ON Almacen WHEN TRIM(OLD.fcAlmCod) = 'CON001' BEGIN SELECT RAISE(ABORT, 'disco lleno'); END");
        FrmIniMAXReca reca = opcion(0, FrmIniMAXReca.class);
        botonEmisor(reca, "01").performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CompoundButton) d.findViewById(R.id.rb3)).setChecked(true);
        // Accepts with rb3 checked, the option that annuls the issuer's reload.
        d.findViewById(R.id.btAceptar).performClick();
        // Yes to the confirmation that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        // The toast starts with the SQLite error message raised by the trigger.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("disco lleno"));
    }

    /** The issuer's button on FrmIniMAXReca. */
    private static View botonEmisor(FrmIniMAXReca reca, String cBoton) {
        // Collects every child, across the three rows, whose trimmed text equals cBoton; get(0)
        // throws if none matches.
        List<View> boton = new ArrayList<>();
        for (int id : new int[] {R.id.llBotonera, R.id.llBotonera2, R.id.llBotonera3}) {
            ViewGroup g = reca.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) {
                if (((TextView) g.getChildAt(i)).getText().toString().trim().equals(cBoton)) boton.add(g.getChildAt(i));
            }
        }
        return boton.get(0);
    }

    /** Long-presses the issuer's button on FrmIniMAXReca, accepts the option its dialog offers and answers the notice. */
    private static List<String> opcionEmisor(FrmIniMAXReca reca, String cBoton) throws Exception {
        View boton = botonEmisor(reca, cBoton);
        // Both clicks run inside responde because the receive or send blocks on its closing
        // notice.
        return responde(() -> {
            boton.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        }, R.id.btAceptar);
    }

    /** A line of the office's recharge file: fixed-width fields, units and quantity as given, no packaging. */
    private static String lineaRCM(int iLin, String cArt, float dUnd) {
        // n is zero and u the units, each 12 wide with three decimals and Locale.US, so 6 gives "
        // 6.000".
        String n = String.format(Locale.US, "%12.3f", 0f), u = String.format(Locale.US, "%12.3f", dUnd);
        // "%04d%15s0010" gives the line number in four digits, the code right-aligned in 15, then
        // the literal "0010"; (1, "REF002") begins "0001", nine spaces, "REF002", "0010".
        StringBuilder s = new StringBuilder(String.format("%04d%15s0010", iLin, cArt)).append(n).append(n).append("01");
        // Eight zero fields.
        for (int i = 0; i < 8; i++) s.append(n);
        // The units appear twice in this run of fixed fields, with zeros in the other positions,
        // then a '0'.
        s.append(u).append(n).append(n).append(n).append(n).append(n).append(u).append(n).append('0');
        // Six identical empty blocks, each of 15 spaces, "000", a zero field, '0' and another zero
        // field; these are the packaging fields the javadoc says are empty.
        for (int i = 0; i < 6; i++) s.append("               000").append(n).append('0').append(n);
        // One final '0' closes the line.
        return s.append('0').toString();
    }

    // Closing the received reload checks its lines on FrmXm: one confirmed by hand, one by scanning
    @Test
    public void recargaPreparadaPorLectura() throws Exception {
        // The two preference flags under which the reload's lines are checked on FrmXm before
        // closing.
        prefe().edit().putBoolean("LinNoTRZRec", true).putBoolean("chkAutoSinTRZ", true).commit();
        of.sql("UPDATE TrasLin SET fdTralCan = 1 WHERE fiTralLin = 2");
        // The barcode maps to CON001 presentation 1; both codes are padded to 15 to match the
        // tables.
        of.sql("INSERT INTO CODBARR (fcBarrCod, fcBarrArt, fiBarrPrese, fcBarrTip) VALUES (?, ?, 1, '')", MdShared.LPAD("8410000000017", 15), MdShared.LPAD("CON001", 15));
        FrmIniRecarga ini = iniRecarga(1);
        // Position 1 holds a made reload, so button1 offers to manage it.
        assertEquals("Gestiona recarga realizada", texto(ini, R.id.button1));
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga vp = abre(ini, FrmVPRecarga.class);
        // The screen opens on its lines page, and Cancel is on the header page.
        primeraPagina(vp);
        // For a received reload, Cancel starts FrmVPXm to check the lines rather than closing at
        // once.
        vista(vp.adapter.getItem(0), R.id.btnCancelar).performClick();
        FrmVPXm xm = abre(vp, FrmVPXm.class);
        ListView lv = xm.findViewById(R.id.lvlineas);
        assertEquals(2, lv.getCount());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        assertEquals("1:1|2:0", of.valor("SELECT group_concat(fiTralLin || ':' || TRIM(fcTralPreparada), '|') FROM TrasLin"));
        TextView ean = xm.findViewById(R.id.etEAN);
        ean.setText("8410000000017");
        // ENTER pressed down on the barcode field submits the code typed above.
        ean.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        // With both lines settled, FrmVPXm sets its result to PREPARADO.
        assertEquals("PREPARADO", shadowOf(xm).getResultIntent().getStringExtra("Resultado"));
        // Hands FrmVPXm's result back to the reload screen, which then asks to finish and to
        // print.
        assertEquals("[¿Confirma finalizar recarga (1)?, ¿Confirma Imprimir recarga (1)?]", responde(() ->
                shadowOf(vp).receiveResult(xm.getIntent(), Activity.RESULT_OK, shadowOf(xm).getResultIntent()), R.id.btSi, R.id.btNo).toString());
        assertTrue(vp.isFinishing());
    }

    // The pre-load generated, a line typed, listed on screen and printed, then sent to the office
    @Test
    public void precargaGeneradaListadaImpresaYEnviada() throws Exception {
        // The printer is set up before the screen is opened, and its output file is emptied.
        File prn = impresora(of);
        FrmVPPrecarga vp = opcion(1, FrmVPPrecarga.class);
        // Menu.FIRST opens the generate dialog.
        shadowOf(vp).clickMenuItem(Menu.FIRST);
        Dialog gen = ShadowDialog.getLatestDialog();
        assertEquals("[Precarga generada]", responde(() -> gen.findViewById(R.id.btnGenera).performClick(), R.id.btAceptar).toString());
        // Generation writes one zero-quantity row for each of the three articles.
        assertEquals("3", of.valor("SELECT COUNT(*) FROM Precarga WHERE fdPreCan = 0"));
        // Types 24 of REF001 on the entry page, overwriting its generated zero.
        linea(vp.adapter.getItem(0), "REF001", "24");
        assertEquals("24", of.valor("SELECT fdPreCan FROM Precarga WHERE TRIM(fcPreArti) = 'REF001'"));
        // Menu.FIRST + 1 opens the listing's bounds screen.
        shadowOf(vp).clickMenuItem(Menu.FIRST + 1);
        FrmAcotaPrecarga acota = abre(vp, FrmAcotaPrecarga.class);
        marca(acota, R.id.rbPantalla);
        // The screen listing first, after its single confirmation.
        responde(() -> acota.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        assertEquals(3, ((ListView) abre(acota, FrmListaPrecarga.class).findViewById(R.id.listView1)).getCount());
        // Then the printer, valued, so the printout carries prices and a total.
        marca(acota, R.id.rbImpresora);
        marca(acota, R.id.chkVal);
        responde(() -> acota.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // Building FrmImpriPrecarga prints, then asks for confirmation that printing has finished.
        assertEquals("[¿Confirma que ha finalizado la impresion?]", responde(() -> abre(acota, FrmImpriPrecarga.class), R.id.btSi).toString());
        // The printout is read back; (?s) lets .* run across lines, and the total uses a comma as
        // its decimal separator.
        assertTrue(lee(prn), lee(prn).matches("(?s).*LISTADO PRECARGA.*REFRESCO COLA 33CL +24\\.00.*TOTAL PRECARGA   13,20.*"));
        // Menu.FIRST + 3 opens FrmCommPre.
        shadowOf(vp).clickMenuItem(Menu.FIRST + 3);
        FrmCommPre comm = abre(vp, FrmCommPre.class);
        // The same button first generates the file and then sends it; the label shows which step
        // comes next.
        assertEquals("GENERAR FICHERO A ENVIAR", texto(comm, R.id.textView1));
        assertEquals("[Fichero generado CORRECTAMENTE]", responde(() -> comm.findViewById(R.id.btnOK).performClick(), R.id.btAceptar).toString());
        assertEquals("ENVIAR FICHERO A PC", texto(comm, R.id.textView1));
        assertEquals("[El fichero ha sido enviado satisfactoriamente]", responde(() -> comm.findViewById(R.id.btnOK).performClick(), R.id.btAceptar).toString());
        // The sent file, as the office's root received it.
        String cEnviado = lee(new File(of.oficina.getRaiz(), "ACXRECLOC0100100.txt"));
        // A "****Precarga" block whose first line is the padded code followed by presentation
        // "001".
        assertTrue(cEnviado, cEnviado.contains("****Precarga\r\n" + MdShared.LPAD("REF001", 15) + "001"));
        // DISTINCT returns a single value, so every pre-load row is marked '2' after sending.
        assertEquals("2", of.valor("SELECT DISTINCT fcPreEnviado FROM Precarga"));
        assertTrue(comm.isFinishing());
    }

    // Regularisation: the concept is required; a line, its listing and its PDF
    @Test
    public void regularizacion() throws Exception {
        // The impripdf preference is what lets FrmImpriRegula offer the PDF later on.
        prefe().edit().putBoolean("impripdf", true).commit();
        FrmVPRegula vp = opcion(2, FrmVPRegula.class);
        linea(vp.adapter.getItem(0), "REF001", "5");
        // With no movement concepts in CONCEPTOSMOV, the line is refused with this notice and
        // nothing is written.
        assertEquals("Error concepto de movimiento", texto(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1)));
        assertEquals("0", of.valor("SELECT COUNT(*) FROM ReguLin"));
        // Concept 1, with sign 'S'.
        of.sql("INSERT INTO CONCEPTOSMOV (fiCovConcepto, fcCovTexto, fcCovSigno) VALUES (1, 'ROTURA', 'S')");
        // A fresh screen, so the new concept is loaded.
        FrmVPRegula vp2 = opcion(2, FrmVPRegula.class);
        linea(vp2.adapter.getItem(0), "REF001", "5");
        // The line records its sign and concept; the real quantity is stripped of ".0".
        assertEquals("REF001 5 S 1", of.valor("SELECT TRIM(fcReguArti) || ' ' || fdReguCan || ' ' || fcReguSigno || ' ' || fiReguConcepto FROM ReguLin").replace(".0", ""));
        // 240 less the 5 units.
        assertEquals("235", existencia("REF001"));
        // Menu item 1 opens FrmAcotaRegula.
        shadowOf(vp2).clickMenuItem(1);
        FrmAcotaRegula acota = abre(vp2, FrmAcotaRegula.class);
        // The default destination is the screen, so FrmListaRegula opens.
        responde(() -> acota.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        assertEquals(1, ((ListView) abre(acota, FrmListaRegula.class).findViewById(R.id.listView1)).getCount());
        marca(acota, R.id.rbImpresora);
        marca(acota, R.id.chkVal);
        responde(() -> acota.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The printing Intent is kept so FrmImpriRegula can be built twice, once to print and once
        // for the PDF.
        Intent i = shadowOf(acota).getNextStartedActivity();
        File prn = impresora(of);
        // The static flag chooses printing when false and the PDF route when true; the tests set
        // it before each build.
        FrmStart.lshSiPDF = false;
        responde(() -> Robolectric.buildActivity(FrmImpriRegula.class, i).setup(), R.id.btSi);
        // The regularisation total as printed, with a comma decimal.
        assertTrue(lee(prn), lee(prn).contains("TOTAL REGULARIZACION     2,75"));
        FrmStart.lshSiPDF = true;
        FrmImpriRegula impri = Robolectric.buildActivity(FrmImpriRegula.class, i).setup().get();
        // imgmail writes the PDF and starts a viewer Intent for it.
        impri.findViewById(R.id.imgmail).performClick();
        idle();
        Intent pdf = shadowOf(impri).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The file lies in MdShared.RutaBD's folder under the Intent's last path segment and must
        // begin "%PDF".
        assertPdf(new File(MdShared.RutaBD(impri), pdf.getData().getLastPathSegment()));
    }

    // Inventory entry, refused while data is unsent; a count, its Excel sheet sent by e-mail, printed, as PDF
    @Test
    public void entradaInventario() throws Exception {
        prefe().edit().putBoolean("impripdf", true).commit();
        // Sets the GENERAL column fcGenSelCli to '0' for this test.
        of.sql("UPDATE GENERAL SET fcGenSelCli = '0'");
        // Appends 30 zeros, making fcAgeVAR 60 characters long.
        of.sql("UPDATE AGENTES SET fcAgeVAR = fcAgeVAR || '000000000000000000000000000000'");
        // Cobros is emptied, so the pending TrasCab rows are what the refusal below is about.
        of.sql("DELETE FROM Cobros");
        FrmMenuAlmacen menu = menu();
        // Option 3 is refused while reloads are still in TrasCab; once they are deleted, it opens.
        assertEquals("[Descargar antes datos al PC]",
                responde(() -> shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(3), R.id.btAceptar).toString());
        of.sql("DELETE FROM TrasCab");
        FrmVPInvEnt vp = opcion(3, FrmVPInvEnt.class);
        linea(vp.adapter.getItem(0), "REF001", "200");
        // fiSiInven 1 marks the row as counted.
        assertEquals("REF001 200 1", of.valor("SELECT TRIM(fcInvArti) || ' ' || fdInvCan || ' ' || fiSiInven FROM Inventa").replace(".0", ""));
        // Menu item 1 opens FrmAcotaInvEnt.
        shadowOf(vp).clickMenuItem(1);
        FrmAcotaInvEnt acota = abre(vp, FrmAcotaInvEnt.class);
        marca(acota, R.id.rbImpresora);
        // Valued, as tapped: the price and amount columns come with it.
        acota.findViewById(R.id.chkVal).performClick();
        responde(() -> acota.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        // The printing Intent is kept so FrmImpriEntInv can be built three times.
        Intent i = shadowOf(acota).getNextStartedActivity();
        // A type-3 printer not named SW_: the Excel sheet takes its lines from the printout's table.
        File prn = impresora(of);
        // The first build is used only for the spreadsheet and the e-mail.
        FrmImpriEntInv impri = Robolectric.buildActivity(FrmImpriEntInv.class, i).setup().get();
        // Twice on the same screen: the second sheet's total is the lines' again, not twice it.
        impri.findViewById(R.id.imgExcell).performClick();
        idle();
        impri.findViewById(R.id.imgExcell).performClick();
        idle();
        // The sheet is written as data.xls in MdShared.RutaBD's folder.
        File xls = new File(MdShared.RutaBD(impri), "data.xls");
        // Apache POI reads the .xls workbook back.
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook libro = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(xls))) {
            // Row 1, the first data row, holds code/presentation and the description.
            assertEquals("REF001/001 REFRESCO COLA 33CL", libro.getSheetAt(0).getRow(1).getCell(0).toString().trim() + " " + libro.getSheetAt(0).getRow(1).getCell(1));
            // Its last row: the total of the lines.
            org.apache.poi.ss.usermodel.Row total = libro.getSheetAt(0).getRow(libro.getSheetAt(0).getLastRowNum());
            assertEquals("TOTAL Entrada Inventario 110.0", total.getCell(0) + " " + total.getCell(1));
        }
        // The e-mail fields are shown after the sheet is built.
        assertEquals(View.VISIBLE, impri.findViewById(R.id.lyEmail).getVisibility());
        ((TextView) impri.findViewById(R.id.etreceptor)).setText("almacen@example.com");
        impri.findViewById(R.id.btAceptar).performClick();
        // The started Intent is a chooser; the ACTION_SEND Intent is inside it under EXTRA_INTENT.
        Intent mail = shadowOf(impri).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("almacen@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The sheet is attached as EXTRA_STREAM.
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        FrmStart.lshSiPDF = false;
        // A second build with lshSiPDF false prints and asks its one question.
        responde(() -> Robolectric.buildActivity(FrmImpriEntInv.class, i).setup(), R.id.btSi);
        // The printed total matches the sheet's 110.0.
        assertTrue(lee(prn), lee(prn).contains("TOTAL ENTRADA INVENTARIO   110,00"));
        // Then as PDF only: the article once, the printout's lines gone.
        FrmStart.lshSiPDF = true;
        FrmImpriEntInv pdf = Robolectric.buildActivity(FrmImpriEntInv.class, i).setup().get();
        pdf.findViewById(R.id.imgmail).performClick();
        idle();
        // The PDF's file in MdShared.RutaBD's folder, named by the viewer Intent's last path
        // segment.
        File fPdf = new File(MdShared.RutaBD(pdf), shadowOf(pdf).getNextStartedActivity().getData().getLastPathSegment());
        // The first page's text, taken out with iText.
        String cPdf = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(new com.itextpdf.text.pdf.PdfReader(fPdf.getPath()), 1);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences.
        assertEquals(cPdf, 1, cPdf.split("REFRESCO COLA 33CL", -1).length - 1);
    }

    // The stock count by manufacturer: its articles listed, one counted
    @Test
    public void entradaInventarioPorFabricante() throws Exception {
        of.sql("DELETE FROM Cobros");
        of.sql("DELETE FROM TrasCab");
        // Manufacturer 1 is given to family 1's articles, which are the two that the list shows.
        of.sql("INSERT INTO FABRICANTES (fiFabCodigo, fcFabNombre) VALUES (1, 'REFRESCOS DEL NORTE')");
        of.sql("UPDATE Articulos SET fiArtFab = 1 WHERE fiArtFam = 1");
        FrmVPInvEnt vp = opcion(3, FrmVPInvEnt.class);
        Fragment fab = vp.adapter.getItem(0);
        // Under these settings, page 0 of FrmVPInvEnt is the by-manufacturer fragment.
        assertTrue(fab instanceof FrmEntInvFab);
        // btnCambio opens the manufacturer dialog, whose accept asks for confirmation.
        vista(fab, R.id.btnCambio).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("[¿Desea realizar el inventario del fabricante REFRESCOS DEL NORTE?]",
                responde(() -> d.findViewById(R.id.btnaceptar).performClick(), R.id.btSi).toString());
        ListView lv = fab.getView().findViewById(R.id.lvART);
        assertEquals(2, lv.getCount());
        // A click on the first article opens its line dialog.
        shadowOf(lv).performItemClick(0);
        idle();
        Dialog lin = ShadowDialog.getLatestDialog();
        ((TextView) lin.findViewById(R.id.editText5)).setText("30");
        // responde with no buttons only runs the accept and idles the looper.
        responde(() -> lin.findViewById(R.id.btnaceptar).performClick());
        assertEquals("REF001 30 1", of.valor("SELECT TRIM(fcInvArti) || ' ' || fdInvCan || ' ' || fiSiInven FROM Inventa WHERE fiSiInven = 1").replace(".0", ""));
        // The counted article leaves the list, so two rows become one.
        assertEquals(1, lv.getCount());
    }

    // The inventory listed on screen, printed and as PDF
    @Test
    public void listadosDeInventario() throws Exception {
        // Set up before the print below.
        File prn = impresora(of);
        FrmInven inven = opcion(4, FrmInven.class);
        // The default destination (screen) after one confirmation.
        responde(() -> inven.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        ListView lv = abre(inven, FrmListaInven.class).findViewById(R.id.listView1);
        // One row for each of the three articles in stock.
        assertEquals(3, lv.getCount());
        marca(inven, R.id.rbImpresora);
        // performClick, not setChecked, so the click's handling of the valued option runs.
        inven.findViewById(R.id.chkVal).performClick();
        responde(() -> inven.findViewById(R.id.btnOK).performClick(), R.id.btSi);
        Intent i = shadowOf(inven).getNextStartedActivity();
        assertEquals("[¿Confirma que ha finalizado la impresion?]",
                responde(() -> Robolectric.buildActivity(FrmImpriInven.class, i).setup(), R.id.btSi).toString());
        String cImp = lee(prn);
        // The valued header and line, and the total with a comma decimal.
        assertTrue(cImp, cImp.matches("(?s).*LISTADO INVENTARIO.*DESCRIPCION {15}CANTIDAD TARIFA IMPORT.*AGUA MINERAL 1,5L +120\\.00.*TOTAL INVENTARIO   280,20.*"));
        // Both the preference and the static flag are set before the PDF build.
        prefe().edit().putBoolean("impripdf", true).commit();
        FrmStart.lshSiPDF = true;
        FrmImpriInven pdf = Robolectric.buildActivity(FrmImpriInven.class, i).setup().get();
        pdf.findViewById(R.id.imgmail).performClick();
        idle();
        Intent ver = shadowOf(pdf).getNextStartedActivity();
        assertEquals("application/pdf", ver.getType());
        // The PDF is in the MiBaseDeDatos folder of the app's external files directory.
        assertPdf(new File(pdf.getExternalFilesDir(null), "MiBaseDeDatos/" + ver.getData().getLastPathSegment()));
    }

    // ---------------------------------------------------------------------------------------------
    // Rules and error paths

    /** The menu's options by mode: central warehouse, issuer recharges, and the agent's flags. */
    @Test
    public void modosDelMenuAlmacen() throws Exception {
        // A GENERAL flag string for the central-warehouse mode; the string is replaced whole.
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000100000000000000000000'");
        FrmMenuAlmacen menu = menu();
        assertEquals("Almacen Central", texto(menu, R.id.tvTitu));
        // habilitadas lists the five options as 1 when enabled; here only option 3 is enabled.
        assertEquals("[0, 0, 0, 1, 0]", habilitadas(menu));
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000200000000000000000000'");
        // In issuer-recharge mode, only option 0 is enabled.
        assertEquals("[1, 0, 0, 0, 0]", habilitadas(menu()));
        // Varios[47] not "1": the issuer chosen on FrmIniPlusReca
        of.sql("INSERT INTO EMISORES (fiEmiCodigo, fcEmiNom, fiEmiAgente) VALUES (2, 'TERMINAL 02', 1)");
        // With fcGenVarios unchanged, index 47 is not '1', so option 0 opens FrmIniPlusReca.
        FrmIniPlusReca plus = opcion(0, FrmIniPlusReca.class);
        assertEquals("Nuevo Recarga", texto(plus, R.id.button1));
        plus.findViewById(R.id.button1).performClick();
        Intent i = shadowOf(plus).getNextStartedActivity();
        assertEquals(FrmVPRecarga.class.getName(), i.getComponent().getClassName());
        // The chosen issuer is passed in the "Emisor" extra.
        assertEquals(2, i.getIntExtra("Emisor", 0));
        // "Recarga" 0 stands for a new reload.
        assertEquals(0, i.getIntExtra("Recarga", -1));
        // A normal terminal: reloads by the agent's REC, listings by its VAR
        of.sql("UPDATE GENERAL SET fcGenPlus = '000000000000000000000000000000'");
        of.sql("UPDATE AGENTES SET fcAgeREC = '0000000000', fcAgeVAR = '000000000100000000000000000000'");
        // Option 0 is refused under this REC value, and options 1 to 3 are enabled under this VAR
        // value.
        assertEquals("[0, 1, 1, 1, 0]", habilitadas(menu()));
    }

    /** Reloads refused: an inventory entry started, no warehouse chosen, changes and annulments the agent lacks. */
    @Test
    public void reglasDeLaRecarga() throws Exception {
        // A pending Inventa row counts as an inventory entry started.
        of.sql("INSERT INTO Inventa (fiInv_Ind, fcInvArti, fiInvPress, fdInvCan) VALUES (1, ?, 1, 10)", MdShared.LPAD("REF001", 15));
        // Each of the first three options shows the same notice and closes the menu.
        for (int iPos = 0; iPos < 3; iPos++) {
            FrmMenuAlmacen menu = menu();
            // A final copy of the loop index, so the lambda can use it.
            int p = iPos;
            assertEquals("[Entrada de inventario iniciada]",
                    responde(() -> shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(p), R.id.btAceptar).toString());
            assertTrue(menu.isFinishing());
        }
        of.sql("DELETE FROM Inventa");
        // Warehouse 1 disappears, so a new reload has no valid warehouse.
        of.sql("UPDATE NOMALMACENES SET fiNalAlmacen = 0");
        FrmIniRecarga ini = iniRecarga(0);
        assertEquals("[Almacen erróneo]", responde(() -> ini.findViewById(R.id.button1).performClick(), R.id.btAceptar).toString());
        // The refusal starts no activity.
        assertTrue(shadowOf(ini).getNextStartedActivity() == null);
        // With fcAgeVarWS all zeros, the made reload can be neither modified nor annulled.
        of.sql("UPDATE AGENTES SET fcAgeVarWS = '000000000000000000000000000000'");
        FrmIniRecarga ini2 = iniRecarga(1);
        assertEquals("[Modificación no parametrada.]", responde(() -> ini2.findViewById(R.id.button1).performClick(), R.id.btAceptar).toString());
        assertEquals("[Anulación no parametrada.]", responde(() -> ini2.findViewById(R.id.button3).performClick(), R.id.btAceptar).toString());
    }

    /** Under DRT, a pre-load already sent goes out again only behind the key; a wrong key is refused. */
    @Test
    public void reenvioDePrecargaTrasLaClave() throws Exception {
        // The terminal's database is copied under the name that FormaNombreBD builds for licence
        // "DRT", so the DRT licence finds a database.
        File bd = of.baseDelTerminal();
        Files.copy(bd.toPath(), new File(bd.getParentFile(), MdShared.FormaNombreBD("DRT", jalvolix.oficina.Oficina.EMISOR,
                jalvolix.oficina.Oficina.EMPRESA, jalvolix.oficina.Oficina.DELEGACION)).toPath());
        // The licence that puts this screen under DRT.
        prefe().edit().putString("licencia", "DRT").commit();
        // A row already sent, marked '2' as after a send.
        of.sql("INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fdPreCan, fcPreEnviado) VALUES (1, ?, 1, 24, '2')", MdShared.LPAD("REF001", 15));
        FrmVPPrecarga vp = opcion(1, FrmVPPrecarga.class);
        primeraPagina(vp);
        // Menu.FIRST + 3, the send, shows the key dialog first and starts nothing.
        shadowOf(vp).clickMenuItem(Menu.FIRST + 3);
        assertTrue(shadowOf(vp).getNextStartedActivity() == null);
        DialogoClaveActi clave = (DialogoClaveActi) ShadowDialog.getLatestDialog();
        ((TextView) clave.findViewById(R.id.etClave)).setText("0");
        assertEquals(View.GONE, clave.findViewById(R.id.btnaceptar).getVisibility());
        // true stands for a correct key, after which FrmCommPre is started; abre fails if no
        // Intent was started.
        clave.myListener.finDialogoKK(true);
        abre(vp, FrmCommPre.class);
    }

    // ---------------------------------------------------------------------------------------------

    private static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefe() {
        // The "parametros" preferences, the file the app's settings are written to in these tests.
        return of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    private String existencia(String cArt) {
        // Stock is compared as text on the trimmed code, only among rows whose fcAlmDOS is '0'.
        return of.valor("SELECT fdAlmCan FROM Almacen WHERE TRIM(fcAlmCod) = ? AND fcAlmDOS = '0'", cArt);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static TextView vista(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static void marca(Activity a, int id) {
        ((CompoundButton) a.findViewById(id)).setChecked(true);
    }

    private static String texto(Dialog d) {
        // An AlertDialog's message comes from its shadow; the app's own layouts join whichever of
        // the three message views have text, separated by spaces.
        if (d instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.tvMsj1, R.id.tvMsj2, R.id.textView6}) {
            TextView tv = d.findViewById(id);
            if (tv != null && tv.getText().length() > 0) s.append(s.length() > 0 ? " " : "").append(tv.getText());
        }
        return s.toString();
    }

    /** The activity the screen started, built with the Intent it built. */
    private static <T extends Activity> T abre(Activity desde, Class<T> c) {
        // CatalogoTest.siguiente takes the Intent the screen started, and abre builds the activity
        // from it.
        T a = CatalogoTest.abre(c, CatalogoTest.siguiente(desde));
        // The first layout pass, which sets the pagers' current page (and its menu).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return a;
    }

    /** Back on the header page, which a screen opened with lines leaves for its lines page. */
    private static void primeraPagina(Activity vp) {
        ((androidx.viewpager.widget.ViewPager) vp.findViewById(R.id.pager)).setCurrentItem(0);
        // Runs the page change's tasks so the header fragment's views are current.
        idle();
    }

    /** FrmStart's menu "Almacen Camión". */
    private static FrmMenuAlmacen menu() {
        // A fresh FrmStart on each call; menu item 0 opens FrmMenuAlmacen.
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        shadowOf(start).clickMenuItem(0);
        return abre(start, FrmMenuAlmacen.class);
    }

    private static String habilitadas(FrmMenuAlmacen menu) {
        ListView l = menu.findViewById(R.id.listView1);
        List<Integer> r = new ArrayList<>();
        // One entry per adapter position, 1 when enabled and 0 otherwise, as "[1, 0, …]".
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(l.getAdapter().isEnabled(i) ? 1 : 0);
        return r.toString();
    }

    /** The option at iPos of FrmMenuAlmacen, which must be enabled. */
    private static <T extends Activity> T opcion(int iPos, Class<T> c) {
        FrmMenuAlmacen menu = menu();
        ListView l = menu.findViewById(R.id.listView1);
        // Fails the test at once if the option is disabled, rather than waiting for a screen that
        // never starts.
        assertTrue(l.getAdapter().isEnabled(iPos));
        shadowOf(l).performItemClick(iPos);
        return abre(menu, c);
    }

    /** FrmIniRecarga with the reload at iPos of its list chosen (0 is a new one). */
    /** The received reload, opened with "Gestiona recarga realizada" at its first page. */
    private FrmVPRecarga recargaRealizada() {
        // The made reload opened as in recargaPreparadaPorLectura, then brought back to its header
        // page.
        FrmIniRecarga ini = iniRecarga(1);
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga vp = abre(ini, FrmVPRecarga.class);
        primeraPagina(vp);
        return vp;
    }

    private FrmIniRecarga iniRecarga(int iPos) {
        // Option 0 opens FrmIniRecarga only under the default flags.
        FrmIniRecarga ini = opcion(0, FrmIniRecarga.class);
        ((Spinner) ini.findViewById(R.id.spinner2)).setSelection(iPos);
        // Runs the selection listener so the buttons and the warehouse spinner follow the chosen
        // reload.
        idle();
        return ini;
    }

    /** Types the article on the entry page f and accepts cUnd units in its line dialog, answering its questions with botones. */
    private static List<String> linea(Fragment f, String cArt, String cUnd, int... botones) throws Exception {
        // Presentation "001" is always used; OK opens the line dialog.
        vista(f, R.id.etCodigArt).setText(cArt);
        vista(f, R.id.etPrese).setText("001");
        vista(f, R.id.btnOK).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editText5)).setText(cUnd);
        // The units are accepted inside responde, which answers the questions that follow with
        // botones in order.
        return responde(() -> d.findViewById(R.id.btnaceptar).performClick(), botones);
    }

    /** The agent prints on a Sewoo printer (type 3) paired under a name the code looks for; returns its output file, emptied. */
    static File impresora(ConOficina of) {
        // Printer type 3 for the agent.
        of.sql("UPDATE AGENTES SET fiAgeImpresora = 3");
        // Zeroes both Bluetooth delays so printing does not wait.
        of.contexto.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putInt("retardobt", 0).putInt("retardobtli", 0).commit();
        // A shadow device at IMPRESORA named "BT-PTR", on an enabled adapter, as the only paired
        // device.
        BluetoothDevice bt = ShadowBluetoothDevice.newInstance(IMPRESORA);
        shadowOf(bt).setName("BT-PTR");
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(true);
        shadowOf(a).setBondedDevices(Collections.singleton(bt));
        // The output file is deleted so that an earlier test's printout cannot satisfy an
        // assertion.
        File f = new File(System.getProperty("java.io.tmpdir"), "impresora/" + IMPRESORA.replace(':', '_') + ".prn");
        f.delete();
        return f;
    }

    private static void assertPdf(File f) throws Exception {
        assertTrue(f.getPath(), lee(f).startsWith("%PDF"));
    }

    /** The file's text, or "" while it does not exist. */
    static String lee(File f) {
        // Any read failure, including a missing file, gives "".
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs accion and answers, in turn, each dialog it opens with botones (R.id.btSi, btNo, btAceptar; an
     * AlertDialog's Yes/No as btSi/btNo); returns their messages. The code waits on its dialogs in a nested
     * Looper.loop() that a button's exception ends; Robolectric's main looper would stay stopped after such an
     * exception, so it is marked as stopped meanwhile and the exception reaches the code's own catch. A watcher
     * thread posts each answer once its dialog shows.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> responde(Runnable accion, int... botones) throws Exception {
        // The messages of the dialogs answered so far; its size is also the index of the next
        // button to press.
        List<String> vistos = new ArrayList<>();
        // Set once a nested loop has been forced out; single-element arrays let the lambdas write
        // to it.
        boolean[] forzado = {false};
        // Starts as whatever dialog was latest before the action, so an older dialog is never
        // answered.
        Dialog[] ultimo = {ShadowDialog.getLatestDialog()};
        // Posts to the main looper, so answers run on the main thread while it idles or sits in a
        // nested loop.
        Handler h = new Handler(Looper.getMainLooper());
        Thread principal = Thread.currentThread();
        // Thrown on the main thread to unwind a nested loop; it does nothing when no nested loop
        // is running.
        Runnable salir = () -> {
            if (anidado(principal) > 0) throw new RuntimeException();
        };
        Runnable pulsa = () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // No button when a loop was forced, when every button has been used, or when the
            // dialog is not new; otherwise the next listed id.
            View v = forzado[0] || vistos.size() == botones.length || !nuevo(d, ultimo[0]) ? null : boton(d, botones[vistos.size()]);
            if (v == null) return;
            ultimo[0] = d;
            // The text is read before the click, which may dismiss or change the dialog.
            vistos.add(texto(d));
            // The nesting depth before the click, compared by the check posted after it.
            int n = anidado(principal);
            v.performClick();
            // A button that leaves the code's loop running (on a device it goes on as the main loop) ends it here;
            // the code that then runs past it, which a device never runs, has its waits ended and its failures ignored.
            h.post(() -> {
                // n > 0 means the click ran inside a nested loop; an unchanged depth afterwards
                // means the loop did not end.
                if (n > 0 && anidado(principal) == n) {
                    forzado[0] = true;
                    throw new RuntimeException();
                }
            });
        };
        AtomicBoolean fin = new AtomicBoolean();
        // A 20-second limit for the whole call, checked by both threads.
        long lFin = System.currentTimeMillis() + 20000;
        // Polls every 10 ms from its own thread and never touches views itself; it only posts to
        // the main looper.
        Thread vigia = new Thread(() -> {
            Dialog pedido = null;
            while (!fin.get()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                Dialog d = ShadowDialog.getLatestDialog();
                // After a forced exit or past the deadline, keeps posting salir while the main
                // thread is still in a nested loop.
                if (forzado[0] || System.currentTimeMillis() > lFin) {
                    if (anidado(principal) > 0) h.post(salir);
                } else if (d != pedido && nuevo(d, ultimo[0])) {
                    // Remembers the dialog already posted, so pulsa is posted once per dialog.
                    pedido = d;
                    h.post(pulsa);
                }
            }
        });
        // Robolectric's looper control state, reached by reflection because the field is private.
        Object control = campo(shadowOf(Looper.getMainLooper()), "looperControlService");
        Field estado = control.getClass().getDeclaredField("state");
        estado.setAccessible(true);
        // The prior state, restored in finally.
        Object antes = estado.get(control);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        // The constant is looked up by name on the state field's own enum class.
        estado.set(control, Enum.valueOf((Class) antes.getClass(), "CRASHED"));
        vigia.start();
        try {
            accion.run();
            // Idles every 10 ms until every button has been answered, a loop has been forced out,
            // or the deadline passes.
            for (idle(); vistos.size() < botones.length && !forzado[0] && System.currentTimeMillis() < lFin; idle()) {
                Thread.sleep(10);
            }
        } catch (RuntimeException e) {
            // An exception is swallowed only when it came from a forced exit; any other is
            // rethrown.
            if (!forzado[0]) throw e;
        } finally {
            fin.set(true);
            // The watcher is joined before the looper state is restored, so it posts nothing
            // afterwards.
            vigia.join();
            h.removeCallbacks(pulsa);
            h.removeCallbacks(salir);
            // Restores the looper state and turns the ignoring of uncaught exceptions back off for
            // the tests that follow.
            estado.set(control, antes);
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        }
        // Fails with the messages seen when fewer dialogs appeared than buttons were given, for
        // example after the deadline.
        assertEquals(vistos.toString(), botones.length, vistos.size());
        return vistos;
    }

    private static Object campo(Object o, String c) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(c);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean nuevo(Dialog d, Dialog ultimo) {
        // A ProgressDialog is skipped as not new, so it is never answered.
        return d != null && d != ultimo && d.isShowing() && !(d instanceof ProgressDialog);
    }

    private static View boton(Dialog d, int b) {
        // On an AlertDialog, btNo maps to the negative button and every other id to the positive
        // button.
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(b == R.id.btNo ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE)
                : d.findViewById(b);
    }

    /** How many of the code's nested loops the thread is in. */
    private static int anidado(Thread t) {
        int n = 0;
        // Each android.os.Looper.loop frame on the thread's stack counts once.
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) n++;
        }
        return n;
    }

    /** A pre-load line of an article with two packaging levels keeps the tare of each level's own packaging. */
    @Test
    public void precargaConEnvasesDeDosNiveles() throws Exception {
        // PALET has tare 2 and CAJA tare 0.5, so each tare can be told apart in the row.
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fdArtTara, fiArtSituacion) VALUES (4, ?, 1, 'PALET', 2, 1), (5, ?, 1, 'CAJA', 0.5, 1)",
                MdShared.LPAD("ENV001", 15), MdShared.LPAD("ENV002", 15));
        // REF001 gets ENV001 in fcArtEAlm and ENV002 in fcArtECom, each with presentation 1.
        of.sql("UPDATE Articulos SET fcArtEAlm = ?, fiArtPreEAlm = 1, fcArtECom = ?, fiArtPreECom = 1 WHERE TRIM(fcArtCodigo) = 'REF001'",
                MdShared.LPAD("ENV001", 15), MdShared.LPAD("ENV002", 15));
        FrmVPPrecarga vp = opcion(1, FrmVPPrecarga.class);
        linea(vp.adapter.getItem(0), "REF001", "24");
        // The quantity, then ENV001's tare in fdPreEnvAlmTar and ENV002's in fdPreEnvComTar.
        assertEquals("24|2|0.5", of.valor("SELECT fdPreCan || '|' || fdPreEnvAlmTar || '|' || fdPreEnvComTar FROM Precarga WHERE TRIM(fcPreArti) = 'REF001'")
                .replace(".0", ""));
    }

    /** The generated pre-load: a packaging article's flag and its tare stay on the rows they belong to. */
    @Test
    public void precargaGeneradaConEnvases() throws Exception {
        // ENV001 is of type '4' with tare 0.5.
        of.sql("INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtTipArt, fdArtTara, fiArtSituacion) VALUES (4, ?, 1, 'CAJA', '4', 0.5, 1)",
                MdShared.LPAD("ENV001", 15));
        // A stock row, so that generation also writes ENV001.
        of.sql("INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS) VALUES (4, ?, 1, '0')", MdShared.LPAD("ENV001", 15));
        // REF001 uses ENV001 as its fcArtEAlm packaging.
        of.sql("UPDATE Articulos SET fcArtEAlm = ?, fiArtPreEAlm = 1 WHERE TRIM(fcArtCodigo) = 'REF001'", MdShared.LPAD("ENV001", 15));
        FrmVPPrecarga vp = opcion(1, FrmVPPrecarga.class);
        shadowOf(vp).clickMenuItem(Menu.FIRST);
        Dialog gen = ShadowDialog.getLatestDialog();
        responde(() -> gen.findViewById(R.id.btnGenera).performClick(), R.id.btAceptar);
        // The padded codes all have the same length, so the inner ORDER BY sorts them
        // alphabetically and group_concat follows that order; ENV001 is flagged 1 with tare 0, and
        // REF001 carries ENV001's tare 0.5.
        assertEquals("CON001:0:0|ENV001:1:0|REF001:0:0.5|REF002:0:0", of.valor("SELECT group_concat(TRIM(fcPreArti) || ':' || fcPreSiEnv || ':' || fdPreEnvAlmTar, '|') FROM "
                + "(SELECT * FROM Precarga ORDER BY fcPreArti)").replace(".0", ""));
    }

    /** Back on "new reload" after looking at a made one, the warehouse may be chosen again. */
    @Test
    public void almacenElegibleEnRecargaNueva() throws Exception {
        FrmIniRecarga ini = iniRecarga(1);
        // With a made reload chosen, the warehouse spinner is disabled.
        assertFalse(ini.findViewById(R.id.spinner1).isEnabled());
        ((Spinner) ini.findViewById(R.id.spinner2)).setSelection(0);
        idle();
        assertTrue(ini.findViewById(R.id.spinner1).isEnabled());
    }

    /** A reload closed behind the key: once it is given, the closing ends the screen and drops the copy of the lots read. */
    @Test
    public void cierreDeRecargaTrasLaClave() throws Exception {
        // An REC string under which closing the reload asks for the key.
        of.sql("UPDATE AGENTES SET fcAgeREC = '1100200000'");
        // A lot-read row in TmpXXml that the closing must remove.
        of.sql("INSERT INTO TmpXXml (fiXXml_Ind, fcXXmlCodigo, fiXXmlPres, fiXXmlNum, fdXXmlCan, fcXXmlLote) VALUES (1, ?, 1, 1, 2, 'L1')", MdShared.LPAD("REF001", 15));
        FrmIniRecarga ini = iniRecarga(0);
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga vp = abre(ini, FrmVPRecarga.class);
        Fragment reca = vp.adapter.getItem(0);
        // The new reload's line, with Yes to starting it.
        linea(reca, "REF001", "12", R.id.btSi);
        // Cancel shows the key as a DialogoClave fragment, not as a Dialog.
        vista(reca, R.id.btnCancelar).performClick();
        idle();
        jalvolix.uti.DialogoClave clave = null;
        // Found among the fragments of the manager that hosts the reload page.
        for (Fragment f : reca.getParentFragmentManager().getFragments()) {
            if (f instanceof jalvolix.uti.DialogoClave) clave = (jalvolix.uti.DialogoClave) f;
        }
        jalvolix.uti.DialogoClave.onSubmitListener fin = clave.mListener;
        assertEquals("[¿Confirma finalizar recarga (2)?, ¿Confirma Imprimir recarga (2)?]",
                responde(() -> fin.setOnFINSubmitListener(true), R.id.btSi, R.id.btNo).toString());
        assertTrue(vp.isFinishing());
        // The lot-read copy is emptied on closing.
        assertEquals("0", of.valor("SELECT COUNT(*) FROM TmpXXml"));
    }

    /** Lots read for a traced line that already has a row without lot are numbered after it, so settling that row keeps them. */
    @Test
    public void lotesLeidosNumeradosTrasLasFilasDeLaLinea() throws Exception {
        // Sets the 13th character of fcGenFun to '1': the first 12, then '1', then the rest from
        // the 14th.
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 12) || '1' || substr(fcGenFun, 14)");
        // REF001 becomes a traced article.
        of.sql("UPDATE Articulos SET fcArtTrz = '1' WHERE TRIM(fcArtCodigo) = 'REF001'");
        of.sql("UPDATE TrasLin SET fcTralPreparada = '1', fdTralUnd = 0");
        of.sql("INSERT INTO TrasLinTRZ (fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlCan, fcTrzlLote) VALUES (1, 1, 1, 48, '')");
        FrmVPRecarga vp = recargaRealizada();
        vista(vp.adapter.getItem(0), R.id.btnCancelar).performClick();
        // Cancel starts FrmVPXm for reading; the lots it would read are inserted directly below.
        Intent lectura = shadowOf(vp).getNextStartedActivity();
        assertEquals(FrmVPXm.class.getName(), lectura.getComponent().getClassName());
        for (int n = 1; n <= 2; n++) {
            // Lots L1 and L2, 24 units each and numbered 1 and 2, so together they match the 48 of
            // row 1.
            of.sql("INSERT INTO TmpXml (fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlCan, fcXmlLote) VALUES (?, ?, 1, ?, 24, ?)", n, MdShared.LPAD("REF001", 15), n, "L" + n);
        }
        assertEquals("[¿Confirma finalizar recarga (1)?, ¿Confirma Imprimir recarga (1)?]", responde(() ->
                shadowOf(vp).receiveResult(lectura, Activity.RESULT_OK, new Intent().putExtra("Resultado", "OK")), R.id.btSi, R.id.btNo).toString());
        // The read lots are renumbered 2 and 3, after the existing row 1, and both are kept.
        assertEquals("L1:2,L2:3", of.valor("SELECT group_concat(l) FROM (SELECT TRIM(fcTrzlLote) || ':' || fiTrzlNum AS l FROM TrasLinTRZ ORDER BY fiTrzlNum, fcTrzlLote)"));
    }

    /**
     * A weighed pre-load line stores the net and tare of a gross with decimals, and its size, and keeps them when it is
     * opened again and accepted. The weighing container (column 107 is read as its tare) weighs 0.5 and holds 10.
     */
    @Test
    public void precargaPesadaConTara() throws Exception {
        // REF001 becomes a weighed article with ENV001 as its weighing packaging, holding 10, with
        // 0.5 in column 107.
        of.sql("UPDATE Articulos SET fcArtTipArt = '2', fcArtEPes = ?, fiArtPreEPes = 1, fdArtCanEPes = 10, fdArt_p107 = 0.5 WHERE TRIM(fcArtCodigo) = 'REF001'",
                MdShared.LPAD("ENV001", 15));
        FrmVPPrecarga vp = opcion(1, FrmVPPrecarga.class);
        Fragment f = vp.adapter.getItem(0);
        vista(f, R.id.etCodigArt).setText("REF001");
        vista(f, R.id.etPrese).setText("001");
        vista(f, R.id.btnOK).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView peso = d.findViewById(R.id.editText6);
        peso.setText("12.5");
        // ENTER released on the weight field makes the dialog work out the line from the gross.
        peso.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.findViewById(R.id.btnaceptar).performClick();
        idle();
        String cLinea = "SELECT fdPreCan || '|' || fdPreTara || '|' || fdPreTamC FROM Precarga WHERE TRIM(fcPreArti) = 'REF001'";
        // The net is the gross less the tare: 12.5 − 1.0 = 11.5.
        assertEquals("11.5|1.0|1.0", of.valor(cLinea));
        // Reopens the line dialog for REF001 presentation 1 and accepts it without changes.
        vp.ModificaLin(MdShared.LPAD("REF001", 15), 1);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        assertEquals("11.5|1.0|1.0", of.valor(cLinea));
    }

    /** A traced reload line whose lots' quantities with decimals add up to its total is accepted when opened again. */
    @Test
    public void recargaConLotesDecimales() throws Exception {
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 12) || '1' || substr(fcGenFun, 14)");
        of.sql("UPDATE Articulos SET fcArtTrz = '1' WHERE TRIM(fcArtCodigo) = 'REF001'");
        of.sql("UPDATE TrasLin SET fdTralCANCom = 0, fdTralCANCsm = 3.3, fdTralCan = 3.3 WHERE fiTralLin = 1");
        // As doubles, 1.1 + 2.2 is 3.3000000000000003, so the lots equal 3.3 only up to rounding.
        of.sql("INSERT INTO TrasLinTRZ (fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlCan, fcTrzlLote) VALUES (1, 1, 1, 1.1, 'L1'), (1, 1, 2, 2.2, 'L2')");
        FrmIniRecarga ini = iniRecarga(1);
        ini.findViewById(R.id.button1).performClick();
        FrmVPRecarga vp = abre(ini, FrmVPRecarga.class);
        vp.ModificaLin(1, 1);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnaceptar).performClick();
        idle();
        // The dialog closes on accept, meaning the lots were taken as matching the total.
        assertFalse(d.isShowing());
    }

    /**
     * A weighed article counted in units, in boxes of 10 weighing 0,50 each: units typed with a decimal point are
     * refused when saving; with 3 units and 25,50 weighed gross, the net, 24, is kept.
     */
    @Test
    public void inventarioDeUnPesadoGuardaElNeto() throws Exception {
        of.sql("DELETE FROM Cobros");
        of.sql("DELETE FROM TrasCab");
        // fdArt_p107 is the tare of one weight container.
        of.sql("UPDATE Articulos SET fcArtTipArt = '2', fcArtGesUnd = '1', fcArtEPes = 'CAJA', fdArtCanEPes = 10, fdArt_p107 = 0.5"
                + " WHERE TRIM(fcArtCodigo) = 'REF001'");
        // The entry page of the inventory entry screen.
        Fragment f = opcion(3, FrmVPInvEnt.class).adapter.getItem(0);
        vista(f, R.id.etCodigArt).setText("REF001");
        vista(f, R.id.etPrese).setText("001");
        vista(f, R.id.btnOK).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        android.view.KeyEvent enter = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER);
        TextView und = d.findViewById(R.id.editText5);
        und.setText("2.5");
        // ENTER released on the units field.
        und.dispatchKeyEvent(enter);
        TextView peso = d.findViewById(R.id.editText6);
        // The gross is typed with a comma decimal.
        peso.setText("25,50");
        peso.dispatchKeyEvent(enter);
        d.findViewById(R.id.btnaceptar).performClick();
        // ClienteAltaTest.aviso gives the latest notice: "2.5" units are refused.
        assertEquals("Error unidades", ClienteAltaTest.aviso());
        und.setText("3");
        // Three units are accepted.
        responde(() -> d.findViewById(R.id.btnaceptar).performClick());
        // 25.50 − 24 = 1.50, which is three times the 0.50 tare.
        assertEquals("24 3", of.valor("SELECT fdInvCan || ' ' || fdInvUnd FROM Inventa").replace(".0", ""));
    }
}
