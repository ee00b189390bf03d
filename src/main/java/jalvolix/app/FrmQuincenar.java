/*
 * Edits two flags inside the fcGenVarios string of the GENERAL row. onCreate opens the database,
 * reads GENERAL and sets the boxes from the string. Grabar rebuilds the string with the new flags,
 * updates row fiGenCod 1 and leaves through Salida. Salir and a failed open leave with
 * RESULT_CANCELED, and onDestroy closes the database if Salida has not.
 */
package jalvolix.app;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;

/**
 * Quincena a visitar: los caracteres 9 (QP) y 10 (QI) de GENERAL.fcGenVarios dicen si el rutero
 * muestra los clientes quincenales pares e impares. Al aceptar devuelve 888 para que FrmRutero
 * recargue GENERALES.
 */
public class FrmQuincenar extends Activity {

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private CheckBox chkPar, chkImpar;
    private Button btnAceptar, btnSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_quincenar);
        setTitle("Quincenar");
        chkPar = (CheckBox) findViewById(R.id.chkPar);
        chkImpar = (CheckBox) findViewById(R.id.chkImpar);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida(RESULT_CANCELED);
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Grabar();
            }
        });
        if (!AbrirBD()) {
            Salida(RESULT_CANCELED);
            return;
        }
        // fcGenVarios must be at least 11 characters long. Indexes 9 and 10 hold the flags, and
        // only 1 checks a box.
        chkPar.setChecked(oGeneral.getVarios().substring(9, 10).equals("1"));
        chkImpar.setChecked(oGeneral.getVarios().substring(10, 11).equals("1"));
    }

    private boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            oGeneral = new GestorGeneral(db).leeGeneral();
            return oGeneral != null;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void Grabar() {
        String cVarios = oGeneral.getVarios();
        // Only the two flag positions change. For example, if indexes 9 and 10 hold 01 and both
        // boxes are checked, they become 11 and every other character is kept.
        cVarios = cVarios.substring(0, 9) + (chkPar.isChecked() ? "1" : "0") + (chkImpar.isChecked() ? "1" : "0") + cVarios.substring(11);
        try {
            // On a failed update the message is shown and the screen stays open, so the caller
            // reloads nothing.
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ? WHERE fiGenCod = 1", new Object[]{cVarios});
            Salida(888);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Salida(int iResul) {
        setResult(iResul);
        if (db != null) {
            db.close();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }
}
