/*
 * Password dialog: onCreate builds the layout, tints the field's container by picolor and takes
 * the expected password from DialogoClave.ClaveFecha. Each edit rechecks the typed text through
 * DialogoClave.ClaveValida with that password and ogeneral, and the accept button shows only while
 * the check passes. Either button dismisses the dialog and then reports true or false to the
 * ClaveListener.
 */
package jalvolix.uti;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import jalvolix.app.R;
import jalvolix.beans.General;

/**
 * Clave de acceso como Dialog (para Activity o Fragment), con las reglas de DialogoClave. El boton
 * Aceptar solo aparece con una clave valida; la respuesta llega por ClaveListener.
 */
public class DialogoClaveActi extends Dialog {

    private Button btnOk;
    private Button btnCancelar;
    private EditText etCla;
    private String pcPASS;
    public ClaveListener myListener;
    public General ogeneral;
    /**
     * This is read in onCreate, so it must be set before the first show(); any value other than 1
     * gives the green background.
     */
    public int picolor = 0;  // 0=Verde 1=Azul

    public DialogoClaveActi(Context a, ClaveListener clik) {
        super(a);
        myListener = clik;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_clave);
        btnOk = (Button) findViewById(R.id.btnaceptar);
        btnCancelar = (Button) findViewById(R.id.btncancelar);
        etCla = (EditText) findViewById(R.id.etClave);
        ((View) etCla.getParent()).setBackgroundResource(picolor == 1 ? R.color.azulmenosclaro : R.color.verdeclaro);
        etCla.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // pcPASS is assigned at the end of onCreate, before any typing can fire this
                // watcher.
                if (DialogoClave.ClaveValida(etCla.getText().toString(), pcPASS, ogeneral)) {
                    btnOk.setVisibility(View.VISIBLE);
                } else {
                    btnOk.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and the listener then learns the outcome; Cancel
                // does the same with false.
                dismiss();
                myListener.finDialogoKK(true);
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                myListener.finDialogoKK(false);
            }
        });
        // The button stays hidden until the first valid key, since the field starts empty.
        btnOk.setVisibility(View.GONE);
        pcPASS = DialogoClave.ClaveFecha();
        etCla.requestFocus();
    }

    public interface ClaveListener {
        void finDialogoKK(boolean lValido);
    }
}
