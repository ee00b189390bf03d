/*
 * Builds an Android screen for browsing an article catalogue and opens an article listing for the
 * chosen criteria. A spinner of divisions drives an expandable list of families and subfamilies,
 * and a sliding panel holds a second expandable list of filters by group, section, manufacturer
 * and brand. Every choice starts FrmConsuArt or FrmCataArti, depending on the stored view
 * preference, with a bundle whose "CODIGO" is 1 for family browsing, 2 for text search or 3 for a
 * filter. The current selection is kept in the "parametros" preferences and cleared on exit, back
 * or a group tap. When "catalogo" is true and the incoming "CODIGO" is non-zero, onCreate and the
 * spinner and list callbacks replay that saved selection.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

import jalvolix.adapters.AdaptarorExpandible;
import jalvolix.adapters.DivListAdapter;
import jalvolix.adapters.FiltrosAdapterExpan;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Divisiones;
import jalvolix.beans.Fabricantes;
import jalvolix.beans.Familias;
import jalvolix.beans.Grupos;
import jalvolix.beans.Marcas;
import jalvolix.beans.Secciones;
import jalvolix.beans.Subfamilia;

public class FrmCatalogo extends Activity implements  SearchView.OnQueryTextListener {

	/**
	 * Loaded from preferences by cargarPosiCata, with -1 when a key is absent, but the list
	 * handlers also overwrite iFamilia and iSubFamilia with list positions; iPosiDivision keeps
	 * the last spinner position.
	 */
	private int iFamilia, iSubFamilia,iDivision ,iFiltro,iFamCod,iPosiDivision;
	private boolean pshCatalogo,lShVistaImagen;
	/**
	 * Copy of the "CODIGO" extra; 0 hides the layout and disables every restore branch, since each
	 * one tests iCataBtn != 0.
	 */
	private int iCataBtn;
	private String cSubFiltro;
	public static Activity Catalogo;
	private int VerTodo = -2, SinFamilia = 0,SinSubfamilia = 0,iPosiVerTodo;
	/**
	 * One-shot flags that step the restore sequence through the first spinner callbacks and the
	 * first family expansion; once cleared they are never set back.
	 */
	private boolean primeraDiv = true,primeraFam=false,piEntraFam = true;
	static Context conte;
	/**
	 * Float copy of the spinner adapter's item id; it is rounded with Math.round wherever it goes
	 * into a bundle or a Familias, but is concatenated unrounded into the family query.
	 */
	private float iCodDiv;
	private ArrayList<Familias> lista_familias;
	private ArrayList<Subfamilia> lista_subfamilias;
	/**
	 * Created once with the activity and only appended to by ObtenerDiv.
	 */
	private ArrayList<Divisiones> Lista_divisiones = new ArrayList<Divisiones>();

	private ArrayList<Grupos> Lista_Grupos;
	private ArrayList<Secciones> Lista_Secciones;
	private ArrayList<Fabricantes> Lista_Fabricantes;
	private ArrayList<Marcas> Lista_Marcas;

	private Fabricantes oFabricantes;
	private Secciones oSecciones;
	private Grupos oGrupos;
	private Marcas oMarcas;
	private String cQuery;
	private TextView tvPanel;
	
	// Conexion
	private GestorBD myBDAdapter;
	/**
	 * Shared connection: ObtenerDiv closes it, ObtenerMarcas reopens it for the filter queries,
	 * and onDestroy closes it if it is still open.
	 */
	private SQLiteDatabase db;
	private Spinner sp;
	private DivListAdapter DivAdapter;
	private Divisiones oDivisiones;
	private Familias oFam;
	private Subfamilia oSubFam;
	private Button btnSalir;
	private SearchView mSearchView;
	private SlidingUpPanelLayout mLayout;
	private ExpandableListView explv,exlvFil;
	private ExpandableListAdapter exp;
	LinearLayout layout;

	/**
	 * Item ids of the menu entry that switches the view; only the one not currently active is
	 * added.
	 */
	private static final int vistaListado = 1;
	private static final int vistaImagen = 2;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_catalogo);
		Catalogo = this;
		
		// The launching intent must carry extras, or getExtras() yields null here.
		iCataBtn = getIntent().getExtras().getInt("CODIGO");
		sp = (Spinner) findViewById(R.id.spCatalogo);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		explv = (ExpandableListView) findViewById(R.id.expandableListView1);
		exlvFil = (ExpandableListView) findViewById(R.id.exlvFiltros);
		layout = (LinearLayout) findViewById(R.id.layout);
		
		tvPanel = (TextView) findViewById(R.id.name);
		tvPanel.setText("Filtrar Busqueda");
		tvPanel.setTextColor(getResources().getColor(R.color.white));
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// Only the panel label reacts to sliding, switching between the open and closed captions
		// on EXPANDED and COLLAPSED.
		mLayout.addPanelSlideListener(new PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				if (newState == PanelState.EXPANDED) {
					tvPanel.setText("Cerrar Filtros");
					tvPanel.setTextColor(getResources().getColor(R.color.white));
				}
				if (newState == PanelState.COLLAPSED) {
					tvPanel.setText("Filtrar Busqueda");
					tvPanel.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
				
		AbrirBD();
		if (iCataBtn == 0){
			layout.setVisibility(View.GONE);
		}
		// The order matters: the saved selection must be loaded before ObtenerDiv sets the spinner
		// adapter, because that triggers the first onItemSelected, which reads these fields.
		cargarPosiCata();
		ObtenerDiv();		
		eventos();
		// Filters are built after ObtenerDiv, which has closed db; ObtenerMarcas reopens it first.
		filtr();
		// Expanding the saved filter group fires the expand listener set in filtr, which starts
		// the listing again with the saved filter name.
		if (pshCatalogo && iCataBtn!= 0  && iFiltro > -1) {
			mLayout.setPanelState(PanelState.EXPANDED);
			exlvFil.expandGroup(iFiltro);
		}
		
		OcultaTeclado();

	}

	/**
	 * Keeps the keyboard hidden on entry, both by window mode and by hiding it from whichever view
	 * currently has focus.
	 */
	public void OcultaTeclado() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Called again in many callbacks because other handlers change or remove these keys between
	 * events; "catalogo" defaults to true when never written.
	 */
	public void cargarPosiCata() {
		
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		this.pshCatalogo = prefe.getBoolean("catalogo", true);
		this.iDivision = prefe.getInt("division", -1);
		this.iFamilia = prefe.getInt("familiaArt", -1);
		this.iSubFamilia = prefe.getInt("subfamiliaArt", -1);
		this.iFiltro = prefe.getInt("Filtro", -1);
		this.cSubFiltro = prefe.getString("SubFiltro", null);
	}
	
	/**
	 * Each key is written through its own editor with a synchronous commit, so a key saved as -1
	 * reads back as -1, the same as an absent key.
	 */
	public void guardarDatosCatalogo(int iDivisionArt,int iFamiliaArt,int iSubfamiliaArt,int iFiltroArt,String iSubFiltroArt){
		
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		
		prefe.edit().putInt("division", iDivisionArt).commit();
		prefe.edit().putInt("familiaArt", iFamiliaArt).commit();
		prefe.edit().putInt("subfamiliaArt", iSubfamiliaArt).commit();
		prefe.edit().putInt("Filtro", iFiltroArt).commit();
		prefe.edit().putString("SubFiltro", iSubFiltroArt).commit();

	}

	/**
	 * ObtenerMarcas runs first because it is the only filter loader that reopens db; the other
	 * three use that connection.
	 */
	public void filtr() {
		//Filtros -> Marcas,Fabricantes,Secciones,Grupos
		ObtenerMarcas();
		ObtenerSecciones();
		ObtenerFabricantes();
		ObtenerGrupos();
		// Title order must match the contents order, since the group position is sent as
		// "POSIGRUPO": 0 group, 1 section, 2 manufacturer, 3 brand.
		final String[] titles = { "GRUPO", "SECCION", "FABRICANTE", "MARCA" };
		final Grupos[] grupos = Lista_Grupos.toArray(new Grupos[Lista_Grupos.size()]);
		final Secciones[] secciones = Lista_Secciones.toArray(new Secciones[Lista_Secciones.size()]);
		final Fabricantes[] fabricantes = Lista_Fabricantes.toArray(new Fabricantes[Lista_Fabricantes.size()]);
		final Marcas[] marcas = Lista_Marcas.toArray(new Marcas[Lista_Marcas.size()]);

		final Object[][] contents = { grupos, secciones, fabricantes, marcas};

		FiltrosAdapterExpan adapter = new FiltrosAdapterExpan(this, titles, contents);
		exlvFil.setAdapter(adapter);

		// Clears the saved selection before the group expands; returning false keeps the default
		// expand and collapse.
		exlvFil.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				SharedPreferences prefe = getSharedPreferences("parametros",
						Context.MODE_PRIVATE);
				prefe.edit().remove("division").commit();
				prefe.edit().remove("familiaArt").commit();
				prefe.edit().remove("subfamiliaArt").commit();
				prefe.edit().remove("Filtro").commit();
				prefe.edit().remove("SubFiltro").commit();
				prefe.edit().remove("posiArt").commit();

				return false;
			}
		});

		// A tap clears the preferences in onGroupClick first, so iFiltro reloads as -1 and nothing
		// starts; only the programmatic expandGroup in onCreate finds a saved filter and
		// relaunches the listing.
		exlvFil.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				cargarPosiCata();
				if (pshCatalogo && iCataBtn!= 0  && iFiltro > -1) {
					String nombre = cSubFiltro;
					cargarVista();

					Intent intent;

					if (!lShVistaImagen) {
						intent = new Intent(getApplicationContext(), FrmConsuArt.class);
					} else {
						intent = new Intent(getApplicationContext(), FrmCataArti.class);
					}

					Bundle bundle = new Bundle();
					bundle.putInt("CODIGO", 3);
					bundle.putString("NOMBRE", nombre);
					bundle.putInt("POSIGRUPO", iFiltro);
					intent.putExtras(bundle);
					startActivity(intent);

				}

			}
		});

		exlvFil.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// A fresh adapter over the same titles and arrays is used only to read the tapped
				// entry's name.
				FiltrosAdapterExpan es = new FiltrosAdapterExpan(FrmCatalogo.this, titles,
						contents);
				String nombre = es.getChild(groupPosition, childPosition);
				int PosiGrupo = groupPosition;

				cargarVista();

				Intent intent;

				if (!lShVistaImagen) {
					intent = new Intent(getApplicationContext(), FrmConsuArt.class);
				} else {
					intent = new Intent(getApplicationContext(), FrmCataArti.class);
				}

				Bundle bundle = new Bundle();
				bundle.putInt("CODIGO", 3);
				bundle.putString("NOMBRE", nombre);
				bundle.putInt("POSIGRUPO", PosiGrupo);

				// The filter position and name are saved only when restoring is enabled, with
				// division, family and subfamily set to -1.
				if (pshCatalogo && iCataBtn!= 0) {
					guardarDatosCatalogo(-1, -1,-1,PosiGrupo,nombre);
				}

				intent.putExtras(bundle);
				startActivity(intent);

				return false;
			}
		});
	}

	private void ObtenerGrupos() {
		Lista_Grupos = new ArrayList<Grupos>();
		cQuery = "Select * From Grupos ";
		Cursor c = db.rawQuery(cQuery, null);
		if (c.moveToFirst()) {
			do {
				oGrupos = new Grupos(c.getInt(0), c.getString(1));
				Lista_Grupos.add(oGrupos);
			} while (c.moveToNext());
		}
		c.close();
		oGrupos = new Grupos(VerTodo, "Todo");
		Lista_Grupos.add(oGrupos);
		if (c.getCount() != 0) {
			oGrupos = new Grupos(0, "Sin Grupo");
			Lista_Grupos.add(oGrupos);
		}
	}

	private void ObtenerSecciones() {
		Lista_Secciones = new ArrayList<Secciones>();
		cQuery = "Select * From Secciones ";
		Cursor c = db.rawQuery(cQuery, null);
		if (c.moveToFirst()) {
			do {
				oSecciones = new Secciones(c.getInt(0), c.getString(1));
				Lista_Secciones.add(oSecciones);
			} while (c.moveToNext());
		}
		c.close();
		oSecciones = new Secciones(VerTodo, "Todo");
		Lista_Secciones.add(oSecciones);
		if (c.getCount() != 0) {
			oSecciones = new Secciones(0, "Sin Seccion");
			Lista_Secciones.add(oSecciones);
		}

	}

	private void ObtenerFabricantes() {
		Lista_Fabricantes = new ArrayList<Fabricantes>();
		cQuery = "Select * From Fabricantes ";
		Cursor c = db.rawQuery(cQuery, null);
		if (c.moveToFirst()) {
			do {
				oFabricantes = new Fabricantes(c.getInt(0), c.getString(1));
				Lista_Fabricantes.add(oFabricantes);
			} while (c.moveToNext());
		}
		c.close();
		oFabricantes = new Fabricantes(VerTodo, "Todo");
		Lista_Fabricantes.add(oFabricantes);
		if (c.getCount() != 0) {
			oFabricantes = new Fabricantes(0, "Sin Fabricante");
			Lista_Fabricantes.add(oFabricantes);
		}
	}

	private void ObtenerMarcas() {
		// Reopens db, which ObtenerDiv closed; filtr depends on this running before the other
		// filter loaders.
		AbrirBD();
		Lista_Marcas = new ArrayList<Marcas>();
		cQuery = "Select * From Marcas ";
		Cursor c = db.rawQuery(cQuery, null);
		if (c.moveToFirst()) {
			do {
				oMarcas = new Marcas(c.getInt(0), c.getString(1));
				Lista_Marcas.add(oMarcas);
			} while (c.moveToNext());
		}
		c.close();
		oMarcas = new Marcas(VerTodo, "Todo");
		Lista_Marcas.add(oMarcas);
		if (c.getCount() != 0) {
			oMarcas = new Marcas(VerTodo, "Sin Marca");
			Lista_Marcas.add(oMarcas);
		}
	}

	// Metodos Hijos
	public void ObtenerDiv() {
		// Intended to run once, because each call appends to Lista_divisiones again.
		try {

			// Grouping by fiDivCod yields one row per division code.
			String strSQL = "Select DIVISIONES.fiDivCod, DIVISIONES.fcInlNom From DIVISIONES group by DIVISIONES.fiDivCod";
			Cursor c = db.rawQuery(strSQL, null);
			oDivisiones = new Divisiones(0, "VER TODO");
			Lista_divisiones.add(oDivisiones);
			if (c.moveToFirst()) {
				do {
					// FiDivCod, FcInlNom.
					oDivisiones = new Divisiones(c.getInt(0), c.getString(1));
					Lista_divisiones.add(oDivisiones);
				} while (c.moveToNext());
			}
			// Closes the activity's shared connection, so later queries must reopen it, as
			// ObtenerMarcas does.
			db.close(); /* Importante no dejar sin cerrar */
			c.close();

			DivAdapter = new DivListAdapter(this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
			sp.getOnItemSelectedListener();
			// Android calls this once when the adapter is set and again after each setSelection
			// that changes the position.
			sp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					DivListAdapter la = (DivListAdapter) parent.getAdapter();
					cargarPosiCata();
					if (pshCatalogo && iCataBtn!= 0 ) {
						// First callback while restoring: jump to the saved division, which by
						// itself raises another callback when the position changes.
						if (primeraDiv) {
							sp.setSelection(iDivision);
							primeraDiv = false;
						} else {					
							// Second callback: keep the saved family and subfamily so
							// ObtenerFamSubf can reopen them.
							if (!primeraFam && piEntraFam) {
								primeraFam = true;
								
							} else {
								// Any later change is treated as a new user choice, so the whole
								// saved selection is discarded and reloaded as absent.
								SharedPreferences prefe = getSharedPreferences("parametros",
										Context.MODE_PRIVATE);
								prefe.edit().remove("division").commit();
								prefe.edit().remove("familiaArt").commit();
								prefe.edit().remove("subfamiliaArt").commit();
								prefe.edit().remove("Filtro").commit();
								prefe.edit().remove("SubFiltro").commit();
								prefe.edit().remove("posiArt").commit();
								cargarPosiCata();
							} 
						}
						if (position == 0) {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(0);
						} else {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(1);
						}
						
					} else {
						// Without restoring, this only records the position and rebuilds the
						// family list.
						iPosiVerTodo = position;
						if (position == 0) {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(0);
						} else {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(1);					
						}
						
					}
					iPosiDivision = position ;
					iPosiVerTodo = position ;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Always rebuilds lista_familias and sets a new adapter; while restoring it may also reopen
	 * the saved family and select its subfamily.
	 */
	public void ObtenerFamSubf(int iOpcion) {
		if (pshCatalogo && iCataBtn!= 0 ) {
			
			// Runs once, after the spinner has reached its second restore callback, and only if a
			// family was saved.
			if (primeraFam && piEntraFam && iFamilia > -1) {
				piEntraFam = false;
				SetStandardGroups(iOpcion);
				AdaptarorExpandible est = new AdaptarorExpandible(FrmCatalogo.this, lista_familias);
				explv.setAdapter(est);
				// Expanding here fires the group expand listener, which starts the listing again
				// when a subfamily was saved.
				explv.expandGroup(iFamilia);
				seleccionarSubfamilia(est, iFamilia, iSubFamilia);
			} else if (iDivision == 0) {
				cargarPosiCata();
				
				piEntraFam = false;
				SetStandardGroups(iOpcion);
				AdaptarorExpandible est = new AdaptarorExpandible(FrmCatalogo.this, lista_familias);
				explv.setAdapter(est);
				if (iFamilia > -1) {
					explv.expandGroup(iFamilia);
					seleccionarSubfamilia(est, iFamilia, iSubFamilia);
				}
				
			} else {
				SetStandardGroups(iOpcion);
				AdaptarorExpandible est = new AdaptarorExpandible(FrmCatalogo.this, lista_familias);
				explv.setAdapter(est);
			}
			
		} else {
			// Without restoring, only the list is rebuilt.
			SetStandardGroups(iOpcion);
			AdaptarorExpandible est = new AdaptarorExpandible(FrmCatalogo.this, lista_familias);
			explv.setAdapter(est);
		}

	}

	/**
	 * Matches by child id, not by position, because the child click listener saves the subfamily
	 * id; if nothing matches, no child is selected.
	 */
	private void seleccionarSubfamilia(AdaptarorExpandible est, int grupo, int codigo) {
		for (int i = 0; i < est.getChildrenCount(grupo); i++) {
			if (est.getChildId(grupo, i) == codigo) {
				explv.setSelectedChild(grupo, i, true);
				return;
			}
		}
	}

	/**
	 * Reassigns db to a new writable connection; on failure it shows the message and returns
	 * false, leaving db as it was.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Also stores the result in lista_familias, which the list listeners read when they build
	 * their own adapters.
	 */
	public ArrayList<Familias> SetStandardGroups(int iOpcion) {
		lista_familias = new ArrayList<Familias>();
		lista_subfamilias = new ArrayList<Subfamilia>();
		// Local connection shadowing the field, opened read-only and closed in finally, so the
		// shared db is not touched.
		SQLiteDatabase db = null;
		Cursor mGroupsCursor = null;
		try {
			
			if (iOpcion == 0) {
				cQuery = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom FROM FAMILIAS";
			} else {
				// iCodDiv is a float, so the clause reads like fiFamDiv=3.0, which SQLite compares
				// numerically with the stored code.
				cQuery = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom FROM FAMILIAS Where fiFamDiv="+iCodDiv+ " group by FAMILIAS.fiFamCod";
			}

			GestorBD my1 = new GestorBD(this);
			db = my1.getReadableDatabase();

			mGroupsCursor = db.rawQuery(cQuery, null);
			mGroupsCursor.moveToFirst();

			int intHeaderTotalGroupCount = mGroupsCursor.getCount();

			if (intHeaderTotalGroupCount > 0) {

				for (int intHeaderCounter = 0; intHeaderCounter < intHeaderTotalGroupCount; intHeaderCounter++) {
					
					oFam = new Familias();
					// Columns are looked up by name, so the select list order does not matter
					// here.
					iFamCod = mGroupsCursor.getInt(mGroupsCursor.getColumnIndex("fiFamCod"));
					oFam.setFiFamCod(iFamCod);
					oFam.setFiFamDiv(mGroupsCursor.getInt(mGroupsCursor.getColumnIndex("fiFamDiv")));
					oFam.setFcFamNom(mGroupsCursor.getString(mGroupsCursor.getColumnIndex("fcFamNom")).toString());

					// One extra query per family; grouping by fiSSubfCod yields one row per
					// subfamily code.
					Cursor mChildCursor = db.rawQuery(
							"SELECT SUBFAMILIAS.fiSFamCod, SUBFAMILIAS.fiSSubfCod, SUBFAMILIAS.fcSFNom FROM SUBFAMILIAS where fiSFamCod="+iFamCod+ " group by SUBFAMILIAS.fiSSubfCod",
							null);

					mChildCursor.moveToFirst();

					// Subfamilias de la familia actual
					int intChildTotalCount = mChildCursor.getCount();
					for (int intChildCounter = 0; intChildCounter < intChildTotalCount; intChildCounter++) {
						oSubFam = new Subfamilia();
						oSubFam.setFiSFamCod(mChildCursor.getInt(mChildCursor.getColumnIndex("fiSFamCod")));
						oSubFam.setFiSSubfCod(mChildCursor.getInt(mChildCursor.getColumnIndex("fiSSubfCod")));
						oSubFam.setFcSFNom(mChildCursor.getString(mChildCursor.getColumnIndex("fcSFNom")).toString());
						lista_subfamilias.add(oSubFam);
						oFam.setSubf(lista_subfamilias);

						// Move to next one...
						mChildCursor.moveToNext();
					}
					mChildCursor.close();

					// Every family read from the table gets these two extra children, "Sin
					// Subfamilia" (0) and "Vertodo" (-2), after its real subfamilies.
					oSubFam = new Subfamilia(iFamCod, SinSubfamilia, "Sin Subfamilia");
					lista_subfamilias.add(oSubFam);

					oSubFam = new Subfamilia(iFamCod, VerTodo, "Vertodo");
					lista_subfamilias.add(oSubFam);

					oFam.setSubf(lista_subfamilias);

					lista_familias.add(oFam);
					// A new list for the next family, so each Familias keeps its own children.
					lista_subfamilias = new ArrayList<Subfamilia>();
					mGroupsCursor.moveToNext();
				}

			} else {
				// A query with no rows only shows a toast; the two trailing entries below are
				// still added.
				Toast.makeText(this, "no hay mas", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (mGroupsCursor != null) {
				mGroupsCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Appended after the try, so these two entries exist even when the query fails or returns
		// nothing; setSubf is never called on them.
		oFam = new Familias(SinFamilia, Math.round(iCodDiv), "Sin Familia");
		lista_familias.add(oFam);

		oFam = new Familias(VerTodo, Math.round(iCodDiv), "VerTodo");
		lista_familias.add(oFam);

		return lista_familias;
	}

	/**
	 * Re-run from onPrepareOptionsMenu on each preparation, so the search view and its listener
	 * are set up again every time.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.catalogo, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setQueryHint("Search?");
		mSearchView.setOnQueryTextListener(this);
		setTitle("Filtrado de Art?culos");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Clearing first stops the toggle item and inflated items from piling up across
		// preparations.
		menu.clear();// clear old inflated items.

		cargarVista();

		// Shows only the entry for the view not currently active, so its id tells
		// onOptionsItemSelected which view to store.
		if (lShVistaImagen) {
			menu.add(0, vistaListado, 0, "Vista Listado");
		} else {
			menu.add(0, vistaImagen, 0, "Vista Imagen");
		}

		onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case vistaListado:
			cargarVista();
			Toast.makeText(this, "Vista Listado", Toast.LENGTH_LONG).show();
			GuardarVista(false);
			break;
		case vistaImagen:
			cargarVista();
			Toast.makeText(this, "Vista Imagen", Toast.LENGTH_LONG).show();
			GuardarVista(true);
			break;
		}

		return false;
	}

	/**
	 * The "VistaListado" key holds true for the image view, which opens FrmCataArti; false or
	 * absent opens FrmConsuArt.
	 */
	private void cargarVista() {
		// Carga la vista activa segun las preferencias del usuario
		lShVistaImagen = getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean(
				"VistaListado", false);
	}

	private void GuardarVista(boolean Vista) {
		// Guarda la vista activa en las preferencias del usuario
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		prefe.edit().putBoolean("VistaListado", Vista).commit();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Sends the text as "BUSQUEDA" with "CODIGO" 2; the saved catalogue selection is neither read
	 * nor changed.
	 */
	@Override
	public boolean onQueryTextSubmit(String text) {
		// Called when the user submits the query. Returning false lets the
		// SearchView handle the submission as well.
		
		try {
			
			cargarVista();

			Intent intent;

			if (!lShVistaImagen) {
				intent = new Intent(getApplicationContext(), FrmConsuArt.class);
			} else {
				intent = new Intent(getApplicationContext(), FrmCataArti.class);
			}

			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 2);
			bundle.putString("BUSQUEDA", text);

			intent.putExtras(bundle);
			startActivity(intent);
			
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Blocking message box that can be closed only with its single Aceptar button, since
	 * cancelling is disabled.
	 */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Comercial Norte)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void eventos() {

		// Exit discards the saved selection, including "posiArt", before closing, so the next
		// visit starts without restoring.
		btnSalir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences prefe = getSharedPreferences("parametros",
						Context.MODE_PRIVATE);
				prefe.edit().remove("division").commit();
				prefe.edit().remove("familiaArt").commit();
				prefe.edit().remove("subfamiliaArt").commit();
				prefe.edit().remove("Filtro").commit();
				prefe.edit().remove("SubFiltro").commit();
				prefe.edit().remove("posiArt").commit();
				FrmCatalogo.this.finish();
			}
		});

		// Same clearing as the filter list: a user tap on a family clears the saved state before
		// it expands.
		explv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				SharedPreferences prefe = getSharedPreferences("parametros",
						Context.MODE_PRIVATE);
				prefe.edit().remove("division").commit();
				prefe.edit().remove("familiaArt").commit();
				prefe.edit().remove("subfamiliaArt").commit();
				prefe.edit().remove("Filtro").commit();
				prefe.edit().remove("SubFiltro").commit();
				prefe.edit().remove("posiArt").commit();

				return false;
			}
		});

		// A new adapter over lista_familias is used only to read child counts and ids for the
		// expanded position.
		explv.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				AdaptarorExpandible expa = new AdaptarorExpandible(FrmCatalogo.this,
						lista_familias);
				// Families loaded from the table always get two added children, so this branch
				// serves entries whose adapter reports no children, such as the trailing Sin
				// Familia and VerTodo rows.
				if (expa.getChildrenCount(groupPosition) == 0) {
					long iFamCod = expa.getGroupId(groupPosition);
					cargarVista();

					Intent intent;

					if (!lShVistaImagen) {
						intent = new Intent(getApplicationContext(), FrmConsuArt.class);
					} else {
						intent = new Intent(getApplicationContext(), FrmCataArti.class);
					}

					Bundle bundle = new Bundle();
					bundle.putInt("CODIGO", 1);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("FAMILIA", Math.round(iFamCod));
					bundle.putInt("divisiones", Math.round(iCodDiv));
					// For the VerTodo family, the saved division is the stored one, or the current
					// spinner position when none was saved.
					if (iFamCod == VerTodo) {
						bundle.putInt("FamVerTodo", VerTodo);
						cargarPosiCata();
						if (iDivision == -1){
							guardarDatosCatalogo(iPosiDivision, groupPosition, -1, -1, null);
						} else {
							guardarDatosCatalogo(iDivision, groupPosition, -1, -1, null);	
						}					
					}
					cargarPosiCata();
					if (iPosiVerTodo == 0 && iDivision == 0 ){
						bundle.putInt("siVerTodo", VerTodo);
					}
					// Saves subfamily 0 so a later restore treats this family as opened on its
					// "Sin Subfamilia" entry.
					if (iDivision == -1){
						guardarDatosCatalogo(iPosiDivision, groupPosition, 0, -1, null);
					} else {
						guardarDatosCatalogo(iDivision, groupPosition, 0, -1, null);	
					}	

					intent.putExtras(bundle);
					startActivity(intent);

					cargarPosiCata();
					
					// Collapsing straight away lets the same childless entry be expanded, and so
					// launched, again.
					explv.collapseGroup(groupPosition);
				} else {
					// During restore, an expanded family with a saved subfamily goes straight back
					// to the listing with that subfamily.
					if (pshCatalogo && iCataBtn!= 0 ) {
						cargarPosiCata();
						iFamilia = groupPosition;
						long iFamCod = expa.getGroupId(groupPosition);
						if (iSubFamilia > -1) {
							cargarVista();

							Intent intent;

							if (!lShVistaImagen) {
								intent = new Intent(getApplicationContext(), FrmConsuArt.class);
							} else {
								intent = new Intent(getApplicationContext(), FrmCataArti.class);
							}

							Bundle bundle = new Bundle();
							bundle.putInt("CODIGO", 1);
							bundle.putInt("Subfamilia", iSubFamilia);
							bundle.putInt("FAMILIA", Math.round(iFamCod));
							bundle.putInt("divisiones", Math.round(iCodDiv));
							if (iPosiVerTodo == 0 ){
								bundle.putInt("siVerTodo", VerTodo);
							}

							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		});

		explv.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		// Sends the child and group ids, not positions, as "Subfamilia" and "FAMILIA"; tapping the
		// Vertodo child (-2) also sets "SubfVerTodo".
		explv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				exp = parent.getExpandableListAdapter();
				iFamilia = groupPosition;
				iSubFamilia = childPosition;
				long iCodSubf = exp.getChildId(groupPosition, childPosition);
				long iFamCod = exp.getGroupId(groupPosition);

				cargarVista();

				Intent intent;

				if (!lShVistaImagen) {
					intent = new Intent(getApplicationContext(), FrmConsuArt.class);
				} else {
					intent = new Intent(getApplicationContext(), FrmCataArti.class);
				}

				Bundle bundle = new Bundle();
				bundle.putInt("CODIGO", 1);
				bundle.putInt("Subfamilia", Math.round(iCodSubf));
				bundle.putInt("FAMILIA", Math.round(iFamCod));
				bundle.putInt("divisiones", Math.round(iCodDiv));
				if (iCodSubf == VerTodo) {
					bundle.putInt("SubfVerTodo", VerTodo);
				}
				if (iPosiVerTodo == 0 ){
					bundle.putInt("siVerTodo", VerTodo);
				}
				// Saves the spinner and family positions with the subfamily id, which is what
				// seleccionarSubfamilia matches on a later restore.
				guardarDatosCatalogo(iPosiDivision, iFamilia, Math.round(iCodSubf), -1, null);
				intent.putExtras(bundle);
				startActivity(intent);
				return false;
			}
		});

	}

	/**
	 * Closes the connection ObtenerMarcas reopened, skipping it if it is already closed.
	 */
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * Clears the same keys as the exit button and finishes without calling the superclass, so back
	 * always ends this screen with the selection discarded.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		prefe.edit().remove("division").commit();
		prefe.edit().remove("familiaArt").commit();
		prefe.edit().remove("subfamiliaArt").commit();
		prefe.edit().remove("Filtro").commit();
		prefe.edit().remove("SubFiltro").commit();
		prefe.edit().remove("posiArt").commit();
		FrmCatalogo.this.finish();
	}

}
