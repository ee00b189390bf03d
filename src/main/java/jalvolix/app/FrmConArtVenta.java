/*
 * Loads articles from the local SQLite database into a list and hands the tapped one back to the
 * caller. onCreate reads the caller's extras and the FrmStart flags, opens the database, loads the
 * general and agent records, and then calls PrimeraCarga. PrimeraCarga picks one of six query
 * builders, or Negociados, from the radio buttons, stock mode, negotiated tariffs and
 * manufacturer. Each builder concatenates one statement over ARTICULOS, reads the shared cursor
 * into Lista_articulo (and into Lista_articuloPrime while plPrimera is set), then binds a new
 * ArtListAdapter and an item click listener that returns the pick. Negociados runs a builder once
 * per tariff level with plNegociados set, so the results accumulate. Typing never queries the
 * database: the TextWatcher filters Lista_articuloPrime into Lista_articulo2, while buttons,
 * Enter, both spinners and the radio group rerun the same dispatch.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Article sales lookup screen: adapters, views, database handles,
 * filter flags and the article lists.
 *
 * Article search screen used from sales documents. It can search by contains or starts-with, in
 * stock mode, or by negotiated articles, and it narrows the loaded list as text is typed.
 *
 * Activity that lists articles and, on a tap, returns the chosen one to the caller through
 * setResult and then finishes.
 */
public class FrmConArtVenta extends Activity {

	/**
	 * Adapter currently bound to lvArt. Each query method and listviewnew replace it with a new
	 * ArtListAdapter over the list they just built, and item clicks read article data back through
	 * parent.getAdapter(), so a click always reads whichever list was shown last.
	 */
	private ArtListAdapter adapter;
	/**
	 * Key from the "clave" extra. When an offer line has the padlock filter closed, the query
	 * methods cut fixed-width numeric fields out of it at offsets 19 to 41 and a class code at 85
	 * to 90, so in that case it must be at least 90 characters long or the substring calls throw
	 * into the query's catch.
	 */
	private String 					pcClave;
	/**
	 * Supplier code from the "proveedor" extra. When it is not blank, the four queries that are
	 * not manufacturer variants add an inner join on NEArticulos, so only articles listed for this
	 * supplier with the same code and presentation are returned.
	 */
	private String					pcProvNE;
	/**
	 * Order label set by each query from the order spinner, one of "Descripcion", "codigo" or
	 * "Familia", and passed into every Articulo it builds; the code label is stored in lowercase.
	 */
	private String 					pcOrden;
	/**
	 * Request code used when consultaCatalogo starts the catalog for a result.
	 */
	private int 					icodResp = 1;
	
	/**
	 * Article code from the "presentaciones" extra. When it is not blank, consultaContiene,
	 * consultaEmpieza and the two stock queries keep only cursor rows whose trimmed code equals
	 * it, and onCreate runs a contains query straight away. It must not be null, since onCreate
	 * trims it.
	 */
	private String 					pcArtiPress;
	/**
	 * These three shortcut buttons only move spBusArt to the matching entry; any new search comes
	 * from the spinner's own listener once the selection changes.
	 */
	private Button 					btCod;
	private Button 					btDes;
	private Button 					btFam;
	/**
	 * Runs the current search through the same dispatch used by Enter, the spinners and the radio
	 * group.
	 */
	private Button 					btnbuscar;
	/**
	 * Shown by Oculta(true) while the search panel is collapsed after a query; tapping it shows
	 * the panel again. Cancelar treats its visibility as the sign that the panel is hidden.
	 */
	private Button 					btnVer;
	/**
	 * Opens the catalog in filter mode through consultaCatalogo; onCreate hides it when the screen
	 * is called from an offer line.
	 */
	private Button 					btnFiltros;
	/**
	 * Padlock toggle for plSiFiltro. onCreate sets it to GONE in both branches, so its click
	 * handler only runs if it is made visible again.
	 */
	private Button 					btnFiltroOFE;
	private ListView 				lvArt;
	private EditText 				etbusqueda;
	/**
	 * Radio group whose change listener, registered in eventosEDIT, reruns the search in the newly
	 * checked mode.
	 */
	private RadioGroup              RG;
	/**
	 * Order spinner filled from Orden. Its selected text picks the ORDER BY clause of every query
	 * and the sort key that the text filter stores on each article.
	 */
	private Spinner 				spBusArt;
		
	
	/**
	 * Starting order flags copied from FrmStart statics in onCreate. The first one set, checked in
	 * the order description, code, family, picks the spinner's starting entry.
	 */
	private boolean plShCodArt;
	private boolean plShDesArt;
	private boolean plShFam;
	/**
	 * Read from the "comienza" shared preference by leerShared; true starts the screen in
	 * starts-with mode, false in contains mode.
	 */
	private boolean plShComienza;
	/**
	 * Set to true when consultaCatalogo opens the catalog in filter mode.
	 */
	private boolean plCata;
	
	/**
	 * Every search trigger in this class sets it to false before searching. While it is false, the
	 * query methods other than the manufacturer variants collapse the search panel through
	 * Oculta(true).
	 */
	private Boolean plEdittext = false; //Controlar el evento changed al ver o cancelar

	/**
	 * Opened by AbrirBD through GestorBD and closed in Salida or onDestroy; every query runs
	 * rawQuery on it.
	 */
	private SQLiteDatabase db; // Donde se encuentra la base de datos
	/**
	 * Cursor shared by all the query methods: each one assigns it, walks it, and closes it before
	 * building the adapter.
	 */
	private Cursor crART;

	private String cQuery; // cadena que enviar la consulta de la tabla
	/**
	 * Column name, fcArtRes or fcArtDes, chosen in onCreate from plShResum. It is concatenated
	 * straight into the LIKE clauses as ARTICULOS.<column>, so it must stay a real column name.
	 */
	private String cbusqueda;

	/**
	 * These wrapper flags have no initial value, so they stay null until assigned, and unboxing
	 * them as a boolean before that throws NullPointerException.
	 */
	// lspinner: evento del spinner de búsqueda. lspinnerEs: evento del spinner de estados
	private Boolean lspinner;
	private Boolean lspinnerEs;
	/**
	 * Every search dispatch tests rbcontiene first and rbempieza second; when neither is checked,
	 * no query runs.
	 */
	private RadioButton rbcontiene;
	private RadioButton rbempieza;
	/**
	 * Shown and checked by onCreate only when a negotiated tariff is set or DESTALIN-only mode is
	 * on, which is the same test that routes searches to Negociados.
	 */
	private RadioButton rbnegociados;

	/**
	 * Static handle to the running instance, set in onCreate and not cleared anywhere in this
	 * class.
	 */
	public static Activity Consulta;

	/**
	 * Snapshot of the first load after PrimeraCarga or Negociados resets plPrimera. The
	 * TextWatcher filters this list, not the database, as the user types.
	 */
	private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
	/**
	 * Results of the latest query, bound to lvArt. Each query clears it unless plNegociados is
	 * set, which lets Negociados collect several levels into one list.
	 */
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	/**
	 * Output of the typing filter. It is rebuilt on every text change and shown through
	 * listviewnew.
	 */
	private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>(); 
	
	private Spinner spEstadoCli ;
	private Button btnCancelar;
		
	/**
	 * Spinner labels. The code compares the selected text against these exact strings, so a
	 * renamed entry would match none of the order branches.
	 */
	private String[] Orden = { "Descripcion", "Codigo", "Familia" };
	private ArrayList<String> ArrOrden = new ArrayList<String>();
	private ArrayAdapter<String> OrdenAdapter;
	private String[] Estado = { "Todos","Activos", "Inactivos" };
	private ArrayList<String> ArrEstado = new ArrayList<String>();
	private ArrayAdapter<String> EstadoAdapter;
	
	/**
	 * Search panel. Oculta hides it after a query and shows it again when Ver is tapped or the
	 * first load ends.
	 */
	private LinearLayout lyBus;
	
	private boolean plLinOfe = false; //El formulario se ha llamado desde una linea de oferta
	
	

	/**
	 * Database helper created in AbrirBD; db comes from its getWritableDatabase, and it is closed
	 * in Salida and onDestroy.
	 */
	private GestorBD myBDAdapter;	
	/**
	 * Both managers are created in CargaGestores around db, so AbrirBD has to run first.
	 */
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN; 	
	

	/**
	 * Last Articulo built by a query loop. The same object is added to Lista_articulo and, on a
	 * first load, to Lista_articuloPrime, so setOr in the text filter changes it in both lists.
	 */
	private Articulo oArticulo;
	/**
	 * Agent loaded by CargaAgente; a character of its VAR string decides plExiAviso.
	 */
	private Agente oAgente;
	/**
	 * General record loaded by CargaGenerales; it supplies the agent code that CargaAgente looks
	 * up.
	 */
	private General oGeneral;
	/**
	 * For an offer line it starts true only when the "filtroOFE" extra trims to "2". While it is
	 * true and pcClave is not blank, the queries add the category filters read from pcClave.
	 */
	private boolean plSiFiltro = false; //Candado cerrado en el filtro de ofertas

	
	/**
	 * Agent string from the "agevar" extra. onCreate reads its character at index 12, so it must
	 * be at least 13 characters long.
	 */
	private String pcAgeVAR;
	/**
	 * Calling document type from the "tipo" extra; only the value "Pedido" is tested.
	 */
	private String pcDocDoc;
	
	/**
	 * Last search text, read by leerRecordar from the "ultinom" preference.
	 */
	private String pcRecordar ;
	/**
	 * Offer filter extra; it is trimmed only when plLinOfe is set, and must not be null then.
	 */
	private String pcFiltroOFe ;
	
	/**
	 * The value 12 makes onCreate force offer-line and stock mode and search at once, and makes
	 * the stock queries take quantities from TmpSelAs. Any nonzero value lets a class code in
	 * pcClave add the VINCLASES join.
	 */
	private int piTipoPrE ; //Si estamos en una oferta con previsiones de ofers
	
	/**
	 * Manufacturer from the "fabricante" extra, or -1 when it is absent. Any other value sends the
	 * plain searches to the Fab variants, which always add fiArtFab = this value.
	 */
	private int piFabricante;

	private int piTabNego; // Identificador de la tarifa de articulos negociados
	private int piTabDesta; // Numero de la tarifa de DESTALIN
	private int piTabDestaNeg; // Si vale 1 tambien se recorren las lineas de DESTALIN

	/**
	 * When true, the search text is saved to "ultinom" on every search and item pick and put back
	 * into the box in onCreate.
	 */
	private boolean plShRecordar;
	/**
	 * Chooses fcArtRes instead of fcArtDes as the column searched by LIKE.
	 */
	private boolean plShResum; 
	
	/**
	 * Stock mode, in which the P queries add a quantity column. onCreate sets it from the agent
	 * string, forces it for piTipoPrE 12, and TestExistencias turns it off when ARTIDAT has no
	 * rows.
	 */
	private boolean plExi;
	/**
	 * From the "simple" preference; passed unchanged to each Articulo.
	 */
	private boolean plSimple;
	
	// mostrar el aviso de que no hay existencias cuando busco el art
	private boolean plExiAviso = false;
	/**
	 * Negociados sets it on levels 2 to 8 so each level's query appends to the list, and resets it
	 * to false when both passes end.
	 */
	private boolean plNegociados = false; // Controla si estamos en modo negociados
		
	/**
	 * Decimals passed to MdShared.fFormataVer when a stock quantity is formatted.
	 */
	private int piDeciCan;
	/**
	 * Length of the box text at the last change, spaces included; it bounds the description checks
	 * in the filter.
	 */
	int textlength = 0;	
	
