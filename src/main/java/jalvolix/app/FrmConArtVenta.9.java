package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;

public class FrmConArtVenta extends Activity {

	private SQLiteDatabase db;
	private Cursor crART;
	private Spinner spBusArt;

	private ListView lvArt;
	private Articulo oArticulo;
    private ArtListAdapter adapter;

	private EditText etbusqueda;

	private String cQuery, pcRecordar, pcProvNE, pcArtiPress;
	private int piTipoPrE, piDeciCan, piTabNego, piTabDestaNeg;
	private boolean plSimple, plShRecordar, plShComienza, plExi;

	private String pcClave, pcOrden;
	private Spinner spEstadoCli;
	private Button btnVer;

	private LinearLayout lyBus;

	private Boolean plEdittext = false;
	private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<>();
	private ArrayList<Articulo> Lista_articulo = new ArrayList<>();
	private boolean plLinOfe = false;
	private boolean plSiFiltro = false;
	private boolean plExiAviso = false;
	private boolean plNegociados = false;
	private boolean plPrimera = true;
	private boolean plModificado = false;


	public void consultaPEmpieza(String text, String busqueda, String cNego) {

		String Codigo, Descripcion, Resumen, Tipoart, cExi, Orden, imagen, cClaA, cQClase, cEstadosp;
		float dExi, dTarifa;
		int Prese, iSituacion;
		String cNE, cTabNeg, cEstadoArt, cFiltro, cExi1, cExi2;
		cNE= "";  cTabNeg= "";  cEstadoArt= "";  cFiltro= "";  cExi1= "";  cExi2= "";  cQClase= "";

		Orden = spBusArt.getSelectedItem().toString();
		cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

		try {

			// Unless plEdittext is set, loading hides the search panel and shows btnVer instead.
			if (plEdittext == false)
				Oculta(true);

			// With piTipoPrE 12 the INNER JOIN keeps only articles present in TmpSelAs. Otherwise
			// the LEFT OUTER JOIN keeps articles with no ARTIDAT row, whose null quantity reads as
			// 0.
			if (plExi == true) {
				if (piTipoPrE == 12) {
					cExi1 = ",TmpSelAs.fdSelCan ";
					cExi2 = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
				} else {
					cExi1 = ",ARTIDAT.fdDATCan ";
					cExi2 = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
				}
			}

			// With no search text, the state clause is the first condition and opens with Where.
			// With text, the LIKE clause comes first, so the state clause is joined with And.
			if (text.equals("")) {
				if (plLinOfe == true) {
					if (pcClave.trim().equals("")==false)
						if (plSiFiltro == true) {
							// The first filtered load forces the state spinner to position 1 once.
							// The plModificado flag keeps later loads from overriding the user's
							// choice.
							if (plModificado==false) {
								spEstadoCli.setSelection(1);
								cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
								plModificado = true;
							}
						}
				}

				if (cEstadosp.trim().equals("Todos")) {
					cEstadoArt = "";
				} else if (cEstadosp.trim().equals("Activos")) {
					cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
				} else if (cEstadosp.trim().equals("Inactivos")) {
					cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
				}
			} else {
				if (cEstadosp.trim().equals("Todos")) {
					cEstadoArt = "";
				} else if (cEstadosp.trim().equals("Activos")) {
					cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
				} else if (cEstadosp.trim().equals("Inactivos")) {
					cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}

			if (plLinOfe == true) {
				if (pcClave.trim().equals("")==false) {
					if (plSiFiltro == true) {
						int iDiv, iFam, iSubfam, iGru, iSecc, iFab, iMar;
						cFiltro = "";

						// pcClave is read as fixed-width fields: 19–22 division, 22–26 family,
						// 26–29 subfamily, 29–32 group, 32–35 section, 35–38 maker, 38–41 brand
						// and 85–90 class. It must be at least 90 characters long here, or
						// substring throws and the catch block closes the screen. Each nonzero
						// field replaces cFiltro rather than adding to it, so only the last
						// nonzero one reaches the query.
						iDiv = StringToInteger(pcClave.substring(19, 22));
						if (iDiv != 0) {
							// The filter opens with WHERE only when neither the search clause nor
							// the state clause has already opened one. Otherwise it joins with
							// AND.
							if (text.equals("") && cEstadoArt.trim().equals(""))
								cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
							else
								cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
						}

						iFam = StringToInteger(pcClave.substring(22, 26));
						if (iFam != 0) {
							if (text.equals("") && cEstadoArt.trim().equals("")) {
								cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
								iSubfam = StringToInteger(pcClave.substring(26, 29));
								if (iSubfam != 0) {
									cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam
											+ " AND ARTICULOS.fiArtSubf = " + iSubfam;
								}
							} else {
								cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
								iSubfam = StringToInteger(pcClave.substring(26, 29));
								if (iSubfam != 0) {
									cFiltro = " AND ARTICULOS.fiArtFam = " + iFam
											+ " AND ARTICULOS.fiArtSubf = " + iSubfam;
								}
							}
						}

						iGru = StringToInteger(pcClave.substring(29, 32));
						if (iGru != 0) {
							if (text.equals("") && cEstadoArt.trim().equals(""))
								cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
							else
								cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
						}

						iSecc = StringToInteger(pcClave.substring(32, 35));
						if (iSecc != 0) {
							if (text.equals("") && cEstadoArt.trim().equals(""))
								cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
							else
								cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
						}

						iFab = StringToInteger(pcClave.substring(35, 38));
						if (iFab != 0) {
							if (text.equals("") && cEstadoArt.trim().equals(""))
								cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
							else
								cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
						}

						iMar = StringToInteger(pcClave.substring(38, 41));
						if (iMar != 0) {
							if (text.equals("") && cEstadoArt.trim().equals(""))
								cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
							else
								cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
						}

						cClaA = pcClave.substring(85, 90);
						// The class join applies only when the class field is nonblank and
						// piTipoPrE is nonzero. VINCLASES rows with fiVClaMas = 1000 match every
						// presentation of the article.
						if (cClaA.trim().equals("")==false && piTipoPrE != 0) {
							cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo  " +
									"and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000)  and (VINCLASES.fcVClaTipo = 'ART')  " +
									"and ( " +
									"(LOWER(VINCLASES.fcVClaClase) like '"+ cClaA.toLowerCase(Locale.getDefault()).replace("'", "''")+"%') or " +
									"(UPPER(VINCLASES.fcVClaClase) like '"+ cClaA.toUpperCase(Locale.getDefault()).replace("'", "''")+"%') " +
									")";
						}
					}
				}
			}

			if (pcProvNE.trim().equals("")==false) {
				cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '"
						+ pcProvNE.replace("'", "''") + "')) ";
			}
			// cNego is spliced in verbatim as join text. The same condition sorts the list after
			// loading.
			if (piTabNego != 0 || piTabDestaNeg == 1) {
				cTabNeg = cNego;
			}

			// Single quotes in the search text are doubled so they stay inside the SQL literal
			if (Orden.equals("Descripcion") == true) {
				pcOrden = "Descripcion";
				// The three sort branches build the same select and differ only in ORDER BY.
				// busqueda is concatenated as a column name of ARTICULOS, and the text is matched
				// as a prefix in both lower and upper case. GROUP BY keeps one row per code and
				// presentation even when the joins multiply rows.
				if (text.equals(""))
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "
							+ cExi1 + "from ARTICULOS " + cQClase
							+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
							+ "AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro
							+ " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
				else
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion, fdArtTar1 "
							+ cExi1 + "from ARTICULOS " + cQClase
							+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
							+ "AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."
							+ busqueda + ") like '" + text.toLowerCase().replace("'", "''")
							+ "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + text.toUpperCase().replace("'", "''")
							+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";

				crART = db.rawQuery(cQuery, null);

			} else if (Orden.equals("Codigo") == true) {
				pcOrden = "codigo";
				if (text.equals(""))
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "
							+ cExi1 + "from ARTICULOS " + cQClase
							+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
							+ "AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro
							+ " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
				else
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "
							+ cExi1 + "from ARTICULOS " + cQClase
							+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
							+ "AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."
							+ busqueda + ") like '" + text.toLowerCase().replace("'", "''")
							+ "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + text.toUpperCase().replace("'", "''")
							+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
				crART = db.rawQuery(cQuery, null);

			} else if (Orden.equals("Familia") == true) {
				pcOrden = "Familia";
				if (text.equals(""))
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "
							+ cExi1 + "from ARTICULOS " + cQClase
							+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
							+ "AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro
							+ " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
				else
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "
							+ cExi1 + "from ARTICULOS " + cQClase
							+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
							+ "AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."
							+ busqueda + ") like '" + text.toLowerCase().replace("'", "''")
							+ "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + text.toUpperCase().replace("'", "''")
							+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";

				crART = db.rawQuery(cQuery, null);
			}

			boolean lOk;
			// When plNegociados is set, the list is not cleared, so these rows are appended to
			// what it already holds.
			if (plNegociados==false) {
				Lista_articulo.clear();
			}

			if (crART.moveToFirst()) {
				do {
					lOk= false;
					// A nonblank pcArtiPress keeps only rows whose trimmed code equals it exactly.
					if (pcArtiPress.trim().equals("")==false) {
						if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim()))
							lOk= true;
					} else
						lOk= true;
					if (lOk==true) {
						Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						cExi = "";
						if (plExi == true) {
							if (piTipoPrE == 12) {
								dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
								// A zero quantity is shown as an empty string rather than "0".
								if (dExi != 0)
									cExi = MdShared.fFormataVer(dExi, piDeciCan);
							} else {
								dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
								if (dExi != 0)
									cExi = MdShared.fFormataVer(dExi, piDeciCan);
							}
						}
						Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						Descripcion = crART.getString(crART.getColumnIndex("fcArtDes"));
						Resumen = crART.getString(crART.getColumnIndex("fcArtRes"));
						imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						Tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));

						oArticulo = new Articulo(Codigo, Prese, Descripcion, Resumen, imagen, Tipoart, cExi, plSimple, pcOrden, iSituacion, dTarifa);
						Lista_articulo.add(oArticulo);

						// Lista_articuloPrime receives rows only on the first load, so it keeps
						// that first result set.
						if (plPrimera == true)
							Lista_articuloPrime.add(oArticulo);
					}
				} while (crART.moveToNext());
			}

			crART.close();

			// This relies on Articulo's natural ordering and replaces the SQL order for negotiated
			// tables.
			if (piTabNego != 0 || piTabDestaNeg == 1)
				Collections.sort(Lista_articulo);

			// A fresh adapter is built on each load, so the list view always shows this query's
			// rows.
			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
			lvArt.setAdapter(adapter);

			lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();

					String codigo = adapArt.getCodigo(position);
					String Descripcion = adapArt.getDescripcion(position);
					int Presentacion = adapArt.getPress(position);
					String cCan = adapArt.getExiAlm(position);
					String Res= adapArt.getRes(position);

					// The search text is saved before the screen closes so it can be offered again
					// through "ultinom".
					if (plShRecordar == true)
						guardarRecordar(etbusqueda.getText().toString());

					view.clearFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					// In line-offer mode the caller gets "NewCod" and the stock string in
					// "cantidad", which may be empty. Otherwise it gets "codigo" and the summary
					// in "res".
					if (plLinOfe == true) {
						Intent data = new Intent();
						data.putExtra("NewCod", codigo);
						data.putExtra("prese", Presentacion);
						data.putExtra("descripcion", Descripcion);
						data.putExtra("cantidad", cCan);
						setResult(RESULT_OK, data);
						finish();

					} else {
						Intent data = new Intent();
						data.putExtra("codigo", codigo);
						data.putExtra("prese", Presentacion);
						data.putExtra("descripcion", Descripcion);
						data.putExtra("res", Res);
						setResult(RESULT_OK, data);
						finish();
					}

				}
			});
			// plPrimera is cleared on both the success and error paths, so the first-load copy is
			// attempted only once.
			plPrimera = false;
		} catch (Exception e) {
			// Any failure, including a short pcClave or a SQL error, shows a notice and closes the
			// activity.
			Aviso("Error al cargar articulos");
			finish();
			plPrimera = false;
		}
	}


	/**
	 * Loads the last saved search text, or an empty string if none was ever saved.
	 */
	public void leerRecordar() {
		String cNombre;
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		cNombre = prefe.getString("ultinom", "");
		pcRecordar = cNombre;
	}

	public void leerShared() {
		boolean plSim, plCom;
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		plSim = prefe.getBoolean("simple", false);
		plCom = prefe.getBoolean("comienza", false);
		plSimple = plSim;
		plShComienza = plCom;
	}

	public void guardarRecordar(String cbusqueda) {
		String cNom = cbusqueda;
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before finish runs.
		prefe.edit().putString("ultinom", cNom).commit();
	}

	private void Cancelar() {
		// If the search is empty or the panel is hidden, this leaves the screen. Otherwise the
		// first cancel only clears the text and the list.
		if (etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE)
			Salida();
		else {
			etbusqueda.setText("");
			Lista_articulo.clear();
		}
	}

	/**
	 * true hides the search panel and the keyboard and shows btnVer. false does the reverse.
	 */
	private void Oculta(boolean lEsconde) {
		if (lEsconde == true) {
			btnVer.setVisibility(View.VISIBLE);
			lyBus.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
		} else {
			lyBus.setVisibility(View.VISIBLE);
			btnVer.setVisibility(View.GONE);
		}
	}
}
