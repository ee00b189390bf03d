/*
 * Edits the list of promissory notes in TmpPagares for one amount. newInstance stores the amount
 * and due date in static fields; onCreateView opens the database, and Limpia fills an empty form
 * that offers the remainder. PulsaOK validates the form, inserts a new row or updates the one
 * Modifica loaded, tells the host through PintarListener to redraw, and clears the form. The host
 * keeps the amount and date current through ArrasTrado when pages change. Salir compares the
 * notes' total with the amount and asks through FrmMensaje before finishing when they differ.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorTmpPagares;
import jalvolix.beans.MdShared;

/**
 * Page 0 of FrmVPPagare: the promissory notes (number, due date, amount) that pay the amount the
 * collection screen passed are kept in TmpPagares, which the caller reads on return. A tap on
 * page 1 brings a note back here for editing.
 */
public class FrmPagares extends Fragment {

    /**
     * Static, so every instance and newInstance share the amount and due date; ArrasTrado replaces
     * them.
     */
    private static float pdShImporte;
    private static String pcShFevto;

    private TextView tvImporte, tvAcumulado;
    private EditText etPagare, etFecha, etImporte;
    private Button btnAceptar, btnCancelar, btnSalir;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorTmpPagares gestorTmpPagares;

    /**
     * True while a stored note is loaded for editing. PulsaOK then updates row piModOrd instead of
     * inserting, and ArrasTrado leaves the form as it is.
     */
    private boolean plYaGrabada = false;
    private int piModOrd = 0;
    /**
     * Number of the note being edited, so keeping its own number is not taken as a duplicate.
     */
    private String pcPagareAntes = "";

    /**
     * The host activity, checked in onAttach; PulsaOK calls it after every write.
     */
    PintarListener mCallback;

    public interface PintarListener {
        public void PintamosLinea(int iLin, SQLiteDatabase db);
        public void MoveraSRCD();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity without PintarListener fails at once with a
            // RuntimeException, rather than later at the first save.
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * "Importe" is the amount the notes must add up to and "Fvto" the due date offered for them.
     */
    public static FrmPagares newInstance(Bundle arguments, int index) {
        FrmPagares fragment = new FrmPagares();
        if (arguments != null) {
            fragment.setArguments(arguments);
            // Read once here. getFloat gives 0 when Importe is missing, and a missing Fvto leaves
            // null, which Limpia shows as empty.
            pdShImporte = arguments.getFloat("Importe");
            pcShFevto = arguments.getString("Fvto");
        }
        return fragment;
    }

