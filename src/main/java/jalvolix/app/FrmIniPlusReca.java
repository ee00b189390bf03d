/*
 * Shows the start screen for stock reloads. It opens the local SQLite database and loads the
 * general settings and the current agent. It then fills one spinner with warehouses and another
 * with emitters, marking emitters that already have TRASCAB rows as "(INICIADO)". Picking an
 * emitter switches the buttons between starting a new reload and managing, listing or cancelling
 * an existing one, all gated by an optional five-character key typed into etCla. Starting or
 * managing opens FrmVPRecarga, listing opens FrmAcotaRecarga, and cancelling reverses the stock
 * movements and deletes the reload rows inside one transaction.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;

/**
 * Screen state lives in fields: db is opened in onCreate, shared by every gestor and by the raw
 * queries here, and closed in Salida or onDestroy.
 */
public class FrmIniPlusReca extends Activity {

    /**
     * Kept as a field so CargarAlma can scan its codes when an initiated reload is selected.
     */
    ComboAdapter adapAlma;
    private EditText etCla;
    private Button btnOk, btnCancelar, btnAccion, btnLista, btnAnula;
    private TextView tvCla;
    private Spinner spEmi, spAlma;
    private General oGeneral;
    private Agente oAgente;
    /**
     * The piDeci values are copied from the general settings and passed unchanged to FrmVPRecarga;
     * piParAlmacen is the agent's default warehouse used to preselect spAlma.
     */
    private int piAge, piDeciCan, piDeciPre, piDeciDto, piDeciPV,piParAlmacen;

