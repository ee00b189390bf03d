/*
 * Starting screen for goods reloads ("recargas") between warehouses, backed by a local SQLite
 * database. onCreate reads the licence from shared preferences, opens the database, builds the
 * table managers, then loads the general settings and the agent; only when both load does LoadFRM
 * set up the password gate and fill the warehouse and reload spinners. From here the user can open
 * a new or existing reload in FrmVPRecarga, list one in FrmAcotaRecarga, or cancel one, which
 * reverses its stock movements and deletes its rows. Most state lives in fields (db, oGeneral,
 * oAgente, the decimal counts), so the load order in onCreate matters.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import jalvolix.bbdd.GestorTmpEnv;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasENV;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.DialogoClaveActi;

public class FrmIniRecarga extends Activity {
    
    
    private SQLiteDatabase db;
    /**
     * spAlma holds the warehouses from NOMALMACENES, spReca holds the entry "000" (new reload)
     * followed by the existing TRASCAB headers.
     */
    Spinner spAlma, spReca;
    private Dialog customDialog = null;
    private Handler handler = null;
    private GestorBD myBDAdapter;
    private GestorGeneral       gestorGEN;
    private General oGeneral;
    private Combo oCombo;
    ComboAdapter adapAlma;
        
    ArrayList<Combo> arrTras;
    private int piDeciCan, piDeciPre, piDeciDto, piDeciPV, piParAlmacen;
    /**
     * plResul keeps the last Yes/No answer from DialogoAviso; plYaDialog is true while one of its
     * dialogs is open.
     */
    boolean plResul, plYaDialog = false;
    /**
     * Stays true until the agent has loaded and LoadFRM has finished, and the spReca listener does
     * nothing while it is true.
     */
    boolean plINI = true;
  
    private GestorAgente        gestorAGE;
    private GestorAlmacenTRZ    gestorALMATRZ;
    private GestorAlmacen       gestorALMA;
    private GestorTrasCAB       gestorTrasCab;
    private GestorTmpEnv        gestorTMPENV;
    private GestorTrasENV       gestorTRASENV;
    
    private Agente oAgente;
    private int piAge;
    /**
     * pcPASS is the date-based fallback password built by ClaveFecha, and pcTipoTRZ is the
     * traceability flag read in LoadFRM, where "0" means no TrasLinTRZ handling.
     */
    private String pcShLicencia, pcPASS, pcTipoTRZ;
    SharedPreferences prefe;
  
    private Button btnAccion, btnLista, btnAnula, btnCancelar, btnOk;
    private TextView tvCla;
    private EditText etCla;
  
    /**
     * Called back by DialogoClaveActi after the password prompt that TestClave shows; a valid
     * answer leads to the cancel confirmation.
     */
    public DialogoClaveActi.ClaveListener myListener;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_inirecarga);
    
        setTitle ("Recargas de mercancia");
        
        spAlma = (Spinner)findViewById(R.id.spinner1);
        spReca = (Spinner)findViewById(R.id.spinner2);
        // Switches the screen between "new reload" mode (code "000") and "existing reload" mode,
        // where list and cancel are shown and the warehouse is fixed.
        spReca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parentView, View selectedItemView, int position, long id) {
                
                String cCod;
                if (plINI){} else {
                    ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                    cCod = adap.getCodigo(position);

                    // Every code other than "000" is a TRASCAB number, formatted to three digits
                    // by CargaSpRECA.
                    if (!cCod.trim().equals("000")) {
                        btnAccion.setText("Gestiona recarga realizada");

                        btnLista.setText("Listado recarga");
                        btnLista.setVisibility(View.VISIBLE);

                        btnAnula.setText("Anula recarga");
                        btnAnula.setVisibility(View.VISIBLE);

                        spAlma.setEnabled(false);
                        // Looks up the warehouse stored with this reload and selects it in the now
                        // disabled spAlma, so Valida sends the reload's own warehouse.
                        int iAlmacen = gestorTrasCab.leeAlamacen(Integer.parseInt(cCod));
                        CargarAlma (iAlmacen);

                    } else {
                        btnAccion.setText("Nueva Recarga");
                        spAlma.setEnabled(true);

                        btnLista.setText("Listado recarga");
                        btnLista.setVisibility(View.GONE);

                        btnAnula.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parentView) {

            }
        });
    
        btnAccion = (Button)findViewById(R.id.button1);
        btnAccion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    
                // Under the "DRT" licence no reload can be started from here; only existing
                // reloads can be managed, and any other button text still goes to Valida.
                if (pcShLicencia.equals("DRT")) {
                    // Mode is read back from the button caption set by the spReca listener,
                    // compared in lower case, so the captions and these literals must stay in
                    // step.
                    if (btnAccion.getText().toString().toLowerCase().trim().equals("nueva recarga")) {
                        DialogoAviso("Nueva Recarga", "Debe realizar una precarga", "", false, true, true);
                    } else {
                        if (btnAccion.getText().toString().toLowerCase().trim().equals("gestiona recarga realizada")) {
    
                            // Editing an existing reload requires the character at index 22 of the
                            // agent's cVarWS to be "1" or blank; any other value shows a refusal.
                            if (oAgente.getcVarWS().substring(22, 23).trim().equals("1") ||
                                    oAgente.getcVarWS().substring(22, 23).trim().equals("")) {
                                
                                Valida();
                                
                            } else {
                                DialogoAviso("Modifica Recarga", "Modificación no parametrada.", "", false, true, true);
                            }
                        } else {
                            Valida();
                        }
                    }
                } else {
                    // Without the "DRT" licence the same edit check applies, and a new reload goes
                    // straight to Valida.
                    if (btnAccion.getText().toString().toLowerCase().trim().equals("gestiona recarga realizada")) {
    
                        if (oAgente.getcVarWS().substring(22, 23).trim().equals("1") ||
                            oAgente.getcVarWS().substring(22, 23).trim().equals("")) {
                            
                            Valida();
                            
                        } else {
                            DialogoAviso("Modifica Recarga", "Modificación no parametrada.", "", false, true, true);
                        }
                    } else {
                        Valida();
                    }
                }
            }
        });
        
        btnLista = (Button)findViewById(R.id.button2);
        btnLista.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String cRecarga;
                oCombo = (Combo) spReca.getSelectedItem();
                cRecarga = oCombo.getCod();
    
                // "000" is the new-reload entry, which has nothing to list yet.
                if (!cRecarga.trim().equals("000")) {
                    AcotaRecarga();
                }
            }
        });
        
        btnAnula = (Button)findViewById(R.id.button3);
        btnAnula.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        
                // Cancelling uses the character at index 23 of cVarWS, "1" or blank, and then goes
                // through the password dialog in TestClave before any deletion.
                if (oAgente.getcVarWS().substring(23, 24).trim().equals("1")  ||
                    oAgente.getcVarWS().substring(23, 24).trim().equals("")) {
            
                    TestClave();
    
                } else {
                DialogoAviso("Anula Recarga", "Anulación no parametrada.", "", false, true, true);
                }
            }
        });
        
        myListener = new DialogoClaveActi.ClaveListener() {
            public void finDialogoKK(boolean lValido) {
                
                String cRecarga;
                
                // lValido comes from DialogoClaveActi; the reload is read again from spReca at
                // this point, and any exception here is swallowed.
                if (lValido) {
                    try {
                        oCombo = (Combo) spReca.getSelectedItem();
                        cRecarga = oCombo.getCod();
                        
                        if (!cRecarga.trim().equals("000")) {
                            DialogAnu(cRecarga);
                        }
                    } catch (Exception ex) {
    
                    }
                }
            }
        };
    
        tvCla = (TextView)findViewById(R.id.textView3);
        etCla = (EditText)findViewById(R.id.etClave);
        
        etCla.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Runs on every keystroke: the three action buttons are enabled only while the typed
            // text, trimmed, equals the expected password.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cPass;
                String cValor = etCla.getText().toString();
                
                // The expected password is the first five characters of the general setting cVar2;
                // when that is blank, or the settings are missing, the date-based pcPASS from
                // ClaveFecha is used.
                if (oGeneral == null) {
                    cPass = pcPASS;
                } else {
                    cPass = oGeneral.getcVar2();
                    if (cPass.length() > 5) {
                        cPass = cPass.substring(0, 5);
                    }
                    if (cPass.trim().equals("")) {
                        cPass = pcPASS;
                    }
                }
                
                if (cValor.trim().equals(cPass)) {
                    btnAccion.setEnabled(true);
                    btnLista.setEnabled(true);
                    btnAnula.setEnabled(true);
                } else {
                    btnAccion.setEnabled(false);
                    btnLista.setEnabled(false);
                    btnAnula.setEnabled(false);
                }
            }
        });
        
        btnCancelar = (Button)findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });
        
        btnOk = (Button)findViewById(R.id.btnGrabar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // btnAccion's enabled state is the password gate; this button then calls Valida
                // directly, without btnAccion's licence and cVarWS checks.
                if (btnAccion.isEnabled()) {
                    Valida();
                }
            }
        });
        
        // Order matters: the licence must be read before any click, the database must be open
        // before the managers are built, and the managers must exist before the settings and agent
        // are read.
        try {
            leeParametros();
            
            if (AbrirBD()) {
                CargaGestores();
                if (CargaGenerales()) {
                    piAge = oGeneral.getAge();
                    // With agent 0 nothing more loads: the spinners stay empty and plINI stays
                    // true.
                    if (piAge == 0){
                        
                    } else {
                        if (CargaAgente()) {
                            LoadFRM();
                            plINI = false;
                        }
                    }
                } else {
                    DialogoAviso ("Inicio Recarga", "Error leyendo generales", "",false, true, true);
                }
            } else {
                DialogoAviso ("Inicio Recarga", "No existe Base de Datos", "",false, true, true);
            }
        } catch (Exception e) {
            DialogoAviso("Inicio Recarga", "Error cargando agentes", e.getMessage(), false, true, true);
        }
    }

    /**
     * ClaveFecha must run first so that pcPASS is ready before any keystroke reaches the password
     * watcher.
     */
    private void LoadFRM(){
        ClaveFecha();
    
        // The character at index 12 of the general Fun string decides whether stock changes also
        // touch the traceability tables in BorraRecarga.
        pcTipoTRZ = oGeneral.getFun().substring(12, 13);
    
        // Characters 7 to 9 of the agent's VAR string hold the default warehouse; if they do not
        // parse, StringToInteger yields 0 and no warehouse matches, so the first one is
        // preselected.
        piParAlmacen = StringToInteger(oAgente.getVAR().substring(7, 10));
    
        // The password gate applies only when the agent's REC string has "1" at index 1 and "1" or
        // "3" at index 4; otherwise the field is hidden and the buttons are enabled at once.
        if (oAgente.getREC().substring(1, 2).trim().equals("1") &&
    
                (oAgente.getREC().substring(4, 5).trim().equals("1") ||
                        oAgente.getREC().substring(4, 5).trim().equals("3"))) {
    
            etCla.requestFocus();
        } else {
            tvCla.setVisibility(View.GONE);
            etCla.setVisibility(View.GONE);

            btnAccion.setEnabled(true);
            btnLista.setEnabled(true);
            btnAnula.setEnabled(true);
        }
        
        CargaSpALM();
        CargaSpRECA();
    
    }
    
    /**
     * Reads both spinners and opens FrmVPRecarga; reload 0 means a new reload, and the decimal
     * counts from CargaGenerales go along as extras.
     */
    private void Valida(){
        int iAlma, iRecarga;
        String cRecarga, cAlma;
    
        oCombo = (Combo) spAlma.getSelectedItem();
        cAlma = oCombo.getCod();
    
        iAlma = StringToInteger (cAlma);
    
        // The Aviso is shown with lSalida false, so the screen stays open for another choice.
        if (iAlma == 0) {
            DialogoAviso ("Inicio de recarga", "Almacen erróneo", "", false, true, false);
            
        } else {
    
            oCombo = (Combo) spReca.getSelectedItem();
            cRecarga = oCombo.getCod();
    
            // "000" parses to 0, so the new-reload entry reaches FrmVPRecarga as Recarga 0.
            iRecarga = StringToInteger (cRecarga);
            
            //RESTAURA ENVASES EN TABLA TEMPORAL
            if (iRecarga != 0 && !oGeneral.getEnvases().trim().equals("0")
                    && !oGeneral.getPlus().substring(0, 1).trim().equals("0")) {
                // Only for an existing reload, with the envases setting not "0" and the first
                // character of Plus not "0", are its container rows copied back into TmpEnvase
                // before the editor opens.
                RecuperaEnvases (iRecarga);
            }
    
            // Emisor 0 and DOS "0" are fixed values for this path into FrmVPRecarga.
            Intent i = new Intent(this, FrmVPRecarga.class);
            i.putExtra("Recarga", iRecarga);
            i.putExtra("Almacen", iAlma);
            i.putExtra("Emisor", 0);
            i.putExtra("DOS", "0");
            i.putExtra("DeciCan", piDeciCan);
            i.putExtra("DeciPre", piDeciPre);
            i.putExtra("DeciDto", piDeciDto);
            i.putExtra("DeciPv", piDeciPV);
            i.putExtra("TipoTRZ", pcTipoTRZ);
            startActivity(i);
            // Closes the database and this activity once the editor has been launched.
            Salida();
        }
    }
    
    /**
     * Passes only the reload number to FrmAcotaRecarga and then closes this screen.
     */
    private void AcotaRecarga(){
        Intent i;
        int iRecarga;
        String cRecarga;
    
        oCombo = (Combo) spReca.getSelectedItem();
        cRecarga = oCombo.getCod();
    
        iRecarga = StringToInteger (cRecarga);
 
        i = new Intent (this, FrmAcotaRecarga.class);
        i.putExtra ("Recarga",iRecarga);
        startActivity(i);
        Salida();
    
    }
    
    /**
     * Fills spAlma ordered by warehouse number and preselects the agent's default warehouse
     * piParAlmacen.
     */
    private void CargaSpALM()  {
        try {
            Cursor rdr1;
            int iPos = 0, iPosSpinner = 0;
            String cQuery, cCod;

            ArrayList<Combo> arrAlma = new ArrayList<>();
            cQuery = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // iPos counts rows as they are added, so it equals the spinner index of the
                    // current row.
                    if (piParAlmacen == rdr1.getInt(0)) {
                        iPosSpinner = iPos;
                    }

                    // Codes are padded to three digits, for example warehouse 7 becomes "007";
                    // Valida and CargarAlma parse them back to integers.
                    cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrAlma.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }

            rdr1.close();
            adapAlma = new ComboAdapter(this, arrAlma);

            spAlma.setAdapter(adapAlma);
            // If no row matches piParAlmacen, iPosSpinner stays 0 and the first warehouse is
            // selected.
            spAlma.setSelection(iPosSpinner);
        } catch (Exception e) {
            DialogoAviso("Almacen origen traspaso", "Error cargando almacen", e.getMessage(),false, true, true);
        }
    }
    
    /**
     * Rebuilds arrTras and spReca from TRASCAB with the new-reload entry first; it is also called
     * after a cancellation so the deleted reload disappears.
     */
    private void CargaSpRECA()  {
        try {
            Cursor rdr1;
            int iPos = 0, iPosSpinner = 0;
            String cQuery;
            
            arrTras = new ArrayList<>();
            cQuery  = "SELECT TRASCAB.fiTrasNum, TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB ORDER BY TRASCAB.fiTrasNum";
            rdr1    = db.rawQuery (cQuery, null);
            
            // The "000" entry always sits at index 0 and is the one selected; each reload's label
            // is its date and time joined by a space.
            oCombo  = new Combo("000","Nueva recarga");
            iPosSpinner = iPos; iPos++;
            arrTras.add(oCombo);
            if (rdr1.moveToFirst()) {
                do {
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1) + " " + rdr1.getString(2));
                    arrTras.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
    
            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this, arrTras);
    
            spReca.setAdapter(adap);
            spReca.setSelection(iPosSpinner);
        } catch (Exception ex){
            DialogoAviso("Recargas realizadas", "Error cargando recargas", ex.getMessage(), false, true, true);
        }
        
    }
    
    /**
     * Closes the shared database before finishing, so nothing may use db after this call.
     */
    private void Salida() {
        if(db != null) {
            db.close();
        }
        
        finish();
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    /**
     * Every manager is built over the same db handle that AbrirBD opened.
     */
    private void CargaGestores() {
        try{
            gestorGEN       = new GestorGeneral(db);
            gestorAGE       = new GestorAgente(db);
            gestorALMA      = new GestorAlmacen(db);
            gestorALMATRZ   = new GestorAlmacenTRZ (db);
            gestorTMPENV    = new GestorTmpEnv(db);
            gestorTRASENV   = new GestorTrasENV(db);
            gestorTrasCab   = new GestorTrasCAB (db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),""+e,Toast.LENGTH_SHORT).show();
        }
    }
  
    /**
     * Opens the database for writing through GestorBD; a failure is shown as a toast and reported
     * as false, which onCreate turns into the "No existe Base de Datos" notice.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            
            return true;
        } catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Copies the decimal counts for quantity, price, discount and sale price into fields, which
     * Valida passes on and BorraRecarga uses; a null settings row gives false.
     */
    private boolean CargaGenerales() {
        try{
            oGeneral = gestorGEN.leeGeneral();
            
            if (oGeneral !=null) {
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                piDeciDto = oGeneral.getDeciDto();
                piDeciPV  = oGeneral.getDeciPV();
                return true;
                
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Reads the agent named in the general settings; a missing agent or an exception gives false,
     * and LoadFRM is then skipped.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente (oGeneral.getAge());
        } catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        
        return oAgente!= null;
    }
    
    /**
     * Confirmation dialog; only "Sí" deletes the reload and refreshes spReca, and both buttons
     * dismiss it.
     */
    public void DialogAnu (final String cCod){
        
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        
        TextView tvMensa = customDialog.findViewById(R.id.textView6);
        tvMensa.setText("¿Anulamos Recarga ("+cCod.trim()+")?");
        
        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        
        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BorraRecarga (cCod);
                CargaSpRECA();
                customDialog.dismiss();
            }
        });
        
        customDialog.show();
    }
    
    /**
     * Cancels a reload: each line's stock movement is reversed, along with its traceability rows
     * when pcTipoTRZ is not "0", then header, lines and traceability rows are deleted, container
     * amounts go back to stock and the container rows are removed, all inside one transaction.
     */
    private void BorraRecarga (String cCod) {
        int iRecarga, iLinea, iNum = 0, iPress;
        Cursor cursor, cursor2, rdr1;
        String cComm1, cArticulo;
        float dCanAntes, dUndAntes, dCanDEP, dCanVTA;
        
        try{
            iRecarga = StringToInteger (cCod);
    
            // A code that does not parse gives 0, and then nothing is touched.
            if (iRecarga != 0) {
                cComm1 = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin  FROM TrasLin WHERE TrasLin.fiTralNum = " +
                        String.format(Locale.getDefault(), "%d", iRecarga);

                // This cursor is opened before the transaction starts, and the inner catch closes
                // it before rethrowing.
                cursor = db.rawQuery(cComm1, null);
                db.beginTransaction();
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            cArticulo = cursor.getString(0);
                            iPress = cursor.getInt(1);
                            iLinea = cursor.getInt(4);

                            dCanAntes = cursor.getFloat(2) ;
                            dUndAntes = cursor.getFloat(3) ;

                            // The line's quantity and units are passed negated, so ActuAlmacen
                            // takes the reload's original amounts back out.
                            gestorALMA.ActuAlmacen(cArticulo, iPress, "0", 0, 0, "R", 0 - dCanAntes, 0 - dUndAntes, "V", "R", oGeneral.getDeciCan());

                            if (!pcTipoTRZ.trim().equals("0")) {
                                cComm1 = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " +
                                        String.format(Locale.getDefault(), "%d", iRecarga) +
                                        " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", iLinea);
                                cursor2 = db.rawQuery(cComm1, null);
                                if (cursor2.moveToFirst()) {
                                    do {
                                        // Each traceability row is reversed with its amounts in
                                        // columns 5 and 3 negated and its lot data from columns 6
                                        // to 10, so these indexes depend on the column order of
                                        // TraslinTRZ.
                                        gestorALMATRZ.ActuAlmaTRZ(cArticulo, iPress, cursor2.getString(6), cursor2.getString(7), cursor2.getString(8), cursor2.getString(9), cursor2.getString(10), 0, 0, 0, "R", 0 - cursor2.getFloat(5), 0 - cursor2.getFloat(3), 0, "V", "R", oGeneral.getDeciCan(), "1");
                                    } while (cursor2.moveToNext());
                                }
                                cursor2.close();
                            }
                            iNum++;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
    
                    cComm1 = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);
    
                    cComm1 = "DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);
    
                    cComm1 = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);
    
                    // Container rows are read after the line deletes but before their own delete,
                    // so their deposit (column 8) and sale (column 9) amounts can still be posted.
                    cComm1 = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    rdr1 = db.rawQuery(cComm1, null);
                    if (rdr1.moveToFirst()) {
                        do {
                            // Only non-zero amounts call ActuAlmacen; each is passed positive in
                            // the quantity slot, unlike the negated line amounts above.
                            dCanDEP = rdr1.getFloat(8);
                            dCanVTA = rdr1.getFloat(9);
                            if (dCanDEP != 0) {
    
                                gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), rdr1.getString(3), dCanDEP, 0, "R", 0, 0, "V", "R", piDeciCan);
                            }
                            if (dCanVTA != 0) {
                                gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), rdr1.getString(3), dCanVTA, 0, "R", 0, 0, "V", "R", piDeciCan);
                            }
    
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();
    
                    cComm1 = "DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(), "%d", iRecarga);
                    db.execSQL(cComm1);
    
                    // Without this call endTransaction rolls back, so any exception above undoes
                    // all updates and deletes together; the outer catch then only shows a toast.
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    cursor.close();
                    throw ex;
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Resets TmpEnvase and refills it from the reload's TrasEnv rows, taking code, presentation,
     * description, deposit flag and five amounts by column index, then has GestorTrasENV delete
     * that reload's container lines.
     */
    private void RecuperaEnvases(int iRecarga){
        try {
            Cursor rdr1;
            String cQuery, cComm1;
            int id;
        
            // The temporary table is cleared first, so it ends up holding only this reload's
            // containers.
            db.execSQL("DELETE FROM TmpEnvase");
        
            cQuery = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = " + String.format(Locale.getDefault(),"%d",iRecarga);
            rdr1 = db.rawQuery(cQuery,null);
        
            if (rdr1.moveToFirst())
            {
                do {
                    // Each row gets a new index from siguienteID, which reads the table as it is
                    // being filled.
                    id = gestorTMPENV.siguienteID();
    
                    cComm1 = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES (" +
                            id +  ", '" +
                            sqlTexto(rdr1.getString(1))  +  "'," +
                            String.format(Locale.getDefault(),"%03d",rdr1.getInt(2)) +
                            " ,'"  +  sqlTexto(rdr1.getString(4))  +  "',' 0'," +
                            "'0','"  +  sqlTexto(rdr1.getString(5))  +  "'," +
                            MdShared.floatToString(rdr1.getFloat(6), oGeneral.getDeciCan()) +  "," +
                            MdShared.floatToString(rdr1.getFloat(7), oGeneral.getDeciCan()) +  "," +
                            MdShared.floatToString(rdr1.getFloat(8), oGeneral.getDeciCan()) +  "," +
                            MdShared.floatToString(rdr1.getFloat(9), oGeneral.getDeciCan()) +  "," +
                            MdShared.floatToString(rdr1.getFloat(10), oGeneral.getDeciPre()) +
                            " ,"  +  MdShared.floatToString(0, oGeneral.getDeciPre())  +  "," +
                            MdShared.floatToString(0, 2) +  "," +
                            MdShared.floatToString(0, oGeneral.getDeciPre()) +
                            " ,"  +  MdShared.floatToString(0, oGeneral.getDeciPre())  + ")";
    
                    db.execSQL(cComm1);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
    
            // Runs only if every insert succeeded; an exception skips it and shows the error
            // dialog instead.
            gestorTRASENV.BorraLineas(iRecarga);
        }  catch (Exception ex) {
            DialogoAviso("Recupera Envase", "Error", ex.getMessage(),false, true, true);
        }
    }
    
    /**
     * Doubles single quotes so text can sit inside a quoted SQL literal, for example O'Neil
     * becomes O''Neil.
     */
    private String sqlTexto(String cValor) {
        return cValor == null ? null : cValor.replace("'", "''");
    }
    
    /**
     * Builds the five-character fallback password from today's date as "dd/MM/yyyy": second day
     * digit, first day digit, first month digit, third year digit, then second month digit.
     */
    private void ClaveFecha() {
        SimpleDateFormat sdf = new SimpleDateFormat ( "dd/MM/yyyy" );
        String cFecha = sdf.format(new Date());
        
        pcPASS = cFecha.substring(1,2) +  cFecha.substring(0,1) + cFecha.substring(3,4)  +
                cFecha.substring(8,9) +  cFecha.substring(4,5);
    }
  
    /**
     * Shows a message dialog with either Yes/No or a single Accept button. When lParada is true it
     * blocks the caller in a nested Looper.loop() until a button is pressed, and with lSalida
     * Accept also closes the screen.
     */
    public void DialogoAviso(final String cTitu, String cMensaje, String cMensaje2,
                           final boolean lYesNo, final boolean lParada, final boolean lSalida) {
        
        // Cleared again by whichever button closes the dialog.
        plYaDialog = true;
        
        // Without this branch the handler field keeps its previous value.
        if (lYesNo || lParada) {
            // Breaks out of the Looper.loop() below when the user answers
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msgObj) {
                    throw new RuntimeException();
                }
            });
        }
        
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        
        TextView tvTitu =  customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        
        TextView tvMensa =  customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        
        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        
        tvMensa.setText(cMensaje);
        
        Button btNo =  customDialog.findViewById(R.id.btNo);
        Button btSi =  customDialog.findViewById(R.id.btSi);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        
        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
        
        LinearLayout layout = customDialog.findViewById(R.id.linearLayout2);
        layout.setBackgroundResource(R.drawable.degradado_rojo);
        
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
            
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plResul = false;
                plYaDialog = false;
                
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plResul = true;
                
                plYaDialog = false;
                
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plYaDialog = false;
                // Only a blocking dialog has a nested loop waiting for this message.
                if (lParada) {
                    handler.sendMessage(handler.obtainMessage());
                }
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });
        
        customDialog.show();
        
        // Runs the main looper's message queue here until the handler's exception unwinds it, so
        // code after a blocking DialogoAviso call resumes only after the user answers.
        if (lParada) {
            try {
                Looper.loop();
            } catch(RuntimeException e2) {
            }
        }
    }
    
    /**
     * Any text that does not parse as an int yields 0; commas become dots, so "1,5" becomes "1.5",
     * which still fails and gives 0.
     */
    private int StringToInteger (String cValor) {
        int iRes;

        try {
            iRes = Integer.parseInt (cValor.trim().replace(",", "."));

        } catch (NumberFormatException e) {
            iRes = 0;
        }

        return iRes;
    }
    
    /**
     * The password dialog reports through myListener; picolor is set to 1 before it is shown.
     */
    private void TestClave(){
        DialogoClaveActi cdd=new DialogoClaveActi(this,myListener);
        cdd.picolor=1;
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.show();
    }
    
    /**
     * 0 means the reload has no stored warehouse, and the selection is left as it is.
     */
    private void CargarAlma(int iAlma){
    
        int iAlmac, i, iPosiAlma;
        
        if (iAlma == 0){
            
        } else {
            for (i = 0;i<adapAlma.getCount();i++){
                // Spinner codes are zero-padded decimals such as "007", and parseInt reads them as
                // 7.
                iAlmac = Integer.parseInt(adapAlma.getCodigo(i));
                if (iAlmac == iAlma){
                    iPosiAlma = i;
                    spAlma.setSelection(iPosiAlma);
                }
            }
        }
    }
    
    /**
     * The licence defaults to the empty string, which never matches "DRT", so new reloads are
     * allowed when it is missing.
     */
    public void leeParametros() {
        try{
            prefe           = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShLicencia    = prefe.getString("licencia","");
        } catch (Exception ex) {
            Toast.makeText(this,"leeParametros() " + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
