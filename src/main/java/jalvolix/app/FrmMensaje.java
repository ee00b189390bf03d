/*
 * Shows a message screen whose title and three text lines come from the launching Intent, with the
 * "Ventana" extra naming the caller and choosing which buttons and colours appear. onCreate reads
 * the extras, binds the views, trims and shows the texts, wires the click listeners in Eventos,
 * and then applies the layout in TestPantalla. Each button finishes the activity with RESULT_OK or
 * RESULT_CANCELED. For the "FrmXm-Mas" and "FrmXm-Menos" callers, btTodo and btPrepara also return
 * an Intent carrying back the received "Codigo" and "prese" values.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FrmMensaje extends Activity {
	/**
	 * pcVentana is compared against caller names in onCreate, TestPantalla, the Salir listener and
	 * both Accion methods, so every screen variant and result depends on it.
	 */
	private String pcTitulo = "", pcTv1 = "", pcTv2 = "", pcTv3 = "",
			pcVentana = "";
	private TextView tvtitulo, tv1, tv2, tv3;
	private Button btnSalir, btnYES, btnNO, btIcono, btTodo, btPrepara;
	private LinearLayout lyButon, lyTodo, lyIni, lyFin,lyPrepara;
	private String pcArt;
	/**
	 * These hold the values to hand back, and are filled only for the two FrmXm callers; otherwise
	 * they keep their defaults (null and 0).
	 */
	private int piPress, piPosicion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_mensaje);
		setTitle("AVISO");
		Bundle extras = getIntent().getExtras();
		pcTitulo = extras.getString("titulo");
		pcTv1 = extras.getString("tv1");
		pcTv2 = extras.getString("tv2");
		pcTv3 = extras.getString("tv3");

		pcVentana = extras.getString("Ventana");
		// Only "FrmXm-Mas" reads "posicion"; for "FrmXm-Menos" piPosicion stays 0.
		if (pcVentana.trim().equals("FrmXm-Mas")) {
			pcArt = extras.getString("Codigo");
			piPress = extras.getInt("prese");
			piPosicion = extras.getInt("posicion");
		}
		if (pcVentana.trim().equals("FrmXm-Menos")) {
			pcArt = extras.getString("Codigo");
			piPress = extras.getInt("prese");
		}
		btTodo = (Button) findViewById(R.id.btTodo);
		tvtitulo = (TextView) findViewById(R.id.tvtitulo);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnYES = (Button) findViewById(R.id.btSi);
		btnNO = (Button) findViewById(R.id.btNo);
		btIcono = (Button) findViewById(R.id.button);

		lyButon = (LinearLayout) findViewById(R.id.lyButon);
		lyTodo = (LinearLayout) findViewById(R.id.lyTodo);
		lyIni = (LinearLayout) findViewById(R.id.lyIni);
		lyFin = (LinearLayout) findViewById(R.id.lyFin);
		lyPrepara=(LinearLayout) findViewById(R.id.lyPrepara);
		btPrepara=(Button) findViewById(R.id.btPrepara);
		// Null texts are left as they are rather than trimmed.
		if (pcTitulo != null) {
			pcTitulo = pcTitulo.trim();
		}
		if (pcTv1 != null) {
			pcTv1 = pcTv1.trim();
		}
		if (pcTv2 != null) {
			pcTv2 = pcTv2.trim();
		}
		if (pcTv3 != null) {
			pcTv3 = pcTv3.trim();
		}

		tvtitulo.setText(pcTitulo);
		tv1.setText(pcTv1);
		tv2.setText(pcTv2);
		tv3.setText(pcTv3);

		// Listener
		Eventos();

		// Test de pantalla
		TestPantalla();
	}

	private void TestPantalla() {
		// The first if/else sets a default button set, and the later checks overwrite it for
		// specific callers, so their order matters. For an empty caller name, the else hides YES
		// and NO, then the empty-name branch shows them again and hides Salir and the icon. If tv2
		// is also empty, YES is hidden again, leaving only NO.
		if (pcVentana.trim().equals("FrmPagares")) {
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
		} else {
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
		}
		if (pcVentana.trim().equals("")) {
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
			if (pcTv2 == null || pcTv2.trim().equals("")) {
				btnYES.setVisibility(View.GONE);
			}
		}
		if (pcVentana.trim().equals("FrmAlbaranCircuYN")) {
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
			btnYES.setText("SI");
			btnNO.setText("NO");
		}
		if (pcVentana.trim().equals("FrmDtoMercancia2")) {
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
		}
		if (pcVentana.trim().equals("FrmDesglosePAgo")) {
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.VISIBLE);
		}
		// Hides the normal button row and shows lyTodo on a green theme, so the user either takes
		// btTodo or leaves with Salir.
		if (pcVentana.trim().equals("FrmXm-Mas")) {
			lyButon.setVisibility(View.GONE);
			lyTodo.setVisibility(View.VISIBLE);
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.GONE);
			Verde();
			tv1.requestFocus();
		}
		// Shows lyPrepara on a red theme instead of lyTodo.
		if (pcVentana.trim().equals("FrmXm-Menos")) {
			lyButon.setVisibility(View.GONE);
			lyTodo.setVisibility(View.GONE);
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.VISIBLE);
			lyPrepara.setVisibility(View.VISIBLE);
			Rojo();
		}
	}

	private void Verde() {
		lyIni.setBackgroundResource(R.drawable.degradado_verde);
		lyFin.setBackgroundResource(R.drawable.degradado_verde);
		btTodo.setBackgroundResource(R.drawable.efecto_btnverde);
		btnYES.setBackgroundResource(R.drawable.efecto_btnverde);
		btnNO.setBackgroundResource(R.drawable.efecto_btnverde);
	}

	private void Rojo() {
		lyIni.setBackgroundResource(R.drawable.degradado_rojo);
		lyFin.setBackgroundResource(R.drawable.degradado_rojo);
		btTodo.setBackgroundResource(R.drawable.efecto_btnrojo);
		btnYES.setBackgroundResource(R.drawable.efecto_btnrojo);
		btnNO.setBackgroundResource(R.drawable.efecto_btnrojo);
	}

	private void Eventos() {
		btnSalir.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The FrmXm callers get RESULT_CANCELED from Salir, which sets the dismissal apart
				// from btTodo and btPrepara. Those two return RESULT_OK with data.
				if (pcVentana.trim().equals("FrmXm-Mas")
						|| pcVentana.trim().equals("FrmXm-Menos")) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		btnYES.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AccionYES();
			}
		});
		btnNO.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AccionNO();
			}
		});
		btTodo.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent vuelta = new Intent();
				vuelta.putExtra("Codigo", pcArt);
				// The returned key is "Press", not the "prese" key it was read from.
				vuelta.putExtra("Press", piPress);
				vuelta.putExtra("posicion", piPosicion);
				setResult(RESULT_OK, vuelta);
				finish();
			}
		});
		btPrepara.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Unlike btTodo, this result carries no "posicion".
				Intent vuelta = new Intent();
				vuelta.putExtra("Codigo", pcArt);
				vuelta.putExtra("Press", piPress);
				setResult(RESULT_OK, vuelta);
				finish();
			}
		});
	}

	/**
	 * Returns RESULT_OK with no data, whatever the caller.
	 */
	private void AccionYES() {
		if (pcVentana.trim().equals("FrmDtoMercancia")) {
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Only "FrmDtoMercancia" sets RESULT_CANCELED explicitly. Other callers finish without setting
	 * a result, so they receive the Activity default, RESULT_CANCELED.
	 */
	private void AccionNO() {
		if (pcVentana.trim().equals("FrmDtoMercancia")) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			finish();
		}

	}

}
