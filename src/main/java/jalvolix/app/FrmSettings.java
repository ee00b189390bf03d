/*
 * Edits one preference, the "DocAbi" flag in "parametros", through a checkbox. Eventos attaches
 * the listener before CargarDatos sets the box from the stored value, which defaults to false.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class FrmSettings extends Activity {
    private CheckBox chkDoc;
    private Button btnSalir;

    boolean lDocAbierto;
    SharedPreferences prefe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_settings);

        chkDoc = (CheckBox) findViewById(R.id.chkdocu);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        Eventos();
        CargarDatos();
    }

    private void Eventos(){
        chkDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every change, including the one CargarDatos triggers when the stored
                // value is true, which just stores true again.
                prefe.edit().putBoolean("DocAbi", chkDoc.isChecked()).commit();
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void CargarDatos(){
        lDocAbierto = prefe.getBoolean("DocAbi", false);

        if (lDocAbierto)
            chkDoc.setChecked(true);
        else
            chkDoc.setChecked(false);
    }
}
