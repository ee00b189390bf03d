/*
 * Shows the articles suggested for an order's client and returns the one the user picks to the
 * calling activity. onCreate reads the order key and client data from the launch intent, opens the
 * database and calls Sugeridos. Sugeridos finds the client's suggestion table and joins its lines
 * with articles and default images. When a negotiation table is set, it keeps only articles that
 * pass SiNegociado, and it drops any already on the order. A long press stores the row's article,
 * presentation and description in fields, and the confirmation dialog returns them.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.SugeAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;
import jalvolix.beans.Sugeridos;

public class FrmSugeridos extends Activity {

	// Clase para Base de Datos (Adaptador)
	private GestorBD myBDAdapter;

	// Controles en pantalla
	private ListView lvSug;
	private TextView tv2;

	private Button btnOk;
	private Button btnSalir;
	private Dialog customDialog = null;

	// Parametros heredados
	private static String pcPedido;
	/**
	 * These order-key fields are static, so all instances of the activity share them and each
	 * onCreate overwrites them; Sugeridos uses them to filter PedidosLin.
	 */
	private static String pcSerie;
	private static String pcEmisor;
	private String pcCli;
	private String pcNomF;
	private static int piEjer;
	private static float pdNumero;
	private int piDE;
	private static int piCentro;
	/**
	 * Negotiation table number from the intent; zero means no article is filtered through
	 * SiNegociado.
	 */
	private int piTabNego;
	/**
	 * When true, the OK and exit buttons return "CONTINUA" and "FIN" as the code instead of an
	 * empty string.
	 */
	private boolean plFinalizando;

	// Instancia de DataBase
	private SQLiteDatabase db;

	// otras variables
	private Sugeridos oSugeridos;
	/**
	 * Scratch SQL text, overwritten by each query Sugeridos builds.
	 */
	private String cQuery;
	/**
	 * Set by the last long press and read by the confirm button of DialogPegar, so they always
	 * describe the row that opened the dialog.
	 */
	private String pcDes;
	private String pcArt;
	private int piPress;

	// ArrayList
	private ArrayList<Sugeridos> Lista_suge = new ArrayList<Sugeridos>();

	// INICIO ----------------------------------------------------------- //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_sugeridos);

		tv2 = (TextView) findViewById(R.id.textView27);
		lvSug = (ListView) findViewById(R.id.listView1);

		// Boton Aceptar
		btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both buttons finish with result code 8 and an empty presentation and
				// description; only the "codigo" extra tells the caller which button was pressed
				// and whether the order is being finalised.
				if (plFinalizando) {
					Intent data = new Intent();
					data.putExtra("codigo", "CONTINUA");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				} else {
					Intent data = new Intent();
					data.putExtra("codigo", "");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				}

			}
		});

		// Boton Salir
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (plFinalizando) {
					Intent data = new Intent();
					data.putExtra("codigo", "FIN");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				} else {
					Intent data = new Intent();
					data.putExtra("codigo", "");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				}

			}
		});

		// The launching intent must carry extras, because getExtras is dereferenced at once;
		// missing keys fall back to null, 0 or false.
		Bundle bundle = getIntent().getExtras();
		pcPedido = bundle.getString("Pedido");
		piEjer = bundle.getInt("Ejercicio");
		pcSerie = bundle.getString("Serie");
		piCentro = bundle.getInt("Centro");
		pcEmisor = bundle.getString("Terminal");
		pdNumero = bundle.getFloat("Numero");
		pcCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcNomF = bundle.getString("NomF");
		piTabNego = bundle.getInt("Nego");
		plFinalizando = bundle.getBoolean("Finalizando");
		tv2.setText(pcNomF);

		// Control de Eventos --------------------------------------------- //
		Eventos();

		OcultaTeclado();
		// The database must be open before Sugeridos runs, since every query goes through db; on
		// failure the activity shows a toast and closes without a result.
		if (AbrirBD()) {
			Sugeridos();
		} else {
			Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// myBDAdapter stays null if the GestorBD constructor threw in AbrirBD, so the check avoids
		// closing an adapter that never existed.
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	// FIN --------------------------------------------------------------- //

	// PROCESOS -------------------------------------------------------------- //
	private void Eventos() {
		lvSug.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				  // The cast holds because Sugeridos is the only place an adapter is set on this
				  // list.
				  SugeAdapter adap = (SugeAdapter)parent.getAdapter();
				  
				  pcArt = adap.getArt(position);
				  piPress =  adap.getPress(position);
				  
				  pcDes =adap.getDescripcion(position);
				  
				  DialogPegar();
				  
				  
				  
				  // Returning true consumes the long press, so no ordinary item click is also
				  // delivered.
				  return true;
			}
		});
	}

	/**
	 * Any exception stops the loop and is shown in a toast, leaving the list with whatever was added before the
	 * failure.
	 */
	private void Sugeridos() {
		String cDes;
		String cRes;
		String cArt;
		String cImg;
		int iPress;
		int iTabla;
		int iNum;
		boolean lValido;

		iTabla = 0;
		try {
			// If the client has several rows, the loop keeps the last value; if none, iTabla stays
			// 0, no adapter is set and the list stays empty.
			cQuery = "Select fiCliTabSuge From CLIENTES where fcCliCod = '" + EscapaSql(pcCli) + "' and fiCliDE = " + piDE;
			Cursor cr = db.rawQuery(cQuery, null);
			if (cr.moveToFirst()) {
				do {
					iTabla = cr.getInt(0);
				} while (cr.moveToNext());
			}
			cr.close();

			// Cleared before filling so the list holds only this run's results.
			Lista_suge.clear();

			if (iTabla != 0) {
				cQuery = "";
				cQuery = cQuery + "SELECT A.fcArtDes as Des, A.fcArtRes as Res, B.fcSugArt as Art, B.fiSugPres as Pre, C.fcArtImgFich as Img ";
				// The inner join keeps only suggestions whose article exists with the same
				// presentation, while the left join keeps rows without a default image, leaving
				// cImg null.
				cQuery = cQuery + "FROM (Articulos as A INNER JOIN Sugelin as B On A.fcArtCodigo = B.fcSugArt AND A.fiArtPrese = B.fiSugPres) ";
				cQuery = cQuery + "LEFT OUTER JOIN ARTIMG AS C ON B.fcSugArt = C.fcArtImgCod AND B.fiSugPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
				cQuery = cQuery + "WHERE ";
				cQuery = cQuery + "B.fiSugNum = " + String.format(Locale.getDefault(), "%d", iTabla);

				Cursor rdr = db.rawQuery(cQuery, null);
				try {
				if (rdr.moveToFirst()) {
					do {
						cDes = rdr.getString(0);
						cRes = rdr.getString(1);
						cArt = rdr.getString(2);
						iPress = rdr.getInt(3);
						cImg = rdr.getString(4);

						lValido = true;

						if (piTabNego != 0) { // Existe Tabla de Negociados
							// The presentation is passed as three digits, so 5 becomes "005";
							// SiNegociado uses it both as a numeric SQL literal and parsed back to
							// an integer.
							lValido = SiNegociado(cArt, String.format(Locale.getDefault(), "%03d", iPress));
						}

						if (lValido) {
							// Ahora verificamos que no esté grabado ya en este pedido
							cQuery = "SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + EscapaSql(pcPedido) + "' AND ";
							cQuery = cQuery + "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND ";
							cQuery = cQuery + "PedidosLin.fcSer = '" + EscapaSql(pcSerie) + "' AND ";
							cQuery = cQuery + "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND ";
							cQuery = cQuery + "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcEmisor)) + " AND ";
							// %f gives six decimals in the default locale, so 123 may come out as
							// "123,000000"; replacing the comma yields the SQL number
							// "123.000000".
							cQuery = cQuery + "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND ";
							cQuery = cQuery + "PedidosLin.fcArticulo = '" + cArt + "' AND ";
							cQuery = cQuery + "PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%d", iPress) + " AND ";
							cQuery = cQuery + "PedidosLin.fcTeleventa = '0'";

							// A row count of zero means the article is not yet on the order; a
							// count of -1 from a failed read also passes, so the article is shown.
							iNum = ExecuteScalar(cQuery);

							if (iNum <= 0) {
								oSugeridos = new Sugeridos(cArt, iPress, cDes, cRes, cImg);
								Lista_suge.add(oSugeridos);
							}

						}
					} while (rdr.moveToNext());
				}

				} finally {
					rdr.close();
				}

				// The adapter is created only when a suggestion table exists, even if every
				// candidate was filtered out and the list is empty.
				lvSug.setTextFilterEnabled(true);
				SugeAdapter adapter = new SugeAdapter(this, Lista_suge);
				lvSug.setAdapter(adapter);
			}

		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns true only when the article is found, some negotiation line of table piTabNego
	 * matches it and no exception entry matches. Levels are tried from most to least specific:
	 * exact article and presentation, the article with presentation 1000, division, family with
	 * subfamily, family, group, section, manufacturer, brand, and finally any level-0 line. The
	 * first match fixes the 80-character exception key.
	 */
	private boolean SiNegociado(String cArticulo, String cPress) {
		boolean SiNego = true;
		boolean lExiste=false;
		int iPress=0;
		int iDivi=0;
		int iFam=0;
		int iSubf=0;
		int iGru=0;
		int iMarca=0;
		int iFab=0;
		int iSecc=0;
		boolean lArtNego=false;
		
		int iNum;

		String cQuery;
		String cClaExc;

		try {
			// Buscar el Articulo
			iPress=StringToInteger(cPress);

			cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos ";
			// Article codes are stored left-padded to 15 characters, so the same padding is
			// applied wherever the code is compared.
			cQuery = cQuery + "WHERE Articulos.fcArtCodigo = '"+MdShared.LPAD(cArticulo, 15)+"' AND ";
			cQuery = cQuery + "Articulos.fiArtPrese = "+ cPress;
			Cursor rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {
				lExiste = true;
				do {
					iDivi = rdr.getInt(2);
					iFam = rdr.getInt(0);
					iSubf = rdr.getInt(1);
					iGru = rdr.getInt(3);
					iMarca = rdr.getInt(5);
					iFab = rdr.getInt(4);
					iSecc = rdr.getInt(6);
				} while (rdr.moveToNext());
			}
			rdr.close();

		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			lExiste = false;
		}

		// Both branches reset SiNego to false, so the result can become true only through the
		// exception check further down.
		if (lExiste == false) { // No se encuentra Articulo- Dejamos de comprobar
			SiNego = false;
		} else { // Reiniciamos Posible Antiguo valor de Si Negociado
			SiNego = false;
		}

		// Si ha encontrado el Articulo podemos seguir buscando si tiene mercancia negociada,
		// y despues ver si este Articulo esta EXCEPCIONADO en la tabla de Excepciones

		if (lExiste == true) {
			// Buscar si hay un registro de Articulo Concreto en la tabla de Negociados
			try{
				// This 80-space key is the one kept when only the level-0 line matches.
				cClaExc=MdShared.Repite(" ", 80);
				
				cQuery = "SELECT * FROM NegoLin WHERE ";
				cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
				cQuery = cQuery + "NegoLin.fiNegNiv = 1 AND ";
				cQuery = cQuery + "NegoLin.fcNegArt = '"+ MdShared.LPAD(cArticulo,15) +"' AND NegoLin.fiNegPres = "+ cPress;
				
				iNum = ExecuteScalar(cQuery);
				
				if (iNum>0){ // Hay registro
					// Key layout for an exact article: 15-character code, 4-digit presentation (5
					// gives "0005") and 61 spaces, 80 characters in all.
					cClaExc= MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(), "%04d", iPress)+ MdShared.Repite(" ", 61);
					lArtNego=true;
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para Presentacion 1000
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 1 AND ";
					cQuery = cQuery + "NegoLin.fcNegArt = '"+ MdShared.LPAD(cArticulo,15) +"' AND NegoLin.fiNegPres = 1000";
					
					iNum = ExecuteScalar(cQuery);
					
					if (iNum>0){ // Hay registro
						cClaExc= MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ", 61);
						lArtNego=true;
					}
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para División
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = "+ String.format(Locale.getDefault(), "%d", iDivi);
							
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						// The division takes three digits after 19 spaces, which is the width of
						// the article and presentation part, with 58 trailing spaces for 80 in
						// total.
						cClaExc= MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", iDivi) + MdShared.Repite(" ", 58);
						lArtNego=true;
					}
				}
				
				
				if (!lArtNego){ // Buscaremos registro negociado para Familia/Subfamilia
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = "+ String.format(Locale.getDefault(), "%d", iFam) + " AND ";
					cQuery = cQuery + "NegoLin.fiNegSub = "+ String.format(Locale.getDefault(), "%d", iSubf);
		
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						// Four-digit family plus three-digit subfamily at offset 22: 22 + 4 + 3 +
						// 51 = 80.
						cClaExc= MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", iFam) + String.format(Locale.getDefault(), "%03d", iSubf) + MdShared.Repite(" ", 51);
						lArtNego=true;
					}
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para Familia
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = "+ String.format(Locale.getDefault(), "%d", iFam);
		
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						// Same family position as the subfamily level with the subfamily left
						// blank: 22 + 4 + 54 = 80.
						cClaExc= MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", iFam) + MdShared.Repite(" ", 54);
						lArtNego=true;
					}
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para Grupo								
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = "+ String.format(Locale.getDefault(), "%d", iGru);
					
					
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						// Each later level has its own three-digit slot: group at offset 29, then
						// section at 32, manufacturer at 35 and brand at 38, each padded to 80.
						cClaExc= MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", iGru) + MdShared.Repite(" ", 48);
						lArtNego=true;
					}
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para Seccion
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = "+ String.format(Locale.getDefault(), "%d", iSecc);
					
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						cClaExc= MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", iSecc) + MdShared.Repite(" ", 45);
						lArtNego=true;
					}	
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para Fabricante
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = "+ String.format(Locale.getDefault(), "%d", iFab);
					
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						cClaExc= MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%03d", iFab) + MdShared.Repite(" ", 42);
						lArtNego=true;
					}
				}
				
				if (!lArtNego){ // Buscaremos registro negociado para Marca
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = "+ String.format(Locale.getDefault(), "%d", iMarca);
					
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						cClaExc= MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", iMarca) + MdShared.Repite(" ", 39);
						lArtNego=true;
					}
				}
				
				
				// A level-0 line applies to the whole table regardless of the article's
				// attributes, so it is the last fallback.
				if (!lArtNego){ // Buscaremos registro negociado sin nivel (nivel 0)
					cQuery = "SELECT * FROM NegoLin WHERE ";
					cQuery = cQuery + "Negolin.fiNegNum = "+ String.format(Locale.getDefault(), "%d", piTabNego) +" AND ";
					cQuery = cQuery + "NegoLin.fiNegNiv = 0 ";
					
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						lArtNego=true;
					}
				}
				
				if (lArtNego == true) { // Explorar la tabla de Excepciones con CLAVE
					// The stored key is "A" followed by the first 79 characters of cClaExc; every
					// layout above ends in spaces, so only a trailing blank is dropped.
					cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) + "' AND ";
					cQuery = cQuery + "NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND ";
					// The exception row must also match the padded article code and the
					// presentation as four digits, so an exception recorded at family level still
					// applies to a single article.
					cQuery = cQuery + "NegoExc.fiNegExcDE = "+ String.format(Locale.getDefault(), "%04d", iPress);
					
					iNum = ExecuteScalar(cQuery);	
					
					if (iNum>0){ // Hay registro
						SiNego = false;
					} else {
						SiNego = true; // Marcamos como articulo negociado
					}
				}
				
				
			} catch (Exception ex) {
				// Any query error makes the article count as not negotiated, so it is left out of
				// the suggestions.
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				SiNego = false;
			}
		} else {
			SiNego = false;
		}

		return SiNego;
	}

	// OTROS METODOS ----------------------------------------------- //
	public void OcultaTeclado() {
		// Keeps the keyboard hidden when the window opens and also closes it if a view already has
		// focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		if (cur_focus != null) {
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}
	}

	/**
	 * On failure the toast shows the exception message and the caller finishes the activity.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	
	/**
	 * The dialog cannot be cancelled, so only its yes and no buttons close it; no simply returns
	 * to the list.
	 */
	public void DialogPegar(){
		this.customDialog = new Dialog(FrmSugeridos.this, R.style.Theme_Dialog_Translucent);

		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialogo_anularlin);
		
		TextView tvMensa = (TextView)customDialog.findViewById(R.id.textView6);
		TextView tvTitu = (TextView)customDialog.findViewById(R.id.tv1);
		tvTitu.setText(pcDes);
	    tvMensa.setText("¿Incorporamos a documento?");

	    
	    Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  customDialog.dismiss();
		  }
		});
		
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent data = new Intent();
				// Returns the stored long-press selection with RESULT_OK, unlike the code 8 used
				// by the screen buttons.
				data.putExtra("codigo", pcArt);
				data.putExtra("prese", piPress);
				data.putExtra("descripcion", pcDes);
				setResult(Activity.RESULT_OK, data);
				finish();
				customDialog.dismiss();
		  }
		});

		
		customDialog.show();
	}
	
	
	/**
	 * A blank or all-space title is replaced by a fixed default title; the dialog can only be
	 * closed with its single button.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Distribuciones Ejemplo)");
		} else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Returns 0 for text that is not a whole number: " 7 " gives 7, but "7,5" becomes "7.5" and
	 * also gives 0.
	 */
	private int StringToInteger(String cValor) {
		try {
			int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String EscapaSql(String cValor) {
		// Doubling quotes keeps a value inside its SQL literal: O'Neil becomes O''Neil; null is
		// returned as null.
		return cValor == null ? null : cValor.replace("'", "''");
	}

	/**
	 * Counts the rows the query returns instead of reading a column, so "SELECT *" queries serve
	 * as existence checks. A failure while reading rows gives -1, while an error from rawQuery
	 * itself reaches the caller.
	 */
	public int ExecuteScalar(String cQuery) {
		int iNum;
		iNum = 0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Exception ex) {
			cursor.close();
			return -1;
		}
		return iNum;
	}

}
