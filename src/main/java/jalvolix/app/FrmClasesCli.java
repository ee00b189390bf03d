/*
 * Lets the user see which classes are assigned to one client, list the classes not yet assigned,
 * and add a picked one through a web service before saving it locally. onCreate reads the client
 * code and delegation from the intent extras, opens the database, builds the URL, creates the two
 * managers and loads the client, closing the activity if no client is found. Two headers toggle
 * the lists so at most one is open, and a row picked in the available list reveals Aceptar, which
 * starts WSClasesCliente. The callbacks dismiss the progress dialog and show a notice. Selection
 * state is shared through piSeleccionado, poClase and alClasesCli, and the available list depends
 * on alClasesCli being loaded first.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.WeService.WSClasesCliente;
import jalvolix.adapters.ClasesCliAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorClases;
import jalvolix.bbdd.GestorCliente;
import jalvolix.beans.Clases;
import jalvolix.beans.Cliente;

public class FrmClasesCli extends Activity implements WSClasesCliente.AsyncResponse {

    private LinearLayout lyClasesCli,lyClasesDisp;
    private TextView tvTitulo;
    private ImageView ivOpcion,ivOpcion2;
    private Bundle poBundle;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private ListView lvClases,lvClasesDisp;
    private ArrayList<Clases> alClases,alClasesCli,alClasesDisponibles;
    private View vAnterior;
    private ClasesCliAdapter oClasesAdapter;
    /**
     * Index into alClasesDisponibles of the highlighted row; -1 means nothing is picked, and every
     * list toggle or return resets it.
     */
    private int piSeleccionado = -1;
    private GestorClases gesCla;
    private GestorCliente gesCli;
    private Cliente poCliente;
    private Clases poClase;
    /**
     * pcURL comes from leeParametros, pcCodigo from the "codigo" extra, and pcClasesCLI holds the
     * client's class codes joined by semicolons.
     */
    private String pcURL = "", pcCodigo,pcClasesCLI;
    private ProgressDialog progressAgregaClase;
    private Dialog customDialog;
    private Button btnAceptar,btnSalir;
    private  Handler handler;
    /**
     * plResul keeps the last Si/No answer; plYaDialog is true while a notice built by DialogoAviso
     * is open.
     */
    private boolean plResul, plYaDialog;
    private int piDE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_clases_cli);

        // Created once and reused for every add request, so AgregarClase only retitles and reshows
        // it.
        progressAgregaClase = new ProgressDialog(this);

        ivOpcion = findViewById(R.id.ivOpcion);
        ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista));

        ivOpcion2 = findViewById(R.id.ivOpcion2);
        ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));

        tvTitulo = findViewById(R.id.tvTitulo);

        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selected position refers to the list of available classes being shown
                poClase = alClasesDisponibles.get(piSeleccionado);
                AgregarClase();
            }
        });
        // Stays hidden until a row of the available list is picked.
        btnAceptar.setVisibility(View.GONE);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The title doubles as a mode flag: on "CLASES CLIENTES" Salir closes the screen,
                // otherwise it goes back to the client list and clears the selection.
                if (tvTitulo.getText().toString().equals("CLASES CLIENTES")) {
                    finish();
                }else{
                    CargaClasesCLI();
                    tvTitulo.setText("CLASES CLIENTES");
                    btnAceptar.setVisibility(View.GONE);
                    piSeleccionado = -1;
                }
            }
        });

        lvClases = (ListView) findViewById(R.id.lvClases);

        lyClasesCli = (LinearLayout) findViewById(R.id.lyAbrirClases);
        lyClasesCli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening reloads the client list so it shows classes added since it was last
                // drawn.
                if (lvClases.getVisibility()==View.VISIBLE) {
                    ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClases.setVisibility(View.GONE);
                } else {
                    CargaClasesCLI();
                    ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista));
                    lvClases.setVisibility(View.VISIBLE);
                }
                // Collapses the other list so only one is expanded at a time.
                if (lyClasesDisp.getVisibility()==View.VISIBLE) {
                    ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClasesDisp.setVisibility(View.GONE);
                }
                // Positions may change after a reload, so any earlier pick is dropped.
                piSeleccionado  = -1;
                btnAceptar.setVisibility(View.GONE);
            }
        });

        lyClasesDisp = (LinearLayout) findViewById(R.id.lyAbrirClasesDisp);
        lyClasesDisp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (lvClasesDisp.getVisibility()==View.VISIBLE) {
                    ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClasesDisp.setVisibility(View.GONE);
                } else {
                    // Recomputed on every open because it is derived from the current alClasesCli.
                    CargaClasesDisponibles();
                    ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista));
                    lvClasesDisp.setVisibility(View.VISIBLE);
                }
                if (lyClasesCli.getVisibility()==View.VISIBLE) {
                    ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClases.setVisibility(View.GONE);
                }
                piSeleccionado  = -1;
                btnAceptar.setVisibility(View.GONE);
            }
        });

        lvClasesDisp = (ListView) findViewById(R.id.lvClasesDisp);
        lvClasesDisp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // The first pick only highlights the row; later picks paint the previous row back
                // to green before highlighting the new one.
                if (piSeleccionado == -1) {
                    view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    vAnterior = view;
                } else {
                    vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                    vAnterior = view;
                    view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                }
                // Read by Aceptar to pick the class from alClasesDisponibles.
                piSeleccionado = position;
                btnAceptar.setVisibility(View.VISIBLE);
            }
        });

        // Both extras are required; the client is looked up by code plus delegation as text.
        poBundle = getIntent().getExtras();
        pcCodigo = poBundle.getString("codigo");
        piDE = poBundle.getInt("delegacion");

        // The order matters: managers need the open db, and the URL must exist before any web
        // call. If the database fails to open, nothing is loaded and the screen stays empty.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (leeCliente(pcCodigo, String.valueOf(piDE))) {
                CargaClasesCLI();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) db.close();
        super.onDestroy();
    }

    private void CargaClasesCLI() {
        alClasesCli = new ArrayList<>();
        // The manager returns the client's classes as one string; for "A;B" the split gives two
        // codes and each is read with leeClaseCli, while an empty string leaves the list empty.
        // This also overwrites poClase with the last class read.
        pcClasesCLI = gesCli.ClasesCliStringBuscar(gesCli.ClasesCliente(poCliente.getCodigo(),poCliente.getDE()));
        if (!pcClasesCLI.equals("")) {
            String[] aClases = pcClasesCLI.split(";");
            for (String cClase : aClases) {
                poClase = gesCla.leeClaseCli(cClase);
                alClasesCli.add(poClase);
            }
        }
        oClasesAdapter = new ClasesCliAdapter(this,alClasesCli);
        lvClases.setAdapter(oClasesAdapter);
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            // Any failure here is shown as a toast and reported as false, which skips all loading
            // in onCreate.
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean leeCliente(String cCodigo, String cDE){
        try {
            poCliente = gesCli.leeCliente(cCodigo, cDE);
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        // A missing client gives false without a message, and onCreate then finishes.
        return poCliente != null;
    }

    private void CargaGestores() {
        // Both managers share the same db handle, so they must be rebuilt whenever the database is
        // reopened.
        gesCli = new GestorCliente(db);
        gesCla = new GestorClases(db);
    }

    private void CargaClasesDisponibles() {
        boolean lDisponible = false;
        alClasesDisponibles = new ArrayList<>();
        alClases = gesCla.leerClases();
        // With no assigned classes the full list is used as is; otherwise each class is kept only
        // if it matches none of the client's codes.
        if (alClasesCli.size()==0) {
            alClasesDisponibles = alClases;
        } else {
            for (int i = 0; i < alClases.size(); i++) {
                for (int j = 0; j < alClasesCli.size(); j++) {
                    // Codes are compared trimmed and case-insensitively. With all classes A, B, C
                    // and the client holding B, A and C stay true and are added, while B matches,
                    // turns false and ends the inner loop by setting j to the size.
                    if (!alClases.get(i).getcClaClase().trim().equalsIgnoreCase(alClasesCli.get(j).getcClaClase().trim())) {
                        lDisponible = true;
                    } else {
                        lDisponible = false;
                        j = alClasesCli.size();
                    }
                }
                if (lDisponible){
                    alClasesDisponibles.add(alClases.get(i));
                }
            }
        }
        oClasesAdapter = new ClasesCliAdapter(this,alClasesDisponibles);
        lvClasesDisp.setAdapter(oClasesAdapter);
    }

    @Override
    public void FinalCorrectoAgregarClase(String cCodigoCli) {
        progressAgregaClase.dismiss();
        // Reopening happens only when a handle exists but has been closed.
        if (db != null && !db.isOpen() && AbrirBD()) {
            CargaGestores();
        }
        gesCla.AgregarClaseCliente(poClase,pcCodigo,piDE);
        DialogoAviso("Agregar Clase",cCodigoCli,"",false);
    }

    @Override
    public void FinalErrorAgregarClase(String cMEnsaje) {
        // A failed add leaves local data untouched and only shows the service's message.
        progressAgregaClase.dismiss();
        DialogoAviso("Agregar Clase", cMEnsaje,"",false);
    }

    private void AgregarClase() {
        // Clears any progress dialog still showing, then reshows it as non-cancelable until a
        // callback dismisses it.
        if (progressAgregaClase.isShowing()) {
            progressAgregaClase.dismiss();
        }

        progressAgregaClase.setTitle("Agregando clase a cliente....");
        progressAgregaClase.setMessage("Por favor espere.......");
        progressAgregaClase.setCancelable(false);
        progressAgregaClase.setIndeterminate(true);
        progressAgregaClase.show();

        WSClasesCliente wsRD = new WSClasesCliente(pcURL,
                FrmClasesCli.this,
                Integer.parseInt(FrmStart.cshEmpresa),
                Integer.parseInt(FrmStart.cshDelegacion),
                "CLI",
                pcCodigo,
                piDE,
                poClase.getcClaClase());
        // Routes the finish and error callbacks back to this activity.
        wsRD.respuestaWS = FrmClasesCli.this;
        wsRD.execute();
    }

    /**
     * Shows the shared dialog layout. With lYesNo it shows Si/No and blocks in a nested
     * Looper.loop until a button posts to the handler; otherwise it shows Aceptar, which reloads
     * the client classes.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, final boolean lYesNo) {
        plYaDialog = true;
        if (customDialog != null) customDialog.dismiss();
        try {
            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Throwing from the callback is how the nested loop below is left once Si
                        // or No is pressed.
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu;
            tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa;
            tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2;
            tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN;
            lybtYN = customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep;
            lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            Button btninfo = customDialog.findViewById(R.id.btnInfo);
            // The info button is never used by this screen.
            btninfo.setVisibility(View.GONE);
            Button dialogButtonNo = (Button) customDialog.findViewById(R.id.btNo);
            dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;
                    plYaDialog = false;
                    // The handler exists only when lYesNo is true, which is also the only mode
                    // where Si and No are visible.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button dialogButtonSi = (Button) customDialog.findViewById(R.id.btSi);
            dialogButtonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plYaDialog = false;
                    CargaClasesCLI();
                    // performClick runs the client header's toggle, which closes the client list
                    // if it is open, or else reloads and opens it, and in both cases collapses the
                    // available list and clears the selection.
                    lyClasesCli.performClick();
                    customDialog.dismiss();
                }
            });
            customDialog.show();
            if (lYesNo) {
                try {
                    // Blocks until the handler's exception is caught here, so the answer is in
                    // plResul before the method returns.
                    Looper.loop();
                } catch (RuntimeException ignored) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception ignored) {
            // Any failure while building or showing the dialog dismisses it.
            customDialog.dismiss();
        }
    }

    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);

        pcURL = "http://"
                + prefe.getString("externa", "")
                + ":"
                + prefe.getString("puertoWS", "")
                + prefe.getString("nombreWS", "/wsa/wsa1");
    }
}
