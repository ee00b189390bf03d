/*
 * Lists, for the client and DE value passed in the intent, the articles with type 1 rows in
 * FichaGRE, at most one row per article, joined with their Articulos description. onCreate calls
 * LoadFrm, which opens the database, reads the license preference and loads the General and Agente
 * records in that order. Only if every step succeeds does Llenalist query the data and fill the
 * ListView through AvisosCaducadosAdapter. On failure a blocking yes/no dialog shows the error,
 * and the activity closes on yes. The SQLiteDatabase opened in AbrirBD serves every query and is
 * closed by Salida or onDestroy, whichever runs first.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Locale;

import jalvolix.adapters.AvisosCaducadosAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.AvisosCaducados;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.PendCobroDialog;

@SuppressLint("DefaultLocale")
public class FrmAvisosCaducados extends Activity {

    /**
     * Cursor of the Llenalist query, kept as a field so the catch in onCreate can close it if
     * filling the list throws partway through.
     */
    private Cursor crTmp;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    /**
     * pcMensaERR holds the error text set by LoadFrm or onCreate; pcNomF comes from the intent and
     * is copied into every list item.
     */
    private String pcShLicencia, pcCodCli, pcMensaERR, pcNomF;
    /**
     * piDE filters the query; piDeciCan is the decimal count read from General and used to format
     * the AC + ACD sum.
     */
    private int piDE, piDeciCan;
    /**
     * Set by the Si/No buttons of DialogoAviso and read right after the blocking dialog returns.
     */
    private boolean plResul;
    /**
     * Running item number in Llenalist; the first kept row gets 1.
     */
    private int piSize;
    public PendCobroDialog.myOnClickListener myListener;
    private AvisosCaducados oAvisosCaducados;
    private AvisosCaducadosAdapter adapter;
    /**
     * Cleared and refilled on every Llenalist call before a new adapter is built on it.
     */
    private final ArrayList<AvisosCaducados> lista_avisos = new ArrayList<>();
    private ListView lvLineas;
    private Button btnCancelar;
    private Dialog customDialog = null;
    /**
     * Only created when DialogoAviso blocks; its callback throws to end the nested message loop.
     */
    private Handler handler = null;
    //Flags
    boolean plPteCobro = false, plAvisosCaducados = false, plCaducados = false, plObjetivos = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_avisoscaducados);
        setTitle("Avisos CAD");

        //parametros y control de entradas
        Bundle bundle = getIntent().getExtras();
        // The caller must supply extras; getExtras returns null when there are none, and these
        // reads would then throw.
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");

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

        // DialogoAviso blocks here until a button is pressed, so plResul already holds the answer
        // when it is tested; on No the activity stays open with an empty list.
        if (!LoadFrm()) {
            DialogoAviso(pcMensaERR, "", "Abandonamos ventana de avisos", true);
            if (plResul) {
                Salida();
            }
        } else {
            try {
                // The catch covers failures in the query, the cursor reads or the adapter setup,
                // replacing them with a generic message.
                Llenalist();
            } catch (Exception e) {
                pcMensaERR = "Error al cargar vista de avisos";
                if (crTmp != null && !crTmp.isClosed()) {
                    crTmp.close();
                }
                Aviso(pcMensaERR);
            }
        }
        //Aviso al pulsar una linea
        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pariente, View view, int posicion, long id) {
                //obtenemos la Linea
                oAvisosCaducados = (AvisosCaducados) pariente.getItemAtPosition(posicion);
                Aviso("Para acceder a la ficha, debe generar un documento al cliente");
            }
        });

    }//onCreate

    /**
     * Order matters: the managers need db, CargaAgente needs the agent code from oGeneral, and
     * leeParametros sets the license shown in Aviso titles. Returns false at the first failing
     * step, with pcMensaERR set for the dialog.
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
                    // oGeneral is non-null here because CargaGenerales succeeded.
                    pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
                    return false;
                } else {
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
     * Rows come grouped by article, so iPasada counts each row's position within its article and
     * iPrimero allows one item per article. Only the first type 1 row among the first two rows of
     * an article is kept. Example: rows A/type 2, A/type 1, A/type 1 give one item from the second
     * row; rows B/type 1, B/type 1 give one item from the first row; rows C/type 2, C/type 2,
     * C/type 1 give nothing.
     */
    private void Llenalist() {
        int iPasada = 0, iPrimero = 0;
        String cCodArtAnterior = "";
        String cQuery;

        lista_avisos.clear();
        //Llenamos
        cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, ";
        cQuery += "FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad, ";
        cQuery += " FG.fcChagCli, FG.fiChagDE ";
        cQuery += "FROM FichaGRE FG, Articulos  Art  ";
        // piDE is written into the SQL as a formatted integer; the client code goes in as a bound
        // argument.
        cQuery += "WHERE FG.fcChagCli = ? AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) + " ";
        // Blank article codes are excluded, and the Articulos row must match both code and
        // presentation, so rows with no matching article are dropped.
        cQuery += "AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese ";
        // Newest day first within each article and presentation, so a kept row is the most recent
        // of its group's first two.
        cQuery += "ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";

        crTmp = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
        piSize = 0;
        if (crTmp.moveToFirst()) {
            do {
                String fcChagArt = crTmp.getString(0);

                // cCodArtAnterior starts empty and blank codes are filtered out, so the first row
                // always opens a group; both sides are trimmed so padding does not split a group.
                if (!cCodArtAnterior.trim().equals(fcChagArt.trim())) {
                    cCodArtAnterior = fcChagArt;
                    iPasada = 0;

                    iPrimero = 1;
                }

                iPasada++;
                //SI EL TIPO ES 1
                if (crTmp.getString(7).trim().equals("1")) {
                    //solo la primera linea de cada articulo, dentro de las dos primeras pasadas
                    if (iPasada < 3 && iPrimero == 1) {
                        iPrimero = 0;
                        piSize++;
                        int fiChagPress = crTmp.getInt(1);
                        String fcChagDes = crTmp.getString(2);
                        String fcChagRes = crTmp.getString(3);
                        String fcChagDia = crTmp.getString(4);
                        float fdChagAC = crTmp.getFloat(5);
                        float fdChagACD = crTmp.getFloat(6);
                        String fcChagTipCad = crTmp.getString(7);
                        String fcChagCli = crTmp.getString(8);
                        int fiChagDE = crTmp.getInt(9);
                        // The sum is formatted with piDeciCan decimals and any comma becomes a
                        // dot, so a formatted "3,75" is stored as "3.75".
                        String fcChagACSumaACD = MdShared.fFormataVer(fdChagAC + fdChagACD, piDeciCan).replace(",", ".");

                        oAvisosCaducados = new AvisosCaducados(piSize, fcChagArt, fiChagPress, fcChagDes, fcChagRes, fcChagDia, fdChagAC, fdChagACD, fcChagTipCad, fcChagACSumaACD, fcChagCli, fiChagDE, pcNomF);
                        lista_avisos.add(oAvisosCaducados);
                    }
                }
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        adapter = new AvisosCaducadosAdapter(this, lista_avisos);
        lvLineas.setAdapter(adapter);
    }//Llenalist

    private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
    }//CargaGestores

    /**
     * Also stores the decimal count Llenalist needs; returns false when reading throws or no
     * General record comes back.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                piDeciCan = oGeneral.getDeciCan();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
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
     * exception to return. The dialog cannot be cancelled, so only Si or No ends the wait. The
     * Si/No buttons are shown and the single accept button is hidden in both modes.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmAvisosCaducados.this, R.style.Theme_Dialog_Translucent);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmAvisosCaducados.this);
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
