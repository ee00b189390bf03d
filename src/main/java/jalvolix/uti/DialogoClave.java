/*
 * Asks for a password and shows the OK button only while the typed text matches the expected one.
 * The expected password is the first five characters of GENERAL's cVar2, or, when that is absent
 * or blank, a five-character key built from today's date. onCreateDialog computes that daily key
 * once and then checks it again on every text change. OK reports true and cancel reports false to
 * onSubmitListener, and each then dismisses the dialog. ClaveValida and ClaveFecha are
 * package-level statics, so another dialog in this package can reuse the same check.
 */
package jalvolix.uti;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import jalvolix.app.R;
import jalvolix.beans.General;

public class DialogoClave extends DialogFragment {

    private Button btnOk;
    private Button btnCancelar;
    private EditText etCla;
    private String pcPASS;
    public onSubmitListener mListener;
    /**
     * May be null, in which case only the daily key is accepted.
     */
    public General ogeneral;

    public Dialog customDialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_clave);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        etCla = (EditText) dialog.findViewById(R.id.etClave);
        etCla.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the whole field on every change, so any edit, including a deletion, can
                // show or hide OK again.
                String cValor = etCla.getText().toString();
                if (ClaveValida(cValor, pcPASS, ogeneral)) {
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
                mListener.setOnFINSubmitListener(true);
                dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setOnFINSubmitListener(false);
                dismiss();
            }
        });
        // OK starts hidden and only appears once the typed text is valid.
        btnOk.setVisibility(View.GONE);
        // The daily key is fixed when the dialog is created, so it does not change if the date
        // rolls over while the dialog is open.
        pcPASS = ClaveFecha();
        etCla.requestFocus();
        return dialog;
    }

    // Clave válida (también para DialogoClaveActi): la de GENERAL o, sin ella, la del día
    static boolean ClaveValida(String cValor, String cPassDia, General ogeneral) {
        String cPass = cPassDia;
        if (ogeneral == null) {
            cPass=cPassDia;
        } else {
            cPass = ogeneral.getcVar2();
            if (cPass == null) cPass = cPassDia;
            // Only the first five characters count; for example, "ABCDEFG" must be typed as
            // "ABCDE".
            if (cPass.length()>5) cPass = cPass.substring(0,5);
            // A value made only of spaces falls back to the daily key.
            if (cPass.trim().equals("")) cPass = cPassDia;
        }
        // Only the typed value is trimmed; the expected value is compared exactly as chosen.
        return cValor.trim().equals(cPass);
    }

    // Clave del día formada con dígitos de la fecha actual
    static String ClaveFecha() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(date);
        // Takes the second day digit, the first day digit, the first month digit, the third year
        // digit and the second month digit, in that order. That gives five characters, the same
        // length that ClaveValida keeps from cVar2.
        return cFecha.substring(1, 2) + cFecha.substring(0, 1) + cFecha.substring(3, 4) + cFecha.substring(8, 9) + cFecha.substring(4, 5);
    }

    public interface onSubmitListener {
        public void setOnFINSubmitListener(boolean aceptado);
    }
}
