/*
 * Dialog for one packaging line: onCreate shows the article, presentation and description and puts
 * the six public quantities and prices into edit fields, formatted with piDeciCan or piDeciPre
 * decimals. It then disables fields according to the line's settings. Both buttons send the
 * button's label and all six fields, parsed back to float, to the listener; disabled fields are
 * included and still hold their starting values. Responde does not dismiss the dialog.
 */
package jalvolix.uti;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jalvolix.app.R;
import jalvolix.beans.MdShared;

/**
 * Cantidades y precios de una linea de envase. Los campos publicos los pone el llamador antes de
 * show(); la respuesta ("Aceptar" o "Cancelar") llega por setOnSubmitListener.
 */
public class DialogoEnvase extends Dialog {
    public setOnSubmitListener mListener;
    /**
     * All of these must be set before the first show(); pcArti and pcDes are trimmed in onCreate,
     * so neither may be null.
     */
    public String pcArti, pcDes, pcGesCAM, pcSwDepo;
    public int piPres, piDeciCan, piDeciPre;
    public float pdCanEnt, pdCanDep, pdCanVen, pdCanRec, pdPreVen, pdPreFia;
    private EditText etEnt, etRec, etDep, etVen, etPre, etFia;
    private Button btnOk, btnCancelar;

    public DialogoEnvase(Context a, setOnSubmitListener clik) {
        super(a);
        mListener = clik;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_envase);
        ((TextView) findViewById(R.id.tvArti)).setText(pcArti.trim() + "/" + piPres + " " + pcDes.trim());
        etEnt = (EditText) findViewById(R.id.etEnt);
        etRec = (EditText) findViewById(R.id.etRec);
        etDep = (EditText) findViewById(R.id.etDep);
        etVen = (EditText) findViewById(R.id.etVen);
        etPre = (EditText) findViewById(R.id.etPre);
        etFia = (EditText) findViewById(R.id.etFia);
        btnOk = (Button) findViewById(R.id.btnaceptar);
        btnCancelar = (Button) findViewById(R.id.btncancelar);

        etEnt.setText(MdShared.fFormataVer(pdCanEnt, piDeciCan));
        etRec.setText(MdShared.fFormataVer(pdCanRec, piDeciCan));
        etDep.setText(MdShared.fFormataVer(pdCanDep, piDeciCan));
        etVen.setText(MdShared.fFormataVer(pdCanVen, piDeciCan));
        etPre.setText(MdShared.fFormataVer(pdPreVen, piDeciPre));
        etFia.setText(MdShared.fFormataVer(pdPreFia, piDeciPre));
        // Las entregas salen de las lineas del documento
        etEnt.setEnabled(false);
        // Solo un envase con deposito (SwDep "1") admite deposito y fianza
        if (pcSwDepo == null || !pcSwDepo.trim().equals("1")) {
            // A null switch also counts as having no deposit.
            etDep.setEnabled(false);
            etFia.setEnabled(false);
        }
        // Un "0" en el caracter 1 de GesCAM bloquea el precio, como en ArtiDialogFragment
        try {
            // A GesCAM that is null or shorter than two characters throws here, and the empty
            // catch then leaves the price editable.
            if (pcGesCAM.substring(1, 2).trim().equals("0")) etPre.setEnabled(false);
        } catch (Exception e) {
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept and Cancel share Responde, so the listener tells them apart only by cRes.
                Responde("Aceptar");
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Responde("Cancelar");
            }
        });
    }

    private void Responde(String cRes) {
        // Values are read from the fields at click time, so edits in enabled fields reach the
        // listener; the article code is passed back untrimmed.
        mListener.finDialogo(cRes, pcArti, piPres,
                MdShared.StringToFloat(etEnt.getText().toString()), MdShared.StringToFloat(etRec.getText().toString()),
                MdShared.StringToFloat(etDep.getText().toString()), MdShared.StringToFloat(etVen.getText().toString()),
                MdShared.StringToFloat(etPre.getText().toString()), MdShared.StringToFloat(etFia.getText().toString()));
    }

    public interface setOnSubmitListener {
        /**
         * cArti and iPres are echoed back unchanged from pcArti and piPres.
         */
        void finDialogo(String cRes, String cArti, int iPres, float dResEnt, float dResRec,
                        float dResDep, float dResVen, float dResPre, float dResFia);
    }
}
