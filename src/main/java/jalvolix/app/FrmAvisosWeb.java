/*
 * Lists notices from the AVISOS table with each client's fiscal name: either the general notices
 * for one date or the notices of one client, chosen by the intent's Avisos flag. onCreate calls
 * LoadFrm, which opens the database, reads the license preference, loads General and Agente and,
 * on success, registers the long-click handler before Llenalist fills the ListView through
 * AvisosWebAdapter. Long-clicking a client notice opens FrmNotas with request code 1, and a
 * RESULT_OK return reruns Llenalist so edits show up. One SQLiteDatabase serves every query and is
 * closed by Salida or onDestroy.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.AvisosWebAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.AvisosWeb;
import jalvolix.beans.General;
import jalvolix.uti.PendCobroDialog;

@SuppressLint("DefaultLocale")
public class FrmAvisosWeb extends Activity {

    private Cursor crTmp;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    /**
     * pcFecha is used only for general notices and pcCodCli only for one client's notices.
     */
    private String pcShLicencia, pcCodCli, pcMensaERR, pcFecha;
    /**
     * plAvisos picks the query mode; plResul is set by the Si/No buttons of DialogoAviso.
     */
    private boolean plResul, plAvisos;
    /**
     * Running row count in Llenalist; items are identified by their stored fiAvi_Ind instead.
     */
    private int piSize;
    public PendCobroDialog.myOnClickListener myListener;
    private AvisosWeb oAvisosWeb;
    private AvisosWebAdapter adapter;
    private final ArrayList<AvisosWeb> lista_avisos = new ArrayList<>();
    private ListView lvLineas;
    private Button btnCancelar;
    private Dialog customDialog = null;
    /**
     * Only created when DialogoAviso blocks; its callback throws to end the nested message loop.
     */
    private Handler handler = null;
    //Flags
    boolean plPteCobro = false, plAvisosWeb = false, plCaducados = false, plObjetivos = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This activity, stored for use as the Context inside anonymous listeners.
     */
    public Activity Actividad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Actividad = this;
        setContentView(R.layout.pantalla_avisosweb);
        setTitle("Avisos");

        //parametros y control de entradas
        Bundle bundle = getIntent().getExtras();
        // The caller must supply extras, including "fecha" when Avisos is true; getExtras returns
        // null when there are none.
        pcCodCli = bundle.getString("Cliente");
        plAvisos = bundle.getBoolean("Avisos");
        pcFecha = bundle.getString("fecha");

        //inicializo
        lvLineas = (ListView) findViewById(R.id.lvlineas);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);

        //ocultas teclado
        OcultaTeclado();

        //botón cancelar
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        // DialogoAviso blocks here until a button is pressed, so plResul is already set; on No the
        // activity stays open with an empty list.
        if (!LoadFrm()) {
            DialogoAviso(pcMensaERR, "", "Abandonamos ventana de avisos", true);
            if (plResul) {
                Salida();
            }
        } else {
            // The catch covers failures in the query, the cursor reads or the adapter setup,
            // replacing them with a generic message.
            try {
                Llenalist();
            } catch (Exception e) {
                pcMensaERR = "Error al cargar vista de avisos";
                if (crTmp != null && !crTmp.isClosed()) {
                    crTmp.close();
                }
                Aviso(pcMensaERR);
            }
        }

    }//onCreate

    /**
     * The managers need db, CargaAgente needs the agent code from oGeneral, and leeParametros sets
     * the license used in Aviso titles. Returns false at the first failing step, with pcMensaERR
     * set.
     */
    private boolean LoadFrm() {
        pcMensaERR = "";
        //Base de Datos
        if (AbrirBD()) {
            //leo los share
            leeParametros();
            //Creo gestores
            CargaGestores();
            //carga Generales
            if (CargaGenerales()) {
                //carga Agente
                if (!CargaAgente()) {
                    pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
                    return false;
                } else {
                    // Listeners are registered only after a successful load, so a failed load
                    // leaves the list without long-click handling.
                    eventos();
                    return true;
                }
            } else {
                pcMensaERR = "ERROR en tabla GENERALES";
                return false;
            }
        } else {
            pcMensaERR = "No existe BD";
            return false;
        }
    }//LoadFrm

    /**
     * Request code 1 is the one used when FrmNotas is started; only a RESULT_OK return rebuilds
     * the list from the database.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK)
                Llenalist();
        }
    }//onActivityResult

    /**
     * Reads each value from the adapter by position, so the list must still hold the rows it was
     * built from.
     */
    private void eventos() {
        lvLineas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> pariente, View arg1, int posicion, long id) {
                AvisosWebAdapter adap = (AvisosWebAdapter) pariente.getAdapter();
                String cCodCli = adap.getCli(posicion);
                int iDE = adap.getDE(posicion);
                String cNomF = adap.getNomFis(posicion);
                String cNomC = adap.getNomFis(posicion);
                // The notice index is passed to FrmNotas as piNumAvi.
                int iNumAvi = adap.getInd(posicion);
                String cUsu = adap.getUsu(posicion);

                // A "*" user marks a general notice, which cannot be edited; only a toast is
                // shown.
                if (cUsu.trim().equals("*")) {
                    Toast.makeText(Actividad, "No se puede modificar un aviso general", Toast.LENGTH_LONG).show();
                } else {
                    //declaramos intent para cambiar de clase
                    Intent notas = new Intent(Actividad, FrmNotas.class);

                    notas.putExtra("Cliente", cCodCli);
                    notas.putExtra("DE", iDE);
                    notas.putExtra("nomf", cNomF);
                    notas.putExtra("nomc", cNomC);
                    notas.putExtra("piNumAvi", iNumAvi);

                    startActivityForResult(notas, 1);
                }

                // Returning true consumes the long click, in both branches.
                return true;
            }
        });
    }//eventos

    /**
     * Rebuilds the list from scratch on each call, both when the activity is created and after
     * FrmNotas returns OK.
     */
    private void Llenalist() {
        String cQuery;
        String[] aArgs;
        lista_avisos.clear();
        //Llenamos
        cQuery = "SELECT AV.FCAVIUSU, AV.FCAVICLI, AV.FIAVIDE, C.FCCLINOMFIS, AV.FCAVIFECHA, AV.FCSIAVISO, AV.FCAVITEXTO, AV.fiAvi_Ind, AV.FIAVIREGISTRO ";
        cQuery += "FROM AVISOS AV ";
        // The outer join keeps notices with no matching client, whose fiscal name then reads as
        // null; a match needs both code and DE.
        cQuery += "LEFT OUTER JOIN CLIENTES C ON (AV.FCAVICLI = C.FCCLICOD AND AV.FIAVIDE = C.FICLIDE) ";
        if (plAvisos) {
            //Aviso Generales
            cQuery += "WHERE TRIM(FCAVICLI) = '' AND fcAviFecha = ?";
            aArgs = new String[]{String.valueOf(pcFecha)};
        } else {
            //Aviso particular
            cQuery += "WHERE FCAVICLI = ? ";
            aArgs = new String[]{String.valueOf(pcCodCli)};
        }
        // Sorted by user, then date, client and DE.
        cQuery += "ORDER BY AV.FCAVIUSU, AV.FCAVIFECHA, AV.FCAVICLI, AV.FIAVIDE";


        crTmp = db.rawQuery(cQuery, aArgs);
        piSize = 0;
        if (crTmp.moveToFirst()) {
            do {
                piSize++;
                String fcAviUsu = crTmp.getString(0);
                String fcAviCli = crTmp.getString(1);
                int fiAviDE = crTmp.getInt(2);
                String fcAviNomFisCli = crTmp.getString(3);
                String fcAviFecha = crTmp.getString(4);
                String fcAviSiAviso = crTmp.getString(5);
                String fcAviTexto = crTmp.getString(6);
                int fiAvi_Ind = crTmp.getInt(7);
                int fiAviRegistro = crTmp.getInt(8);

                // The index is the first constructor argument and is the value later read back
                // through the adapter's getInd.
                oAvisosWeb = new AvisosWeb(fiAvi_Ind, fcAviUsu, fcAviCli, fiAviDE, fcAviNomFisCli, fcAviFecha, fcAviSiAviso, fcAviTexto, fiAviRegistro);
                lista_avisos.add(oAvisosWeb);
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        adapter = new AvisosWebAdapter(this, lista_avisos);
        lvLineas.setAdapter(adapter);
    }//Llenalist

    private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
    }//CargaGestores

    /**
     * Returns false when reading General throws or no record comes back.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            return false;
        }
        if (oGeneral != null) {
            return true;
        } else {
            return false;
        }
    }//CargaGenerales

    /**
     * Looks up the agent whose code is stored in General; returns false when the lookup throws or
     * finds nothing.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            return false;
        }
        if (oAgente != null) {
            return true;
        } else {
            return false;
        }
    }//CargaAgente

    //-----------
    // GENERALES
    //-----------
    public boolean AbrirBD() {

        // getWritableDatabase opens or creates the database; any failure shows its message as a
        // toast and returns false.
        try {
            //BD
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }//AbrirBD

    public void leeParametros() {
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // An empty license is used when the preference was never stored.
        pcShLicencia = prefs.getString("licencia", "");
    }


    /**
     * Closes the database before finishing; onDestroy checks isOpen, so it does not close it a
     * second time.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        finish();
    }//Salida

    private void OcultaTeclado() {
        // Asks the window to keep the keyboard hidden, then hides it from the focused view when
        // there is one.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }//OcultaTeclado

    /**
     * With lYesNo true the call blocks: Looper.loop runs a nested message loop on the main thread
     * until a button sends a message whose handler throws, and the empty catch swallows that
     * exception to return. The dialog cannot be cancelled, so only Si or No ends the wait, and the
     * Si/No buttons replace the accept button.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmAvisosWeb.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        //mostramos los botones Si/No
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);
        //botón No
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // plResul is set before the message is sent, so it is ready as soon as the nested
                // loop exits.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //boton Si
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        if (lYesNo) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }//DialogoAviso

    /**
     * Does not block: it returns at once and the dialog closes on Aceptar. The title includes the
     * license read from preferences.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmAvisosWeb.this);
        builder.setTitle("Teradroid (Ejemplosoft-" + pcShLicencia + ")");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }//Aviso

    /**
     * Counts the rows the query returns rather than reading a value: 0 when there are none, -1 if
     * stepping the cursor throws.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }//ExecuteScalar

    @Override
    protected void onDestroy() {
        // Closes the database only if Salida has not already done so.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }//onDestroy

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }//onSaveInstanceState

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }//onRestoreInstanceState

}//Clase