	/**
	 * While true, query loops also add to Lista_articuloPrime. Each query sets it to false at the
	 * end, including when it fails.
	 */
	private boolean plPrimera = true;

	/**
	 * Lets an empty offer-line search with the padlock closed force the status spinner to Activos
	 * only once per screen.
	 */
	@SuppressWarnings("unused")
	private boolean plModificado = false;


	@Override
	public void onConfigurationChanged(Configuration cfg) {
	    super.onConfigurationChanged(cfg);
	    super.onConfigurationChanged(cfg);
	}

	/**
	 * db is checked with isOpen because Salida may already have closed it before the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}
	
	
	
	public static FrmConArtVenta newInstance() {
		FrmConArtVenta fragment = new FrmConArtVenta();
		
		return fragment;
	}

  /**
   * The order of onCreate matters. The saved text, the radio buttons and the spinner selections
   * are set before the TextWatcher and the eventosEDIT listeners exist, so they do not trigger
   * searches. The database and agent are loaded next, and PrimeraCarga runs the first full search
   * last.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // A missing bundle, or missing "agevar", "tipo" or "presentaciones" strings, makes the calls
    // below throw, because those values are used without null checks.
    Bundle bundle = getIntent().getExtras();
    pcProvNE = bundle.getString("proveedor");
    pcAgeVAR = bundle.getString("agevar");
    pcDocDoc = bundle.getString("tipo"); //Si se ha llamdo desde Pedidp o Presupuesto
    piDeciCan = bundle.getInt("decican");
    pcArtiPress = bundle.getString("presentaciones");
    piTabNego = bundle.getInt("Tabnego");
    piTabDesta = bundle.getInt("TabDesta");
    piTabDestaNeg = bundle.getInt("TabDestaNeg"); //0=No ; 1=Solo; 2=Primero
    plLinOfe = bundle.getBoolean("LinOfe");
    piTipoPrE = bundle.getInt("prETipo");
    pcClave = bundle.getString("clave");
    pcFiltroOFe = bundle.getString("filtroOFE");
    // -1 is the default when no manufacturer is passed, and every manufacturer branch tests for
    // it.
    piFabricante = bundle.getInt("fabricante", -1);

    // Si el agente tiene PARAMETRO DE SITUACION La opcion del Formulario siempre ha de estar en EXISTENCIAS, si se llama desde Pedidos
    if (piFabricante == -1 && pcAgeVAR.substring(12, 13).trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
      // Stock mode starts on only with no manufacturer, a '1' at index 12 of the agent string and
      // a call from "Pedido"; otherwise plExi keeps its default false unless piTipoPrE 12 forces
      // it later.
      plExi = true;
    }

    setContentView(R.layout.pantalla_consultart);
    setTitle("Buscar Articulo");

    // Order and display flags are read from static fields of FrmStart, not from the extras.
    plShDesArt = FrmStart.lshDescripcion;
    Consulta = this;
    plShCodArt = FrmStart.lshCodigo;
    plShFam = FrmStart.lshFamilia;
    plShResum = FrmStart.lshResumida;
    plShRecordar = FrmStart.lshRecordar;

    lyBus = (LinearLayout) findViewById(R.id.lyBus);
    etbusqueda = (EditText) findViewById(R.id.etbusqueda);
    lvArt = (ListView) findViewById(R.id.lvart);
    rbcontiene = (RadioButton) findViewById(R.id.rbContiene);
    rbempieza = (RadioButton) findViewById(R.id.rbEmpieza);
    btnbuscar = (Button) findViewById(R.id.btnBuscarArt);
    btnCancelar = (Button) findViewById(R.id.btnCancelarLP);
    btnVer = (Button) findViewById(R.id.btnVer);
    // Ver starts hidden because the search panel starts visible; Oculta keeps exactly one of the
    // two on screen.
    btnVer.setVisibility(View.GONE);
    btnFiltros = (Button) findViewById(R.id.button1);
    if (plLinOfe) {
      btnFiltros.setVisibility(View.GONE);
    }
    spBusArt = (Spinner) findViewById(R.id.spBusArt);
    spEstadoCli = (Spinner) findViewById(R.id.spEstado);
    btDes = (Button) findViewById(R.id.btDes);
    btCod = (Button) findViewById(R.id.btCod);
    btFam = (Button) findViewById(R.id.btFam);
    RG = (RadioGroup) findViewById(R.id.radioGroup1);
    rbnegociados = (RadioButton) findViewById(R.id.RbNegociados);

    //Si tenemos tablas NEGOCIADOS, las mostramos
    if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
      // Example: piTabNego 0 with piTabDestaNeg 2 hides the button, while piTabNego 0 with
      // piTabDestaNeg 1 shows it.
      rbnegociados.setVisibility(View.GONE);
    } else {
      rbnegociados.setVisibility(View.VISIBLE);
      rbnegociados.setChecked(true);
    }

    //Establecer el spinner de los ORDENES
    ArrOrden.addAll(Arrays.asList(Orden));
    // The labels are copied into ArrOrden so the adapter has its own list; getPosition below looks
    // the labels up in it.
    OrdenAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrOrden);
    OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spBusArt.setAdapter(OrdenAdapter);

    //Establecer el spinner de los estados
    ArrEstado.addAll(Arrays.asList(Estado));
    EstadoAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrEstado);
    EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spEstadoCli.setAdapter(EstadoAdapter);
    // For this licence code the status spinner starts at index 1, Activos, so status-filtered
    // queries begin with active articles only.
    if (FrmStart.cshLicencia.equals("BUR")){
      spEstadoCli.setSelection(1);
    }

    //Por defecto los artículos de ofertas no tienen el filtro marcado.
    btnFiltroOFE = (Button) findViewById(R.id.btnfiltro);

    // The padlock button is hidden either way. Outside an offer line the filter is off; for an
    // offer line it takes its starting value from pcFiltroOFe.
    if (!plLinOfe) {
      plSiFiltro = false;
      btnFiltroOFE.setVisibility(View.GONE);
    } else {
      btnFiltroOFE.setVisibility(View.GONE);
      if (pcFiltroOFe.trim().equals("2")) {
        plSiFiltro = true;
      } else {
        plSiFiltro = false;
      }
    }

    // Toggles the padlock image and plSiFiltro, then reruns the current search so that the pcClave
    // category filters are added or dropped.
    btnFiltroOFE.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (plSiFiltro) {
          btnFiltroOFE.setBackgroundResource(R.drawable.candado_abierto);
          plSiFiltro = false;
        } else {
          btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
          plSiFiltro = true;
        }

        plEdittext = false;

        if (plShRecordar) {
          guardarRecordar(etbusqueda.getText().toString());
        }

        // Dispatch shared by every search trigger. Stock mode uses the P queries, and otherwise
        // the plain queries or their Fab variants when piFabricante is not -1. Any negotiated
        // setup, meaning piTabNego nonzero or piTabDestaNeg 1, goes to Negociados instead.
        // Example: contains mode, no stock, piTabNego 0, piTabDestaNeg 0 and piFabricante 5 lead
        // to consultaContieneFab.
        if (rbcontiene.isChecked()) {
          if (plExi) {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
            } else {
              Negociados(plExi, true, false);
            }
          } else {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              if (piFabricante == -1) {
                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
              }else{
                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
              }
            } else {
              Negociados(plExi, true, false);
            }
          }
        } else {
          if (rbempieza.isChecked()) {
            if (plExi) {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
              } else {
                Negociados(plExi, false, true);
              }
            } else {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                if (piFabricante == -1) {
                  consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                }else{
                  consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                }
              } else {
                Negociados(plExi, false, true);
              }
            }
          }
        }

        //ESCONDER EL TECLADO
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
      }
    });
    ////////////////////////////////////////////////////////////////////////

    leerShared(); //Traemos los datos del Share

    //Actualizar el radiobutton de tipo busqueda
    if (plShComienza) {
      // These setChecked calls run before RG gets its listener in eventosEDIT, so they set the
      // mode without searching.
      rbempieza.setChecked(true);
    } else {
      rbcontiene.setChecked(true);
    }

    //Actualizamos la variable de descripcion mostrada
    if (plShResum) {
      // The column chosen here is the one every query searches with LIKE; the summary column is
      // used when the short display is on.
      cbusqueda = "fcArtRes";
    } else {
      cbusqueda = "fcArtDes";
    }

    ///////////////////RECORDAR  ////////////////////////////
    if (plShRecordar) {
      // leerRecordar fills pcRecordar from the "ultinom" preference. setText runs before the
      // TextWatcher is added, so restoring the text does not filter the list.
      leerRecordar();
      etbusqueda.setText(pcRecordar);
    }
    /////////////////////// Establecer el ORDEN  del spinner   ///////////////

    OrdenAdapter.getPosition("Descripcion");
    int iPos = 0;

    // The first flag set wins, in the order description, code, family. With none set, the spinner
    // stays at its first entry, Descripcion.
    if (plShDesArt) {
      //Buscar posicion del adapter
      iPos = OrdenAdapter.getPosition("Descripcion");
      spBusArt.setSelection(iPos);
    } else {
      if (plShCodArt) {
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Codigo");
        spBusArt.setSelection(iPos);
      } else {
        if (plShFam) {
          //Buscar posicion del adapter
          iPos = OrdenAdapter.getPosition("Familia");
          spBusArt.setSelection(iPos);
        }
      }
    }

    ///////////////CANCELAR /////////////////////////////////
    btnCancelar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // From an offer line, cancelling always returns RESULT_CANCELED and closes the screen;
        // otherwise Cancelar decides between clearing the box and leaving.
        if (plLinOfe) {
          view.clearFocus();
          if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
          setResult(RESULT_CANCELED);
          finish();
        } else {
          Cancelar();
        }
      }
    });
    //////////////////////////////////////////////////////////

    /////////////////////////////// BOTON VER  /////////////////////////////
    btnVer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Shows the search panel that a query collapsed and focuses the box; the focus listener
        // then asks for the keyboard.
        Oculta(false); //Mostrar
        etbusqueda.requestFocus(); //focus al cuadro de texto
      }
    });
    ///////////////////////////////////////////////////////////

    //////////////BOTON BUSCAR     //////////////////////////
    btnbuscar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same dispatch as the padlock handler. The text is saved first when remember mode is on,
        // so the preference keeps what was searched even if the query then fails.
        plEdittext = false;

        if (plShRecordar) {
          //Guardamos el texto a buscar
          guardarRecordar(etbusqueda.getText().toString());
        }

        if (rbcontiene.isChecked()) {
          if (plExi) {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
            } else {
              Negociados(plExi, true, false);
            }
          } else {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              if (piFabricante == -1) {
                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
              }else{
                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
              }
            } else {
              Negociados(plExi, true, false);
            }
          }
        } else {
          if (rbempieza.isChecked()) {
            if (plExi) {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
              } else {
                Negociados(plExi, false, true);
              }
            } else {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                if (piFabricante == -1) {
                  consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                }else{
                  consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                }
              } else {
                Negociados(plExi, false, true);
              }
            }
          }
        }

        //ESCONDER EL TECLADO
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null)
          mgr.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
      }
    });
    //////////////////////////////////////////

    btDes.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        OrdenAdapter.getPosition("Descripcion");
        int iPos = 0;
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Descripcion");
        spBusArt.setSelection(iPos);
      }
    });

    // Selects the Codigo entry of the order spinner; a change of position triggers a new search
    // through the spinner listener.
    btCod.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        OrdenAdapter.getPosition("Descripcion");
        int iPos = 0;
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Codigo");
        spBusArt.setSelection(iPos);
      }
    });

    // Selects the Familia entry of the order spinner; a change of position triggers a new search
    // through the spinner listener.
    btFam.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        OrdenAdapter.getPosition("Descripcion");
        int iPos = 0;
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Familia");
        spBusArt.setSelection(iPos);
      }
    });

    ////////////////EVENTOS CUADRO DE TEXTO //////////////

    etbusqueda.addTextChangedListener(new TextWatcher() {

      // Filters in memory without touching the database. Each article of Lista_articuloPrime that
      // matches the text and the status spinner is copied into Lista_articulo2, which is then
      // sorted and shown.
      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        // Raw length, spaces included. It bounds the description tests below, so substring(0,
        // textlength) cannot run past the end of a description.
        textlength = etbusqueda.getText().length();
        Lista_articulo2.clear();
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        // The spinner label becomes the key that setOr stores on each matching article; Codigo
        // becomes lowercase "codigo", the same label the queries store in pcOrden.
        String Orden = spBusArt.getSelectedItem().toString();
        String cOrden = "Codigo";

        if (Orden.equals("Descripcion")) {
          cOrden = "Descripcion";
        }
        if (Orden.equals("Codigo")) {
          cOrden = "codigo";
        }
        if (Orden.equals("Familia")) {
          cOrden = "Familia";
        }

        ///////////////////////////////
        if (rbcontiene.isChecked()) {

          // Contains mode. Articles whose description is shorter than the typed text are skipped
          // outright.
          for (int i = 0; i < Lista_articuloPrime.size(); i++) {

            if (textlength <= Lista_articuloPrime.get(i).getDes().length()) {
              // A leading * switches to the summary: every * is removed and the rest must begin
              // the summary, ignoring case. Example: "*tor" keeps an article whose summary is
              // "Tornillo".
              if (etbusqueda.getText().toString().startsWith("*")) {
                String cDesRes = etbusqueda.getText().toString();
                cDesRes = cDesRes.replace("*", "");

                if (Lista_articuloPrime
                    .get(i)
                    .getRes()
                    .toLowerCase()
                    .startsWith(cDesRes.toLowerCase())) {
                  // The key is set before the status test, so it also changes articles that the
                  // status then rejects, since they are the same objects held in the Prime list.
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              } else {
                // Without *, the trimmed, lowercased text must occur anywhere in the description.
                // Example: " tor" becomes "tor" and matches "Motor".
                if (Lista_articuloPrime.get(i).getDes().toLowerCase().contains(etbusqueda.getText().toString().toLowerCase().trim())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        } else {

          //If Empieza
          for (int i = 0; i < Lista_articuloPrime.size(); i++) {

            // Starts-with mode. The length guard uses the trimmed description because the test
            // below cuts that trimmed string.
            if (textlength <= Lista_articuloPrime.get(i).getDes().trim().length()) {
              // The * prefix works here exactly as in contains mode, matching the start of the
              // summary.
              if (etbusqueda.getText().toString().startsWith("*")) {
                String cDesRes = etbusqueda.getText().toString();
                cDesRes = cDesRes.replace("*", "");

                if (Lista_articuloPrime
                    .get(i)
                    .getRes()
                    .toLowerCase()
                    .startsWith(cDesRes.toLowerCase())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              } else {
                // Cuts the first textlength characters of the trimmed description and looks for
                // the text inside them. Example: "tor" (3) against "Tornillo" cuts "tor" and
                // matches, while against "Motor" it cuts "mot" and fails.
                if (Lista_articuloPrime
                    .get(i)
                    .getDes()
                    .trim()
                    .substring(0, textlength)
                    .toLowerCase()
                    .contains(etbusqueda.getText().toString().toLowerCase().trim())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              }
            }

          }
        }

        // Sorting uses Articulo's natural ordering, with the key just stored by setOr.
        Collections.sort(Lista_articulo2);
        //ADAPTADOR
        listviewnew();


      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
      }
    });

    // Both flags are assigned here, before eventosEDIT registers the spinner listeners, so their
    // first callback compares a false value instead of unboxing null.
    lspinner = false;
    lspinnerEs = false;
    // Registers focus, Enter, both spinners, the radio group and the filters button; everything
    // set on those views before this call ran without listeners.
    eventosEDIT();

    // AbrirBD must come before CargaGestores, whose managers wrap db. The && runs CargaAgente only
    // after CargaGenerales succeeded, because the agent code comes from oGeneral.
    AbrirBD();
    CargaGestores(); //Cargamos los gestores de base de datos
    if (CargaGenerales() && CargaAgente()) { //Cargamos las variables Generales y del agente
      // A '1' at index 31 of the agent's VAR string turns on plExiAviso, which every adapter
      // receives; the string must be at least 32 characters long.
      if (oAgente.getVAR().substring(31, 32).trim().equals("1")) {
        plExiAviso = true;
      }
    }

    //Con previsiones de ofertas se lanza la busqueda directamente
    if (piTipoPrE == 12) {
      // With piTipoPrE 12 the screen behaves as an offer line in stock mode and searches at once
      // through the Buscar handler; PrimeraCarga below then searches again.
      plLinOfe = true;
      plExi = true;
      btnbuscar.performClick();
    }

    // TestExistencias can turn stock mode off when ARTIDAT is empty, before the first load chooses
    // which query family to use.
    if ((plExi) && (piTipoPrE != 12)) {
      TestExistencias();
    }

    // A manufacturer filter, or a preset article code, triggers an extra contains query here ahead
    // of PrimeraCarga, which then resets Lista_articuloPrime and loads again.
    if (piFabricante != -1){
      consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
    }else {
      // With a preset article code the contains query keeps only that article's rows, one per
      // presentation.
      if (!pcArtiPress.trim().equals("")) {
        plEdittext = false;
        if (piFabricante == -1) {
          consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
        } else {
          consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
        }
      }
    }

    //Cargamos la lista de articulos
    PrimeraCarga();

    // Focusing the box fires its focus listener, which posts a request to show the keyboard.
    etbusqueda.requestFocus();
  }

	/**
	 * 
	 * *************************************************************************
	 * Crea el listview
	 * 
	 */

