/*
 * Dialog for picking a client's email address: onCreate fills the list with each client whose
 * fiscal or trade name matches the search box, and every change to that box runs the query again.
 * Tapping a row reports that row's email with true and closes the dialog; Cancel reports an empty
 * string with false. db is read only inside cargaClientes, so the caller must assign it before
 * show().
 */
package jalvolix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.CliEmailAdapter;
import jalvolix.app.R;
import jalvolix.beans.ClienteEmail;

/**
 * Lista de los clientes con email (CLIMAIL) para elegir el destinatario; db la pone el llamador.
 * El email elegido llega por Acotaciones.
 */
public class DialogoEmailCli extends Dialog {
    public Activity c;
    public Acotaciones myListener;
    /**
     * If this is null the query throws; the exception is caught, its message is toasted and the
     * list stays empty.
     */
    public SQLiteDatabase db;
    private Button btnCancelar;
    private EditText etBuscar;
    private ListView lvClientes;

    public DialogoEmailCli(Activity a, Acotaciones clik) {
        super(a);
        c = a;
        myListener = clik;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_emailcli);
        btnCancelar = (Button) findViewById(R.id.btncancelar);
        etBuscar = (EditText) findViewById(R.id.etBuscar);
        lvClientes = (ListView) findViewById(R.id.lvClientes);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both exits the listener is told before dismiss().
                myListener.finDialogoCC("", false);
                dismiss();
            }
        });
        lvClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CliEmailAdapter adap = (CliEmailAdapter) parent.getAdapter();
                // The email comes from the adapter by position, so it matches the row as filtered
                // at the moment of the tap.
                myListener.finDialogoCC(adap.getEmailCli(position), true);
                dismiss();
            }
        });
        etBuscar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so leading or trailing spaces do not narrow the match.
                cargaClientes(s.toString().trim());
            }
        });
        // An empty search turns each pattern into %%, which matches every non-null name.
        cargaClientes("");
    }

    // Clientes con email cuyo nombre fiscal o comercial contiene cBusca; el email es la columna 3 de CLIMAIL
    private void cargaClientes(String cBusca) {
        ArrayList<ClienteEmail> lista = new ArrayList<ClienteEmail>();
        try {
            String cQuery = "SELECT CLIENTES.fiCli_Ind, CLIENTES.fcCliCod, CLIENTES.fiCliDE, CLIENTES.fcCliNomFis, " +
                    "CLIENTES.fcCliNomCom, CLIENTES.fcCliCif, CLIMAIL.* FROM CLIMAIL, CLIENTES " +
                    "WHERE CLIMAIL.fcEMCod = CLIENTES.fcCliCod AND CLIMAIL.fiEMDE = CLIENTES.fiCliDE " +
                    "AND (CLIENTES.fcCliNomFis LIKE ? OR CLIENTES.fcCliNomCom LIKE ?) ORDER BY CLIENTES.fcCliNomFis";
            // The search text goes in as bound arguments, so quotes in it do not break the SQL; a
            // % or _ typed by the user still acts as a LIKE wildcard.
            Cursor rdr = db.rawQuery(cQuery, new String[]{"%" + cBusca + "%", "%" + cBusca + "%"});
            if (rdr.moveToFirst()) {
                do {
                    // CLIENTES supplies columns 0 to 5, so CLIMAIL's columns start at index 6.
                    String cEmail = rdr.getString(9);
                    // Clients whose email is null or blank are skipped; inside a do-while,
                    // continue goes straight to the moveToNext check.
                    if (cEmail == null || cEmail.trim().equals("")) continue;
                    ClienteEmail oCli = new ClienteEmail(rdr.getString(1), rdr.getInt(2), cEmail.trim());
                    oCli.set_id(rdr.getInt(0));
                    oCli.setNomFis(rdr.getString(3));
                    oCli.setNomCom(rdr.getString(4));
                    oCli.setCif(rdr.getString(5));
                    lista.add(oCli);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The adapter is replaced even after an error, so the list shows whatever was gathered,
        // possibly nothing.
        lvClientes.setAdapter(new CliEmailAdapter(c, lista));
    }

    public interface Acotaciones {
        void finDialogoCC(String cEmail, boolean lValido);
    }
}
