/*
 * Lists every row of the IncDay table in a ListView with a signed running total, and lets the user
 * tap a row to pass its order key to the host activity or long-press it to confirm deleting it.
 * onAttach requires the host to implement llamadasActivity; onCreateView then opens a writable
 * database into the shared db field, builds the managers on it, loads the general record and fills
 * the list if HayInci reports rows, and onViewCreated afterwards tells the host through
 * MoveraLineas. Scroll position is saved in piPosition and piOffset before each dialog or edit and
 * restored on every reload. The database stays open until onDestroyView closes it.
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

import jalvolix.adapters.LinGastosAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorIncDay;
import jalvolix.beans.General;
import jalvolix.beans.IncDay;
import jalvolix.beans.MdShared;

/**
 * Fragment whose data access, list building and dialogs all share the single db field opened in
 * AbrirBD.
 */
public class FrmLineasGastos extends Fragment {

    /**
     * Set in onAttach, so every call to the host (Volver, ModificaLin, MoveraLineas) goes through
     * it and needs the fragment to be attached first.
     */
    llamadasActivity mllamar;

    //Section Variables Globales
    //-----------------------------------------------------------------------------------------------
    private Button btnSalir;

    private String pcResp;
    /**
     * Kept as a field so the Si and No listeners built inside DialogAnu can dismiss the same
     * dialog they belong to.
     */
    private Dialog customDialog=null;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorIncDay gestorINCDAY;

    // Tabla Lineas
    //---------------------------------------------------
    private IncDay oIncDay;
    /**
     * Opened by AbrirBD and shared by GestorGeneral, GestorIncDay, the raw query in CargarLineas
     * and the DELETE in BorraLinea; closed in onDestroyView.
     */
    private SQLiteDatabase db;
    private Cursor crLINREC;
    private ListView lvLinRec;
    /**
     * Rebuilt on each CargarLineas call and cleared first, so a reload after a deletion does not
     * append duplicates.
     */
    private ArrayList<IncDay> Lista_traslin = new ArrayList<IncDay>();
    /**
     * Holds the order key returned by the adapter's getOrden for the last touched row, not the
     * list position; BorraLinea deletes by it and ModificaLin receives it.
     */
    private int piLinea;             //Linea sobre la que estamos
    /**
     * First visible index and pixel offset of the top child, captured on each tap so
     * setSelectionFromTop can put the list back where it was after a reload.
     */
    private int piPosition;
    private int piOffset;
    private TextView tvTot;
    /**
     * Written in onCreateView and read in onViewCreated, which runs after it.
     */
    private boolean plTieneLineas;

    /**
     * Callbacks the host activity must provide: edit a line by its order key, go back, and be told
     * that lines exist.
     */
    public interface llamadasActivity{
        void ModificaLin(int UnidadPedida);
        void Volver();
        void MoveraLineas();

    }

    //---------------------------------------------------------------------------------------------------------------------------------
    //RELACIONADO CON LOS FRAGMENT
    public FrmLineasGastos() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static FrmLineasGastos newInstance(int index) {
        FrmLineasGastos fragment = new FrmLineasGastos();
        return(fragment);
    }

