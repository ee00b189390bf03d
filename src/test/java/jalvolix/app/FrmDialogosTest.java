/*
 * Drives single dialogs and secondary screens under Robolectric against the office database that
 * the ConOficina rule supplies. Each test builds the calling activity from an Intent carrying the
 * extras its caller would send and clicks a control. It then picks up the resulting dialog through
 * ShadowDialog, or the started activity through the activity's shadow, and builds that activity
 * too. Rows are added with of.sql and read back with of.valor. The last test calls the barcode
 * parser directly, with no screen involved.
 */
package jalvolix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jalvolix.beans.AvisosWeb;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpEAN;
import jalvolix.oficina.ConOficina;
import jalvolix.uti.DialogoEAN;

/**
 * Pantallas y dialogos abiertos desde sus llamadores, con la base de datos de la oficina recibida.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class FrmDialogosTest {

    @Rule
    public ConOficina of = ConOficina.recibida();

    private FrmDesglosePago abreDesglose() {
        // The same 12.5f goes in pdPagado and pdTarjeta, and the client code has six leading
        // spaces to fill ten characters, the form the AVISOS row below also uses.
        Intent i = new Intent(of.contexto, FrmDesglosePago.class).putExtra("pdPagado", 12.5f).putExtra("pdTarjeta", 12.5f)
                .putExtra("pcCliente", "      1001").putExtra("piDeCli", 0);
        // setup() runs create, start, resume and visible, so views can be looked up at once.
        return Robolectric.buildActivity(FrmDesglosePago.class, i).setup().get();
    }

    // El selector de fecha devuelve la fecha elegida al vencimiento del pagare
    @Test
    public void fechaDeVencimientoConElSelector() {
        FrmDesglosePago desglose = abreDesglose();
        desglose.findViewById(R.id.btnfecha).performClick();
        // Idling the paused main looper runs what the click queued, so getLatestDialog returns the
        // picker.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January; the expected text 31/01/2030 shows a
        // zero-padded day/month/year format.
        fecha.updateDate(2030, 0, 31);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button fires the date listener; idling again lets its write to etFechaVto
        // finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31/01/2030", ((EditText) desglose.findViewById(R.id.etFechaVto)).getText().toString());
    }

    // Un aviso ya grabado se modifica desde la lista de avisos, que se relee al volver
    @Test
    public void modificarAvisoDesdeLaLista() {
        // The client column matches the Intent extra so the list shows this row, and 20300131 is
        // the date FrmNotas must display as 31/01/2030.
        of.sql("INSERT INTO AVISOS VALUES (1, 'ANA', '      1001', 0, '20300131', '0', 'Cobrar la factura pendiente', 0)");
        Intent a = new Intent(of.contexto, FrmAvisosWeb.class).putExtra("Cliente", "      1001");
        FrmAvisosWeb avisos = Robolectric.buildActivity(FrmAvisosWeb.class, a).setup().get();
        ListView lv = avisos.findViewById(R.id.lvlineas);
        // The listener is invoked directly with a null view at position 0, the only notice, and
        // must start FrmNotas for a result.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowActivity.IntentForResult edita = shadowOf(avisos).getNextStartedActivityForResult();
        FrmNotas notas = Robolectric.buildActivity(FrmNotas.class, edita.intent).setup().get();
        assertEquals("31/01/2030", ((EditText) notas.findViewById(R.id.etFecha)).getText().toString());
        ((EditText) notas.findViewById(R.id.etTexto)).setText("Factura cobrada");
        notas.findViewById(R.id.btnGrabar).performClick();
        // The result is returned by hand because the two activities are not linked; it makes the
        // list re-read AVISOS, which item 0 then shows.
        shadowOf(avisos).receiveResult(edita.intent, shadowOf(notas).getResultCode(), null);
        assertEquals("Factura cobrada", ((AvisosWeb) lv.getAdapter().getItem(0)).getFcAviTexto());
        // A count of 1 means saving updated the notice instead of adding a second row.
        assertEquals("1", of.valor("SELECT COUNT(*) FROM AVISOS"));
    }

    // El video de una ficha tecnica se abre en el reproductor
    @Test
    public void videoDeLaFichaTecnica() {
        // The same 15-character code goes into the ARTTEC row and the Art extra so the list finds
        // the row.
        String cArt = MdShared.LPAD("REF001", 15);
        of.sql("INSERT INTO ARTTEC VALUES (1, ?, 1, 1, 1, 1, '1', 'montaje.mp4')", cArt);
        Intent l = new Intent(of.contexto, FrmListaArtTec.class).putExtra("Art", cArt).putExtra("Div", 1).putExtra("Fam", 1).putExtra("Subf", 1);
        FrmListaArtTec lista = Robolectric.buildActivity(FrmListaArtTec.class, l).setup().get();
        ListView lv = lista.findViewById(R.id.lvArtTec);
        // Row 0 is built straight from the adapter, and clicking its imagen view must start the
        // player for a result.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.imagen).performClick();
        Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
        FrmVideoPlayer video = Robolectric.buildActivity(FrmVideoPlayer.class, i).setup().get();
        // The expected path joins MdShared.FormaPathIMG with the file name stored in ARTTEC.
        assertEquals(new File(MdShared.FormaPathIMG(lista), "montaje.mp4").getPath(),
                shadowOf((VideoView) video.findViewById(R.id.vvVideo)).getVideoPath());
    }

    // El email del destinatario se elige entre los clientes
    @Test
    public void emailDelCliente() {
        // A single CLIMAIL row, so the search list must hold exactly one entry.
        of.sql("INSERT INTO CLIMAIL VALUES ('', '      1002', 0, 'perez@example.com')");
        Intent i = new Intent(of.contexto, FrmImpriFichaCata.class).putExtra("tvCodPres", "REF001").putExtra("tvDes", "REFRESCO COLA 33CL");
        FrmImpriFichaCata ficha = Robolectric.buildActivity(FrmImpriFichaCata.class, i).setup().get();
        ficha.findViewById(R.id.btnBuscarEmail).performClick();
        // The email search opens a dialog, not an activity, so its list comes from the latest
        // dialog.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvClientes);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertEquals("perez@example.com", ((EditText) ficha.findViewById(R.id.etreceptor)).getText().toString());
    }

    // Etiqueta GS1: las unidades (37) acaban en el separador GS y el 8001 lleva 14 digitos; el lote que sigue se lee
    @Test
    public void etiquetaEan128ConUnidadesY8001() {
        TmpEAN ean = new TmpEAN();
        ean.setEANBarr("");
        DialogoEAN.EAN128("0108412345678905" + "3712\u001d" + "800100500120030011" + "10L1", ean, 2);
        assertEquals("12", ean.getEANUnd());
        assertEquals("L1", ean.getEANLote());
    }
}
