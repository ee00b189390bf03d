/*
 * Drives the circulation delivery note end to end through the app's screens under Robolectric,
 * using a ConOficina rule whose database the test edits and queries directly. It opens a note with
 * two load lines, picks it for a sale and checks the stock shown and enforced for REF001. It then
 * closes the note, runs a synchronisation and searches the written day file for the note's
 * sections.
 */
package jalvolix.app;

import static jalvolix.app.InicioTest.escribe;
import static jalvolix.app.InicioTest.responde;
import static jalvolix.app.InicioTest.texto;
import static jalvolix.app.PedidoTest.abre;
import static jalvolix.app.PedidoTest.articulo;
import static jalvolix.app.PedidoTest.dialogoLinea;
import static jalvolix.app.PedidoTest.espera;
import static jalvolix.app.PedidoTest.idle;
import static jalvolix.app.PedidoTest.pulsa;
import static jalvolix.app.PedidoTest.unidades;
import static jalvolix.app.PedidoTest.ventas;
import static jalvolix.app.PedidoTest.vuelve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jalvolix.bbdd.GestorAlbCirLin;
import jalvolix.bbdd.GestorBD;
import jalvolix.oficina.ConOficina;

/** The circulation delivery note created, sold against, closed and sent with the day. */
@RunWith(RobolectricTestRunner.class)
public class AlbaranCircuTest {

    /**
     * The rule is used through of for direct SQL, single-value queries, its context and the folder
     * holding the day file.
     */
    @Rule
    public ConOficina of = ConOficina.recibida();

    /**
     * Adds one load line for cArt with presentation 1 and cCarga units, pressing the add button as
     * a user would.
     */
    private static void linea(View v, String cArt, String cCarga) {
        escribe(v, R.id.etArticulo, cArt);
        escribe(v, R.id.etPrese, "1");
        escribe(v, R.id.etCarga, cCarga);
        v.findViewById(R.id.btnAnadir).performClick();
    }

    @Test
    public void albaranCreadoVendidoCerradoYEnviado() throws Exception {
        // Sets character 18 of fcGenFun to 1 and the vehicle to 4 while keeping the rest of the
        // string; the 4 reappears in the header check below.
        of.sql("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 17) || '1' || substr(fcGenFun, 19), fiGenVeh = 4");
        of.sql("UPDATE AGENTES SET fcAgePED = '0', fcAgeExiControl = '3' || substr(fcAgeExiControl, 2)");
        of.sql("UPDATE Articulos SET fcArtVarios = '1' || substr(fcArtVarios, 2)");
        FrmVPVentas vp = ventas();
        FrmAlbaranCircu alb = abre(FrmAlbaranCircu.class, pulsa(vp, R.id.btnAlbCircu));
        View v = alb.getWindow().getDecorView();
        escribe(v, R.id.etCodigo, "AC0001");
        escribe(v, R.id.etKM, "120500");
        v.findViewById(R.id.btnAceptar).performClick();
        linea(v, "REF001", "5");
        linea(v, "REF002", "3");
        // The expected fields, in order, are code, terminal, number, open flag, vehicle and
        // kilometres.
        assertEquals("AC0001|1|1|1|4|120500", of.valor("SELECT fcAbcCod || '|' || fiAbcTermi || '|' || CAST(fdAbcNumero AS INTEGER)"
                + " || '|' || fcAbcAbierta || '|' || fiAbcVehi || '|' || CAST(fdAbcKM AS INTEGER) FROM AlbCirCab"));
        assertEquals(2, ((ListView) v.findViewById(R.id.lvLineas)).getAdapter().getCount());

        // The note chosen for the sale: 6 of REF001 are more than it loaded, 4 go.
        Intent i = pulsa(vp, R.id.btnAlbCir);
        FrmConsAlbCir cons = abre(FrmConsAlbCir.class, i);
        ListView lv = cons.findViewById(R.id.listView1);
        // The list's long-click listener is called directly on row 0, with no view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        vuelve(vp, i, cons);
        Intent l = pulsa(vp, R.id.btnLineas);
        FrmVPArtVenta art = articulo(abre(FrmVPArtVenta.class, l), "REF001");
        espera(() -> dialogoLinea(art) != null);
        // The 5.00 is the load of REF001 on the note.
        assertEquals("Ex: Csm(5.00)", texto(dialogoLinea(art).getDialog().getWindow().getDecorView(), R.id.textView1));
        unidades(art, "6");
        assertEquals("Control de existencias", PedidoTest.aviso());
        unidades(art, "4");
        // A second line of it in the same document sees what is left.
        articulo(art, "REF001");
        espera(() -> dialogoLinea(art) != null);
        // The 1.00 is the 5 loaded less the 4 already on the first line.
        assertEquals("Ex: Csm(1.00)", texto(dialogoLinea(art).getDialog().getWindow().getDecorView(), R.id.textView1));
        dialogoLinea(art).getDialog().findViewById(R.id.btncancelar).performClick();
        art.onBackPressed();
        idle();
        vuelve(vp, l, art);
        // The sale is recorded in AlbCirHis against the note as a type V Albaran row.
        assertEquals("AC0001|A000001|Albaran|V", of.valor("SELECT fcHRCod || '|' || fcHRPed || '|' || fcHRDocDoc || '|' || fcHRTipo FROM AlbCirHis"));
        SQLiteDatabase db = new GestorBD(of.contexto).getReadableDatabase();
        // The article code is padded with spaces to 15 characters; the 1 is what remains after 4
        // of the 5 were sold.
        assertEquals(1f, new GestorAlbCirLin(db).ExiHojaRuta(false, "Albaran", "V", "", "AC0001", "         REF001", 1), 0);
        db.close();

        // Closed from the same screen, which shows the open note.
        alb = abre(FrmAlbaranCircu.class, pulsa(vp, R.id.btnAlbCircu));
        alb.findViewById(R.id.btnCerrar).performClick();
        FrmMensaje men = abre(FrmMensaje.class, shadowOf(alb).getNextStartedActivity());
        men.findViewById(R.id.btSi).performClick();
        InicioTest.vuelve(alb, men);
        // fcAbcAbierta has gone from 1 to 0.
        assertEquals("0", of.valor("SELECT fcAbcAbierta FROM AlbCirCab"));

        // The day's file goes with the note and its lines.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Because the AsyncTask executor now runs tasks inline, the synchronisation finishes
        // within these calls.
        InicioTest.rutasDeEstaPrueba();
        FrmStart start = InicioTest.arranca();
        start.findViewById(R.id.Sincronizacion).performClick();
        FrmComm comm = InicioTest.abre(start, FrmComm.class);
        // button1 is pressed twice: the first press is followed by one btAceptar, and the second,
        // after idle, by two.
        responde(() -> comm.findViewById(R.id.button1).performClick(), R.id.btAceptar);
        comm.findViewById(R.id.button1).performClick();
        responde(PedidoTest::idle, R.id.btAceptar, R.id.btAceptar);
        // The file is read as ISO-8859-1, so each byte maps to one character.
        String cDia = new String(Files.readAllBytes(new File(of.oficina.getRaiz(), "ACXRECLOC0100100.txt").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(cDia, cDia.contains("***AlbCirCab") && cDia.contains("***AlbCirLin"));
        // REF002 appears padded to 15 characters and followed by 001.
        assertTrue(cDia, cDia.contains("AC0001") && cDia.contains("         REF002001"));
    }
}
