/*
 * Shows a full-screen, transparent dialog fragment in which the user picks an incident from a
 * spinner filled from the INCIDENCIAS table and, for some incidents, also types a free text. The
 * caller must set db and mListener before the dialog is created, since onCreateDialog loads the
 * spinner from db at once and both buttons report through mListener. Each selection queries the
 * table again to decide whether the text box is shown. Accepting passes back the code and the
 * accent-stripped text, cancelling passes "N" with empty strings, and both then dismiss the
 * dialog.
 */
package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.app.R;
import jalvolix.beans.Combo;

public class DialogoInci extends DialogFragment {

	// adapter completo
	private IncilinAdapter adapInc = null;

	// botones
	private Button btnOk, btnCancelar;
	// spinner
	Spinner spInci;

	private EditText etTexto;

	// incidencias cargadas en el spinner
	private ArrayList<Combo> arrInci = new ArrayList<Combo>();
	/**
	 * Last combo built or selected; the loader, the spinner listener and the accept button all
	 * overwrite it, so it holds no lasting state.
	 */
	private Combo oCombo;
	/**
	 * True when the selected incident asks for free text, which decides whether etTexto is shown.
	 */
	private boolean plSemi;

	// Parametros
	public onSubmitListener mListener;
	public String pcCli;
	public int piDE;
	public SQLiteDatabase db;

	// *********************************************************************

	public interface onSubmitListener {

		/**
		 * cRes is "Y" on accept or "N" on cancel, cCod the three-digit incident code and cNom the
		 * filtered free text, which is empty when the text box was hidden.
		 */
		public void setOnFINSubmitListener(String cRes, String cCod,
				String cNom);
	}

	// *********************************************************************

	public Dialog customDialog = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// The no-title feature must be requested before setContentView, or the window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialogo_inci);
		// fondo transparente
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		etTexto = (EditText) dialog.findViewById(R.id.editText1);

