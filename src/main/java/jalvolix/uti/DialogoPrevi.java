/*
 * Full-screen dialog fragment that lists the PROVISIONES rows for one client, DE value, article
 * and press number in a spinner and hands the chosen row back through onSubmitListener. The caller
 * fills db, the pc/pi fields and mListener before the dialog is created. onCreateDialog wires the
 * views and then calls CargaSpProvi, which labels each row with its 1-based position. On accept,
 * Seleccionado reruns the same query and walks to that position to build a tab-separated record,
 * so both queries must keep the same filter and ordering.
 */
package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.app.R;
import jalvolix.beans.Combo;
import jalvolix.beans.MdShared;

public class DialogoPrevi extends DialogFragment {
    private IncilinAdapter adapInc;
    Spinner spInci;

    private TextView tvTitu;
    private EditText etTexto;

    private Button btnOk;
    private Button btnCancelar;

    private Combo oCombo;

    //VARIABLES LLAMADA
    public SQLiteDatabase db;

    /**
     * Query inputs the caller sets before showing: pcCli and pcArt are trimmed and bound as
     * parameters, piDE and piPress are pasted into the SQL text, and piDeciCan sets how many
     * decimals the spinner labels show.
     */
    public String pcCli;
    public int piDE;
    public String pcArt;
    public int piPress;
    public int piDeciCan;

    /**
     * Spinner items in query order; item N carries N as a three-digit code, which Seleccionado
     * turns back into a row position.
     */
    private ArrayList<Combo> arrInci =new ArrayList<Combo>();


    public Dialog customDialog = null;
    /**
     * Receives every result; both buttons call it without a null check, so it must be assigned
     * before the dialog is shown.
     */
    public onSubmitListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
// Se oculta la barra de título y se muestra a pantalla completa
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
// Asociamos con el layout que hicimos
        dialog.setContentView(R.layout.dialogo_inci);
// Fondo transparente para el diálogo
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        //Definimos los controles del dialogo
        etTexto = (EditText) dialog.findViewById(R.id.editText1);

        tvTitu = (TextView) dialog.findViewById(R.id.tv1);
        // pcArt must not be null here; for pcArt " A12 " and piPress 7 the title reads
        // "Provisiones A12/007".
        tvTitu.setText("Provisiones " + pcArt.trim() + "/" + String.format(Locale.getDefault(), "%03d",piPress));

        spInci = (Spinner) dialog.findViewById(R.id.spInci);
        spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cCod;
                String cNom;

                oCombo = (Combo) spInci.getSelectedItem();
                cCod = oCombo.getCod();
                cNom = oCombo.getNom();