    // Metodo al asignar un fragment
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        //Nos aseguramos de que la actividad implementa nuestra interfaz
        //De otra forma lanzamos una excepción.
        try {
            // Fails at attach time if the host lacks the interface, rather than later on the first
            // button press or tap.
            if (!(activity instanceof llamadasActivity )) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            } else{
                mllamar =(llamadasActivity ) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    //Se ejecuta despues del oncreateview; si hay lineas se lo indicamos a la activity
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // plTieneLineas already holds the HayInci result here because onCreateView has returned
        // before this runs.
        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }

    }

    //------------------------------------------------------------------------------------
    // Metodo asignar pantalla layout al fragments
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineasgastos, container, false);
        getActivity().setTitle("Lineas Gastos");
        this.setHasOptionsMenu(true);

        // Relacion Variables-Objetos
        lvLinRec = (ListView)view.findViewById(R.id.lvlineasPed);
        tvTot    = (TextView)view.findViewById(R.id.tvTot);
        btnSalir = (Button)view.findViewById(R.id.btnSalir);

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Llamamos a volver
                mllamar.Volver();  // se la pasamos a la activity
            }
        });

        //Abro la base de datos
        AbrirBD();

        // Both managers receive the db opened just above, so they must be created after AbrirBD.
        gestorGEN = new GestorGeneral(db);
        gestorINCDAY = new GestorIncDay(db);

        //Leo la tabla general
        CargaGenerales();

        // When HayInci is false the list and total view are left as inflated and no listeners are
        // set.
        plTieneLineas = gestorINCDAY.HayInci();

        if (plTieneLineas) {
            // Dibujamos las lineas
            DibujaLinea(db);
        }

        return view;

    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    // Relacionado con las lineas
    //
    public void DibujaLinea(SQLiteDatabase db) {
        try {
            // Si no nos llega base de datos la abrimos
            if (db==null) {
                AbrirBD();
            }
            // Cargar procedimiento
            CargarLineas();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void CargarLineas() {
        float dTotal = 0F;
        try {
            String cQuery;
            // Ordering by fiDayOrd keeps the displayed order aligned with the key later used for
            // deletion.
            cQuery = "SELECT * FROM IncDay ORDER BY fiDayOrd ";
            crLINREC = db.rawQuery(cQuery, null);
            // rellena el listview
            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    // A type column value of "2" (after trimming) subtracts the amount, any other
                    // value adds it; rows of type "1" for 10.00 and "2" for 3.50 give a total of
                    // 6.50.
                    if (crLINREC.getString(3).trim().equals("2")) {
                        dTotal = dTotal - crLINREC.getFloat(4);
                    } else {
                        dTotal = dTotal + crLINREC.getFloat(4);
                    }

                    // Columns are read by position 0 to 8, so this depends on the column order
                    // that SELECT * returns for IncDay.
                    oIncDay = new IncDay(
                            crLINREC.getInt(0),
                            crLINREC.getInt(1),
                            crLINREC.getString(2),
                            crLINREC.getString(3),
                            crLINREC.getFloat(4),
                            crLINREC.getFloat(5),
                            crLINREC.getString(6),
                            crLINREC.getString(7),
                            crLINREC.getInt(8));

                    Lista_traslin.add(oIncDay);
                } while (crLINREC.moveToNext());
            }
            // Closed as soon as the rows are copied into Lista_traslin; nothing below reads the
            // cursor.
            crLINREC.close();

            tvTot.setText(MdShared.fFormataVer(dTotal, 2));

            // Asigno el arraylist al adapter de la lista
            LinGastosAdapter adapter = new LinGastosAdapter(getActivity(), Lista_traslin);
            // A new adapter is set on each reload, which is how a deleted row disappears from the
            // list.
            lvLinRec.setAdapter(adapter);

            // Uses the values saved by the last tap; both are 0 on the first load.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();

            //Controles sobre ListView pulsacion larga
            //*****************************************************************************
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {

                    //Guardo donde esta el top para recuperar despues
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    // getChildAt(0) is the first visible row; with no visible rows it is null and
                    // the offset falls back to 0.
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinGastosAdapter LinRec;
                    LinRec = (LinGastosAdapter) parent.getAdapter();
                    piLinea = LinRec.getOrden(position);

                    DialogAnu();

                    // Returning true consumes the long press so the short-click listener is not
                    // also fired for the same touch.
                    return true;
                }
            });

            //Controles sobre ListView pulsacion corta
            //*****************************************************************************
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                //Detecta un clic en una linea
                // parent=lista , v=linea activada, posicion dentro de los datos del arraylist antes de ser enviado al adaptador ListView
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    //Guardo donde esta el top para recuperar despues
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View va = lvLinRec.getChildAt(0);
                    piOffset = (va == null) ? 0 : va.getTop();

                    LinGastosAdapter LinRec;
                    LinRec = (LinGastosAdapter) parent.getAdapter();
                    piLinea = LinRec.getOrden(position);

                    // The host receives the order key, not the list position, and decides what
                    // editing screen to show.
                    mllamar.ModificaLin(piLinea);
                }
            });

        } catch (Exception ex) {
                // Closes the cursor if the failure happened before the normal close.
                if (crLINREC != null) crLINREC.close();
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void DialogAnu() {

        // Not cancelable, so only the Si or No buttons can close it.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        //deshabilita las opciones de la tecla "atras"
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView text = (TextView) customDialog.findViewById(R.id.textView6);
        text.setText("¿Anulamos linea?");

        Button No = (Button) customDialog.findViewById(R.id.btNo);
        No.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button Si = (Button) customDialog.findViewById(R.id.btSi);
        Si.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Delete first, then reload so the list and total reflect the removal at the saved
                // scroll position, then close the dialog.
                BorraLinea();
                CargarLineas();
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }


    private void BorraLinea()
    {
        try
        {
            String cComm1;
            //Comando SQL
            cComm1="DELETE FROM IncDay"+
                    "  WHERE IncDay.fiDayOrd = "+ String.format(Locale.getDefault(), "%d",piLinea);
            db.execSQL(cComm1);
        }
        catch (Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    // Parte de base de datos
    //-----------------------------------------------------------------------------------
    public boolean AbrirBD()
    {
        try
        {
            // getWritableDatabase opens the helper's database, creating or upgrading it as needed,
            // and the result replaces the db field.
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch( Exception ex )
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            // On failure the error is shown and db keeps whatever value it had before.
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // Closing here pairs with the open in onCreateView, so each view lifetime opens and closes
        // one connection.
        if (db != null) db.close();
        super.onDestroyView();
    }

    //-----------------------------------------------------------------------------------
    // Lee de la tabla general
    //------------------------
    private boolean CargaGenerales()
    {
        try
        {
            // Returns false if leeGeneral throws or yields null, leaving oGeneral as it was on an
            // exception.
            oGeneral=gestorGEN.leeGeneral();
        }
        catch( Exception ex )
        {
           return false;
        }
        return(oGeneral!=null);
    }

    /**
     * Shows a modal message with a single Aceptar button; it cannot be dismissed by touching
     * outside or by the back key.
     */
    public void Aviso(String cMensaje) {
        pcResp = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pcResp = "";
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void OcultaTeclado() {
        // Sets the window to keep the keyboard hidden and also hides it now for whichever view has
        // focus, if any.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
