/*
 * Lists the rows of the TmpPagares table with their total, opens a row for editing on tap and
 * deletes one after a confirmation dialog on long press. onAttach binds the host activity as the
 * llamadasActivity callback. onCreateView opens the database, builds the managers, reads the
 * general settings and loads the list only when the table has rows; onViewCreated then asks the
 * host to MoveraLineas. CargarLineas is the reload path used both at start and after a deletion,
 * and it restores the scroll position that the click handlers save. The database helper opened in
 * AbrirBD is closed in onDestroyView.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinTmpPagaresAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpPagares;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpPagares;

public class FrmLineasPagares extends Fragment {

    /**
     * Set to empty both when Aviso builds its alert and when its button is pressed.
     */
    private String pcResp;
    /**
     * piLinea is the id of the row last tapped or long-pressed and is the key BorraLinea deletes
     * by; piPosition and piOffset are the first visible row and its pixel top, saved on each click
     * and reapplied by CargarLineas so a reload keeps the scroll (e.g. row 5 at -12 px).
     */
    private int piLinea, piPosition, piOffset;
    /**
     * Filled in onCreateView from gestorTmpPagares.Hay() and gates both the first load and the
     * MoveraLineas call in onViewCreated.
     */
    private boolean plTieneLineas;

    private Button btnSalir;
    private TextView tvTot, tvTitu;
    private ListView lvLinRec;


    private Cursor crLINREC;
    private TmpPagares oTmpPagares;
    private General oGeneral;
    private SQLiteDatabase db;

    /**
     * Cleared at the start of each CargarLineas so a reload does not duplicate rows.
     */
    private ArrayList<TmpPagares> Lista_traslin = new ArrayList<>();

    private GestorGeneral gestorGEN;
    private GestorBD myBDAdapter;
    private GestorTmpPagares gestorTmpPagares;

    /**
     * Kept in a field so the Si and No listeners can dismiss it.
     */
    private Dialog customDialog = null;

    /**
     * Assigned in onAttach; every call back to the host goes through it.
     */
    llamadasActivity mllamar;


    /**
     * ModificaLin receives the chosen row id, MoveraLineas is called after the view exists when
     * rows are present, and Volver is called from the exit button.
     */
    public interface llamadasActivity {
        public void ModificaLin(int origen);
        public void MoveraLineas();
        public void Volver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static FrmLineasPagares newInstance(int index) {
        FrmLineasPagares fragment = new FrmLineasPagares();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle("Lineas Pagares");
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Attaching to an activity that does not implement llamadasActivity fails at once with an
        // exception instead of failing later at the first callback.
        try {
            // Nos aseguramos de que la activy implementa el listener
            if (activity instanceof llamadasActivity)
                mllamar = (llamadasActivity) activity;
            else {
                    throw new RuntimeException(activity.toString()
                            + " must implement OnFragmentInteractionListener");
            }

        }catch(ClassCastException e){
            // La activy no implemento el Listener
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view    = inflater.inflate(R.layout.pantalla_lineasgastos , container, false);
        lvLinRec = view.findViewById(R.id.lvlineasPed);
        tvTot    = view.findViewById(R.id.tvTot);
        tvTitu   = view.findViewById(R.id.lblTitu);
        tvTitu.setText("Pagares recogidos");

        btnSalir = view.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mllamar.Volver();
            }
        });






        // Order matters: AbrirBD fills db before the managers are built with it, and
        // CargaGenerales needs gestorGEN already created.
        AbrirBD();
        gestorGEN       = new GestorGeneral(db);
        gestorTmpPagares = new GestorTmpPagares(db);
        CargaGenerales();

        plTieneLineas = gestorTmpPagares.Hay();
        if(plTieneLineas == true) {
            DibujaLinea(db);
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView returns, so the list is already filled when the
        // host is told to move to the lines.
        if(plTieneLineas == true) {
            mllamar.MoveraLineas();
        }

    }

    @Override
    public void onDestroyView() {
        // Closes the helper from AbrirBD; the next onCreateView opens a new one.
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroyView();
    }

    public void DibujaLinea(SQLiteDatabase db) {
        try {
            // The null test is on the parameter; AbrirBD fills the field db, which is the one
            // CargarLineas queries.
            if (db == null)  AbrirBD();

            CargarLineas();
        } catch(Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    public void CargarLineas(){
        try {
            String cQuery;
            float dTotal    = 0;

            // Carga las lineas de pagares
            cQuery = "SELECT * FROM TmpPagares ";

            // Columns are read by position: 0 is the int id, 1 and 2 are strings and 3 is the
            // amount; amounts 10.5 and 4.25 give a total of 14.75, shown with 2 decimals.
            crLINREC = db.rawQuery(cQuery, null);
            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    dTotal += crLINREC.getFloat(3);

                    oTmpPagares = new TmpPagares(crLINREC.getInt(0),
                                                crLINREC.getString(1),
                                                crLINREC.getString(2),
                                                crLINREC.getFloat(3));

                    Lista_traslin.add(oTmpPagares);
                } while (crLINREC.moveToNext());
            }
            // The rows are already copied into TmpPagares beans, so the cursor can be closed
            // before the adapter is built.
            crLINREC.close();
            tvTot.setText(MdShared.fFormataVer(dTotal, 2));

            LinTmpPagaresAdapter adapter = new LinTmpPagaresAdapter(getActivity(), Lista_traslin);
            lvLinRec.setAdapter(adapter);
            // On the first load both values are 0, so the list starts at the top.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            OcultaTeclado();


            // Both listeners are set again on every reload, replacing the previous ones.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // getChildAt(0) is the first visible child; its top is negative when it is
                    // partly scrolled off, and it is null when the list is empty, which gives an
                    // offset of 0.
                    piPosition  = lvLinRec.getFirstVisiblePosition();
                    View v      = lvLinRec.getChildAt(0);
                    piOffset    = (v == null) ? 0 : v.getTop();

                    LinTmpPagaresAdapter LinRec = (LinTmpPagaresAdapter) parent.getAdapter();
                    // The adapter's item id becomes piLinea, which BorraLinea matches against
                    // fiTPTmp_Ind.
                    piLinea = (int) LinRec.getItemId(position);
                    DialogAnu();
                    return true;
                }
            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap saves the first visible row and its offset too.
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinTmpPagaresAdapter LinRec = (LinTmpPagaresAdapter) parent.getAdapter();
                    piLinea = (int) LinRec.getItemId(position);

                    // Editing is left to the host; this fragment does not reload here.
                    mllamar.ModificaLin(piLinea);

                }
            });

        } catch(Exception ex) {
            if (crLINREC != null && !crLINREC.isClosed()) crLINREC.close();
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    public void DialogAnu(){
        customDialog     = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the Si or No button closes it.
        customDialog.setCancelable(false);

        //Creamos la vista y se la asignamos al cuadro de dialogo
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView txt = (TextView) customDialog.findViewById(R.id.textView6);
        txt.setText( "¿Anulamos linea?");

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete first, then reload, so the list and total reflect the removal and return
                // to the scroll position saved by the long press.
                BorraLinea();
                CargarLineas();
                customDialog.dismiss();

            }
        });

        customDialog.show();
    }

    private void BorraLinea(){
        try {
            // With piLinea 7 the command ends in "fiTPTmp_Ind = 7"; if execSQL throws, a toast
            // shows the message and the caller still reloads.
            String cComm1 = "DELETE FROM TmpPagares " +
                    " WHERE TmpPagares.fiTPTmp_Ind = " + String.format(Locale.getDefault(), "%d", piLinea);

            db.execSQL(cComm1);

        } catch (Exception ex) {
            Toast.makeText(getActivity(),  ex.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Returns false after showing a toast if the helper or the writable database cannot be
     * obtained.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

            return true;
        } catch(Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }
    }

    /**
     * Returns false when reading the settings throws or yields null; otherwise oGeneral holds the
     * settings.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception ex) {
            return false;
        }

        if (oGeneral == null)
            return false;
        else
            return true;
    }

    /**
     * Shows a modal alert whose only way out is the Aceptar button.
     */
    public void Aviso(String cMensaje) {
        pcResp = "";

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("Teradroid (Ejemplo)");
        adb.setMessage(cMensaje);
        adb.setCancelable(false);
        adb.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();

            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    public void OcultaTeclado() {
        // Sets the window's soft input mode, then hides the keyboard only if some view currently
        // has focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



}
