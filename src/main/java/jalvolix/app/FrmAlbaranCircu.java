/*
 * Keeps one circulation note in the local tables AlbCirCab (header) and AlbCirLin (lines), all
 * reached through the database AbrirBD opens and onDestroy closes. onCreate loads the note flagged
 * open, Albaran loads or creates one by code, and AnadeLinea appends lines. Closing passes through
 * a confirmation activity whose OK sets the flag to '0'. After every change Pinta redraws and
 * enables adding and closing only while the note is open.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorAlbCirCab;
import jalvolix.bbdd.GestorAlbCirLin;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.AlbCirCab;
import jalvolix.beans.AlbCirLin;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * The circulation delivery note: what the vehicle carries, which the route's delivery notes and
 * invoices are sold against. The open note shows on entry. A code typed that is on file is loaded;
 * one that is not makes a new open note (the year, this terminal, the next number, the vehicle of
 * GENERAL, today and the km typed). Its lines are typed by article and presentation with the
 * loaded quantity. Closed (asked through FrmMensaje), it goes to the office with the day's file.
 */
public class FrmAlbaranCircu extends Activity {

	/**
	 * Request code for the close confirmation; onActivityResult acts only on this code together
	 * with RESULT_OK.
	 */
	private static final int piCERRAR = 1;

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorAlbCirCab gestorALBCAB;
	private GestorAlbCirLin gestorALBLIN;
	private GestorArt gestorART;
	private General oGeneral;
	/**
	 * Null when no note is loaded. AnadeLinea and PreguntaCierre use it unchecked, relying on
	 * Pinta to disable their buttons unless it holds an open note.
	 */
	private AlbCirCab oAlbaran;

