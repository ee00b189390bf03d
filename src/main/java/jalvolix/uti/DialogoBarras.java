/*
 * Lets the user pick one article out of all those sharing the scanned barcode pcBarras. Matching
 * rows come from CodBarr joined to Articulos. The 21st character of pcUsuVARSW chooses how they
 * are shown: "1" selects a tappable list, anything else or a null value selects a spinner. Either
 * way, accepting passes "Y" with the article code and its zero-padded presentation to
 * onSubmitListener, and cancelling passes "N" with empty strings. The caller must set db, pcBarras
 * and mListener before the dialog is created.
 */
package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtComboAdapter;
import jalvolix.adapters.ListViewArticulosEanAdapter;
import jalvolix.app.R;
import jalvolix.beans.ComboArt;

public class DialogoBarras extends DialogFragment {

    private Button btnAceptar;
    private Button btnCancelar;
    public SQLiteDatabase db;
    private ComboArt oCombo;
    /**
     * Rows loaded for the barcode, in query order. The list adapter is built on this same list, so
     * a row index taken from the list view indexes it directly.
     */
    private ArrayList<ComboArt> arrArti = new ArrayList<ComboArt>();
    private ArtComboAdapter adapArt;
    public  Dialog customDialog = null;
    Spinner spArti;
    public String pcUsuVARSW;
    public String pcBarras;
    public onSubmitListener mListener;
    private Button btnOk;
    private ListView lvArticulos;
    private ListViewArticulosEanAdapter adapter;
    /**
     * Index of the tapped list row, or -1 while nothing has been tapped.
     */
    private int piSeleccionado=-1;
    /**
     * Row view that is currently highlighted, so its colour can be restored on the next tap.
     */
    private View vAnterior;
    /**
     * True selects list mode, false selects spinner mode.
     */
    private boolean plConsciente=false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (pcUsuVARSW != null) {
            // When not null, pcUsuVARSW must be at least 21 characters long, or substring throws
            // before any layout is set.
            if (pcUsuVARSW.substring(20, 21).trim().equals("1")) plConsciente=true;
        }
        if (plConsciente){
            dialog.setContentView(R.layout.dialogo_ean_listview);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);
            btnAceptar.setVisibility(View.GONE);
            lvArticulos=(ListView)dialog.findViewById(R.id.lvArticulos);
            lvArticulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // On the first tap there is no earlier row to reset. Later taps turn the
                    // earlier row back to verdeclaro before the new row is highlighted.
                    if (piSeleccionado==-1){
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior=view;
                    } else {
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior=view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado=i;
                    // Accept stays hidden until a row has been tapped, so piSeleccionado is a
                    // valid index by the time it can be pressed.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    oCombo=arrArti.get(piSeleccionado);
                    String cCodArt=oCombo.getCod();
                    String cPress=oCombo.getPress();
                    // The dialog is not dismissed here; only the listener is told.
                    mListener.setDevolver("Y",cCodArt,cPress);
                }
            });
            CargaLvArti();
        } else {
            dialog.setContentView(R.layout.dialogo_barras);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            spArti = (Spinner) dialog.findViewById(R.id.spArti);
            spArti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    oCombo = (ComboArt) spArti.getSelectedItem();
                    spArti.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    spArti.requestFocus();
                }
            });
            btnOk = (Button) dialog.findViewById(R.id.btnaceptar);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner's current item is read again on accept, rather than relying only
                    // on the value stored by onItemSelected.
                    oCombo = (ComboArt) spArti.getSelectedItem();
                    String cCodArt = oCombo.getCod();
                    String cPress = oCombo.getPress();
                    mListener.setDevolver("Y", cCodArt, cPress);
                }
            });
            CargaspArti();
        }
        // Both layouts must contain R.id.btncancelar, because this lookup runs in either mode.
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setDevolver("N","","");
            }
        });
        return dialog;
    }

    /**
     * Fills the spinner mode list. Because of the LEFT OUTER JOIN, barcode rows without a matching
     * article still appear, and their description columns come back as null.
     */
    private void CargaspArti() {
        String cCod;
        String cNomRes;
        String cNom;
        String cPress;

        int iPos=0;
        int iPosSpinner=0;

        try{
            String cQuery= "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes FROM " +
                    "CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese " +
                    "WHERE CodBarr.fcBarrCod = ?";
            iPos++;
            // pcBarras is bound as a parameter. If it is null, String.valueOf yields the text
            // "null", and that text is what gets searched.
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcBarras)});
            if (rdr1.moveToFirst()){
                do {
                    cCod=rdr1.getString(0);
                    // Presentation is padded to three digits, for example 1 becomes "001".
                    cPress=String.format(Locale.getDefault(),"%03d",rdr1.getInt(1));
                    cNom=rdr1.getString(2);
                    cNomRes=rdr1.getString(3);
                    oCombo=new ComboArt(cCod,cPress,cNom,cNomRes);
                    arrArti.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // arrArti is only ever appended to, so the adapter shows every row added to this
            // fragment's list.
            adapArt= new ArtComboAdapter(getActivity(),arrArti);
            spArti.setAdapter(adapArt);
            spArti.setSelection(iPosSpinner);
        }catch(Exception e){
            Aviso("Error articulos mismo EAN");
        }
    }

    /**
     * Same query and row mapping as CargaspArti, but the rows feed the list view used in list
     * mode.
     */
    private void CargaLvArti() {
        String cCod;
        String cNomRes;
        String cNom;
        String cPress;

        int iPos=0;

        try{
            String cQuery= "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes FROM " +
                    "CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese " +
                    "WHERE CodBarr.fcBarrCod = ?";
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcBarras)});
            if (rdr1.moveToFirst()){
                do {
                    cCod=rdr1.getString(0);
                    cPress=String.format(Locale.getDefault(),"%03d",rdr1.getInt(1));
                    cNom=rdr1.getString(2);
                    cNomRes=rdr1.getString(3);
                    oCombo=new ComboArt(cCod,cPress,cNom,cNomRes);
                    arrArti.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adapter=new ListViewArticulosEanAdapter (getActivity(),arrArti);
            lvArticulos.setAdapter(adapter);
        }catch(Exception e){
            Aviso("Error articulos mismo EAN");
        }
    }

    /**
     * Shows cMensaje in an alert that cannot be cancelled from outside; only its neutral button
     * closes it.
     */
    public void Aviso(String cMensaje){
        // creando un objeto AlertDialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // definiendo el titulo y el mensaje
        alertDialogBuilder.setTitle("Teradroid (Ejemplo)");
        alertDialogBuilder.setMessage(cMensaje);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener(){ // agregando un botón al dialog
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public interface onSubmitListener {
        /**
         * respuesta is "Y" on accept and "N" on cancel. On cancel, codigo and presentacion are
         * empty.
         */
        public void setDevolver( String respuesta,String codigo,String presentacion);
    }
}