    // Back is left to the Salir button.
    public static void onBackPressed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_pagares, container, false);
        getActivity().setTitle("Pagarés");
        tvImporte = view.findViewById(R.id.tvImporte);
        tvAcumulado = view.findViewById(R.id.tvAcumulado);
        etPagare = view.findViewById(R.id.etPagare);
        etFecha = view.findViewById(R.id.etFecha);
        etImporte = view.findViewById(R.id.etImporte);
        btnAceptar = view.findViewById(R.id.btnAceptar);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        btnSalir = view.findViewById(R.id.btnSalir);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Limpia();
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salir();
            }
        });

        // Limpia needs the database for the running total, so without one the activity is closed
        // instead of showing the form.
        if (AbrirBD()) {
            gestorTmpPagares = new GestorTmpPagares(db);
            Limpia();
        } else {
            Toast.makeText(getActivity(), "No existe BD", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        return view;
    }

    /**
     * The host tells the page shown (true on the lines) with the amount and due date it keeps. A
     * note loaded for editing is kept when coming back.
     */
    public void ArrasTrado(boolean lOk, float dImporte, String cFevto) {
        pdShImporte = dImporte;
        pcShFevto = cFevto;
        // Coming back to this page with no note being edited refreshes the form with the new
        // amount. With lOk true, only the stored values change until the next Limpia.
        if (!lOk && !plYaGrabada) Limpia();
    }

    /**
     * A new note is offered with the due date passed in and the amount still to cover.
     */
    public void Limpia() {
        plYaGrabada = false;
        piModOrd = 0;
        pcPagareAntes = "";
        // For example, an amount of 100 with notes totalling 60 offers 40 in etImporte.
        float dAcumulado = gestorTmpPagares.Acumulado();
        tvImporte.setText("Importe: " + MdShared.fFormataVer(pdShImporte, 2));
        tvAcumulado.setText("Pagarés: " + MdShared.fFormataVer(dAcumulado, 2));
        etPagare.setText("");
        etFecha.setText(pcShFevto == null ? "" : pcShFevto.trim());
        etImporte.setText(MdShared.fFormataVer(MdShared.bResta(pdShImporte, dAcumulado), 2));
        etPagare.requestFocus();
    }

    /**
     * Loads note iOrd (fiTPTmp_Ind) for editing.
     */
    public void Modifica(int iOrd) {
        // iOrd comes from the line tapped on the other page. If no row has it, the form and the
        // edit state are left unchanged.
        Cursor c = db.rawQuery("SELECT fcTPPagare, fcTPFecha, fdTPImp FROM TmpPagares WHERE fiTPTmp_Ind = ?", new String[]{String.valueOf(iOrd)});
        if (c.moveToFirst()) {
            plYaGrabada = true;
            piModOrd = iOrd;
            // Saved so that PulsaOK's duplicate check can tell the note's own number from another
            // note's.
            pcPagareAntes = c.getString(0);
            etPagare.setText(c.getString(0));
            etFecha.setText(c.getString(1));
            etImporte.setText(MdShared.fFormataVer(c.getFloat(2), 2));
        }
        c.close();
    }

    /**
     * A note needs a number not taken yet, a valid due date and an amount other than 0.
     */
    private void PulsaOK() {
        String cPagare = etPagare.getText().toString().trim();
        String cFecha = etFecha.getText().toString().trim();
        String cImporte = etImporte.getText().toString().trim();
        if (cPagare.equals("")) {
            Aviso("Número de pagaré vacío");
        } else if (!cPagare.equals(pcPagareAntes) && gestorTmpPagares.Existe(cPagare)) {
            Aviso("Pagaré ya recogido");
        } else if (!EsFecha(cFecha)) {
            Aviso("Fecha de vencimiento errónea");
        } else if (!MdShared.isNumerico(cImporte, 2) || MdShared.StringToFloat(cImporte) == 0) {
            Aviso("Importe erróneo");
        } else {
            // The amount is rounded to 2 decimals before it is written, matching the rounded
            // amount Salir compares against.
            float dImporte = MdShared.Redondea(MdShared.StringToFloat(cImporte), 2);
            if (plYaGrabada) {
                db.execSQL("UPDATE TmpPagares SET fcTPPagare = ?, fcTPFecha = ?, fdTPImp = ? WHERE fiTPTmp_Ind = ?",
                        new Object[]{cPagare, cFecha, dImporte, piModOrd});
                // Redraw code passed to the host after an update; 88 is passed after an insert.
                mCallback.PintamosLinea(999, db);
            } else {
                // New rows take their index from siguienteID, the value Modifica later finds them
                // by.
                db.execSQL("INSERT INTO TmpPagares (fiTPTmp_Ind, fcTPPagare, fcTPFecha, fdTPImp) VALUES (?, ?, ?, ?)",
                        new Object[]{gestorTmpPagares.siguienteID(), cPagare, cFecha, dImporte});
                mCallback.PintamosLinea(88, db);
            }
            // After either write the form is reset, which ends the edit state and refreshes the
            // total.
            Limpia();
        }
    }

    private boolean EsFecha(String cFecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Non-lenient parsing rejects out-of-range values, such as day 31 in a 30-day month.
        sdf.setLenient(false);
        try {
            sdf.parse(cFecha);
        } catch (ParseException e) {
            return false;
        }
        // parse accepts text after a valid date and also accepts short fields. The length check
        // refuses both: a day and month written 5/3 with a four-digit year parses but is 8
        // characters long.
        return cFecha.length() == 10;
    }

    /**
     * Leaving with notes that do not add up to the amount asks first; the caller checks the sum
     * again.
     */
    private void Salir() {
        // Both sides are rounded to 2 decimals and compared exactly; equal totals finish at once.
        if (gestorTmpPagares.Acumulado() != MdShared.Redondea(pdShImporte, 2)) {
            Intent i = new Intent(getActivity(), FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "Importe de pagarés distinto del total");
            i.putExtra("tv2", "¿Desea salir?");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmPagares");
            // Request 1 is matched in onActivityResult. Only RESULT_OK from the message finishes;
            // any other answer leaves the page open.
            startActivityForResult(i, 1);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // The database lives with the view: it is opened in onCreateView and closed here.
        if (db != null && db.isOpen()) db.close();
        super.onDestroyView();
    }

    public void Aviso(String cMensaje) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("Pagarés");
        adb.setMessage(cMensaje);
        // Not cancellable, so the message can only be dismissed with Aceptar.
        adb.setCancelable(false);
        adb.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }
}