    /**
     * pcPASS is the date-derived key used when the settings key is blank; pcTipoTRZ is a
     * one-character flag where "0" means no per-lot TrasLinTRZ rows are reversed on cancel.
     */
    private String pcPASS, pcTipoTRZ;
    /**
     * Holds the answer of the last yes/no DialogoAviso: true for Si, false for No.
     */
    boolean plResul;
    /**
     * Set while a DialogoAviso dialog is open and cleared by whichever of its buttons is pressed.
     */
    boolean plYaDialog = false;
    /**
     * Stays true until LoadFRM has finished in onCreate; the emitter listener does nothing while
     * it is true, and it never becomes false if startup fails.
     */
    boolean plINI = true;
    private Dialog customDialog = null;
    /**
     * Created by DialogoAviso; sending it a message ends the nested message loop that makes the
     * dialog blocking.
     */
    private Handler handler = null;
    private Combo oCombo;
    //Gestores
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorTrasCAB gestorTrasCab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_iniplusreca);
        setTitle("Recargas de mercancia");

        spAlma = (Spinner) findViewById(R.id.spinner1);

        spEmi = (Spinner) findViewById(R.id.spinner3);
        // Reconfigures the buttons and the warehouse spinner whenever a different emitter is
        // picked.
        spEmi.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        int iAlma;
                        if(!plINI){
                            ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
                            String cCod = adap.getCodigo(position);
                            String cNom = adap.getNombre(position);

                            // The "(INI" prefix is added by CargaSpEMI only when TRASCAB already
                            // has rows numbered with this emitter code.
                            if(cNom.startsWith("(INI")){
                                btnAccion.setText("Gestiona recarga realizada");
                                btnLista.setText("Listado recarga");
                                btnLista.setVisibility(View.VISIBLE);
                                btnAnula.setText("Anula recarga");
                                btnAnula.setVisibility(View.VISIBLE);

                                // The emitter code doubles as the reload number: the warehouse
                                // stored on that reload is looked up, selected by CargarAlma, and
                                // the spinner is locked so the existing reload keeps its
                                // warehouse.
                                iAlma = gestorTrasCab.leeAlamacen(Integer.parseInt(cCod));
                                CargarAlma(iAlma);
                                spAlma.setEnabled(false);

                            }
                            else{
                                // A new reload: the list and cancel buttons are hidden and the
                                // warehouse choice is unlocked and reset to the first entry.
                                btnAccion.setText("Nuevo Recarga");
                                btnLista.setText("Listado recarga");
                                btnLista.setVisibility(View.GONE);
                                btnAnula.setVisibility(View.GONE);
                                spAlma.setEnabled(true);
                                spAlma.setSelection(0);
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

        btnAccion = (Button) findViewById(R.id.button1);
        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Valida();
            }
        });

        btnLista = (Button) findViewById(R.id.button2);
        btnLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oCombo = (Combo) spEmi.getSelectedItem();
                String cRecarga = oCombo.getCod();
                // A code of "000" is ignored; any other code opens the listing for that reload
                // number.
                if(!cRecarga.trim().equals("000")) {
                    AcotaRecarga();
                }
            }
        });

        btnAnula = (Button) findViewById(R.id.button3);
        btnAnula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oCombo = (Combo) spEmi.getSelectedItem();
                String cRecarga = oCombo.getCod();
                if(!cRecarga.trim().equals("000")) {
                    // Only opens a confirmation; nothing is deleted unless Si is pressed in
                    // DialogAnu.
                    DialogAnu(cRecarga);
                }
            }
        });

        tvCla = (TextView) findViewById(R.id.textView3);
        etCla = (EditText) findViewById(R.id.etClave);
        etCla.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Re-evaluated on every keystroke, so the buttons are enabled only while the field
            // holds the exact key.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cPass,cValor;

                cValor = etCla.getText().toString();

                if(oGeneral == null)
                    cPass = pcPASS;
                else {
                    // The settings key is cut to its first five characters, e.g. "ABCDEFG" becomes
                    // "ABCDE"; a blank key falls back to pcPASS.
                    cPass = oGeneral.getcVar2();
                    if (cPass.length() > 5)
                        cPass = cPass.substring(0, 5);

                    if (cPass.trim().equals(""))
                        cPass = pcPASS;
                }

                // Only the typed text is trimmed; a match enables all three action buttons, and
                // any later edit that breaks the match disables them again.
                if(cValor.trim().equals(cPass))
                {
                    btnAccion.setEnabled(true);
                    btnLista.setEnabled(true);
                    btnAnula.setEnabled(true);
                }
                else
                {
                    btnAccion.setEnabled(false);
                    btnLista.setEnabled(false);
                    btnAnula.setEnabled(false);
                }
            }
        });

        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Salida();
            }
        });

        btnOk = (Button) findViewById(R.id.btnGrabar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK acts as a shortcut for the main action and respects the same key gate through
                // btnAccion's enabled state.
                if(btnAccion.isEnabled())
                    Valida();
            }
        });

        // Startup order matters: the database must be open before the gestores are built, settings
        // before the agent, and both before LoadFRM reads their fields. An agent code of 0 or a
        // missing agent leaves the form unloaded with no message.
        try {
            if (AbrirBD()) {
                CargaGestores();
                if (CargaGenerales()) {
                    piAge = oGeneral.getAge();
                    if (piAge != 0) {
                        if (CargaAgente()) {
                            LoadFRM();
                            plINI = false;
                        }
                    }
                } else
                    DialogoAviso("Inicio Recarga", "Error leyendo generales", "", false, true, true);
            } else
                DialogoAviso("Inicio Recarga", "No existe Base de Datos", "", false, true, true);
        } catch (Exception e) {
            // Any exception from the chain above, including a too-short settings string in
            // LoadFRM, shows a blocking message and closes the screen once it is accepted.
            DialogoAviso("Inicio Recarga", "Error cargando agentes", e.getMessage(), false, true, true);
        }

    }

    @Override
    protected void onDestroy() {
        // Salida may already have closed the handle, so it is closed here only while still open.
        if (db != null && db.isOpen())
            db.close();
        super.onDestroy();
    }

    private void LoadFRM(){

        // Runs first so pcPASS exists before the key watcher can fire.
        ClaveFecha();
        // Takes the thirteenth character (index 12) of the settings string as the traceability
        // flag.
        pcTipoTRZ = oGeneral.getFun().substring(12, 13);
        // Characters 7 to 9 of the agent string form the default warehouse code, e.g. "005" gives
        // 5; non-numeric text gives 0 through StringToInteger.
        piParAlmacen = StringToInteger(oAgente.getVAR().substring(7,10));

        // The key is required only when REC has "1" at index 1 and "1" or "3" at index 4;
        // otherwise the field is hidden and the buttons are enabled directly.
        if(oAgente.getREC().substring(1, 2).trim().equals("1")==true
                && (oAgente.getREC().substring(4, 5).trim().equals("1")==true ||
                oAgente.getREC().substring(4, 5).trim().equals("3")==true )) {
            etCla.requestFocus();
        }
        else
        {
            tvCla.setVisibility(View.GONE);
            etCla.setVisibility(View.GONE);
            btnAccion.setEnabled(true);
            btnLista.setEnabled(true);
            btnAnula.setEnabled(true);
        }

        // Warehouses are loaded before emitters so adapAlma exists when an emitter selection calls
        // CargarAlma.
        CargaSpALM();

        CargaSpEMI();
    }

    /**
     * Checks both selections and launches the reload editor; on any invalid code it only shows a
     * non-blocking warning.
     */
    private void Valida(){
        String cAlma,cEmi,cRecarga;
        int iAlma,iEmi,iRecarga;


        //ALMACEN
        oCombo = (Combo) spAlma.getSelectedItem();
        cAlma = oCombo.getCod();
        iAlma = StringToInteger(cAlma);

        // A code that does not parse becomes 0 through StringToInteger and is treated as invalid.
        if(iAlma==0)
            DialogoAviso("Inicio de recarga", "Almacen err\u00f3neo", "", false, true, false);
        else
        {
            oCombo = (Combo) spEmi.getSelectedItem();
            cEmi = oCombo.getCod();
            iEmi = StringToInteger(cEmi);

            if(iEmi==0)
                DialogoAviso("Inicio de recarga", "Emisor err\u00f3neo", "", false, true, false);
            else
            {

                oCombo = (Combo) spEmi.getSelectedItem();
                cRecarga = oCombo.getCod();
                // A reload number of 0 tells FrmVPRecarga to start a new reload; an initiated
                // entry passes its own code instead.
                iRecarga = 0;
                if(oCombo.getNom().startsWith("(INI")){
                    iRecarga =  StringToInteger(cRecarga);
                }

                Intent i = new Intent(this, FrmVPRecarga.class);
                i.putExtra("Recarga",iRecarga);
                i.putExtra("Almacen",iAlma);
                i.putExtra("Emisor",iEmi);
                i.putExtra("DOS","0");
                i.putExtra("DeciCan",piDeciCan);
                i.putExtra("DeciPre",piDeciPre);
                i.putExtra("DeciDto",piDeciDto);
                i.putExtra("DeciPv",piDeciPV);
                i.putExtra("TipoTRZ",pcTipoTRZ);
                startActivity(i);
                // This screen closes after launching, so returning from FrmVPRecarga does not land
                // here.
                Salida();
            }
        }
    }

    /**
     * Passes the selected emitter code, as a number, to the listing screen and then closes this
     * one.
     */
    private void AcotaRecarga(){
        String cRecarga;
        int iRecarga;

        oCombo = (Combo) spEmi.getSelectedItem();
        cRecarga = oCombo.getCod();
        iRecarga =  StringToInteger(cRecarga);

        Intent i = new Intent(this, FrmAcotaRecarga.class);
        i.putExtra("Recarga",iRecarga);
        startActivity(i);
        Salida();
    }

    /**
     * Fills spAlma from NOMALMACENES in code order and preselects the agent's default warehouse.
     */
    private void CargaSpALM() {
        int iPos = 0 ,iValSpinner = 0 ;
        try {
            ArrayList<Combo> arrAlma = new ArrayList <Combo> ();
            String cCod ,cQuery = "";

            cQuery =  "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // iPos is the index the row will take; if the default code is absent, the
                    // selection stays at index 0.
                    if(piParAlmacen == rdr1.getInt(0))
                        iValSpinner = iPos;

                    // Codes are zero-padded to three digits, e.g. 7 becomes "007"; CargarAlma
                    // parses them back to numbers for comparison.
                    cCod = String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    arrAlma.add(oCombo = new Combo(cCod, rdr1.getString(1)));
                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapAlma = new ComboAdapter(this, arrAlma);
            spAlma.setAdapter(adapAlma);
            spAlma.setSelection(iValSpinner);
        } catch (Exception e) {
            DialogoAviso("Almacen origen traspaso", "Error cargando almacen", e.getMessage(),false, true, true);
        }
    }

    /**
     * Rebuilds the emitter list from EMISORES; also called after a cancel so the "(INICIADO)"
     * prefix disappears for the deleted reload.
     */
    private void CargaSpEMI() {
        int iPos = 0 ;
        try {
            ArrayList<Combo> arrEmi = new ArrayList <Combo> ();
            String cCod,cNom,cQuery = "";

            cQuery =  "SELECT EMISORES.fiEmiCodigo, EMISORES.fcEmiNom FROM EMISORES ORDER BY EMISORES.fiEmiCodigo";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {

                    // Emitter codes are zero-padded to two digits, e.g. 4 becomes "04".
                    cCod = String.format(Locale.getDefault(), "%02d", rdr1.getInt(0));


                    // One COUNT query per emitter checks whether a reload header already uses this
                    // emitter code as its number.
                    cQuery = "SELECT COUNT(*) FROM TRASCAB  WHERE TRASCAB.fiTrasNum = " + rdr1.getInt(0);
                    Cursor d = db.rawQuery(cQuery, null);
                    int iNum = 0;
                    cNom = "";
                    if (d.moveToFirst()) {
                        iNum = d.getInt(0);
                    }
                    d.close();

                    // Any nonzero count marks the entry as initiated, e.g. "(INICIADO)" followed
                    // by the emitter name.
                    if (iNum != 0)
                        cNom = "(INICIADO)";

                    cNom = cNom + rdr1.getString(1);

                    arrEmi.add(oCombo = new Combo(cCod, cNom));
                    iPos = iPos + 1;

                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrEmi);
            spEmi.setAdapter(adap);
            // Preselects the second entry, which makes the emitter listener configure the buttons
            // once plINI is false.
            spEmi.setSelection(1);

        } catch (Exception e) {
            DialogoAviso("Emisor a realizar recarga", "Error cargando emisores", e.getMessage(),false, true, true);
        }
    }

