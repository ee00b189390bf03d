/*
 * Lets the user pick a client: it reads clients from the local SQLite CLIENTES table, takes
 * delivery addresses from ENTREGA, lists them, and hands the tapped client's code, DE and both
 * names back to the caller through setResult. onCreate reads the saved preferences that set the
 * initial match mode and sort field, and opens the database. It then either loads every client
 * through the Hilo background task or, when the Intent carries a client code, runs
 * consultaContiene or consultaEmpieza on the UI thread limited to that code. Every loader fills
 * Lista_cliente, which backs a ClientesListAdapter. Typing in the search box only filters that
 * adapter in memory, while the search button or a change in either spinner reloads from the
 * database. The status spinner adds a fcCliSitu condition and the sort spinner picks the ORDER BY
 * column, so both need a selected item before any loader runs.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.ClientesListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.MdShared;

public class FrmConsuCli extends Activity {

    /**
     * spBuscaCli picks the sort and search column; spEstadoCli picks the fcCliSitu filter (all,
     * '1' or '0').
     */
    private Spinner spBuscaCli, spEstadoCli;
    private ListView lvCliente;
    private RadioButton rbEmpieza, rbContiene;
    private Button btnbuscar, btncancelar, btnVer;
    private EditText etbusqueda;
    private LinearLayout lyBus;
    private RadioGroup RG;
    /**
     * onCreate resets both to false just before eventosEDIT registers the spinner listeners, so
     * the first onItemSelected each spinner fires after layout only sets its flag and does not
     * reload over the list onCreate has just built.
     */
    private Boolean lspinner, lspinnerEs;
    /**
     * Loaded by leerShared from the "parametros" preferences; they are null until then.
     */
    private Boolean plShComienza, plShNomF, plShNomC, plShCod, plShDirecc;
    /**
     * When false, the consulta methods collapse the search layout and show the Ver button.
     */
    private Boolean plEditText = false;
    /**
     * Client code from the Intent; an empty string means no code. While non-empty, the empty-text
     * consulta queries are limited to it.
     */
    private String pcCodCliDE;

    private ProgressDialog progress2;

    ClientesListAdapter adapter;
    /**
     * Backing list for every ClientesListAdapter built here; Hilo replaces the reference, while
     * the consulta methods and Cancelar clear it in place.
     */
    private ArrayList<Cliente> Lista_cliente = new ArrayList<Cliente>();

    private Cliente oClientes;
    private Entrega oEntrega;
    private GestorEntrega gestorENT;

    /**
     * Used both as the spinner labels and as keys; the loaders compare the trimmed selection, so "
     * Nombre Fiscal" matches "Nombre Fiscal" there, while getPosition in onCreate needs the
     * leading space.
     */
    private String Orden[] = {" Nombre Fiscal", "Codigo", "Nombre Comercial", "Direccion"};
    private ArrayList<String> ArrOrden = new ArrayList<String>();
    private ArrayAdapter<String> OrdenAdapter;
    /**
     * The loaders compare the trimmed selection against these labels to choose the fcCliSitu
     * condition.
     */
    private String Estado[] = {"Todos", "Activos", "Inactivos"};
    private ArrayList<String> ArrEstado = new ArrayList<String>();
    private ArrayAdapter<String> EstadoAdapter;

    /**
     * Hold the last query and cursor run by consultaContiene or consultaEmpieza.
     */
    private String cQuery;
    private Cursor cursorCli;

    // Variables para la BD
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_consucli);
        setTitle("Buscar Cliente");

        // Recoge parámetros de Intent
        Bundle bundle = this.getIntent().getExtras();
        // onCreate later calls trim() on this value, so the caller must supply the "Cliente"
        // extra; an empty string selects the full load.
        pcCodCliDE = bundle.getString("Cliente");

        lyBus = (LinearLayout) findViewById(R.id.lyBus);
        etbusqueda = (EditText) findViewById(R.id.etbusqueda);
        // Stays disabled until a list exists; Hilo.onPostExecute and the Ver button enable it. Its
        // TextWatcher filters adapter, which no one assigns before the first load.
        etbusqueda.setEnabled(false);

        spBuscaCli = (Spinner) findViewById(R.id.spBuscarCliente);
        spEstadoCli = (Spinner) findViewById(R.id.spEstado);

        lvCliente = (ListView) findViewById(R.id.lvBusquedaCli);
        lvCliente.setTextFilterEnabled(true);

        rbEmpieza = (RadioButton) findViewById(R.id.rbEmpieza);
        rbContiene = (RadioButton) findViewById(R.id.rbContiene);

        btnbuscar = (Button) findViewById(R.id.btnbuscar);
        btncancelar = (Button) findViewById(R.id.btnCancelar);

        btnVer = (Button) findViewById(R.id.btnVer);
        // Oculta(true) shows this button once the search layout is collapsed.
        btnVer.setVisibility(View.GONE);

        RG = (RadioGroup) findViewById(R.id.radioGroup1);

        progress2 = new ProgressDialog(this);

        // Must run before the checks below, because the preference flags are Boolean objects and
        // are null until leerShared assigns them.
        leerShared();

        // With "clicomienza" false or missing, matching defaults to "contains".
        if (plShComienza) {
            rbEmpieza.setChecked(true);
        } else {
            rbContiene.setChecked(true);
        }

        //Para spinner ordena
        ArrOrden.addAll(Arrays.asList(Orden));
        OrdenAdapter = new ArrayAdapter(this, R.layout.item_spventa, ArrOrden);
        OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBuscaCli.setAdapter(OrdenAdapter);

        //Para spinner estado activos/inactivos/todos
        ArrEstado.addAll(Arrays.asList(Estado));
        EstadoAdapter = new ArrayAdapter(this, R.layout.item_spventa, ArrEstado);
        EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEstadoCli.setAdapter(EstadoAdapter);

        // The first true flag wins, in the order nomf, clicod, clidir, nomc. For example, clicod
        // and clidir both true selects "Codigo". With every flag false the spinner keeps position
        // 0, " Nombre Fiscal".
        int iPos = OrdenAdapter.getPosition(" Nombre Fiscal");

        if (plShNomF == true) {
            iPos = OrdenAdapter.getPosition(" Nombre Fiscal");
            spBuscaCli.setSelection(iPos);
        } else {
            if (plShCod == true) {
                iPos = OrdenAdapter.getPosition("Codigo");
                spBuscaCli.setSelection(iPos);
            } else {
                if (plShDirecc == true) {
                    iPos = OrdenAdapter.getPosition("Direccion");
                    spBuscaCli.setSelection(iPos);
                } else {
                    if (plShNomC == true) {
                        iPos = OrdenAdapter.getPosition("Nombre Comercial");
                        spBuscaCli.setSelection(iPos);
                    }
                }
            }
        }

        //Funcion del boton buscar
        btnbuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plEditText = false;

                // An AsyncTask runs only once, so each reload creates a new Hilo. It reloads every
                // client that matches the status spinner, whatever the search box holds.
                Hilo cargaCli = new Hilo();
                cargaCli.execute();

                InputMethodManager iMM;
                iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
            }
        });

        btncancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the search first, or leaves the screen; see Cancelar.
                Cancelar();
            }
        });

        // Boton Ver
        btnVer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reopens the search layout that the consulta methods collapsed, then enables the
                // box and gives it focus, which shows the keyboard through the focus listener.
                Oculta(false);
                etbusqueda.setEnabled(true);
                etbusqueda.requestFocus();
            }
        });

        // Reset here, after the initial setSelection above, so the callbacks that selection
        // triggers are the ones skipped.
        lspinner = false;
        lspinnerEs = false;

        eventosEDIT();

        // gestorENT is created only if the database opened; the consulta methods need both db and
        // gestorENT.
        if (AbrirBD()) {
            CargaGestores();
        }

        // Si viene código de cliente
        if (!pcCodCliDE.trim().equals("")) {
            // With a client code, the list is built synchronously by the consulta method for the
            // checked mode. Empty text makes its query filter on that code and the status only.
            if (rbContiene.isChecked()) {
                plEditText = false;
                consultaContiene("");
            } else if (rbEmpieza.isChecked()) {
                consultaEmpieza("");
            }
        } else {
            // Sin código de cliente carga todos
            Hilo cargaCli = new Hilo();
            // Without a code, the initial load of all clients runs off the UI thread; the
            // spinners' first callbacks are skipped, so this is the only initial load.
            cargaCli.execute();
        }
    }

    /************* Carga los objetos genéricos de gestión de acceso a las clases necesarias ********/
    private void CargaGestores() {
        try {
            // If construction throws, gestorENT stays null and the exception text is shown in a
            // toast.
            gestorENT = new GestorEntrega(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /************* Salir *******************************/
    private void Salida() {
        // Closes the connection before its helper. It finishes without calling setResult, so the
        // caller gets RESULT_CANCELED.
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }

    /**
     * Wires the search box, both spinners and the radio group. onCreate calls it once, after the
     * spinner adapters and their initial selections exist.
     */
    public void eventosEDIT() {
        //Mostrar teclado cuando se pulse sobre el EditText
        etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the keyboard request until the focus change has been applied. It
                // runs on every focus change, whether focus is gained or lost.
                etbusqueda.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        /************* Búsqueda en la lista cuando se pulsan teclas en el cuadro de búsqueda  *************/
        etbusqueda.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Each key event rebuilds the adapter for the current mode and column; returning
                // false lets the EditText still handle the key.
                ActuAdapter();

                return false;
            }
        });

        /************* Búsqueda en la lista cuando cambia en el cuadro de búsqueda  *************/
        etbusqueda.addTextChangedListener(new TextWatcher() {

            // Filtering works on the adapter's current list in memory and runs no SQL query.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                /* Ponemos a filtrar los datos según vamos escribiendo */
                adapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*********** Evento al cambiar los ítems del spinner de búsquedas ********************/
        spBuscaCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Any later change of sort column reloads every client through Hilo.
                plEditText = false;

                if (lspinner) {
                    Hilo cargaCli = new Hilo();
                    cargaCli.execute();
                }

                lspinner = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        /*********** Evento al cambiar los ítems del spinner de estados de clientes ********************/
        spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A change of status also reloads through Hilo, since the status is part of the
                // SQL query and not of the in-memory filter.
                plEditText = false;

                if (lspinnerEs) {
                    Hilo cargaCli = new Hilo();
                    cargaCli.execute();
                }

                lspinnerEs = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        /************* Evento al cambiar el radioButton contiene empieza *************/
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching between "starts with" and "contains" only rebuilds the adapter with
                // the new mode; no query is rerun.
                ActuAdapter();
            }
        });
    }

    /************* Inicializa gestor BD *******************************/
    public boolean AbrirBD() {
        // On failure it shows the message, returns false and leaves db null.
        boolean fSit = true;

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            fSit = false;
        }

        return fSit;
    }

    /************* Carga la lista de clientes *******************************/
    public ArrayList<Cliente> CargarClientes() {
        // The clients go into a new list, which Hilo hands to the adapter on the UI thread, so the
        // list on screen is never touched here. If the query fails the screen shows no clients
        // rather than stale ones.
        ArrayList<Cliente> lista = new ArrayList<Cliente>();

        try {
            String cEstadoCli = "";
            String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

            // Elige la condición WHERE para la consulta SQL en función del estado del cliente
            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " WHERE fcCliSitu = '1' ";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " WHERE fcCliSitu = '0' ";
                    }
                }
            }

            // Trimmed, so the first label " Nombre Fiscal" compares equal to "Nombre Fiscal"
            // below.
            String Orden = spBuscaCli.getSelectedItem().toString().trim();
            String cOrdenar = "";

            // Ordenar por nombre fiscal
            if (Orden.equals("Nombre Fiscal")) {
                cOrdenar = " order by CLIENTES.fcCliNomFis";
            }

            // Ordenar por código
            if (Orden.equals("Codigo")) {
                cOrdenar = " order by CLIENTES.fcCliCod ,CLIENTES.fiCliDE";
            }

            // Ordenar por nombre comercial
            if (Orden.equals("Nombre Comercial")) {
                cOrdenar = " order by CLIENTES.fcCliNomCom";
            }

            // Ordenar por dirección
            if (Orden.equals("Direccion")) {
                cOrdenar = "order by CLIENTES.fcCliDom";
            }

            // The LEFT OUTER JOIN keeps clients with no ENTREGA row, whose ENTREGA columns come
            // back null; it matches on both code and DE. For example, Activos plus Codigo gives
            // "... WHERE fcCliSitu = '1'  order by CLIENTES.fcCliCod ,CLIENTES.fiCliDE".
            String cQuery = "SELECT  CLIENTES.fiCli_Ind, CLIENTES.fcCliCod, CLIENTES.fiCliDE ,  CLIENTES.fcCliNomFis , CLIENTES.fcCliNomCom , CLIENTES.fcCliPers , CLIENTES.fcCliCif," +
                    "  CLIENTES.fcCliSig , CLIENTES.fcCliNum , CLIENTES.fcCliDom, ENTREGA.fcETSig, ENTREGA.fcETDom, ENTREGA.fcETNum " +
                    " FROM CLIENTES " +
                    "LEFT OUTER JOIN ENTREGA ON CLIENTES.fcCliCod= ENTREGA.fcETCod AND CLIENTES.fiCliDE= ENTREGA.fiETDE " +
                    " " + cEstadoCli +
                    cOrdenar;


            Cursor c = db.rawQuery(cQuery, null);
            // Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                // Recorremos el cursor hasta que no haya más registros
                do {
                    // The ENTREGA columns are read by name; positions 0–9 are the CLIENTES columns
                    // in the order of the SELECT.
                    String cDomicilio = c.getString(c.getColumnIndex("fcETDom"));
                    String cSigla = c.getString(c.getColumnIndex("fcETSig"));
                    String cNumero = c.getString(c.getColumnIndex("fcETNum"));

                    // Si no hay entrega o su domicilio está vacío, toma sigla, domicilio y número de las columnas del cliente
                    if (cDomicilio == null || cDomicilio.trim().equals("")) {
                        // Sign, domicile and number are replaced together from the client's own
                        // columns 7, 9 and 8. For example, a joined domicile of "  " counts as
                        // blank, so all three come from CLIENTES even if ENTREGA has a sign.
                        cSigla = c.getString(7);
                        cDomicilio = c.getString(9);
                        cNumero = c.getString(8);
                    }

                    // The code is trimmed here; the consulta methods keep it as stored and use the
                    // longer constructor.
                    oClientes = new Cliente(c.getInt(0),        // fiCli_Ind
                            c.getString(1).trim(),  // fcCliCod
                            c.getInt(2),        // fiCliDE
                            c.getString(3),     // fcCliNomFis
                            c.getString(4),     // fcCliNomCom
                            c.getString(5),     // fcCliPers
                            c.getString(6),  // fcCliCif
                            cSigla,     // fcCliSig
                            cNumero,     // fcCliNum
                            cDomicilio);    // fcCliDom

                    lista.add(oClientes);
                }
                while (c.moveToNext());

                c.close();
            }

        } catch (Exception e) {
            // The toast is posted to the UI thread, because this method runs inside
            // Hilo.doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrmConsuCli.this, "rer" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // After an exception the list still holds the rows read before it.
        return lista;
    }

    /****************** Actualiza el adaptador con el nuevo filtro *************************************************************************/
    private void ActuAdapter() {
        // Maps the sort label to the option passed to the adapter: Nombre Fiscal 1, Nombre
        // Comercial 2, Codigo 3, Direccion 4. An unknown label keeps 1.
        int iOpcion = 1;

        String Orden = spBuscaCli.getSelectedItem().toString().trim();

        if (Orden.equals("Nombre Fiscal")) {
            iOpcion = 1;
        } else if (Orden.equals("Codigo")) {
            iOpcion = 3;
        } else if (Orden.equals("Nombre Comercial")) {
            iOpcion = 2;
        } else if (Orden.equals("Direccion")) {
            iOpcion = 4;
        }

        boolean lComienza;
        if (rbEmpieza.isChecked()) {
            lComienza = true;
        } else {
            lComienza = false;
        }

        // A new adapter is built on each call, so any earlier filter is lost; resetting the text
        // below applies it again.
        adapter = new ClientesListAdapter(this, Lista_cliente, lComienza, iOpcion);

        lvCliente.setAdapter(adapter);

        // Asigna el evento cuando se pulsa un ítem de la lista
        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClientesListAdapter adapCLI = (ClientesListAdapter) parent.getAdapter();
                String codigo = adapCLI.getCodigo(position);
                int de = adapCLI.getDE(position);
                String nombrefis = adapCLI.getNombreFis(position);
                String nombrecom = adapCLI.getNombreCom(position);

                Intent data = new Intent();
                data.putExtra("codigo", codigo);
                data.putExtra("DE", de);
                data.putExtra("nombrefis", nombrefis);
                data.putExtra("nombrecom", nombrecom);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // Fin evento pulsación ítem lvCliente

        // Mantiene el texto y la posición del cursor
        String cTexto = etbusqueda.getText().toString().trim();
        // setText fires the TextWatcher, which filters the new adapter with the current trimmed
        // text; setSelection then moves the cursor back to the end of the text.
        etbusqueda.setText(cTexto);
        etbusqueda.setSelection(etbusqueda.getText().length());

    }
    /****************** Fin actualiza el adaptador con el nuevo filtro *************************************************************************/

                                /**********Realiza la consulta si los caracteres escrito contienen****************/

    public void consultaContiene(String text) {
        // Runs the "contains" search on the UI thread and rebuilds the list and adapter. Empty
        // text filters only by pcCodCliDE (if set) and the status; non-empty text is matched
        // anywhere in the selected column.
        String cVerDE = "";
        String cEstadoCli = "";

        if (!plEditText) {
            // Collapses the search layout and hides the keyboard, leaving the Ver button to reopen
            // it.
            Oculta(true);
        }

        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        String Orden = spBuscaCli.getSelectedItem().toString().trim();

        // Si viene código de cliente, la búsqueda se limita a este código
        if (!pcCodCliDE.trim().equals("")) {
            // Opens the WHERE clause, so the status condition is added with "And". sqlEscapeString
            // quotes the value returned by MdShared.LPAD for the code and 10.
            cVerDE = " WHERE fcCliCod = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodCliDE, 10)) + " ";

            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " And fcCliSitu = '1'";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " And fcCliSitu = '0'";
                    }
                }
            }
        } else {
            // Sin código de cliente
            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " WHERE fcCliSitu = '1' ";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " WHERE fcCliSitu = '0' ";
                    }
                }
            }
        }

        // A non-empty text query brings its own WHERE (the LIKE test) and leaves out cVerDE, so
        // the status switches to the "And" form. For example, Inactivos with "pe" appends " And
        // fcCliSitu = '0'" after the LIKE test.
        if (!text.equals("")) {
            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " And fcCliSitu = '1'";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " And fcCliSitu = '0'";
                    }
                }
            }
        }

        if (Orden.equals("Nombre Fiscal")) {
            if (text.equals("")) {
                // With a code and Activos this becomes "Select * From CLIENTES  WHERE fcCliCod =
                // '...'  And fcCliSitu = '1' ORDER BY fcCliNomFis ASC".
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliNomFis ASC";
                cursorCli = db.rawQuery(cQuery, null);
            } else {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomFis) like ?) or (UPPER(fcCliNomFis) like ?) ) " +
                        cEstadoCli + " ORDER BY fcCliNomFis ASC";
                // Text "Ana" gives the patterns "%ana%" and "%ANA%", tested against LOWER and
                // UPPER of the column, so a match can start anywhere.
                cursorCli = db.rawQuery(cQuery, new String[]{"%" + text.toLowerCase(Locale.getDefault()) + "%", "%" + text.toUpperCase(Locale.getDefault()) + "%"});
            }

        } else if (Orden.equals("Codigo")) {
            if (text.equals("")) {
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliCod ASC";
                cursorCli = db.rawQuery(cQuery, null);
            } else {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliCod) like ?) or (UPPER(fcCliCod) like ?) ) " +
                        cEstadoCli + "  ORDER BY fcCliCod ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{"%" + text.toLowerCase(Locale.getDefault()) + "%", "%" + text.toUpperCase(Locale.getDefault()) + "%"});
            }

        } else if (Orden.equals("Nombre Comercial")) {
            if (text.equals("")) {
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, null);
            } else {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomCom) like ?) or (UPPER(fcCliNomCom) like ?) ) " +
                        cEstadoCli + "  ORDER BY fcCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{"%" + text.toLowerCase(Locale.getDefault()) + "%", "%" + text.toUpperCase(Locale.getDefault()) + "%"});
            }

        } else if (Orden.equals("Direccion")) {
            // Si concuerda el texto sin colocar ninguna letra
            if (text.equals("")) {
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliDom ASC";
                cursorCli = db.rawQuery(cQuery, null);
                // Si concuerda el texto colocando letras
            } else {
                // The implicit join keeps only clients that have an ENTREGA row whose domicile
                // matches; it joins on code alone, not DE. CLIENTES is listed first, so positions
                // 0–9 below still read CLIENTES columns.
                cQuery = "Select * From CLIENTES  , ENTREGA where ( (LOWER(ENTREGA.fcETDom) like ?) or (UPPER(ENTREGA.fcETDom) like ?) ) " +
                        " AND CLIENTES.fcCliCod = ENTREGA.fcETCod " + cEstadoCli + "  ORDER BY ENTREGA.fcETDom ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{"%" + text.toLowerCase(Locale.getDefault()) + "%", "%" + text.toUpperCase(Locale.getDefault()) + "%"});
            }
        }

        // Tras la primera consulta deja de limitarse al código de cliente recibido
        pcCodCliDE = "";

        // Cleared in place, so the current adapter's list is emptied too until the new adapter
        // replaces it.
        Lista_cliente.clear();

        if (cursorCli.moveToFirst()) {
            do {
                String cSigla, cDomicilio, cNumero;

                // Looks up one ENTREGA row per client by code and DE (as a string). When there is
                // none, the client's own sign (7), domicile (9) and number (8) are used.
                oEntrega = gestorENT.lee(cursorCli.getString(1), String.valueOf(cursorCli.getInt(2)));
                if (oEntrega != null) {
                    cSigla = oEntrega.getSigla();
                    cDomicilio = oEntrega.getDomicilio();
                    cNumero = oEntrega.getNumero();
                } else {
                    cSigla = cursorCli.getString(7);
                    cDomicilio = cursorCli.getString(9);
                    cNumero = cursorCli.getString(8);
                }

                // The first ten values match the columns of CarregarClientes' query; the remaining
                // fields are filled with nulls and zeros.
                oClientes = new Cliente(cursorCli.getInt(0),        // fiCli_Ind
                        cursorCli.getString(1),     // fcCliCod
                        cursorCli.getInt(2),        // fiCliDE
                        cursorCli.getString(3),     // fcCliNomFis
                        cursorCli.getString(4),     // fcCliNomCom
                        cursorCli.getString(5),     // fcCliPers
                        cursorCli.getString(6),     // fcCliCif
                        cSigla,     // fcCliSig
                        cNumero,     // fcCliNum
                        cDomicilio,     // fcCliDom
                        null, null, null, null,
                        0, 0, 0, 0, 0,
                        null, 0, 0, 0.0F, 0.0F,
                        null, null, 0, 0, 0, 0,
                        null, 0.0F, 0.0F, 0, 0, 0,
                        null, 0.0F, 0.0F, 0, 0, 0, 0.0F, 0,
                        null, null, null, null, 0, null,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

                Lista_cliente.add(oClientes);
            }
            while (cursorCli.moveToNext());
        }

        // This adapter is built without the mode and option arguments that ActuAdapter passes;
        // ActuAdapter supplies them on the next key press or radio change.
        adapter = new ClientesListAdapter(this, Lista_cliente);
        lvCliente.setAdapter(adapter);

        // Asigna el evento cuando se pulsa un ítem de la lista
        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Returns the tapped client exactly as ActuAdapter's listener does.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClientesListAdapter adapCLI = (ClientesListAdapter) parent.getAdapter();
                String codigo = adapCLI.getCodigo(position);
                int de = adapCLI.getDE(position);
                String nombrefis = adapCLI.getNombreFis(position);
                String nombrecom = adapCLI.getNombreCom(position);

                Intent data = new Intent();
                data.putExtra("codigo", codigo);
                data.putExtra("DE", de);
                data.putExtra("nombrefis", nombrefis);
                data.putExtra("nombrecom", nombrecom);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }); // Fin evento pulsación ítem lvCliente
    }

                        /**********FIN Realiza la consulta si los caracteres escrito contienen****************/

                        /**********Realiza la consulta si los caracteres escrito empiezan por****************/

    public void consultaEmpieza(String text) {
        // Runs the "starts with" search on the UI thread. The client code is bound as a query
        // parameter rather than quoted into the SQL, and only empty-text queries include it.
        String Orden = spBuscaCli.getSelectedItem().toString().trim();

        if (!plEditText) {
            // Collapses the search layout when plEditText is false, as in consultaContiene.
            Oculta(true);
        }

        String cEstadoCli = "";
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

        // Si viene código de cliente, la búsqueda sin texto se limita a este código
        String cVerDE = "";
        String[] aVerDE = null;
        if (!pcCodCliDE.trim().equals("")) {
            // The "?" is bound through aVerDE, which is passed only to the empty-text queries
            // below, the only ones that contain cVerDE; the number of placeholders and arguments
            // stays equal.
            cVerDE = " WHERE fcCliCod = ? ";
            // With no code, aVerDE stays null, and rawQuery then binds nothing.
            aVerDE = new String[]{MdShared.LPAD(pcCodCliDE, 10)};
        }

        // Without search text or client code the query has no WHERE clause yet, so the status
        // filter must open one itself.
        if (text.equals("") && cVerDE.equals("")) {
            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " WHERE fcCliSitu = '1' ";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " WHERE fcCliSitu = '0' ";
                    }
                }
            }
        } else {
            // A client code or a LIKE test has already opened WHERE, so the status is added with
            // "And".
            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " And fcCliSitu = '1'";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " And fcCliSitu = '0'";
                    }
                }
            }
        }


        if (Orden.equals("Nombre Fiscal")) {
            if (text.equals("")) {
                // With code "123" and Activos this becomes "Select * From CLIENTES  WHERE fcCliCod
                // = ? And fcCliSitu = '1' ORDER BY fcCliNomFis ASC", with the value from
                // MdShared.LPAD bound to "?".
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliNomFis ASC";
                cursorCli = db.rawQuery(cQuery, aVerDE);
            } else {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomFis) like ?) or (UPPER(fcCliNomFis) like ?) ) " +
                        cEstadoCli + " ORDER BY fcCliNomFis ASC";
                // Text "Ana" gives "ana%" and "ANA%", so only values beginning with the text
                // match.
                cursorCli = db.rawQuery(cQuery, new String[]{text.toLowerCase(Locale.getDefault()) + "%", text.toUpperCase(Locale.getDefault()) + "%"});
            }

        } else if (Orden.equals("Codigo")) {
            if (text.equals("")) {
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliCod ASC";
                cursorCli = db.rawQuery(cQuery, aVerDE);
            } else {
                // TRIM removes spaces around the stored code before the prefix test; for example "
                // 12" matches the text "1".
                cQuery = "Select * From CLIENTES where ( (LOWER(TRIM(fcCliCod)) like ?) or (UPPER(TRIM(fcCliCod)) like ?) ) " + cEstadoCli +
                        " ORDER BY fcCliCod ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{text.toLowerCase(Locale.getDefault()) + "%", text.toUpperCase(Locale.getDefault()) + "%"});
            }

        } else if (Orden.equals("Nombre Comercial")) {
            if (text.equals("")) {
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, aVerDE);
            } else {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomCom) like ?) or (UPPER(fcCliNomCom) like ?) ) " +
                        cEstadoCli + " ORDER BY fcCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{text.toLowerCase(Locale.getDefault()) + "%", text.toUpperCase(Locale.getDefault()) + "%"});
            }

        } else if (Orden.equals("Direccion")) {
            // Si concuerda el texto sin colocar ninguna letra
            if (text.equals("")) {
                cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli + " ORDER BY fcCliDom ASC";
                cursorCli = db.rawQuery(cQuery, aVerDE);
                // Si concuerda el texto colocando letras
            } else {
                // Same join as in consultaContiene: only clients with a matching ENTREGA row,
                // joined on code, with CLIENTES columns first.
                cQuery = "Select * From CLIENTES, ENTREGA where ( (LOWER(ENTREGA.fcETDom) like ?) or (UPPER(ENTREGA.fcETDom) like ?) ) " +
                        " AND CLIENTES.fcCliCod = ENTREGA.fcETCod " + cEstadoCli + " ORDER BY ENTREGA.fcETDom ASC";

                cursorCli = db.rawQuery(cQuery, new String[]{text.toLowerCase(Locale.getDefault()) + "%", text.toUpperCase(Locale.getDefault()) + "%"});
            }
        }

        // Emptied in place before refilling; an empty cursor leaves the list empty.
        Lista_cliente.clear();

        if (cursorCli.moveToFirst()) {
            do {
                String cSigla, cDomicilio, cNumero;

                // Prefers the ENTREGA address from gestorENT and otherwise falls back to the
                // client's columns 7, 9 and 8.
                oEntrega = gestorENT.lee(cursorCli.getString(1), String.valueOf(cursorCli.getInt(2)));
                if (oEntrega != null) {
                    cSigla = oEntrega.getSigla();
                    cDomicilio = oEntrega.getDomicilio();
                    cNumero = oEntrega.getNumero();
                } else {
                    cSigla = cursorCli.getString(7);
                    cDomicilio = cursorCli.getString(9);
                    cNumero = cursorCli.getString(8);
                }

                oClientes = new Cliente(cursorCli.getInt(0),        // fiCli_Ind
                        cursorCli.getString(1),     // fcCliCod
                        cursorCli.getInt(2),        // fiCliDE
                        cursorCli.getString(3),     // fcCliNomFis
                        cursorCli.getString(4),     // fcCliNomCom
                        cursorCli.getString(5),     // fcCliPers
                        cursorCli.getString(6),     // fcCliCif
                        cSigla,     // fcCliSig
                        cNumero,     // fcCliNum
                        cDomicilio,     // fcCliDom
                        null, null, null, null,
                        0, 0, 0, 0, 0,
                        null, 0, 0, 0.0F, 0.0F,
                        null, null, 0, 0, 0, 0,
                        null, 0.0F, 0.0F, 0, 0, 0,
                        null, 0.0F, 0.0F, 0, 0, 0, 0.0F, 0,
                        null, null, null, null, 0, null,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

                Lista_cliente.add(oClientes);
            }
            while (cursorCli.moveToNext());
        }

        // Built without the mode and option arguments, like the adapter in consultaContiene.
        adapter = new ClientesListAdapter(this, Lista_cliente);
        lvCliente.setAdapter(adapter);

        // Asigna el evento cuando se pulsa un ítem de la lista
        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped client exactly as ActuAdapter's listener does.
                ClientesListAdapter adapCLI = (ClientesListAdapter) parent.getAdapter();
                String codigo = adapCLI.getCodigo(position);
                int de = adapCLI.getDE(position);
                String nombrefis = adapCLI.getNombreFis(position);
                String nombrecom = adapCLI.getNombreCom(position);

                Intent data = new Intent();
                data.putExtra("codigo", codigo);
                data.putExtra("DE", de);
                data.putExtra("nombrefis", nombrefis);
                data.putExtra("nombrecom", nombrecom);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

                /**********FIN Realiza la consulta si los caracteres escrito empiezan por ****************/

                                /**********Realiza cuando se clica el boton cancelar****************/

    private void Cancelar() {
        // With text in the box and the search layout open, the first press only clears the text
        // and the list, and the TextWatcher refilters with "". Otherwise it closes the database
        // and leaves.
        if (etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE) {
            Salida();
        } else {
            etbusqueda.setText("");
            Lista_cliente.clear();
        }

    }

                                /**********FIN Realiza cuando se clica el boton cancelar****************/

                        /******FUNCION PA MOSTRAR Y OCULTAR LAYOUT ETBUSQUEDA*******/
    private void Oculta(boolean lEsconde) {
        // true hides the search layout and keyboard and shows Ver; false shows the layout and
        // hides Ver.
        if (lEsconde) {
            btnVer.setVisibility(View.VISIBLE);
            lyBus.setVisibility(View.GONE);

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        } else {
            lyBus.setVisibility(View.VISIBLE);
            btnVer.setVisibility(View.GONE);
        }
    }

                /******FIN FUNCION PA MOSTRAR Y OCULTAR LAYOUT ETBUSQUEDA*******/

                        /******Funcion pa leer el shared*******/
    public void leerShared() {
        // Each flag defaults to false when the key is missing.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        plShComienza = prefe.getBoolean("clicomienza", false);
        plShNomF = prefe.getBoolean("nomf", false);
        plShNomC = prefe.getBoolean("nomc", false);
        plShCod = prefe.getBoolean("clicod", false);
        plShDirecc = prefe.getBoolean("clidir", false);
    }

                /******FUNCION PA LEER EL SHARED*******/

                                    /****Hilo*************/
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        String cEstadosp;
        String cEstadoCli = "";
        /**
         * Starts empty; doInBackground replaces it with the loaded list, which onPostExecute hands
         * to the screen.
         */
        ArrayList<Cliente> lista = new ArrayList<Cliente>();

        @Override
        protected void onPreExecute() {
            cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

            // Elige la condición WHERE para la consulta SQL en función del estado del cliente
            if (cEstadosp.trim().equals("Todos")) {
                cEstadoCli = "";
            } else {
                if (cEstadosp.trim().equals("Activos")) {
                    cEstadoCli = " WHERE fcCliSitu = '1' ";
                } else {
                    if (cEstadosp.trim().equals("Inactivos")) {
                        cEstadoCli = " WHERE fcCliSitu = '0' ";
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Runs on the worker thread; CargarClientes reports its own errors and returns
                // whatever it has read.
                lista = CargarClientes();
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            try {
                // Runs on the UI thread, so the list reference can be swapped and the adapter
                // rebuilt here, after which the search box is enabled.
                Lista_cliente = lista;
                ActuAdapter();
                etbusqueda.setEnabled(true);
            } catch (Exception e) {

            }
        }
    }

                                            /***** FIN CLASE PA HILOS****/
}
