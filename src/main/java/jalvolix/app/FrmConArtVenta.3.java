package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Articulo;

public class FrmConArtVenta extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	/**
	 * Request code used when FrmCatalogo is started for a result.
	 */
	private int icodResp = 1;

	private Button btnFiltros;
	private ListView lvArt;
	private EditText etbusqueda;
	private RadioButton rbcontiene, rbempieza;
	private RadioGroup RG;
	private Spinner spBusArt, spEstadoCli;

	private Boolean plEdittext = false;

	// lspinner: evento del spinner de búsqueda. lspinnerEs: evento del spinner de estados
	private Boolean lspinner, lspinnerEs;

	private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>();

	private boolean plCata,
					plExi;

	private String cQuery; // cadena que enviar la consulta de la tabla

	private String cbusqueda;

	private int piTabNego = 0;

	private int piTabDestaNeg = 0;

	private int piFabricante;

	private ArtListAdapter adapter;

	// mostrar el aviso de que no hay existencias cuando busco el art
	private boolean plExiAviso = false;

	/**
	 * 
	 * *************************************************************************
	 * Crea el listview
	 * 
	 */

	private void listviewnew() {

		// creamos un objeto personalizado ArtListAdapter
		adapter = new ArtListAdapter(this, Lista_articulo2, plExiAviso);

		lvArt.setAdapter(adapter);

	}
	/**
	 * 
	 * ****************************************************************************************************************
	 * 
	 * CONTROL DE EXISTENCIAS
	 * 
	 */

	// Controla si hay datos en ArtiDAt
	private void TestExistencias() {
		Cursor rdr = null;
		String cQuery;

		// plExi ends true only when ArtiDAT has at least one row. Any exception, such as a missing
		// table, leaves it false.
		boolean lHay = false;

		try {
			// The columns are never read; only whether a first row exists matters.
			cQuery = "SELECT fdDATCan, fdDATPreU, fdDATPreC FROM ArtiDAT ";
			rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {

				lHay = true;
			}
			rdr.close();

		} catch (Exception e) {

			lHay = false;
		}

		plExi = lHay;
	}

	/*
	 * *****************************************************************************
	 * Salida completa de esta ventana
	 */
	private void Salida() {
		// The keyboard is hidden while the focused view still has its window token, before the
		// activity finishes.
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				view.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// db is null when AbrirBD failed before getWritableDatabase returned.
			if (db != null) {
				db.close();
			}
			myBDAdapter.close();

			this.finish();
		} catch (Exception e) {
			this.finish();
		}
	}

	/*
	 * *************************************************************************
	 * 
	 * EVENTOS QUE CONTROLAN DIFERENTES AÇCIONES
	 */

	public void eventosEDIT() {

		/*
		 * ************************************************************
		 * Control para que al pulsar en texto para buscar el teclado salga solo
		 */
		etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posted so the keyboard request runs after the focus change has been handled. It
				// runs whether focus was gained or lost.
				etbusqueda.post(new Runnable() {

					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etbusqueda,
								InputMethodManager.SHOW_IMPLICIT);

					}
				});
			}
		});

		/*
		 * ****************************** Tecla Intro en la búsqueda ***********************
		 */

		etbusqueda.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key press clears plEdittext, even a key that does not start a search.
				plEdittext = false;

				// Only the key release of Enter searches, so one press runs one query and not two.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					// ****************************************1
					if (rbcontiene.isChecked() == true) {

						// When plExi is true the P variants are used and piFabricante is not
						// checked. Without existence data the Fab variant is chosen unless
						// piFabricante is -1.
						if (plExi == true) {
							// Plain queries are used only when piTabNego is 0 and piTabDestaNeg is
							// not 1; otherwise Negociados builds the list. Its last two flags pick
							// the mode: (true, false) for contains, (false, true) for starts with.
							if (piTabNego == 0 && piTabDestaNeg != 1) {

								consultaPContiene(etbusqueda.getText().toString(), 
								cbusqueda, "");
							} else {
								Negociados(plExi, true, false);

							}

						} else {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								if (piFabricante == -1) {
									consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
								} else {
									consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

								}

							} else {
								Negociados(plExi, true, false);
							}
						}
					}
					//****************************************1.2
					 else if (rbempieza.isChecked() == true)

					{

						if (plExi == true) {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							} else {
								Negociados(plExi, false, true);

							}

						} else {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								if (piFabricante == -1) {
									consultaEmpieza(etbusqueda.getText()
											.toString(), cbusqueda, "");

								} else {
									consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");

								}

							} else {
								Negociados(plExi, false, true);
							}
						}
					}

					// Si está abierto el teclado, lo cierra
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(etbusqueda
							.getWindowToken(), 0);

				}
				// Returning false leaves the key unconsumed, so the EditText still gets its normal
				// key handling.
				return false;
			}

		});

		/*
		 * ****************************** Spinner ***********************
		 */

		spBusArt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				plEdittext = false;


				if (lspinner == true) {

					// ****************************************1
					if (rbcontiene.isChecked() == true) {

						if (plExi == true) {
							if (piTabNego == 0 && piTabDestaNeg != 1) {

								consultaPContiene(etbusqueda.getText().toString(), 
								cbusqueda, "");
							} else {
								Negociados(plExi, true, false);

							}

						} else {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								if (piFabricante == -1) {
									consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
								} else {
									consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

								}

							} else {
								Negociados(plExi, true, false);
							}
						}
					}
					//****************************************1.2
					 else if (rbempieza.isChecked() == true)

					{

						if (plExi == true) {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							} else {
								Negociados(plExi, false, true);

							}

						} else {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								if (piFabricante == -1) {
									consultaEmpieza(etbusqueda.getText()
											.toString(), cbusqueda, "");

								} else {
									consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");

								}

							} else {
								Negociados(plExi, false, true);
							}
						}
					}

				}

				// Set only after the check above, so the first selection event is skipped and the
				// search runs only on later changes. The flag must hold a non-null value before
				// the listener first fires, since comparing a null Boolean with true throws.
				lspinner = true; // es para que no pase con  el primer evento

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		
		/*
		 * ****************************** Spinner ********estados*******************
		 */

		spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				plEdittext = false;


				if (lspinnerEs == true) {

					// ****************************************1
					if (rbcontiene.isChecked() == true) {

						if (plExi == true) {
							if (piTabNego == 0 && piTabDestaNeg != 1) {

								consultaPContiene(etbusqueda.getText().toString(), 
								cbusqueda, "");
							} else {
								Negociados(plExi, true, false);

							}

						} else {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								if (piFabricante == -1) {
									consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
								} else {
									consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

								}

							} else {
								Negociados(plExi, true, false);
							}
						}
					}
					//****************************************1.2  empieza
					 else if (rbempieza.isChecked() == true)

					{

						if (plExi == true) {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							} else {
								Negociados(plExi, false, true);

							}

						} else {
							if (piTabNego == 0 && piTabDestaNeg != 1) {
								if (piFabricante == -1) {
									consultaEmpieza(etbusqueda.getText()
											.toString(), cbusqueda, "");

								} else {
									consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");

								}

							} else {
								Negociados(plExi, false, true);
							}
						}
					}
				}

				// Same rule as the search spinner: the first event from the states spinner is
				// skipped and only later changes search again.
				lspinnerEs = true; // es para que no pase con  el primer evento

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		/*
		 * ********************************* Radio para elegir *************
		 * contiene / empieza
		 */

		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// A change of radio button searches again at once, with no guard for a first event.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				plEdittext = false;
				
				// ****************************************1
				if (rbcontiene.isChecked() == true) {

					if (plExi == true) {
						if (piTabNego == 0 && piTabDestaNeg != 1) {

							consultaPContiene(etbusqueda.getText().toString(), 
							cbusqueda, "");
						} else {
							Negociados(plExi, true, false);

						}

					} else {
						if (piTabNego == 0 && piTabDestaNeg != 1) {
							if (piFabricante == -1) {
								consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
							} else {
								consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

							}

						} else {
							Negociados(plExi, true, false);
						}
					}
				}
				//****************************************1.2
				 else if (rbempieza.isChecked() == true)

				{

					if (plExi == true) {
						if (piTabNego == 0 && piTabDestaNeg != 1) {
							consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
						} else {
							Negociados(plExi, false, true);

						}

					} else {
						if (piTabNego == 0 && piTabDestaNeg != 1) {
							if (piFabricante == -1) {
								consultaEmpieza(etbusqueda.getText()
										.toString(), cbusqueda, "");

							} else {
								consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");

							}

						} else {
							Negociados(plExi, false, true);
						}
					}
				}

			}

		});

		/*
		 * ****************************** Botón filtros ***********************
		 */

		
		btnFiltros.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				consultaCatalogo();

			}
		});

	}

	/*
	 * ******************************************************************************
	 * **** onActivityReasult ventana de fitros
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/*
	 * *****************************************************************************
	 * Abrir la base de datos, conexion con la base de datos
	 */
	public boolean AbrirBD() {
		// On failure the message is shown, false is returned, and db may stay null.
		try {

			// conexion con la base de datos
			myBDAdapter = new GestorBD(this);

			// abre la bd.
			db = myBDAdapter.getWritableDatabase();

			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/*
	 * *****************************************************************
	 * Abre la ventana del catálogo en modo filtros
	 */
	public void consultaCatalogo() {

		// Opens FrmCatalogo in filter mode and waits for its result.
		try {

			// Set before launching, even if the launch below throws.
			plCata = true;

			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

			// siCata a false para el catálogo, filtros a true para los filtros
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", true)
					.commit();

			// ------------------------------------------------------------------------

			Intent in = new Intent(this, FrmCatalogo.class);
			Bundle bundle = new Bundle();

			bundle.putInt("CODIGO", 1);

			// Filtros
			bundle.putInt("filtro", 1);

            in.putExtras(bundle);
			// The request code is icodResp, which is 1.
			startActivityForResult(in, icodResp);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

}