	private void listviewnew() {

		// creamos un objeto personalizado ArtListAdapter
		adapter = new ArtListAdapter(this, Lista_articulo2, plExiAviso);

		// Only binds the filter results. The item click listener set by the last query stays on
		// lvArt and reads the picked row from this new adapter.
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
		// Any row in ARTIDAT counts as stock data, and the selected columns are not read. A failed
		// query, such as a missing table, counts as no data.
		Cursor rdr = null;
		String cQuery;

		boolean lHay = false;

		try {
			cQuery = "SELECT fdDATCan, fdDATPreU, fdDATPreC FROM ArtiDAT ";
			rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {

				lHay = true;
			}
			rdr.close();

		} catch (Exception e) {

			lHay = false;
		}

		// plExi is overwritten, so stock mode stays on only when ARTIDAT holds at least one row.
		plExi = lHay;
	}

	/*
	 * *****************************************************************************
	 * Salida completa de esta ventana
	 */
	private void Salida() {
		// Hides the keyboard from the focused view, closes db and the helper, and finishes; an
		// exception on the way still ends in finish().
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				view.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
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
			// hasFocus is not checked, so the request is posted both when the box gains focus and
			// when it loses it; posting runs it after the focus change has been handled.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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
			// Searches on the release of Enter only. Returning false lets the key event continue
			// to the text box's own handling.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				plEdittext = false;

				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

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

					// Si está abierto el teclado, lo cierra
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(etbusqueda
							.getWindowToken(), 0);

				}
				return false;
			}

		});

		/*
		 * ****************************** Spinner ***********************
		 */

		spBusArt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The first callback after setup is skipped while lspinner is false. After that, every
			// change of order reruns the search with the same dispatch, so the new ORDER BY
			// applies.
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

				// Set after the check, so only the very first callback is ignored.
				lspinner = true; // es para que no pase con  el primer evento

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		
		/*
		 * ****************************** Spinner ********estados*******************
		 */

		spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Status spinner: the same skip-first rule through lspinnerEs, then every change
			// reruns the search so the status clause is rebuilt.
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

				// Set after the check, so only the first status callback is skipped.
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
			// Runs whenever the checked button changes. It needs no first-event guard because it
			// is registered after onCreate has set the buttons.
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
			// Opens the catalog in filter mode.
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
		// Creates the helper and opens a writable database. On failure it shows the exception
		// text, returns false and leaves db unset.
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

		try {

			// Flags the catalog as opened, then commits siCata false and filtros true to the
			// "parametros" preferences before starting it, so FrmCatalogo reads those values
			// already stored.
			plCata = true;

			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

			// siCata a false para el catálogo, filtros a true para los filtros
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", true)
					.commit();

			// ------------------------------------------------------------------------

			Intent in = new Intent(this, FrmCatalogo.class);
			Bundle bundle = new Bundle();

			// Both extras are set to 1: CODIGO and filtro.
			bundle.putInt("CODIGO", 1);

			// Filtros
			bundle.putInt("filtro", 1);

            in.putExtras(bundle);
			// Started for a result with request code icodResp, which is 1.
			startActivityForResult(in, icodResp);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

    /**
     * Manufacturer variant of the contains search. It runs select * on Articulos with the text
     * bound as LIKE parameters, always restricted to fiArtFab = piFabricante, and fills
     * Lista_articulo. It adds no supplier, class or pcClave filters, keeps every row whatever
     * pcArtiPress holds, leaves the image empty and does not collapse the search panel.
     */
    public void consultaContieneFab(String cClienSpecial,String cCampoBus,String cNego){
        //Cargadmos en la lista todos los items que coincida con el filtro
        String Orden;
        String cCodigo,cDescrip,cRes,cTipoart,cImag = "";
        int iPress,iSituacion;
        float dTarifa;
        String cEstadoArt="";
        // cNego is the negotiated-table join that Negociados builds for one level, placed after
        // ARTICULOS as given; the other callers pass "".
        String cEstadosp=spEstadoCli.getSelectedItem().toString().trim();
        Orden=spBusArt.getSelectedItem().toString();
        // The two bound values are the lowercase and uppercase forms of the text wrapped in %:
        // "tor" gives "%tor%" and "%TOR%", matched to the two ? in that order.
        try{
            // Texto de busqueda pasado como parametros de la consulta
            String[] aBusqueda=new String[]{"%"+cClienSpecial.toLowerCase()+"%","%"+cClienSpecial.toUpperCase()+"%"};
            // With no text there is no WHERE yet, so the status clause opens one; with text it
            // follows the LIKE group with And.
            if (cClienSpecial.equals("")){
                if ( cEstadosp.trim().equals("Todos") ){
                    cEstadoArt="";
                } else {
                    if ( cEstadosp.trim().equals("Activos") ){
                        cEstadoArt=" Where ARTICULOS.fiArtSituacion = '1'";
                    } else {
                        if ( cEstadosp.trim().equals("Inactivos") ){

                            cEstadoArt=" Where ARTICULOS.fiArtSituacion = '0'";
                        }
                    }
                }
            } else {
                if ( cEstadosp.trim().equals("Todos") ){
                    cEstadoArt="";
                } else {
                    if ( cEstadosp.trim().equals("Activos") ){
                        cEstadoArt=" And ARTICULOS.fiArtSituacion = '1'";
                    } else {
                        if ( cEstadosp.trim().equals("Inactivos") ){
                            cEstadoArt=" And ARTICULOS.fiArtSituacion = '0'";
                        }
                    }
                }
            }
            // The manufacturer clause comes last and opens the WHERE only when there is neither
            // text nor a status clause. Example: empty text, Activos and manufacturer 5 give "
            // Where ARTICULOS.fiArtSituacion = '1' AND ARTICULOS.fiArtFab = 5".
            if ( cClienSpecial.equals("") && cEstadoArt.trim().equals("") ){
                cEstadoArt+=" where ARTICULOS.fiArtFab = "+piFabricante;
            } else {
                cEstadoArt+=" AND ARTICULOS.fiArtFab = "+piFabricante;
            }
        if(Orden.equals("Descripcion")){
            pcOrden="Descripcion";
            // With empty text no parameters are bound, so rawQuery gets null; with text it gets
            // aBusqueda.
            if(cClienSpecial.equals("")){
                cQuery="select * from Articulos "+cNego+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                crART=db.rawQuery(cQuery,null);
            }else{
                cQuery="select *" +
                        " from Articulos "+cNego+" where ( "+
                        "(LOWER(ARTICULOS."+cCampoBus+") like ?) or "+
                        "(UPPER(ARTICULOS."+cCampoBus+") like ?) "+
                        ")"+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese " +
                        "order by ARTICULOS.fcArtDes ASC";
                crART=db.rawQuery(cQuery,aBusqueda);
            }
        }else if(Orden.equals("Codigo")){
            pcOrden="codigo";
            if(cClienSpecial.equals("")){
                cQuery="select * from Articulos "+cNego+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                crART=db.rawQuery(cQuery,null);
            }else {
                cQuery="select *" +
                        " from Articulos "+cNego+" where ( "+
                        "(LOWER(ARTICULOS."+cCampoBus+") like ?) or "+
                        "(UPPER(ARTICULOS."+cCampoBus+") like ?) "+
                        ")"+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese " +
                        "order by ARTICULOS.fcArtCodigo ASC";
                crART=db.rawQuery(cQuery,aBusqueda);
            }
        }else if(Orden.equals("Familia")){
            pcOrden="Familia";
            if(cClienSpecial.equals("")){
                // With empty text, Familia order sorts by the summary column; with text it sorts
                // by family and subfamily numbers.
                cQuery="select * from Articulos "+cNego+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                crART=db.rawQuery(cQuery,null);
            }else {
                cQuery="select *" +
                        " from Articulos "+cNego+" where ( "+
                        "(LOWER(ARTICULOS."+cCampoBus+") like ?) or "+
                        "(UPPER(ARTICULOS."+cCampoBus+") like ?) "+
                        ") "+cEstadoArt+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese " +
                        "order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                crART=db.rawQuery(cQuery,aBusqueda);
            }
        }
            // Left as it is while Negociados collects several levels into the list.
            if(!plNegociados){
                Lista_articulo.clear();
            }
        try{
            // Walks every row until moveToNext fails, building one Articulo per row with an empty
            // image and empty stock text.
            if(crART.moveToFirst()){ //si hay articulos
                //hay al menos un articulo
                boolean lsegir=true;
                while(lsegir){
                    cCodigo=crART.getString(crART.getColumnIndex("fcArtCodigo"));
                    iPress=crART.getInt(crART.getColumnIndex("fiArtPrese"));
                    cDescrip=crART.getString(crART.getColumnIndex("fcArtDes"));
                    cRes=crART.getString(crART.getColumnIndex("fcArtRes"));
                    cTipoart=crART.getString(crART.getColumnIndex("fcArtTipArt"));
                    iSituacion=crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                    dTarifa=crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                    cImag="";
                    oArticulo = new Articulo(cCodigo,iPress,cDescrip,cRes,cImag,cTipoart,"",plSimple,pcOrden,iSituacion,dTarifa);
                    Lista_articulo.add(oArticulo);
                    if (plPrimera){
                        Lista_articuloPrime.add(oArticulo);
                    }
                    if (!crART.moveToNext()){
                        lsegir=false;
                    }
                }
            }
            crART.close();
            // The cursor order is kept unless a negotiated setup is active; then rows from several
            // levels are merged, and the list is re-sorted with Articulo's natural ordering.
            if (piTabNego!=0 || piTabDestaNeg==1){
                Collections.sort(Lista_articulo);
            }
            adapter = new ArtListAdapter(this,Lista_articulo,plExiAviso);
            //Relacion
            lvArt.setAdapter(adapter);
            //Listener para seleccion item
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                // Result contract shared by all queries. From an offer line the caller gets
                // NewCod, prese and descripcion; otherwise it gets codigo, prese, descripcion and
                // res, and then the screen finishes.
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                    ArtListAdapter adapArt = (ArtListAdapter)parent.getAdapter();
                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    if (plShRecordar){ //si searchview para recordar nos pide que guardemos el patron de busqueda
                        guardarRecordar(etbusqueda.getText().toString());
                    }
                    view.clearFocus();
                    //Ocultamos el teclado con el view que recibimos
                    if (view!=null){
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod",  codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(RESULT_OK,data);
                        finish(); //cerramos el consultar articulos
                    } else {
                        //Pasamos el codigo a la activity que nos llamar
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        setResult(RESULT_OK,data);
                        finish();
                    }
                }
            });
            // Cleared only after a successful first load, so later queries no longer add to
            // Lista_articuloPrime.
            plPrimera=false;
        }catch(Exception e){
            Aviso("Error al cargar articulos");
            finish();plPrimera=false;
        }
    }
        catch(Exception e){
        Aviso("Error al cargar articulos");
        finish();
        plPrimera=false;
    }
}

    /**
     * Contains search without a manufacturer. It builds one SQL string from the text, the status
     * spinner, the offer-line filters read from pcClave, and the supplier and negotiated joins,
     * runs it, and rebuilds Lista_articulo and the list view.
     */
    public void consultaContiene(String text, String busqueda, String cNego)
    {
        //Declaraciones:
        String cFiltro, cEstadosp, cClaA, cQClase, cNE, cTabNeg, cEstadoArt, Orden;

        cFiltro = "";
        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        Orden = spBusArt.getSelectedItem().toString();
        cNE = "";
        cTabNeg = "";
        cEstadoArt = "";
        cQClase = "";

        // Texto de busqueda con las comillas simples escapadas para la sentencia SQL
        String cTextoSql = text.replace("'", "''");

        try
        {
            if (!plEdittext)
            {
                // Si el edittext no esta activo se oculta:
                Oculta(true);
            }

            // -------------------------------------------------------------
            // Consulta si el edittext esta vacio busca todos los articulos
            // -------------------------------------------------------------

            if (text.equals(""))
            {
                // For an offer line with a key and the padlock closed, the first empty search
                // forces the status spinner to Activos and rereads it, so the clause below uses
                // the forced value.
                if (plLinOfe)
                {
                    if (!pcClave.trim().equals(""))
                    {
                        if (plSiFiltro)
                        {
                            if (!plModificado)
                            {
                                // El spinner de situacion pasa a la posicion 1, una sola vez
                                spEstadoCli.setSelection(1);

                                cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

                                plModificado = true;
                            }
                        }
                    }
                }

                // Empty text means no WHERE yet, so the status clause opens one; with text it is
                // added after the LIKE group.
                if (cEstadosp.trim().equals("Todos"))
                    cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos"))
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos"))
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
            }
            else
            {
                if (cEstadosp.trim().equals("Todos"))
                    cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos"))
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos"))
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
            }

            // Category filters come from fixed-width fields of pcClave, and StringToInteger turns
            // a blank or non-numeric field into 0, which adds nothing. Each nonzero field replaces
            // cFiltro, so only the last nonzero one among division, family, group, section,
            // manufacturer and brand is applied.
            if (plLinOfe)
            {
                if (!pcClave.trim().equals(""))
                {
                    if (plSiFiltro)
                    {
                        // Filtro por Divisiones, Familias, Subfamilas, Grupos, Secciones, Fabricantes y Marcas:

                        // ---------------------
                        // Division
                        // ---------------------
                        cFiltro = "";
                        // Example: characters 19 to 21 holding "007" give 7, which becomes " AND
                        // ARTICULOS.fiArtDiv = 7" when text or a status clause is already present,
                        // or " Where ARTICULOS.fiArtDiv = 7" when neither is.
                        int iDiv = StringToInteger(pcClave.substring(19, 22));
                        if (iDiv != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
                            else
                                cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
                        }

                        // ---------------------
                        // Familia
                        // ---------------------
                        int iFam = StringToInteger(pcClave.substring(22, 26));
                        if (iFam != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                            {
                                cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;

                                // ---------------------
                                // Subfamilia
                                // ---------------------
                                int iSubfam = StringToInteger(pcClave.substring(26, 29));
                                // A nonzero subfamily narrows the family clause; a subfamily
                                // without a family is ignored.
                                if (iSubfam != 0)
                                    cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                            }
                            else
                            {
                                cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;

                                // ---------------------
                                // Subfamilia
                                // ---------------------
                                int iSubfam = StringToInteger(pcClave.substring(26, 29));
                                if (iSubfam != 0)
                                    cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                            }
                        }

                        // ---------------------
                        // Grupo
                        // ---------------------
                        int iGru = StringToInteger(pcClave.substring(29, 32));
                        if (iGru != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
                            else
                                cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
                        }

                        // ---------------------
                        // Sección
                        // ---------------------
                        int iSecc = StringToInteger(pcClave.substring(32, 35));
                        if (iSecc != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
                            else
                                cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
                        }

                        // ---------------------
                        // Fabricante
                        // ---------------------
                        int iFab = StringToInteger(pcClave.substring(35, 38));
                        if (iFab != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
                            else
                                cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
                        }

                        // ---------------------
                        // Marca
                        // ---------------------
                        int iMar = StringToInteger(pcClave.substring(38, 41));
                        if (iMar != 0)
                        {
                            // No se ha realizado ninguna busqueda, se filtra:
                            if (text.equals("") && cEstadoArt.trim().equals(""))
                                cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
                            else
                                cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
                        }

                        // Clasificaciones:
                        cClaA = pcClave.substring(85, 90);

                        // A non-blank class code at 85 to 89 adds an inner join on VINCLASES, but
                        // only when piTipoPrE is nonzero. The article then needs an ART class
                        // link, for its own presentation or for presentation 1000, whose class
                        // starts with that code.
                        if (!cClaA.trim().equals("") && piTipoPrE != 0)
                        {
                            String cClaASql = cClaA.replace("'", "''");
                            cQClase =
                                    " INNER JOIN VINCLASES " +
                                            "ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas " +
                                            "or VINCLASES.fiVClaMas=1000) " +
                                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cClaASql.toLowerCase(Locale.getDefault()) + "%') or" +
                                            " (UPPER(VINCLASES.fcVClaClase) like '" + cClaASql.toUpperCase(Locale.getDefault()) + "%') )";
                        }
                    }
                }
            }

            // ---------------------
            // Proveedor/es article
            // ---------------------
            if (!pcProvNE.trim().equals(""))
                cNE = "INNER JOIN NEArticulos " +
                        "ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND " +
                        "ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND " +
                        "NEArticulos.fcNEArtProv = " +
                        "'" + pcProvNE.replace("'", "''") + "')) ";

            // ---------------------
            // Artículo en tabla negociado
            // ---------------------
            if ((piTabNego != 0) || (piTabDestaNeg == 1))
            {
                // cNego is used only with a negotiated setup; otherwise the caller's join is
                // dropped.
                cTabNeg = cNego;
            }

            // All three orders select the same columns. They left-join ARTIMG for the default
            // image, so articles without one are kept, and group by code and presentation, so each
            // pair appears once. The join order is class, image, supplier, negotiated, with the
            // WHERE after all of them.
            if (Orden.equals("Descripcion"))
            {
                pcOrden = "Descripcion";

                if (text.equals(""))
                {
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            " FROM ARTICULOS " +
                            cQClase +
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";

                }
                else
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            " FROM ARTICULOS " +
                            cQClase +
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";

                // No bound parameters: the text and every filter value are already inside the
                // string.
                crART = db.rawQuery(cQuery, null);

            }
            else if (Orden.equals("Codigo"))
            {
                pcOrden = "codigo";

                if (text.equals(""))
                {
                    cQuery =
                            "select distinct " +
                                    "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                                    "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                                    "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                                    " FROM ARTICULOS " + cQClase +
                                    " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                }
                else
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            " FROM ARTICULOS " + cQClase + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";

                crART = db.rawQuery(cQuery, null);

            }
            else if (Orden.equals("Familia"))
            {
                pcOrden = "Familia";

                // With empty text, Familia order sorts by the summary column; with text, by family
                // and then subfamily.
                if (text.equals(""))
                {
                    cQuery =
                            "select distinct " +
                                    "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                                    "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                                    "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                                    "FROM ARTICULOS " +
                                    cQClase +
                                    "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                }
                else
                    cQuery = "select distinct " +
                            "ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                            "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
                            "ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 " +
                            "FROM ARTICULOS " + cQClase + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like " + "'%" + cTextoSql.toUpperCase() + "%') ) " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";

                crART = db.rawQuery(cQuery, null);
            }

            // Borrar la lista anterior para volver a cargar la lista nueva
            if (!plNegociados)
                Lista_articulo.clear();

            // The do/while runs only after moveToFirst succeeded, so an empty result leaves the
            // list cleared and shows an empty adapter.
            if (crART.moveToFirst())
            {
                // Recorremos el cursor hasta que no haya más registros
                do
                {
                    boolean lOk = false;

                    // With a preset article code, rows of any other code are skipped, and only
                    // that code's presentations are listed.
                    if (!pcArtiPress.trim().equals(""))
                    {
                        if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim()))
                            lOk = true;
                    }
                    else
                        lOk = true;

                    if (lOk)
                    {
                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String Des;

                        if (pcProvNE.trim().equals(""))
                            Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        else
                            Des = crART.getString(crART.getColumnIndex("fcArtDes"));

                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));


                        // The stock text is empty because this query has no quantity column.
                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, "", plSimple, pcOrden, iSituacion, dTarifa);

                        Lista_articulo.add(oArticulo);

                        if (plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }
                }
                while (crART.moveToNext());
            }

            crART.close();

            // Con tabla de negociados se ordena la lista:
            if ((piTabNego != 0) || (piTabDestaNeg == 1))
            {
                // Ordenar la lista de los articulos negociados:
                Collections.sort(Lista_articulo);
            }

            // The adapter is rebuilt over the whole list, so the view shows only this query's
            // results, or the accumulated ones during Negociados.
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);

            // Al seleccionar un articulo, se devuelven sus datos
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                         {
                                             // Each query sets this listener again, replacing the
                                             // previous one; the picked row is read back from the
                                             // adapter bound at click time.
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                             {


                                                 ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
                                                 String codigo = adapArt.getCodigo(position);
                                                 String Descripcion = adapArt.getDescripcion(position);
                                                 int Presentacion = adapArt.getPress(position);
                                                 String Res = adapArt.getRes(position);


                                                 // Si esta activo recordar, se guarda el texto de busqueda
                                                 if (plShRecordar)
                                                     guardarRecordar(etbusqueda.getText().toString());

                                                 view.clearFocus();

                                                 if (view != null)
                                                 {
                                                     InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                     imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                 }

                                                 if (plLinOfe)
                                                 {
                                                     Intent data = new Intent();

                                                     data.putExtra("NewCod", codigo);
                                                     data.putExtra("prese", Presentacion);
                                                     data.putExtra("descripcion", Descripcion);

                                                     setResult(RESULT_OK, data);
                                                     finish();
                                                 }
                                                 else
                                                 {
                                                     // Devolver los datos del articulo
                                                     Intent data = new Intent();

                                                     data.putExtra("codigo", codigo);
                                                     data.putExtra("prese", Presentacion);
                                                     data.putExtra("descripcion", Descripcion);
                                                     data.putExtra("res", Res);

                                                     setResult(RESULT_OK, data);
                                                     finish();
                                                 }
                                             }
                                         }
            );

            // Later queries no longer add to Lista_articuloPrime.
            plPrimera = false;
        }
        catch (Exception e)
        {
            // Any failure shows the error dialog and finishes the screen.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }

    /**
     * Manufacturer variant of starts-with. It runs a plain select * with the text embedded as a
     * prefix pattern, the status clause and the fiArtFab filter, keeps every row, adds no
     * supplier, class or key filters, and sets no image.
     */
    public void consultaEmpiezaFab(String text, String busqueda, String cNego) {
        String Descripcion, Familia, Imagen, tipoart, Codigo;
        String Orden;
        String Res;
        String cFiltro = "";
        int prese;
        int iSituacion;
        boolean lOk;
        float dTarifa;


        Orden = spBusArt.getSelectedItem().toString();
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        String cEstadoArt="";

        try {
            // Texto de busqueda con comillas escapadas para el literal SQL
            String cTexto = text.replace("'", "''");

            // With empty text the status clause opens the WHERE; with text it is added after the
            // LIKE group.
            if (text.equals("")) {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt="";
                }else if (cEstadosp.trim().equals("Activos")){
                    cEstadoArt= " Where ARTICULOS.fiArtSituacion = '1'";
                }else if (cEstadosp.trim().equals("Inactivos")){
                    cEstadoArt= " Where ARTICULOS.fiArtSituacion = '0'";
                }
            } else {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt="";
                }else if (cEstadosp.trim().equals("Activos")){
                    cEstadoArt= " And ARTICULOS.fiArtSituacion = '1'";
                }else if (cEstadosp.trim().equals("Inactivos")){
                    cEstadoArt= " And ARTICULOS.fiArtSituacion = '0'";
                }
            }



            //Fabricante
            if (piFabricante != -1) {
                // Same WHERE or AND choice as the status clause; with piFabricante -1 no
                // manufacturer clause is added.
                if (text.equals("") && cEstadoArt.trim().equals("")) {
                    cFiltro = " where ARTICULOS.fiArtFab = " + piFabricante;
                } else {
                    cFiltro = " AND ARTICULOS.fiArtFab = " + piFabricante;
                }
            }

            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese "+
                            "order by ARTICULOS.fcArtDes";

                } else {
                    // Prefix pattern on the lowercase and uppercase column: "tor" gives like
                    // 'tor%' or like 'TOR%'.
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like '"
                            + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + cTexto.toUpperCase() + "%') )"+cEstadoArt+cFiltro+" group by "+
                            "ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                }
                crART = db.rawQuery(cQuery, null);

            }else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese "+
                            "order by ARTICULOS.fcArtCodigo ASC";
                } else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like '"
                            + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + cTexto.toUpperCase() + "%') )"+cEstadoArt+cFiltro+" group by "+
                            "ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }else if (Orden.equals("Familia")) {
                pcOrden="Familia";
                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese "+
                            "order by ARTICULOS.fcArtRes ASC";
                }else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like '"
                            + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '" + cTexto.toUpperCase() + "%') )"+cEstadoArt+cFiltro+" group by "+
                            "ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }

            // Kept while Negociados collects its levels; otherwise the previous results are
            // dropped.
            if (!plNegociados){
                Lista_articulo.clear();
            }


            //Recorre el cursor con los articulos
            if (crART.moveToFirst()) {
                do {
                    // Every row is accepted here; there is no check against pcArtiPress.
                    lOk = true;
                    if (lOk) {
                        Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        Descripcion = crART.getString(crART.getColumnIndex("fcArtDes"));
                        Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                        Imagen = "";
                        Familia = "";

                        // Family and image are passed as empty strings and the stock text as null.
                        oArticulo = new Articulo(Codigo, prese, Descripcion, Res, Imagen, tipoart, Familia, plSimple, pcOrden,iSituacion,dTarifa);
                        Lista_articulo.add(oArticulo);
                        if (plPrimera){
                            Lista_articuloPrime.add(oArticulo);
                        }
                    }
                } while (crART.moveToNext());
            }
            crART.close();
            if (piTabNego != 0 || piTabDestaNeg == 1) {
                Collections.sort(Lista_articulo);
            }
            // The list is sorted only with a negotiated setup, then rebound to the view.
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Same result extras as the other queries: NewCod for an offer line, codigo and
                // res otherwise.
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) l.getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);


                    if (plShRecordar){
                        guardarRecordar(etbusqueda.getText().toString());
                    }
                    v.clearFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }


                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);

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

            // Later queries no longer add to the Prime list.
            plPrimera = false;

        } catch (Exception e) {
            // A failure shows the error dialog and finishes the screen.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }

        /*
         * Builds the article query from the search text, the selected order, the status
         * spinner and the filter codes held in pcClave, then loads the results into the list.
         */
        public void consultaEmpieza(String text, String busqueda, String cNego){

        // Starts-with search without a manufacturer: the same clauses as consultaContiene, with a
        // 'text%' pattern instead of '%text%'.
        String cEstadosp,cNE,cTabNeg,cFiltro,cEstadoArt,cQClase, Orden;
        cFiltro ="";
        Orden = spBusArt.getSelectedItem().toString();

        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        cNE = "";
        cTabNeg = "";
        cEstadoArt="";
        cQClase = "";

        try{

                // Collapses the search panel while plEdittext is false, which every trigger here
                // ensures.
                if (!plEdittext)
                    Oculta(true);

                // Search text with its quotes escaped for the SQL literal
                String cTextoSql = text.replace("'", "''");

                if (text.equals("")){
                    // For an offer line with the padlock closed, the first empty search forces
                    // Activos once, as in consultaContiene.
                    if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado){
                        spEstadoCli.setSelection(1);
                        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                        plModificado = true;
                    }
                    if (cEstadosp.trim().equals("Todos")){
                        cEstadoArt="";
                    }else if (cEstadosp.trim().equals("Activos")){
                        cEstadoArt=" Where ARTICULOS.fiArtSituacion = '1'";
                    }else if (cEstadosp.trim().equals("Inactivos")){
                        cEstadoArt=" Where ARTICULOS.fiArtSituacion = '0'";
                    }
                }else{
                    if (cEstadosp.trim().equals("Todos")){
                        cEstadoArt="";
                    }else if (cEstadosp.trim().equals("Activos")){
                        cEstadoArt=" And ARTICULOS.fiArtSituacion = '1'";
                    }else if (cEstadosp.trim().equals("Inactivos")){
                        cEstadoArt=" And ARTICULOS.fiArtSituacion = '0'";
                    }
                }

                // Same pcClave field layout as consultaContiene, and the same rule that each
                // nonzero field replaces the previous filter.
                if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro){
                    cFiltro = "";
                    String cCodigo;
                    cCodigo = pcClave.substring(19,22);
                    int iDiv = StringToInteger(cCodigo);
                    if (! (iDiv == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
                        }
                    }
                    cCodigo = pcClave.substring(22,26);
                    int iFam = StringToInteger(cCodigo);
                    if (! (iFam == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
                       
		                    cCodigo = pcClave.substring(26,29);
		                    int iSubfam = StringToInteger(cCodigo);
		                    if (! (iSubfam == 0)){
		                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
		                    }
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
                       
		                    cCodigo = pcClave.substring(26,29);
		                    int iSubfam = StringToInteger(cCodigo);
		                    if (! (iSubfam == 0)){
		                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
		                    }
                        }
                    }
                    cCodigo = pcClave.substring(29,32);
                    int iGru = StringToInteger(cCodigo);
                    if (! (iGru == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
                        }
                    }
                    cCodigo = pcClave.substring(32,35);
                    int iSecc = StringToInteger(cCodigo);
                    if (! (iSecc == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
                        }
                    }
                    cCodigo = pcClave.substring(35,38);
                    int iFab = StringToInteger(cCodigo);
                    if (! (iFab == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
                        }
                    }
                    cCodigo = pcClave.substring(38,41);
                    int iMar = StringToInteger(cCodigo);
                    if (! (iMar == 0)){
                        if (text.equals("") && cEstadoArt.trim().equals("")){
                            cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
                        }else{
                            cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
                        }
                    }
                    cCodigo = pcClave.substring(85,90);
                    //Para presentaciones distintas debemos realizar un join con la tabla de Vinclases
                    if (!cCodigo.trim().equals("") && !(piTipoPrE == 0)){
                        // Here the quotes are doubled after the case change; the result is the
                        // same because quote characters have no case.
                        cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo "
                                //Con Presentaciones del ENLACE DE ARTICULOS
                                + " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) "
                                + " and (VINCLASES.fcVClaTipo = 'ART') "
                                + " and ( "
                                + "(LOWER(VINCLASES.fcVClaClase) like '" + cCodigo.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') "
                                + "or (UPPER(VINCLASES.fcVClaClase) like '" + cCodigo.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') "
                                + ")";
                    }
                }
                if (!pcProvNE.trim().equals(""))
                    cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '" + pcProvNE.replace("'", "''") + "')) ";

                // The negotiated join passed by Negociados is used only with a negotiated setup.
                if (piTabNego != 0 || piTabDestaNeg == 1){
                    cTabNeg = cNego;
                }

                // Join order and grouping are the same as in consultaContiene; only the LIKE
                // pattern differs.
                if (Orden.equals("Descripcion")){
                    pcOrden ="Descripcion";
                    if (text.equals("")){
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                                + " from ARTICULOS "
                                + cQClase
                                + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                                + cNE + cTabNeg
                                + cEstadoArt
                                + cFiltro
                                + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
                    }else{
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                                + " from ARTICULOS "
                                + cQClase
                                + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                                + cNE + cTabNeg
                                + " where ( "
                                + "(LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') "
                                + "or (UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') "
                                + ")"
                                + cEstadoArt
                                + cFiltro
                                + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    }

                    crART = db.rawQuery(cQuery, null);
                }else if(Orden.equals("Codigo")){
                    pcOrden ="codigo";
                    if (text.equals("")){
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    }else{
                        // This statement has no distinct, but the group by still yields one row
                        // per code and presentation.
                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + " where ( "
                        + "(LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') "
                        + "or (UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') "
                        + ")"
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    }
                    
                    crART = db.rawQuery(cQuery, null);
                }else if(Orden.equals("Familia")){
                    pcOrden ="Familia";
                    if (text.equals("")){
                        // With empty search text, Familia ordering sorts by the summary.
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                    }else{
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                        + " from ARTICULOS "
                        + cQClase
                        + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                        + cNE + cTabNeg
                        + " where ( "
                        + "(LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') "
                        + "or (UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') "
                        + ")"
                        + cEstadoArt
                        + cFiltro
                        + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC"
                        ;
                    }

                    crART = db.rawQuery(cQuery, null);
                }

		// Kept while Negociados collects its levels; otherwise the previous results are cleared.
		if (!plNegociados) Lista_articulo.clear();

		if(crART.moveToFirst()){
                    do {
                        boolean lOk = false;
                        
                        // With a preset article code, only rows of that code are kept.
                        if (!pcArtiPress.trim().equals("")){
                            if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
                                lOk = true;
                            }
                        }else{
                            lOk = true;
                        }
            
                        if (lOk){
                            String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                            int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                            String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                            String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                            String imagen= crART.getString(crART.getColumnIndex("fcArtImgFich"));
                            String tipoart= crART.getString(crART.getColumnIndex("fcArtTipArt"));
                            int iSituacion= crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                            float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                            
                            // The stock text is empty because this query has no quantity column.
                            oArticulo = new Articulo(Codigo,Prese,Des,Res,imagen, tipoart,"",plSimple,pcOrden,iSituacion,dTarifa);
                            
                            Lista_articulo.add(oArticulo);
                            //En la primera carga nos guardamos también los que vayan saliendo.
                            if (plPrimera)
                                Lista_articuloPrime.add(oArticulo);
                        }
                    } while(crART.moveToNext());
                }

                crART.close();

                if (piTabNego != 0 || piTabDestaNeg == 1)
                    Collections.sort(Lista_articulo);

                // The list is rebuilt over the whole list, sorted first only with a negotiated
                // setup.
                adapter = new ArtListAdapter(FrmConArtVenta.this, Lista_articulo, plExiAviso);
                lvArt.setAdapter(adapter);

		lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Returns the picked row with the same extras as the other queries and
                    // finishes.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                        // Obtenemos el articulo de la lista en el que se hizo click
                        ArtListAdapter adapArt = (ArtListAdapter)parent.getAdapter();
                        String codigo = adapArt.getCodigo(position);
                        String Descripcion = adapArt.getDescripcion(position);
                        int Presentacion = adapArt.getPress(position);
                        String Res = adapArt.getRes(position);

                        if (plShRecordar){
                            guardarRecordar(etbusqueda.getText().toString());
                        }
                        view.clearFocus();
                        if( view != null ){
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        if (plLinOfe){
                            Intent data = new Intent();
                            data.putExtra("NewCod", codigo);
                            data.putExtra("prese", Presentacion);
                            data.putExtra("descripcion", Descripcion);
                            setResult(RESULT_OK, data);
                            finish();
                        }else{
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

            // Later queries no longer feed the Prime list.
            plPrimera = false;

        }catch(Exception e){
            // A failure shows the error dialog and finishes the screen.
            Aviso("Error al cargar articulos");
            FrmConArtVenta.this.finish();
            plPrimera = false;
        }
    }

    /**
     * Builds the article query from the search text, the selected filters and
     * the order, runs it, and fills the result list.
     */
    public void consultaPContiene(String text, String busqueda, String cNego){
        // Stock-mode contains search: the clauses of consultaContiene plus a quantity column and
        // its join.
        String cNE = "", cTabNeg = "",  cExi1 ="", cExi2 = "", cEstadosp, Orden, cEstadoArt = "",cFiltro = "", cQClase = "";
        cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        Orden = spBusArt.getSelectedItem().toString();

        try {
            // Collapses the search panel before querying.
            if (!plEdittext) {
                Oculta(true);
            }
            // With piTipoPrE 12 the quantity comes from TmpSelAs through an inner join, so only
            // articles listed there appear. Otherwise ARTIDAT is left-joined, so articles without
            // a stock row still appear.
            if (plExi) {
                if (piTipoPrE == 12) {
                    cExi1 = ",TmpSelAs.fdSelCan ";
                    cExi2 = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
                } else {
                    cExi1 = ",ARTIDAT.fdDATCan ";
                    cExi2 = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
                }
            }

            if (text.equals("")) {
                // An empty offer-line search with the padlock closed forces Activos only the first
                // time.
                if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    spEstadoCli.setSelection(1);
                    cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                    plModificado = true;
                }
                if (cEstadosp.trim().equals("Todos")) cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos")) cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos")) cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
            } else {
                if (cEstadosp.trim().equals("Todos")) cEstadoArt = "";
                else if (cEstadosp.trim().equals("Activos")) cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                else if (cEstadosp.trim().equals("Inactivos")) cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
            }
            // Same pcClave fields and replacement rule as consultaContiene.
            if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro) {
                cFiltro = "";
                int iDiv = StringToInteger(pcClave.substring(19, 22));
                if (iDiv != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
                    } else cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
                }
                int iFam = StringToInteger(pcClave.substring(22, 26));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
                        int iSubfam = StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam != 0) {
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    } else {
                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
                        int iSubfam = StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam != 0) {
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    }
                }
                int iGru = StringToInteger(pcClave.substring(29, 32));
                if (iGru != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
                    } else cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
                }
                int iSecc = StringToInteger(pcClave.substring(32, 35));
                if (iSecc != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
                    } else cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
                }
                int iFab = StringToInteger(pcClave.substring(35, 38));
                if (iFab != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
                    } else cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
                }
                int iMar = StringToInteger(pcClave.substring(38, 41));
                if (iMar != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
                    } else cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
                }

                // Quotes are doubled before the case change and the LIKE prefix is built from the
                // class code at 85 to 89.
                String cClaA = pcClave.substring(85, 90).replace("'", "''");
                if(!cClaA.trim().equals("") && piTipoPrE != 0){
                    cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cClaA.toLowerCase(Locale.getDefault()) + "%') " +
                            "or (UPPER(VINCLASES.fcVClaClase) like '" + cClaA.toUpperCase(Locale.getDefault()) + "%') )";
                }
            }
            if (!pcProvNE.trim().equals("")){
                cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '" + pcProvNE.replace("'", "''") + "')) ";
            }
            // The caller's negotiated join applies only with a negotiated setup.
            if((piTabNego != 0) || (piTabDestaNeg == 1)) cTabNeg = cNego;

            // Search text with its quotes doubled so it stays inside the SQL literal
            String cTexto = text.replace("'", "''");

            // cExi1 sits right after the fdArtTar1 column, so it starts with a comma, and cExi2
            // sits between the image join and the supplier join.
            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals("")){
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+ cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+" where ( (LOWER(ARTICULOS."+ busqueda + ") like '%" + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '%" + cTexto.toUpperCase() + "%') )" + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (text.equals("")){
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg+" where ( (LOWER(ARTICULOS."+ busqueda + ") like '%" + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '%" + cTexto.toUpperCase() + "%') )" + cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else{
                if (Orden.equals("Familia")) {
                    pcOrden = "Familia";
                    if (text.equals("")){
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+"from ARTICULOS "+cQClase+
                                " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +cExi2+cNE+cTabNeg+cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                        crART = db.rawQuery(cQuery, null);
                    } else {
                        cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+"from ARTICULOS "+cQClase+
                                " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg+" where ( (LOWER(ARTICULOS."+ busqueda + ") like '%" + cTexto.toLowerCase() + "%') or (UPPER(ARTICULOS." + busqueda + ") like '%" + cTexto.toUpperCase() + "%') ) "+cEstadoArt+cFiltro+" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                        crART = db.rawQuery(cQuery, null);
                    }
                }
            }

            // Kept during Negociados so the levels accumulate.
            if(!plNegociados){
                Lista_articulo.clear();
            }
            if (crART.moveToFirst()) {
                do {
                    boolean lOk = false;
                    // With a preset article code, rows of other codes are skipped.
                    if (!pcArtiPress.trim().equals("")) {
                        if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) {
                            lOk = true;
                        }
                    } else lOk = true;
                    if (lOk) {
                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        pcProvNE.trim().equals("");
                        // A zero quantity leaves the stock text empty; any other value is
                        // formatted with piDeciCan decimals. The column read, fdSelCan or
                        // fdDATCan, matches the one cExi1 added.
                        String cExi = "";
                        if (plExi) {
                            if(piTipoPrE==12){
                                float dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
                                if(dExi!=0)
                                    cExi = MdShared.fFormataVer(dExi,piDeciCan);
                            } else {
                                float dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
                                if(dExi!=0)
                                    cExi = MdShared.fFormataVer(dExi,piDeciCan);
                            }
                        }
                        String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                        // The formatted stock text goes into the Articulo, which the adapter can
                        // then show.
                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, cExi, plSimple, pcOrden, iSituacion, dTarifa);

                        Lista_articulo.add(oArticulo);
                        if(plPrimera){
                            Lista_articuloPrime.add(oArticulo);
                        }
                    }
                } while (crART.moveToNext());
            }
            crART.close();
            if((piTabNego != 0) || (piTabDestaNeg == 1)){
                Collections.sort(Lista_articulo);
            }
            // The result list is sorted only with a negotiated setup, then rebound.
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Offer-line callers also receive the adapter's getExiAlm value as "cantidad";
                // other callers get the usual codigo, prese, descripcion and res.
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
                    final String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    String cCan =  adapArt.getExiAlm(position);
                    if (plShRecordar) {
                        guardarRecordar(etbusqueda.getText().toString());
                    }
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (plLinOfe) {
                        Intent data = new Intent();
                        //en data.putExtra se introducen los datos con (nombre identificador del resultado, resultado)
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("cantidad", cCan);
                        //Establecemos el resultado a ok y le pasamos los datos al Intent
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        //en data.putExtra se introducen los datos con (nombre identificador del resultado, resultado)
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        //Establecemos el resultado a ok y le pasamos los datos al Intent
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            });
            // Later queries no longer feed the Prime list.
            plPrimera = false;
        } catch (Exception e) {
            // Any failure shows the error dialog and finishes the screen.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }

	/**
	 * Stock-mode starts-with search, with the same stock columns, status, key filters, supplier
	 * and negotiated joins as consultaPContiene, but a 'text%' pattern instead of '%text%'.
	 */
	public void consultaPEmpieza(String text, String busqueda, String cNego) {

		String Codigo, Descripcion, Resumen, Tipoart, cExi, Orden, imagen, cClaA, cQClase, cEstadosp;
		float dExi, dTarifa;
		int Prese, iSituacion;
		String cNE, cTabNeg, cEstadoArt, cFiltro, cExi1, cExi2;
		cNE= "";  cTabNeg= "";  cEstadoArt= "";  cFiltro= "";  cExi1= "";  cExi2= "";  cQClase= "";

		Orden = spBusArt.getSelectedItem().toString();
		cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

		try {

			// Collapses the search panel before querying.
			if (plEdittext == false)
				Oculta(true);

			// TmpSelAs is inner-joined for piTipoPrE 12, so only listed articles show; otherwise
			// ARTIDAT is left-joined, so every article shows.
			if (plExi == true) {
				if (piTipoPrE == 12) {
					cExi1 = ",TmpSelAs.fdSelCan ";
					cExi2 = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
				} else {
					cExi1 = ",ARTIDAT.fdDATCan ";
					cExi2 = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
				}
			}

			// With empty text and the offer filter closed, the status spinner is forced to Activos
			// once; the status clause then opens the WHERE.
			if (text.equals("")) {
				if (plLinOfe == true) {
					if (pcClave.trim().equals("")==false)
						if (plSiFiltro == true) {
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

			// Key filters are read from pcClave exactly as in the other queries, the last nonzero
			// field winning.
			if (plLinOfe == true) {
				if (pcClave.trim().equals("")==false) {
					if (plSiFiltro == true) {
						int iDiv, iFam, iSubfam, iGru, iSecc, iFab, iMar;
						cFiltro = "";

						iDiv = StringToInteger(pcClave.substring(19, 22));
						if (iDiv != 0) {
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

						// Class code at 85 to 89; the VINCLASES join needs piTipoPrE nonzero.
						cClaA = pcClave.substring(85, 90);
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

			// A supplier restricts the list to its NEArticulos entries.
			if (pcProvNE.trim().equals("")==false) {
				cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '"
						+ pcProvNE.replace("'", "''") + "')) ";
			}
			// The negotiated join from Negociados is used only with a negotiated setup.
			if (piTabNego != 0 || piTabDestaNeg == 1) {
				cTabNeg = cNego;
			}

			// Single quotes in the search text are doubled so they stay inside the SQL literal
			if (Orden.equals("Descripcion") == true) {
				pcOrden = "Descripcion";
				// Empty text: no LIKE group, so the status or filter clause opens the WHERE.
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

				// The text is already embedded, so no parameters are bound.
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
				// With empty text Familia sorts by the summary column; with text, by family and
				// subfamily.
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

			// The previous results are cleared unless Negociados is collecting levels.
			boolean lOk;
			if (plNegociados==false) {
				Lista_articulo.clear();
			}

			if (crART.moveToFirst()) {
				do {
					lOk= false;
					// With a preset article code, only that code's rows are kept.
					if (pcArtiPress.trim().equals("")==false) {
						if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim()))
							lOk= true;
					} else
						lOk= true;
					if (lOk==true) {
						Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						cExi = "";
						// Zero stock gives an empty text; otherwise the quantity is formatted with
						// piDeciCan decimals.
						if (plExi == true) {
							if (piTipoPrE == 12) {
								dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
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

						// The stock text goes into the Articulo with the rest of the row.
						oArticulo = new Articulo(Codigo, Prese, Descripcion, Resumen, imagen, Tipoart, cExi, plSimple, pcOrden, iSituacion, dTarifa);
						Lista_articulo.add(oArticulo);

						if (plPrimera == true)
							Lista_articuloPrime.add(oArticulo);
					}
				} while (crART.moveToNext());
			}

			crART.close();

			if (piTabNego != 0 || piTabDestaNeg == 1)
				Collections.sort(Lista_articulo);

			// Sorted only with a negotiated setup, then rebound to the view.
			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
			lvArt.setAdapter(adapter);

			lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Offer-line callers also get the getExiAlm value as "cantidad".
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();

					String codigo = adapArt.getCodigo(position);
					String Descripcion = adapArt.getDescripcion(position);
					int Presentacion = adapArt.getPress(position);
					String cCan = adapArt.getExiAlm(position);
					String Res= adapArt.getRes(position);

					if (plShRecordar == true)
						guardarRecordar(etbusqueda.getText().toString());

					view.clearFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					// Offer lines get NewCod, prese, descripcion and cantidad; other callers get
					// codigo, prese, descripcion and res.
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
			// Later queries no longer feed the Prime list.
			plPrimera = false;
		} catch (Exception e) {
			// Any failure shows the error dialog and finishes the screen.
			Aviso("Error al cargar articulos");
			finish();
			plPrimera = false;
		}
	}


	/**
	 * Reads the last saved search text, or "" when none has been saved.
	 */
	public void leerRecordar() {
		String cNombre;
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		cNombre = prefe.getString("ultinom", "");
		pcRecordar = cNombre;
	}

	/**
	 * Loads the simple-display and starts-with defaults from the "parametros" preferences; both
	 * default to false.
	 */
	public void leerShared() {
		boolean plSim, plCom;
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		plSim = prefe.getBoolean("simple", false);
		plCom = prefe.getBoolean("comienza", false);
		plSimple = plSim;
		plShComienza = plCom;
	}

	/**
	 * commit writes synchronously, so the text is stored before an item pick finishes the screen
	 * right after.
	 */
	public void guardarRecordar(String cbusqueda) {
		String cNom = cbusqueda;
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		prefe.edit().putString("ultinom", cNom).commit();
	}

	/**
	 * Leaves the screen when the box is empty or the panel is collapsed; otherwise it clears the
	 * box and the result list. Clearing the text fires the TextWatcher, which with empty text
	 * lists every Prime article that passes the status spinner, since both the contains and the
	 * prefix tests accept "".
	 */
	private void Cancelar() {
		if (etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE)
			Salida();
		else {
			etbusqueda.setText("");
			Lista_articulo.clear();
		}
	}

	/**
	 * true shows Ver and hides the search panel and keyboard; false shows the panel and hides Ver,
	 * so exactly one of the two is visible after each call.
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

    /*
	 *  Metodo Articulos Negociados
	 *
	 * @see consultaPContiene
	 * @see consultaPEmpieza
	 * @param lExi
	 * @param lContiene
	 * @param lComienza
	 */
    private void Negociados(boolean lExi,boolean lContiene,boolean lcomienza) {
        
        // Negotiated search: one query per tariff level, each with a join built from that level's
        // row, with the results appended into one list.
        String cTabNeg;
	    int    iNivel,iNivelAnt;
	    int iDivision;
	    int iFamilia;
	    int iSubfamilia;
	    int iGrupo;
	    int iSeccion;
	    int iMarca;
	    int iFabricante;
	    int iPress;
	    String cExc;
	    String cqueryArticulos = "";
	    boolean lOk;
	    boolean lPrimera;
	    Cursor cr = null;
	    
	    // Results are cleared first because the queries below run with plNegociados set and only
	    // append.
	    Lista_articulo.clear();
        // Rutina para buscar los articulos negociados ***************************************************************************************
		try {
			iNivel = 0;
			iNivelAnt = 0;
			// lOk starts true, so a level-1 first row runs one query with its article-level join.
			lOk = true;
			cTabNeg = "";
			// plPrimera and the cleared Prime list make this run's results the new base for the
			// typing filter.
			plPrimera=true;
			Lista_articuloPrime.clear();
			lPrimera = true;
			// Reads the lines of tariff piTabNego, ordered by level.
			cqueryArticulos = "Select * from NEGOliN where fiNegNum = " + String.valueOf(piTabNego) + " " + 
							  "Order by fiNegNum ,fiNegNiv";
			// Leer tarifa
			cr = db.rawQuery(cqueryArticulos, null);
			// Comprobar que haya algo en la busqueda
			if (cr.moveToFirst()) {
				// Ciclo While
				do{
	                // Comprobar la primera vuelta
	                if (lPrimera) {
	                    // lPrimera is never reset, so plPrimera is set again on every row and each
	                    // level's query also appends to Lista_articuloPrime.
	                    plPrimera = true;
	                }
	                // Columns are read by position, so these assignments depend on the NEGOLIN
	                // column order.
	                iNivel 		= cr.getInt(1);
	                iDivision 	= cr.getInt(7);
	                iFamilia	= cr.getInt(5);
	                iSubfamilia = cr.getInt(6);
	                iGrupo 		= cr.getInt(4);
	                iSeccion 	= cr.getInt(8);
	                iMarca 		= cr.getInt(10);
	                iFabricante	= cr.getInt(9);
	                iPress		= cr.getInt(3);
	                // Exception key, with its quotes doubled because it is embedded in the NEGOEXC
	                // join; "0" means no exception list.
	                cExc		= cr.getString(11).replace("'", "''");
	                // Level 1 is article level. The join is set only when a run of level-1 rows
	                // starts, matching code and presentation, or code alone when the row's
	                // presentation is 1000; this branch does not set lOk.
	                if (iNivel == 1 && iNivelAnt!=1) {
	            		if (iPress!=1000) {
	            			cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt AND ARTICULOS.fiArtPrese=NEGOLIN.fiNegPres AND NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + ")) "; 
	            		}
	            		if (iPress==1000) {
	            			cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt and NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + ")) ";
	            		}
	                }
	                // Levels 2 to 8 match by division, family with subfamily, family, group,
	                // section, manufacturer and brand. Each one sets lOk and plNegociados, so its
	                // query appends instead of clearing.
	                if (iNivel == 2)  {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Busqueda sin excepciones
	                  	if (cExc.equals("0")) 	{
	                  		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegDiv = " + String.valueOf(iDivision)+ "))";
	                  	}
	                  	// Busqueda con excepciones
	                 	if (!cExc.equals("0")) {
	                   		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegDiv = " + String.valueOf(iDivision)+ "))";
	                   		// With an exception key, a second join drops every article code listed
	                   		// in NEGOEXC under that key.
	                   		cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave)  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                 	}
	                }
	                if (iNivel == 3) {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                  		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + " and NEGOLIN.fiNegSub = " + String.valueOf(iSubfamilia) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + " and NEGOLIN.fiNegSub = " + String.valueOf(iSubfamilia) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave) and  NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 4) {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + ")) ";
	                  	}
	                  	// COn excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFam = " + String.valueOf(iFamilia) + ")) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave) and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 5) {
	                  	lOk = true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegGru = " + String.valueOf(iGrupo) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegGru = " + String.valueOf(iGrupo) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave) and  NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 6) {
	                  	lOk=true;
	                  	plNegociados=true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegSecc = " + String.valueOf(iSeccion) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegSecc = " + String.valueOf(iSeccion) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave)  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 7) {
	                  	lOk = true;
	                  	plNegociados = true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFab = " + String.valueOf(iFabricante) + " )) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegFab = " + String.valueOf(iFabricante) + " )) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave)  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                if (iNivel == 8) {
	                  	lOk = true;
	                  	plNegociados = true;
	                  	// Sin excepciones
	                  	if (cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegMar = " + String.valueOf(iMarca) + ")) ";
	                  	}
	                  	// Con excepciones
	                  	if (!cExc.equals("0")) {
	                    		cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + String.valueOf(piTabNego) + " and NEGOLIN.fiNegMar = " + String.valueOf(iMarca) + ")) ";
	                        	cTabNeg = cTabNeg + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcNegExcCodigo FROM NEGOEXC X WHERE X.fcNegExcClave = NEGOEXC.fcNegExcClave)  and NEGOEXC.fcNegExcClave = '" + cExc + "'))";
	                  	}
	                }
	                // Runs one query with this row's join. Contains mode picks the stock, plain or
	                // manufacturer contains query; starts-with mode calls consultaPEmpieza whether
	                // or not lExi is set.
	                if (lOk) {
	                  	// Busqueda de una palabra en el texto
	                  	if (lContiene) {
	                    		// Código
	                    		if (lExi) {
	                    			consultaPContiene(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                    		}
	                    		else {
	                      		// ¿Filtro por fabricante?
	                      		if (piFabricante==-1) {
	                        			// Sin fabricante
	                        			consultaContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
	                        		}
	                      		else 	{
	                        			// Con fabricante
	                        			consultaContieneFab(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                        		}
	                    		}
	                  	}
	                  	// Busqueda de comienzo en el texto
	                 	else if (lcomienza) {
	                   		if (lExi) {
	                    			consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                 		}
	                   		else {
	                    			consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
	                   		}
	                 	}
	                 	// Cleared so a following level-1 row does not query again.
	                 	lOk=false;
	                }
	                // iNivelAnt lets a run of level-1 rows set the join only once.
	                iNivelAnt = iNivel;
				} while (cr.moveToNext());
	        	
			}
			// Mirar descuentos
			if (piTabDestaNeg==1) {
				// Second pass over DESTALIN for tariff piTabDesta, built the same way with
				// DESTALIN and DESTAEXC joins; levels 2 to 8 set plNegociados, so their queries
				// append to the results so far.
				cqueryArticulos = "Select * from DESTALIN where fiDestNum = " + String.valueOf(piTabDesta) + " " + 
								  "Order by fiDestNum ,fiDestNiv";
				// Leer tarifa
				cr.close();
				cr = db.rawQuery(cqueryArticulos, null);
				// Comprobar que haya algo en la busqueda
				if (cr.moveToFirst()) {
					// Ciclo While
					do{
		                // Comprobar la primera vuelta
		                if (lPrimera) {
		                    plPrimera = true;
		                }
		                // iNivelAnt and lOk carry over from the first pass. lOk is still true here
		                // only when the first pass read no rows, so otherwise a level-1 row just
		                // sets the join.
		                iNivel 	 	= cr.getInt(1);
		                iDivision 	= cr.getInt(7);
		                iFamilia	= cr.getInt(5);
		                iSubfamilia = cr.getInt(6);
		                iGrupo 		= cr.getInt(4);
		                iSeccion 	= cr.getInt(8);
		                iMarca  	= cr.getInt(10);
		                iFabricante	= cr.getInt(9);
		                iPress		= cr.getInt(3);
		                cExc		= cr.getString(11).replace("'", "''");
		                // Article-level DESTALIN join by code and presentation, or by code alone
		                // for presentation 1000.
		                if (iNivel == 1 && iNivelAnt!=1) {
		            		if (iPress!=1000) {
		            			cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt AND ARTICULOS.fiArtPrese=DESTALIN.fiDestPres AND DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + ")) "; 
		            		}
		            		if (iPress==1000) {
		            			cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt and DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + ")) ";
		            		}
		                }
		                if (iNivel == 2)  {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Busqueda sin excepciones
		                  	if (cExc.equals("0")) 	{
		                  		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestDiv = " + String.valueOf(iDivision)+ "))";
		                  	}
		                  	// Busqueda con excepciones
		                 		if (!cExc.equals("0")) 	{
		                   			cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestDiv = " + String.valueOf(iDivision)+ "))";
		                   			cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave)  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                 		}
		                 	}
		                if (iNivel == 3) {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                  		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + " and DESTALIN.fiDestSub = " + String.valueOf(iSubfamilia) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + " and DESTALIN.fiDestSub = " + String.valueOf(iSubfamilia) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave) and  DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 4) {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + ")) ";
		                  	}
		                  	// COn excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFam = " + String.valueOf(iFamilia) + ")) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave) and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 5) {
		                  	lOk = true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestGru = " + String.valueOf(iGrupo) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestGru = " + String.valueOf(iGrupo) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave) and  DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 6) {
		                  	lOk=true;
		                  	plNegociados=true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestSecc = " + String.valueOf(iSeccion) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestSecc = " + String.valueOf(iSeccion) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave)  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 7) {
		                  	lOk = true;
		                  	plNegociados = true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFab = " + String.valueOf(iFabricante) + " )) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestFab = " + String.valueOf(iFabricante) + " )) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave)  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                if (iNivel == 8) {
		                  	lOk = true;
		                  	plNegociados = true;
		                  	// Sin excepciones
		                  	if (cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestMar = " + String.valueOf(iMarca) + ")) ";
		                  	}
		                  	// Con excepciones
		                  	if (!cExc.equals("0")) {
		                    		cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + String.valueOf(piTabDesta) + " and DESTALIN.fiDestMar = " + String.valueOf(iMarca) + ")) ";
		                        	cTabNeg = cTabNeg + "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT X.fcDestExcCodigo FROM DESTAEXC X WHERE X.fcDestExcClave = DESTAEXC.fcDestExcClave)  and DESTAEXC.fcDestExcClave = '" + cExc + "'))";
		                  	}
		                }
		                // Same query choice as in the NEGOLIN pass.
		                if (lOk) {
		                  	// Busqueda de una palabra en el texto
		                  	if (lContiene) {
		                      		// Código
		                    		if (lExi) {
		                      			consultaPContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
		                    		}
		                    		else {
		                      		// ¿Filtro por fabricante?
		                      		if (piFabricante==-1) {
		                        			// Sin fabricante
		                        			consultaContiene(etbusqueda.getText().toString(),cbusqueda, cTabNeg);
		                        		}
		                      		else {
		                        			// Con fabricante
		                        			consultaContieneFab(etbusqueda.getText().toString(),cbusqueda, cTabNeg); 
		                        		}
		                    			}
		                    	}
		                  	// Busqueda de comienzo en el texto
		                 	else if (lcomienza) {
		                   		if (lExi) 	{
		                      		consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
		                    		}
		                   		else 	{
		                      		consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
		                    		}
		                   		}
		                  	lOk=false;
		                	}
		                iNivelAnt = iNivel;
					} while (cr.moveToNext());
				}
			}
			// Reset so later ordinary searches clear the list again.
			plNegociados = false;
			cr.close();
		} catch (Exception e) {
			// The cursor is closed if it was opened; then the error is shown and the screen
			// finishes.
			if (cr != null) {
				cr.close();
			}
			Aviso("Error al cargar articulos negociados");
			finish();
		}
    }

    /**
     * Shows a modal message dialog that back and outside touches cannot dismiss, only its Aceptar
     * button.
     */
    public void Aviso(String cMensaje)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Trims the value, turns a comma into a dot and parses it. Any parse failure returns 0, which
     * callers treat as no filter: a blank field, or a decimal such as "1,5", which becomes "1.5"
     * and is not an integer.
     */
    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            cValor = cValor.trim();
            cValor = cValor.replace(",", ".");
            iRes =  Integer.parseInt(cValor);
        } catch(NumberFormatException ex) {
            return iRes;
        }

        return iRes;
    }

    /**
     * Returns true only when leeGeneral returns a record. Any exception, including gestorGEN being
     * unset after a failed CargaGestores, is shown as a toast and gives false.
     */
    private boolean CargaGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch(Exception ex) {
            Toast.makeText(this,"CargaGenerales() "+ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Needs oGeneral for the agent code; onCreate's && makes sure CargaGenerales succeeded first.
     */
    private boolean CargaAgente() {

        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch(Exception ex) {
            Toast.makeText(this,"CargaAgente() "+ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return (oAgente != null);
    }

    /**
     * Both managers are built around db as AbrirBD left it, so AbrirBD must run first.
     */
    private void CargaGestores()
    {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        } catch(Exception exx) {
            Toast.makeText(this,"CargaGestores()"+exx.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    // Runs the search chosen by the radio buttons, stock filter, negotiated tabs
    // and manufacturer, then hides the keyboard.
    private void PrimeraCarga() {

        // plPrimera set to true and an emptied Prime list make this search the base list for the
        // typing filter, replacing anything an earlier search in onCreate added.
        plEdittext = false;
        plPrimera = true;
        Lista_articuloPrime.clear();

        // The current box text, possibly restored from the preference, is saved back before
        // searching.
        if(plShRecordar)
        {
            guardarRecordar(etbusqueda.getText().toString());
        }

        // Same dispatch as the other triggers; with neither mode button checked, nothing is
        // loaded.
        if(rbcontiene.isChecked())
        {
            if(plExi)
            {
                if(piTabNego==0 && piTabDestaNeg!=1)
                    consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
                else
                    Negociados(plExi,true,false);
            }
            else
            {
                if(piTabNego==0 && piTabDestaNeg!=1)
                {
                    if(piFabricante==-1)
                        consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
                    else
                        consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
                }
                else
                    Negociados(plExi,true,false);
            }
        }
        else
        {
            if(rbempieza.isChecked())
            {
                if(plExi)
                {
                    if(piTabNego==0 && piTabDestaNeg!=1)
                        consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                    else
                        Negociados(plExi,false,true);
                }
                else
                {
                    if(piTabNego==0 && piTabDestaNeg!=1)
                    {
                        if(piFabricante==-1)
                            consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                        else
                            consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                    }
                    else
                        Negociados(plExi,false,true);
                }
            }
        }

        // Hides the keyboard after the first load.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        }

        // Unlike later searches, the first load ends with the search panel shown again, undoing
        // the Oculta(true) done inside the query methods.
        Oculta(false);

    }

}