		// Shows the soft keyboard while the text box has focus and hides it when focus leaves, as
		// happens when a non-text incident sends focus back to the spinner.
		etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Close keyboard
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);
				} else {
					// Opens keyboard
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		// spinner linea
		spInci = (Spinner) dialog.findViewById(R.id.spInci);

		spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				oCombo = (Combo) spInci.getSelectedItem();
				String cInci= oCombo.getCod();
				// "000" is the built-in no-incident row, which has no table row, so it skips the
				// lookup and never shows the text box.
				if (cInci.trim().equals("000")){
					plSemi = false;
				} else {
					plSemi = InciSemi(cInci);	
				}
				if (plSemi) {
					etTexto.setVisibility(View.VISIBLE);
					etTexto.requestFocus();
				} else {
					// Clearing here keeps text typed for an earlier incident from being sent
					// later.
					etTexto.setText("");
					etTexto.setVisibility(View.GONE);
					spInci.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spInci.requestFocus();
			}

		});

		/* botones */
		btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cCod = "";
				String cNom = "";						
				oCombo = (Combo) spInci.getSelectedItem();
				cCod = oCombo.getCod();
				// Text is read only while the box is visible, so for non-text incidents cNom stays
				// empty.
				if (etTexto.getVisibility() == View.VISIBLE)
					cNom = Filtro(etTexto.getText().toString());
				mListener.setOnFINSubmitListener("Y", cCod, cNom);						
				dismiss();
			}
		});

		btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setOnFINSubmitListener("N", "", "");				
				dismiss();
			}
		});

		// Hidden until a selection calls for text; loading the spinner afterwards fires the
		// selection listener for position 0.
		etTexto.setVisibility(View.GONE);
		CargaSpInci();

		return dialog;
	}

	// *********************************************************************

	private void CargaSpInci() {
		int iPos = 0;
		int iPosSpinner = 0;
		try {
			String cQuery;
			// metemos las incidencias directamente a arraylist
			cQuery = "SELECT *";
			cQuery += " FROM INCIDENCIAS";
			// Only rows of type 'C' with a code below 951 are offered, sorted by code; columns 0
			// and 1 of the result are read as code and name.
			cQuery += " WHERE fcIncTipo = 'C'";
			cQuery += " AND fiIncCod < 951";
			cQuery += " ORDER BY fiIncCod";

			// The sentinel goes first, so index 0, selected below, always means no incident, even
			// when the query returns no rows.
			oCombo = new Combo("000", "Sin incidencia");
			arrInci.add(oCombo);
			iPos++;

			Cursor rdr1;
			rdr1 = db.rawQuery(cQuery, null);

			if (rdr1.moveToFirst()) {
				do {
					// Codes are zero-padded to three digits, e.g. 7 becomes "007", matching the
					// "000" sentinel format.
					String cCod = String.format(Locale.US, "%03d",
							rdr1.getInt(0));
					String cNom = rdr1.getString(1);

					oCombo = new Combo(cCod, cNom);
					arrInci.add(oCombo);
					iPos++;

				} while (rdr1.moveToNext());
			}
			rdr1.close();

			adapInc = new IncilinAdapter(getActivity(), arrInci);
			spInci.setAdapter(adapInc);
			spInci.setSelection(iPosSpinner);

		} catch (Exception e) {
			// A failure in the query or adapter setup only shows a warning box; the dialog itself
			// stays open.
			Aviso("Error cargando incidencias");
		}
	}

	// *********************************************************************

	// saber si es semi o completa
	private boolean InciSemi(String cInci) {

		// Returns true if any row with the given code has "S", trimmed, in its fifth column (index
		// 4); no matching row gives false. The code is put into the SQL unquoted, so "007" is
		// compared as the number 7.
		boolean lRes = false;
		String cQuery = "SELECT * FROM INCIDENCIAS WHERE fiIncCod = " + cInci;
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()) {
			do {
				if (rdr.getString(4).trim().equals("S"))
					lRes = true;
			} while (rdr.moveToNext());
		}
		rdr.close();

		return lRes;
	}

	// *********************************************************************

	private String Filtro(String cDato) {

		// Rebuilds the string one character at a time, replacing accented vowels, cedilla, eñe and
		// the two apostrophe forms with plain characters and keeping all others; e.g. "Año" gives
		// "ANo", since both eñe forms map to capital N.
		String cRes = "";
		String cNuevaLetra, cLetra;

		for (int i = 0; i < cDato.length(); i++) {
			cNuevaLetra = "";
			cLetra = cDato.substring(i, i + 1);

			if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç"))
				cNuevaLetra = "c";
			if (cLetra.trim().equals("'") || cLetra.trim().equals("´"))
				cNuevaLetra = "-";
			if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ"))
				cNuevaLetra = "N";
			if (cLetra.trim().equals("á") || cLetra.trim().equals("à"))
				cNuevaLetra = "a";
			if (cLetra.trim().equals("é") || cLetra.trim().equals("è"))
				cNuevaLetra = "e";
			if (cLetra.trim().equals("í") || cLetra.trim().equals("ì"))
				cNuevaLetra = "i";
			if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò"))
				cNuevaLetra = "o";
			if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù"))
				cNuevaLetra = "u";
			if (cLetra.trim().equals("Á") || cLetra.trim().equals("À"))
				cNuevaLetra = "A";
			if (cLetra.trim().equals("É") || cLetra.trim().equals("È"))
				cNuevaLetra = "E";
			if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì"))
				cNuevaLetra = "I";
			if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò"))
				cNuevaLetra = "O";
			if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù"))
				cNuevaLetra = "U";

			// An empty replacement means no mapping matched, so the original character is
			// appended.
			if (!cNuevaLetra.trim().equals(""))
				cRes = cRes + cNuevaLetra;
			else
				cRes = cRes + cDato.substring(i, i + 1);
		}

		return cRes;
	}

	// *********************************************************************

	public void Aviso(String cMensaje) {

		// Non-blocking warning with one button; setCancelable(false) stops back presses from
		// closing it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Teradroid (Madinsa)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			dialog.cancel(); dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

}
