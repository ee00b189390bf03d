/*
 * Shows the articles of type '4' from the local SQLite database so the user can pick one, enter a
 * quantity and hand the choice back to the calling activity. onCreate reads the client code and
 * the DE value from the intent extras, then opens the database, builds the managers and loads the
 * general settings and the agent record, in that order. Only if all of these succeed does it
 * attach the list click handler and fill the list. Any failure shows an alert flagged to close the
 * screen. The character at index 3 of the general settings string chooses which query fills the
 * list and whether the exclusivity radio group is offered. A tapped row's values are copied into
 * fields, edited in a modal dialog and returned through setResult(RESULT_OK) before the activity
 * finishes.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.DepoCliAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.DepoCli;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmDepoCliConsuArt extends Activity {

	/**
	 * Reused for each row while the list is loaded; each instance is added to Lista_depo.
	 */
	private DepoCli oDepoCli;
	/**
	 * Backing list of the list adapter; it is cleared before each load, so a reload replaces the
	 * rows rather than appending to them.
	 */
	private final ArrayList<DepoCli> Lista_depo = new ArrayList<DepoCli>();
	private ListView lvDep;

	// Tablas
	private SQLiteDatabase db; 
	private Cursor rdr;
	private String cQuery;

	// Gestores
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;

	// Objetos
	private Agente oAgente;
	private General oGeneral;

	/**
	 * Values of the tapped row, copied in the click handler and sent back as result extras when
	 * the dialog is accepted.
	 */
	private String pcCodCli, pcArt, pcDes, pcNomF, pcExclusivo;
	/**
	 * piDeciCan and piDeciPre come from the general settings and are passed to each DepoCli.
	 */
	private int piDeciCan, piDeciPre, piDE, piPress;
	private float pdCan, pdCanAnt;
	private TextView tv1, tv2;
	
	private Dialog customDialog = null;
	/**
	 * Guards against opening a second dialog on repeated taps: it is cleared when a dialog opens
	 * and set again by the dialog's No button.
	 */
	private boolean plSiDialogo=true;
	/**
	 * Set just before an alert for a loading failure, so pressing Aceptar on that alert also
	 * closes the activity.
	 */
	private boolean plSalirAviso=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_depocli);
		tv1 = (TextView) findViewById(R.id.textView26);
		tv2 = (TextView) findViewById(R.id.textView27);
		lvDep = (ListView) findViewById(R.id.listView1);
		
		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnReguTodo = (Button) findViewById(R.id.btnregu); 
		btnInsertar = (Button) findViewById(R.id.btninsertar); 
		
		// The shared layout's extra action buttons are hidden; this screen only selects an
		// article.
		btnPlus.setVisibility(View.GONE);
		btnReguTodo.setVisibility(View.GONE);
		btnInsertar.setVisibility(View.GONE);

		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// Recoge parametros
		// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		Bundle bundle = this.getIntent().getExtras();
		// pcCodCli is bound as the client parameter in Depositos, and piDE is concatenated into
		// the same query.
		pcCodCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcNomF="";
		tv1.setText("Articulos envases");
		tv2.setText(pcNomF);
		
		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				if (CargaAgente()) {
					eventos();
					// Needs the general settings string to have at least four characters; with "1"
					// at index 3 every type '4' article is listed, otherwise only those not yet
					// deposited for this client.
					if (oGeneral.getVarios().substring(3,4).trim().equals("1") ) {
						DepositosGRE();
					}else  {
						Depositos();
					}
				} else {
					Aviso("Error cargando Agente", "Agente " + oGeneral.getAge() + " no encontrado.");
					plSalirAviso = true;
				}

			} else {
				Aviso("Error cargando general", "");
				plSalirAviso = true;
			}
		} else {
			Aviso("No existe Base de Datos", "");
			plSalirAviso = true;
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Eventos de pantalla
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public void eventos() {

		lvDep.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// A tapped row opens the dialog only while no other dialog is pending.
				if (plSiDialogo) {
					// The row's fields are read through the adapter by position, so they match the
					// list as it is displayed.
					DepoCliAdapter adap = (DepoCliAdapter) parent.getAdapter();
					pcArt = adap.getArt(position);
					piPress = adap.getPress(position);
					pcDes = adap.getDescripcion(position);
					pdCan = adap.getCantidad(position); 
					pdCanAnt = adap.getCantidadAnt(position);
					pcExclusivo=adap.getExclusividad(position);
					DialogPegar();
					plSiDialogo = false;
				}
			}
		});
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Dialogo de regularizacion del deposito
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public void DialogPegar() {

		customDialog = new Dialog(FrmDepoCliConsuArt.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the Si and No buttons can close it; back-press cannot leave
		// plSiDialogo stuck at false.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_depocliregula);
		
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMensa);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
		final EditText etCan = (EditText) customDialog.findViewById(R.id.etCan);

		etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true) { 
					etCan.setRawInputType(Configuration.KEYBOARD_12KEY); 
				} 
			} 
		});
		
		final EditText etCanAnt = (EditText) customDialog.findViewById(R.id.etCanAnt);
		// The previous quantity is shown for reference only.
		etCanAnt.setEnabled(false);
		
		etCan.setText(MdShared.fFormataVer(pdCan,0));
		etCanAnt.setText(MdShared.fFormataVer(pdCanAnt,0));
		tvTitu.setText(pcDes);
		final RadioGroup rbGrupo = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
		final RadioButton rbNO = (RadioButton) customDialog.findViewById(R.id.rb1);
		final RadioButton rbSI = (RadioButton) customDialog.findViewById(R.id.rb2);
		// The radio group starts from the row's exclusivity flag, where "1" selects SI.
		if (pcExclusivo.trim().equals("1")) {
			rbSI.setChecked(true);
			rbNO.setChecked(false);
		}else {
			rbSI.setChecked(false);
			rbNO.setChecked(true);
		}
		
		// With the group hidden, accepting always returns exclusivo "0".
		if (!oGeneral.getVarios().substring(3,4).trim().equals("1")) {
			rbGrupo.setVisibility(View.GONE);
		}
		etCan.requestFocus();
		tvMensa.setText("¿Regularizamos el depósito?");

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plSiDialogo = true;
				customDialog.dismiss();
			}
		});

		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Accepts 0 to 9 inclusive, with a comma or a dot as decimal mark: "2,5" passes as
				// 2.5, "12" is rejected, and unparsable text becomes 0 and passes. On an error the
				// alert leaves the dialog open because plSalirAviso is still false.
				float dCan = StringTofloat(etCan.getText().toString().trim());
				if (dCan > 9) {
					Aviso("ERROR Cantidad", "Cantidad superior a 9");
				}else if (dCan < 0) {
					Aviso("ERROR Cantidad", "Cantidad negativa");
				}else {					
					pdCan = StringTofloat(etCan.getText().toString().trim());
					pcExclusivo="0";
					if (oGeneral.getVarios().substring(3,4).trim().equals("1")) {
						if (rbSI.isChecked()) {
							pcExclusivo="1";
						}
					}
					
					// Result extras use the keys codigo, prese, nombre, cantidad (a float) and
					// exclusivo, which the caller reads.
					Intent data = new Intent();
					data.putExtra("codigo", pcArt);
					data.putExtra("prese", piPress);
					data.putExtra("nombre", pcDes);
					data.putExtra("cantidad", pdCan);
					data.putExtra("exclusivo", pcExclusivo);
					// The keyboard is hidden while the dialog's field still has focus, before
					// dismiss removes it.
					OcultaTeclado();
					customDialog.dismiss();
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		// Runs before show(), so it toggles the keyboard from whatever view had focus at that
		// moment; if no view has focus, nothing happens.
		VerTeclado();
		customDialog.show();
	}	
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Carga lista de Depositos de envases
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private void Depositos() {
		DepoCliAdapter adapter;

		try {
			// Lists type '4' articles whose code and presentation pair is not already in depocli
			// for this client and DE. The pair is compared as one text key, for example article A1
			// with presentation 2 becomes "A1|2", and the separator stops "A1"+"12" from matching
			// "A11"+"2". The left join keeps articles without a default image, leaving the image
			// column null. The constant columns fill DepoCli's quantity and flag fields with zeros
			// and '0'.
			cQuery=" SELECT ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese, ARTICULOS.fcArtDes, 0, 0, ARTIMG.fcArtImgFich, "
				 + " 0, 0,'0' FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON "
				 +"  ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and "
				 +"  ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND "
				 +"  ARTIMG.fcArtImgPredet=1 "
				 +" where ARTICULOS.fcArtTipArt = '4' and (ARTICULOS.fcArtCodigo || '|' || ARTICULOS.fiArtPrese) not in ( select (depocli.fcDepArt || '|' || depocli.fiDepPress) from depocli WHERE Depocli.fcDepCli = ? AND DepoCli.fiDepDE = "+piDE+")";
			
			rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcCodCli) });
			Lista_depo.clear();
			if (rdr.moveToFirst()) {
				do {

					// Column positions must follow the DepoCli constructor's parameter order.
					oDepoCli = new DepoCli(rdr.getString(0), rdr.getInt(1),rdr.getString(2), 
								rdr.getFloat(3), rdr.getFloat(4),rdr.getString(5), piDeciCan, piDeciPre,
								rdr.getFloat(6),rdr.getInt(7), rdr.getString(8));
					Lista_depo.add(oDepoCli);
				} while (rdr.moveToNext());
			}
			rdr.close();
			lvDep.setTextFilterEnabled(true);
			adapter = new DepoCliAdapter(this, Lista_depo);
			lvDep.setAdapter(adapter);
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Carga lista de Depositos de envases
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private void DepositosGRE() {
		DepoCliAdapter adapter; 

		try {
			// Same columns as Depositos but with no depocli exclusion and no parameters, so the
			// result does not depend on the client or DE.
			cQuery="SELECT ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese, ARTICULOS.fcArtDes, 0, 0, ARTIMG.fcArtImgFich, "
					+ " 0, 0,'0' FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON "
					+"  ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and "
					+"  ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND "
					+"  ARTIMG.fcArtImgPredet=1 "
					+" where ARTICULOS.fcArtTipArt = '4' ";
			
			rdr = db.rawQuery(cQuery,null);
			Lista_depo.clear();
			if (rdr.moveToFirst()) {
				do {
	
					oDepoCli = new DepoCli(rdr.getString(0), rdr.getInt(1),rdr.getString(2), 
								rdr.getFloat(3), rdr.getFloat(4),rdr.getString(5), piDeciCan, piDeciPre,
								rdr.getFloat(6),rdr.getInt(7), rdr.getString(8));
					Lista_depo.add(oDepoCli);
				} while (rdr.moveToNext());
			}
			rdr.close();
			lvDep.setTextFilterEnabled(true);
			adapter = new DepoCliAdapter(this, Lista_depo);
			lvDep.setAdapter(adapter);
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Abrir la base de datos
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public boolean AbrirBD() {

		try {
			myBDAdapter = new GestorBD(this);
			// Any exception while creating or opening the database becomes a toast and a false
			// result, which makes onCreate show the no-database alert.
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Failures here are only toasted; CargaGenerales then fails on the missing manager and reports
	 * the error through its own result.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Carga general
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private boolean CargaGenerales() {
		try {
			// A missing general record returns false; otherwise the decimal settings are cached
			// for the DepoCli rows.
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Carga Agente
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private boolean CargaAgente() {

		try {
			// The agent is looked up by the agent code stored in the general settings; a null
			// result counts as failure.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oAgente != null) {
			return true;
		} else {
			return false;
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Mensajes de aviso
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public void Aviso(String cTitu, String cMensaje) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An empty or blank title falls back to a fixed default title.
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Ejemplo)");
		} else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				// Only alerts raised for loading failures close the activity; validation alerts
				// leave the dialog in place.
				if (plSalirAviso) {
					finish();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Convertir texto en float
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private float StringTofloat( String cValor) {

		try {
			// Trims the text and replaces commas with dots so "3,5" parses as 3.5; text that does
			// not parse returns 0 instead of throwing.
			float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
			return dRes;
		} catch (NumberFormatException e) {
			return 0;
		}
	}	
	
	private Button btnPlus,btnReguTodo,btnInsertar;
	private Button btnSalir;
	
	/**
	 * Forces the soft keyboard to toggle using the focused view's window token.
	 */
	public void VerTeclado() {
        InputMethodManager imm = 
            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if(cur_focus != null)
            imm.toggleSoftInputFromWindow(
                cur_focus.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }
	
    private void  OcultaTeclado() {
        // Sets the window to keep the keyboard hidden, then also hides it for the focused view if
        // there is one.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = 
            (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if(cur_focus != null)
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in AbrirBD when the activity is destroyed.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

}
