/*
 * Edits one customer note. onCreate reads the extras, opens the database through AbrirBD and takes
 * the agent's web user from Usuarios; when piNumAvi points to a stored note, it fills the form
 * from that note and shows Borrar. Grabar inserts or updates through GestorAvisos depending on
 * whether piNumAvi is still 0, and Borrar deletes after a confirmation dialog. The buttons leave
 * through Salida, which sets the result, closes db and finishes; onDestroy closes db only if it is
 * still open. The date field holds dd/MM/yyyy text: today's date, the note's stored date, or the
 * date picked in the dialog.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAvisos;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.AvisosWeb;
import jalvolix.beans.General;
import jalvolix.uti.DatePickerFragment;

/**
 * Alta, modificacion o borrado de un aviso (AVISOS) de un cliente. Extras: Cliente, DE, nomf, nomc
 * y piNumAvi (0 = aviso nuevo). Al grabar o borrar devuelve RESULT_OK.
 */
public class FrmNotas extends Activity {

    /**
     * Opened in AbrirBD and shared by GestorAvisos and the Usuarios query. It stays null when the
     * helper or getWritableDatabase throws, hence the null checks before closing.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorAvisos gestorAVI;
    /**
     * The GENERAL row. Its agent code picks the web user in CargaUsuario, and AbrirBD reports
     * failure when it is null.
     */
    private General oGeneral;
    /**
     * Web user saved with the note. It starts empty, is set from Usuarios by CargaUsuario, and is
     * then replaced by the note's own user when an existing note is loaded.
     */
    private String pcCodCli, pcUsu = "";
    /**
     * 0 means a new note. It is set back to 0 when the requested note cannot be read, so Grabar
     * then inserts.
     */
    private int piDE, piNumAvi;
    private EditText etFecha, etTexto;
    private CheckBox chkAviso;
    private Button btnFecha, btnGrabar, btnBorrar, btnSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_notas);
        setTitle("Avisos del cliente");

        Bundle bundle = getIntent().getExtras();
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        // DE is shown in the header zero-padded to three digits, so 7 appears as 007 after the
        // customer code.
        piNumAvi = bundle.getInt("piNumAvi");

        ((TextView) findViewById(R.id.tvCliente)).setText(pcCodCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE)
                + " " + bundle.getString("nomf") + "\n" + bundle.getString("nomc"));
        etFecha = (EditText) findViewById(R.id.etFecha);
        etTexto = (EditText) findViewById(R.id.etTexto);
        chkAviso = (CheckBox) findViewById(R.id.chkAviso);
        btnFecha = (Button) findViewById(R.id.btnfecha);
        btnGrabar = (Button) findViewById(R.id.btnGrabar);
        btnBorrar = (Button) findViewById(R.id.btnBorrar);
        btnSalir = (Button) findViewById(R.id.btnSalir);

        btnFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Grabar();
            }
        });
        btnBorrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Borrar();
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida(RESULT_CANCELED);
            }
        });

        // Without a database or GENERAL row there is nothing to edit, so the screen closes as
        // cancelled before any manager is built.
        if (!AbrirBD()) {
            Salida(RESULT_CANCELED);
            return;
        }
        gestorAVI = new GestorAvisos(db);
        // Runs before the note is read, so an existing note's stored user overrides the agent's.
        CargaUsuario();
        etFecha.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
        // Delete is made visible only in the branch below that loads an existing note, so Borrar
        // never runs with piNumAvi 0.
        btnBorrar.setVisibility(View.GONE);
        if (piNumAvi != 0) {
            AvisosWeb oAviso = gestorAVI.LeeAviso(piNumAvi);
            if (oAviso != null) {
                // La fecha se guarda como yyyyMMdd
                String cF = oAviso.getFcAviFecha();
                // Only an 8-character value is converted: characters 6-7 give the day, 4-5 the
                // month and 0-3 the year. Anything else leaves today's date in the field.
                if (cF != null && cF.trim().length() == 8) {
                    etFecha.setText(cF.substring(6, 8) + "/" + cF.substring(4, 6) + "/" + cF.substring(0, 4));
                }
                // Only the string 1 checks the box; any other value, including null, leaves it
                // unchecked.
                chkAviso.setChecked("1".equals(oAviso.getFcAviSiAviso()));
                etTexto.setText(oAviso.getFcAviTexto());
                pcUsu = oAviso.getFcAviUsu();
                btnBorrar.setVisibility(View.VISIBLE);
            } else {
                piNumAvi = 0;
            }
        }
    }

    private boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            oGeneral = new GestorGeneral(db).leeGeneral();
            return oGeneral != null;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Usuario web vinculado al agente; si hay varios vale el ultimo leido
    private void CargaUsuario() {
        Cursor rdr = db.rawQuery("SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = ?", new String[]{String.valueOf(oGeneral.getAge())});
        // Each row overwrites pcUsu, so with no matching rows the previous empty value stays.
        if (rdr.moveToFirst()) {
            do {
                pcUsu = rdr.getString(0);
            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    private void Grabar() {
        String cTexto = etTexto.getText().toString().trim();
        // The text is trimmed first, so a note of only spaces is refused. The date is passed on as
        // typed, without any check here.
        if (cTexto.equals("")) {
            Toast.makeText(this, "Escriba el texto del aviso", Toast.LENGTH_LONG).show();
            return;
        }
        String cSiAviso = chkAviso.isChecked() ? "1" : "0";
        try {
            if (piNumAvi == 0) {
                gestorAVI.GrabaNuevo(pcUsu, pcCodCli, piDE, etFecha.getText().toString(), cSiAviso, cTexto);
            } else {
                gestorAVI.GrabaModificacion(piNumAvi, pcUsu, pcCodCli, piDE, etFecha.getText().toString(), cSiAviso, cTexto);
            }
            // The result is set only after the manager call returns. On an exception the message
            // is shown and the screen stays open with the entered data.
            Salida(RESULT_OK);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Borrar() {
        // The No button has no listener and only dismisses the dialog; Si deletes by piNumAvi and
        // leaves with RESULT_OK.
        new AlertDialog.Builder(this).setTitle("Avisos").setMessage("¿Borrar el aviso?")
                .setNegativeButton("No", null)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gestorAVI.Borrar(piNumAvi);
                        Salida(RESULT_OK);
                    }
                }).show();
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        // The picker always opens at today's date, not at the date already in etFecha.
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "datePicker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at 0, hence the +1: day 5 of month index 2 is written 05/03
            // followed by the year.
            etFecha.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year));
        }
    };

    /**
     * The result is set before finish so the caller receives it. Once db is closed here,
     * onDestroy's isOpen check skips a second close.
     */
    private void Salida(int iResul) {
        setResult(iResul);
        if (db != null) {
            db.close();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers the back key and other finishes that do not pass through Salida.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }
}
