package jalvolix.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;

/**
 * Article sales lookup screen: adapters, views, database handles,
 * filter flags and the article lists.
 */
public class FrmConArtVenta extends Activity {

	private ArtListAdapter adapter;
	private String 					pcClave;
	private String					pcProvNE;
	private String 					pcOrden;
	private int 					icodResp = 1;
	
	private String 					pcArtiPress;
	private Button 					btCod;
	private Button 					btDes;
	private Button 					btFam;
	private Button 					btnbuscar;
	private Button 					btnVer;
	private Button 					btnFiltros;
	private Button 					btnFiltroOFE;
	private ListView 				lvArt;
	private EditText 				etbusqueda;
	private RadioGroup              RG;
	private Spinner 				spBusArt;
		
	
	private boolean plShCodArt;
	private boolean plShDesArt;
	private boolean plShFam;
	private boolean plShComienza;
	private boolean plCata;
	
	/**
	 * Unlike the flags below, this wrapper starts at false rather than null.
	 */
	private Boolean plEdittext = false;

	private SQLiteDatabase db;
	private Cursor crART;

	private String cQuery;
	private String cbusqueda;

	/**
	 * These wrapper flags have no initial value, so they stay null until assigned, and unboxing
	 * them as a boolean before that throws NullPointerException.
	 */
	private Boolean lspinner;
	private Boolean lspinnerEs;
	private RadioButton rbcontiene;
	private RadioButton rbempieza;
	private RadioButton rbnegociados;

	/**
	 * Static, so this single reference is shared by every instance of the screen and reachable
	 * from other classes without an instance.
	 */
	public static Activity Consulta;

	/**
	 * The lists start empty rather than null, so they can be iterated or cleared before any
	 * articles are loaded.
	 */
	private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>(); 
	
	private Spinner spEstadoCli ;
	private Button btnCancelar;
		
	private String[] Orden = { "Descripcion", "Codigo", "Familia" };
	private ArrayList<String> ArrOrden = new ArrayList<String>();
	private ArrayAdapter<String> OrdenAdapter;
	private String[] Estado = { "Todos","Activos", "Inactivos" };
	private ArrayList<String> ArrEstado = new ArrayList<String>();
	private ArrayAdapter<String> EstadoAdapter;
	
	private LinearLayout lyBus;
	
	private boolean plLinOfe = false;
	
	

	private GestorBD myBDAdapter;	
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN; 	
	

	private Articulo oArticulo;
	private Agente oAgente;
	private General oGeneral;
	private boolean plSiFiltro = false;

	
	private String pcAgeVAR;
	private String pcDocDoc;
	
	private String pcRecordar ;
	private String pcFiltroOFe ;
	
	private int piTipoPrE ;
	
	private int piFabricante;

	private int piTabNego;
	private int piTabDesta;
	private int piTabDestaNeg;

	private boolean plShRecordar;
	private boolean plShResum; 
	
	private boolean plExi;
	private boolean plSimple;
	
	private boolean plExiAviso = false;
	private boolean plNegociados = false;
		
	private int piDeciCan;
	int textlength = 0;	
	
	private boolean plPrimera = true;

	@SuppressWarnings("unused")
	private boolean plModificado = false;


	/**
	 * Android calls this only for configuration changes the activity declares it handles; for
	 * other changes the activity is recreated instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration cfg) {
	    super.onConfigurationChanged(cfg);
	    super.onConfigurationChanged(cfg);
	}
	
	
	
	/**
	 * Each call builds a new object that shares nothing with earlier ones except the static
	 * fields.
	 */
	public static FrmConArtVenta newInstance() {
		FrmConArtVenta fragment = new FrmConArtVenta();
		
		return fragment;
	}

	
		
}