                // Any change of selection clears and hides the free-text field, so no text from an
                // earlier choice remains.
                etTexto.setText("");
                etTexto.setVisibility(View.GONE);
                spInci.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spInci.requestFocus();
            }
        });

        btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cInci, cRespuesta;

                // If the query returned no rows, there is no selected item and the empty code
                // accepts with no provision.
                oCombo = (Combo) spInci.getSelectedItem();
                cInci = oCombo == null ? "" : oCombo.getCod();

                // For code "002", Seleccionado returns the second row's record; for "" no position
                // matches and it returns an empty string.
                cRespuesta = Seleccionado(cInci);

                // Accept always reports "Y" with the code and the record, even when both are
                // empty.
                mListener.setOnPRVSubmitListener("Y", cInci, cRespuesta);
                dismiss();
            }
        });

        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setOnPRVSubmitListener("N", "","");
                dismiss();
            }
        });

        etTexto.setVisibility(View.GONE);

        // Runs after the listeners are attached, so setting the adapter can fire onItemSelected
        // for the first row.
        CargaSpProvi();


        return dialog;
    }

    private void CargaSpProvi() {
        String cQuery;
        String cNom, cCod;
        int iPos=0;
        int iPosSpinner = 0;

        try {
            //CARGO EL SPINNER CON LAS PROVISIONES DEL CLIENTE Y ARTICULO
            cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ? " +
                    " AND fiPrvsDE = " + piDE + " " +
                    " AND trim(fcPrvsArt) = ? " +
                    " AND fiPrvsPress = " + piPress + " " +
                    " order by fcPrvsDocum";

            // Both client and article are trimmed on each side of the comparison, so padding in
            // the stored columns or in the inputs does not prevent a match.
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{pcCli.trim(), pcArt.trim()});
            try {
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    // The code is the 1-based row position padded to three digits: the third row
                    // gets "003".
                    cCod = String.format(Locale.getDefault(), "%03d", iPos)    ;
                    // The label is column 10 trimmed, a space, and column 11 minus column 12 with
                    // piDeciCan decimals; for 10.5 and 2.25 with two decimals it ends in 8.25,
                    // using the default locale's decimal separator.
                    cNom = rdr1.getString(10).trim() + " " + fFormataVer(rdr1.getFloat(11) - rdr1.getFloat(12), piDeciCan);
                    oCombo = new Combo(cCod, cNom);
                    arrInci.add(oCombo);

                } while (rdr1.moveToNext());
            }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                rdr1.close();
            }
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spInci.setAdapter(adapInc);
            spInci.setSelection(iPosSpinner);

        } catch (Exception ignored) {
            // A failure in the query or while reading rows shows a message before the new adapter
            // is set, so the spinner gets no items.
            Aviso("Error cargando provisiones");
        }
    }

    private String Seleccionado(String cInd1) {
        String cQuery;
        String cRes = "";

        int iSel;
        int iPos=0;


        // An empty or non-numeric code gives 0, which matches no row because positions start at 1.
        iSel = StringToInteger(cInd1);

        try {
            //DEVUELVO LOS DATOS DE LA PROVISION SELECCIONADA SEPARADOS POR TABULADORES
            cQuery = "SELECT * FROM PROVISIONES WHERE trim(fcPrvsCli) = ? " +
                    " AND fiPrvsDE = " + piDE + " " +
                    " AND trim(fcPrvsArt) = ? " +
                    " AND fiPrvsPress = " + piPress + " " +
                    " order by fcPrvsDocum";

            Cursor rdr1 = db.rawQuery(cQuery, new String[]{pcCli.trim(), pcArt.trim()});
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    // Counting rows the same way as CargaSpProvi, only the row at the chosen
                    // position builds the record; the loop still walks every row.
                    if (iPos == iSel) {
                        // Fields, each followed by a tab: position as 3 digits, column 5 as 4
                        // digits, column 6 as is, column 7 as 3 digits, column 8 as 2 digits,
                        // column 9 and column 11 minus 12 through MdShared.DASENV with 5, and
                        // column 13 minus 14 as 5 digits.
                        cRes = String.format(Locale.getDefault(), "%03d",iPos) + "\t" +
                               String.format(Locale.getDefault(), "%04d",rdr1.getInt(5)) + "\t" + //Docum Corto
                               rdr1.getString(6) + "\t" + //Docum Largo
                                String.format(Locale.getDefault(), "%03d",rdr1.getInt(7)) + "\t" + //Solic
                                String.format(Locale.getDefault(), "%02d",rdr1.getInt(8)) + "\t" + //Secc
                               MdShared.DASENV(rdr1.getFloat(9), 5) + "\t" + //Presupuestado
                               MdShared.DASENV(rdr1.getFloat(11) - rdr1.getFloat(12), 5) + "\t" + //Saldo
                                String.format(Locale.getDefault(), "%05d",rdr1.getInt(13) - rdr1.getInt(14)) + "\t";
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();

        } catch (Exception ignored) {
            Aviso("Error validando provision");
        }
        return cRes;
    }

    /**
     * Blocking notice: with setCancelable(false) neither back nor a touch outside closes it, only
     * its single button.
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
         * answer is "Y" or "N"; cCodigo is the three-digit position and cNombre the tab-separated
         * record, both empty on cancel.
         */
        void setOnPRVSubmitListener(String answer, String cCodigo, String cNombre);
    }

    private int StringToInteger(String cValor){
        int iRes = 0;

        try {
            // Commas become dots before parsing, so "1,5" turns into "1.5", which parseInt
            // rejects, giving 0; "002" gives 2.
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        } catch (NumberFormatException e) {
            iRes = 0;
        }

        return iRes;
    }

    private String fFormataVer(float dNume, int iDeci) {
        String cResul;
        // Decimals 0 to 6 get exactly that many fraction digits and any other value gets none; 3.5
        // with 2 gives "3.50", 3.25 with 9 gives "3".
        switch (iDeci) {
            case 0: {
                DecimalFormat formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
            }
            case 1: {
                DecimalFormat formatter = new DecimalFormat("#####0.0");
                cResul = formatter.format(dNume);
                break;
            }
            case 2: {
                DecimalFormat formatter = new DecimalFormat("#####0.00");
                cResul = formatter.format(dNume);
                break;
            }
            case 3: {
                DecimalFormat formatter = new DecimalFormat("#####0.000");
                cResul = formatter.format(dNume);
                break;
            }
            case 4: {
                DecimalFormat formatter = new DecimalFormat("#####0.0000");
                cResul = formatter.format(dNume);
                break;
            }
            case 5: {
                DecimalFormat formatter = new DecimalFormat("#####0.00000");
                cResul = formatter.format(dNume);
                break;
            }
            case 6: {
                DecimalFormat formatter = new DecimalFormat("#####0.000000");
                cResul = formatter.format(dNume);
                break;
            }
            default: {
                DecimalFormat formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
            }
        }
        return cResul;
    }
}
