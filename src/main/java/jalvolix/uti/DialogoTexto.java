/*
 * Full-screen dialog fragment for entering free text: it preloads pcYaDesc1 when that is not
 * blank, and on accept passes the typed text through Filtro before reporting it with
 * onSubmitListener. Filtro turns line breaks into spaces and reduces accented vowels, ñ, ç and
 * apostrophes to plain characters, keeping every other character as typed. The caller must set
 * pcYaDesc1 and mListener before the dialog is created.
 */
package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import jalvolix.app.R;

public class DialogoTexto extends DialogFragment {
    private Button btnOk;
    private Button btnCancelar;

    private EditText etTexto;

    /**
     * Initial text; it must not be null, since it is trimmed to decide whether to preload it.
     */
    public String pcYaDesc1;

    public Dialog customDialog = null;
    public onSubmitListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
// Se oculta la barra de título y se muestra a pantalla completa
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
// Asociamos con el layout que hicimos
        dialog.setContentView(R.layout.dialogo_texto);
// Fondo transparente para el diálogo
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        //Definimos los controles del dialogo
        etTexto = dialog.findViewById(R.id.etTexto);
        // Requests the soft keyboard for the text field on each focus change, whether focus is
        // gained or lost.
        etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
            }
        });


        btnOk = dialog.findViewById(R.id.btnaceptar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cNom1;

                cNom1 = etTexto.getText().toString();
                // Only the filtered copy is reported; the field itself keeps what was typed.
                cNom1 = Filtro(cNom1);


                // Accept reports "Y" with the filtered text, which may be empty.
                mListener.setOnTXTSubmitListener("Y", cNom1);
                dismiss();
            }
        });

        btnCancelar = dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports "N" with an empty text.
                mListener.setOnTXTSubmitListener("N", "");
                dismiss();
            }
        });


        // Whitespace-only text is not preloaded, while non-blank text is set untrimmed.
        if (!pcYaDesc1.trim().equals("")) etTexto.setText(pcYaDesc1);


        return dialog;
    }

    // Sustituye saltos de línea, acentos, eñes, cedillas y apóstrofos
    private String Filtro(String cDato) {
        String cRes = "";
        String cLetra;
        String cNuevaLetra;
        boolean lENTER;

        // Each character is appended either as is or as its replacement, so "Año\nçá" becomes "ANo
        // ca". A line break needs lENTER because its replacement is a space, which trims to empty
        // and would otherwise count as no replacement and copy the break itself.
        for(int i = 0; i < cDato.length() ; i++){
            lENTER=false;
            cNuevaLetra="";
            cLetra = cDato.substring(i, i+1);
            if (cDato.charAt(i)=='\n'){
                cLetra = " ";
                cNuevaLetra = " ";
                lENTER=true;
            }
            if (cLetra.trim().equals("ç") || (cLetra.trim().equals("Ç"))){
                cNuevaLetra="c";
            }
            if (cLetra.trim().equals("'") || (cLetra.trim().equals("´"))){
                cNuevaLetra="-";
            }
            if (cLetra.trim().equals("Ñ") || (cLetra.trim().equals("ñ"))){
                cNuevaLetra="N";
            }
            if (cLetra.trim().equals("á") || (cLetra.trim().equals("à"))){
                cNuevaLetra="a";
            }
            if (cLetra.trim().equals("é") || (cLetra.trim().equals("è"))){
                cNuevaLetra="e";
            }
            if (cLetra.trim().equals("í") || (cLetra.trim().equals("ì"))){
                cNuevaLetra="i";
            }
            if (cLetra.trim().equals("ó") || (cLetra.trim().equals("ò"))){
                cNuevaLetra="o";
            }
            if (cLetra.trim().equals("ú") || (cLetra.trim().equals("ù"))){
                cNuevaLetra="u";
            }
            if (cLetra.trim().equals("Á") || (cLetra.trim().equals("À"))){
                cNuevaLetra="A";
            }
            if (cLetra.trim().equals("É") || (cLetra.trim().equals("È"))){
                cNuevaLetra="E";
            }
            if (cLetra.trim().equals("Í") || (cLetra.trim().equals("Ì"))){
                cNuevaLetra="I";
            }
            if (cLetra.trim().equals("Ó") || (cLetra.trim().equals("Ò"))){
                cNuevaLetra="O";
            }
            if (cLetra.trim().equals("Ú") || (cLetra.trim().equals("Ù"))){
                cNuevaLetra="U";
            }

            if (cNuevaLetra.trim().equals("") && (!lENTER)) {
                cRes = cRes + cDato.substring(i, i + 1);
            } else {
                cRes = cRes + cNuevaLetra;
            }
        }

        return cRes;
    }

    /**
     * Blocking notice with one button; setCancelable(false) keeps back and outside touches from
     * closing it.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public interface onSubmitListener {
        /**
         * cRespuesta is "Y" on accept and "N" on cancel; cTexto is empty on cancel.
         */
        void setOnTXTSubmitListener(String cRespuesta, String cTexto);
    }
}