/////////////////////////////SUBRUTINAS

    private void Salida(){

        // Closes the database, records RESULT_OK and finishes the activity.
        if(db != null)
            db.close();

        finish();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Must run after AbrirBD because every gestor is given the open db handle; a failure only
     * shows a toast and leaves the gestores null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorTrasCab = new GestorTrasCAB(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true once a writable handle is obtained; any exception is shown as a toast and
     * reported as false.
     */
    public boolean AbrirBD() {
        boolean Llegado = false;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            Llegado = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Llegado = false;
        }
        return Llegado;
    }

    /**
     * Loads the single settings record and copies its decimal counts; a null record or an
     * exception gives false.
     */
    private boolean CargaGenerales() {
        boolean bRes = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral == null)
                bRes = false;
            else {
                bRes = true;
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                piDeciDto = oGeneral.getDeciDto();
                piDeciPV = oGeneral.getDeciPV();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            bRes = false;
        }
        return bRes;
    }

    /**
     * Loads the agent whose code is stored in the settings, so CargaGenerales must have succeeded
     * first; a null result gives false.
     */
    private boolean CargaAgente() {
        boolean bRes = false;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null)
                bRes = false;
            else {
                bRes = true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            bRes = false;
        }
        return bRes;
    }

    /**
     * Shows a non-blocking confirmation and returns at once; the work happens in the button
     * listeners.
     */
    public void DialogAnu(String cCod) {

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView tvMensa;

        tvMensa = (TextView) customDialog.findViewById(R.id.textView6);
        tvMensa.setText("\u00bfAnulamos Recarga (" + cCod.trim() + ")?");

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emitter list is rebuilt after deleting so the entry loses its "(INICIADO)"
                // prefix.
                BorraRecarga(cCod);
                CargaSpEMI();
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Cancels a reload by undoing each line's stock movement and then deleting its header, lines
     * and lot rows, all in one transaction.
     */
    private void BorraRecarga( String cCod){

        int iRecarga,iLinea,iPress,iNum = 0;
        String cArticulo,cComm1 ;
        float dCanAntes,dUndAntes;

        try {
            iRecarga = StringToInteger(cCod);
            // A code that does not parse gives 0, and nothing is touched.
            if(iRecarga != 0) {

                cComm1 = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin  FROM TrasLin WHERE TrasLin.fiTralNum = " +
                        String.format(Locale.getDefault(), "%d", iRecarga);
                // The line query runs before the transaction begins; the stock updates and deletes
                // below all run inside it.
                Cursor cursor = db.rawQuery(cComm1,null);
                db.beginTransaction();
                try {
                    if (cursor.moveToFirst()) {
                        do {

                            cArticulo = cursor.getString(0);
                            iPress = cursor.getInt(1);
                            iLinea = cursor.getInt(4);
                            dCanAntes = cursor.getFloat(2);
                            dUndAntes = cursor.getFloat(3);

                            // Each line's quantity and units are passed negated to reverse the
                            // original movement, e.g. a line of 12 units posts -12.
                            gestorALMA.ActuAlmacen(cArticulo,iPress,"0",0, 0, "R", 0 - dCanAntes, 0 - dUndAntes,"V","R",oGeneral.getDeciCan());

                            // Lot-level stock is reversed only when the traceability flag is not
                            // "0".
                            if (pcTipoTRZ.trim().equals("0") == false) {
                                cComm1 = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " +
                                        String.format(Locale.getDefault(), "%d", iRecarga) +
                                        " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", iLinea);

                                Cursor cursor2 = db.rawQuery(cComm1, null);
                                try {
                                if (cursor2.moveToFirst()) {
                                    do {
                                        // Columns are read by position from SELECT *, so these
                                        // indexes depend on the TrasLinTRZ column order; columns 5
                                        // and 3 are passed negated.
                                        gestorALMATRZ.ActuAlmaTRZ(cArticulo, iPress, cursor2.getString(6), cursor2.getString(7), cursor2.getString(8), cursor2.getString(9),cursor2.getString(10),
                                                0,0,0, "R", 0 - cursor2.getFloat(5), 0 - cursor2.getFloat(3), 0, "V",
                                                "R", oGeneral.getDeciCan(), "1");
                                    } while (cursor2.moveToNext());
                                }
                                } finally {
                                cursor2.close();
                                }
                            }
                            iNum = iNum + 1;

                        } while (cursor.moveToNext());
                    }

                    cursor.close();

                    // Rows are deleted only after every line's stock has been reversed.
                    cComm1 = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);

                    cComm1 = "DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);

                    cComm1 = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);

                    // Commits only if every step above succeeded; an exception skips this, so
                    // endTransaction rolls back all stock updates and deletes together.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    cursor.close();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void ClaveFecha() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());

        // With the date written as d1d2/m1m2/y1y2y3y4, the key is d2 d1 m1 y3 m2: five characters
        // taken from fixed positions of the formatted date.
        pcPASS = cFecha.substring(1, 2) + cFecha.substring(0, 1) + cFecha.substring(3, 4) + cFecha.substring(8, 9) + cFecha.substring(4, 5);
    }

    /**
     * Shows a message dialog; with lParada true it blocks the caller by running a nested message
     * loop until a button signals the handler, and with lSalida true Aceptar also closes the
     * screen.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
        plYaDialog = true;

        if (lYesNo || lParada) {
            // The callback throws on purpose so the exception unwinds out of Looper.loop() at the
            // end of this method.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Breaks out of the modal Looper.loop() below
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu, tvMensa, tvMensa2;

        tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);

        LinearLayout seBorde = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        seBorde.setBackgroundResource(R.drawable.degradado_rojo);

        // Plain messages show only Aceptar; yes/no questions show only the Si and No pair.
        if (lYesNo == false) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                plYaDialog = false;
                // Posting the message makes the handler throw inside the nested loop, returning
                // control to the caller of DialogoAviso.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plYaDialog = false;
                customDialog.dismiss();
                // The handler exists here only when lParada is true, since Aceptar is shown only
                // when lYesNo is false.
                if (lParada)
                    handler.sendMessage(handler.obtainMessage());

                if (lSalida)
                    Salida();
            }
        });

        customDialog.show();

        // Blocks here, still dispatching UI events, until a button posts to the handler and its
        // exception is caught below.
        if (lParada)
            try {
                Looper.loop();
            } catch (RuntimeException e) {
            }
    }

    /**
     * Parses a trimmed integer and returns 0 on any NumberFormatException, e.g. " 007 " gives 7,
     * "abc" gives 0, and "1,5" becomes "1.5" and gives 0.
     */
    private int StringToInteger(String cValor){
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e ) {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Selects the spAlma entry whose numeric code equals iAlma by scanning adapAlma; 0 or an
     * unknown code leaves the current selection.
     */
    private void CargarAlma(int iAlma){
        int iAlmac,iPosiAlma;
        if(iAlma != 0) {
            for (int i = 0; i < adapAlma.getCount(); i++) {
                iAlmac = Integer.parseInt(adapAlma.getCodigo(i));
                if (iAlmac == iAlma) {
                    iPosiAlma = i;
                    spAlma.setSelection(iPosiAlma);
                }
            }
        }

    }
}