	private TextView tvAlbaran;
	private EditText etCodigo, etKM, etArticulo, etPrese, etCarga;
	private CheckBox chkCheck;
	private ListView lvLineas;
	private Button btnAnadir, btnCerrar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_albarancircu);
		setTitle("Albarán de circulación");

		tvAlbaran = (TextView) findViewById(R.id.tvAlbaran);
		etCodigo = (EditText) findViewById(R.id.etCodigo);
		etKM = (EditText) findViewById(R.id.etKM);
		etArticulo = (EditText) findViewById(R.id.etArticulo);
		etPrese = (EditText) findViewById(R.id.etPrese);
		etCarga = (EditText) findViewById(R.id.etCarga);
		chkCheck = (CheckBox) findViewById(R.id.chkCheck);
		lvLineas = (ListView) findViewById(R.id.lvLineas);
		btnAnadir = (Button) findViewById(R.id.btnAnadir);
		btnCerrar = (Button) findViewById(R.id.btnCerrar);

		View.OnClickListener Pulsar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btnAceptar: Albaran(etCodigo.getText().toString().trim()); break;
					case R.id.btnAnadir: AnadeLinea(); break;
					case R.id.btnCerrar: PreguntaCierre(); break;
					case R.id.btnSalir: finish(); break;
				}
			}
		};
		for (int iId : new int[]{R.id.btnAceptar, R.id.btnAnadir, R.id.btnCerrar, R.id.btnSalir}) {
			findViewById(iId).setOnClickListener(Pulsar);
		}

		if (AbrirBD()) {
			gestorALBCAB = new GestorAlbCirCab(db);
			gestorALBLIN = new GestorAlbCirLin(db);
			gestorART = new GestorArt(db);
			oGeneral = new GestorGeneral(db).leeGeneral();
			// Only the first row returned is loaded, even if several notes carry the open flag.
			Cursor c = db.rawQuery("SELECT fcAbcCod FROM AlbCirCab WHERE fcAbcAbierta = '1'", null);
			if (c.moveToFirst()) {
				oAlbaran = gestorALBCAB.leer(c.getString(0));
			}
			c.close();
		}
		Pinta();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Loads the note cCodigo, or makes it open when it is not on file.
	 */
	private void Albaran(String cCodigo) {
		// An empty code is refused before any lookup, so no note is made with an empty code.
		if (cCodigo.equals("")) {
			Aviso("Teclee el código del albarán");
			return;
		}
		oAlbaran = gestorALBCAB.leer(cCodigo);
		if (oAlbaran == null) {
			// The next id serves as both row index and note number; next id 15 gives fiAbc_Ind 15
			// and fdAbcNumero 15.
			int iInd = gestorALBCAB.siguienteID();
			// Year and vehicle come from the general settings, the terminal from the saved emisor
			// preference, the date is today as dd/MM/yyyy, and the km is whatever etKM holds at
			// that moment.
			db.execSQL("INSERT INTO AlbCirCab (fiAbc_Ind, fcAbcCod, fiAbcEje, fiAbcTermi, fdAbcNumero, fcAbcAbierta, fiAbcVehi,"
					+ " fcAbcFecha, fdAbcKM) VALUES (?,?,?,?,?,'1',?,?,?)",
					new Object[]{iInd, cCodigo, oGeneral.getEje(), Terminal(), iInd, oGeneral.getVeh(),
							new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()), Numero(etKM)});
			oAlbaran = gestorALBCAB.leer(cCodigo);
		}
		Pinta();
	}

	/**
	 * A line of the open note: the article of ARTICULOS with its loaded quantity, once per article
	 * and presentation.
	 */
	private void AnadeLinea() {
		// The float read from the field is truncated toward zero, so 2.7 becomes presentation 2.
		int iPres = (int) Numero(etPrese);
		Articulo oArt = gestorART.leeArti(etArticulo.getText().toString().trim(), iPres);
		if (oArt == null) {
			Aviso("Articulo inexistente");
			return;
		}
		// An article and presentation already on this note are refused, keeping one line per pair;
		// the presentation is compared as text.
		if (gestorALBLIN.Leer(oAlbaran.getcCodigo(), oArt.getCodigo(), String.valueOf(iPres)) != null) {
			Aviso("El articulo ya esta en el albaran");
			return;
		}
		// The line copies the note's code, year, terminal and number, plus the article's code and
		// description, the loaded quantity and the check box as '1' or '0'; fcAblCRE starts empty.
		db.execSQL("INSERT INTO AlbCirLin (fiAbl_Ind, fcAblCodigo, fiAblEje, fiAblTermi, fdAblNumero, fcAblArt, fiAblPrese,"
				+ " fcAblDesc, fdAblCarga, fcAblCRE, fcAblCheck) VALUES (?,?,?,?,?,?,?,?,?,'',?)",
				new Object[]{gestorALBLIN.siguienteID(), oAlbaran.getcCodigo(), oAlbaran.getiEje(), oAlbaran.getiTer(),
						oAlbaran.getdNum(), oArt.getCodigo(), iPres, oArt.getDes(), Numero(etCarga), chkCheck.isChecked() ? "1" : "0"});
		// Inputs are cleared only after an insert; on refusals they stay for correction.
		etArticulo.setText("");
		etPrese.setText("");
		etCarga.setText("");
		chkCheck.setChecked(false);
		Pinta();
	}

	private void PreguntaCierre() {
		Intent i = new Intent(this, FrmMensaje.class);
		i.putExtra("titulo", "Albarán de circulación");
		i.putExtra("tv1", "¿Cerrar el albarán " + oAlbaran.getcCodigo().trim() + "?");
		i.putExtra("tv2", "");
		i.putExtra("tv3", "");
		i.putExtra("Ventana", "FrmAlbaranCircuYN");
		startActivityForResult(i, piCERRAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed answer closes the note; cancelling leaves it open and the screen
		// unchanged.
		if (requestCode == piCERRAR && resultCode == RESULT_OK) {
			db.execSQL("UPDATE AlbCirCab SET fcAbcAbierta = '0' WHERE fcAbcCod = ?", new Object[]{oAlbaran.getcCodigo()});
			oAlbaran = gestorALBCAB.leer(oAlbaran.getcCodigo());
			Pinta();
		}
	}

	/**
	 * The note in hand and its lines; lines are added and the note closed only while it is open.
	 */
	private void Pinta() {
		ArrayList<AlbCirLin> aLin = new ArrayList<AlbCirLin>();
		// A note counts as open only when its trimmed flag is exactly "1".
		boolean lAbierto = oAlbaran != null && oAlbaran.getcSWOpen().trim().equals("1");
		if (oAlbaran == null) {
			tvAlbaran.setText("Sin albarán abierto");
		} else {
			tvAlbaran.setText(oAlbaran.getcCodigo().trim() + "  " + oAlbaran.getcFec() + (lAbierto ? "  Abierto" : "  Cerrado"));
			Cursor c = db.rawQuery("SELECT * FROM AlbCirLin WHERE fcAblCodigo = ? ORDER BY fiAbl_Ind", new String[]{oAlbaran.getcCodigo()});
			if (c.moveToFirst()) {
				do {
					// Columns are read by position, so this depends on the column order SELECT *
					// returns for AlbCirLin.
					aLin.add(new AlbCirLin(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getFloat(4), c.getString(5),
							c.getInt(6), c.getString(7), c.getFloat(8), c.getString(9), c.getString(10)));
				} while (c.moveToNext());
			}
			c.close();
		}
		lvLineas.setAdapter(new LinPedListAdapter(this, aLin));
		btnAnadir.setEnabled(lAbierto);
		btnCerrar.setEnabled(lAbierto);
	}

	private int Terminal() {
		// An unset emisor reaches MdShared.StringToInteger as an empty string.
		return MdShared.StringToInteger(getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("emisor", ""));
	}

	private float Numero(EditText et) {
		return MdShared.StringToFloat(et.getText().toString());
	}

	private void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Albarán de circulación");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
