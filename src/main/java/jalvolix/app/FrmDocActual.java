package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;

/**
 * The document whose totals are shown (FrmTotales' info button): its header, its client, how many
 * lines it has and, for an agent who collects, what the client still owes.
 */
public class FrmDocActual extends Activity {

    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    private String pcAgeCOB;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private PedidosCab oPedidosCab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docactual);
        setTitle("Documento actual");

        Bundle bundle = getIntent().getExtras();
        pcShPedido = bundle.getString("pedido");
        piShEjer = bundle.getInt("ejercicio");
        pcShSerie = bundle.getString("serie");
        piShCentro = bundle.getInt("centro");
        pcShEmisor = bundle.getString("emisor");
        pdShNumero = bundle.getFloat("numero");
        pcAgeCOB = bundle.getString("ageCOB");

        Button btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        if (AbrirBD()) {
            oPedidosCab = new GestorPedCAB(db).leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, MdShared.StringToInteger(pcShEmisor), pdShNumero);
            if (oPedidosCab != null) {
                Pantalla();
            } else {
                Toast.makeText(this, "No existe Documento", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            finish();
        }
    }

    private void Pantalla() {
        String cTipo = oPedidosCab.getTipoDoc().trim().equals("V") ? "Venta" : "Devolución";
        ((TextView) findViewById(R.id.tvDocumento)).setText(oPedidosCab.getDocDoc().trim() + " " + cTipo + " "
                + (pcShPedido.trim().equals("") ? "(sin finalizar)" : pcShPedido.trim()));
        ((TextView) findViewById(R.id.tvFecha)).setText("Fecha: " + oPedidosCab.getFecha());
        ((TextView) findViewById(R.id.tvCliente)).setText(oPedidosCab.getCliente().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE())
                + " " + (oPedidosCab.getNomFis() == null ? "" : oPedidosCab.getNomFis().trim()));
        ((TextView) findViewById(R.id.tvDireccion)).setText(oPedidosCab.getcDirEnt() == null ? "" : oPedidosCab.getcDirEnt().trim());

        Cursor c = db.rawQuery("SELECT COUNT(*) FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdNum = ? AND fiSubLinea = 0",
                new String[]{pcShPedido, String.valueOf(piShEjer), pcShSerie, String.valueOf(piShCentro),
                        String.valueOf(MdShared.StringToInteger(pcShEmisor)), MdShared.FloatToString(pdShNumero, 0)});
        c.moveToFirst();
        ((TextView) findViewById(R.id.tvLineas)).setText("Lineas: " + c.getInt(0));
        c.close();

        // COB character 0 "1": the agent collects; character 3 "1": only his own documents count.
        TextView tvPendiente = (TextView) findViewById(R.id.tvPendiente);
        if (pcAgeCOB != null && pcAgeCOB.startsWith("1")) {
            String cQuery = "SELECT COUNT(fcPcoDocum), SUM(fdPcoDeb) FROM Pcob WHERE fcPcoCod = ?";
            String[] aArgs = {oPedidosCab.getCliente()};
            if (pcAgeCOB.length() > 3 && pcAgeCOB.substring(3, 4).equals("1")) {
                cQuery = cQuery + " AND fiPcoAge = ?";
                aArgs = new String[]{oPedidosCab.getCliente(), String.valueOf(oPedidosCab.getAge())};
            }
            c = db.rawQuery(cQuery, aArgs);
            c.moveToFirst();
            tvPendiente.setText("Pendiente de cobro: " + c.getInt(0) + " documentos, " + MdShared.fFormataVer(c.getFloat(1), 2));
            c.close();
        } else {
            tvPendiente.setVisibility(View.GONE);
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }
}
